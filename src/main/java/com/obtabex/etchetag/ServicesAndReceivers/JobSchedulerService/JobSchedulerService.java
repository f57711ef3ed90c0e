/*
 * Runs the app's background jobs from a started service that other code drives through Intents.
 * The static helpers schedule, modify and deleteType pack a ClassJob or a job type into an Intent
 * carrying one of the action strings, then start the service. onStartCommand dispatches on that
 * action to the job table through ClassJobDataSource. onCreate arms a repeating alarm that sends
 * ACTION_EXECUTE, which loads the due jobs and starts each one through executeJob. Running jobs
 * are tracked in two SparseArrays keyed by job type, so each type has at most one entry. When a
 * job reports back, finishJob clears both entries and either reschedules or finishes the job in
 * the database.
 */
package com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassJobDataSource;
import com.obtabex.etchetag.Model.DatabaseManager;
import com.obtabex.etchetag.Model.EncryptedDatabaseManager;
import com.obtabex.etchetag.ServicesAndReceivers.ScreenOnOffReceiver;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.NetworkUtility;

import java.util.Calendar;
import java.util.List;

/**
 * Service used to execute jobs every N time.
 * Jobs can be scheduled, modified or deleted.
 * Each time intent with "ACTION_EXECUTE" parameter generated, the jobs to do stored in database will be executed.
 */
public class JobSchedulerService extends Service implements AsyncJob.AsyncJobListener {

    /**
     * Age limit for a running job, 600 (60 × 10). executeJob compares it with the difference of
     * two DateUtility.getNowTimestamp() values; once it is exceeded, the old job is cancelled and
     * a new one is started instead of the call being skipped.
     */
    private static final long TIME_OUT_IN_SECOND = 60 * 10;
    /**
     * Alarm interval in seconds, 300 (1 × 60 × 5). onCreate multiplies it by 1000 to give the
     * 300000 ms repeat interval of the ACTION_EXECUTE alarm.
     */
    private static final int SECONDS_TO_REFRESH = 1 * 60 * 5;
    private static final String LOG_TAG = JobSchedulerService.class.getSimpleName();
    // schedules new job
    public static final String ACTION_SCHEDULE = "ACTION_SCHEDULE";
    // modify one job
    public static final String ACTION_MODIFY = "ACTION_MODIFY";
    // executes the jobs to do stored in database
    public static final String ACTION_EXECUTE = "ACTION_EXECUTE";
    // delete one or several jobs
    public static final String ACTION_DELETE = "ACTION_DELETE";

    // schedule modes
    public static final int SCHEDULE_MODE_INSERT = 1;
    /**
     * Modes carried in the MODE extra. With either mode, a job whose type is not yet stored is
     * added, but only SCHEDULE_MODE_UPDATE rewrites a job whose type already exists. A MODE of 0,
     * the default when the extra is missing, makes onStartCommand drop the request.
     */
    public static final int SCHEDULE_MODE_UPDATE = 2;

    // jobs list in progress
    private SparseArray<AsyncJob> runningJobs;
    // time start for each job in progress
    private SparseArray<Long> runningJobsStarts;
    // Broadcast receivers
    private ScreenOnOffReceiver screenOnOffReceiver;

    // job datasource
    private ClassJobDataSource mJobDataSource;

    /**
     * Sends the job and mode to the service as ACTION_SCHEDULE; the service stores the job and, if
     * that succeeds, starts it at once. A null context makes the call do nothing, but vJob must
     * not be null because its type is logged before the Intent is built.
     */
    public static void schedule(ClassJob vJob, int vMode, Context vContext) {

        if (vContext == null) {
            return;
        }

        Log.v("etchetag", LOG_TAG + " Job type " + vJob.getJobType() + " schedule intent ");

        Intent intent = new Intent(vContext, JobSchedulerService.class);
        intent.putExtra("MODE", vMode);

        // binds schedule params to Bundle object
        Bundle bundle = new Bundle();
        // The ClassJob travels as a Serializable extra under the key JOB, which onStartCommand
        // reads back with getSerializable and a cast.
        bundle.putSerializable("JOB", vJob);
        intent.putExtras(bundle);

        // registers intent action
        intent.setAction(ACTION_SCHEDULE);

        Log.v("etchetag", "Start JobSchedulerService " + vJob.getJobType());
        vContext.startService(intent);
    }

    /**
     * Asks the service to overwrite the stored job through ClassJobDataSource.modify. Unlike
     * schedule, it takes no mode and the job is not started after being stored.
     */
    public static void modify(ClassJob vJob, Context vContext) {
        Log.v("etchetag", LOG_TAG + " Job type " + vJob.getJobType() + " modify intent ");
        Intent intent = new Intent(vContext, JobSchedulerService.class);

        // binds modify params to Bundle
        Bundle bundle = new Bundle();
        bundle.putSerializable("JOB", vJob);
        intent.putExtras(bundle);

        // registers intent action
        intent.setAction(ACTION_MODIFY);

        vContext.startService(intent);
    }

