/*
 * Keeps an MQTT connection open from a sticky foreground service. The broker address is fetched
 * over HTTP into Parameters. createNewConnection builds a Connection with credentials, options and
 * the stored subscriptions, and connect starts the asynchronous Paho connect. onCreate builds the
 * connection and registers on EventBus. onStartCommand publishes the static instance and moves the
 * service to the foreground, which also calls connect when a client handle is stored. Retries are
 * queued on one Handler whose pending work is cleared before each attempt. Lost-connection events
 * lead back into connect, and incoming messages arrive as EventBus events that run their own
 * action.
 */
package com.obtabex.etchetag.Mqtt;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.obtabex.etchetag.Events.MqttConnectionLost;
import com.obtabex.etchetag.Events.NewMqttMessageEvent;
import com.obtabex.etchetag.Events.ToastMessageFromBackend;
import com.obtabex.etchetag.Model.DatabaseManager;
import com.obtabex.etchetag.Model.EncryptedDatabaseManager;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Mqtt.MessageModel.MqttBaseMessage;
import com.obtabex.etchetag.Mqtt.SubscriptionsModel.MqttSubscription;
import com.obtabex.etchetag.Mqtt.SubscriptionsModel.SubscriptionDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.HttpUtility;
import com.obtabex.etchetag.View.Home.ActivityHOME;

