/*
 * A plain model of one selectable item in a form zone, holding its id, its parent zone id and its
 * label, with all three fields marked for Gson's Expose-based filtering.
 */
package com.obtabex.etchetag.Model;

import com.google.gson.annotations.Expose;

public class ClassMiniFormZoneListItem {

    /**
     * The simple class name, reachable only through getLogTag.
     */
    private static final String LOG_TAG = ClassMiniFormZoneListItem.class.getSimpleName();

    @Expose
    private long  id;

    @Expose
    private long idZone;

    @Expose
    private String label;

    public static String getLogTag() {
        return LOG_TAG;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdZone() {
        return idZone;
    }

    public void setIdZone(long idZone) {
        this.idZone = idZone;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
