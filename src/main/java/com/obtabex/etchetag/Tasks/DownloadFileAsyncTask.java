/*
 * Downloads the file named by the last path segment of a URL and asks the system to install it
 * from the APK folder in external storage, showing a wait dialog meanwhile. onPreExecute shows the
 * dialog on the UI thread, doInBackground downloads the file and sends the install intent, and
 * onPostExecute dismisses the dialog. The Context and the dialog are held only through weak
 * references, so each use checks that they are still reachable. If the Context is gone, nothing is
 * downloaded, but the dialog is still dismissed when it is reachable.
 */
package com.obtabex.etchetag.Tasks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.obtabex.etchetag.Utils.HttpUtility;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;

public class DownloadFileAsyncTask extends AsyncTask<URL, Integer, Void> {

    private static final String LOG_TAG = DownloadFileAsyncTask.class.getSimpleName();
    /**
     * Weak, so a running download does not keep a closed screen in memory.
     */
    private final WeakReference<Context> mWeakContext;
    /**
     * Stays null when the Context was gone before the task started; onPostExecute checks for that.
     */
    private WeakReference<AlertDialog> mAlert;
    /**
     * Written and read only in doInBackground.
     */
    private String mFileName;

    public DownloadFileAsyncTask(Context c) {
        mWeakContext = new WeakReference<>(c);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mWeakContext.get() != null) {
            Context context = mWeakContext.get();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle("Téléchargement en cours");
            alertDialogBuilder.setMessage("Veuillez patienter …");
            // The builder is local, so only this weak reference points at the dialog once
            // onPreExecute returns.
            mAlert = new WeakReference<>(alertDialogBuilder.create());
            if (mAlert.get() != null) {
                mAlert.get().show();
            }
        }
    }

    @Override
    protected Void doInBackground(URL... params) {

        if (params.length == 0) {
            return null;
        }
        // We need the url
        URL url = params[0];

        // Define filename (from url)
        mFileName = url.toString().substring(url.toString().lastIndexOf('/') + 1);

        Log.v("etchetag", LOG_TAG + "Start download of file" + url + " " + mFileName);
        // Checked before the download because the Context is passed to HttpUtility.
        if (mWeakContext.get() != null) {
            // We start to download it
            long nbByteDownloaded = HttpUtility.downloadFileFromUrl(url, mFileName, mWeakContext.get());
            Log.v("etchetag", LOG_TAG + "Download completed");

            // When download is ok, we launch install activity
            if (nbByteDownloaded > 0) {
                File externalStorage = Environment.getExternalStorageDirectory();
                if (externalStorage == null) {
                    Log.e("etchetag", LOG_TAG + " External storage not accessible");
                    return null;
                }
                // Define location to store file
                File outputDir = new File(externalStorage, "APK");
                if (!outputDir.exists()) {
                    outputDir.mkdir();
                }

                // Get location where file is downloaded
                File downloadedFile = new File(outputDir, mFileName);
                // Only logs; the intent is sent whether or not the file is found.
                if (downloadedFile.exists()) {
                    Log.v("etchetag", LOG_TAG + " file exist with size: " + downloadedFile.length());
                } else {
                    Log.v("etchetag", LOG_TAG + " file doesn't exist ");
                }
                // Start installation intent
                Intent intentInstall = new Intent(Intent.ACTION_VIEW);
                // Checked again because the Context can be collected during a long download.
                if (mWeakContext.get() == null) {
                    return null;
                }
                Uri uri;
                if (android.os.Build.VERSION.SDK_INT > 23) {
                    //permet d'éviter FileUriExposedException sur api sup 23
                    uri = FileProvider.getUriForFile(mWeakContext.get(), "com.obtabex.etchetag.Utils.GenericFileProvider", new File(downloadedFile.getAbsolutePath()));
                    intentInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intentInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Log.v("etchetag", LOG_TAG + " " + uri.getPath());
                } else {
                    uri = Uri.parse("file://" + downloadedFile.getAbsolutePath());
                }
                // A missing installer or any other start failure is logged and ends the task.
                try {
                    intentInstall.setDataAndType(uri, "application/vnd.android.package-archive");
                    mWeakContext.get().startActivity(intentInstall);
                } catch (Exception e) {
                    Log.v("etchetag", LOG_TAG + "" + e);
                    return null;
                }
            } else {
                Log.e("etchetag", LOG_TAG + "Error during download");
            }

            return null;
        } else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The dialog may already be collected or dismissed, so both cases are checked before
        // dismissing.
        if (mAlert != null && mAlert.get() != null) {
            if (mAlert.get().isShowing()) {
                mAlert.get().dismiss();
            }
        }
    }



}
