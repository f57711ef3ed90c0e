/*
 * Describes one zone, or field, of a mini-form model: its label, its kind, whether it may be left
 * empty, its display order, a date range setting and, for list kinds, its choice items. The
 * TypeZone enum maps the integer codes stored in the database, and the string codes used in JSON,
 * to zone kinds, and gives each kind a French display label. Rows are turned into instances
 * through setType(int), which maps any code it does not list to UNKNOWN, and getType() never
 * returns null.
 */
package com.obtabex.etchetag.Model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClassMiniFormZone {

    public static final int LONG_TEXT_MAX_CHARS = 1000;
    public static final int SMALL_TEXT_MAX_CHARS = 100;

    private static final String LOG_TAG = ClassMiniFormZone.class.getSimpleName();

    public enum TypeZone {
        @SerializedName("-1") UNKNOWN(-1),
        @SerializedName("0") SMALL_TEXT(0),
        @SerializedName("1") LONG_TEXT(1),
        @SerializedName("2") DATE(2),
        @SerializedName("3") TIME(3),
        @SerializedName("4") INTEGER(4),
        @SerializedName("5") DECIMAL(5),
        @SerializedName("6") SELECT(6),
        @SerializedName("7") CHECKBOXES(7),
        @SerializedName("8") DATETIME(8),
        @SerializedName("9") INFORMATION(9),
        @SerializedName("10") PHOTO(10);

        public final int intValue;

        private TypeZone(Integer val)
        {
            this.intValue = val;
        }

        /**
         * Reverses intValue, and any other code, such as 11 or -5, falls to UNKNOWN. val must not
         * be null, because the switch unboxes it.
         */
        public static TypeZone getFromInt(Integer val) {
            switch (val) {
                case 0:
                    return SMALL_TEXT;
                case 1:
                    return LONG_TEXT;
                case 2:
                    return DATE;
                case 3:
                    return TIME;
                case 4:
                    return INTEGER;
                case 5:
                    return DECIMAL;
                case 6:
                    return SELECT;
                case 7:
                    return CHECKBOXES;
                case 8:
                    return DATETIME;
                case 9:
                    return INFORMATION;
                case 10:
                    return PHOTO;
                default:
                    return UNKNOWN;
            }
        }

        @Override
        public String toString() {
            switch (this) {
                case SMALL_TEXT:
                    return "Texte court";
                case LONG_TEXT:
                    return "Texte long";
                case DATE:
                    return "Date";
                case TIME:
                    return "Heure";
                case INTEGER:
                    return "Entier";
                case DECIMAL:
                    return "Décimal";
                case SELECT:
                    return "Liste";
                case CHECKBOXES:
                    return "Choix multiple";
                case DATETIME:
                    return "Date et heure";
                case PHOTO:
                    return "Photo";
                case INFORMATION:
                    return "Information";
                default:
                    return "Texte";
            }
        };
    }

    @Expose
    private long id;

    @Expose
    private long idModel;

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

    /**
     * Holds the choices of SELECT and CHECKBOXES zones. setType does not touch it, and the data
     * source fills it only for those two kinds, so other zones loaded from rows keep it null.
     */
    @Expose
    private List<ClassMiniFormZoneListItem> itemList;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdModel() {
        return idModel;
    }

    public void setIdModel(long idModel) {
        this.idModel = idModel;
    }


    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @NonNull
    public TypeZone getType() {
        // An unset type reads as SMALL_TEXT, so callers such as the data source can take intValue
        // without a null check. The field itself stays null.
        return type == null? TypeZone.SMALL_TEXT : type;
    }

    /**
     * Takes the stored integer code, not an enum: 6 gives SELECT and 42 gives UNKNOWN.
     */
    public void setType(int type) {
        this.type = TypeZone.getFromInt(type);
    }

    /**
     * Reads the field directly, so an unset type gives false, which matches the SMALL_TEXT
     * fallback. The data source uses this to decide whether to load choices.
     */
    public boolean hasSubItem() {
        return type != null &&
                (type == TypeZone.CHECKBOXES || type == TypeZone.SELECT);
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

    public List<ClassMiniFormZoneListItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<ClassMiniFormZoneListItem> itemList) {
        this.itemList = itemList;
    }
    // 字段选定的时间范围，默认值为0代表没有限制
    public int getRange() { return range; }

    public void setRange(int range) { this.range = range; }

    /**
     * Every kind except INFORMATION carries an answer. An unset type counts as SMALL_TEXT and so
     * is uploadable.
     */
    public boolean isUploadable() {
        return getType() != TypeZone.INFORMATION;
    }

}
