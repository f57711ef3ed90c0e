/*
 * Displays one tab's mini-form inputs as rows and handles row selection. Binding chooses a row's
 * title, subtitle and status colour from its input. A tap calls showMiniFormModelInput, which
 * notifies the listener with this adapter's tab index, moves the highlight and opens the input's
 * detail fragment one level deeper than this list. selectedIndex is the only selection state and
 * is shared between binding and the selection methods. The owning fragment replaces the data
 * through setList and must notify the adapter itself.
 */
package com.obtabex.etchetag.View.MiniForm;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtabex.etchetag.Model.ClassMiniFormModelInput;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;

import java.lang.ref.WeakReference;
import java.util.List;

public class MiniFormModelInputListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Receives the adapter's fixed index (the tab it belongs to), not the tapped row's position.
   */
  public interface OnItemSelectedListener {
    public void onItemSelected(final int adapterIndex);
  }

  /**
   * Replaced wholesale by setList; must be non-null because getItemCount and binding read it
   * directly.
   */
  private List<MiniFormModelInputListActivityFragment.MiniFormModelInputResume> mList;
  private final boolean isUsagerMode;
  private final Context mContext;
  private final int fragmentLevel;
  /**
   * Weak so the adapter does not keep the listener alive; get() may return null, and that case is
   * checked before each call.
   */
  private final WeakReference<OnItemSelectedListener> mListener;
  /**
   * Supplied as pos by the creator: 0 for the in-progress list, 1 for the closed list.
   */
  private final int index;
  /**
   * -1 means no row is highlighted.
   */
  private int selectedIndex = -1;

  public MiniFormModelInputListAdapter(final List<MiniFormModelInputListActivityFragment.MiniFormModelInputResume> list,
                                       boolean isUsagerMode,
                                       final Context context,
                                       int fragmentLevel,
                                       final WeakReference<OnItemSelectedListener> listener,
                                       int pos) {
    mList = list;
    this.isUsagerMode = isUsagerMode;
    mContext = context;
    this.fragmentLevel = fragmentLevel;
    mListener = listener;
    index = pos;
  }

  @Override public RecyclerView.ViewHolder
  onCreateViewHolder(ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.miniform_model_input_item, parent, false);
    return new MiniFormModelInputViewHolder(view);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    final MiniFormModelInputListActivityFragment.MiniFormModelInputResume iResume = mList.get(position);

    // The cast holds because onCreateViewHolder creates only this holder type.
    MiniFormModelInputViewHolder inputViewHolder = (MiniFormModelInputViewHolder) holder;

    // Show the selected input background
    if (inputViewHolder.selectedInput != null) {
      // Both branches set visibility because holders are recycled and may still show a previous
      // row's state.
      inputViewHolder.selectedInput.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
    }

    // Show the input title
    if (isUsagerMode) {
      inputViewHolder.tvTitle.setText(iResume.getInput().getLabel());
      inputViewHolder.tvSubTitle.setVisibility(View.GONE);
    }
    else {
      // The user's name replaces the label only when the server user id is positive and the name
      // is non-empty. For example, an id of 0 or an empty name keeps the label as the title and
      // hides the subtitle.
      if (iResume.getInput().getIdUsagerServeur() == null || iResume.getInput().getIdUsagerServeur() <= 0 || TextUtils.isEmpty(iResume.getNomPrenomUsager())) {
        inputViewHolder.tvTitle.setText(iResume.getInput().getLabel());
        inputViewHolder.tvSubTitle.setVisibility(View.GONE);
      }
      else {
        inputViewHolder.tvTitle.setText(iResume.getNomPrenomUsager());
        inputViewHolder.tvSubTitle.setVisibility(View.VISIBLE);
        inputViewHolder.tvSubTitle.setText(iResume.getInput().getLabel());
      }
    }

    // Show input creation date
    inputViewHolder.tvDateCreation.setText(DateUtility.getReadableTimeDateFormatFromTimestamp(iResume.getInput().getDateCreation() * 1000L));

    // An input already marked read is grey whatever its status, and the per-status colours apply
    // only to unread inputs.
    if (iResume.getInput().isStatusRead()) {
      inputViewHolder.tvStatus.setTextColor(inputViewHolder.grey);
      inputViewHolder.tvDateStatus.setTextColor(inputViewHolder.grey);
    }
    else {
      switch (iResume.getInput().getStatus()) {
        case CREATED:
        case TRANSMITTED:
        case RECEIVED:
          inputViewHolder.tvStatus.setTextColor(inputViewHolder.blue);
          inputViewHolder.tvDateStatus.setTextColor(inputViewHolder.blue);
          break;
        case READ:
          inputViewHolder.tvStatus.setTextColor(inputViewHolder.orange);
          inputViewHolder.tvDateStatus.setTextColor(inputViewHolder.orange);
          break;
        case MANAGED:
          inputViewHolder.tvStatus.setTextColor(inputViewHolder.green);
          inputViewHolder.tvDateStatus.setTextColor(inputViewHolder.green);
          break;
        case CLOSED:
          inputViewHolder.tvStatus.setTextColor(inputViewHolder.black);
          inputViewHolder.tvDateStatus.setTextColor(inputViewHolder.black);
          break;
        default:
          inputViewHolder.tvStatus.setTextColor(inputViewHolder.grey);
          inputViewHolder.tvDateStatus.setTextColor(inputViewHolder.grey);
          break;
      }
    }
    // The status label is the enum constant's toString.
    inputViewHolder.tvStatus.setText(iResume.getInput().getStatus().toString());
    // Builds text of the form "- le <date> à <time>" from the input's status timestamp.
    inputViewHolder.tvDateStatus.setText("- le " + DateUtility.getReadableDateStringFromTimestamp(iResume.getInput().getDateStatus()) + " \u00e0 " + DateUtility.getReadableTimeStringFromTimestamp(iResume.getInput().getDateStatus() * 1000L));


    // Each bind replaces the row's listener with one that captures the position being bound.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showMiniFormModelInput(position);
      }
    });
  }

  /**
   * A negative position clears the selection. A position past the end of the list, or one that
   * points to a null entry, is ignored. Otherwise the listener is called first, then the highlight
   * moves and the detail fragment opens.
   */
  public void showMiniFormModelInput(final int position) {
    if (position < 0) {
      // Reset the panel if the position is a negative value (no selection)
      resetSelection();
      return;
    }

    if (mList.size() <= position || mList.get(position) == null) {
      return;
    }

    // get() is called twice, so the target could be collected between the check and the call.
    if (mListener.get() != null) {
      mListener.get().onItemSelected(index);
    }

    final ClassMiniFormModelInput input = mList.get(position).getInput();

    // Set the selection
    notifyItemChanged(selectedIndex);
    selectedIndex = position;
    notifyItemChanged(selectedIndex);

    // The detail screen is identified by the input id, the user key and the server user id.
    Bundle bundle = MiniFormModelInputActivity.createBundleForInput(input.getId(), input.getCleUsager(), input.getIdUsagerServeur());

    // The context must be an AppCompatActivity or this cast throws. The detail fragment is opened
    // at fragmentLevel + 1.
    ActivityUtility.showFragmentWithBundle(bundle,
            (AppCompatActivity)mContext,
            MiniFormModelInputActivity.class,
            MiniFormModelInputActivityFragment.class,
            false,
            true, fragmentLevel + 1,
            true);
  }

  /**
   * Does nothing when no row is selected. The index is cleared before notifying so the rebind sees
   * -1 and hides the overlay.
   */
  public void resetSelection() {
    if (selectedIndex >= 0) {
      int old = selectedIndex;
      selectedIndex = -1;
      notifyItemChanged(old);
    }
  }

  public List<MiniFormModelInputListActivityFragment.MiniFormModelInputResume> getList() {
    return mList;
  }

  /**
   * Does not notify; the caller must call notifyDataSetChanged afterwards.
   */
  public void setList(List<MiniFormModelInputListActivityFragment.MiniFormModelInputResume> list) {
    mList = list;
  }

  @Override
  public int getItemCount() {
    return mList.size();
  }

  /**
   * Fields are filled by ButterKnife.bind in the constructor, and the colour ints are read by
   * onBindViewHolder.
   */
  public static class MiniFormModelInputViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.tvDateCreation) TextView tvDateCreation;
    @BindView(R.id.tvTitle) TextView tvTitle;
    @BindView(R.id.tvSubTilte) TextView tvSubTitle;
    @BindView(R.id.tvStatus) TextView tvStatus;
    @BindView(R.id.tvDateStatus) TextView tvDateStatus;
    /**
     * Optional: layouts without this overlay leave it null.
     */
    @Nullable @BindView(R.id.selectedInput) View selectedInput;

    /**
     * planning is bound as the blue used for created, transmitted and received inputs.
     */
    @BindColor(R.color.planning) int blue;
    @BindColor(R.color.orange) int orange;
    @BindColor(R.color.green) int green;
    @BindColor(R.color.black) int black;
    @BindColor(R.color.gris) int grey;

    public MiniFormModelInputViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }
}
