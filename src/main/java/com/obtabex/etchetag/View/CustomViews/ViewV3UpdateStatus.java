package com.obtabex.etchetag.View.CustomViews;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.obtabex.etchetag.Auth.AuthManager;
import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassUploadDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;
import com.obtabex.etchetag.Utils.NetworkUtility;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Gère l'affichage de l'info de réinitialisation de clés V3
 */
public class ViewV3UpdateStatus extends RelativeLayout {

    private static final String LOG_TAG = ViewV3UpdateStatus.class
            .getSimpleName();
    /**
     * Refresh period in milliseconds for the timer started by startRefresh.
     */
    private static final int TIME_TO_REFRESH = 5000;

    private Button btAction;
    private TextView tvStatus;
    private FragmentActivity mActivity;

    private static final String PREFS_NAME = "V3Update";
    private static final String IS_KEY_RETRIEVED = "isV3KeyRetrieved";

    private final Handler mHandler;
    private Timer mTimer;
    private final Runnable mTicker;


	/**
	 * Element graphique de l'information de réinitialisation de clés V3
	 */
    public ViewV3UpdateStatus(Context context, AttributeSet attrs) {

        super(context, attrs);

        // Only a FragmentActivity context is kept
        if (context instanceof FragmentActivity) {
            // The view must be built with a FragmentActivity context; otherwise mActivity stays
            // null and the inflater lookup below throws.
            mActivity = (FragmentActivity) context;
        }


        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.v3_auth_update_status, this);
        retrieveGraphicalElements();

		/*
         * Handler/Timer used to refresh the View
		 */
        mHandler = new Handler();
        mTicker = new Runnable() {
            @Override
            public void run() {

                // Exceptions from refresh are swallowed so a failing tick does not reach the UI
                // thread; the next tick tries again.
                try {
                    refresh();
                } catch (Exception e) {
                }

            }
        };


        // Launch the synchro right away if it is needed
		if (CheckIfLauncAsyncJobNeeded()) {
				// The synchro starts from the constructor when needed, before any timer refresh.
				onClickSynchro();
		}
    }

    /**
     * Shows the view and wires the button only while the job is needed; otherwise GONE removes it
     * from layout. Each call replaces the previous click listener.
     */
    public void refresh() {

        if (CheckIfLauncAsyncJobNeeded()) {
            this.setVisibility(View.VISIBLE);

            btAction.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickSynchro();
                }
            });

        } else {            this.setVisibility(View.GONE);
        }

    }

    /**
     * Check if :
     * 1. The V3key has never been retrieved before
     * 2. The user isn't authenticated
     * 3. The platform is registered
     *
     * @return true if and only if all conditions are set
     */
    private boolean CheckIfLauncAsyncJobNeeded() {
        //1
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME,
                0);
        // A missing flag reads as false, meaning the key was never retrieved. Mode 0 is
        // MODE_PRIVATE.
        boolean wasV3KeyRetrieved = settings.getBoolean(IS_KEY_RETRIEVED, false);

        //2
        boolean doesKeyExist = AuthManager.getInstance().isAuthenticated(mActivity.getSharedPreferences("AuthPrefs", 0));

        //3
        int ackid=Parameters.getInstance().getAckId();

        // True only when the key was never retrieved, the user is not authenticated and ackid is
        // positive.
        return (!wasV3KeyRetrieved && !doesKeyExist && ackid>0);
    }


    public void onClickSynchro() {
        // On va vérifier si la connexion internet est rétablie.
        if ((getContext() != null) && (!NetworkUtility.isOnline(getContext()) )) {
            // When offline, the method warns and returns before the URL or the upload queue are
            // touched.
            Toast lToast = Toast.makeText(mActivity,
                    "Pas de connexion internet.",
                    Toast.LENGTH_SHORT);
            lToast.show();
            return;
        }

        // Get the Url of the platform from the parameters
        Parameters params = Parameters.getInstance();

        if (params.getPlatformUrl().endsWith("/DataPush/")) {
            // Drops the trailing "DataPush/" (9 characters) and keeps the slash before it:
            // ".../app/DataPush/" becomes ".../app/".
            String newUrl = params.getPlatformUrl().substring(0,
                    params.getPlatformUrl().length() - 9);
            params.setPlatformUrl(newUrl);
        }

		/* On recommence la synchro à 0 avec l'ackid */
        ClassUploadDataSource lUploadDS = new ClassUploadDataSource();
        lUploadDS.open();
        // Resets the upload state while the data source is open, so sending restarts from zero
        // with the ackid.
        lUploadDS.resetSend();
        lUploadDS.close();

        ClassJob lJob = new ClassJob(ClassJob.JOB_TYPE_GET_KEY_V3_UPDATE,
                false, 1);
        JobSchedulerService.schedule(lJob, JobSchedulerService.SCHEDULE_MODE_UPDATE,
                mActivity);
    }

    /**
     * Retrieve all graphical elements in each view
     */
    private void retrieveGraphicalElements() {
        tvStatus = (TextView) findViewById(R.id.textInfoV3Update);
        btAction = (Button) findViewById(R.id.btActionV3Update);
    }

    /**
     * Start the timer used to refresh the view.
     */
    public void startRefresh() {
        // A single timer is kept; repeated calls are ignored until stopRefresh.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread; posting to mHandler runs refresh
                    // on the thread that built the view, where views may be touched.
                    mHandler.post(mTicker);
                }

            }, 0, TIME_TO_REFRESH);
        }

    }

    /**
     * Stop the timer used to refresh the view
     */
    public void stopRefresh() {
        if (mTimer != null) {
            mTimer.cancel();
            // A cancelled Timer cannot be reused, so the field is cleared and startRefresh creates
            // a new one.
            mTimer = null;
        }
    }
}
