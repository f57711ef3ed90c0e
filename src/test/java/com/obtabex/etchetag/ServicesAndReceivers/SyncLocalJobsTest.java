/*
 * Covers the jobs that work only on the local database and device. Each test starts from an
 * enrolled phone with the base fixture imported, and the device runtime drives the scheduler,
 * end-of-visit alert and media player services. Purge and auto-closure are scheduled in insert
 * mode and judged by the job table and the data rows they leave. The SMS test broadcasts a PDU
 * built by hand to an open SMS screen. The alarm test fires the alert's scheduled alarm and
 * matches which asset the media player opens. stopServices stops the runtime after each test.
 */
package com.obtabex.etchetag.ServicesAndReceivers;

import static com.obtabex.etchetag.ServicesAndReceivers.SyncDb.number;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.obtabex.etchetag.DeviceRuntime;
import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassPlanPreviDataSource;
import com.obtabex.etchetag.Model.ClassPlanning;
import com.obtabex.etchetag.Model.ClassPlanningDataSource;
import com.obtabex.etchetag.Model.ClassSms;
import com.obtabex.etchetag.Model.ClassSmsDataSource;
import com.obtabex.etchetag.Model.ClassUpload;
import com.obtabex.etchetag.Model.JsonRecup;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;
import com.obtabex.etchetag.TestHost;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.View.ActivitySms;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

/** The background jobs that need no server: purge, auto-closure, incoming SMS, end-of-visit alarm. */
@RunWith(RobolectricTestRunner.class)
public class SyncLocalJobsTest {

    @Rule
    public final TestRule host = TestHost.rule();
    /**
     * The services these tests start; the runtime runs them while step and runUntil run.
     */
    private final DeviceRuntime device = new DeviceRuntime(JobSchedulerService.class, AlerteFinPlanningService.class,
            MediaPlayerService.class);
    private final Application app = TestHost.app();

    @Before
    public void enrolled() {
        TestHost.enrol();
        TestHost.importFixture("base");
    }

    @After
    public void stopServices() {
        device.stop();
    }

    /** The purge job (JOB_TYPE_DATA_PURGE) as ActivityModel.onResume schedules it: rows past the agency's retention go, the job stays for the next day. */
    @Test
    public void purgeRemovesDataPastRetention() {
        // The sync fixture adds rows old enough to purge, such as plan_previ 5090; the count of 1
        // proves it was imported before the job runs.
        TestHost.importFixture("sync");
        assertEquals(1, number("SELECT count(*) FROM plan_previ WHERE ClePlanPrevi = 5090"));

        // Inserted as a new job; runUntil then waits for its first run.
        JobSchedulerService.schedule(new ClassJob(ClassJob.JOB_TYPE_DATA_PURGE, false, ClassJob.PURGE_INITIAL_DELAY), JobSchedulerService.SCHEDULE_MODE_INSERT, app);
        // A purge that ran keeps its row with nb_retry 1 instead of being deleted; this count is
        // the signal that the run finished.
        assertTrue("purge job", device.runUntil(() -> number("SELECT count(*) FROM job WHERE job_type = ? AND nb_retry = 1", ClassJob.JOB_TYPE_DATA_PURGE) == 1, 20000));

        assertEquals(0, number("SELECT count(*) FROM plan_previ WHERE ClePlanPrevi = 5090"));
        assertEquals(0, number("SELECT count(*) FROM message WHERE CleMessageWs = '9090'"));
        // Rows within retention must survive: four planned visits and two messages.
        assertEquals(4, number("SELECT count(*) FROM plan_previ WHERE ClePlanPrevi BETWEEN 5001 AND 5004"));
        assertEquals(2, number("SELECT count(*) FROM message WHERE CleMessageWs IN ('9001', '9002')"));
    }

