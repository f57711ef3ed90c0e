// Stand-in for thoughtbot expandablerecyclerview (on androidx RecyclerView): only the members etchetag calls.
package com.thoughtbot.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows groups as a flat list: each group's header row, followed by its child rows while the group
 * is expanded. Groups start collapsed; a click on a header (or toggleGroup) expands or collapses
 * it.
 */
public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GroupViewHolder.OnGroupClickListener {

    private static final int VIEW_TYPE_CHILD = 1;
    private static final int VIEW_TYPE_GROUP = 2;

    private final List<? extends ExpandableGroup> groups;
    private final List<Boolean> expanded = new ArrayList<>();

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = groups == null ? new ArrayList<ExpandableGroup>() : groups;
        for (int i = 0; i < this.groups.size(); i++) expanded.add(false);
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public boolean isGroupExpanded(ExpandableGroup group) {
        int index = groups.indexOf(group);
        return index >= 0 && expanded.get(index);
    }

    /**
     * Expands a collapsed group or collapses an expanded one.
     *
     * @return true if the group is now expanded
     */
    public boolean toggleGroup(ExpandableGroup group) {
        int index = groups.indexOf(group);
        if (index < 0) return false;
        boolean nowExpanded = toggleGroupAt(index);
        // No header holder animates this change: its row is bound again with the new state.
        notifyItemChanged(getFlatPositionOfGroup(index));
        return nowExpanded;
    }

    // ---------------------------------------------------------------- flat list plumbing

    private boolean toggleGroupAt(int groupIndex) {
        int groupFlatPosition = getFlatPositionOfGroup(groupIndex);
        int childCount = groups.get(groupIndex).getItems().size();
        boolean nowExpanded = !expanded.get(groupIndex);
        expanded.set(groupIndex, nowExpanded);
        if (childCount > 0) {
            if (nowExpanded) notifyItemRangeInserted(groupFlatPosition + 1, childCount);
            else notifyItemRangeRemoved(groupFlatPosition + 1, childCount);
        }
        return nowExpanded;
    }

    private int getFlatPositionOfGroup(int groupIndex) {
        int flat = 0;
        for (int i = 0; i < groupIndex; i++) {
            flat += 1 + (expanded.get(i) ? groups.get(i).getItems().size() : 0);
        }
        return flat;
    }

    /** {group index, child index}; the child index is -1 for a group header row. */
    private int[] getUnflattenedPosition(int flatPosition) {
        int flat = 0;
        for (int i = 0; i < groups.size(); i++) {
            if (flatPosition == flat) return new int[]{i, -1};
            flat++;
            if (expanded.get(i)) {
                int childCount = groups.get(i).getItems().size();
                if (flatPosition < flat + childCount) return new int[]{i, flatPosition - flat};
                flat += childCount;
            }
        }
        throw new IndexOutOfBoundsException("Flat position " + flatPosition + " is not in the list");
    }

    @Override
    public boolean onGroupClick(int flatPosition) {
        int[] position = getUnflattenedPosition(flatPosition);
        return toggleGroupAt(position[0]);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            count += 1 + (expanded.get(i) ? groups.get(i).getItems().size() : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return getUnflattenedPosition(position)[1] < 0 ? VIEW_TYPE_GROUP : VIEW_TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_GROUP) {
            GVH holder = onCreateGroupViewHolder(parent, viewType);
            holder.setOnGroupClickListener(this);
            return holder;
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] unflattened = getUnflattenedPosition(position);
        ExpandableGroup group = groups.get(unflattened[0]);
        if (unflattened[1] < 0) {
            onBindGroupViewHolder((GVH) holder, position, group);
        } else {
            onBindChildViewHolder((CVH) holder, position, group, unflattened[1]);
        }
    }

    /** Group of the row at a flat position, for subclasses. */
    protected ExpandableGroup getGroupAtFlatPosition(int flatPosition) {
        return groups.get(getUnflattenedPosition(flatPosition)[0]);
    }

    /** Child index of the row at a flat position (-1 for a header row), for subclasses. */
    protected int getChildIndexAtFlatPosition(int flatPosition) {
        return getUnflattenedPosition(flatPosition)[1];
    }
}
