package com.obtabex.etchetag.Model;

import com.google.gson.annotations.Expose;

/**
 * One item of a list zone (checkboxes or select) in a filled mini form, with whether it was
 * chosen. Input twin of ClassMiniFormZoneListItem.
 */
public class ClassMiniFormZoneListItemInput {

    @Expose
    private long id;

    @Expose
    private long idZoneInput;

    @Expose
    private boolean selected;

    @Expose
    private String label;

    public ClassMiniFormZoneListItemInput() {
    }

    /**
     * A new, unselected input for a model item. Only the label is copied.
     */
    public ClassMiniFormZoneListItemInput(ClassMiniFormZoneListItem item) {
        this.label = item.getLabel();
        this.selected = false;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdZoneInput() {
        return idZoneInput;
    }

    public void setIdZoneInput(long idZoneInput) {
        this.idZoneInput = idZoneInput;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * From the stored column: 1 is selected, anything else is not.
     */
    public void setSelected(int selected) {
        this.selected = (selected == 1);
    }

    /**
     * 1 when selected, 0 otherwise, as stored in the selected column.
     */
    public int getSelectedIntVal() {
        return selected ? 1 : 0;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The label, as shown by the select zone's spinner.
     */
    @Override
    public String toString() {
        return label;
    }
}
