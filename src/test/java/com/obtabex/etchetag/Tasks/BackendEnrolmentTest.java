package com.obtabex.etchetag.Tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.obtabex.etchetag.DeviceRuntime;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.TestHost;
import com.obtabex.etchetag.Auth.AuthManager;
import com.obtabex.etchetag.Model.ClassParameters;
import com.obtabex.etchetag.Model.ClassParameters.RegistrationMqttStep;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Mqtt.MQTTConnectionService;
import com.obtabex.etchetag.Utils.SecurityUtils;
import com.obtabex.etchetag.View.Home.ActivityLaunchConfiguration;

import java.lang.ref.WeakReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stub.backend.Backend;

/** Enrolment of a new phone against the backend stand-in and the MQTT broker. */
@RunWith(RobolectricTestRunner.class)
public class BackendEnrolmentTest {

    @Rule
    public final TestRule host = TestHost.rule();
    @Rule
    public final TemporaryFolder data = new TemporaryFolder();

    private Backend backend;
    private DeviceRuntime device;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(data.getRoot());
        device = new DeviceRuntime();
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        device.stop();
        backend.stop();
    }

    @Test
    public void partOneQrCodePartTwoThenTheMaintMessageEndsEnrolment() {
        ActivityLaunchConfiguration screen = Robolectric.buildActivity(ActivityLaunchConfiguration.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_launch_platform_url)).setText(backend.url());
        ((EditText) screen.findViewById(R.id.et_launch_identifier)).setText(TestHost.EMPLOYEE_KEY);
        ((EditText) screen.findViewById(R.id.et_launch_service)).setText(TestHost.SERVICE_CODE);
        screen.findViewById(R.id.bt_launch_register).performClick();

        // part 1: ack id and broker from the server, then the QR code scanner opens
        Parameters parameters = Parameters.getInstance();
        Intent[] scan = new Intent[1];
        assertTrue(device.runUntil(() -> (scan[0] = scannerIntent(screen)) != null, 90000));
        int ackId = parameters.getAckId();
        assertTrue(ackId > 0);
        assertEquals("127.0.0.1", parameters.getMqttBroker());
        assertEquals(RegistrationMqttStep.WAIT_QR_SCAN, parameters.getMqttRegistrationStep());

        // the QR code the server shows for this request
        shadowOf(screen).receiveResult(scan[0], Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, backend.qrValue(ackId)));

        // part 2: key stored, MQTT connected; the server's maint message ENREGISTREMENT_OK ends the
        // enrolment and the phone asks for its files (job 1)
        assertTrue(device.runUntil(() -> backend.calls().contains("POST api/v3/phone/send-list-zip"), 90000));
        assertTrue(AuthManager.getInstance().isAuthenticated(
                TestHost.app().getSharedPreferences(SecurityUtils.SHARED_PREFS_AUTH_NAME, Context.MODE_PRIVATE)));
        assertTrue(MQTTConnectionService.getInstance().isConnected());
        assertEquals(ClassParameters.TELEPHONE_STATUS_PARAMETRE, parameters.getStatusTelephone());
        assertEquals(RegistrationMqttStep.REQUESTZIP, parameters.getMqttRegistrationStep());
        assertEquals("5) Téléchargement des fichiers", ((TextView) screen.findViewById(R.id.tv_launch_detail)).getText().toString());
    }

    /** An MQTT registration task whose context is already gone ends without a crash and tells its listener. */
    @Test
    public void mqttRegistrationWithoutContextEnds() {
        assertTrue(mqttRegistrationEnds(null));
    }

    /** Without the phone permission the device id can't be read: the MQTT registration fails instead of crashing its task. */
    @Test
    public void mqttRegistrationWithoutPhonePermissionFails() {
        shadowOf((TelephonyManager) TestHost.app().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        Parameters.getInstance().setPlatformUrl(backend.url());
        assertTrue(mqttRegistrationEnds(TestHost.app()));
        assertEquals(RegistrationMqttStep.FAILED, Parameters.getInstance().getMqttRegistrationStep());
    }

    /** Runs RegisterMqttAsyncTask with that context; true once its listener is told the task ended. */
    private boolean mqttRegistrationEnds(Context context) {
        boolean[] ended = {false};
        new RegisterMqttAsyncTask(new RegisterMqttAsyncTask.OnTaskCompletedListener() {
            @Override
            public void onTaskCompleted() {
                ended[0] = true;
            }

            @Override
            public void onTaskUpdate(RegistrationMqttStep step) {
            }
        }, new WeakReference<>(context)).execute();
        return device.runUntil(() -> ended[0], 30000);
    }

    /** The QR code scanner the screen started for a result, if any (permission requests are passed over). */
    private static Intent scannerIntent(Activity screen) {
        for (ShadowActivity.IntentForResult started; (started = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            if (started.intent.getComponent() != null
                    && CaptureActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                return started.intent;
            }
        }
        return null;
    }
}
