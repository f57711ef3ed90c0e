/*
 * Holds one MQTT client's settings, its MqttAndroidClient and a status value, and manages the
 * topics it subscribes to. Instances come from createConnection, which derives a tcp URI from host
 * and port; updateConnection rebuilds the client the same way. The status field holds only what
 * callers set through changeConnectionStatus, which ActionListener does on connect and disconnect
 * outcomes. isConnected instead asks the client itself, so the two can differ. Subscriptions are
 * kept in a map keyed by topic and mirrored in a SubscriptionDataSource store, and the local
 * record is written before the broker call.
 */
package com.obtabex.etchetag.Mqtt;

import android.content.Context;
import android.util.Log;

import com.obtabex.etchetag.Mqtt.SubscriptionsModel.MqttSubscription;
import com.obtabex.etchetag.Mqtt.SubscriptionsModel.PersistenceException;
import com.obtabex.etchetag.Mqtt.SubscriptionsModel.SubscriptionDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

public class Connection {

    // Log.tag
    private static final String LOG_TAG = Connection.class.getSimpleName() ;

    public enum ConnectionStatus {
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        DISCONNECTED,
        ERROR,
        NONE
    }

    /**
     * Keyed by topic, so there is at most one subscription per topic; subscribe and unsubscribe
     * check this map to decide whether to act.
     */
    private final Map<String, MqttSubscription> subscriptions = new HashMap<String, MqttSubscription>();

    // mqtt connection parameters
    private String clientHandle = null;
    private String clientId = null;
    private String host =  null;
    private  int port =  0 ;
    private  MqttConnectOptions mqttConnectOptions;

    private ConnectionStatus status = ConnectionStatus.NONE;

    private MqttAndroidClient client = null;

    // The application context (used in the Paho methods to make and receive calls to the Android
    // Mqtt Client library.
    private Context context = null;

    private Connection(String clientHandle, String clientId, String host, int port, Context context,  MqttAndroidClient client){
        this.clientHandle = clientHandle;
        this.clientId = clientId;
        this.host = host;
        this.port = port;
        this.context = context;
        this.client = client;
    }

    public static Connection createConnection(String clientHandle, String clientId, String host, int port,  Context context){
        String uri = "tcp://" + host + ":" + port;

        // create mqtt client
        MqttAndroidClient client = new MqttAndroidClient(context, uri, clientId);
        return new Connection(clientHandle, clientId, host, port, context, client);
    }


    public void updateConnection(String clientId, String host, int port, boolean tlsConnection) {
        String uri = "tcp://" + host + ":" + port;
        this.clientId = clientId;
        this.host = host;
        this.port = port;
        // A new client replaces the held reference, while the subscription map, status and connect
        // options stay as they were.
        this.client =  new MqttAndroidClient(this.context, uri, clientId);
    }


    public String handle() {
        return clientHandle;
    }

    public boolean isConnected() {
        if (client != null){
            // Reflects the client's live state, not the status field.
            return client.isConnected();
        } else {
            return false;
        }
    }

    public void changeConnectionStatus(ConnectionStatus connectionStatus) { status = connectionStatus; }

    /**
     * @return a representation of the mqtt connection
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append(clientId);
        sb.append("\n " );

        // Example: clientId c1, status CONNECTED and host broker yield c1, a newline, then "
        // Connected to broker".
        switch (status) {
            case CONNECTED:
                sb.append("Connected to") ;
                break;
            case DISCONNECTED:
                sb.append("Disconnected from") ;
                break;
            case NONE:
                sb.append("Unknown connection status to") ;
                break;
            case CONNECTING:
                sb.append("Connecting to");
                break;
            case DISCONNECTING:
                sb.append("Disconnecting from");
                break;
            case ERROR:
                sb.append("An error occurred connecting to");
                break;
        }
        sb.append(" ") ;
        sb.append(host) ;

        return sb.toString();
    }

    /**
     *  MqttConnections are considered equal if they represent the same client.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Connection))
            return false;
        Connection c = (Connection) o;
        // Equality depends only on the handle, so two Connections with different hosts or client
        // ids but the same handle are equal.
        return clientHandle.equals(c.clientHandle);
    }

    public String getId() {
        return clientId;
    }

    public String getHostName() {
        return host;
    }

    public MqttAndroidClient getClient() {
        return client;
    }

    public void setClient(MqttAndroidClient client) {
        this.client = client;
    }

    // mqtt connectOptions
    public void addConnectionOptions(MqttConnectOptions validParameters) {
        mqttConnectOptions = validParameters;
    }


    public MqttConnectOptions getConnectionOptions() {
        return mqttConnectOptions;
    }

    public int getPort() {
        return port;
    }


    // --------------------------------------  mqtt actions --------------------------------------  //

    /**
     * Subscribe to a topic that the client may already be
     * subscribed to
     *
     * @param subscription to subscribe to
     */
    public void subscribe(MqttSubscription subscription) throws MqttException {
        // first check if this client is already subscribed to this topic
        if (!subscriptions.containsKey(subscription.getTopic())) {
            // and if not, hang on to this subscription
            try {
                // The subscription is persisted before the broker call, and the finally block
                // closes the store even when persisting throws.
                SubscriptionDataSource mqttSub = new SubscriptionDataSource();
                mqttSub.open();
                long id;
                try {
                    id = mqttSub.persistSubscription(subscription);
                } finally {
                    mqttSub.close();
                }

                subscription.setId(id);
                subscriptions.put(subscription.getTopic(), subscription);
                ActionListener callback = new ActionListener(ActionListener.Action.SUBSCRIBE, this);
                // The SUBSCRIBE listener only logs the broker's answer, so the map entry and
                // stored record remain even if the broker rejects the topic.
                client.subscribe(subscription.getTopic(), subscription.getQos(), null, callback);
            } catch (PersistenceException pe) {
                Log.v("mqtt", LOG_TAG + "error on subscription");
               // Store failures reach the caller as an MqttException wrapping the
               // PersistenceException; in that case the map is untouched and no broker call is
               // made.
               throw new MqttException(pe);
            }
        }
    }


    /**
     * Unsubscribe a client from a topic
     *
     * @param subscription the pattern to unsubscribe from
     */
    public void unsubscribe(MqttSubscription subscription) throws  MqttException{
        // first check if this client subscribed to this topic
        if (subscriptions.containsKey(subscription.getTopic())) {
            // The broker unsubscribe is requested first, then the topic leaves the map and the
            // store; a topic not in the map is ignored.
            client.unsubscribe(subscription.getTopic());
            subscriptions.remove(subscription.getTopic());

            // and delete this subscription from database
            SubscriptionDataSource mqttSub = new SubscriptionDataSource();
            mqttSub.open();
            mqttSub.deleteSubscription(subscription);
            mqttSub.close();
        }
    }

    /**
     * @return a list of subscriptions
     */
    public List<MqttSubscription> getSubscriptions() {
        // Returns a copy, so changing the list does not alter the map; its order follows the
        // HashMap and is not fixed.
        return new ArrayList<MqttSubscription>(this.subscriptions.values());
    }

    /**
     * change subscriptions list at once
     */
    public void setSubscriptions(List<MqttSubscription> newSubs) {

        // Merges rather than replaces: each entry overwrites any with the same topic, topics
        // absent from newSubs remain, and nothing is written to the store or sent to the broker.
        for (MqttSubscription sub : newSubs) {
            this.subscriptions.put(sub.getTopic(), sub);
        }
    }
}
