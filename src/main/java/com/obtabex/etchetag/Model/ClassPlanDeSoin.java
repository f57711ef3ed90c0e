/*
 * Holds one care plan record: row id, modification time in epoch milliseconds, user key, plan
 * value and server-side user id. Unset values start as -1 or null.
 */
package com.obtabex.etchetag.Model;

import java.util.GregorianCalendar;

/**
 * represent one PLan de soin html.
 */
public class ClassPlanDeSoin {

    private static final String LOG_TAG = ClassPlanDeSoin.class.getSimpleName();

    private long id = -1;
    /**
     * A value of -1 marks a missing timestamp, so getDateModification returns null.
     */
    private long dateModificationTimestamp = -1;
    private String cleUsager = null;
    private String value = null;
    /**
     * Boxed so a missing server id can stay null, unlike the primitive fields.
     */
    private Long idUsagerServeur = null;

    public long getId() {
        return id;
    }

    public void setId(long newId) {
        this.id = newId;
    }

    public long getDateModificationTimestamp() {
        return dateModificationTimestamp;
    }

    public void setDateModificationTimestamp(long newDateCreationTimestamp) {
        this.dateModificationTimestamp = newDateCreationTimestamp;
    }

    /**
     * Builds a fresh calendar on each call in the default time zone. Zero is accepted as the
     * epoch; only negative values return null.
     */
    public GregorianCalendar getDateModification() {
        if (dateModificationTimestamp >= 0){
            GregorianCalendar dateModification = new GregorianCalendar();
            dateModification.setTimeInMillis(dateModificationTimestamp);
            return dateModification;
        }
        return null;
    }

    public String getCleUsager() {
        return cleUsager;
    }

    public void setCleUsager(String newCleUsager) {
        this.cleUsager = newCleUsager;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String newValue) {
        this.value = newValue;
    }

    public Long getIdUsagerServeur() {
        return idUsagerServeur;
    }

    public void setIdUsagerServeur(Long idUsagerServeur) {
        this.idUsagerServeur = idUsagerServeur;
    }
}