import java.util.List;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MQTTConnectionService extends Service {
    private static final String LOG_TAG = MQTTConnectionService.class.getSimpleName();

    /**
     * Passed to setKeepAliveInterval, which counts seconds.
     */
    public static final int DEFAULT_KEEP_ALIVE = 300; // 5 minutes

    private static final int CONNECTION_TIME_OUT = 10; // In seconds
    /**
     * Used as a millisecond delay by postDelayed in restartDelay.
     */
    private static final int CONNECTION_RETRY = 20000; // 20 seconds
    /**
     * Combined with the broker address in Connection.createConnection.
     */
    public static final int PORT = 1883;
    /**
     * startForeground and updateNotification both use this id, so an update replaces the
     * foreground notification instead of adding a second one.
     */
    private static final int SERVICE_NOTIFICATION_ID = 10;

    private static final CharSequence NOTIFICATION_CHANNEL_NAME = "Homebox mqtt";
    private static final String NOTIFICATION_CHANNEL_ID = "mqtt_channel";

    /**
     * Empty-message code that restartDelay queues on mHandler and removeOtherConnectionRetry
     * removes.
     */
    private static final Integer MS = 45896;
    /**
     * Set in onStartCommand and cleared in restartService. MqttCallbackHandler reaches the service
     * only through getInstance, so it sees null before the first start command.
     */
    private static MQTTConnectionService _instance = null;
    /**
     * Static, so the builder is built once and reused. Later only its content text and channel id
     * change.
     */
    private static NotificationCompat.Builder mNotificationBuilder;

    /**
     * Holds both the delayed restart runnable and the MS marker, so one clear in
     * removeOtherConnectionRetry drops every pending retry.
     */
    private final Handler mHandler = new Handler();
    private static final String MQTT_BROKER_KEY = "mqttBroker";
    private Parameters parameters;

    private static final String PAGE_GET_MQTT_SERVER = "getMqttBroker.php";

    /**
     * The single current connection. createNewConnection replaces it, disconnect sets it to null,
     * and properlyDisconnect keeps it but drops its client.
     */
    private Connection mConnection;

    /**
     * One static callback is shared by every connection created here; it finds the service through
     * getInstance.
     */
    private static final MqttCallbackHandler callBack = new MqttCallbackHandler();

    /**
     * Returns null until onStartCommand has run, and again after restartService.
     */
    public static MQTTConnectionService getInstance() {
        return _instance;
    }


    /**
     * Fetches the broker address synchronously on the calling thread. It returns true only when a
     * non-empty "mqttBroker" value was stored in Parameters; an empty response, a missing key or
     * bad JSON all give false.
     */
    public static boolean getMqttServer() {

        Parameters parameters = Parameters.getInstance();

        String jsonResult = HttpUtility.getStringFromUrl(parameters.getPlatformUrlWithDataPush() +PAGE_GET_MQTT_SERVER);
        if (TextUtils.isEmpty(jsonResult)) {
            return false;
        }

        try {
            JSONObject resultObj = new JSONObject(jsonResult);

            // getString throws when the key is absent; the catch below turns that into false.
            String brokerAddress = resultObj.getString(MQTT_BROKER_KEY);
            if (TextUtils.isEmpty(brokerAddress)) {
                return false;
            }

            parameters.setMqttBroker(brokerAddress);

            Log.v(LOG_TAG, "mqtt broker :" + brokerAddress);
            return true;

        } catch (Exception e) {
            Log.e("etchetag", LOG_TAG + " Error json broker address Ids " + e);

        }

        return false;

    }

    /**
     * Lifecyle of a service instance goes from onCreate(), then onBind() or onStartCommand(), to onDestroy().
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(LOG_TAG, "onCreate");

        // Both database managers are set up before Parameters and SubscriptionDataSource are used
        // further down.
        EncryptedDatabaseManager.initializeInstance(getApplicationContext());
        DatabaseManager.initializeInstance(getApplicationContext());
        parameters = Parameters.getInstance();

        // Starts Paho's MqttService, which the Android Paho client relies on, when it is not
        // already running.
        if (!ActivityUtility.isServiceRunning(this, MqttService.class)) {

            Log.v(LOG_TAG, "MqttService not start");

            Intent serviceIntent = new Intent(this, MqttService.class);
            startService(serviceIntent);
        }

        // Does nothing yet when no client handle or broker address is stored; connect will try
        // again later.
        createNewConnection();
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        Log.v(LOG_TAG, "onDestroy....................................................");

        // Unregistering first keeps the event handlers from calling connect during teardown.
        // Pending retries are then dropped before the client is released.
        EventBus.getDefault().unregister(this);
        removeOtherConnectionRetry();
        properlyDisconnect();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.v(LOG_TAG, "onStartCommand. isConnected :" + isConnected());
        // The instance becomes visible to MqttCallbackHandler only from here, not from onCreate.
        _instance = this;

        startServiceInFG();

        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; callers reach the service through getInstance.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Swiping the app task away re-enters the foreground, which also reconnects if needed.
        Log.v(LOG_TAG, "onTaskRemoved........................................................................................................");
        startServiceInFG();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Releases the client's service resources, closes it, attempts a disconnect, detaches the
     * callback and drops the client, but keeps mConnection. Disconnect errors are only logged.
     */
    public void properlyDisconnect() {
        Log.v(LOG_TAG, " properlyDisconnect");
        if (mConnection != null && mConnection.getClient() != null) {
            mConnection.getClient().unregisterResources();
            mConnection.getClient().close();
            try {
                mConnection.getClient().disconnect();
            } catch (MqttException e) {
                Log.v(LOG_TAG, " disconnection error " + e);
            }
            mConnection.getClient().setCallback(null);
            mConnection.setClient(null);
        }
    }

    public void restartDelay() {

        // Schedules nothing while connected. Otherwise it queues the MS marker and runs
        // startServiceInFG after CONNECTION_RETRY ms. If several calls queue restarts, the first
        // to run clears the others, because startServiceInFG empties the handler first.
        if (isConnected()) {
            Log.v(LOG_TAG, "restartDelay: still ok");
            return;
        }

        Log.v(LOG_TAG, "restartDelay ");
        mHandler.sendEmptyMessage(MS);
        mHandler.postDelayed(() -> {
            Log.v(LOG_TAG, " startServiceInFG in "+  CONNECTION_RETRY);
            startServiceInFG();
        }, CONNECTION_RETRY);
    }

    public void restartService() {
        // Disconnects, hides the instance from MqttCallbackHandler, then stops the service and
        // removes its foreground notification.
        Log.v(LOG_TAG, "restartService: stopself");
        properlyDisconnect();
        _instance = null;
        stopSelf();
        stopForeground(true);
    }

    public void startServiceInFG() {

        // Runs from onStartCommand, onTaskRemoved and the delayed retry. Clearing first means a
        // direct call cancels any retry still waiting.
        removeOtherConnectionRetry();

        Log.v(LOG_TAG, LOG_TAG + " startServiceInFG: restart the service with a notification");

        // The tap intent targets this service itself, so tapping the notification sends a new
        // start command.
        Intent notificationIntent = new Intent(getApplicationContext(), this.getClass());
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, notificationIntent, 0);

        // The "Connecté"/"Déconnecté" text reflects the state when the builder is first made. Only
        // updateNotification refreshes it afterwards.
        if (mNotificationBuilder == null) {
            mNotificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle("Mqtt Service")
                    .setContentText((isConnected() ? "Connecté" : "Déconnecté"))
                    .setSmallIcon(R.drawable.ic_mqtt_cloud)
                    .setContentIntent(pendingIntent)
                    .setTicker("Mqtt service")
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .addAction(R.drawable.ic_mqtt_cloud, "Ouvrir", PendingIntent.getActivity(this, 1, new Intent(this, ActivityHOME.class), PendingIntent.FLAG_UPDATE_CURRENT));

        }

        // Android 8.0 and later require a channel. Creating one with an existing id does not
        // duplicate it. IMPORTANCE_LOW shows the notification without sound.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel =
                    new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, importance);

            if (mNotificationManager != null)
                mNotificationManager.createNotificationChannel(channel);

            mNotificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);

        }

        // Must come after the channel id is set on the builder.
        startForeground(SERVICE_NOTIFICATION_ID, mNotificationBuilder.build());


        // Connects only after going foreground; connect itself also requires a broker address.
        if (!TextUtils.isEmpty(parameters.getMqttClientHandle()) && !isConnected()) {
            Log.v(LOG_TAG, LOG_TAG + " mqtt connect3  ");
            connect();
        }
    }

    public void disconnect() {
        // Marks the connection disconnected and disconnects without closing, then drops
        // mConnection so the next connect builds a fresh one. Any exception is only logged and
        // leaves mConnection in place.
        Log.v(LOG_TAG, "Disconnect...");
        try {
            mConnection.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
            mConnection.getClient().unregisterResources();
            mConnection.getClient().disconnect();
            mConnection = null;
        } catch (Exception ne) {
            Log.v(LOG_TAG, "2disconnect exception:: " + ne);
        }
    }

    public void removeOtherConnectionRetry() {

        // A null token removes every runnable and message queued on this handler.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.removeMessages(MS);

    }

    public void connect() {

        // Needs both a broker address and a client handle. It creates the connection when absent,
        // or refreshes credentials on the existing one. It returns early when already connected,
        // otherwise starts the asynchronous connect. Errors are only logged; retries come from
        // restartDelay and the connection-lost handlers.
        if (TextUtils.isEmpty(parameters.getMqttBroker())) {

            Log.v(LOG_TAG, "connect: broker address is empty");
            return;
        }

        if (TextUtils.isEmpty(parameters.getMqttClientHandle())) {
            Log.v(LOG_TAG, "connect: Connection error : no mqtt client handle");
            return;
        }

        if (mConnection == null) {
            // createNewConnection can still leave mConnection null, for example with no broker,
            // hence the null checks below.
            createNewConnection();
        } else {
            refreshLoginPassword();
        }

        if (mConnection != null && mConnection.isConnected()) {
            // Re-states CONNECTED so the stored status matches the live client.
            mConnection.changeConnectionStatus(Connection.ConnectionStatus.CONNECTED);

            Log.v(LOG_TAG, "connect: Already connected");

            return;
        }

        if (mConnection != null && mConnection.getClient() != null) {
            ActionListener callback = new ActionListener(ActionListener.Action.CONNECT, mConnection);

            try {
                Log.v(LOG_TAG, " actual connection ");
                // Does not block. Success reaches MqttCallbackHandler.connectComplete, which
                // subscribes and updates the notification.
                mConnection.getClient().connect(mConnection.getConnectionOptions(), this, callback);

            } catch (NullPointerException ne) {
                Log.e(LOG_TAG, " connect: " + ne.getMessage(), ne);
            } catch (MqttException ne) {
                Log.e(LOG_TAG, " connect: " + ne.getMessage(), ne);
            } catch (Exception uknw) {
                Log.e(LOG_TAG, " connect: " + uknw.getMessage(), uknw);
            } // catch

        } // if

    } // connect


    public void refreshLoginPassword() {
        // Copies the current ack id as username, and the stored password, into the existing
        // options so the next connect uses current credentials. Nothing changes when there are no
        // options or the ack id is not positive; an ack id of 0 keeps the old credentials.
        if (mConnection == null || mConnection.getConnectionOptions() == null) {
            return;
        }

        if (parameters.getAckId() <= 0) {
            return;
        }

        String clientId = String.valueOf(parameters.getAckId());
        mConnection.getConnectionOptions().setUserName(clientId);
        String pw = parameters.getMqttPassword();
        mConnection.getConnectionOptions().setPassword(pw.toCharArray());
    }


    /**
     * Defines a new {@link Connection} to an MQTT
     * server with an AckId as ClientId.
     */
    public void createNewConnection() {

        // Requires a client handle. The ack id becomes the client id and the username; an ack id
        // of 42 gives "42" for both.
        if (TextUtils.isEmpty(parameters.getMqttClientHandle())) {
            Log.v(LOG_TAG, " createNewConnection. No ackId ");
            return;
        }

        String clientId = String.valueOf(parameters.getAckId());

        // A live connection is kept; an existing but disconnected one is replaced below.
        if (mConnection != null && mConnection.isConnected()) {
            Log.v(LOG_TAG, " createNewConnection connection ok");
            return;
        }

        String broker = parameters.getMqttBroker();

        if (TextUtils.isEmpty(broker)) {
            Log.v(LOG_TAG, " broker url empty");
            return;
        }

        mConnection = Connection.createConnection(parameters.getMqttClientHandle(), clientId, broker, PORT, this);
        mConnection.changeConnectionStatus(Connection.ConnectionStatus.CONNECTING);
        // Set right away so lost connections, arriving messages and completed connects all go
        // through MqttCallbackHandler.
        mConnection.getClient().setCallback(callBack);

        MqttConnectOptions options = new MqttConnectOptions();

        // Without a clean session the broker keeps this client id's subscriptions and queued
        // messages across reconnects.
        options.setCleanSession(false);

        options.setUserName(String.valueOf(parameters.getAckId()));

        String pw = parameters.getMqttPassword();
        // An empty stored password leaves the options without a password.
        if (!TextUtils.isEmpty(pw)) {
            options.setPassword(pw.toCharArray());
        }

        // Paho reconnects on its own after a loss, and each reconnect ends in connectComplete with
        // reconnect set to true.
        options.setAutomaticReconnect(true);

        options.setKeepAliveInterval(DEFAULT_KEEP_ALIVE);

        // Time to wait for the client to connect to the server (in seconds)
        options.setConnectionTimeout(CONNECTION_TIME_OUT);

        // connect reads these options back through getConnectionOptions, and refreshLoginPassword
        // edits this same object.
        mConnection.addConnectionOptions(options);

        SubscriptionDataSource subDs = new SubscriptionDataSource();
        subDs.open();

        // Only subscriptions stored for the current client handle are attached to the connection.
        List<MqttSubscription> subscriptions = subDs.getSubscriptionList(parameters.getMqttClientHandle());
        subDs.close();

        mConnection.setSubscriptions(subscriptions);

        Log.v(LOG_TAG, " new connection created");
    }

    /**
     * Handles new Mqtt messages arrived by the {@link MqttCallbackHandler}
     * (EventBus).
     *
     * @param messageEvent that contains a {@link MqttBaseMessage} from the
     *                     MQTT server.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNewMqttMessageArrived(NewMqttMessageEvent messageEvent) {
        // BACKGROUND mode never delivers on the main thread, so performAction runs off it. The
        // sync date is updated only after the action returns.
        Log.v(LOG_TAG, " / onHandleIntent - NewMqttMessageArrived");

        if (messageEvent == null || messageEvent.message == null) {
            Log.v(LOG_TAG, " mqtt message null");
            return;
        }

        MqttBaseMessage mqttMsg = messageEvent.message;

        // Perform the appropriate Action (if needed)
        mqttMsg.performAction(getApplicationContext());

        parameters.updateLastSynchronisationDateToNow();

    }

    public boolean isConnected() {
        // False when no connection exists; otherwise the Connection decides.
        return mConnection != null && mConnection.isConnected();
    }

    /**
     * Subscribes to the topic of a MQTT subscription through the current connection.
     */
    public void subscribe(MqttSubscription subscription) {

        // Null subscriptions and a missing client handle are ignored. Any failure, including a
        // missing connection, is only logged.
        if (subscription == null) {
            return;
        }

        if (TextUtils.isEmpty(parameters.getMqttClientHandle())) {
            Log.v(LOG_TAG, "Subscribe failed : client handle is null");
            return;
        }


        try {
            mConnection.subscribe(subscription);

        } catch (Exception e) {
            Log.v(LOG_TAG, " subscribe failed " + subscription + " " + e);
        }
    } // subscribe

    public void unsubscribe(MqttSubscription subscription) {
        // Only MqttException is caught here.
        if (subscription == null || TextUtils.isEmpty(subscription.getTopic())) {
            Log.v(LOG_TAG, "unsubsribe topic null");
            return;
        }

        Log.v(LOG_TAG, " unsubscribe to topic " + subscription.getTopic());
        try {
            mConnection.unsubscribe(subscription);
        } catch (MqttException e) {
            Log.v(LOG_TAG, " unsubscribe failed " + subscription + " " + e);
        }

    }

    public boolean publish(String topic, String msg) {
        // Checks for a missing connection, then publishes non-retained through the overload below.
        if (mConnection == null || mConnection.getClient() == null) {
            return false;
        }

        return publish(topic, msg, false);
    } // publish

    /**
     * Publishes a new message to the MQTT server of the current {@link Connection}.
     *
     * @param topic  ACK MQTT topic where to send the message
     * @param msg    a formatted message
     * @param retain true if the broker should record that message/information for later retrieval
     *               by an eventually new subscriber (same topic)
     * @return true if the message was send to the broker, false otherwise.
     */
    public boolean publish(String topic, String msg, boolean retain) {

        // True means the client accepted the publish, not that the broker received it; the outcome
        // goes to the ActionListener.
        if (mConnection.getClient() == null) {
            return false;
        }

        if (!mConnection.getClient().isConnected()) {
            return false;
        }

        // A null msg keeps this empty payload and marks it retained. Under MQTT, a retained empty
        // message clears the retained message on that topic.
        MqttMessage mMsg = new MqttMessage(new byte[0]);

        // Empty messages are retained
        if (msg == null) {
            mMsg.setRetained(true);
        } else {
            mMsg.setRetained(retain);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            mMsg.setPayload(msg.getBytes());
        }

        try {
            Log.v(LOG_TAG, "publish " + mMsg);

            // Asynchronous; this service is passed as the user context of the token.
            mConnection.getClient().publish(topic, mMsg, this,
                    new ActionListener(ActionListener.Action.PUBLISH, mConnection));

        } catch (MqttException e) {
            Log.v(LOG_TAG, "Publish exception " + e);
            return false;
        }

        return true;

    } // publish

    /**
     * Publishes a new message to the MQTT server of the current {@link Connection}.
     *
     * @param topic  ACK MQTT topic where to send the message
     * @param msg    a formatted message
     * @param qos    quality of service of a non-empty message
     * @param retain true if the broker should record that message/information for later retrieval
     *               by an eventually new subscriber (same topic)
     * @return true if the message was send to the broker, false otherwise.
     */
    public boolean publish(String topic, String msg, int qos, boolean retain) {

        // Same as the three-argument publish, except that qos is applied to non-null messages.
        if (mConnection.getClient() == null) {
            return false;
        }

        if (!mConnection.getClient().isConnected()) {
            return false;
        }

        MqttMessage mMsg = new MqttMessage(new byte[0]);

        // Empty messages are retained
        if (msg == null) {
            // A null msg keeps MqttMessage's default QoS, since qos is set only in the else
            // branch.
            mMsg.setRetained(true);
        } else {
            mMsg.setRetained(retain);
            mMsg.setPayload(msg.getBytes());
            mMsg.setQos(qos);
        }

        try {
            Log.v(LOG_TAG, "publish " + mMsg);

            mConnection.getClient().publish(topic, mMsg, this,
                    new ActionListener(ActionListener.Action.PUBLISH, mConnection));

        } catch (MqttException e) {
            Log.v(LOG_TAG, "Publish exception " + e);
            return false;
        }

        return true;

    } // publish

    /**
     * Subscribes to the stored subscriptions of the current client handle
     * and unsubscribes from the other ones.
     */
    public void autoSubscribe() {


        // Called from connectComplete. Stored subscriptions for the current handle are subscribed
        // with their topic and QoS; all others are unsubscribed. The first MqttException ends the
        // loop, and the store is closed in finally either way.
        SubscriptionDataSource subDs = new SubscriptionDataSource();
        subDs.open();

        List<MqttSubscription> allSubscriptions = subDs.getAllSubscriptions();

        try {


            for (MqttSubscription sub : allSubscriptions) {
                if (sub.getClientHandle().equals(parameters.getMqttClientHandle())) {
                    // Subscribes on the client directly rather than through Connection.subscribe.
                    mConnection.getClient().subscribe(sub.getTopic(), sub.getQos());
                } else {
                    Log.v(LOG_TAG, " Unsubscribe from " + sub.getTopic());
                    mConnection.unsubscribe(sub);
                }
            }

        } catch (MqttException ex) {
            Log.e(LOG_TAG, "Failed to Auto-Subscribe: " + ex.getMessage());

        } finally {
            subDs.close();
        }

    } // autoSubscribe

    public void updateNotification() {

        // Re-posting with the same id updates the foreground notification in place. Nothing
        // happens if startServiceInFG never built the builder.
        if (mNotificationBuilder != null) {

            mNotificationBuilder.setContentText((isConnected() ? "Connecté" : "Déconnecté"));

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                notificationManager.notify(SERVICE_NOTIFICATION_ID, mNotificationBuilder.build());
            }

        }
    }

    public Connection getConection() {
        // May be null; MqttCallbackHandler checks for that.
        return mConnection;
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onNewToastMessageFromBackendReceived(ToastMessageFromBackend toastMessage) {
        // Only lengths 0 and 1 pass, matching Toast.LENGTH_SHORT and Toast.LENGTH_LONG.
        if (toastMessage == null || TextUtils.isEmpty(toastMessage.text) || toastMessage.length < 0 || toastMessage.length > 1) {
            return;
        }

        Handler mainHandler = new Handler(getMainLooper());

        mainHandler.post(() ->
                Toast.makeText(getApplicationContext(), toastMessage.text, toastMessage.length).show()
        );
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void connectionLost(MqttConnectionLost connectionLostEv) {

        // Runs on the main thread after MqttCallbackHandler reports a loss. It does nothing while
        // the client is still connected. Otherwise it marks the connection disconnected and calls
        // connect, which rejects an empty handle.
        if (mConnection != null && isConnected()) {
            Log.v("etchetag", LOG_TAG + this + " Connection still ok no reconnect");
            return;
        }

        if (mConnection != null) {
            mConnection.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
        }

        if (parameters.getMqttClientHandle() != null) {
            connect();
        }

    }

    public void subscribeToTopcis() {
        // Subscribes the current ack id to six functions, one call each. Each goes through
        // subscribe, so a failure is only logged and the rest are still attempted.
        this.subscribe(new MqttSubscription(MqttSubscription.Selector.TEL, parameters.getAckIdToString(), Function.SYNC, parameters.getMqttClientHandle()));
        this.subscribe(new MqttSubscription(MqttSubscription.Selector.TEL, parameters.getAckIdToString(), Function.TOPICS, parameters.getMqttClientHandle()));
        this.subscribe(new MqttSubscription(MqttSubscription.Selector.TEL, parameters.getAckIdToString(), Function.STATUS, parameters.getMqttClientHandle()));
        this.subscribe(new MqttSubscription(MqttSubscription.Selector.TEL, parameters.getAckIdToString(), Function.MAINT, parameters.getMqttClientHandle()));
        this.subscribe(new MqttSubscription(MqttSubscription.Selector.TEL, parameters.getAckIdToString(), Function.DATA, parameters.getMqttClientHandle()));
        this.subscribe(new MqttSubscription(MqttSubscription.Selector.TEL, parameters.getAckIdToString(), Function.VERSION, parameters.getMqttClientHandle()));
    }

} // MQTTConnectionService
