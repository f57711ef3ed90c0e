/*
 * Defines the common shape of incoming MQTT command messages: a type field that Gson fills from
 * the JSON payload, and an action that each subclass runs with an Android Context. The enum maps
 * the wire strings "1" to "22" onto named kinds; 9, 13, 15 and 19 have no constant.
 */
package com.obtabex.etchetag.Mqtt.MessageModel;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class MqttBaseMessage {
    @Expose
    protected MqttMessageType type;

    public abstract void performAction(Context ctx);

    public enum MqttMessageType {
        @SerializedName("1") SYNC(1),
        @SerializedName("2") APK_UPDATE(2),
        @SerializedName("3") GET_POS(3),
        @SerializedName("4") REINIT(4),
        @SerializedName("5") RAZ_DATA(5),
        @SerializedName("6") DELETE(6),
        @SerializedName("7") QUERY_DATA(7),
        @SerializedName("8") STATUS(8),
        @SerializedName("10") BASH_CMD(10),
        @SerializedName("11") QUERY(11),
        @SerializedName("12") DATABASE(12),
        @SerializedName("14") LOCK(14),
        @SerializedName("16") RESET_RETRY(16),
        @SerializedName("17") UPLOAD_RESET(17),
        @SerializedName("18") SUBSCRIBE_TOPICS(18),
        @SerializedName("20") ENREGISTREMENT_OK(20),
        @SerializedName("21") CONSO_DATA(21),
        @SerializedName("22") MIGRATION(22);

        private final int intValue;
        MqttMessageType (int value){
            intValue = value;
        }
    }
}
