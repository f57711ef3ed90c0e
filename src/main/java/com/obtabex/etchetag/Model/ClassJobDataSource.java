/*
 * Stores and queries the jobs in the "job" table of the database handed out by DatabaseManager, so
 * open() must run before any other method and close() gives the database back. Rows are treated as
 * one per job_type: getJobsToDo picks the rows whose waiting time after last_execution has run
 * out, reschedule raises nb_retry, setLastExecutionTime stamps the current time, and finish
 * deletes the rows of that type. Most deletes and updates match on job_type, not on the row id.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.Nullable;

import com.obtabex.etchetag.Utils.DateUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClassJobDataSource {

    /**
     * Set only by open(), so until then every query or update here hits a null reference; close()
     * does not clear it.
     */
    private SQLiteDatabase database;

    public void open() throws SQLException
    {
        database = DatabaseManager.getInstance().openDatabase();
    }

    public void close()
    {
        DatabaseManager.getInstance().closeDatabase();
    }

    public void deleteAll() {
        database.delete("job", null, null);
    }

    public void delete(ClassJob job) {
        // Both the id and the job_type must match, so a job object whose type differs from the
        // stored row deletes nothing.
        database.delete("job", "id = ? AND job_type = ? " ,
                new String[]{Long.toString(job.getId()), String.valueOf(job.getJobType())});
    }

    public void deleteByType(int type) {
        database.delete("job", "job_type = ? ",
                new String[]{ String.valueOf(type)});
    }

    /**
     * Reads columns by name, so the cursor must carry all six of them, as a query on
     * Table_Job.ALL_COLUMNS does; only a stored 1 counts as exponential.
     */
    public ClassJob cursorToJob(Cursor cursor) {

        ClassJob job = new ClassJob();

        job.setId(cursor.getLong(cursor.getColumnIndex("id")));
        job.setJobType(cursor.getInt(cursor.getColumnIndex("job_type")));
        job.setLastExecution(cursor.getInt(cursor.getColumnIndex("last_execution")));
        job.setInitialDelay(cursor.getInt(cursor.getColumnIndex("initial_delay")));
        job.setIsExponential(cursor.getInt(cursor.getColumnIndex("is_exponential")) == 1);
        job.setNbRetry(cursor.getInt(cursor.getColumnIndex("nb_retry")));

        return job;
    }

    /**
     * The id is left for SQLite to assign; the returned value is the new row id, or -1 if the
     * insert failed.
     */
    public long add(ClassJob vJob){

        ContentValues args = new ContentValues();

        args.put("job_type", vJob.getJobType());
        // A boolean is stored as 1 or 0, which is what cursorToJob and the is_exponential tests in
        // getJobsToDo compare against.
        args.put("is_exponential", vJob.isExponential());
        args.put("last_execution", vJob.getLastExecution());
        args.put("nb_retry", vJob.getNbRetry());
        args.put("initial_delay", vJob.getInitialDelay());

        return this.database.insert("job", null, args);
    }

    /**
     * Only resets nb_retry to 0 on every row of the type and returns how many rows changed;
     * nothing else is updated.
     */
    public int updateByType(int vJobType) {

        ContentValues args = new ContentValues();
        args.put("nb_retry", 0);

        return this.database.update("job",args, "job_type =? " , new String[]{String.valueOf(vJobType)});
    }

    public List<ClassJob> getJobsToDo() {

        List<ClassJob> lResult = new ArrayList<>();
        List<String> columns = new ArrayList<>();

        columns.addAll(Arrays.asList(Table_Job.ALL_COLUMNS));

        long lNowTimestamp =  DateUtility.getNowTimestamp();
        // Exponential jobs wait nb_retry * nb_retry * 60 (capped at 14400) after the last execution, others wait initial_delay
        Cursor cursor = this.database.query("job",
                columns.toArray( new String[columns.size()]),
                "(is_exponential =1 AND "
                        + "last_execution +  min(nb_retry * "
                        + "nb_retry * 60 , 14400) < " + lNowTimestamp + " ) OR ("
                        + "is_exponential = 0 AND last_execution + "
                        + "initial_delay < " + lNowTimestamp + " )", null, null, null, "id");

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop never
        // runs and an empty list comes back; rows come back in id order.
        cursor.moveToFirst();


        while (!cursor.isAfterLast()) {

            ClassJob job = cursorToJob(cursor);
            lResult.add(job);
            cursor.moveToNext();
        }

        cursor.close();
        return lResult;
    }

    public void reschedule(ClassJob vJob) {
        ContentValues cv = new ContentValues();
        // The new count comes from the in-memory job, not from the stored row: a job holding
        // nb_retry 2 writes 3 to every row of its type.
        cv.put("nb_retry", String.valueOf(vJob.getNbRetry() + 1));
        String lWhere = "job_type = " + vJob.getJobType();
        this.database.update("job", cv, lWhere, null );
    }

    public void finish(ClassJob vJob) {

        // Removes every row of the job's type, not only the row with this job's id, and logs how
        // many went.
        int nb = this.database.delete("job", "job_type = ? ", new String[]{String.valueOf(vJob.getJobType())});
        Log.v( "etchetag "," nb of job finished and deleted " + nb);
    }

    @Nullable
    public boolean hasJobByType(int vJobType) {

        // Only the row count matters here, so all columns are fetched and none are read.
        Cursor c = this.database.query("job", null,
                "job_type =? ",
                new String[]{String.valueOf(vJobType)}, null, null, null);

        boolean hasjobByType = c.getCount()>0;
        c.close();

        return hasjobByType;
    }

    public void setLastExecutionTime(int type) {

        ContentValues args = new ContentValues();
        args.put("last_execution", DateUtility.getNowTimestamp());

        this.database.update("job",args, "job_type =? " , new String[]{String.valueOf(type)});

    }

    /**
     * Returns false without writing when no row of the type exists. Otherwise it overwrites
     * is_exponential and initial_delay, resets nb_retry to 0, keeps last_execution, and returns
     * true if at least one row changed.
     */
    public boolean modify(ClassJob vJob) {

        if (!hasJobByType(vJob.getJobType())) return false;

        String lWhere = "job_type = " + vJob.getJobType();

        ContentValues args = new ContentValues();

        args.put("is_exponential", vJob.isExponential());
        args.put("nb_retry", 0);
        args.put("initial_delay", vJob.getInitialDelay());

        return this.database.update("job", args, lWhere, null )>0;
    }
}
