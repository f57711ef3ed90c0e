/*
 * Plain data holder for one task: a local row id plus a key, label, comment, owning activity id
 * and a deletion flag, each reached through a getter and setter pair. The Gson annotations map the
 * fields to JSON names. Because id carries no @Expose, a Gson built to exclude unexposed fields
 * leaves it out of both reading and writing.
 */
package com.obtabex.etchetag.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClassTache {

    /*
     * attributs concernant la stockage en base SQLite
     */
    private Long id;

    @Expose
    @SerializedName("cleTache")
    private Long cleTache;

    @Expose
    @SerializedName("libelle")
    private String libelle;

    @Expose
    @SerializedName("commentaire")
    private String commentaire;

    @Expose
    @SerializedName("activiteId")
    private Long activiteId;

    /**
     * This field maps to the JSON key est_supprime. Since it is a Boolean, it stays null when that
     * key is missing from parsed JSON.
     */
    @Expose
    @SerializedName("est_supprime")
    private Boolean setSupprime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCleTache() {
        return cleTache;
    }

    public void setCleTache(Long cleTache) {
        this.cleTache = cleTache;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public String getCommentaire() {
        return commentaire;
    }

    public void setCommentaire(String commentaire) {
        this.commentaire = commentaire;
    }

    public Long getActiviteId() {
        return activiteId;
    }

    public void setActiviteId(Long activiteId) {
        this.activiteId = activiteId;
    }

    public Boolean getSetSupprime() {
        return setSupprime;
    }

    public void setSetSupprime(Boolean setSupprime) {
        this.setSupprime = setSupprime;
    }
}
