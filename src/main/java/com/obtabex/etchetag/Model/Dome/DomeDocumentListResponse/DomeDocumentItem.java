package com.obtabex.etchetag.Model.Dome.DomeDocumentListResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One document of a Dôme document type: its id (to fetch the file), its name and its last
 * update time ("yyyy-MM-dd'T'HH:mm:ss").
 */
public class DomeDocumentItem {

    @SerializedName("id")
    @Expose
    private Integer idDocument;

    @SerializedName("nom")
    @Expose
    private String nom;

    @SerializedName("updateTime")
    @Expose
    private String updateTime;

    public Integer getIdDocument() {
        return idDocument;
    }

    public String getNom() {
        return nom;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}
