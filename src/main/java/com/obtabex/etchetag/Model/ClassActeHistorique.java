package com.obtabex.etchetag.Model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;

/**
 * compareTo can return 0 for different objects, and equals is not overridden, so a sorted set
 * would merge such objects.
 */
public class ClassActeHistorique implements Comparable<ClassActeHistorique> {

    @Expose
    private long id;
    @Expose
    private long clePrestat;
    @Expose
    private long date;
    @Expose
    private String code;
    @Expose
    private String cleUsager;
    @Expose
    private boolean prevu;
    @Expose
    private boolean realise;
    @Expose
    private String libelle;
    @Expose
    private String periode;
    @Expose
    private String nom;
    @Expose
    private long idUsagerServeur;


    // getters & Setters
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getClePrestat() {
        return clePrestat;
    }

    public void setClePrestat(long clePrestat) {
        this.clePrestat = clePrestat;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCleUsager() {
        return cleUsager;
    }

    public void setCleUsager(String cleUsager) {
        this.cleUsager = cleUsager;
    }

    public boolean isPrevu() {
        return prevu;
    }

    public void setPrevu(boolean prevu) {
        this.prevu = prevu;
    }

    public boolean isRealise() {
        return realise;
    }

    public void setRealise(boolean realise) {
        this.realise = realise;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public String getPeriode() {
        return periode;
    }

    public void setPeriode(String periode) {
        this.periode = periode;
    }

    /**
     * Turns "HH:MM:SS" into "HHhMM", for example "09:30:00" into "09h30". It returns null for an
     * empty period or one without exactly three parts, such as "09:30".
     */
    public String getReadablePeriod() {
        if (TextUtils.isEmpty(periode))
            return null;

        String[] hms = periode.split(":");
        if (hms.length == 3) {
            return hms[0] + "h" + hms[1];
        }

        return null;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public long getIdUsagerServeur() {
        return idUsagerServeur;
    }

    public void setIdUsagerServeur(long idUsagerServeur) {
        this.idUsagerServeur = idUsagerServeur;
    }

    /**
     * comparison order :
     *
     * => by date ascending
     * => by realization (not realised first)
     * => by prevision (not previsionned first)
     * => by code ascending
     *
     * @return positive if this event is "superior" to the one on the right
     * negative if this event is "inferior" to the one on the right
     * 0 if the events are "equal"
     */
    @Override
    public int compareTo(@NonNull ClassActeHistorique acteHistorique) {

        // firstly compare the dates
        int result = Long.valueOf(this.getDate()).compareTo(acteHistorique.getDate());
        // Each later key is consulted only when all earlier keys tie.
        if (result != 0) {
            return(result);
        }

        // secondly compare the realization state
        result = (this.isRealise() ? 1 : 0) - (acteHistorique.isRealise() ? 1 : 0);
        // false counts 0 and true counts 1, so unrealised acts come before realised ones; the
        // prevu step below works the same way.
        if (result != 0) {
            return(result);
        }

        // thirdly compare the prevision state
        result = (this.isPrevu() ? 1 : 0) - (acteHistorique.isPrevu() ? 1 : 0);
        // When the date and both flags tie, the codes decide. A null code on this object throws
        // NullPointerException.
        if (result != 0) {
            return(result);
        }

        // finally compare the codes
        return(this.getCode().compareTo(acteHistorique.getCode()));
    }
}