    /**
     * Asks the service to remove the stored jobs of the given type through deleteByType; the type
     * travels as the TYPE int extra.
     */
    public static void deleteType(int type, Context vContext) {
        Intent intent = new Intent(vContext, JobSchedulerService.class);

        // binds delete params to Bundle
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", type);
        intent.putExtras(bundle);

        // registers intent action
        intent.setAction(ACTION_DELETE);

        vContext.startService(intent);
    }

    /**
     * Initialises both database managers with the application context before the data source is
     * created. The alarm is armed here, so a started service keeps receiving ACTION_EXECUTE
     * without any caller sending it.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        runningJobsStarts = new SparseArray<>();
        runningJobs = new SparseArray<>();

        EncryptedDatabaseManager.initializeInstance(getApplicationContext());
        DatabaseManager.initializeInstance(getApplicationContext());
        mJobDataSource = new ClassJobDataSource();

        Calendar calendar = Calendar.getInstance();
        Intent intent = new Intent(this, JobSchedulerService.class);
        intent.setAction(ACTION_EXECUTE);
        // Request code 0 and the ACTION_EXECUTE action identify this PendingIntent, and onDestroy
        // rebuilds the same Intent so that its cancel call matches it. FLAG_UPDATE_CURRENT reuses
        // an existing PendingIntent rather than creating a second one.
        PendingIntent pintent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The first trigger is the current time, so due jobs run right away, then roughly every 5
        // minutes. RTC_WAKEUP wakes the device, and the inexact variant lets the system shift
        // deliveries.
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), SECONDS_TO_REFRESH * 1000, pintent);

        // Registers Broadcast Receivers
        registerBroadcastReceiverScreenOnOff();
    }

    /**
     * Maps the Intent action to a local code and handles it on the calling thread; only the
     * AsyncJobs that get started run apart from it. Every path returns START_STICKY, so the system
     * restarts the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent vIntent, int vFlags, int vStartId) {

        // A sticky restart delivers a null Intent, and an Intent without an action has nothing to
        // dispatch. Both cases are logged together with the start flags and then ignored.
        if (vIntent == null || vIntent.getAction() == null) {
            String missing = vIntent == null ? "intent" : "action";
            Log.e(LOG_TAG, missing + " was null, flags=" + vFlags
                    + " bits=" + Integer.toBinaryString(vFlags));
            return START_STICKY;
        }

        final int TYPE_SCHEDULE_JOB = 0;
        final int TYPE_EXECUTE_ALL_JOBS = 1;
        final int TYPE_MODIFY_JOB = 2;
        final int TYPE_DELETE_JOB = 3;

        // The value -1 remains for any unknown action and falls to the default branch below, which
        // only logs.
        int typeAction = -1;
        switch (vIntent.getAction()) {
            case ACTION_SCHEDULE:
                typeAction = TYPE_SCHEDULE_JOB;
                break;
            case ACTION_EXECUTE:
                typeAction = TYPE_EXECUTE_ALL_JOBS;
                break;
            case ACTION_MODIFY:
                typeAction = TYPE_MODIFY_JOB;
                break;
            case ACTION_DELETE:
                typeAction = TYPE_DELETE_JOB;
                break;
            default:
                break;
        }

        switch (typeAction) {
            case TYPE_DELETE_JOB:
                // deletes job
                int type = vIntent.getExtras().getInt("TYPE");

                // The field is set in onCreate; this lazy creation, repeated in each database
                // method, still gives a data source if the field is null.
                if (mJobDataSource == null) {
                    mJobDataSource = new ClassJobDataSource();
                }

                // Each database use in this class is bracketed by open and close.
                mJobDataSource.open();
                mJobDataSource.deleteByType(type);
                mJobDataSource.close();
                break;
            case TYPE_MODIFY_JOB:
                ClassJob lJobToModify = (ClassJob) vIntent.getExtras().getSerializable("JOB");
                if (lJobToModify != null) {
                    modifyJob(lJobToModify);
                }
                break;
            case TYPE_EXECUTE_ALL_JOBS:
                // retrieves jobs ready to execute
                if (mJobDataSource == null) {
                    mJobDataSource = new ClassJobDataSource();
                }

                mJobDataSource.open();
                // The list is read and the source closed before any job starts; finishJob opens it
                // again when each job reports back.
                List<ClassJob> lJobList = mJobDataSource.getJobsToDo();
                mJobDataSource.close();

                // executes jobs one by one
                for (ClassJob iJob : lJobList) {
                    Log.v("etchetag", LOG_TAG + " executeJob " + iJob.getJobType() + " repeating");
                    // executeJob skips a job whose type is already running and has not yet passed
                    // the time limit.
                    executeJob(iJob);
                }
                break;
            case TYPE_SCHEDULE_JOB:
                ClassJob lJob = (ClassJob) vIntent.getExtras().getSerializable("JOB");
                // A missing MODE yields 0, and the job is then neither stored nor run.
                int lMode = vIntent.getIntExtra("MODE", 0);

                if (lJob != null && lMode != 0) {
                    scheduleJobWithMode(lJob, lMode);
                }
                break;
            default:
                Log.e("etchetag", LOG_TAG + " undefined job type.");
                break;
        }

        return START_STICKY;
    }

    /**
     * Cancels the repeating alarm before unregistering the screen receiver. The rebuilt Intent has
     * the same component and action as the one in onCreate, which is what PendingIntent matching
     * compares, so flags 0 still finds the existing PendingIntent.
     */
    @Override
    public void onDestroy() {
        Intent intent = new Intent(this, JobSchedulerService.class);
        intent.setAction(ACTION_EXECUTE);
        PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pintent);

