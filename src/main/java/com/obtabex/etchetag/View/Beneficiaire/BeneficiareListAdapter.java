/*
 * Adapter for a RecyclerView list that mixes section headers with beneficiary rows. An item with a
 * non-null usager becomes a beneficiary row, and any other item becomes a header. A row click goes
 * from the holder's onClick to onItemClick, which records selectedItem and passes it to the weakly
 * held listener. The selected row is highlighted only when isTablet is true, and
 * notifySelectedItem rebinds just that row. setList only swaps the list reference and calls no
 * notify method.
 */
package com.obtabex.etchetag.View.Beneficiaire;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.obtabex.etchetag.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class BeneficiareListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static String LOG_TAG = BeneficiareListAdapter.class.getSimpleName();

    /**
     * A weak reference, so the adapter does not keep the listener alive. Once it is collected,
     * clicks are ignored and isAlive returns false.
     */
    private final WeakReference<OnBeneficiareClickListener> mListener;

    private final boolean isTablet;
    /**
     * Stays null after the two-argument constructor until setList is called. getItemCount reports
     * 0 meanwhile.
     */
    private List<FragmentBeneficiaireList.BeneficiaireListItem> mList;
    /**
     * Matched by reference when rows are bound, and by indexOf in notifySelectedItem.
     */
    private FragmentBeneficiaireList.BeneficiaireListItem selectedItem;
    private final static int TYPE_SECTION = 0;
    private final static int TYPE_BENEFICIAIRE = 1;


    public BeneficiareListAdapter(boolean isTablet, OnBeneficiareClickListener listener) {
        this.isTablet = isTablet;
        mListener = new WeakReference<>(listener);
        this.selectedItem = null;
    }

    public BeneficiareListAdapter(boolean isTablet, List<FragmentBeneficiaireList.BeneficiaireListItem> list, OnBeneficiareClickListener listener) {
        this.isTablet = isTablet;
        this.mListener = new WeakReference<>(listener);
        this.mList = list;
        this.selectedItem = null;
    }

    /**
     * Returns true while the click listener is still reachable.
     */
    public boolean isAlive() {
        return mListener.get() != null;
    }

    @Override
    public int getItemViewType(final int position) {
        // A null entry, or an entry with no usager, is treated as a section header.
        final FragmentBeneficiaireList.BeneficiaireListItem bli = mList.get(position);
        if (bli != null && bli.usager != null)
            return TYPE_BENEFICIAIRE;
        else
            return TYPE_SECTION;
    }

    /**
     * Called when RecyclerView needs a new {@link RecyclerView.ViewHolder} of the given type to represent
     * an item.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView;
        switch (viewType) {
            case TYPE_BENEFICIAIRE:
                // Inflated without attaching, because the RecyclerView adds the row itself.
                rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rows_items_beneficiaire, parent, false);
                return new BeneficiaireViewHolder(rowView);
            case TYPE_SECTION:
                rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rows_section_beneficiaire, parent, false);
                return new SectionViewHolder(rowView);
            default:
                Log.e("etchetag", LOG_TAG + " / ViewType of TcViewHolder unknown. Should not happen.");
                break;
        }
        return null;
    }

    /**
     * Called by RecyclerView to display the data at the specified position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FragmentBeneficiaireList.BeneficiaireListItem item = mList.get(position);
        // The type is recomputed from the same item, so the cast matches the holder made in
        // onCreateViewHolder.
        final int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_BENEFICIAIRE: {
                final BeneficiaireViewHolder viewHolder = (BeneficiaireViewHolder) holder;

                viewHolder.tvNomPrenom.setText(item.usager.getCivilite() + " " + item.usager.getNomPrenomLibelle());
                viewHolder.tvVille.setText(item.usager.getVille());

                // Both branches set colour and visibility because holders are recycled. Otherwise
                // a reused row could keep a previous highlight.
                if (isTablet && item == selectedItem) {
                    viewHolder.tvNomPrenom.setTextColor(viewHolder.tcColor);
                    viewHolder.selector.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvNomPrenom.setTextColor(viewHolder.black);
                    viewHolder.selector.setVisibility(View.INVISIBLE);
                }

                viewHolder.vModif.setVisibility( (item.hasNotif) ? View.VISIBLE : View.INVISIBLE);

                if (item.isLoading) {
                    viewHolder.ivLoading.setVisibility(View.VISIBLE);
                    viewHolder.ivTcModified.setVisibility(View.GONE);

                    // If the animated drawable cannot be created, the loading view is still shown
                    // but gets no animation.
                    final AnimatedVectorDrawableCompat animatable = AnimatedVectorDrawableCompat.create(viewHolder.ivLoading.getContext(), R.drawable.avd_loading);
                    if (animatable != null) {
                        viewHolder.ivLoading.setImageDrawable(animatable);

                        // Restarting on each end makes the loading animation loop for as long as
                        // it runs.
                        animatable.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                            @Override
                            public void onAnimationEnd(Drawable drawable) {
                                if (animatable != null) {
                                    animatable.start();
                                }
                            }
                        });

                        animatable.start();
                    }
                } else {
                    viewHolder.ivLoading.setVisibility(View.GONE);
                    viewHolder.ivTcModified.setVisibility(item.hasNewTransmissionCiblee ? View.VISIBLE : View.GONE);
                }
                break;
            }
            case TYPE_SECTION: {
                final SectionViewHolder viewHolder = (SectionViewHolder) holder;

                // A one-character section such as "b" is shown as "B". Longer texts are kept as
                // they are.
                String text = item.section.length() == 1 ? item.section.toUpperCase() : item.section;
                viewHolder.tvSection.setText(text);
                break;
            }
        }
    }

    public void setList(List<FragmentBeneficiaireList.BeneficiaireListItem> list) {
        this.mList = list;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Scans from the start and returns the first item with a usager. Example: for [section "A", X,
     * Y] the loop stops at i=1 and returns X. If the list holds only sections, or is empty, it
     * returns null.
     */
    public FragmentBeneficiaireList.BeneficiaireListItem getFirstUsagerItem() {
        boolean isUsagerFound = false;
        FragmentBeneficiaireList.BeneficiaireListItem bli = null;
        int i = 0;
        while(!isUsagerFound && i < mList.size()) {
            bli = mList.get(i);
            isUsagerFound = (bli.usager != null);
            i++;
        }
        return (isUsagerFound ? bli : null);
    }

    /**
     * Choosing a beneficiary also clears its usager's modified flag.
     */
    public void setBeneficiaireSelected(FragmentBeneficiaireList.BeneficiaireListItem beneficiaire) {
        selectedItem = beneficiaire;
        if (null != selectedItem.usager) {
            selectedItem.usager.setModified(false);
        }
    }

    /**
     * Example: 3 pending items set hasNewTransmissionCiblee to true, and 0 sets it to false. The
     * call then rebinds only that row's position. It does nothing without a selected usager.
     */
    public void notifySelectedItem(int nbItemToTransmit) {
        if (null == selectedItem || null == selectedItem.usager)
            return;
        selectedItem.usager.setModified(false);
        selectedItem.hasNewTransmissionCiblee = (nbItemToTransmit > 0);

        final int indexSelectedItem = mList.indexOf(selectedItem);
        notifyItemChanged(indexSelectedItem);
    }

    public void onItemClick(int i) {
        // Header rows and clicks after the listener is gone are ignored. The selection is stored
        // before the callback, so the listener can read it through getSelectedItem.
        if (mListener.get() != null && getItemViewType(i) == TYPE_BENEFICIAIRE) {
            selectedItem = mList.get(i);
            mListener.get().onBeneficiareClick(selectedItem);
        }
    }

    public FragmentBeneficiaireList.BeneficiaireListItem getSelectedItem() {
        return selectedItem;
    }

    /**
     * Unlike setBeneficiaireSelected, this leaves the usager's modified flag untouched.
     */
    public void setSelectedItem(FragmentBeneficiaireList.BeneficiaireListItem selectedItem) {
        this.selectedItem = selectedItem;
    }

    /**
     * The binding class fills these fields when the constructor calls ButterKnife.bind.
     */
    public class BeneficiaireViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.v_modif)
        View vModif;

        @BindView(R.id.textNomPrenom)
        TextView tvNomPrenom;
        @BindView(R.id.textVille)
        TextView tvVille;

        @BindView(R.id.iv_tc_modified)
        ImageView ivTcModified;
        @BindView(R.id.iv_loading)
        ImageView ivLoading;

        @BindView(R.id.beneficiaire_item_selector)
        View selector;

        @BindColor(R.color.black)
        int black;
        @BindColor(R.color.tc_color)
        int tcColor;

        public BeneficiaireViewHolder(View rowView) {
            super(rowView);
            ButterKnife.bind(this, rowView);
        }

        @OnClick(R.id.rl_row_beneficiare)
        @Optional
        public void onClick() {
            // Uses the adapter position, so the index matches the current list; rows no longer in it are ignored.
            final int position = this.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onItemClick(position);
            }
        }

    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.section)
        TextView tvSection;

        public SectionViewHolder(View rowView) {
            super(rowView);
            ButterKnife.bind(this, rowView);
        }
    }

    /**
     * Receives only beneficiary items, never section headers.
     */
    public interface OnBeneficiareClickListener {
        void onBeneficiareClick(FragmentBeneficiaireList.BeneficiaireListItem beneficiaire);
    }
}
