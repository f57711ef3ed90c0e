package com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService;

import static com.obtabex.etchetag.ServicesAndReceivers.SyncDb.number;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassJobDataSource;
import com.obtabex.etchetag.DeviceRuntime;
import com.obtabex.etchetag.TestHost;
import com.obtabex.etchetag.Utils.DateUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** When JobSchedulerService runs a job, and what it does with the job's result. */
@RunWith(RobolectricTestRunner.class)
public class JobSchedulerRulesTest {

    @Rule
    public final TestRule host = TestHost.rule();
    private final DeviceRuntime device = new DeviceRuntime(JobSchedulerService.class);
    private final Application app = TestHost.app();

    /**
     * On the 5-minute tick a periodic job is due after its delay, an exponential one after
     * retries² minutes (4 h at most); a job that succeeds is removed, one that fails waits longer;
     * schedule() leaves a waiting job alone in insert mode and resets and runs it in update mode.
     */
    @Test
    public void dueTimesRetryBackOffAndScheduleModes() {
        TestHost.enrol();
        TestHost.importFixture("base");
        int now = (int) DateUtility.getNowTimestamp();
        ClassJobDataSource jobs = new ClassJobDataSource();
        jobs.open();
        jobs.add(new ClassJob(0, ClassJob.JOB_TYPE_DATA_PURGE, now - 100, 0, false, ClassJob.PURGE_INITIAL_DELAY));   // purge, ran 100 s ago: waits a day
        jobs.add(new ClassJob(0, ClassJob.JOB_TYPE_CLOTURE_AUTO, now - 400, 0, false, 300));                          // auto-closure, 300 s delay over: due
        jobs.add(new ClassJob(0, ClassJob.JOB_TYPE_REQUEST_ZIP, now - 200, 2, true, 300));                            // 2nd retry waits 4 min: not yet
        jobs.add(new ClassJob(0, ClassJob.JOB_TYPE_SEND_CONSTANTE_VALUE, now - 14500, 40, true, 0));                  // 40th retry, capped at 4 h: due
        jobs.close();

        app.startService(new Intent(app, JobSchedulerService.class));   // as ActivityModel.onResume
        device.step();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        tick(alarms);
        // no open visit: auto-closure succeeds and goes; vitals without a care-file service fail
        assertTrue("tick", device.runUntil(() -> number("SELECT count(*) FROM job WHERE job_type = ?", ClassJob.JOB_TYPE_CLOTURE_AUTO) == 0
                && number("SELECT nb_retry FROM job WHERE job_type = ?", ClassJob.JOB_TYPE_SEND_CONSTANTE_VALUE) == 41, 20000));
        assertEquals(now - 100, number("SELECT last_execution FROM job WHERE job_type = ?", ClassJob.JOB_TYPE_DATA_PURGE));
        assertEquals(2, number("SELECT nb_retry FROM job WHERE job_type = ?", ClassJob.JOB_TYPE_REQUEST_ZIP));
        assertEquals(now - 200, number("SELECT last_execution FROM job WHERE job_type = ?", ClassJob.JOB_TYPE_REQUEST_ZIP));

        tick(alarms);   // just failed: 4 h to wait
        JobSchedulerService.schedule(new ClassJob(ClassJob.JOB_TYPE_SEND_CONSTANTE_VALUE, true, 0), JobSchedulerService.SCHEDULE_MODE_INSERT, app);
        device.step();
        assertEquals(41, number("SELECT nb_retry FROM job WHERE job_type = ?", ClassJob.JOB_TYPE_SEND_CONSTANTE_VALUE));

        JobSchedulerService.schedule(new ClassJob(ClassJob.JOB_TYPE_SEND_CONSTANTE_VALUE, true, 0), JobSchedulerService.SCHEDULE_MODE_UPDATE, app);
        assertTrue("update mode", device.runUntil(() -> number("SELECT nb_retry FROM job WHERE job_type = ?", ClassJob.JOB_TYPE_SEND_CONSTANTE_VALUE) == 1, 20000));

        device.stop();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    private void tick(ShadowAlarmManager alarms) {
        try {
            alarms.peekNextScheduledAlarm().operation.send();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        device.step();
    }
}
