/*
 * Tests the upload job against a backend started for each test on a temporary folder. setUp enrols
 * the phone on the backend's URL, imports the base fixture, registers the device on the backend to
 * get its key and grants phone-state permission. declareVisit starts and ends a visit through the
 * planning data source, waits past the current second, schedules the upload job in update mode and
 * steps the device. storeKey puts the key on the phone, and nextTick fires the scheduler's pending
 * alarm. The tests read the job's retry count and the upload queue through SyncDb.number and
 * inspect the calls and bodies the backend recorded.
 */
package com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService;

import static com.obtabex.etchetag.ServicesAndReceivers.SyncDb.number;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.google.gson.JsonObject;
import com.obtabex.etchetag.DeviceRuntime;
import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassParameters.RegistrationMqttStep;
import com.obtabex.etchetag.Model.ClassPlanning;
import com.obtabex.etchetag.Model.ClassPlanningDataSource;
import com.obtabex.etchetag.Model.ClassUpload;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.TestHost;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.SecurityUtils;

import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.Backend;

/** Upload of the queued rows (job 7) to the backend stand-in, and how its replies are handled. */
@RunWith(RobolectricTestRunner.class)
public class SyncUploadTest {

    /**
     * One path serves both to make the backend refuse requests and to read what it received; its
     * call log names the call as POST followed by this path.
     */
    private static final String PLANNING = "api/v3/planning";

