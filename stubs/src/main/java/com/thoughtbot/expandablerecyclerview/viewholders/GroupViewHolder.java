// Stand-in for thoughtbot expandablerecyclerview (on androidx RecyclerView): only the members etchetag calls.
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Header row of a group. A click on the row expands or collapses the group; the adapter then calls
 * expand() or collapse() so that subclasses can show the new state.
 */
public class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /** Set by the adapter: toggles the group at the clicked flat position. */
    public interface OnGroupClickListener {
        boolean onGroupClick(int flatPosition);
    }

    private OnGroupClickListener listener;

    public GroupViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int flatPosition = getAdapterPosition();
        if (listener == null || flatPosition == RecyclerView.NO_POSITION) return;
        if (listener.onGroupClick(flatPosition)) {
            expand();
        } else {
            collapse();
        }
    }

    public void expand() {
    }

    public void collapse() {
    }
}
