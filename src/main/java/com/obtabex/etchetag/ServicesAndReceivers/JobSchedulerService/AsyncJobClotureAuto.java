/*
 * Closes the latest in-progress planning once a set number of hours has passed since it started.
 * doInBackground records the run, loads that planning and skips it when it is in a tournée or
 * portage whose scan mode is on. It then either declares the end of the intervention at the limit
 * time and schedules a JSON upload, or moves its own start delay to the limit. Its boolean return
 * feeds AsyncJob.onPostExecute: true means done, false means reschedule.
 */
package com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService;

import android.content.Context;
import android.util.Log;

import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassJobDataSource;
import com.obtabex.etchetag.Model.ClassPlanPrevi;
import com.obtabex.etchetag.Model.ClassPlanPreviDataSource;
import com.obtabex.etchetag.Model.ClassPlanning;
import com.obtabex.etchetag.Model.ClassPlanningDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Utils.DateUtility;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AsyncJobClotureAuto extends AsyncJob {
    private final static String LOG_TAG = AsyncJobClotureAuto.class.getSimpleName();


    public AsyncJobClotureAuto(Context vContext) {
        super(vContext);
    }

    @Override
    protected Boolean doInBackground(ClassJob... classJobs) {

        final ClassPlanningDataSource planningDataSource = new ClassPlanningDataSource();
        final ClassPlanPreviDataSource planPreviDataSource = new ClassPlanPreviDataSource();

        // Set here because the base class logs this string in onPostExecute and onCancelled.
        mJobTypeString ="Clôture auto";
        Log.v("etchetag",LOG_TAG+" new execution " + mJobTypeString);

        mJob = classJobs[0];

        ClassJobDataSource lJobDS = new ClassJobDataSource();
        lJobDS.open();
        // Recorded before the cancel check, so a run cancelled right after this still counts as
        // executed.
        lJobDS.setLastExecutionTime(mJob.getJobType());
        lJobDS.close();

        Calendar nowCalendar = Calendar.getInstance();

        if(isCancelled()){
            return false;
        }

        planningDataSource.open();
        ClassPlanning planningEnCours = planningDataSource.getLastPlanningEnCours();
        planningDataSource.close();
        if(planningEnCours == null){
            Log.v("etchetag",LOG_TAG+" execution cloture auto sans planning en cours");
            // Nothing to close, so true ends the job without a reschedule.
            return true;
        } else {
            // Verification qu'il n'y a pas un planning en cours appartenant à une tournée ou un portage
            Parameters parameters = Parameters.getInstance();
            planPreviDataSource.open();
            ClassPlanPrevi planPreviPlanningEnCours = planPreviDataSource.getPlanPrevi(planningEnCours.getClePlanPrevi());
            planPreviDataSource.close();
            boolean parameterModeScan;
            // Planning type 6 reads the portage-repas scan setting; every other type reads the
            // tournée one.
            if (planningEnCours.getTypePlanning() == 6) {
                parameterModeScan = parameters.getPortageRepasModeScan();
            } else {
                parameterModeScan = parameters.getTourneeModeScan();
            }
            // Si une tournée ou un portage est en cours et que le mode scan automatique de tourné et/ou de portage est obligatoire, on ne doit pas clotuter auto l'intervention.
            if (planPreviPlanningEnCours != null && planPreviPlanningEnCours.getCleTournee() != -1 && parameterModeScan) {
                // A cleTournee of -1, a missing plan prévi or scan mode off all let the closure go
                // ahead.
                Log.v("etchetag",LOG_TAG+" pas d'execution cloture auto car planning dans une tournée ou portage repas et est en scan auto");
                return true;
            }

            // Cloned so that adding hours below leaves the planning's own start date unchanged.
            GregorianCalendar limitEnd = (GregorianCalendar) planningEnCours.getGregorianDateDeb().clone();

            // Example: a start at 08:00 with getTpsAvantCloture() of 3 gives a limit of 11:00.
            limitEnd.add(GregorianCalendar.HOUR,parameters.getTpsAvantCloture());

            if(limitEnd.before(nowCalendar)){
                //deltaToClose done : execution to close immediatly
                planningDataSource.open();
                // The end time passed is the limit, not now, so a late run still records the
                // closure at start plus the delay.
                planningDataSource.declareEndOfIntervention(
                        planningEnCours,
                        "clôture auto",
                        parameters.getIdentifier(),
                        null,
                        null,
                        mContext,
                        DateUtility.getStringFromGregorianCalendarAndFormat(limitEnd, "yyyyMMdd HH:mm:ss"),
                        null,
                        false,
                        true
                );
                planningDataSource.close();
                // After closing, an upload job is scheduled in update mode so the closure is sent
                // without waiting for the next upload.
                JobSchedulerService.schedule(new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD,false,1), JobSchedulerService.SCHEDULE_MODE_UPDATE,mContext);

                return true;
            } else {
                //setup of initial delay = remaining seconds until the closing limit
                mJob.setInitialDelay((int) ((limitEnd.getTimeInMillis() - nowCalendar.getTimeInMillis()) / 1000));
                Log.v("etchetag", LOG_TAG + " next exe in " + mJob.getInitialDelay());

                // Example: a limit of 11:00 and now 10:15 give an initial delay of 2700 s. modify
                // hands the changed job to the scheduler, and returning false makes onPostExecute
                // report pNeedReschedule true.
                JobSchedulerService.modify(mJob,mContext);

                return false;
            }
        }
    }
}
