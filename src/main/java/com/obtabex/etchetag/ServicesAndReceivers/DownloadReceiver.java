/*
 * Reacts to a DownloadManager broadcast about an app update archive. It looks up the download by
 * id and ignores it unless that id matches idDownload in the stored apk status record. It then
 * maps the download status onto that record. A successful download goes to unzipApkFile, which
 * extracts "<version>.apk" into an APK folder on external storage and reads "<version>.txt" as a
 * changelog. It then marks the record successful and queues an upload entry built from it. A null
 * path, a missing file, a failed extraction and a failed download each call incrementDownloadCount
 * instead.
 */
package com.obtabex.etchetag.ServicesAndReceivers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.obtabex.etchetag.Model.ClassApkStatus;
import com.obtabex.etchetag.Model.ClassApkStatusDataSource;
import com.obtabex.etchetag.Model.ClassUploadDataSource;
import com.obtabex.etchetag.Utils.HttpUtility;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadReceiver extends BroadcastReceiver {

    private final static String LOG_TAG = DownloadReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("etchetag", LOG_TAG + " / onReceive ");

        Cursor cur = null;
        try{
            // A missing extra gives -1. The query then matches no row, moveToFirst returns false
            // and nothing is updated.
            long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,-1);
            DownloadManager mgr=(DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadID);
            cur = mgr.query(query);

            // column for the download status
            int indexStatus = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
            // get the download local uri
            int indexUriname = cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);

            if (cur.moveToFirst()) {

                String fileUri;
                ClassApkStatusDataSource apkStatusDataSource = new ClassApkStatusDataSource();
                apkStatusDataSource.open();
                ClassApkStatus apkStatus = apkStatusDataSource.getApkStatus();
                apkStatusDataSource.close();
                //controle si l'id est le bon
                if (apkStatus.idDownload != downloadID) {
                    if(cur!=null)
                        cur.close();
                    return;
                }

                int status = cur.getInt(indexStatus);
                if (cur.getString(indexUriname) != null) {
                    // COLUMN_LOCAL_URI holds a URI string. Uri.parse(...).getPath() drops the
                    // scheme to leave a filesystem path for File.
                    File file = new File(Uri.parse(cur.getString(indexUriname)).getPath());
                    fileUri = file.getAbsolutePath();
                }
                else {
                    fileUri = null;
                }
                Log.v("etchetag" ,LOG_TAG + " fileUri " + fileUri);

                // Paused and pending/running only record progress. Only the successful and failed
                // cases change the retry count or trigger extraction.
                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                        Log.v("etchetag" ,LOG_TAG + " / onReceive - Download paused");
                        apkStatusDataSource.open();
                        apkStatusDataSource.setDownloadPaused();
                        apkStatusDataSource.close();
                        break;
                    case DownloadManager.STATUS_PENDING:
                    case DownloadManager.STATUS_RUNNING:
                        Log.v("etchetag" ,LOG_TAG + " / onReceive - Download running");
                        apkStatusDataSource.open();
                        apkStatusDataSource.setDownloading();
                        apkStatusDataSource.close();
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:

                        Log.v("etchetag" ,LOG_TAG + " / onReceive - Download success");
                        // -- STEP 1 : check file filled
                        if (fileUri == null) {
                            Log.e("etchetag", LOG_TAG + " / onReceive - filename is null --> should not happen ");
                            // reinit download
                            apkStatusDataSource.open();
                            apkStatusDataSource.incrementDownloadCount();
                            apkStatusDataSource.close();
                            break;
                        }
                        // -- STEP 2 : check file exist
                        File fileDownloaded = new File(fileUri);
                        if (!fileDownloaded.exists()) {
                            Log.e("etchetag", LOG_TAG + " / onReceive - file downloaded not exist --> should not happen" );
                            // reinit download
                            apkStatusDataSource.open();
                            apkStatusDataSource.incrementDownloadCount();
                            apkStatusDataSource.close();
                            break;
                        }

                        // -- STEP 4 : Unzip apk file
                        else if(!unzipApkFile(fileDownloaded, apkStatus.version_to_download)){
                            Log.e("etchetag" ,LOG_TAG + " / onReceive - file downloaded not well extracted --> should not happen");
                            // reinit download
                            apkStatusDataSource.open();
                            apkStatusDataSource.incrementDownloadCount();
                            apkStatusDataSource.close();
                        }
                        break;
                    case DownloadManager.STATUS_FAILED:
                        Log.e("etchetag" ,LOG_TAG + " / onReceive - Download fail");
                        apkStatusDataSource.open();
                        apkStatusDataSource.incrementDownloadCount();
                        apkStatusDataSource.close();
                        break;
                }
            }
            // Reached both after the switch and when the cursor has no row.
            if(cur!=null)
                cur.close();

        }
        catch (Exception e){
            Log.e("etchetag", "download receiver - error in downloading update thread");
            e.printStackTrace();
            // The isClosed check avoids closing twice if the exception happened after a close.
            if (cur != null && !cur.isClosed())
                cur.close();
        }
    }

    /**
     * Returns true only if an entry named "<version>.apk" was written, the file exists afterwards
     * and the status was updated. Example: version 42 looks for "42.apk" and "42.txt" ignoring
     * case, so "42.APK" matches. "dir/42.apk" does not match, because getName includes the entry's
     * folder path.
     */
    public boolean unzipApkFile(File zipFile, int version) {
        String apkFilename = version + ".apk";
        String changeLogFilename = version + ".txt";
        String changeLog = "";
        File extractedZipApkFile;
        boolean apkFoundedInZip = false;

        // -- check SD card access
        File externalStorage = Environment.getExternalStorageDirectory();
        if (externalStorage == null) {
            Log.e("etchetag" ,LOG_TAG + " / unzipApkFile - External storage not accessible");
            return false;
        }
        // The destination is the top-level "APK" directory of external storage. mkdir only creates
        // this one level.
        File obtaBexRepository = new File(externalStorage, "APK");
        // -- Create if necessary APK repository
        if (!obtaBexRepository.exists()) {
            if (!obtaBexRepository.mkdir())
                return false;
        }
        // -- Create apk file in APK repository
        extractedZipApkFile = new File(obtaBexRepository, apkFilename);

        // -- Extract APK file from zip archive
        final int BUFFER = 1024;
        FileInputStream FInputStream;
        try {
            FInputStream = new FileInputStream(zipFile);
        }
        catch (IOException e) {
            Log.e("etchetag" ,LOG_TAG + " / unzipApkFile - IOException on file apk zipped :" + e.getMessage());
            return false;
        }
        // Closing this stream in the finally block also closes the underlying FileInputStream.
        ZipInputStream ZInputStream = new ZipInputStream(FInputStream);
        BufferedOutputStream out = null;
        try {
            ZipEntry ZEntry = ZInputStream.getNextEntry();
            while (ZEntry != null) {
                String zipEntryFileName = ZEntry.getName();
                if (zipEntryFileName.equalsIgnoreCase(apkFilename)) {
                    apkFoundedInZip = true;
                    out = new BufferedOutputStream(new FileOutputStream(extractedZipApkFile));
                    byte b[] = new byte[BUFFER];
                    int n;
                    // ZipInputStream.read returns -1 at the end of the current entry, not the
                    // whole archive, so this loop copies exactly one entry's bytes.
                    while ((n = ZInputStream.read(b)) != -1) {
                        out.write(b, 0, n);
                    }
                    out.close();
                    // out is cleared so the catch block does not close an already closed stream.
                    out = null;
                }
                else if (zipEntryFileName.equalsIgnoreCase(changeLogFilename)) {
                    // If several entries match, the last one read wins; with no changelog entry,
                    // changeLog stays an empty string.
                    changeLog = HttpUtility.convertStreamToString(ZInputStream);
                }
                ZEntry = ZInputStream.getNextEntry();
            }
        }
        catch (Exception e) {
            Log.e("etchetag" ,LOG_TAG + " / unzipApkFile - IOException on file apk zipped :" + e.getMessage());
            // Closes a partially written output file when an error happens in the middle of the
            // copy.
            try { if (out != null) out.close(); } catch (Exception e2) {}
            return false;
        }
        finally {
            try { ZInputStream.close(); } catch (Exception e) {}
        }

        // -- STEP 5 : Check extracted APK File
        if (!apkFoundedInZip) {
            Log.e("etchetag" ,LOG_TAG + " / unzipApkFile - No APK file found in zip");
            return false;
        }
        // Checks the written file after the stream has been closed.
        if (!extractedZipApkFile.exists()) {
            Log.e("etchetag" ,LOG_TAG + " / unzipApkFile - APK file not extracted correctly");
            return false;
        }

        //set status download successfull and queue its upload entry
        ClassApkStatusDataSource apkStatusDataSource = new ClassApkStatusDataSource();
        apkStatusDataSource.open();
        // The changelog text, possibly empty, is stored with the success status. The record is
        // then re-read so the upload entry reflects the new state.
        apkStatusDataSource.setDownloadSuccessfull(changeLog);
        ClassApkStatus classApkStatus = apkStatusDataSource.getApkStatus();
        apkStatusDataSource.close();

        // The upload entry is only queued when the re-read status record exists.
        if (classApkStatus != null) {
            ClassUploadDataSource uploadDataSource = new ClassUploadDataSource();
            uploadDataSource.open();
            uploadDataSource.add(classApkStatus.getClassUpload());
            uploadDataSource.close();
        }

        return true;
    }
}
