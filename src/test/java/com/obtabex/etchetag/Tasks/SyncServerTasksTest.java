package com.obtabex.etchetag.Tasks;

import static com.obtabex.etchetag.ServicesAndReceivers.SyncDb.number;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;
import com.obtabex.etchetag.DeviceRuntime;
import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassPlanningDataSource;
import com.obtabex.etchetag.Model.ClassUpload;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;
import com.obtabex.etchetag.ServicesAndReceivers.LocationService;
import com.obtabex.etchetag.TestHost;
import com.obtabex.etchetag.Utils.SecurityUtils;
import com.obtabex.etchetag.View.ActivityCalendar;
import com.obtabex.etchetag.View.Home.ActivityHOME;
import com.obtabex.etchetag.View.Parametres.ActivityParametres;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stub.backend.Backend;

/** The sync tasks and jobs that fetch from or send to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncServerTasksTest {

    /**
     * Resets the app's singletons and databases before each test and clears them after it, so
     * setUp always starts from the same empty state.
     */
    @Rule
    public final TestRule host = TestHost.rule();
    @Rule
    public final TemporaryFolder data = new TemporaryFolder();
    private final Application app = TestHost.app();
    private Backend backend;
    private DeviceRuntime device;
    private SharedPreferences authPrefs;
    private String key;

    @Before
    public void setUp() throws Exception {
        // Written before Backend.start is given the same folder. fixtureText replaces the date
        // tokens, so the served dates are relative to today in the fixture's zone.
        Files.write(new File(data.getRoot(), "sync-usager.json").toPath(),
                TestHost.fixtureText("sync-usager").getBytes(StandardCharsets.UTF_8));
        backend = Backend.start(data.getRoot());
        // The job scheduler and location services are handed to DeviceRuntime, since the upload
        // and location tests depend on them.
        device = new DeviceRuntime(JobSchedulerService.class, LocationService.class);
        // The two-argument form enrols without a broker and stores no auth key.
        TestHost.enrol(backend.url(), null);
        // Imported after enrolment, because the agency is matched on the enrolled service code.
        TestHost.importFixture("base");
        key = backend.addDevice(TestHost.ACK_ID, TestHost.IMEI);
        authPrefs = app.getSharedPreferences(SecurityUtils.SHARED_PREFS_AUTH_NAME, Context.MODE_PRIVATE);
        // Needed for the device id the app reads when it calls the backend.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        device.stop();
        backend.stop();
    }

    /** A beneficiary's planning refreshed from the server: the visits of other employees are downloaded (job 3) and imported. */
    @Test
    public void beneficiaryPlanningIsFetched() {
        new SecurityUtils().storeAuthKey(key, authPrefs);
        // Selects the beneficiary planning of server id 101, the base fixture's Mme Martin.
        Intent intent = new Intent(app, ActivityCalendar.class).putExtra("TypePlanning", "Beneficiaire")
                .putExtra("idUsagerServeur", 101L).putExtra("Title", "Mme Martin Jeanne").putExtra("fragment_level", 1);
        ActivityController<ActivityCalendar> calendar = Robolectric.buildActivity(ActivityCalendar.class, intent).setup();
        shadowOf(calendar.get()).clickMenuItem(R.id.action_refresh);

        assertTrue(device.runUntil(() -> number("SELECT count(*) FROM plan_previ WHERE ClePlanPrevi = 5201") == 1
                && backend.acked(TestHost.ACK_ID).size() == 1, 30000));
        assertTrue(backend.acked(TestHost.ACK_ID).get(0).startsWith("planning-usager-101-"));
        assertTrue(backend.calls().contains("GET api/v3/planning/usager"));
        calendar.pause();   // leaving the screen ends its wait dialog
    }

    /** The key update job (JOB_TYPE_GET_KEY_V3_UPDATE): a phone enrolled without a V3 key asks for one from the home screen (register-update); its calls are then signed. */
    @Test
    public void keyUpdateFromTheHomeScreen() {
        // No key is stored here, so the home screen has to request one through register-update.
        Robolectric.buildActivity(ActivityHOME.class).setup();
        assertTrue(device.runUntil(() -> new SecurityUtils().retrieveAuthKey(authPrefs) != null, 30000));
        assertTrue(backend.calls().contains("POST api/v3/phone/register-update"));
        assertNotEquals(key, new SecurityUtils().retrieveAuthKey(authPrefs));

        JobSchedulerService.schedule(new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1), JobSchedulerService.SCHEDULE_MODE_UPDATE, app);
        assertTrue("signed call accepted", device.runUntil(() -> backend.received("api/v3/phone/accessibility").size() == 1, 30000));
    }

    /** The position asked at a visit's start is captured and reaches api/v3/phone/location with the visit's key. */
    @Test
    public void locationCaptureIsUploaded() throws Exception {
        new SecurityUtils().storeAuthKey(key, authPrefs);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ClassPlanningDataSource plannings = new ClassPlanningDataSource();
        plannings.open();
        // Starts base visit 5001, Martin U000101 / 101, by hand for the enrolled employee. The
        // resulting planning row carries the visit key that the upload must echo.
        assertTrue(plannings.declareManualStartOfIntervention(5001, "U000101", 101L, "", TestHost.EMPLOYEE_KEY, null, null,
                app, false, false, false, null));
        String visit = plannings.getPlanningByPlanPrevi(5001).getClePlanPlanningAppliExt();
        plannings.close();

        LocationService.requestScanStartPosition(app, visit);   // as ActivityDeclareIntervention does
        // One step lets the service take the request before the fix arrives.
        device.step();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.861);
        fix.setLongitude(2.3795);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        // the 5-minute alarm of JobSchedulerService, every 2 s here: a row queued in the second the
        // upload job runs waits for its next run
        long[] nextTick = {0};
        assertTrue(device.runUntil(() -> {
            if (System.currentTimeMillis() > nextTick[0]) {
                nextTick[0] = System.currentTimeMillis() + 2000;
                tick();
            }
            return !backend.received("api/v3/phone/location").isEmpty()
                    && number("SELECT count(*) FROM upload WHERE datatype = ?", ClassUpload.DATATYPE_LOCATION) == 0;
        }, 30000));
        // The body's "json" array holds the uploaded rows; only the first row is checked.
        JsonObject sent = backend.received("api/v3/phone/location").get(0).getAsJsonArray("json").get(0).getAsJsonObject();
        assertEquals(48.861, sent.get("latitude").getAsDouble(), 1e-6);
        assertEquals(2.3795, sent.get("longitude").getAsDouble(), 1e-6);
        assertEquals(3, sent.get("mode").getAsInt());
        assertEquals(visit, sent.get("clePlanningAppliExt").getAsString());
    }

    /** A forced recovery from the parameters that fails (no key yet: the server refuses) keeps the planning on the phone. */
    @Test
    public void failedRecoveryKeepsThePlanning() {
        // Counts the base fixture's visits so the recovery can be compared against them.
        long visits = number("SELECT count(*) FROM plan_previ");
        assertTrue(visits > 0);
        ActivityParametres parametres = Robolectric.buildActivity(ActivityParametres.class).setup().get();
        parametres.findViewById(R.id.btrecup).performClick();
        // String.valueOf turns a missing toast into "null", so the poll keeps waiting instead of
        // throwing.
        assertTrue(device.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Recupération terminée avec erreur"), 30000));
        assertEquals(visits, number("SELECT count(*) FROM plan_previ"));
    }

    /**
     * Fires the earliest scheduled alarm's PendingIntent at once, as if its time had come; an
     * alarm must already be scheduled.
     */
    private void tick() {
        try {
            shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
        } catch (PendingIntent.CanceledException e) {
            // Rethrown unchecked so that tick can be called inside the runUntil lambda.
            throw new IllegalStateException(e);
        }
    }
}