    /** The auto-closure job (JOB_TYPE_CLOTURE_AUTO): a visit open for 7 h with the 6 h limit is closed at start + 6 h, queued for upload, and the job ends. */
    @Test
    public void autoClosureClosesVisitPastLimit() {
        // Start seven hours ago in the app's time zone, one hour past the 6 h limit.
        GregorianCalendar start = new GregorianCalendar(DateUtility.getTimeZone());
        start.add(GregorianCalendar.HOUR, -7);
        // Imports a realised visit for 5001 under key SYNC-1 with a dateDeb and no dateFin, so it
        // is still open.
        JsonRecup.recupAll("{\"PLANNING_REALISE\": [{\"clePlanPlanningAppliExt\": \"SYNC-1\", \"clePlanPrevi\": 5001,"
                + " \"typePlanning\": 0, \"cleUsager\": \"U000101\", \"idUsagerServeur\": 101, \"cleSalarie\": \"SAL0042\","
                + " \"idSalarieServeur\": 4201, \"dateDeb\": \"" + DateUtility.getStringFromGregorianCalendarAndFormat(start, ClassPlanning.DATE_STRING_FORMAT) + "\"}]}", app);

        // The delay is the closure limit in hours times 3600 s; for example, 6 h gives 21600 s.
        JobSchedulerService.schedule(new ClassJob(ClassJob.JOB_TYPE_CLOTURE_AUTO, false, Parameters.getInstance().getTpsAvantCloture() * 3600),
                JobSchedulerService.SCHEDULE_MODE_INSERT, app);
        // The auto-closure job's row is deleted when it succeeds, so a count of 0 marks the end of
        // the run.
        assertTrue("auto-closure job", device.runUntil(() -> number("SELECT count(*) FROM job WHERE job_type = ?", ClassJob.JOB_TYPE_CLOTURE_AUTO) == 0, 20000));

        ClassPlanningDataSource plannings = new ClassPlanningDataSource();
        plannings.open();
        ClassPlanning visit = plannings.getPlanningByClePlanningAppliExt("SYNC-1");
        plannings.close();
        assertEquals("clôture auto", visit.getCommentaireFin());
        // 6 * 3600000 ms = 21600000. The end is set to start plus the limit, not to the time of
        // the run, which is 7 h after start.
        assertEquals(6 * 3600_000L, visit.getGregorianDateFin().getTimeInMillis() - visit.getGregorianDateDeb().getTimeInMillis());
        // Exactly one upload row: the closure queued the visit once, and the next line checks that
        // the upload job exists to send it.
        assertEquals(1, number("SELECT count(*) FROM upload WHERE datatype = ? AND data_key = ?", ClassUpload.DATATYPE_PLANNING, visit.getId()));
        assertEquals(1, number("SELECT count(*) FROM job WHERE job_type = ?", ClassJob.JOB_TYPE_JSON_UPLOAD));
    }

