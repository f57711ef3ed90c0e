/*
 * Turns a received MQTT topic and payload into a typed command message. The first three '/'
 * segments of the topic give the selector, id and function. The function alone picks the subclass
 * that Gson builds, while the payload's own type field later decides the action. Every failure
 * path returns null.
 */
package com.obtabex.etchetag.Mqtt.MessageModel;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obtabex.etchetag.Mqtt.Function;
import com.obtabex.etchetag.Mqtt.SubscriptionsModel.MqttSubscription.Selector;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttMessageFactory {

    public static MqttBaseMessage createMqttMessage(String topic, MqttMessage message) {
        // Segments past the third are ignored; a topic with fewer than three segments throws
        // ArrayIndexOutOfBoundsException, which the catch below turns into null.
        String[] splicTab = topic.split("/");
        try {
            Selector sel = Selector.getFromString(splicTab[0]);
            String id = splicTab[1];
            Function function = Function.getFromString(splicTab[2]);

            if (sel == Selector.UNKNOWN || TextUtils.isEmpty(id) || function == Function.UNKNOWN) {
                Log.v("mqtt", "topic error " + topic);
                return null;
            }

            // Only @Expose fields are filled, and that includes the base class's type, so a
            // payload "type" of "4" becomes REINIT.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            switch (function) {
                case SYNC:
                    return gson.fromJson(message.toString(), MqttSyncMessage.class);
                case STATUS:
                    return gson.fromJson(message.toString(), MqttStatusMessage.class);
                case DATA:
                    return gson.fromJson(message.toString(), MqttDataMessage.class);
                case VERSION:
                    return gson.fromJson(message.toString(), MqttVersionMessage.class);
                case MAINT:
                    return gson.fromJson(message.toString(), MqttMaintenanceMessage.class);
                case TOPICS:
                    return gson.fromJson(message.toString(), MqttTopicMessage.class);
                default:
                    return null;
            }
        } catch (Exception e) {
            Log.v("mqtt", e.toString());
            return null;
        }
    }

}
