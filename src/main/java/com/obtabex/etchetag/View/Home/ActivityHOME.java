/*
 * Runs the app's home screen: it sets orientation by device type, starts the two database
 * singletons, and on an unconfigured first launch hands over to the configuration screen and
 * closes. Otherwise it inflates the layout, wires click listeners and the logo, and records a
 * downloaded apk as installed before queuing an upload job for that status. The work is split by
 * lifecycle: onResume registers the battery, telephony and wifi listeners, starts a 5-second
 * ticker for the pending-upload indicator, asks for device admin and starts the MQTT service;
 * onPause unregisters and stops them. Phone-state and wifi callbacks both paint the network icon,
 * and mIsWifiConnected decides which one wins. On tablets most indicators are written to static
 * views on FragmentAccueil instead of, or as well as, this activity's own views.
 */
package com.obtabex.etchetag.View.Home;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.multidex.MultiDex;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obtabex.etchetag.DeviceAdmin;
import com.obtabex.etchetag.Model.ClassApkStatus;
import com.obtabex.etchetag.Model.ClassApkStatusDataSource;
import com.obtabex.etchetag.Model.ClassConstanteValeur;
import com.obtabex.etchetag.Model.ClassConstanteValeurDataSource;
import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunction;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.ClassPlanPrevi;
import com.obtabex.etchetag.Model.ClassPlanPreviDataSource;
import com.obtabex.etchetag.Model.ClassPlanning;
import com.obtabex.etchetag.Model.ClassPlanningDataSource;
import com.obtabex.etchetag.Model.ClassTournee;
import com.obtabex.etchetag.Model.ClassTourneeDataSource;
import com.obtabex.etchetag.Model.ClassUploadDataSource;
import com.obtabex.etchetag.Model.DatabaseManager;
import com.obtabex.etchetag.Model.EncryptedDatabaseManager;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Model.Table_APK_Status;
import com.obtabex.etchetag.Mqtt.MQTTConnectionService;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;
import com.obtabex.etchetag.ServicesAndReceivers.PhoneStateListenerStatus;
import com.obtabex.etchetag.ServicesAndReceivers.WifiReceiver;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.ImageDownloadUtility;
import com.obtabex.etchetag.Utils.NetworkUtility;
import com.obtabex.etchetag.View.ActivityDati;
import com.obtabex.etchetag.View.ActivityModel;
import com.obtabex.etchetag.View.CarteProfessionnelle.ActivityCarteProfessionnelleNew;
import com.obtabex.etchetag.View.CustomViews.HorizontalScrollViewFragment;
import com.obtabex.etchetag.View.CustomViews.ViewApkDownloadStatus;
import com.obtabex.etchetag.View.CustomViews.ViewBandeauEtat;
import com.obtabex.etchetag.View.CustomViews.ViewSlidingMenu;
import com.obtabex.etchetag.View.CustomViews.ViewV3UpdateStatus;
import com.obtabex.etchetag.View.Parametres.ActivityParametres;
import com.obtabex.etchetag.View.PlannindDetail.ActivityDetailsPlanning;
import com.obtabex.etchetag.View.PlannindDetail.DetailPlanningFragment;
import com.obtabex.etchetag.View.PortageRepas.ActivityPortageRepasDetail;
import com.obtabex.etchetag.View.PortageRepas.FragmentPortageRepasDetail;
import com.obtabex.etchetag.View.Reseau.ActivityReseau;
import com.obtabex.etchetag.View.Reseau.FragmentReseau;
import com.obtabex.etchetag.View.Tournee.ActivityTourneeDetail;
import com.obtabex.etchetag.View.Tournee.FragmentTourneeDetail;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ActivityHOME extends ActivityModel implements WifiReceiver.WifiListener,
        PhoneStateListenerStatus.OnPhoneStateListenerStatusChanged, ViewBandeauEtat.OnBandeauEtatClickListener,
        ViewBandeauEtat.OnLogoDownloadListener {

    private static final String LOG_TAG = ActivityHOME.class.getSimpleName();
    public static int count = 0;
    private View bandeauView;
    private HorizontalScrollViewFragment scrollViewFragment;
    private ViewSlidingMenu slidingMenu;
    private ImageButton btParametre;
    private ImageButton btHome;
    private TextView tvBatteryLevel;
    private ImageView ivBatteryLevel;
    private TextView tvNetworkType;
    private RelativeLayout mLayoutNetworkLayout;
    private View parameterLayout;
    private ImageView ivNetwork;
    private ViewBandeauEtat viewBandeauEtat;
    private ViewApkDownloadStatus viewApkDownloadStatus;
    private ViewV3UpdateStatus viewV3UpdateStatus;
    private ImageView ivbluetooth;

    private ImageView ivNotification;// indicateur de notification(s) en attente pour l'envoi au server
    private ImageView ivLogo;
    private Parameters parameters;
    /**
     * Static so openDrawer and closeDrawer can reach it without an instance; navigationDrawerSetup
     * sets it on every resume, and onDestroy clears it only when it still points at this
     * activity's layout.
     */
    private static DrawerLayout drawer;
    private FloatingActionButton fabCall;

    private BroadcastReceiver mBatInfoReceiver = null;   //battery level
    private ActivityUtility.HomeCallReceiver mCallReceiver = null;   //call notification

    /**
     * Null when getSystemService threw in onCreate; onResume and updateSignalStrength test for
     * null before using it.
     */
    private TelephonyManager mTelephonyManager;

    private PhoneStateListenerStatus mPhoneStateListenerStatus;

    /**
     * Last value delivered through onServiceStateChanged, read by updateSignalStrength; null until
     * the first callback, which makes that method draw the no-service branch.
     */
    private ServiceState mServiceState;

    /**
     * Last value delivered through onSignalStrengthsChanged; turned into an icon level only while
     * the service state is in service and a SIM is present.
     */
    private SignalStrength mSignalStrength;

    /**
     * Single-thread pool created lazily in startRefresh and kept across pause and resume; shut
     * down and set to null only in onDestroy.
     */
    private ScheduledThreadPoolExecutor mExecutor;

    /**
     * Handle of the periodic ticker task so stopRefresh can cancel it.
     */
    private ScheduledFuture<?> mSchedule;

    /**
     * Built in onCreate only after the first-launch check; if onCreate returned early it stays
     * null and startRefresh schedules nothing.
     */
    private Runnable mTicker;
    /**
     * Period of the notification ticker in milliseconds, 5 * 1000 = 5000.
     */
    private static final int TIME_TO_REFRESH = 5 * 1000; //5 s

    private WifiReceiver mWifiReceiver;

    /**
     * True once any wifi strength is reported; while true, phone-state callbacks store their data
     * but do not repaint the network icon, until onWifiServiceStateChanged passes false.
     */
    private boolean mIsWifiConnected = false;

    /**
     * Relies on the static drawer set in navigationDrawerSetup; before the first onResume, or
     * after onDestroy cleared it, the field is null and the call throws NullPointerException.
     */
    public static void openDrawer() {
        drawer.openDrawer(Gravity.LEFT);
    }

    public static void closeDrawer() {
        drawer.closeDrawer(Gravity.LEFT);
    }

    /**
     * Same logo lookup as setLogoImage but for a view the caller supplies; an absent or empty
     * filename, or a file not yet on disk, leaves the view untouched.
     */
    public static void setLogoImageTablet(ImageView ivLogoTablet) {
        Parameters parameters = Parameters.getInstance();
        String logoFilename = parameters.getLogoFilename();
        if (null == logoFilename || logoFilename.length() <= 0) {//logo null don't need to continue
            return;
        }

        File logoFile = new File(ImageDownloadUtility.getImageAbsolutePathFromFilename(logoFilename));
        boolean imageExist = ImageDownloadUtility.imageFileExist(logoFilename);
        if (imageExist) {
            if (null != ivLogoTablet) {
                // ImageView ignores setImageURI with the URI it already shows, so clearing the
                // drawable first makes a new logo saved under the same path load again.
                ivLogoTablet.setImageDrawable(null);
                ivLogoTablet.setImageURI(Uri.fromFile(logoFile));
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //initialisation de l'orientation en fonction du terminal.
        if(ActivityUtility.isTablet(this)){
            // Tablets are locked to landscape and phones to portrait; the requested orientation is
            // applied before the layout is inflated below.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Locale.setDefault(Locale.FRENCH);  // use french for all formats


        // Initialise the db singleton
        EncryptedDatabaseManager.initializeInstance(getApplicationContext());
        // Both singletons get the application context before any data source below is opened,
        // including the apk status check in this method.
        DatabaseManager.initializeInstance(getApplicationContext());

        // get all shared variables
        parameters = Parameters.getInstance();

        // check if it's first launch of the app
        boolean isFirstLaunch = isFirstLaunch();
        // finish() only marks the activity to close, so onCreate returns at once: the layout, the
        // receivers and the apk check are not set up on a first launch.
        if (isFirstLaunch) {
            //on lance la config
            Intent i = new Intent(ActivityHOME.this, ActivityLaunchConfiguration.class);
            startActivity(i);
            finish();
            return;
        }

        // Any failure getting the telephony service leaves the manager null, which turns off the
        // signal display without stopping the screen.
        try {
            mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception lExc) {
            mTelephonyManager = null;
        }

        mPhoneStateListenerStatus = new PhoneStateListenerStatus();
        // The listener holds only a weak reference to this activity and calls back
        // onServiceStateChanged and onSignalStrengthsChanged; it starts receiving once onResume
        // registers it.
        mPhoneStateListenerStatus.setOnPhoneStateListenerStatusChanged(new WeakReference<>(this));

        // get graphical elements
        setContentView(R.layout.activityhome);
        // Must follow setContentView so findViewById finds the views, and must come before
        // initListeners, which only wires the fields found here.
        retrieveGraphicalElements();
        initListeners();  // on clicklisteners

        // Shows a logo already on disk at startup; onLogoDownloadFinished calls it again when a
        // new one arrives.
        setLogoImage();

        if (null != slidingMenu) {
            slidingMenu.setHomeActivity(this);
        }

        if (null != scrollViewFragment) {
            // The scroll view asks its parents not to intercept its touch events and hides its
            // horizontal bar.
            scrollViewFragment.requestDisallowInterceptTouchEvent(true);
            scrollViewFragment.setHorizontalScrollBarEnabled(false);
        }

        //test installation of new version
        int installed_version = Parameters.getCurrentVersion(ActivityHOME.this);
        // Compares the installed version with the stored apk download record to learn whether a
        // downloaded update has since been installed.
        ClassApkStatusDataSource classApkStatusDataSource = new ClassApkStatusDataSource();
        classApkStatusDataSource.open();
        ClassApkStatus classApkStatus = classApkStatusDataSource.getApkStatus();

        if (null != classApkStatus) {
            // For a record with version_to_download 12 and status DOWNLOADED, an installed version
            // of 12 or more marks it installed and reports it; with installed version 11 nothing
            // changes and the record stays DOWNLOADED.
            if (installed_version >= classApkStatus.version_to_download && classApkStatus.downloading_status == Table_APK_Status.STATUS_DOWNLOADED) {
                Log.v("etchetag", LOG_TAG + " / onCreate - apk downloaded and installed --> upload information to server");
                classApkStatusDataSource.setInstalled();
                // Keeps the in-memory record in step with the row before it is turned into an
                // upload entry.
                classApkStatus.downloading_status = Table_APK_Status.STATUS_INSTALLED;

                ClassUploadDataSource classUploadDataSource = new ClassUploadDataSource();
                classUploadDataSource.open();
                // The install status goes into the upload table, from which the job scheduled next
                // sends it.
                classUploadDataSource.add(classApkStatus.getClassUpload());
                classUploadDataSource.close();

                // schedule upload of the install status
                ClassJob lJob = new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1);
                JobSchedulerService.schedule(lJob, JobSchedulerService.SCHEDULE_MODE_UPDATE, ActivityHOME.this);
            }
        }

        // Closed on both paths, whether or not an install was recorded.
        classApkStatusDataSource.close();

        // Only builds the receiver; onResume registers it and onPause unregisters it.
        initBroadcastReceiverBattery();

        // periodic refresh of the network notification indicator
        mTicker = () -> runOnUiThread(() -> {
            // The ticker runs on the executor thread but posts this work to the UI thread because
            // it changes views; the catch keeps a failure in the database or view code from being
            // thrown on the main thread.
            try{
                refreshNetworkNotification();
            }catch (Exception e){
                Log.e("etchetag", LOG_TAG+" / refresh exception: "+e.getMessage());
            }
        });


        // Unlike the other receivers, the call receiver lives from onCreate to onDestroy, so call
        // state is still tracked while the screen is paused.
        initializeCallReceiver();
        Log.v("WifiReceiver", "OnCreate ");
        // puisque quelques fragments sont désactivés si on demarre l'application en mode simple il faut completer le  backstack du fragment manager
        // (pour les tablettes seulement)
        ActivityUtility.initWithRootFragment(this);
    }


    //init du wifireceiver à partir de la page d'accueil

    public void initializeWifiReceiver(){
        // Called on every onResume, each time creating and registering a new receiver that onPause
        // unregisters, so exactly one is active while the screen is in front.
        IntentFilter mWifiStateFilter = new IntentFilter();

        // Add the actions
        mWifiStateFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mWifiStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mWifiStateFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        mWifiStateFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // The receiver reports back through onWifiStrengthsChanged and onWifiServiceStateChanged
        // on this activity.
        mWifiReceiver = new WifiReceiver(this);

        registerReceiver(mWifiReceiver, mWifiStateFilter);
    }

    //init du receiver call a partir de la page home de l'app
    private void initializeCallReceiver() {
        // Listens for outgoing calls and phone state changes for as long as the activity exists.
        IntentFilter filter = new IntentFilter();
        //broadcast d'un appel sortant
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The receiver is a shared instance; it is given the current call state and the call
        // button before it is registered so its first broadcast starts from the right state.
        mCallReceiver = ActivityUtility.HomeCallReceiver.getInstance();
        mCallReceiver.setInitialState(this, telephonyManager.getCallState());
        mCallReceiver.setFabCall(fabCall);
        registerReceiver(mCallReceiver, filter);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing multidex here loads the secondary dex files before onCreate runs any code
        // that may live in them.
        MultiDex.install(this);
    }

    /**
     * The pool is made once and reused; each call schedules the ticker with no initial delay and
     * then every TIME_TO_REFRESH ms, so the indicator updates at once on resume.
     */
    public void startRefresh() {
        if (mExecutor == null) {
            mExecutor = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);
        }

        if (mTicker != null) {
            mSchedule = mExecutor.scheduleAtFixedRate(mTicker, 0, TIME_TO_REFRESH, TimeUnit.MILLISECONDS);
        }
    }

    public void stopRefresh() {
        if (mSchedule != null) {
            // Passing true interrupts a run in progress; the executor itself stays alive so the
            // next startRefresh can reuse it.
            mSchedule.cancel(true);
        }
    }

    /*
     * Affiche l'indicateur de notification(s) en attente s'il y a des notifications
     * à envoyer ou si la connexion MQTT n'est pas établie, sinon le masque.
     */
    private void refreshNetworkNotification() {
        // Returns early when the layout has no indicator view, on tablets as well, although
        // tablets then paint the FragmentAccueil view.
        if(ivNotification==null){
            return;
        }
        int lNbNotif = 0;
        // Takes the first entry of each of the three type groups known to FragmentReseau as the
        // business types to count.
        int[] lAllTypes = new int[3];
        lAllTypes[0] = FragmentReseau.TypesForPlanning[0];
        lAllTypes[1] = FragmentReseau.TypeForDar[0];
        lAllTypes[2] = FragmentReseau.TypeForMiniform[0];
        ClassUploadDataSource lUploadDS = new ClassUploadDataSource();
        lUploadDS.open();

        // The pending count adds up upload packets, standard message packets and constant values
        // still to send, e.g. 2 + 1 + 0 = 3.
        lNbNotif = lUploadDS.getCountFromTypesDoesntContainsMessage(lAllTypes);//tous les paquets composés des types metier:planning + dar+ miniform
        lNbNotif = lNbNotif + lUploadDS.getCountFromTpyeMessageStandard();// + le nombre des paquets composés des type message code et application
        lUploadDS.close();
        ClassConstanteValeurDataSource lConstanteValeurDS = new ClassConstanteValeurDataSource();
        lConstanteValeurDS.open();
        List<ClassConstanteValeur> lConstanteValeurList = lConstanteValeurDS.getConstantesValuesToSend();
        lConstanteValeurDS.close();
        if (lConstanteValeurList != null) {
            lNbNotif = lNbNotif + lConstanteValeurList.size();//puis on ajoute les constantes/valeurs
        }

        // A missing MQTT service instance counts as not connected.
        boolean lIsMQTTConnected = false;
        MQTTConnectionService service = MQTTConnectionService.getInstance();
        if (null != service && service.isConnected()) {
            lIsMQTTConnected = true;
        }

        // The indicator is hidden only when nothing is pending and MQTT is connected; 0 pending
        // with the service not yet started, or 3 pending while connected, both show it.
        if (lNbNotif == 0 && lIsMQTTConnected) {
            if(ActivityUtility.isTablet(this)){
                FragmentAccueil.ivnetworknotification.setVisibility(View.INVISIBLE);
            }else{
                ivNotification.setVisibility(View.INVISIBLE);
            }
        }
        else {
            if(ActivityUtility.isTablet(this)){
                FragmentAccueil.ivnetworknotification.setVisibility(View.VISIBLE);
            }else{
                ivNotification.setVisibility(View.VISIBLE);

            }
        }
    }

    /*
     * Récupére les eléments graphiques coté java.
     */
    private void retrieveGraphicalElements() {
        // Each field is null when the inflated layout has no view with that id, which is why later
        // code tests them before use.
        bandeauView = findViewById(R.id.bandeauTitre);

        scrollViewFragment = (HorizontalScrollViewFragment) findViewById(R.id.scrollViewFragment);

        slidingMenu = (ViewSlidingMenu) findViewById(R.id.slidingMenu);
        btParametre = (ImageButton) findViewById(R.id.btParametre);

        btHome = (ImageButton) findViewById(R.id.btHomeLogo);

        ivBatteryLevel = (ImageView) findViewById(R.id.ic_battery);
        tvBatteryLevel = (TextView) findViewById(R.id.battery_percent);

        tvNetworkType = (TextView) findViewById(R.id.network_type);
        mLayoutNetworkLayout = (RelativeLayout) findViewById(R.id.networkStatus);
        ivNetwork = (ImageView) findViewById(R.id.ic_network);

        ivbluetooth = (ImageView) findViewById(R.id.ic_bluetooth);

        viewBandeauEtat = (ViewBandeauEtat) findViewById(R.id.bandeauEtat);
        viewApkDownloadStatus = (ViewApkDownloadStatus) findViewById(R.id.apkDownloadStatus);
        viewV3UpdateStatus = (ViewV3UpdateStatus) findViewById(R.id.v3UpdateStatus);
        ivLogo = (ImageView) findViewById(R.id.logoImage);

        ivNotification = (ImageView) findViewById(R.id.network_notification);
        fabCall = (FloatingActionButton) findViewById(R.id.fab_call);

        parameterLayout = findViewById(R.id.parameter_layout);
    }

    /**
     * init navigation drawer components
     */
    private void navigationDrawerSetup() {
        // init navigation drawer
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Runs on every onResume, so the employee name and the drawer items are set again each
        // time the screen returns, and the static drawer is rebound to this activity.
        RelativeLayout rlparameter = (RelativeLayout) findViewById(R.id.Rlparameter);
        ListView navLV = (ListView) findViewById(R.id.navLV);
        TextView tvNom = (TextView) findViewById(R.id.tvNom);
        String Nom = ActivityModel.getNomSalarie();
        tvNom.setText(Nom);

        setNavigationDrawer(navLV, drawer, getApplicationContext(), this);
        //retour à l'activity parametres from navigation drawer
        rlparameter.setOnClickListener(v -> {
            Intent i = new Intent(ActivityHOME.this, ActivityParametres.class);
            startActivity(i);
        });
    }

    /*
     * Initialise les listeners.
     */
    private void initListeners() {
        if (null != btHome) {
            // The home logo button brings the home content back through ActivityUtility.
            btHome.setOnClickListener(v -> ActivityUtility.showAccueil(ActivityHOME.this));
        }
        if (null != viewBandeauEtat) {
            viewBandeauEtat.setOnBandeauEtatClickListener(this);
            viewBandeauEtat.setOnLogoDownloadListener(this);
        }

        if (null != btParametre) {
            // Despite the method name, this button opens the parameters screen.
            btParametre.setOnClickListener(v -> onBtRappellerClick());
        }

        if (null != ivLogo) {
            ivLogo.setOnClickListener(v -> onLogoClick());
        }

        if (null != mLayoutNetworkLayout) {
            mLayoutNetworkLayout.setOnClickListener(v -> onNetworkClick());
        }
        if (null != parameterLayout) {
            parameterLayout.setOnClickListener(v -> onParameterClick());
        }
    }

    /**
     * go to parameters activity
     */
    private void onParameterClick() {
        // Starts the parameters screen without finishing this activity, so back returns here.
        Intent i = new Intent(ActivityHOME.this, ActivityParametres.class);
        startActivity(i);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.e("etchetag", LOG_TAG + " onPause");

        if (null != mWifiReceiver) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; it is caught and logged so pausing carries on.
                unregisterReceiver(mWifiReceiver);
                Log.v("WifiReceiver", "onDestroy ");
            } catch (IllegalArgumentException e) {
                Log.e("etchetag", " wifireceiver not registed " + e);
            }
        }

        if (null != mBatInfoReceiver) {
            try {
                unregisterReceiver(mBatInfoReceiver);
            } catch (IllegalArgumentException e) {
                Log.e("etchetag", " battery info receiver not registed " + e);
            }
        }

        if (null != mPhoneStateListenerStatus) {
            // LISTEN_NONE stops the signal and service state callbacks that onResume started.
            mTelephonyManager.listen(mPhoneStateListenerStatus, PhoneStateListener.LISTEN_NONE);
        }

        if (null != viewBandeauEtat) {
            viewBandeauEtat.stopRefresh();
        }

        // Cancels the pending-upload ticker; onResume schedules it again.
        stopRefresh();

        if (null != viewApkDownloadStatus) {
            viewApkDownloadStatus.stopRefresh();
        }

        if (null != viewV3UpdateStatus) {
            viewV3UpdateStatus.stopRefresh();
        }

        ActivityUtility.showAccueil(this);
    }

    @Override
    protected void onStop() {
        Log.i("etchetag", "stop");

        // Repeats the stops already done in onPause for the status views and the ticker.
        super.onStop();

        if (null != viewBandeauEtat) {
            viewBandeauEtat.stopRefresh();
        }

        stopRefresh();

        if (null != viewApkDownloadStatus) {
            viewApkDownloadStatus.stopRefresh();
        }

        if (null != viewV3UpdateStatus) {
            viewV3UpdateStatus.stopRefresh();
        }
    }


    @Override
    protected void onDestroy() {

        // Matches the registration in onCreate; the call receiver is removed only when the
        // activity is destroyed.
        if (null != mCallReceiver) {
            try {
                unregisterReceiver(mCallReceiver);
            } catch (IllegalArgumentException e) {
                Log.e("etchetag", " call receiver not registed " + e);
            }
        }

        if (null != mExecutor) {
            // Ends the ticker thread for good; setting the field to null means a later
            // startRefresh would create a new pool.
            mExecutor.shutdownNow();
            mExecutor = null;
        }

        // Clears the static drawer only if it is this activity's own view, so a newer home
        // instance that already set its drawer keeps it.
        if (null != drawer && drawer == findViewById(R.id.drawer_layout)) {
            drawer = null;
        }

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {

        // Paints the network state from the last known data before the phone-state listener is
        // registered again below.
        updateSignalStrength();
        Parameters parameters = Parameters.getInstance();
        // start intent DatiSaisie if necessary

        boolean dansDati = parameters.getDatiEnCours();
        // When a Dati entry is flagged as in progress the Dati screen is opened again on every
        // resume; a missing or failing activity is only logged.
        if (dansDati) {
            Intent intent = new Intent(this, ActivityDati.class);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.i("etchetag", "activity ActivityDati not found");
            } catch (Exception e) {
                Log.i("etchetag", "activity ActivityDati launch exception", e);
            }
        }
        if (null != mBatInfoReceiver) {
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
            // as soon as it is registered.
            registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }

        if (null != mTelephonyManager) {
            // Asks for both service state and signal strength callbacks; onPause turns them off
            // with LISTEN_NONE.
            mTelephonyManager.listen(mPhoneStateListenerStatus,
                    PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }

        navigationDrawerSetup();

        // Creates a new wifi receiver; the one from the last resume was unregistered in onPause.
        initializeWifiReceiver();

        if (null != viewBandeauEtat) {
            viewBandeauEtat.startRefresh();
        }

        // Starts the ticker that updates the pending-upload indicator right away and then every 5
        // seconds.
        startRefresh();

        if (null != viewApkDownloadStatus) {
            viewApkDownloadStatus.startRefresh();
        }

        if (null != viewV3UpdateStatus) {
            viewV3UpdateStatus.startRefresh();
        }

        // ask for device admin rights if not granted
        DevicePolicyManager policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminReceiver = new ComponentName(this, DeviceAdmin.class);
        boolean admin = policyManager.isAdminActive(adminReceiver);
        // While admin rights are not active, the system prompt to grant them is shown again on
        // every resume.
        if (!admin) {
            Log.v("etchetag", "admin mode is not active -> ask user to accept admin mode : " + admin);
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminReceiver);
            startActivityForResult(intent, 1);
        }

        // The MQTT service is started only when it has no running instance, so resuming does not
        // start it twice.
        if (MQTTConnectionService.getInstance() == null) {
            startService(new Intent(this, MQTTConnectionService.class));
            Log.v("etchetag", " Start service in activityHome");
        }

        super.onResume();
        if (!ActivityUtility.isTablet(this)) {
            // The bluetooth indicator is checked only on phones.
            ActivityUtility.checkBluetooth(ivbluetooth);
        }
    }

    /**
     * test if application First Launch
     *
     * @return true if the app was just installed and is not configured yet
     */
    private boolean isFirstLaunch() {
        boolean isInstall = false;
        boolean isConfigured = false;

        try {

            // Both timestamps come from the package info; they stay within a second of each other
            // until the app is updated.
            long dateFirstInstall = getPackageManager().getPackageInfo("com.obtabex.etchetag", 0).firstInstallTime;
            long dateLastUpgrade = getPackageManager().getPackageInfo("com.obtabex.etchetag", 0).lastUpdateTime;

            // With an install at time T and last update at T + 500 ms the gap is under 1000, so
            // the app counts as freshly installed; after an update a day later the gap is large
            // and the check is false.
            if ((dateLastUpgrade - dateFirstInstall) < 1000L) {// ACTIVITE DEPUIS LA DERNIERE INSTALLATION OU MISE A JOUR MOINS D'UNE SECONDE?
                isInstall = true;// LAUNCHING ACTIVITYLAUNCHCONFIGURATION
            }

        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be read, isInstall stays false and the configuration
            // screen is not launched.
            Log.e(LOG_TAG, " Error getPackageName. Can't get PackageInfo");
        }

        SharedPreferences _sharedPref = getSharedPreferences(ActivityLaunchConfiguration.SHAREDPREFERENCES, MODE_PRIVATE);
        // A missing preference reads as false, meaning not configured.
        isConfigured = _sharedPref.getBoolean(ActivityLaunchConfiguration.CONFIGURATION_DONE, false);

        Log.v("etchetag", LOG_TAG + " isConfigured " + isConfigured);

        // Both parts must hold: a fresh install and no finished configuration; an updated but
        // unconfigured app does not return true.
        if (isInstall && !isConfigured) {
            return true; //  Launchconfigurationactivity
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (null != slidingMenu) {
                Rect rect = new Rect();
                slidingMenu.getGlobalVisibleRect(rect);
                rect.contains((int) ev.getRawX(), (int) ev.getRawY());
            }
        }

        // Every event, whatever its action, goes on to the default dispatch.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * set the scrollview at the end or enable it
     *
     * @param enable passed to the scrollview's scrollToMax
     */
    public void scrollToMax(boolean enable) {
        if (null != scrollViewFragment) {
            scrollViewFragment.scrollToMax(enable);
        }
    }

    /**
     * set logo in home page
     */
    public void setLogoImage() {
        // Same lookup as setLogoImageTablet, also applied to the home button; an absent name or
        // file leaves both views as they are.
        Parameters parameters = Parameters.getInstance();
        String logoFilename = parameters.getLogoFilename();
        if (null == logoFilename || logoFilename.length() <= 0) {//logo null don't need to continue
            return;
        }

        File logoFile = new File(ImageDownloadUtility.getImageAbsolutePathFromFilename(logoFilename));
        boolean imageExist = ImageDownloadUtility.imageFileExist(logoFilename);
        if (imageExist) {
            if (null != ivLogo) {
                // Clearing first forces ImageView to reload a new file saved under the same path.
                ivLogo.setImageDrawable(null);
                ivLogo.setImageURI(Uri.fromFile(logoFile));
            }

            if (null != btHome) {
                btHome.setImageDrawable(null);
                btHome.setImageURI(Uri.fromFile(logoFile));
            }
        }
    }

    /**
     * go to card professionnelle on logo click
     */
    public void onLogoClick() {
        Intent i = new Intent(ActivityHOME.this, ActivityCarteProfessionnelleNew.class);
        startActivity(i);
        // finish removes the home screen from the back stack, so back from the card screen does
        // not return here.
        finish();
    }

    /**
     * go to reseau page on network logo click
     */
    public void onNetworkClick() {
        Log.v("etchetag", " to Network page activity home");
        ActivityUtility.showFragmentWithBundle(null, this, ActivityReseau.class, FragmentReseau.class, false, true, 0, true);

        if (null != slidingMenu) {
            // Gives the sliding menu the beneficiaire colour while the network page is shown.
            slidingMenu.setBackgroundColor(getResources().getColor(R.color.beneficiaire));
        }
    }

    /**
     * go to parameters page on setting logo click
     */
    private void onBtRappellerClick() {
        Intent i = new Intent(ActivityHOME.this, ActivityParametres.class);
        startActivity(i);
    }

    /**
     * init receiver for battery level
     **/
    private void initBroadcastReceiverBattery() {
        mBatInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                // A missing level extra reads as 0 and is taken directly as a percentage; a
                // missing status reads as -1, which counts as not charging.
                int level = i.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int status = i.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // A full battery is treated as charging, so it gets the charging icon.
                boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL;

                Parameters parameters = Parameters.getInstance();
                // The latest level is stored in the Parameters singleton as well as shown.
                parameters.setBatterie(level);

                // Default icon, kept for a level outside 0 to 100 that matches no branch.
                Drawable DAicon = getResources().getDrawable(R.drawable.ic_action_battery_100_new);
                // While charging, every level from 0 to 100 gets the charging tile; otherwise
                // under 20 gets the 10 icon, 20 to 39 the 30 icon, 40 to 59 the 50 icon, 60 to 89
                // the 70 icon and 90 to 100 the 100 icon, so 85 not charging shows the 70 icon.
                if (level >= 0 && level < 10) {
                    if (isCharging) {
                        DAicon = getResources().getDrawable(R.drawable.icon_tile_ic_tile_d_c);
                    } else {
                        DAicon = getResources().getDrawable(R.drawable.ic_action_battery_10_new);
                    }
                } else if (level >= 10 && level < 20) {
                    if (isCharging) {
                        DAicon = getResources().getDrawable(R.drawable.icon_tile_ic_tile_d_c);
                    } else {
                        DAicon = getResources().getDrawable(R.drawable.ic_action_battery_10_new);
                    }
                } else if (level >= 20 && level < 30) {
                    if (isCharging) {
                        DAicon = getResources().getDrawable(R.drawable.icon_tile_ic_tile_d_c);
                    } else {
                        DAicon = getResources().getDrawable(R.drawable.ic_action_battery_30_new);
                    }
                } else if (level >= 30 && level < 40) {
                    if (isCharging) {
                        DAicon = getResources().getDrawable(R.drawable.icon_tile_ic_tile_d_c);
                    } else {
                        DAicon = getResources().getDrawable(R.drawable.ic_action_battery_30_new);
                    }
                } else if (level >= 40 && level < 50) {
                    if (isCharging) {
                        DAicon = getResources().getDrawable(R.drawable.icon_tile_ic_tile_d_c);
                    } else {
                        DAicon = getResources().getDrawable(R.drawable.ic_action_battery_50_new);
                    }
                } else if (level >= 50 && level < 60) {
                    if (isCharging) {
                        DAicon = getResources().getDrawable(R.drawable.icon_tile_ic_tile_d_c);
                    } else {
                        DAicon = getResources().getDrawable(R.drawable.ic_action_battery_50_new);
                    }
                } else if (level >= 60 && level < 70) {
                    if (isCharging) {
                        DAicon = getResources().getDrawable(R.drawable.icon_tile_ic_tile_d_c);
                    } else {
                        DAicon = getResources().getDrawable(R.drawable.ic_action_battery_70_new);
                    }
                } else if (level >= 70 && level < 80) {
                    if (isCharging) {
                        DAicon = getResources().getDrawable(R.drawable.icon_tile_ic_tile_d_c);
                    } else {
                        DAicon = getResources().getDrawable(R.drawable.ic_action_battery_70_new);
                    }
                } else if (level >= 80 && level < 90) {
                    if (isCharging) {
                        DAicon = getResources().getDrawable(R.drawable.icon_tile_ic_tile_d_c);
                    } else {
                        DAicon = getResources().getDrawable(R.drawable.ic_action_battery_70_new);
                    }
                } else if (level >= 90 && level < 100) {
                    if (isCharging) {
                        DAicon = getResources().getDrawable(R.drawable.icon_tile_ic_tile_d_c);
                    } else {
                        DAicon = getResources().getDrawable(R.drawable.ic_action_battery_100_new);
                    }
                } else if (level == 100) {
                    if (isCharging) {
                        DAicon = getResources().getDrawable(R.drawable.icon_tile_ic_tile_d_c);
                    } else {
                        DAicon = getResources().getDrawable(R.drawable.ic_action_battery_100_new);
                    }
                }
                if (ivBatteryLevel != null) {
                    ivBatteryLevel.setImageDrawable(DAicon);
                }

                if (tvBatteryLevel != null) {
                    tvBatteryLevel.setText(level + "%");
                }
                // On tablets the same icon and text are also written to the FragmentAccueil views.
                if (ActivityUtility.isTablet(ActivityHOME.this)) {
                    FragmentAccueil.ivBatteryLevel.setImageDrawable(DAicon);
                    FragmentAccueil.tvBatteryLevel.setText(level + "%");
                }
            }
        };
    }

    /**
     * refresh displayed signal strength information
     */
    public final void updateSignalStrength() {

        // Without a telephony manager or the phone's own network views nothing is painted, on
        // tablets included.
        if (null == mTelephonyManager) {
            return;
        }

        if (null == tvNetworkType || null == ivNetwork) {
            return;
        }

        // The network type text is set first and may be replaced or hidden by the branches below.
        int networkType =  mTelephonyManager.getNetworkType();

        if (ActivityUtility.isTablet(ActivityHOME.this)) {
            FragmentAccueil.tvNetworkType.setVisibility(View.VISIBLE);
            FragmentAccueil.tvNetworkType.setText(NetworkUtility.getTextFromNetworkType(networkType));
        }else{
            tvNetworkType.setVisibility(View.VISIBLE);
            tvNetworkType.setText(NetworkUtility.getTextFromNetworkType(networkType));
        }

        // A known state that is neither out of service nor powered off counts as in service; a
        // null state, before the first callback, takes the no-service branch.
        if (null != mServiceState &&
                (mServiceState.getState() != ServiceState.STATE_OUT_OF_SERVICE &&
                        mServiceState.getState() != ServiceState.STATE_POWER_OFF)) {
            // display corresponding icon
            // check if SIM excist
            if (mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {

                ivNetwork.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_no_sim));
                tvNetworkType.setText(R.string.no_sim);
               if(ActivityUtility.isTablet(ActivityHOME.this)){
                    FragmentAccueil.ivNetwork.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_no_sim));
                }
            } else {
                // The icon level comes from the last stored signal strength through NetworkUtility
                // and is shared by the phone and tablet views.
                Drawable dr = NetworkUtility.getDrawableFromIconLevel(NetworkUtility.getSignalLevel(mSignalStrength), ActivityHOME.this);
                ivNetwork.setImageDrawable(dr);
                if (ActivityUtility.isTablet(ActivityHOME.this)) {
                    FragmentAccueil.ivNetwork.setImageDrawable(dr);
                }
            }
        } else {
            if(ActivityUtility.isTablet(ActivityHOME.this)){
                FragmentAccueil.tvNetworkType.setVisibility(View.GONE);
            }else{
                tvNetworkType.setVisibility(View.GONE);
            }
            // check if airplane mode is on
            if (Settings.System.getInt(getApplicationContext().getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) == 1) {
                ivNetwork.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_airplane_mode_on));
                if (ActivityUtility.isTablet(ActivityHOME.this)) {
                    FragmentAccueil.ivNetwork.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_airplane_mode_on));
                }
            } else {
                ivNetwork.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_no_network));
                if (ActivityUtility.isTablet(ActivityHOME.this)) {
                    FragmentAccueil.ivNetwork.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_no_network));
                }
            }
        }
    }


    @Override
    public void onWifiStrengthsChanged(int strength) {
        Log.v("etchetag", " wifi Strength "+strength);
        // Any reported wifi strength means wifi is up, which stops phone-state callbacks from
        // repainting the icon until wifi reports a disconnect.
        mIsWifiConnected = true;
        Drawable dr = NetworkUtility.getWifiDrawableFromIconLevel(strength, ActivityHOME.this);
        // The wifi icon takes the place of the cellular one and the network type text is hidden,
        // since it only describes the cellular network.
        ivNetwork.setImageDrawable(dr);
        if(ActivityUtility.isTablet(ActivityHOME.this)) {
            FragmentAccueil.tvNetworkType.setVisibility(View.GONE);
        }else {
            tvNetworkType.setVisibility(View.GONE);
        }
        ivNetwork.invalidate();
        if (ActivityUtility.isTablet(ActivityHOME.this)) {
            FragmentAccueil.ivNetwork.setImageDrawable(dr);
            FragmentAccueil.ivNetwork.invalidate();
        }

        runOnUiThread(() ->{
            ivNetwork.invalidate();
            if (ActivityUtility.isTablet(ActivityHOME.this)) {
                FragmentAccueil.ivNetwork.invalidate();
            }
        } );
    }

    @Override
    public void onWifiServiceStateChanged(boolean mIsWifiIsConnected) {
        // On a wifi disconnect the cellular state is painted at once from the last stored service
        // state and signal strength.
        mIsWifiConnected = mIsWifiIsConnected;
        if (!mIsWifiConnected) {
            updateSignalStrength();
        }
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        // The strength is always stored, so it is current when wifi drops, but only painted while
        // wifi is not connected.
        mSignalStrength = signalStrength;
        if (!mIsWifiConnected) {
            updateSignalStrength();
        }
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        // Stored every time for the same reason as the signal strength; painted only while wifi is
        // not connected.
        mServiceState = serviceState;
        if (!mIsWifiConnected) {
            updateSignalStrength();
        }
    }

    @Override
    public void onBandeauClick(long clePlanPrevi, String clePlanning) {

        // This returns only when clePlanPrevi is negative and clePlanning is null or empty.
        if (clePlanPrevi < 0 && (clePlanning == null || clePlanning.length() <= 0)) {
            //nothing to show
            Log.v("etchetag", LOG_TAG + " / onBandeauClick: clePlanPrevi and clePlanning null");
            return;
        }

        // get type of current tournee if exists
        ClassTourneeDataSource lTourneeDS = new ClassTourneeDataSource();
        lTourneeDS.open();
        int[] lGenericTourneeTypes = {ClassTournee.TYPE_TOURNEE, ClassTournee.TYPE_REPAS};
        // Looks for an open tournee of either type TOURNEE or REPAS, the only two types asked for.
        ClassTournee lTourneeGeneric = lTourneeDS.getOpenedGenericTourneeByTypes(lGenericTourneeTypes);
        lTourneeDS.close();

        // get current planning if exists
        ClassPlanningDataSource lPlanningDS = new ClassPlanningDataSource();
        lPlanningDS.open();
        ClassPlanning lPlanning = lPlanningDS.getLastPlanningEnCours();
        lPlanningDS.close();

        // check planning in tournee eg RDV
        ClassPlanPreviDataSource lPlanPreviDS = new ClassPlanPreviDataSource();
        lPlanPreviDS.open();
        // Started plan previ entries for this device's identifier, used to tell whether the
        // running planning belongs to the open tournee.
        List<ClassPlanPrevi> lPlanPreviList = lPlanPreviDS.getPlanPreviStarted(parameters.getIdentifier());
        lPlanPreviDS.close();

        boolean lPlanningEnCoursDansToureeEnCours = false;
        // True only with an open tournee, a running planning and exactly one started plan previ
        // whose tournee key matches; e.g. tournee key 7 and one started entry with key 7 gives
        // true, while two started entries give false.
        if(lTourneeGeneric != null && lPlanning != null && lPlanPreviList.size() == 1 && lPlanPreviList.get(0).getCleTournee() == lTourneeGeneric.getCleTournee()){
            lPlanningEnCoursDansToureeEnCours = true;
        }

        // choose detail page according to type of current tournee and current planning
        if (lTourneeGeneric != null && (lPlanning == null || lPlanningEnCoursDansToureeEnCours)) {

            // current tournee exists and no other planning in progress or planning in progress in current tournee go to detail page of tournee
            if (!ActivityUtility.isTablet(this)) {
                Bundle objectBundle = FragmentTourneeDetail.createBundleWithCleTournee(lTourneeGeneric.getCleTournee());
                // TYPE_TOURNEE opens the tournee detail classes and the other type opens the meal
                // delivery classes, for both the activity and the fragment.
                ActivityUtility.showFragmentWithBundle(objectBundle, this, lTourneeGeneric.getTypeTournee() == ClassTournee.TYPE_TOURNEE ?
                                ActivityTourneeDetail.class :
                                ActivityPortageRepasDetail.class,
                        lTourneeGeneric.getTypeTournee() == ClassTournee.TYPE_TOURNEE ?
                                FragmentTourneeDetail.class :
                                FragmentPortageRepasDetail.class,
                        false,
                        true,
                        0,
                        true);

            } else {
                //show fragment tournee or portageRepas
                // load information for parameter display functions service to get color if necessary
                ClassParametersDisplayFunctionsDataSource dataSource = new ClassParametersDisplayFunctionsDataSource();
                dataSource.open();
                // get record in db
                ClassParametersDisplayFunction lDisplayFunction = dataSource.getDisplayFunctionByName(lTourneeGeneric.getTypeTournee() == ClassTournee.TYPE_TOURNEE ? "tournee" : "portageRepas");
                dataSource.close();
                if (null != lDisplayFunction) {
                    ActivityUtility.showFragmentFromFunctionNameWithBundle(null, lDisplayFunction.getFunctionName(), lDisplayFunction.getColor(), lDisplayFunction.getLibelle(), this, true);
                }
            }
        } else {

            if (!ActivityUtility.isTablet(this)) {
                Bundle objectBundle;
                // A positive clePlanPrevi takes priority over clePlanning; a call with (0, null)
                // gets past the first guard, because 0 is not negative, and returns here without
                // showing anything.
                if (clePlanPrevi > 0) {
                    objectBundle = DetailPlanningFragment.createBundleWithClePlanPrevi(clePlanPrevi);
                } else if (clePlanning != null) {
                    objectBundle = DetailPlanningFragment.createBundleWithClePlanning(clePlanning);
                } else {
                    return;
                }

                // go to detail planning page
                ActivityUtility.showFragmentWithBundle(objectBundle, this, ActivityDetailsPlanning.class, DetailPlanningFragment.class, false, true, 0, true);
            } else {
                //show fragment planning
                // load information for parameter display functions service to get color if necessary
                ClassParametersDisplayFunctionsDataSource dataSource = new ClassParametersDisplayFunctionsDataSource();
                dataSource.open();
                // get record in db
                ClassParametersDisplayFunction lDisplayFunction = dataSource.getDisplayFunctionByName("planning");
                dataSource.close();
                if (null != lDisplayFunction) {
                    ActivityUtility.showFragmentFromFunctionNameWithBundle(null, lDisplayFunction.getFunctionName(), lDisplayFunction.getColor(), lDisplayFunction.getLibelle(), this, true);
                }
            }
        }
    }

    @Override
    public void onLogoDownloadFinished() {
        Log.v("etchetag", LOG_TAG + " onLogoDownloadFinished / Nouveau logo téléchargé");
        // The new logo may be written under the same filename, and setLogoImage clears each view
        // first so the new file is shown.
        setLogoImage();
    }

}
