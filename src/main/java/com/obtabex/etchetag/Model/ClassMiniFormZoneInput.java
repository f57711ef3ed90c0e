/*
 * Holds a user's answer to one mini-form zone. The first constructor copies the label, kind,
 * optional flag, order and range from a ClassMiniFormZone, starts with an empty value and wraps
 * each choice in an input item. setItemSelection keeps SELECT zones to one chosen item while
 * CHECKBOXES allow several, and getSelectedItem and getSelectedItemPosition read that choice back
 * for SELECT only. isValid decides from the kind, the optional flag and, for dates, the sign of
 * range whether the answer can be accepted. The id and idModelInput fields are transient, so Gson
 * leaves them out of the JSON that getJSONEncode builds.
 */
package com.obtabex.etchetag.Model;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obtabex.etchetag.Model.ClassMiniFormZone.TypeZone;
import com.obtabex.etchetag.Model.DomatelRest.DomatelRestService;
import com.obtabex.etchetag.Utils.DateUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassMiniFormZoneInput {

    public static final String PHOTO_PREFIX = "photo";

    private static final String LOG_TAG = ClassMiniFormModelInput.class.getSimpleName();

    public static final String JSON_VALUE_KEY = "value";

    public static final String PHOTO_EXTENSION = ".jpg";

    private transient long id;

    private transient long idModelInput;

    @Expose
    @SerializedName("value")
    private String value;

    @Expose
    private String label;

    @Expose
    private TypeZone type;

    @Expose
    private boolean optional;

    @Expose
    private int order;

    @Expose
    private int range;

    @Expose
    private List<ClassMiniFormZoneListItemInput> itemInputList;

    /**
     * The value starts as "" rather than null, so a required text zone fails isValid until it is
     * filled. The item list is always created, and stays empty when the zone has no choices.
     */
    public ClassMiniFormZoneInput(ClassMiniFormZone iFormInputText) {
        super();
        this.label = iFormInputText.getLabel();
        this.type = iFormInputText.getType();
        this.optional = iFormInputText.isOptional();
        this.order = iFormInputText.getOrder();
        this.value = "";
        this.range = iFormInputText.getRange();

        this.itemInputList = new ArrayList<ClassMiniFormZoneListItemInput>();

        List<ClassMiniFormZoneListItem> itemList = iFormInputText.getItemList();
        if (itemList != null) {
            for (ClassMiniFormZoneListItem item : itemList) {
                this.itemInputList.add(new ClassMiniFormZoneListItemInput(item));
            }
        }
    }

    /**
     * Leaves type, value and itemInputList null until they are set. getType() then reports
     * SMALL_TEXT, and setItemSelection returns without doing anything.
     */
    public ClassMiniFormZoneInput(){
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdModelInput() {
        return idModelInput;
    }

    public void setIdModelInput(long idModelInput) {
        this.idModelInput = idModelInput;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String zoneLabel) {
        this.label = zoneLabel;
    }

    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getRange() { return range; }

    public void setRange(int range) { this.range = range; }

    /**
     * 选中一个item，或者把一个元素去掉选择
     * @param selectedItem : 选中的item
     * @param selected : booealn标记itemselected值
     */
    public void setItemSelection(@Nullable  ClassMiniFormZoneListItemInput selectedItem, boolean selected) {
        // Does nothing when there is no item list or the kind is not SELECT or CHECKBOXES.
        if(itemInputList == null) {
            return;
        }
        if (!hasSubItem()) {
            return;
        }
        for (ClassMiniFormZoneListItemInput item : itemInputList)
        {
            // A null selectedItem clears every item, whatever the selected flag says.
            if (selectedItem == null) {
                item.setSelected(false);
                continue;
            }

            // Items are matched by reference, so selectedItem must be one of the objects in this
            // list. Example: on a SELECT zone with items A, B and C and B selected, choosing A
            // with true selects A and clears B, while on a CHECKBOXES zone B stays selected.
            if (item == selectedItem) {
                item.setSelected(selected);
            } else {
                if (this.type != TypeZone.CHECKBOXES) // 仅单值下将其他取消选择
                    item.setSelected(false);
            }
        }
    }

    @Nullable
    public ClassMiniFormZoneListItemInput getSelectedItem() {
        // Only SELECT zones have a single chosen item, so CHECKBOXES gives null even when some
        // items are selected. Otherwise it returns the first selected item, or null when none is
        // selected.
        if (this.type != TypeZone.SELECT) {
            return null;
        }
        for (ClassMiniFormZoneListItemInput item : itemInputList)
        {
            if (item.getSelected()) {
                return item;
            }
        }
        return null;
    }

    @Nullable
    public Integer getSelectedItemPosition() {
        // The position is the index in itemInputList: with B selected among A, B and C it returns
        // 1. It returns null when nothing is selected or the kind is not SELECT.
        if (this.type != TypeZone.SELECT) {
            return null;
        }
        int i = 0;
        for (ClassMiniFormZoneListItemInput item : itemInputList)
        {
            if (item.getSelected()) {
                return i;
            } else {
                i++;
            }
        }
        return null;
    }

    public List<ClassMiniFormZoneListItemInput> getItemInputList() {
        return itemInputList;
    }

    public void setItemInputList(List<ClassMiniFormZoneListItemInput> itemInputList) {
        this.itemInputList = itemInputList;
    }

    /**
     * The switch reads the type field directly, so a type must be set before this method is
     * called.
     */
    public boolean isValid() {
        switch (this.type) {
            // Unknown and information zones take no answer, so they always pass.
            case UNKNOWN:
            case INFORMATION:
                return true;
            case CHECKBOXES:
            case SELECT:
                //Item select/checkboxes can be filled or not, based on the "optional" flag
                if (optional) {
                    return true;
                }


                // A required list passes once at least one item is selected, and a null list or no
                // selected item fails.
                List<ClassMiniFormZoneListItemInput> list = getItemInputList();
                if (list == null) {
                    return false;
                }
                for (ClassMiniFormZoneListItemInput item : list) {
                    if (!item.getSelected()) {
                        continue;
                    }
                    return true;
                }
                return false;

            case DATETIME:
                if(TextUtils.isEmpty(getValue())){
                    // 如果没有选择日期寻找optional字段，是否可选默认为false
                    return optional;
                }else {
                    // Now is cut to the minute to match the minute precision of the "dd/MM/yyyy
                    // HH:mm" value, so a value equal to the current minute passes under either
                    // sign.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);

                    // Only the sign of range matters here. A negative range needs the chosen
                    // moment to be now or earlier, a positive range needs now or later, and 0
                    // accepts any value. For example, at 10:30 a range of -1 accepts 10:30 and
                    // rejects 10:31.
                    if(getRange()<0){ // 向前验证是根据日期
                        return calendar.getTimeInMillis() >= DateUtility.getTimestampFromStringWithFormat(getValue(), "dd/MM/yyyy HH:mm");

                    }else if(getRange() > 0){
                        return calendar.getTimeInMillis() <= DateUtility.getTimestampFromStringWithFormat(getValue(), "dd/MM/yyyy HH:mm");
                    }else{
                        return true;
                    }
                }

            case DATE:
                if (TextUtils.isEmpty(getValue())) {
                    return optional;
                } else {
                    // Uses the same sign rule as DATETIME, but compares the parsed "dd/MM/yyyy"
                    // day with DateUtility.getTimestampBeginOfToday() instead of the current
                    // minute.
                    if(getRange()<0){ // 向前验证是根据日期
                        return DateUtility.getTimestampBeginOfToday() >= DateUtility.getTimestampFromStringWithFormat(getValue(), "dd/MM/yyyy");

                    }else if(getRange() > 0){
                        return DateUtility.getTimestampBeginOfToday() <= DateUtility.getTimestampFromStringWithFormat(getValue(), "dd/MM/yyyy");
                    }else{
                        return true;
                    }
                }
            default:
                // Covers the text, time, integer, decimal and photo kinds. A required zone needs a
                // non-empty value, and TextUtils.isEmpty treats null and "" alike.
                if (optional) {
                    return true;
                }
                return !TextUtils.isEmpty(getValue());
        }

    }

    public boolean hasSubItem() {
        return this.type != null && (this.type == TypeZone.CHECKBOXES || this.type == TypeZone.SELECT);
    }

    @NonNull
    public TypeZone getType() { return (type == null) ? TypeZone.SMALL_TEXT : type; }

    /**
     * Maps the integer code through TypeZone.getFromInt, so an unknown code becomes UNKNOWN, which
     * isValid always accepts.
     */
    public void setZoneType(int iValue) {
        type = TypeZone.getFromInt(iValue);
    }

    /**
     * Construit le code JSON de la zone
     *
     * @return Un JSONObject contenant le JSON, ou null en cas d'erreur
     */
    public JSONObject getJSONEncode(Context context, String codeService, String version) {
        // Serializes this object with the shared Gson instance and parses the text back into a
        // JSONObject. A JSONException is printed and the method then returns null.
        JSONObject toReturn = null;

        try {
            toReturn = new JSONObject(DomatelRestService.gson.toJson(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return toReturn;
    }
}
