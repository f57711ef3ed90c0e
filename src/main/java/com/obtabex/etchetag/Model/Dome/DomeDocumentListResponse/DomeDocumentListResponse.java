/*
 * Gson-mapped root of a document list reply. The JSON array under DOME_structureList becomes
 * structure nodes, and getDocumentList flattens the items of every node into one new list.
 */
package com.obtabex.etchetag.Model.Dome.DomeDocumentListResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DomeDocumentListResponse{

    @SerializedName("DOME_structureList")
    @Expose
    List<DomeDocumentStructureResponse> listStrucutre;


    public List<DomeDocumentStructureResponse> getListStrucutre() {
        return listStrucutre;
    }

    public void setListStrucutre(List<DomeDocumentStructureResponse> listStrucutre) {
        this.listStrucutre = listStrucutre;
    }

    public List<DomeDocumentItem> getDocumentList(){
        List<DomeDocumentItem> result = new ArrayList<DomeDocumentItem>();

        // A missing or empty structure array gives a freshly built empty list rather than null, so
        // callers can iterate the result directly.
        if(listStrucutre == null || listStrucutre.size()==0)
            return result;

        for(DomeDocumentStructureResponse domeDocumentStructureResponse : listStrucutre){
            // Order is kept, so the items of the first structure come before those of the second.
            result.addAll(domeDocumentStructureResponse.getDocumentItem());
        }

        return result;
    }



}
