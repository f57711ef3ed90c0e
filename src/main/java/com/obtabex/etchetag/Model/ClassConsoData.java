/*
 * Carries a summary of consumption over a period, with a total and a per-app breakdown, for
 * serialization with Gson. The @SerializedName keys are snake_case names such as total_conso and
 * apps_list. Serializable lets the object be passed as a whole. The constructor fills every field,
 * and sendDate is computed there rather than passed in.
 */
package com.obtabex.etchetag.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obtabex.etchetag.Utils.DateUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class ClassConsoData implements Serializable {
    @Expose
    @SerializedName("total_conso")
    private long consoTotale;
    @Expose
    @SerializedName("conso_start_date")
    private long consoStartDate;
    @Expose
    @SerializedName("conso_end_date")
    private long consoEndDate;

    @Expose
    @SerializedName("apps_list")
    private ArrayList<ClassConsoDataApp> listApps;

    @Expose
    @SerializedName("date_send")
    private long sendDate;

    /**
     * The list is stored by reference, so later changes the caller makes to it show up here.
     */
    public ClassConsoData(long consoTotale, long consoStartDate, long consoEndDate, ArrayList<ClassConsoDataApp> listApps) {
        this.consoTotale = consoTotale;
        this.consoStartDate = consoStartDate;
        this.consoEndDate = consoEndDate;
        this.listApps = listApps;


        // sendDate is set from the current time after DateUtility.setGregorianDateToMidnite
        // adjusts the calendar; it does not depend on the start or end dates passed in.
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        DateUtility.setGregorianDateToMidnite(gregorianCalendar);
        this.sendDate = gregorianCalendar.getTimeInMillis();
    }

    public long getConsoTotale() {
        return consoTotale;
    }

    public void setConsoTotale(long consoTotale) {
        this.consoTotale = consoTotale;
    }

    public long getConsoStartDate() {
        return consoStartDate;
    }

    public void setConsoStartDate(long consoStartDate) {
        this.consoStartDate = consoStartDate;
    }

    public long getConsoEndDate() {
        return consoEndDate;
    }

    public void setConsoEndDate(long consoEndDate) {
        this.consoEndDate = consoEndDate;
    }

    public ArrayList<ClassConsoDataApp> getListApps() {
        return listApps;
    }

    public void setListApps(ArrayList<ClassConsoDataApp> listApps) {
        this.listApps = listApps;
    }

    public long getSendDate() {
        return sendDate;
    }

    public void setSendDate(long sendDate) {
        this.sendDate = sendDate;
    }

    /**
     * listApps is printed using ClassConsoDataApp.toString for each entry, or as null when unset.
     */
    @Override
    public String toString() {
        return "ClassConsoData{" +
                "consoTotale=" + consoTotale +
                ", consoStartDate=" + consoStartDate +
                ", consoEndDate=" + consoEndDate +
                ", listApps=" + listApps +
                ", sendDate=" + sendDate +
                '}';
    }
}
