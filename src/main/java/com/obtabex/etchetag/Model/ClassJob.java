/*
 * Describes one scheduled background job: a type code taken from the constants, the time of its
 * last execution, a retry count, whether its delay grows exponentially, an initial delay and a
 * forced flag. needNetwork tells from the type alone whether the job needs connectivity. The class
 * is Serializable, so a job can be passed or stored as a whole object.
 */
package com.obtabex.etchetag.Model;

import java.io.Serializable;

public class ClassJob implements Serializable {
    public static final int JOB_TYPE_REQUEST_ZIP = 1;
    public static final int JOB_TYPE_JSON_DOWNLOAD = 3;
    public static final int JOB_TYPE_JSON_UPLOAD = 7;
    public static final int JOB_TYPE_SEND_CONSTANTE_VALUE = 5;
    public static final int JOB_TYPE_CLOTURE_AUTO = 8;
    public static final int JOB_TYPE_DATA_PURGE = 6;
    public static final int JOB_TYPE_CONSO_DATA = 9;
    public static final int JOB_TYPE_GET_KEY_V3_UPDATE = 10;


    /**
     * 4*60*60 = 14400 and 24*60*60 = 86400.
     */
    public static final int MAX_DELAY = 4 * 60 * 60;
    public static final int PURGE_INITIAL_DELAY = 24 * 60 * 60;

    private long id;
    private int jobType;
    private int lastExecution;
    private int nbRetry;
    private boolean isExponential;
    private int initialDelay;
    /**
     * False unless set through the four-argument constructor or setForced.
     */
    private boolean isForced = false;


    /**
     * Leaves every field at zero or false, including jobType, which matches none of the type
     * constants.
     */
    public ClassJob() {
    }

    public ClassJob(int jobType, boolean isExponential, int initialDelay) {
        super();
        this.jobType = jobType;
        this.isExponential = isExponential;
        this.initialDelay = initialDelay;
    }

    public ClassJob(int jobType, boolean isExponential, int initialDelay, boolean isForced) {
        super();
        this.jobType = jobType;
        this.isExponential = isExponential;
        this.initialDelay = initialDelay;
        this.isForced = isForced;

    }

    /**
     * Restores a job with its id, last execution and retry count; isForced is not a parameter, so
     * it stays false.
     */
    public ClassJob(long id, int jobType, int lastExecution, int nbRetry, boolean isExponential, int initialDelay) {
        super();
        this.id = id;
        this.jobType = jobType;
        this.lastExecution = lastExecution;
        this.nbRetry = nbRetry;
        this.isExponential = isExponential;
        this.initialDelay = initialDelay;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getJobType() {
        return jobType;
    }

    public void setJobType(int jobType) {
        this.jobType = jobType;
    }

    public int getLastExecution() {
        return lastExecution;
    }

    public void setLastExecution(int lastExecution) {
        this.lastExecution = lastExecution;
    }

    public int getNbRetry() {
        return nbRetry;
    }

    public void setNbRetry(int nbRetry) {
        this.nbRetry = nbRetry;
    }

    public boolean isExponential() {
        return isExponential;
    }

    public void setIsExponential(boolean isPeriodic) {
        this.isExponential = isPeriodic;
    }

    public int getInitialDelay() {
        return initialDelay;
    }

    public void setInitialDelay(int initialDelay) {
        this.initialDelay = initialDelay;
    }

    // Les jobs purge, clôture auto et conso data s'exécutent sans réseau
    public boolean needNetwork(){
        // Any type not in this list, including codes with no constant such as 2 or 4, is treated
        // as needing the network.
        return jobType != JOB_TYPE_DATA_PURGE
                && jobType != JOB_TYPE_CLOTURE_AUTO
                && jobType != JOB_TYPE_CONSO_DATA;
    }

    public boolean isForced() {
        return isForced;
    }

    public void setForced(boolean forced) {
        isForced = forced;
    }
}