        // Unregister Broadcast Receivers
        unregisterBroadcastReceiverScreenOnOff();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Listener callback registered on each AsyncJob in executeJob. Removing both entries for the
     * type lets the next executeJob for that type start a new job at once. needReschedule then
     * chooses between reschedule and finish in the job table.
     */
    @Override
    public void finishJob(ClassJob vJob, boolean needReschedule) {

        Log.v("etchetag", LOG_TAG + " finishJob " + vJob.getJobType());

        // removes job from running jobs list
        runningJobsStarts.remove(vJob.getJobType());
        runningJobs.delete(vJob.getJobType());

        if (mJobDataSource == null) {
            mJobDataSource = new ClassJobDataSource();
        }
        // reschedules or completes job according its execution result
        mJobDataSource.open();
        if (needReschedule) {
            mJobDataSource.reschedule(vJob);
        } else {
            mJobDataSource.finish(vJob);
        }
        mJobDataSource.close();
    }


    // execute job
    private void executeJob(ClassJob vJob) {
        // Starts at most one tracked AsyncJob per job type. The offline check comes first; after
        // that, the running entry for the type decides whether to start a job, replace a timed-out
        // one, or return. The new job is stored under its type so that finishJob and later calls
        // can find it.
        int typeJob = vJob.getJobType();

        // Checks if job needs network but network is not available
        if (vJob.needNetwork() && !NetworkUtility.isOnline(this)) {
            Log.v("etchetag", LOG_TAG + "Network not available. Job " + typeJob + " need network.");
            // A job that needs the network is not started while offline, and no start time is
            // recorded for it.
            return;
        }

        // retrieves job from running list
        AsyncJob curRunningJob = null;
        long startTimestampRunningJob = 0;
        // A job counts as running only when both maps hold its type; otherwise the start time
        // stays 0 and the job is treated as new.
        if (runningJobs.get(typeJob) != null && runningJobsStarts.get(typeJob) != null) {
            startTimestampRunningJob = runningJobsStarts.get(typeJob);
            curRunningJob = runningJobs.get(typeJob);
        }

        // checks if job timeout
        boolean isCurJobTimeOut = (curRunningJob != null && DateUtility.getNowTimestamp() - startTimestampRunningJob > TIME_OUT_IN_SECOND);

        // checks if job already running
        if (curRunningJob == null && startTimestampRunningJob == 0) {
            Log.v("etchetag", LOG_TAG + " Job " + typeJob + " new job");
            // no job running so nothing to do
        } else if (isCurJobTimeOut) {
            // Example: with a stored start of 1000 and a now value of 1700, the difference 700
            // exceeds 600 and the old job is cancelled. With a now value of 1500 the difference is
            // 500, and the call returns instead.
            Log.v("etchetag", LOG_TAG + " Job " + typeJob + " timeout");

            // interrupt this job and remove it from running jobs list
            curRunningJob.cancel(true);
            // Only runningJobs is cleared here; the start time for the type is overwritten just
            // below.
            runningJobs.delete(typeJob);
        } else {
            // job already running and not timeout
            Log.v("etchetag", LOG_TAG + " Job " + typeJob + " is already running and not yet timeout");
            return;
        }

        // creates the new job and add it to the running job list
        AsyncJob newJob;

        // The new start time replaces any earlier one for the type and becomes the base for the
        // next time-out check.
        startTimestampRunningJob = DateUtility.getNowTimestamp();
        // binds new job start timestamp to runningJobsStarts list
        runningJobsStarts.put(typeJob, startTimestampRunningJob);

        // Each known job type maps to its own AsyncJob subclass, built with this service; an
        // unknown type is logged and nothing is started.
        switch (vJob.getJobType()) {
            case ClassJob.JOB_TYPE_REQUEST_ZIP:
                newJob = new AsyncJobRequestListOfZip(this);
                break;
            case ClassJob.JOB_TYPE_JSON_UPLOAD:
                newJob = new AsyncJobJsonUpload(this);
                break;
            case ClassJob.JOB_TYPE_JSON_DOWNLOAD:
                newJob = new AsyncJobJsonDownload(this);
                break;
            case ClassJob.JOB_TYPE_SEND_CONSTANTE_VALUE:
                newJob = new AsyncJobSendConstanteValue(this);
                break;
            case ClassJob.JOB_TYPE_DATA_PURGE:
                newJob = new AsyncJobDataPurge(this);
                break;
            case ClassJob.JOB_TYPE_CLOTURE_AUTO:
                newJob = new AsyncJobClotureAuto(this);
                break;
            case ClassJob.JOB_TYPE_GET_KEY_V3_UPDATE:
                newJob = new AsyncJobGetKeyV3Update(this);
                break;
            default:
                Log.e("etchetag ", LOG_TAG + "  Unknown job type. Should not happen.");
                return;
        }

        // The listener is set before execute so that the job can report to finishJob.
        newJob.setListener(this);
        newJob.execute(vJob);

        // The job is stored under its type right after execute, so the next ACTION_EXECUTE for
        // this type finds it running.
        runningJobs.put(typeJob, newJob);
    }