    @Rule
    public final TestRule host = TestHost.rule();
    @Rule
    public final TemporaryFolder data = new TemporaryFolder();
    private final Application app = TestHost.app();
    private Backend backend;
    private DeviceRuntime device;
    /**
     * Returned by backend.addDevice; the phone holds it only once storeKey runs.
     */
    private String key;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(data.getRoot());
        device = new DeviceRuntime(JobSchedulerService.class);
        TestHost.enrol(backend.url(), null);
        TestHost.importFixture("base");
        // The device is known to the backend from here on, but its key stays in the field until
        // storeKey.
        key = backend.addDevice(TestHost.ACK_ID, TestHost.IMEI);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        device.stop();
        backend.stop();
    }

    /**
     * A visit ended on the phone reaches api/v3/planning with its fields. Refused first unsigned (no
     * key stored yet: AuthInterceptor adds no header) then by STATUS KO, it stays queued and the
     * next runs send it again.
     */
    @Test
    public void endedVisitIsUploadedAndRefusedUploadsAreRetried() throws Exception {
        // Visit 5002 maps to user U000102 with id 102 in declareVisit; its comment is checked
        // later as commentaire_end.
        ClassPlanning visit = declareVisit(5002, "Courses faites");
        // Passes once the planning POST was seen and nb_retry reached 1, so the refused call
        // counted as a failed run and the job was kept.
        assertTrue("unsigned run", device.runUntil(() -> backend.calls().contains("POST " + PLANNING)
                && number("SELECT nb_retry FROM job WHERE job_type = ?", ClassJob.JOB_TYPE_JSON_UPLOAD) == 1, 30000));
        // The count of 2 also shows that the refused run removed neither row.
        assertEquals(2, number("SELECT count(*) FROM upload WHERE datatype = ? AND data_key = ?", ClassUpload.DATATYPE_PLANNING, visit.getId()));   // queued at start and end

        storeKey();
        // Refuses the next planning request, so the first signed run still fails.
        backend.refuseNext(PLANNING, 1);
        // nextTick waits 2100 ms so the upload job's 1 s delay is over before the alarm fires.
        nextTick();
        // nb_retry of 2 means the refused run raised the counter once more.
        assertTrue("refused run", device.runUntil(() -> number("SELECT nb_retry FROM job WHERE job_type = ?", ClassJob.JOB_TYPE_JSON_UPLOAD) == 2, 30000));
        assertEquals(2, number("SELECT count(*) FROM upload WHERE datatype = ? AND data_key = ?", ClassUpload.DATATYPE_PLANNING, visit.getId()));   // queued at start and end
        // calls already holds a planning POST while received is empty, so received records only
        // accepted bodies.
        assertTrue(backend.received(PLANNING).isEmpty());

        nextTick();
        // The third run is accepted: an empty planning queue is the only signal waited for.
        assertTrue("accepted run", device.runUntil(() -> number("SELECT count(*) FROM upload WHERE datatype = ?", ClassUpload.DATATYPE_PLANNING) == 0, 30000));
        // get(0) is the accepted body, since refused requests were never recorded.
        JsonObject sent = backend.received(PLANNING).get(0);
        assertEquals(String.valueOf(TestHost.ACK_ID), sent.get("ack_id").getAsString());
        assertEquals("171", sent.get("version_number").getAsString());
        // The visit's row is read from the first element of the json array.
        JsonObject row = sent.getAsJsonArray("json").get(0).getAsJsonObject();
        assertEquals(visit.getClePlanPlanningAppliExt(), row.get("clePlanPlanningAppliExt").getAsString());
        assertEquals("5002", row.get("clePlanPrevi").getAsString());
        assertEquals("U000102", row.get("cleUsager").getAsString());
        // Dates are compared as the strings stored on the phone.
        assertEquals(visit.getDateDeb(), row.get("dateDeb").getAsString());
        assertEquals(visit.getDateFin(), row.get("dateFin").getAsString());
        assertEquals("Courses faites", row.get("commentaire_end").getAsString());
    }

    /** Upload replies: UNREGISTERED makes the phone call register-ack (step DOWNLOAD); SALARIE_STATUS 2 stops the uploads. */
    @Test
    public void unregisteredReplyAndBlockedEmployee() throws Exception {
        // The key is stored from the start, unlike in the first test, so every request here is
        // signed.
        storeKey();
        Parameters parameters = Parameters.getInstance();
        // Starting at WAIT_MESSAGE_MAINT means a DOWNLOAD step afterwards can only come from
        // handling the UNREGISTERED reply.
        parameters.setMqttRegistrationStep(RegistrationMqttStep.WAIT_MESSAGE_MAINT);
        backend.unregister(TestHost.ACK_ID);
        // Status 2 shows up on the phone through getStatusOnServer after the first reply.
        backend.setSalarieStatus(TestHost.ACK_ID, 2);

        declareVisit(5002, "");
        // Waits for both the register-ack call and nb_retry 1. The planning body was received
        // (size 1 below), yet the job still counts a retry.
        assertTrue(device.runUntil(() -> backend.calls().contains("POST api/v3/phone/register-ack")
                && number("SELECT nb_retry FROM job WHERE job_type = ?", ClassJob.JOB_TYPE_JSON_UPLOAD) == 1, 30000));
        assertEquals(RegistrationMqttStep.DOWNLOAD, parameters.getMqttRegistrationStep());
        assertEquals(2, parameters.getStatusOnServer());
        assertEquals(1, backend.received(PLANNING).size());

        // Second visit, declared once status 2 is known on the phone.
        ClassPlanning blocked = declareVisit(5003, "");
        // Update mode in declareVisit resets the counter before the run, so 1 means this run
        // failed again.
        assertTrue(device.runUntil(() -> number("SELECT nb_retry FROM job WHERE job_type = ?", ClassJob.JOB_TYPE_JSON_UPLOAD) == 1, 30000));
        assertEquals(2, number("SELECT count(*) FROM upload WHERE datatype = ? AND data_key = ?", ClassUpload.DATATYPE_PLANNING, blocked.getId()));   // queued at start and end
        // Still 1: nothing from visit 5003 reached the planning endpoint.
        assertEquals(1, backend.received(PLANNING).size());
        // indexOf finds the first register-ack; no planning POST follows it, so the blocked run
        // made no upload attempt at all.
        assertFalse(backend.calls().subList(backend.calls().indexOf("POST api/v3/phone/register-ack") + 1,
                backend.calls().size()).contains("POST " + PLANNING));
    }

    /** Starts and ends the visit (5002: U000102/102, 5003: U000103/103) as ActivityDeclareIntervention does, then schedules the upload job as it does. */
    private ClassPlanning declareVisit(long clePlanPrevi, String comment) throws InterruptedException {
        ClassPlanningDataSource plannings = new ClassPlanningDataSource();
        plannings.open();
        ClassPlanning planning = null;
        // The user key and id are derived from the visit number: 5002 - 4900 = 102 gives U000102
        // and 102. If the start fails, null is returned.
        if (plannings.declareManualStartOfIntervention(clePlanPrevi, "U000" + (clePlanPrevi - 4900), clePlanPrevi - 4900, "",
                TestHost.EMPLOYEE_KEY, null, null, app, false, false, false, null)) {
            // Reloaded after the start so the end is declared on the stored row.
            planning = plannings.getPlanningByPlanPrevi(clePlanPrevi);
            // The end time is now, formatted in the planning's date string format.
            plannings.declareEndOfIntervention(planning, comment, TestHost.EMPLOYEE_KEY, null, null, app,
                    DateUtility.getStringFromGregorianCalendarAndFormat(new GregorianCalendar(), ClassPlanning.DATE_STRING_FORMAT),
                    null, false, false);
            // Reloaded again so the returned object carries the end date and the comment.
            planning = plannings.getPlanningByPlanPrevi(clePlanPrevi);
        }
        plannings.close();
        Thread.sleep(1100);   // rows are sent once their date_maj (to the second) is past
        // Update mode with a delay of 1 s, so an upload job already waiting is reset and run now.
        JobSchedulerService.schedule(new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1), JobSchedulerService.SCHEDULE_MODE_UPDATE, app);
        // One step lets the service take the scheduling before the caller starts waiting.
        device.step();
        return planning;
    }

    private void storeKey() {
        // Saved in the auth shared preferences, where the requests' signing header takes it from.
        new SecurityUtils().storeAuthKey(key, app.getSharedPreferences(SecurityUtils.SHARED_PREFS_AUTH_NAME, Context.MODE_PRIVATE));
    }

    /** The 5-minute alarm of JobSchedulerService, once the 1 s delay of the upload job is over. */
    private void nextTick() throws Exception {
        // 2100 ms rather than just over 1 s, since job times are kept in whole seconds.
        Thread.sleep(2100);
        // Sends the pending alarm's PendingIntent at once instead of waiting 5 minutes; if no
        // alarm is set, this throws NullPointerException.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
        device.step();
    }
}
