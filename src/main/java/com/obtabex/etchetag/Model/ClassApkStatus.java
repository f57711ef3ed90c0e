/*
 * Tracks the state of an application update and drives its download through Android's
 * DownloadManager. downloadApkIfNecessary builds the download URL from the platform URL and a
 * version folder. It then checks the installed version, external storage, an existing temp file
 * and the downloads already queued before it enqueues a request. Each outcome is recorded through
 * ClassApkStatusDataSource, and user messages are posted as ToastMessageFromBackend events on
 * EventBus. getPercentLoaded and getUriDownloadedApk work from the public fields, which callers
 * set beforehand. As an Uploadable, the object encodes its target version, its status and the
 * parameters ack id as JSON.
 */
package com.obtabex.etchetag.Model;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.obtabex.etchetag.Events.ToastMessageFromBackend;
import com.obtabex.etchetag.Utils.DateUtility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ClassApkStatus implements Uploadable {
    private static final String LOG_TAG = ClassApkStatus.class.getSimpleName();
    /**
     * Folder suffixes appended to the platform URL. With the switch in downloadApkIfNecessary as
     * written, only STD_DOWNLOAD_PATH is selected.
     */
    public static final String DM_DOWNLOAD_PATH="apk/dm/";
    public static final String WIKO_DOWNLOAD_PATH="apk/wiko/";
    public static final String ORD_DOWNLOAD_PATH="apk/ordago/";
    public static final String AT_DOWNLOAD_PATH="apk/at/";
    public static final String ARAMIS_DOWNLOAD_PATH="apk/aramis/";
    public static final String LTS_DOWNLOAD_PATH="apk/lts/";
    public static final String SARAN_DOWNLOAD_PATH="apk/saran/";
    public static final String AZU_DOWNLOAD_PATH="apk/azu/";
    public static final String AIX_DOWNLOAD_PATH="apk/aix/";
    public static final String STD_DOWNLOAD_PATH="apk/std/";

    /**
     * Public state read directly by the methods below. version_to_download drives the file names,
     * the URL and the up-to-date checks, and idDownload selects the DownloadManager entry whose
     * progress is reported.
     */
    public float percent_downloaded;
    public int download_retry;
    public int downloading_status;
    public int install_retry;
    public long install_popup_timestamp;
    public int version_to_download;
    public long idDownload;

    public ClassApkStatus() {
        ;
    }

    /**
     * The name is the current time to the minute in DateUtility's time zone plus the target
     * version. For example, version 42 at 14:05 gives "<year>-<month>-<day>-14-05_42.apk". Two
     * calls in the same minute for the same version produce the same name, which
     * downloadApkIfNecessary treats as a download that already happened.
     */
    public String getTempNameForDownload() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
        df.setTimeZone(DateUtility.getTimeZone());
        GregorianCalendar currentCal = new GregorianCalendar();
        String datenowString = df.format(currentCal.getTime());
        return   datenowString + "_" + version_to_download + ".apk";
    }

    /**
     * Returns true only in the MEDIA_MOUNTED state, so read-only or absent storage reports false.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
            return true;
        return false;
    }

    /**
     * Looks up the entry for idDownload and computes bytes so far times 100, divided by the total
     * size, using whole-number division. For example, 3,000 of 8,000 bytes gives 300,000 / 8,000 =
     * 37. Multiplying first keeps the precision, and long arithmetic holds the product. The result
     * is 0 when no entry exists or the total is not yet known (0 or less).
     */
    public int getPercentLoaded(Context context) {
        long downloadPercent = 0;

        DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(idDownload);
        Cursor cursor = mgr.query(q);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            long bytes_downloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            downloadPercent = bytes_downloaded * 100;
            long bytes_total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            if (bytes_total > 0)
                downloadPercent = downloadPercent / bytes_total;
            else
                downloadPercent = 0;
        }
        cursor.close();

        return (int) downloadPercent;
    }

    /**
     * Builds a Uri for "<version>.apk" in an APK folder at the external storage root. It returns
     * null when the root is unavailable or when building the Uri throws.
     */
    public Uri getUriDownloadedApk(Context context) {
        String apkFilename=version_to_download +".apk";

        Uri uriDownloadedFile = null;
        File fileRootDirectory = Environment.getExternalStorageDirectory();

        if (fileRootDirectory == null) {
            Log.e("etchetag", LOG_TAG + " / getUriDownloadedFile - External storage not accessible");
        } else {
            try {
                File fileDirectory = new File(fileRootDirectory, "APK" );
                File outputFileAPK = new File(fileDirectory, apkFilename);
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
                    uriDownloadedFile = FileProvider.getUriForFile(context,
                            "com.obtabex.etchetag.Utils.GenericFileProvider", new File(outputFileAPK.getAbsolutePath()));
                } else {
                    uriDownloadedFile = Uri.parse("file://" + outputFileAPK.getPath());
                }
            } catch (Exception e) {
                Log.e("etchetag", LOG_TAG + " / getUriDownloadedFile - cannot build uri for downloaded apk " + e);
            }
        }
        return uriDownloadedFile;
    }

    public boolean isUpToDate(Context context) {
        int installed_version=Parameters.getCurrentVersion(context);
        // Up to date when the target is not newer. For example, target 41 with 42 installed gives
        // true, while target 43 gives false.
        return (version_to_download<=installed_version);
    }

    public void downloadApkIfNecessary(Context context) {
        Log.v("etchetag", LOG_TAG + " / downloadApkIfNecessary - start");

        Parameters parameters=Parameters.getInstance();
        String apk_url=parameters.getPlatformUrlWithDataPush();

        String apk_path;
        // APK folder of this build's flavor
        switch ("std") {
            case "dm": apk_path= apk_url+DM_DOWNLOAD_PATH; break;
            case "wiko": apk_path= apk_url+WIKO_DOWNLOAD_PATH; break;
            case "ordago": apk_path= apk_url+ORD_DOWNLOAD_PATH; break;
            case "at": apk_path= apk_url+AT_DOWNLOAD_PATH; break;
            case "aramis": apk_path= apk_url+ARAMIS_DOWNLOAD_PATH; break;
            case "lts": apk_path= apk_url+LTS_DOWNLOAD_PATH; break;
            case "saran": apk_path= apk_url+SARAN_DOWNLOAD_PATH; break;
            case "azu": apk_path= apk_url+AZU_DOWNLOAD_PATH; break;
            case "aix": apk_path= apk_url+AIX_DOWNLOAD_PATH; break;
            default: apk_path= apk_url+STD_DOWNLOAD_PATH; break;

        }
        // The remote file is the platform URL, then the folder, then the version and ".zip", for
        // example "<platform>apk/std/42.zip".
        String apkFilename=apk_path+version_to_download +".zip";
        String tmpDownloadFile= getTempNameForDownload();

        // try to get local version
        int installed_version=Parameters.getCurrentVersion(context);
        // A negative installed version means it could not be read, so nothing is downloaded or
        // recorded.
        if (installed_version<0) {
            Log.e("etchetag", LOG_TAG + " / downloadApkIfNecessary - Exception on version retrieve --> should not happen");
            //cannot get my version
            EventBus.getDefault().post(new ToastMessageFromBackend("Impossible de récupérer la version actuelle.", Toast.LENGTH_LONG));
            return;
        }

        // check if version to download is not older
        if ((version_to_download>=0)&&(version_to_download<=installed_version)) {
            Log.e("etchetag", LOG_TAG + " / downloadApkIfNecessary - Apk version is up to date --> no need to download this one");
            ClassApkStatusDataSource apkStatusDataSource = new ClassApkStatusDataSource();
            apkStatusDataSource.open();
            apkStatusDataSource.setInstalled();
            apkStatusDataSource.close();
            EventBus.getDefault().post(new ToastMessageFromBackend("Version déjà installée.", Toast.LENGTH_LONG));
            return;
        }

        if (!isExternalStorageWritable()) {
            Log.e("etchetag", LOG_TAG + " /  downloadApkIfNecessary - external storage not writable --> no way to download apk");
            EventBus.getDefault().post(new ToastMessageFromBackend("Impossible de télécharger la nouvelle version. Pas de stockage disponible.", Toast.LENGTH_LONG));
            return;
        }

        // The directory is created so that the existence check below has a path. The actual
        // download destination is the app's external Downloads folder, using the same file name.
        String tmpDirectoryPath = Environment.getExternalStorageDirectory()+"/tmpAPK/";
        File downloadTmpDir = new File(tmpDirectoryPath);
        downloadTmpDir.mkdirs();
        File  apkTmpFile = new File(downloadTmpDir,tmpDownloadFile);

        // Because the name changes every minute, an existing file means this version was already
        // fetched within the current minute. The attempt is stored as failed and the user is told
        // to wait.
        if (apkTmpFile.exists()) {
            Log.e("etchetag", LOG_TAG + " / downloadApkIfNecessary - Apk download tmp file "+apkTmpFile.getAbsolutePath()+" exist ! --> should not happen");
            ClassApkStatusDataSource apkStatusDataSource = new ClassApkStatusDataSource();
            apkStatusDataSource.open();
            apkStatusDataSource.setDownloadFailed();
            apkStatusDataSource.close();
            EventBus.getDefault().post(new ToastMessageFromBackend("Version téléchargée il y a moins d'une minute. Veuillez attendre une minutre avant de la re-télécharger.", Toast.LENGTH_LONG));
            return;
        }
        try {
            DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            // only pending, running, paused or finished downloads
            query.setFilterByStatus(DownloadManager.STATUS_PENDING|DownloadManager.STATUS_PAUSED|DownloadManager.STATUS_RUNNING|DownloadManager.STATUS_SUCCESSFUL);
            Cursor cur = mgr.query(query);

            boolean downloadInProgress=false;
            final int columnLocalUri = cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
            cur.moveToFirst();
            // Compares every matching download's local path with the destination this request
            // would use. Any single match is enough, because the result accumulates with ||.
            while (!cur.isAfterLast()) {
                String fichierEnCours=null;
                String localStringUri= cur.getString(columnLocalUri);
                if (localStringUri!=null) {
                    Uri localUri=Uri.parse(localStringUri);
                    File currentFile= new File(localUri.getPath());
                    fichierEnCours = currentFile.getAbsolutePath();
                }
                Log.v("etchetag", LOG_TAG + " " + apkTmpFile + " ficherEnCours " + fichierEnCours);
                downloadInProgress = downloadInProgress || (new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkTmpFile.getName()).getAbsolutePath().equals(fichierEnCours));
                cur.moveToNext();
            }
            cur.close();

            if (downloadInProgress) {
                Log.e("etchetag", LOG_TAG + " / downloadApkIfNecessary - Apk already downloading ! --> should not happen");
                // Returns without changing the stored status or posting a message.
                return; // already downloading
            }

            Log.v("etchetag", LOG_TAG + " / downloadApkIfNecessary - Have to download : starting download thread");

            Uri source = Uri.parse(apkFilename);

            DownloadManager.Request request = new DownloadManager.Request(source);
            // Float.toString on the int version yields, for example, "42.0".
            request.setTitle("updated app apk " + Float.toString(version_to_download));
            request.setDescription("the new version is available");
            // save file in the app's external Downloads directory
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, apkTmpFile.getName());

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.allowScanningByMediaScanner();
            // enqueue returns an id right away while the system service carries out the download.
            // The id goes to setDownloading; the local variable with the same name hides the field
            // here.
            long idDownload = mgr.enqueue(request);
            ClassApkStatusDataSource apkStatusDataSource = new ClassApkStatusDataSource();
            apkStatusDataSource.open();
            apkStatusDataSource.setDownloading(idDownload);
            apkStatusDataSource.close();
        } catch (Exception e) {
            // Any exception while querying or enqueueing stores the attempt as failed and shows a
            // generic error.
            Log.e("etchetag", LOG_TAG + " / downloadApkIfNecessary - exception while downloading apk "+e) ;
            ClassApkStatusDataSource apkStatusDataSource = new ClassApkStatusDataSource();
            apkStatusDataSource.open();
            apkStatusDataSource.setDownloadFailed();
            apkStatusDataSource.close();
            EventBus.getDefault().post(new ToastMessageFromBackend("Impossible de télécharger la nouvelle version.", Toast.LENGTH_LONG));
        }
    }

    @Override
    public ClassUpload getClassUpload() {

        // Upload descriptor of type DATATYPE_APK_STATUS with id 0.
        return new ClassUpload(ClassUpload.DATATYPE_APK_STATUS, 0L);
    }

    @Override
    public JSONObject getJSONEncode(Context context, String codeService, String version) {
        Parameters parameters = Parameters.getInstance();

        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("version", version_to_download);
            jsonobj.put("status", downloading_status);
            jsonobj.put("ack_id", parameters.getAckId());
            jsonobj.put("codeService", codeService);
        } catch (Exception  e) {
            jsonobj = null;
        }
        return jsonobj;
    }


}
