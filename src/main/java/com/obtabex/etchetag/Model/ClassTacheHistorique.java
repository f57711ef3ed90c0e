/*
 * Holds one dated entry in a task's history for a user: task key, label, user key, server-side
 * user id, and whether the task was done and whether it was planned. Entries are Comparable, so a
 * list of them can be ordered with Collections.sort. That order goes by date, then by the two
 * flags, then by task key.
 */
package com.obtabex.etchetag.Model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;

public class ClassTacheHistorique implements Comparable<ClassTacheHistorique> {

    @Expose
    private long id;
    @Expose
    private long date;
    @Expose
    private String cleTache;
    @Expose
    private String libelle;
    @Expose
    private String cleUsager;
    @Expose
    private boolean realise;
    @Expose
    private boolean prevu;
    @Expose
    private Long idUsagerServeur;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getCleTache() {
        return cleTache;
    }

    public void setCleTache(String cleTache) {
        this.cleTache = cleTache;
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

    public Long getIdUsagerServeur() {
        return idUsagerServeur;
    }

    public void setIdUsagerServeur(Long idUsagerServeur) {
        this.idUsagerServeur = idUsagerServeur;
    }

    /**
     * Sorts in ascending order: the earlier date comes first. On equal dates a not-done entry
     * comes before a done one, then a not-planned entry before a planned one, and last the task
     * keys compare as strings. Example: both at date 100, with this one done and the other not,
     * gives 1 - 0 = 1, so this entry sorts after the other.
     */
    @Override
    public int compareTo(@NonNull ClassTacheHistorique tacheHistorique) {

        int comp = Long.valueOf(getDate()).compareTo(tacheHistorique.getDate());
        if (comp != 0 )return comp;

        comp = (isRealise() ? 1 : 0) - (tacheHistorique.isRealise() ? 1 : 0) ;
        if (comp != 0 )return comp;

        comp = (isPrevu() ? 1 : 0) - (tacheHistorique.isPrevu() ? 1 : 0) ;
        if (comp != 0 )return comp;

        return  getCleTache().compareTo(tacheHistorique.getCleTache());
    }
}
