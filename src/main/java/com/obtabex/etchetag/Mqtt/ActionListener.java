/*
 * Receives the asynchronous outcome of a Paho MQTT client call and routes it by the Action fixed
 * at construction, so one listener instance serves one kind of call. Publish, subscribe and
 * disconnect outcomes are only logged, except that a successful disconnect marks the Connection
 * DISCONNECTED. Connect outcomes drive the rest of the app. Success marks the Connection
 * CONNECTED, asks the MQTTConnectionService singleton to subscribeToTopcis and posts
 * MqttManuelConnection(true) on the default EventBus. Failure may change the status, may schedule
 * a restart and posts a failure event carrying a message and reason code.
 */
package com.obtabex.etchetag.Mqtt;

import android.util.Log;

import com.obtabex.etchetag.Events.MqttManuelConnection;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.greenrobot.eventbus.EventBus;

public class ActionListener implements IMqttActionListener {
    private static final int CONNECTION_RETRY = 25000;

    // Log.tag
    private static final String LOG_TAG = ActionListener.class.getSimpleName() ;

    public enum Action {
        CONNECT,
        DISCONNECT,
        SUBSCRIBE,
        PUBLISH
    }

    // The Action that is performed when the Listener is passed as a parameter to the client.
    private final Action  action;
    /**
     * May be null: the connect handlers then skip the status update and topic subscription but
     * still post their event, and a successful disconnect does nothing.
     */
    private final Connection  connection;

    /**
     * Creates a generic action listener for actions performed form any activity
     * @param action The action that is being performed
     * @param connection The connection being used
     */
    public ActionListener(Action action, Connection connection) {
        this.action = action;
        this.connection = connection;

    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {

       // Dispatches on the stored action, not on the token, so the listener must be created with
       // the Action that matches the call it is passed to.
       switch (action) {
            case CONNECT :
                connect();
                break;
            case DISCONNECT :
                disconnect();
                break;
           case SUBSCRIBE :
               subscribe();
               break;
           case PUBLISH :
               publish();
               break;
        }
    }

    private void publish(){
        Log.v("mqtt", LOG_TAG + "mqtt publish ok ");
    }

    private void subscribe(){
        Log.v("mqtt", LOG_TAG + "mqtt subscribe ok ");
    }

    private void disconnect() {
        if (connection != null){
            connection.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
            Log.v("mqtt", LOG_TAG + connection.handle() + " disconnected.");
        }
    }


    private void connect(){
        if (connection != null) {
            connection.changeConnectionStatus(Connection.ConnectionStatus.CONNECTED);
            Log.v("mqtt", LOG_TAG + connection.handle() + " connected." );

            // subscribe to topics
            MQTTConnectionService mqttService = MQTTConnectionService.getInstance();
            // Subscribing happens only here, after the status is set to CONNECTED, so topics are
            // requested once the broker has accepted the connection.
            mqttService.subscribeToTopcis();
        }

        // Posted whether or not connection is null, so listeners hear of every successful connect.
        EventBus.getDefault().post(new MqttManuelConnection(true));

    }

    /**
     * Invoked a client fails to perform an action
     *
     * @param token the action token identifying the action that failed
     * @param exception thrown by the action that failed
     */
    @Override
    public void onFailure(IMqttToken token, Throwable exception) {
        switch (action) {
            case CONNECT :
                connect(exception);
                break;
            case DISCONNECT :
                disconnect(exception);
                break;
            case SUBSCRIBE :
               subscribe(exception);
               break;
            case PUBLISH :
               publish(exception);
               break;
        }
    }


    private void publish(Throwable exception) {
        Log.v("mqtt", LOG_TAG + " Publish failed. " + (exception != null ? exception.toString() : " no exception "));

    }

    private void subscribe(Throwable exception) {
        Log.v("mqtt", LOG_TAG + " subscription failed. " + (exception != null ? exception.toString() : " no exception "));
    }


    private void disconnect(Throwable exception) {
        Log.v("mqtt", LOG_TAG + " Disconnection failed. " + (exception != null ? exception.toString() : " no exception "));
    }

    /**
     * connection failed
     * @param exception thrown by the failed connect
     */
    private void connect(Throwable exception){
        String error = null;
        // Stays -1 when the failure is not an MqttException, and the message is then built from
        // the throwable's text.
        int errorcode = -1;

        if(exception instanceof MqttException){
            MqttException ex = (MqttException)exception;

            MQTTConnectionService mqttService = MQTTConnectionService.getInstance();
            errorcode = ex.getReasonCode();

            // The default branch is written first, but Java still tries the two named reason codes
            // before it; only other codes land in default.
            switch (ex.getReasonCode()){

                default :
                     if(connection != null) {
                         connection.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
                     }

                    // retry the connection later
                    if(mqttService != null) {
                        // restartDelay is reached only for reason codes handled by default, so an
                        // in-progress connect does not schedule another attempt.
                        mqttService.restartDelay();
                    }

                     error = exception.toString();
                     break;

                // Already connected is treated as success: status becomes CONNECTED, the
                // notification is refreshed, and the return skips the failure event and log below.
                case MqttException.REASON_CODE_CLIENT_CONNECTED :

                    // already connected
                    if(connection != null) {
                        connection.changeConnectionStatus(Connection.ConnectionStatus.CONNECTED);
                    }

                    // update notification
                    if(mqttService != null) {
                         mqttService.updateNotification();
                    }

                    EventBus.getDefault().post(new MqttManuelConnection(true));
                    return;

                // Here the status is left unchanged and no restart is scheduled; only the failure
                // event and log follow.
                case MqttException.REASON_CODE_CONNECT_IN_PROGRESS :
                   error = "Connection failed. A connect operation in already in progress, only one connect can happen at a time";
                   break;
            }

        } else {
            error = "Not a MqttException :" + exception.toString();

        }

        // Example: an MqttException with an unlisted reason code posts its toString text with that
        // code, while a non-MQTT throwable posts the prefixed text with -1.
        EventBus.getDefault().post(new MqttManuelConnection(false, error , errorcode)  );

        Log.v("mqtt", LOG_TAG + " Connection failed. " + error);
    }
}
