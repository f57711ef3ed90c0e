/*
 * Shows the state of a pending application update as a banner with a status text, a progress bar
 * and one action button. startRefresh starts a Timer that posts mTicker to a Handler every five
 * seconds, so refresh runs on the view's creating thread; stopRefresh cancels it. refresh compares
 * the installed version with the stored update record. It either hides the banner or fills it for
 * the record's downloading status, giving the button a cancel, retry-download or install action.
 * The install prompt dialog reports back through the two listener callbacks at the end, and each
 * read or write of the record opens a new ClassApkStatusDataSource and closes it right after.
 */
package com.obtabex.etchetag.View.CustomViews;

import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obtabex.etchetag.Model.ClassApkStatus;
import com.obtabex.etchetag.Model.ClassApkStatusDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Model.Table_APK_Status;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.Dialog.ApkStatusDownloadDialogFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>ViewApkDownloadStatus class.</p>
 */
public class ViewApkDownloadStatus extends  RelativeLayout
        implements ApkStatusDownloadDialogFragment.NoticeDialogListener {

    private static final String LOG_TAG = ViewApkDownloadStatus.class.getSimpleName();

    /**
     * Refresh period in milliseconds: the first refresh runs at once, then one runs every 5 s.
     */
    private static final int TIME_TO_REFRESH = 5000;

    private TextView tvStatus;
    private Button btAction;
    private ProgressBar pbDownloadProgress;
    private FragmentActivity mActivity;
    private final Handler mHandler;
    private Timer mTimer;
    private final Runnable mTicker;
    /**
     * Built once and reused; refresh checks isAdded before showing it, so a tick does not add it a
     * second time.
     */
    private final ApkStatusDownloadDialogFragment dialogApkStatusDownload;

    /**
     * <p>Constructor for ViewApkDownloadStatus.</p>
     *
     * @param context a {@link android.content.Context} object.
     * @param attrs a {@link android.util.AttributeSet} object.
     */
    public ViewApkDownloadStatus(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The view needs a FragmentActivity context, possibly wrapped. The inflater lookup below and the dialog's
        // fragment manager both go through mActivity, which stays null otherwise.
        Context baseContext = context;
        // Example: a ContextThemeWrapper around the activity takes one step. A chain with no
        // FragmentActivity ends at its innermost context and leaves mActivity unassigned.
        while (baseContext instanceof ContextWrapper && !(baseContext instanceof FragmentActivity)) {
            baseContext = ((ContextWrapper) baseContext).getBaseContext();
        }
        if (baseContext instanceof FragmentActivity) {
            mActivity = (FragmentActivity) baseContext;
        }

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // This will "inflate" your component and make it accessible
        inflater.inflate(R.layout.apk_download_status, this);

        dialogApkStatusDownload = new ApkStatusDownloadDialogFragment();

        // The dialog is not dismissed by back press or by touches outside it.
        dialogApkStatusDownload.setCancelable(false);

        // Routes the dialog's choices to onApkStatusDownloadDialogInstallClick and
        // onApkStatusDownloadDialogDelayedClick below.
        dialogApkStatusDownload.setNoticeDialogListener(this);

        // Must follow the inflate call, since findViewById only sees children already attached to
        // this layout.
        retrieveGraphicalElements();

        // Bound to the Looper of the thread running the constructor. The Timer thread posts
        // mTicker here, so refresh touches views on that thread.
        mHandler = new Handler();
        mTicker = new Runnable() {
            public void run() {
                // Any exception from refresh is caught here so it does not leave the handler
                // callback; the next tick calls refresh again.
                try {
                    refresh();
                } catch (Exception e) {}
            }
        };
    }

    /**
     * <p>startRefresh.</p>
     */
    public void startRefresh() {
        // Ignored while a timer runs, so at most one timer posts refreshes.
        if (mTimer != null)
            return;

        mTimer = new Timer();

        // Timer.schedule with a period is fixed-delay: each run is timed from the actual start of
        // the previous run.
        mTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                mHandler.post(mTicker);
                            }
                        },
                0, TIME_TO_REFRESH);
    }

    /**
     * <p>stopRefresh.</p>
     */
    public void stopRefresh() {
        if (mTimer != null) {
            mTimer.cancel();
            // Cleared so startRefresh can build a new Timer, since a cancelled Timer cannot take
            // new tasks.
            mTimer = null;
        }
    }

    private void retrieveGraphicalElements() {

        tvStatus = (TextView) findViewById(R.id.text_status);
        btAction = (Button) findViewById(R.id.btActionAPK);
        pbDownloadProgress = (ProgressBar) findViewById(R.id.apkDownloadProgress);
    }

    /**
     * <p>refresh.</p>
     */
    public void refresh() {
        int installed_version = Parameters.getCurrentVersion(mActivity);
        ClassApkStatusDataSource apkStatusDataSource;
        ClassApkStatus apkStatus;

        // A version of zero or below is treated as unreadable and hides the banner.
        if (installed_version <= 0) {
            Log.e("etchetag", LOG_TAG + " / refreshApkDownloadStatus - exception on version retrieve: Should not happen");
            setVisibility(View.GONE);
            return;
        }

        apkStatusDataSource = new ClassApkStatusDataSource();

        apkStatusDataSource.open();

        // The data source is closed right after this single read; later steps use only the
        // returned object.
        apkStatus = apkStatusDataSource.getApkStatus();

        apkStatusDataSource.close();

        if (apkStatus == null) {
            Log.e("etchetag", LOG_TAG + " / refreshApkDownloadStatus - apkStatus null: Should not happen");
            setVisibility(View.GONE);
            return;
        }

        // Example: installed 41 with version_to_download 42 shows the banner. Installed 42 or 43
        // hides it and skips the status switch.
        if (installed_version >= apkStatus.version_to_download) {
            setVisibility(View.GONE);
            return;
        } else {
            setVisibility(View.VISIBLE);
        }

        // downloading_status holds the application's own status codes
        switch (apkStatus.downloading_status) {
            // Every branch except the default resets the button's text, visibility, listener and
            // clickability. Otherwise the same button would keep the previous tick's action.
            case Table_APK_Status.STATUS_WAITING:
                pbDownloadProgress.setVisibility(View.VISIBLE);
                pbDownloadProgress.setProgress(0);
                tvStatus.setText("Téléchargement en cours... 0%");
                btAction.setText("Annuler");
                btAction.setVisibility(View.VISIBLE);
                // A new listener is set on every tick; it replaces the previous one rather than
                // adding to it.
                btAction.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onCancelDownloadClick(v);
                    }
                });
                btAction.setClickable(true);
                setBackgroundColor(getResources().getColor(R.color.planning));
                break;
            case Table_APK_Status.STATUS_DOWNLOADING:
                // The same percentage drives both the bar and the text. For example, 37 puts the
                // bar at 37 and the text at Téléchargement en cours... 37%.
                int downloadPercent = apkStatus.getPercentLoaded(mActivity);
                pbDownloadProgress.setVisibility(View.VISIBLE);
                pbDownloadProgress.setProgress(downloadPercent);
                tvStatus.setText("Téléchargement en cours... " + downloadPercent +"%");
                btAction.setText("Annuler");
                btAction.setVisibility(View.VISIBLE);
                btAction.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onCancelDownloadClick(v);
                    }
                });
                btAction.setClickable(true);
                setBackgroundColor(getResources().getColor(R.color.planning));
                break;
            case Table_APK_Status.STATUS_DOWNLOADED:
                pbDownloadProgress.setVisibility(View.VISIBLE);
                pbDownloadProgress.setProgress(100);
                tvStatus.setText("Téléchargement terminé");
                // The stored retry count is zero-based and shown one-based: install_retry 0 shows
                // Installer 1/3, and 2 shows 3/3.
                String libelleInstallRetry = Integer.toString(apkStatus.install_retry + 1);
                btAction.setText("Installer " + libelleInstallRetry + "/3");
                btAction.setVisibility(View.VISIBLE);
                btAction.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {installNewVersion();}
                });
                btAction.setClickable(true);
                setBackgroundColor(getResources().getColor(R.color.planning));

                GregorianCalendar now = new GregorianCalendar();
                // Compares epoch milliseconds. The prompt appears once install_popup_timestamp has
                // passed, the install is not up to date and the dialog is not already added.
                if (apkStatus.install_popup_timestamp < now.getTime().getTime() && !apkStatus.isUpToDate(mActivity)
                        && !dialogApkStatusDownload.isAdded()) {
                    dialogApkStatusDownload.show(mActivity.getSupportFragmentManager(), "Installation");
                }
                break;
            case Table_APK_Status.STATUS_FAILED:
                tvStatus.setText("Erreur d'installation");
                // Example: download_retry 1 shows Télécharger 2/3.
                String libelleDownloadRetry = Integer.toString(apkStatus.download_retry + 1);
                btAction.setText("Télécharger " + libelleDownloadRetry + "/3");
                // INVISIBLE hides the bar but keeps its space in the layout, unlike GONE.
                pbDownloadProgress.setVisibility(View.INVISIBLE);
                btAction.setVisibility(View.VISIBLE);
                btAction.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {onDownloadApkClick(v);}
                });
                btAction.setClickable(true);
                setBackgroundColor(getResources().getColor(R.color.orange));
                break;
            case Table_APK_Status.STATUS_PAUSED:
                tvStatus.setText("Téléchargement en pause");
                pbDownloadProgress.setVisibility(View.VISIBLE);
                btAction.setText("");
                btAction.setVisibility(View.INVISIBLE);
                // Removing the listener and clearing clickability leaves the hidden button with no
                // action.
                btAction.setOnClickListener(null);
                btAction.setClickable(false);
                setBackgroundColor(getResources().getColor(R.color.planning));
                break;
            case Table_APK_Status.STATUS_ERROR:
                pbDownloadProgress.setVisibility(View.INVISIBLE);
                pbDownloadProgress.setProgress(0);
                tvStatus.setText("Mise à jour impossible - Veuillez contacter votre agence");
                btAction.setText("");
                btAction.setVisibility(View.INVISIBLE);
                btAction.setOnClickListener(null);
                btAction.setClickable(false);
                setBackgroundColor(getResources().getColor(R.color.red));
                break;
            // An unlisted status leaves the widgets as the previous tick set them, with the banner
            // visible.
            default:
                break;
        }
    }

    /**
     * <p>onCancelDownloadClick.</p>
     *
     * @param v a {@link android.view.View} object.
     */
    public void onCancelDownloadClick(View v) {
        ClassApkStatusDataSource apkStatusDataSource = new ClassApkStatusDataSource();
        apkStatusDataSource.open();
        // The counter is written before the status is read, so the returned record already
        // includes it; the null checks below come after this write.
        apkStatusDataSource.incrementDownloadCount();
        ClassApkStatus apkStatus = apkStatusDataSource.getApkStatus();
        apkStatusDataSource.close();

        if (mActivity == null) {
            Log.e("etchetag", LOG_TAG + " / onCancelDownloadClick - activity null --> should not happen");
            return;
        } else if (apkStatus == null) {
            Log.e("etchetag", LOG_TAG + " / onCancelDownloadClick - apk status null --> should not happen");
            return;
        }

        // Cancel the running download in the Android DownloadManager
        DownloadManager mgr = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        // DownloadManager.remove cancels the download with this id and deletes its file if one
        // exists.
        mgr.remove(apkStatus.idDownload);
    }


    /**
     * <p>onDownloadApkClick.</p>
     *
     * @param v a {@link android.view.View} object.
     */
    public void onDownloadApkClick(View v) {

        if (mActivity == null) {
            Log.e("etchetag", LOG_TAG + " / onActionApkClick - activity null --> should not happen");
            return;
        }

        ClassApkStatusDataSource apkStatusDataSource = new ClassApkStatusDataSource();
        apkStatusDataSource.open();
        ClassApkStatus apkStatus = apkStatusDataSource.getApkStatus();
        apkStatusDataSource.close();

        // The button is hidden right away; the next refresh, within five seconds, redraws it for
        // the current status.
        apkStatus.downloadApkIfNecessary(mActivity);

        btAction.setVisibility(View.INVISIBLE);
    }

    /**
     * <p>installNewVersion.</p>
     */
    private void installNewVersion() {

        if (mActivity == null) {
            Log.e("etchetag", LOG_TAG + " / onActionApkClick - activity null --> should not happen");
            return;
        }

        ClassApkStatusDataSource apkStatusDataSource = new ClassApkStatusDataSource();
        apkStatusDataSource.open();
        ClassApkStatus apkStatus = apkStatusDataSource.getApkStatus();
        apkStatusDataSource.close();

        // On the third attempt (install_retry 2, shown as 3/3), the download count is incremented
        // as well.
        if (apkStatus.install_retry >= 2) {
            apkStatusDataSource.open();
            apkStatusDataSource.incrementDownloadCount();
            apkStatusDataSource.close();
        }

        Uri uriDownload = apkStatus.getUriDownloadedApk(mActivity);

        if (uriDownload == null) {
            Log.e("etchetag", LOG_TAG + " uri file download not well formed --> should not happen");
            return;
        }

        Log.v("etchetag", LOG_TAG + " uri file download = " + uriDownload);

        try {
            // Opening the descriptor only checks that the downloaded file can be read. Any failure
            // increments the download count and skips the install.
            ParcelFileDescriptor descriptor = getContext().getContentResolver().openFileDescriptor(uriDownload, "r");
            descriptor.close();
        } catch (Exception fnfe) {
            Log.v("etchetag", LOG_TAG + "/installNewVersion/FileNotFoundException incrementDownloadCount  " + fnfe);

            apkStatusDataSource.open();
            apkStatusDataSource.incrementDownloadCount();
            apkStatusDataSource.close();
            return;
        }

        try {
            Intent intentInstall = new Intent(Intent.ACTION_VIEW);
            // The Android package MIME type sends the view intent to the package installer. The
            // read-grant flag lets it open a content URI, and NEW_TASK is set for starting it.
            intentInstall.setDataAndType(uriDownload, "application/vnd.android.package-archive");
            intentInstall.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);

            mActivity.startActivity(intentInstall);

        } catch (Exception e) {
            Log.e("etchetag", LOG_TAG + "/installNewVersion/" + e);
        }

        // Reached whether startActivity succeeded or threw, since the catch above only logs. Each
        // attempt that passes the file check therefore counts.
        apkStatusDataSource.open();
        apkStatusDataSource.incrementInstallCount();
        apkStatusDataSource.close();
    }

    /**
     * <p>onApkStatusDownloadDialogInstallClick.</p>
     *
     * @param dialog a {@link com.obtabex.etchetag.View.Dialog.ApkStatusDownloadDialogFragment} object.
     */
    @Override
    public void onApkStatusDownloadDialogInstallClick(ApkStatusDownloadDialogFragment dialog) {
        // The dialog's install choice runs the same path as the banner's install button.
        installNewVersion();
    }

    /**
     * <p>onApkStatusDownloadDialogDelayedClick.</p>
     *
     * @param dialog a {@link com.obtabex.etchetag.View.Dialog.ApkStatusDownloadDialogFragment} object.
     * @param typeDelay a int.
     * @param amountDelay a int.
     */
    @Override
    public void onApkStatusDownloadDialogDelayedClick(ApkStatusDownloadDialogFragment dialog, int typeDelay, int amountDelay) {
        ClassApkStatusDataSource apkStatusDatasource = new ClassApkStatusDataSource();

        apkStatusDatasource.open();

        // Only minute, hour-of-day and day-of-year units are passed to
        // addInstallPopupTimestampIntervall. Any other unit writes nothing, though the data source
        // is still opened and closed.
        if (typeDelay == Calendar.MINUTE || typeDelay == Calendar.HOUR_OF_DAY || typeDelay == Calendar.DAY_OF_YEAR) {
            apkStatusDatasource.addInstallPopupTimestampIntervall(typeDelay, amountDelay);
        }

        apkStatusDatasource.close();
    }

}
