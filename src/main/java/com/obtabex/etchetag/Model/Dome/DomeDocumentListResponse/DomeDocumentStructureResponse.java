/*
 * Middle level of the document reply. Each structure node holds the document types read from
 * DOME_TypeDocument, and getDocumentItem concatenates their document lists so the root level can
 * flatten them further.
 */
package com.obtabex.etchetag.Model.Dome.DomeDocumentListResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Un noeud de structure qui contient la liste des types de document
 */
public class DomeDocumentStructureResponse {
    @SerializedName("DOME_TypeDocument")
    @Expose
    List<DomeDocumentTypeResponse> listType;

    public List<DomeDocumentTypeResponse> getListType() {
        return listType;
    }

    public void setListType(List<DomeDocumentTypeResponse> listType) {
        this.listType = listType;
    }

    public List<DomeDocumentItem> getDocumentItem(){
        List<DomeDocumentItem> result = new ArrayList<DomeDocumentItem>();

        // Both a null and an empty type list give a new empty list, which the root's addAll
        // accepts.
        if(listType == null || listType.size()==0)
            return result;

        for(DomeDocumentTypeResponse domeDocumentTypeResponse : listType){
            // Types whose JSON carried no document array are skipped, so addAll is never handed
            // null.
            if(domeDocumentTypeResponse.getListDocument() != null)
                result.addAll(domeDocumentTypeResponse.getListDocument());
        }


        return result;
    }
}
