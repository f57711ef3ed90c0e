/*
 * Adapter built on the thoughtbot expandable recycler adapter. Each activity group becomes a
 * header row and each of its targets a child row. The library turns flat positions into a group
 * and a child index and keeps track of which groups are expanded. This class only inflates the two
 * row layouts and binds data to them. The click listener stored here is handed to every child
 * holder each time a row is bound.
 */
package com.obtabex.etchetag.View.TransmissionCibleeChoixCible;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtabex.etchetag.R;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

/**
 * Adapter personnalisé pour la liste des cibles
 * du fragment de sélection de la cible dans le cas d'une
 * transmission ciblée
 */
public class TransmissionCibleeCibleAdapter
        extends ExpandableRecyclerViewAdapter<TransmissionCibleeCible_ActiviteViewHolder, TransmissionCibleeCibleViewHolder> {

    /**
     * Null until setOnCibleClickListener is called. Child rows bound with a null listener ignore
     * taps.
     */
    private OnCibleClickListener mListener;

    TransmissionCibleeCibleAdapter(List<TransmissionCibleeCible_ActiviteGroup> groups) {
        super(groups);
    }

    @Override
    public TransmissionCibleeCible_ActiviteViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.transmission_ciblee_cible_activity_list_item, parent, false);
        return new TransmissionCibleeCible_ActiviteViewHolder(view);
    }

    @Override
    public TransmissionCibleeCibleViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.transmission_ciblee_cible_list_item, parent, false);
        return new TransmissionCibleeCibleViewHolder(view);
    }

    @Override
    public void onBindChildViewHolder(TransmissionCibleeCibleViewHolder holder,
                                      int flatPosition, ExpandableGroup group,
                                      int childIndex) {

        // The cast holds because the constructor only accepts
        // TransmissionCibleeCible_ActiviteGroup lists. childIndex is the position inside that
        // group, not in the whole list.
        final TransmissionCibleeCibleItem tcItem = ((TransmissionCibleeCible_ActiviteGroup) group).getItems().get(childIndex);
        holder.onBind(tcItem);
        // Set on every bind because holders are recycled between rows.
        holder.setOnClickListener(mListener);
    }

    @Override
    public void onBindGroupViewHolder(TransmissionCibleeCible_ActiviteViewHolder holder,
                                      int flatPosition, ExpandableGroup group) {

        // The current expanded state is passed in so a recycled header shows the arrow for its own
        // group, not for the group it showed before.
        holder.onBind(group, isGroupExpanded(group));
    }

    /**
     * Déclaration du listener utilisé pour identifier la sélection
     * de l'une des cibles de la liste de cibles
     * @param listener listener appelé lors de la sélection d'une cible
     */
    public void setOnCibleClickListener(OnCibleClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Implemented by the fragment, which opens the options screen for the tapped item.
     */
    public interface OnCibleClickListener {
        public void onCibleClick(TransmissionCibleeCibleItem cibleItem);
    }
}
