/*
 * Shows a list of checkable tasks in a RecyclerView, one CheckedTextView per item. A click flips
 * the item's done flag and then calls back with the row position. The list is held by reference,
 * so the items changed here are the caller's own objects.
 */
package com.obtabex.etchetag.View.Tache;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtabex.etchetag.R;

import java.util.List;

public class TacheListAdapter extends RecyclerView.Adapter<TacheListAdapter.TacheViewHolder> {

  List<CheckableTacheItem> mTacheList;
  OnTacheCheckListener mListener;

  public TacheListAdapter(List<CheckableTacheItem> tacheList, OnTacheCheckListener listener) {
    this.mTacheList = tacheList;
    this.mListener = listener;
  }

  @Override public TacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tache, parent, false);
    return new TacheViewHolder(view);
  }

  @Override public void onBindViewHolder(TacheViewHolder holder, int position) {

    final CheckableTacheItem item = mTacheList.get(position);
    // A null entry binds nothing, so the recycled row keeps its previous contents.
    if (item == null) {
      return;
    }

    holder.onBind(item, item.isDone(), position, mListener);
  }

  @Override public int getItemCount() {
    return (mTacheList != null) ? mTacheList.size() : 0;
  }

  public
  class TacheViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.cb_tache)
    CheckedTextView ctvTache;

    @BindView(R.id.tache_item_layout)
    View tacheItemLayout;

    CheckableTacheItem mItem;
    int mPosition;

    public TacheViewHolder(View itemView) {
      super(itemView);

      ButterKnife.bind(this, itemView);
    }

    public
    void onBind(CheckableTacheItem item, boolean checked, int position,
        final OnTacheCheckListener mlistener) {

      if (item != null) {
        this.mItem = item;
      }
      this.mPosition = position;

      // An empty or missing nature shows blank text, so a recycled row does not keep an old label.
      if (!TextUtils.isEmpty(item.getTache().getNature())) {
        ctvTache.setText(item.getTache().getNature());
      } else {
        ctvTache.setText("");
      }

      ctvTache.setChecked(checked);

      // Rows bound without a listener only display their task.
      if (mlistener != null) {
        ctvTache.setOnClickListener((View v) -> {
          ctvTache.setChecked(mItem.isDone());
          // The flag is flipped before the listener is called, so the callback reads the new
          // state, and notifyItemChanged rebinds the row from it. For example, with done false a
          // click sets it to true, the listener gets the position and the row is redrawn checked.
          mItem.setDone(!mItem.isDone());
          mlistener.onCheckTache(position);
          notifyItemChanged(position);
        });
      }
    }
  }

  public
  interface OnTacheCheckListener {
    public
    void onCheckTache(int position);
  }
}
