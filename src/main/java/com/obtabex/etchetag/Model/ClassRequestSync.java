/*
 * A sync request waiting to be sent to the server: a type code from the constants below plus an
 * optional key. ClassRequestSyncDataSource stores it and queues it through getClassUpload. It is
 * sent as a JSON object with TypeSync and CleSync.
 */
package com.obtabex.etchetag.Model;

import android.content.Context;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassRequestSync implements Uploadable {

    public static final int TYPE_TRANSMISSIONCIBLEE_BY_CLEUSAGER = 1;
    public static final int TYPE_USAGER_BY_CLEUSAGER = 2;
    public static final int TYPE_FICHEMISSION_BY_CLEUSAGER = 3;
    public static final int TYPE_UPDATE_USAGER_BY_CLEUSAGER = 4;
    public static final int TYPE_VERSION_UPDATE = 5;
    public static final int TYPE_TRANSMISSIONCIBLEE_BY_IDUSAGERSERVER = 6;
    public static final int TYPE_USAGER_BY_IDSERVER = 7;
    public static final int TYPE_FICHEMISSION_BY_IDUSAGERSERVER = 8;
    public static final int TYPE_UPDATE_USAGER_BY_IDSERVER = 9;
    public static final int TYPE_UPDATE_USAGER_BY_UID = 10;
    public static final int TYPE_SYNC_FAMILLE_USAGER_ET_INTERV_USAGER_BY_IDUSAGERSERVER = 11;

    private long id;
    /**
     * -1 marks a request built with the no-argument constructor whose type was never set.
     */
    private int typeSync=-1;
    private String cleSync;

    public ClassRequestSync()
    {

    }
    public ClassRequestSync(int typeSync,String cle)
    {
        this.typeSync=typeSync;
        this.cleSync=cle;
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }


    public int getTypeSync() {
        return typeSync;
    }

    public void setTypeSync(int typeSync) {
        this.typeSync = typeSync;
    }

    public String getCleSync() {
        return cleSync;
    }

    public void setCleSync(String cleSync) {
        this.cleSync = cleSync;
    }



    public ClassUpload getClassUpload(){
        return new ClassUpload(ClassUpload.DATATYPE_REQUEST_SYNC,id);
    }

    /**
     * A null key leaves CleSync out, because org.json drops null values. The method returns null
     * only if encoding throws.
     */
    @Nullable
    public JSONObject getJSONEncode(Context context, String codeService, String version) {
        JSONObject lJsonobj = new JSONObject();

        try {

            lJsonobj.put( "TypeSync", typeSync );
            lJsonobj.put( "CleSync", cleSync );


        } catch(JSONException e) {
            lJsonobj = null;
        }

        return lJsonobj;
    }
}
