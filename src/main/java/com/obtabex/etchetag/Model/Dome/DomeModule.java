/*
 * Lists the Dome modules with their numeric codes, display labels and the query-string fragment
 * that opens each module's page. getFromInt maps a code to a constant. getFullUrlwithParameter
 * extends the page fragment with a view mode and date for AGENDA, or with a book type for
 * CAHIER_DE_VIE.
 */
package com.obtabex.etchetag.Model.Dome;

import com.google.gson.annotations.SerializedName;
import com.obtabex.etchetag.Utils.DateUtility;

import java.util.Calendar;

public enum DomeModule {
    /**
     * Gson reads and writes these constants by the string given here, so JSON "2" maps to
     * GRILLE_DE_REPERAGE. A value with no match, such as "1", gives null rather than UNKNOWN.
     */
    @SerializedName("0")
    UNKNOWN(0),
    @SerializedName("2")
    GRILLE_DE_REPERAGE(2),
    @SerializedName("3")
    AGENDA(3),
    @SerializedName("4")
    CAHIER_DE_VIE(4),
    @SerializedName("5")
    DOCUMENTS(5),
    @SerializedName("6")
    CONTACTS(6),
    @SerializedName("7")
    AUTONOMIE(7),
    @SerializedName("8")
    EQUIPEMENT(8),
    @SerializedName("9")
    PARCOURS_DE_VIE(9),
    @SerializedName("10")
    EVALUATION_SIMPLIFIE(10);

    public final int intValue;

    DomeModule(Integer val) {
        this.intValue = val;
    }

    /**
     * The switch unboxes val, so null throws NullPointerException; 0, 1 and any code outside 2 to
     * 10 fall to UNKNOWN.
     */
    public static DomeModule getFromInt(Integer val) {
        switch (val) {
            case 2:
                return GRILLE_DE_REPERAGE;
            case 3:
                return AGENDA;
            case 4:
                return CAHIER_DE_VIE;
            case 5:
                return DOCUMENTS;
            case 6:
                return CONTACTS;
            case 7:
                return AUTONOMIE;
            case 8:
                return EQUIPEMENT;
            case 9:
                return PARCOURS_DE_VIE;
            case 10:
                return EVALUATION_SIMPLIFIE;
            default:
                return UNKNOWN;
        }
    }

    public String toString() {
        switch (this) {
            case GRILLE_DE_REPERAGE:
                return "Grille de repérage";
            case AGENDA:
                return "Agenda";
            case CAHIER_DE_VIE:
                return "Cahier de vie";
            case DOCUMENTS:
                return "Documents";
            case CONTACTS:
                return "Contacts";
            case AUTONOMIE:
                return "Autonomie";
            case EQUIPEMENT:
                return "Equipements";
            case PARCOURS_DE_VIE:
                return "Parcours patient";
            case EVALUATION_SIMPLIFIE:
                return "Evaluation simplifie";
            default:
                return "Module inconnu";
        }
    }
    
    private final String NO_RIBBON_DEFAULT = "&noRibbon=true";
    
    /**
     * Returns a fragment starting with "&" so it can be appended to an existing query string;
     * UNKNOWN gives an empty string.
     */
    private String getUrlForModule() {
    	switch (this) {
            case GRILLE_DE_REPERAGE:
                return "&page=RepGrid" + NO_RIBBON_DEFAULT;
            case AGENDA:
                return "&page=Calendar" + NO_RIBBON_DEFAULT;
            case CAHIER_DE_VIE:
                return "&page=Lifebook" + NO_RIBBON_DEFAULT;
            case DOCUMENTS:
                return "&page=Documents" + NO_RIBBON_DEFAULT;
            case CONTACTS:
                return "&page=Contacts" + NO_RIBBON_DEFAULT;
            case AUTONOMIE:
                return "&page=Autonomy" + NO_RIBBON_DEFAULT;
            case EQUIPEMENT:
                return "&page=Equipments" + NO_RIBBON_DEFAULT;
            case PARCOURS_DE_VIE:
                return "&page=Course" + NO_RIBBON_DEFAULT;
            case EVALUATION_SIMPLIFIE:
                return "&page=Evaluation" + NO_RIBBON_DEFAULT;
            default:
                return "";
    	}
    }

    /**
     * AGENDA yields "&page=Calendar&noRibbon=true&Week&" followed by today's date string, and
     * CAHIER_DE_VIE yields "&page=Lifebook&noRibbon=true&PARA". These extra values are appended
     * bare, without a parameter name, and every other module gets the plain page fragment.
     */
    public String getFullUrlwithParameter() {
        switch (this) {
            case AGENDA:
                return getUrlForModule() + "&" + CalendarMode.WEEK + "&" + DateUtility.getDateOnlyString(Calendar.getInstance().getTime());
            case CAHIER_DE_VIE:
                return getUrlForModule() + "&" + BookType.PARA;
            default:
                return getUrlForModule();
        }
    }

    public enum BookType {
        PUB,
        PARA,
        MED;

        public String toString() {
            switch (this) {
                case PUB:
                    return "PUB";
                case PARA:
                    return "PARA";
                case MED:
                    return "MED";
                default:
                    return "";
            }
        }
    }

    /**
     * toString gives the capitalised word, such as "Week", which getFullUrlwithParameter puts into
     * the AGENDA fragment.
     */
    public enum CalendarMode {
        MONTH,
        WEEK,
        DAY;

        public String toString() {
            switch (this) {
                case MONTH:
                    return "Month";
                case WEEK:
                    return "Week";
                case DAY:
                    return "Day";
                default:
                    return "";
            }
        }
    }
}
