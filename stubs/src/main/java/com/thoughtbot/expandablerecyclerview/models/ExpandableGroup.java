// Stand-in for thoughtbot expandablerecyclerview (on androidx RecyclerView): only the members etchetag calls.
package com.thoughtbot.expandablerecyclerview.models;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of child items, shown as a header row followed, when expanded, by one row per
 * item.
 */
public class ExpandableGroup<T extends Parcelable> {

    private final String title;
    private final List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items == null ? new ArrayList<T>() : items;
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }
}
