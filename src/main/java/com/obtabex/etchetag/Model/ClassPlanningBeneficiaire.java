/*
 * Builds the upload payload for a planning beneficiary. The stored id is looked up as a usager
 * through ClassUsagerDataSource, and that usager's key is sent with the acknowledgement id held by
 * Parameters. getClassUpload files the record in the upload queue under the planning-beneficiary
 * data type.
 */
package com.obtabex.etchetag.Model;

import android.content.Context;

import org.json.JSONObject;

public class ClassPlanningBeneficiaire implements Uploadable {

    private long id;

    public ClassPlanningBeneficiaire() {
    }

    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }


    public ClassUpload getClassUpload(){
        return new ClassUpload(ClassUpload.DATATYPE_PLANNING_BENEFICIAIRE,id);
    }


    public JSONObject getJSONEncode(Context context, String codeService, String version) {

        JSONObject jsonobj = new JSONObject();
        // Any exception during the lookup or the encoding, including a missing usager, makes the
        // method return null instead of a partial object.
        try {

            ClassUsagerDataSource usager = new ClassUsagerDataSource();
            usager.open();
            ClassUsager myu = usager.getUsagerById(this.id);
            usager.close();
            jsonobj.put( "cle_usage", myu.getCleUsager() );
            jsonobj.put( "ack_id", Parameters.getInstance().getAckId());
        }
        catch(Exception e)
        {
            jsonobj = null;
        }

        return jsonobj;
	}

}
