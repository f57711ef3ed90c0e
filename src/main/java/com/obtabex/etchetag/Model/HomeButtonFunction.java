/*
 * Orders subclasses by the Integer that each returns from getOrder, so sorting a collection of
 * them follows that value.
 */
package com.obtabex.etchetag.Model;

import androidx.annotation.NonNull;

public abstract class HomeButtonFunction implements Comparable<HomeButtonFunction> {
    abstract public Integer getOrder();

    @Override
    public int compareTo(@NonNull HomeButtonFunction o) {
        return getOrder().compareTo(o.getOrder());
    }
}
