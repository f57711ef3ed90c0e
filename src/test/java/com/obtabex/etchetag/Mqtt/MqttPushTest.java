/*
 * Tests the MQTT push channel end to end against a local broker. Server messages are published as
 * retained on tel/<ackId>/... topics before the phone connects. MQTTConnectionService is then
 * started, and DeviceRuntime turns the looper until the service connects with the ack id as client
 * id and user name and with the stored password. The test waits for the database effects of the
 * sync, data and version messages, then checks the subscribed topics. tearDown stops the device
 * and clears every retained message this test published.
 */
package com.obtabex.etchetag.Mqtt;

import static com.obtabex.etchetag.ServicesAndReceivers.SyncDb.number;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.obtabex.etchetag.DeviceRuntime;
import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Mqtt.SubscriptionsModel.MqttSubscription;
import com.obtabex.etchetag.TestHost;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/** The MQTT push channel against mosquitto (127.0.0.1:1883). */
@RunWith(RobolectricTestRunner.class)
public class MqttPushTest {

    private static final String BROKER = "tcp://127.0.0.1:1883";

    @Rule
    public final TestRule host = TestHost.rule();
    private final DeviceRuntime device = new DeviceRuntime();
    private final Application app = TestHost.app();
    /**
     * A random ack id in the range 600000 to 899999 separates this run's topics and publisher
     * client id from other retained messages on the shared broker.
     */
    private final int ackId = 600000 + new SecureRandom().nextInt(300000);
    private final List<String> retained = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        // The device stops first, so the app's client is disconnected before the retained topics
        // are cleared.
        device.stop();
        for (String topic : retained) {
            publish(topic, "");   // clears the retained message
        }
    }

    /** Connects with the ack id credentials, subscribes tel/<ackId>/..., and acts on sync, data and version messages. */
    @Test
    public void pushedSyncDataAndVersionMessagesAreActedOn() throws Exception {
        TestHost.enrol(TestHost.PLATFORM_URL, "127.0.0.1");
        TestHost.importFixture("base");
        Parameters parameters = Parameters.getInstance();
        // Set before anything is published or started, since both the topics and the connection
        // credentials use the ack id.
        parameters.setAckId(ackId);
        // the server's messages wait on the broker (retained) until the phone subscribes
        publish("tel/" + ackId + "/sync", "{\"type\":1}");
        publish("tel/" + ackId + "/data", "{\"type\":5,\"data\":\"{\\\"M\\\":\\\"1\\\"}\"}");
        publish("tel/" + ackId + "/version", "{\"type\":2,\"version\":172}");
        // Two messages exist before the push, and the wait below expects none afterwards.
        assertEquals(2, number("SELECT count(*) FROM message"));

        app.startService(new Intent(app, MQTTConnectionService.class));   // as ActivityHOME.onResume
        assertTrue("connected", device.runUntil(() -> MQTTConnectionService.getInstance() != null
                && MQTTConnectionService.getInstance().isConnected(), 30000));
        Connection connection = MQTTConnectionService.getInstance().getConection();
        assertEquals(String.valueOf(ackId), connection.getId());
        assertEquals(String.valueOf(ackId), connection.getConnectionOptions().getUserName());
        assertEquals(parameters.getMqttPassword(), new String(connection.getConnectionOptions().getPassword()));

        // The combined effect expected: the message table emptied, one request-zip job queued, and
        // version 172 recorded for download.
        assertTrue("messages acted on", device.runUntil(() -> number("SELECT count(*) FROM message") == 0
                && number("SELECT count(*) FROM job WHERE job_type = ?", ClassJob.JOB_TYPE_REQUEST_ZIP) == 1
                && number("SELECT count(*) FROM apk_status WHERE version_to_download = 172") == 1, 30000));
        TreeSet<String> topics = new TreeSet<>();
        for (MqttSubscription subscription : connection.getSubscriptions()) {
            topics.add(subscription.getTopic());
        }
        String tel = "tel/" + ackId + "/";
        assertEquals(new TreeSet<>(Arrays.asList(tel + "data", tel + "maint", tel + "status", tel + "sync", tel + "topics",
                tel + "version")), topics);
        assertEquals(4, number("SELECT count(*) FROM plan_previ"));
    }

    private void publish(String topic, String json) throws Exception {
        MqttClient server = new MqttClient(BROKER, "etchetag-sync-test-" + ackId, new MemoryPersistence());
        server.connect();
        // QoS 1 with retain set keeps the message on the broker for a later subscriber. An empty
        // retained payload clears the message, which is why empty publishes are not recorded.
        server.publish(topic, json.getBytes(StandardCharsets.UTF_8), 1, true);
        server.disconnect();
        server.close();
        if (!json.isEmpty()) {
            retained.add(topic);
        }
    }
}
