/*
 * Applies a version message: performAction acts only on APK_UPDATE, and apkUpdate writes the
 * version to the APK status store, reads the status back and lets it decide on the download.
 */
package com.obtabex.etchetag.Mqtt.MessageModel;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obtabex.etchetag.Model.ClassApkStatus;
import com.obtabex.etchetag.Model.ClassApkStatusDataSource;

/**
 * Message of the .../version topic: {"type":2,"version":172}. A new application version is
 * available: it is stored as the version to download and its download starts (DataPush/apk/...).
 */
public class MqttVersionMessage extends MqttBaseMessage {

    /**
     * Stays 0 when the JSON has no version key, and apkUpdate rejects 0.
     */
    @Expose
    @SerializedName("version")
    private int version;

    @Override
    public void performAction(Context ctx) {
        // A null type, or any type other than APK_UPDATE, does nothing.
        if (type == null) {
            return;
        }
        switch (type) {
            case APK_UPDATE:
                apkUpdate(ctx);
                break;
            default:
                break;
        }
    }

    private void apkUpdate(Context ctx) {
        if (version <= 0) {
            Log.e("etchetag", "MqttVersionMessage / no version to download");
            return;
        }

        ClassApkStatusDataSource apkStatusDataSource = new ClassApkStatusDataSource();
        apkStatusDataSource.open();
        apkStatusDataSource.setVersionToDownload(version);
        // Read back after the version is written and before close.
        ClassApkStatus apkStatus = apkStatusDataSource.getApkStatus();
        apkStatusDataSource.close();

        // A null status skips the download.
        if (apkStatus != null) {
            apkStatus.downloadApkIfNecessary(ctx);
        }
    }

    @Override
    public String toString() {
        return "MqttVersionMessage{type=" + type + ", version=" + version + "}";
    }
}
