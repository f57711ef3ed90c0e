/*
 * Applies a topic list pushed by the broker to the live MQTT connection. Each usable topic is
 * subscribed through MQTTConnectionService, then the stored subscriptions of the current client
 * handle are compared with that list, and those not in it are unsubscribed. It needs the service
 * instance, its connection, a list and a client handle; if any is missing, nothing changes.
 * Subscribing comes first, so the set of topics to keep is complete before cleaning starts.
 */
package com.obtabex.etchetag.Mqtt.MessageModel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Mqtt.Function;
import com.obtabex.etchetag.Mqtt.MQTTConnectionService;
import com.obtabex.etchetag.Mqtt.SubscriptionsModel.MqttSubscription;
import com.obtabex.etchetag.Mqtt.SubscriptionsModel.SubscriptionDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Message of the .../topics topic: {"type":18,"topics":["salarie/12/sync","agence/6/maint"]}.
 * The list is the whole set of extra topics the phone must follow: each one is subscribed, and
 * every stored subscription that is neither in the list nor one of the phone's own tel/<ackId>/
 * topics is unsubscribed.
 */
public class MqttTopicMessage extends MqttBaseMessage {

    @Expose
    @SerializedName("topics")
    private List<String> topics;

    @Override
    public void performAction(Context ctx) {
        if (type == null) {
            return;
        }
        switch (type) {
            case SUBSCRIBE_TOPICS:
                subscribeTopics();
                break;
            default:
                break;
        }
    }

    private void subscribeTopics() {
        MQTTConnectionService mqttService = MQTTConnectionService.getInstance();
        Parameters parameters = Parameters.getInstance();
        String clientHandle = parameters.getMqttClientHandle();

        // Only a null list stops here. An empty list passes and leads to unsubscribing every
        // stored topic that is not one of the phone's own.
        if (mqttService == null || mqttService.getConection() == null || topics == null || TextUtils.isEmpty(clientHandle)) {
            Log.v("mqtt", "MqttTopicMessage / no connection or no topic list");
            return;
        }

        List<String> newTopics = new ArrayList<>();
        for (String iTopic : topics) {
            MqttSubscription subscription = MqttSubscription.createSubscriptionFromString(iTopic);
            // A topic skipped here is also left out of newTopics, so a stored subscription with
            // that topic is unsubscribed below.
            if (subscription == null
                    || subscription.getSelector() == MqttSubscription.Selector.UNKNOWN
                    || subscription.getFunction() == Function.UNKNOWN) {
                Log.v("mqtt", "MqttTopicMessage / topic ignored " + iTopic);
                continue;
            }
            // Ties the subscription to the current client, the same handle the clean-up list is
            // read for.
            subscription.setClientHandle(clientHandle);
            // Stores the topic as the subscription rebuilds it, since stored subscriptions are
            // compared through getTopic as well.
            newTopics.add(subscription.getTopic());
            mqttService.subscribe(subscription);
        }

        // the phone's own topics (tel/<ackId>/...) always stay subscribed
        String ownTopicPrefix = MqttSubscription.Selector.TEL + "/" + parameters.getAckIdToString() + "/";

        SubscriptionDataSource subDs = new SubscriptionDataSource();
        subDs.open();
        List<MqttSubscription> subscriptionsToClean = subDs.getSubscriptionListToClean(clientHandle);
        subDs.close();

        for (MqttSubscription iSub : subscriptionsToClean) {
            String iTopic = iSub.getTopic();
            // A stored topic is kept if it starts with the TEL selector, the ackId and a slash, or
            // if it was just subscribed. With ackId 42, the phone's own topics under 42 stay, and
            // a stored agence/6/maint absent from the list is dropped.
            if (iTopic != null && !iTopic.startsWith(ownTopicPrefix) && !newTopics.contains(iTopic)) {
                mqttService.unsubscribe(iSub);
            }
        }
    }

    @Override
    public String toString() {
        return "MqttTopicMessage{type=" + type + ", topics=" + topics + "}";
    }
}
