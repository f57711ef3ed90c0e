/*
 * Leaf level of the document reply, holding the documents Gson reads from DOME_documentsList; the
 * list stays null when that key is absent, which the structure level checks before using it.
 */
package com.obtabex.etchetag.Model.Dome.DomeDocumentListResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Contient la liste des documents d'un type de document
 */
public class DomeDocumentTypeResponse {
    @SerializedName("DOME_documentsList")
    @Expose
    private List<DomeDocumentItem> listDocument;

    public List<DomeDocumentItem> getListDocument() {
        return listDocument;
    }

    public void setListDocument(List<DomeDocumentItem> listDocument) {
        this.listDocument = listDocument;
    }
}
