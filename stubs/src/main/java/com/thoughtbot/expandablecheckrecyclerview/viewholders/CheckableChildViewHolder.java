// Stand-in for thoughtbot expandablecheckrecyclerview (on androidx RecyclerView): only the members etchetag calls.
package com.thoughtbot.expandablecheckrecyclerview.viewholders;

import android.view.View;
import android.widget.Checkable;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

/**
 * Child row holding a Checkable: a click on the row toggles it and tells the adapter.
 */
public abstract class CheckableChildViewHolder extends ChildViewHolder implements View.OnClickListener {

    /** Set by the adapter: the row at flatPosition now shows checked. */
    public interface OnChildCheckedListener {
        void onChildCheckChanged(View view, boolean checked, int flatPosition);
    }

    private OnChildCheckedListener listener;

    public CheckableChildViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public abstract Checkable getCheckable();

    public void setOnChildCheckedListener(OnChildCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        Checkable checkable = getCheckable();
        if (checkable == null) return;
        checkable.toggle();
        int flatPosition = getAdapterPosition();
        if (listener != null && flatPosition != RecyclerView.NO_POSITION) {
            listener.onChildCheckChanged(v, checkable.isChecked(), flatPosition);
        }
    }
}
