/*
 * Reads and updates the status row of the apk_status table, which tracks downloading and
 * installing an application package: target version, download status, progress, download id, retry
 * counters, change log and the time for the install popup. Call open() first, because every method
 * uses the database handle it gets from DatabaseManager; close() releases that handle there. No
 * update has a where clause, so each one writes every row of the table, and the reads take only
 * the first row. incrementDownloadCount() sets the status to failed, and from the third attempt on
 * to error, which also queues the row's upload record through ClassUploadDataSource.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ClassApkStatusDataSource {

    /**
     * Calendar field numbers passed to addInstallPopupTimestampIntervall as the unit of the delay.
     */
    public static final int DELAY_TYPE_DAY  = Calendar.DAY_OF_YEAR;
    public static final int DELAY_TYPE_HOUR     = Calendar.HOUR_OF_DAY;
    public static final int DELAY_TYPE_MINUTE  = Calendar.MINUTE;

    private static final String TABLE_APKSTATUS = "apk_status";

    // Database fields
    private SQLiteDatabase database;

    //open database
    public void open() throws SQLException {
        // The field stays null until this runs, so any query or update made before it throws a
        // NullPointerException.
        database = DatabaseManager.getInstance().openDatabase();
    }

    //close database
    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * retourne un apkStatus
     * @return L'apkStatus
     */
    public ClassApkStatus getApkStatus() {

        ClassApkStatus cApkStatus = null;
        String lReq = "1";
        // Limit "1" keeps at most one row. With an empty table the cursor starts after the last
        // row, the loop body never runs and null is returned.
        Cursor cursor = database.query(TABLE_APKSTATUS, Table_APK_Status.ALL_COLUMNS, null, null, null, null, null, lReq);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            cApkStatus = cursorToApkStatus(cursor);
            break;
        }
        // make sure to close the cursor
        cursor.close();
        return cApkStatus;
    }

    /**
     * Set la version a downloader
     *
     * @param vApkVersion la version
     * @return True ou false
     */
    public boolean setVersionToDownload(int vApkVersion) {

        ClassApkStatus cApkStatus = getApkStatus();

        // Asking again for the version already stored keeps its progress and counters. The
        // exception is the error status, where the row is reset below just as for a new version.
        if (cApkStatus != null && cApkStatus.version_to_download == vApkVersion
                && cApkStatus.downloading_status != Table_APK_Status.STATUS_ERROR)
            return true;

        ContentValues valeurs = new ContentValues();

        valeurs.put("version_to_download",vApkVersion);
        valeurs.put("download_id",0);         // efface le download ID a chaque changement de version
        valeurs.put("downloading_status", Table_APK_Status.STATUS_WAITING);
        valeurs.put("percent_downloaded",0);
        // Both retry counters restart at zero for the new version, so incrementDownloadCount
        // counts again from 1.
        valeurs.put("install_retry",0);
        valeurs.put("download_retry",0);

        valeurs.put("version_change_log", "");  // efface le change log

        // Returns true when at least one row changed, and false when the table has no row.
        return database.update(TABLE_APKSTATUS, valeurs, null, null) > 0;
    }

    /**
     * Set le % downloaded
     *
     * @return True ou false
     */
    public boolean setPercentDownloaded(float vPercentDownloaded) {
        ContentValues valeurs = new ContentValues();

        valeurs.put("percent_downloaded", vPercentDownloaded);
        return database.update(TABLE_APKSTATUS, valeurs, null, null) > 0;
    }

    /**
     * Set installation terminee
     *
     * @return True ou false
     */
    public boolean setInstalled() {
        return setDownloadStatus(Table_APK_Status.STATUS_INSTALLED);
    }

    /**
     * Set downloading Failed
     *
     * @return True ou false
     */
    public boolean setDownloadFailed() {
        return setDownloadStatus(Table_APK_Status.STATUS_FAILED);
    }

    /**
     * Set downloading Successfull
     *
     * @return True ou false
     */
    public boolean setDownloadSuccessfull(String vVersionChangeLog) {
        // Also clears install_popup_timestamp and install_retry and stores the change log, which
        // setVersionToDownload and setDownloading otherwise blank out.
        ContentValues valeurs = new ContentValues();

        valeurs.put("downloading_status", Table_APK_Status.STATUS_DOWNLOADED);
        valeurs.put("install_popup_timestamp", 0);
        valeurs.put("version_change_log", vVersionChangeLog);
        valeurs.put("install_retry", 0);

        return database.update(TABLE_APKSTATUS, valeurs, null, null) > 0;
    }

    /**
     * Set downloading Paused
     *
     * @return True ou false
     */
    public boolean setDownloadPaused() {
        return setDownloadStatus(Table_APK_Status.STATUS_PAUSED);
    }

    /**
     * Set downloading Error
     *
     * @return True ou false
     */
    public boolean setDownloadError() {
        // The status is written before the row is read back, so the upload entry is built from a
        // row already marked as error. The returned result reflects only the status update.
        boolean res = setDownloadStatus(Table_APK_Status.STATUS_ERROR);
        ClassApkStatus cApkStatus = getApkStatus();

        if (cApkStatus != null)
        {
            ClassUploadDataSource cUploadDST = new ClassUploadDataSource();
            cUploadDST.open();
            cUploadDST.add(cApkStatus.getClassUpload());
            cUploadDST.close();
        }

        return res;
    }

    /**
     * Shared by the setters that change only downloading_status, on every row.
     */
    private boolean setDownloadStatus(int vStatus)
    {
        ContentValues valeurs = new ContentValues();

        valeurs.put("downloading_status",vStatus);
        return database.update(TABLE_APKSTATUS, valeurs, null, null) > 0;
    }

    /**
     * Set downloading download ID
     *
     * @return True ou false
     */
    public boolean setDownloading(long vDownloadID) {
        ContentValues valeurs = new ContentValues();

        valeurs.put("downloading_status", Table_APK_Status.STATUS_DOWNLOADING);
        valeurs.put("download_id", vDownloadID);
        valeurs.put("version_change_log", "");

        return database.update(TABLE_APKSTATUS, valeurs, null, null) > 0;
    }

    /**
     * Set downloading
     *
     * @return True ou false
     */
    public boolean setDownloading() {
        return setDownloadStatus(Table_APK_Status.STATUS_DOWNLOADING);
    }

    public void incrementInstallCount()
    {
        // The increment is done in SQL, so the counter is read and written in one statement
        // without loading the row.
        String lReq = "UPDATE " + TABLE_APKSTATUS + " SET install_retry = 1 + install_retry";
        database.execSQL(lReq);
    }

    public int getDownloadCount()
    {
        String lReq = "1";
        String[] lCols = {"download_retry"};

        Cursor cursor = database.query(TABLE_APKSTATUS, lCols, null, null, null, null, null, lReq);

        // Stays 0 when the table is empty.
        int downloadCount = 0;
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            downloadCount = cursor.getInt(cursor.getColumnIndex("download_retry"));

            break;
        }
        cursor.close();
        return downloadCount;
    }

    public void incrementDownloadCount()
    {
        String lReq = "UPDATE " + TABLE_APKSTATUS + " SET download_retry = 1 + download_retry";
        database.execSQL(lReq);

        // The count is checked after the increment. The first and second calls set failed, and the
        // third and later calls set error. For example, retry 2 becomes 3, and 3 >= 3, so
        // setDownloadError runs.
        if (getDownloadCount() >= 3 )
            setDownloadError();
        else
            setDownloadFailed();
    }

    //met a jour le timestamp de l'install popup
    public boolean setInstallPopupTimestamp(long vDate)
    {
        ContentValues valeurs = new ContentValues();

        valeurs.put("install_popup_timestamp", vDate);
        return database.update(TABLE_APKSTATUS, valeurs, null, null) > 0;
    }

    //ajoute un jour au timestamp de l'install popup
    public boolean addInstallPopupTimestampOneDay()
    {
        return addInstallPopupTimestampIntervall(DELAY_TYPE_DAY, 1);
    }

    //ajoute une heure au timestamp de l'install popup
    public boolean addInstallPopupTimestampOneHour()
    {
        return addInstallPopupTimestampIntervall(DELAY_TYPE_HOUR, 1);
    }

    //ajoute une minute au timestamp de l'install popup
    public boolean addInstallPopupTimestampOneMinute()
    {
        return addInstallPopupTimestampIntervall(DELAY_TYPE_MINUTE, 1);
    }

    //ajoute au timestamp de l'install popup
    public boolean addInstallPopupTimestampIntervall(int vIntervall,int vNumberOfIntervals)
    {
        // Starts from the current time, not from the stored timestamp. With DELAY_TYPE_HOUR and 1,
        // the stored value is now plus 3,600,000 ms; a negative count moves it into the past.
        GregorianCalendar lDate = new GregorianCalendar();
        lDate.add(vIntervall, vNumberOfIntervals);

        return setInstallPopupTimestamp(lDate.getTime().getTime());
    }

    /**
     * Remplit une apkStatus a partir d'un cursor
     *
     * @param cursor Le cursor
     * @return L'apkStatus
     */
    private ClassApkStatus cursorToApkStatus(Cursor cursor) {
        // Columns are looked up by name, so the cursor must come from a query over
        // Table_APK_Status.ALL_COLUMNS. For a column the cursor lacks, getColumnIndex returns -1
        // and the read fails.
        ClassApkStatus cApkStatus = new ClassApkStatus();

        cApkStatus.version_to_download = cursor.getInt(cursor.getColumnIndex("version_to_download"));
        cApkStatus.downloading_status = cursor.getInt(cursor.getColumnIndex("downloading_status"));
        cApkStatus.percent_downloaded = cursor.getFloat(cursor.getColumnIndex("percent_downloaded"));
        cApkStatus.idDownload = cursor.getLong(cursor.getColumnIndex("download_id"));
        cApkStatus.download_retry = cursor.getInt(cursor.getColumnIndex("download_retry"));
        cApkStatus.install_retry = cursor.getInt(cursor.getColumnIndex("install_retry"));
        cApkStatus.install_popup_timestamp = cursor.getLong(cursor.getColumnIndex("install_popup_timestamp"));

        return cApkStatus;
    }
}