    /** An SMS reaching an open screen (ActivityModel registers SMSReceiver) is stored unread and announced. */
    @Test
    public void incomingSmsIsStored() {
        // setup() takes the activity through to resumed, so its receiver is registered before the
        // broadcast.
        Robolectric.buildActivity(ActivitySms.class).setup().get();

        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // pdus carries one PDU; the number is given without a plus sign.
        sms.putExtra("pdus", new Object[]{smsDeliverPdu("33612345678", "Je serai en retard")});
        app.sendBroadcast(sms);
        // Runs the queued main-looper work so the receiver and its dialog are processed before the
        // checks.
        ShadowLooper.idleMainLooper();

        ClassSmsDataSource store = new ClassSmsDataSource(app);
        store.open();
        // Queried in international form; the 0x91 address type in the PDU yields the plus sign.
        List<ClassSms> stored = store.getAllSms("+33612345678");
        store.close();
        assertEquals(1, stored.size());
        assertEquals("Je serai en retard", stored.get(0).getTexte());
        assertFalse(stored.get(0).getLu());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The end-of-visit alarm set at a visit's start rings (3783.mp3) 10 minutes before its planned end. */
    @Test
    public void endOfVisitAlarmRings() throws Exception {
        ClassPlanPreviDataSource planPrevis = new ClassPlanPreviDataSource();
        planPrevis.open();
        // Planned duration of visit 5001, passed on to planifiAlerte.
        int duration = planPrevis.getPlanPrevi(5001L).getDuration();
        planPrevis.close();
        ClassPlanningDataSource plannings = new ClassPlanningDataSource();
        plannings.open();
        assertTrue(plannings.declareManualStartOfIntervention(5001, "U000101", 101L, "", "SAL0042", null, null, app,
                false, false, false, null));
        plannings.close();
        // Taken just before planifiAlerte, so the trigger time can be compared within a 5000 ms
        // tolerance.
        long now = System.currentTimeMillis();
        AlerteFinPlanningService.planifiAlerte(app, duration, 5001);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        // The trigger must be 3000000 ms (50 minutes) after now, give or take 5 s.
        assertEquals(now + 3000_000L, first.getTriggerAtMs(), 5000);

        List<DataSource> played = new ArrayList<>();
        // Robolectric sees only a file descriptor, so each one opened is named 3783.mp3 when its
        // bytes match that asset, and other otherwise.
        DataSource.setFileDescriptorTransform((fd, offset) -> sameBytes(fd, offset, "3783.mp3") ? "3783.mp3" : "other");
        // Records every source prepared and gives it a 300 ms duration with no preparation delay,
        // so preparing succeeds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        List<MediaPlayer> players = new ArrayList<>();
        // Keeps each player created so the wait can check that the first one is playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        // Fires the alarm now instead of after 50 minutes.
        first.operation.send();
        assertTrue("alarm sound", device.runUntil(() -> !players.isEmpty() && players.get(0).isPlaying(), 20000));
        assertEquals(5001L, Parameters.getInstance().getSonneriePourPlanprevi());
        // Exactly one source was played, and it was the 3783.mp3 asset.
        assertEquals(Arrays.asList(DataSource.toDataSource("3783.mp3")), played);
    }

    private boolean sameBytes(java.io.FileDescriptor fd, long offset, String asset) {
        // Reads the whole asset into memory, then reads the same number of bytes from the
        // descriptor at offset and compares them; any exception counts as no match.
        try (InputStream expected = app.getAssets().open(asset)) {
            ByteArrayOutputStream want = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // read returns -1 at the end of the stream; the loop stops on 0 as well.
            for (int n; (n = expected.read(b)) > 0; ) {
                want.write(b, 0, n);
            }
            // Sized to the asset, so a longer file behind the descriptor still matches if it
            // starts with the asset's bytes.
            byte[] got = new byte[want.size()];
            FileChannel channel = new FileInputStream(fd).getChannel();
            channel.position(offset);
            channel.read(java.nio.ByteBuffer.wrap(got));
            return Arrays.equals(want.toByteArray(), got);
        } catch (Exception e) {
            return false;
        }
    }

    /** A GSM SMS-DELIVER PDU (no SMSC, international sender, 7-bit text). */
    private static byte[] smsDeliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // Service-centre length of 0, then the message type octet.
        pdu.write(0);
        pdu.write(0x04);
        // The address length counts digits, not octets: 11 for 33612345678.
        pdu.write(from.length());
        pdu.write(0x91);
        // An odd digit count is padded with F to fill the last octet: 33612345678 becomes
        // 33612345678F.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is swapped into one octet, first digit in the low nibble; for example, 61
            // becomes 0x16.
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        // Protocol identifier 0, then data coding 0, the GSM 7-bit default alphabet.
        pdu.write(0);
        pdu.write(0);
        // Seven timestamp octets, all 0x11.
        for (int i = 0; i < 7; i++) {
            pdu.write(0x11);
        }
        // The length counts characters, not octets: 18 for Je serai en retard.
        pdu.write(text.length());
        // Packs 7-bit characters low bits first, each one placed above the bits still pending, and
        // writes every full byte. For example, J (0x4A) then e (0x65) give a first byte of 0x4A |
        // (0x65 << 7 & 0xFF) = 0xCA.
        int bits = 0;
        int acc = 0;
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(acc & 0xff);
                acc >>>= 8;
                bits -= 8;
            }
        }
        // The remaining bits, fewer than 8, form the last octet: 18 × 7 = 126 bits give 15 full
        // bytes and 6 bits left over.
        if (bits > 0) {
            pdu.write(acc);
        }
        return pdu.toByteArray();
    }
}
