/*
 * Handles the data-management commands REINIT, RAZ_DATA and DELETE by acting on the app's stored
 * parameters and data. performAction dispatches on the inherited type, and any other type does
 * nothing here.
 */
package com.obtabex.etchetag.Mqtt.MessageModel;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obtabex.etchetag.Model.JsonRecup;
import com.obtabex.etchetag.Model.Parameters;

public class MqttDataMessage extends MqttBaseMessage {
    @Expose
    @SerializedName("CleSalarie")
    private String cleSalarie;
    @Expose
    @SerializedName("AdresseWeb")
    private String adresseWeb;
    @Expose @SerializedName("CodeService") private String codeService;

    @Expose @SerializedName("data") private String data;

    @Override
    public void performAction(Context ctx) {
        // type must be non-null, since a switch on a null enum throws NullPointerException.
        switch (type) {
            case REINIT:
                reinit(ctx);
                break;
            case RAZ_DATA:
                razDataBase();
                break;
            case DELETE:
                deleteDatabase(ctx);
                break;
            default:
                break;
        }
    }

    private void reinit(Context ctx) {
        // All three values are required; if any is null or empty, the stored parameters stay
        // unchanged.
        if (TextUtils.isEmpty(cleSalarie) || TextUtils.isEmpty(adresseWeb) || TextUtils.isEmpty(codeService)) {
            return;
        }
        //on met a jour les parametres.
        Parameters parameters = Parameters.getInstance();
        parameters.setParameters(cleSalarie, adresseWeb,1,"",codeService);
    }


    private void deleteDatabase(Context ctx) {
        JsonRecup.resetAll(ctx);
        // on met a jour les paramètres
        Parameters parameters = Parameters.getInstance();
        // After the full reset, the parameters are cleared to empty strings, with the same 1 and
        // empty fourth argument that reinit passes.
        parameters.setParameters("", "",1,"","");
    }

    private void razDataBase() {
        // An absent or empty data payload leaves everything as it is.
        if (TextUtils.isEmpty(data)) {return;}
        JsonRecup.resetWithJsonParameter(data);
    }
}