    /*
     * Adds the job if none of its type exists in the database, or updates it in update mode, then executes it
     */
    private boolean scheduleJobWithMode(ClassJob vJob, int vMode) {
        // Cases: if no job of the type is stored, add runs and the result is true when it returns
        // 0 or more. If the type is stored and the mode is UPDATE, updateByType runs and the
        // result is true when it returns more than 0. If the type is stored and the mode is
        // INSERT, the result is false and nothing is written or run.
        Log.v("etchetag ", LOG_TAG + " Job type " + vJob.getJobType() + " scheduled ");

        boolean result = false;

        if (mJobDataSource == null) {
            mJobDataSource = new ClassJobDataSource();
        }
        mJobDataSource.open();

        // inserts or updates job in db
        if (!mJobDataSource.hasJobByType(vJob.getJobType())) {
            result = mJobDataSource.add(vJob) >= 0;
        } else if (vMode == SCHEDULE_MODE_UPDATE) {
            result = mJobDataSource.updateByType(vJob.getJobType()) > 0;
        }

        // The data source is closed before executeJob, which does not use it.
        mJobDataSource.close();

        if (!result) {
            Log.v("etchetag", LOG_TAG + " Can't insertOrUpdateByIdServer job. It exists");
        } else {
            Log.v("etchetag", LOG_TAG + " executeJob after scheduleJob");

            // executes job
            executeJob(vJob);
        }

        return result;
    }

    /*
     * Modifies existing job
     */
    private boolean modifyJob(ClassJob vJob) {

        boolean result = false;

        if (mJobDataSource == null) {
            mJobDataSource = new ClassJobDataSource();
        }
        mJobDataSource.open();
        // The result is only logged and returned; onStartCommand does not use it.
        result = mJobDataSource.modify(vJob);
        mJobDataSource.close();

        Log.v("etchetag", LOG_TAG + " Job type " + vJob.getJobType() + " modified = " + result);
        return result;
    }

    /*
     *  Registers ScreenOn and ScreenOff BroadcastReceivers
     */
    private void registerBroadcastReceiverScreenOnOff() {

        // The null check stops repeated calls from registering a second receiver. The same
        // instance is registered once with a filter for each screen action.
        if (screenOnOffReceiver == null) {

            screenOnOffReceiver = new ScreenOnOffReceiver();
            IntentFilter filterOn = new IntentFilter(Intent.ACTION_SCREEN_ON);
            registerReceiver(screenOnOffReceiver, filterOn);

            IntentFilter filterOff = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenOnOffReceiver, filterOff);

        }

    }

    /*
     *  Unregisters ScreenOn and ScreenOff BroadcastReceivers
     */
    private void unregisterBroadcastReceiverScreenOnOff() {

        if (screenOnOffReceiver != null) {

            // A single unregisterReceiver call removes the receiver for both filters, and clearing
            // the field allows it to be registered again.
            unregisterReceiver(screenOnOffReceiver);
            screenOnOffReceiver = null;

        }
    }
}
