// Stand-in for thoughtbot expandablecheckrecyclerview (on androidx RecyclerView): only the members etchetag calls.
package com.thoughtbot.expandablecheckrecyclerview.models;

import android.os.Parcelable;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

/**
 * A group whose children each carry a checked state. Subclasses decide what a click on a child
 * does to the states.
 */
public abstract class CheckedExpandableGroup extends ExpandableGroup<Parcelable> {

    private final boolean[] selectedChildren;

    @SuppressWarnings("unchecked")
    public CheckedExpandableGroup(String title, List items) {
        super(title, items);
        selectedChildren = new boolean[getItems().size()];
    }

    public void checkChild(int childIndex) {
        if (childIndex >= 0 && childIndex < selectedChildren.length) selectedChildren[childIndex] = true;
    }

    public void unCheckChild(int childIndex) {
        if (childIndex >= 0 && childIndex < selectedChildren.length) selectedChildren[childIndex] = false;
    }

    public boolean isChildChecked(int childIndex) {
        return childIndex >= 0 && childIndex < selectedChildren.length && selectedChildren[childIndex];
    }

    /** Called when the user clicks a child; checked is the state its row now shows. */
    public abstract void onChildClicked(int childIndex, boolean checked);
}
