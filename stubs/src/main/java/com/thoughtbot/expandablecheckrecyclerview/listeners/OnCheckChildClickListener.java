// Stand-in for thoughtbot expandablecheckrecyclerview (on androidx RecyclerView): only the members etchetag calls.
package com.thoughtbot.expandablecheckrecyclerview.listeners;

import android.view.View;

import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;

/**
 * Told after the user has clicked a checkable child row; checked is the child's new state.
 */
public interface OnCheckChildClickListener {
    void onCheckChildCLick(View v, boolean checked, CheckedExpandableGroup group, int childIndex);
}
