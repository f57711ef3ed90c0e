// Stand-in for thoughtbot expandablecheckrecyclerview (on androidx RecyclerView): only the members etchetag calls.
package com.thoughtbot.expandablecheckrecyclerview.models;

import java.util.List;

/**
 * Group whose children are checked and unchecked independently of each other.
 */
public class MultiCheckExpandableGroup extends CheckedExpandableGroup {

    public MultiCheckExpandableGroup(String title, List items) {
        super(title, items);
    }

    @Override
    public void onChildClicked(int childIndex, boolean checked) {
        if (checked) {
            checkChild(childIndex);
        } else {
            unCheckChild(childIndex);
        }
    }
}
