/*
 * Base for background jobs run on an AsyncTask. A subclass does its work in doInBackground, sets
 * mJob and mJobTypeString there, and returns true when the job is done or false when it must run
 * again. onPostExecute turns that result around and passes it to the listener's finishJob as the
 * need-reschedule flag, but only when both a listener and a job are set.
 */
package com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.CallSuper;

import com.obtabex.etchetag.Model.ClassJob;

/**
 * Async task for background job launched by jobScheduler
 * This class must be extended to define the task done within AsyncTask in doInBackground method.
 */
public abstract class AsyncJob extends AsyncTask<ClassJob,Void,Boolean> {

    protected AsyncJobListener mListener;
    protected String mJobTypeString;
    protected ClassJob mJob;
    protected Context mContext;

    public AsyncJob(Context vContext){
        mContext = vContext;
    }

    public ClassJob getJob() {
        return mJob;
    }

    public void setJob(ClassJob mJob) {
        this.mJob = mJob;
    }

    public AsyncJobListener getmListener() {
        return mListener;
    }

    public void setListener(AsyncJobListener mListener) {
        this.mListener = mListener;
    }

    @Override
    protected Boolean doInBackground(ClassJob... classJobs) {
        return null;
    }

    @CallSuper
    @Override
    protected void onPostExecute(Boolean result) {
        // With no listener or no job, the result is dropped and nothing is rescheduled.
        if((mListener!=null) && (mJob!=null)){
            Log.v("etchetag", " AsyncJob "+ mJobTypeString +" onPostExecute . Need reschedule : " + !result);
            // A false result becomes pNeedReschedule true, e.g. when AsyncJobClotureAuto returns
            // false after moving its own delay.
            mListener.finishJob(mJob,!result);
        }
    }

    @Override
    protected void onCancelled(Boolean result){
        Log.v("etchetag", " Job " +  mJobTypeString + " cancelled and replaced ");
    }

    public String getTypeString(){
        return mJobTypeString;
    }

    public interface AsyncJobListener{
        void finishJob(ClassJob pJob, boolean pNeedReschedule);
    }
}
