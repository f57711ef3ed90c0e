/*
 * Receives Paho client events for connections made by MQTTConnectionService and turns them into
 * service calls and EventBus events. Arriving messages are converted by MqttMessageFactory and
 * posted as NewMqttMessageEvent. A lost connection calls connect on the service and posts a sticky
 * MqttConnectionLost. A completed connect clears pending retries, marks the connection connected,
 * resubscribes and refreshes the notification. The service is reached only through getInstance.
 */
package com.obtabex.etchetag.Mqtt;

import android.util.Log;

import com.obtabex.etchetag.Events.MqttConnectionLost;
import com.obtabex.etchetag.Events.NewMqttMessageEvent;
import com.obtabex.etchetag.Mqtt.MessageModel.MqttBaseMessage;
import com.obtabex.etchetag.Mqtt.MessageModel.MqttMessageFactory;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;

public class MqttCallbackHandler implements MqttCallbackExtended {

    private static final String TAG = "MqttCallbackHandler";

    @Override
    public void connectionLost(Throwable cause) {
        if (cause != null) {
            Log.v("mqtt", " Connection Lost: " + this + cause.getMessage());
        }

        // Null before onStartCommand or after restartService; the event is posted either way.
        MQTTConnectionService mqttService = MQTTConnectionService.getInstance();

        if (mqttService != null && mqttService.isConnected()) {
            Log.v("mqtt", "Connection still ok ");
            return;
        }

        if (mqttService != null) {
            mqttService.connect();
        }

        // MQTTConnectionService.connectionLost may call connect again; connect returns early once
        // connected.
        EventBus.getDefault().postSticky(new MqttConnectionLost());
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        MqttBaseMessage msg = MqttMessageFactory.createMqttMessage(topic, message);

        // A null result means the factory could not convert this topic and payload; the message is
        // logged and dropped.
        if (msg == null) {
            Log.v("mqtt", "mqttmessage convert error. Topic :" + topic + " message :" + message.toString());
            return;
        }

        Log.v("mqtt", "message arrived " + msg.toString());
        // Handled by MQTTConnectionService.onNewMqttMessageArrived off the main thread.
        EventBus.getDefault().post(new NewMqttMessageEvent(msg));
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {

    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        Log.v("mqtt", "connectComplete. reconnect: " + reconnect + ". address: " + serverURI);

        final MQTTConnectionService mqttService = MQTTConnectionService.getInstance();

        if (mqttService == null || mqttService.getConection() == null) {
            Log.e("mqtt", "MqttService unavailable.");
            return;
        }

        // Runs after the first connect and every automatic reconnect. Clearing retries stops a
        // scheduled restart from acting on a client that is already connected.
        mqttService.removeOtherConnectionRetry();
        mqttService.getConection().changeConnectionStatus(Connection.ConnectionStatus.CONNECTED);

        mqttService.autoSubscribe();
        mqttService.updateNotification();

    }
}
