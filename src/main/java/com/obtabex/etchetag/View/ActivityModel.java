/*
 * Base activity shared by the app's screens: it forces a fullscreen, French-locale window, shows a
 * code-lock dialog on resume while locking is on and the user is not logged in, and routes NFC
 * tags to the intervention or settings screens. onResume enables either NFC reader mode or
 * foreground dispatch, and onPause disables whichever one the same preference and API-level test
 * selects, so the two tests must stay in step. An SMS receiver registered in onStart calls back
 * onSMSReceived, which offers to open the SMS list. Static helpers build the navigation drawer
 * from visible and custom functions, read the employee's name and record a call-back request as a
 * message.
 */
package com.obtabex.etchetag.View;

import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassMessage;
import com.obtabex.etchetag.Model.ClassMessageDataSource;
import com.obtabex.etchetag.Model.ClassParameters;
import com.obtabex.etchetag.Model.ClassParametersCustomDisplayFunctionDataSource;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.ClassPlanningDataSource;
import com.obtabex.etchetag.Model.ClassSalarie;
import com.obtabex.etchetag.Model.ClassSalarieDataSource;
import com.obtabex.etchetag.Model.HomeButtonFunction;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;
import com.obtabex.etchetag.ServicesAndReceivers.SMSReceiver;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.View.Adapters.NavigationAdapterNew;
import com.obtabex.etchetag.View.DeclareIntervention.ActivityDeclareIntervention;
import com.obtabex.etchetag.View.LockScreen.CodeLockDialogFragment;
import com.obtabex.etchetag.View.Parametres.ActivityParametres;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Classe permettant d'implementer toute les methodes communes a toutes les activity.
 */
public class ActivityModel extends AppCompatActivity implements CodeLockDialogFragment.OnCodeLockTypedListener,
        SMSReceiver.SMSListener {

    private static final String LOG_TAG = ActivityModel.class.getSimpleName();

    private static final int MAX_LOG_RETRY = 3;
    /**
     * Lockout length in seconds once the attempts are spent; onCodeLockTyped multiplies it by 1000
     * to compare with millisecond timestamps, so 30 gives 30000 ms.
     */
    private static final int SECONDS_WHEN_MAX_LOG_RETRY_REACHED = 30;

    /**
     * Created once in onCreate and reused: onResume adds or shows it, onPause dismisses it, and a
     * successful code entry dismisses it.
     */
    private CodeLockDialogFragment dialogLogin;

    /**
     * Last focus state from onWindowFocusChanged; together with isPaused it tells collapseNow's
     * runnable whether to keep collapsing the panel.
     */
    private boolean currentFocus;
    private boolean isPaused;
    /**
     * Created lazily by collapseNow and reused for every delayed collapse attempt.
     */
    Handler collapseNotificationHandler;
    /**
     * Set true in onCreate; while true the key handlers keep Home, Back, Menu, Settings and Search
     * from reaching the default handling.
     */
    private boolean isLock;

    /**
     * Ouvre le Navigation Drawer
     */
    public static void openDrawer(DrawerLayout drawerLayout) {
        // Targets the drawer attached to the left edge of the layout.
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    /**
     * Ferme le Navigation Drawer
     */
    public static void closeDrawer(DrawerLayout drawerLayout) {
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * Cree le navigation drawer
     */
    public static void setNavigationDrawer(ListView NavList, DrawerLayout drawerLayout, Context context, AppCompatActivity activity) {
        // Built-in visible functions and all custom functions are merged into one list; each data
        // source is opened only for its read and closed right after.
        List<HomeButtonFunction> listeFunction = new ArrayList<>();
        Parameters parameters = Parameters.getInstance();

        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        displayFunctionsDataSource.open();
        listeFunction.addAll(displayFunctionsDataSource.getHomeFunctionsListVisibleNavigationAdapter());
        displayFunctionsDataSource.close();

        ClassParametersCustomDisplayFunctionDataSource customDisplayFunctionDataSource = new ClassParametersCustomDisplayFunctionDataSource();
        customDisplayFunctionDataSource.open();
        listeFunction.addAll(customDisplayFunctionDataSource.getAllCustomFunctions());
        customDisplayFunctionDataSource.close();

        // On trie les donnees par ordre croissant d'index
        Collections.sort(listeFunction);

        // Les fonctions sont grisees si les permissions sont refusees, le telephone inactif ou hors serveur
        boolean iHide = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PERMISSIONS_DENIED", false) || parameters.getStatusTelephone() == ClassParameters.TELEPHONE_STATUS_NON_PARAMETRE || parameters.getStatusOnServer() != ClassParameters.SERVER_STATUS_ACTIVE);

        // The whole list is disabled when hidden and the same flag goes to the adapter; the else
        // branch re-enables it, which matters when the drawer is rebuilt after the status changes.
        if (iHide) {
            NavList.setEnabled(false);
            NavList.setClickable(false);
        } else {
            NavList.setEnabled(true);
            NavList.setClickable(true);
        }

        NavigationAdapterNew adapter = new NavigationAdapterNew(activity, listeFunction, iHide, drawerLayout);
        NavList.setAdapter(adapter);
    }


    /**
     * recupere le prenom et nom du salarie
     */
    public static String getNomSalarie() {
        // Looks up the employee whose key is the stored identifier; with no match the result stays
        // the placeholder "Inconnu".
        Parameters parameters = Parameters.getInstance();
        ClassSalarieDataSource dataSourceSalarie = new ClassSalarieDataSource();
        dataSourceSalarie.open();
        ClassSalarie salarie = dataSourceSalarie.getSalarieByCle(parameters.getIdentifier());
        dataSourceSalarie.close();
        String nomPrenom = "Inconnu";
        if (salarie != null) {
            String nom = salarie.getNom();
            String prenom = salarie.getPrenom();
            // Null parts become empty strings, so a surname "ABC" with no first name gives "ABC "
            // with a trailing space.
            if (nom == null) {
                nom = "";
            }
            if (prenom == null) {
                prenom = "";
            }
            nomPrenom = nom + " " + prenom;
        }
        return nomPrenom;
    }


    /**
     * Creation d'un popup pour confirmer la demande
     */
    public static void onBtRappelerClick(final Context context) {
        // Nothing is stored until the user confirms; cancelling only closes the dialog.
        new AlertDialog.Builder(context, R.style.SimpleDialog)
                .setTitle("Me rappeler")
                .setMessage("Etes vous sûr de vouloir être rappelé ?")
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Enregistre la demande de rappel dans les messages
                        Parameters parameters = Parameters.getInstance();
                        ClassSalarieDataSource sds = new ClassSalarieDataSource();
                        sds.open();
                        // The employee is read only to attach its server-side id; if no employee
                        // matches, the message is saved without that id.
                        ClassSalarie s = sds.getSalarieByCle(parameters.getIdentifier());
                        sds.close();
                        // Call-back request of type "DemRappel" for the current identifier with a
                        // fixed text; the other fields are left null, empty or false.
                        ClassMessage message = new ClassMessage(parameters.getIdentifier(), "DemRappel", "Bonjour, veuillez me rappeler svp.", null, "", "", "", false);
                        if (s != null) {
                            message.setIdSalarieServeur(s.getIdSalarieServeur());
                        }
                        ClassMessageDataSource datasourcemessage = new ClassMessageDataSource();
                        datasourcemessage.open();
                        datasourcemessage.insert(message, false);
                        datasourcemessage.close();
                        Toast.makeText(context.getApplicationContext(), "Votre demande de rappel a bien été effectuée.", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("annuler", null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * SMS receiver; null means not registered, and onStart, onStop and onDestroy all test it so it
     * is registered once and unregistered once.
     */
    private SMSReceiver mSMSReceiver = null;


    @Override
    protected void onStart() {

        Log.v("etchetag", LOG_TAG + " / onStart");
        // The null check skips registration when an earlier onStop kept the receiver because the
        // app was not reported in the foreground.
        if (mSMSReceiver == null) {
            mSMSReceiver = new SMSReceiver(this);

            IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            // Priority 10 places this dynamically registered receiver among the other receivers of
            // the ordered SMS broadcast.
            intentFilter.setPriority(10);

            registerReceiver(mSMSReceiver, intentFilter);
        }

        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets French as the JVM default locale for every screen, so later formatting that uses
        // the default locale follows it.
        Locale.setDefault(Locale.FRENCH);

        // Screens start locked, which turns on the key blocking in dispatchKeyEvent and onKeyDown.
        this.isLock = true;
        // Fullscreen hides the status bar; collapseNow handles the panel if it is still pulled
        // down.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Not cancelable, so Back or a tap outside cannot close it; this class dismisses it on
        // pause or after a valid code.
        dialogLogin = new CodeLockDialogFragment();
        dialogLogin.setCancelable(false);
        dialogLogin.setOnCodeLockListener(this);
        dialogLogin.setDevicePolicyManager((DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE));
    }

    @Override

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Log.d("Focus debug", "Focus changed !");

        // Read by collapseNow's runnable, which stops reposting itself once focus is back.
        currentFocus = hasFocus;

        if (!hasFocus) {
            // Each focus loss starts a collapse attempt; collapseNow does nothing if the activity
            // is already paused.
            collapseNow();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v("etchetag", LOG_TAG + " / onPause");
        // Makes collapseNow's runnable stop rescheduling itself while the activity is paused.
        isPaused = true;

        // remove the focus on the code lock when the activity is on pause
        if(dialogLogin != null && dialogLogin.isAdded()) {
            dialogLogin.dismiss();
        }

        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter != null) {
            // Must be the same test as in onResume, so the NFC mode that was enabled is the one
            // that gets disabled.
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("NFC_READER_MODE", true) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                nfcAdapter.disableReaderMode(this);
            } else {
                nfcAdapter.disableForegroundDispatch(this);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v("etchetag", LOG_TAG + " / onStop");
        // The receiver is dropped only when ActivityUtility reports the app in the foreground;
        // otherwise it stays registered until onDestroy or a later onStop.
        boolean isAppOnForeground = ActivityUtility.isAppOnForeground(getApplicationContext());
        Log.v("etchetag", LOG_TAG + " / onStart isAppOnForeground  " + isAppOnForeground);
        if (mSMSReceiver != null && isAppOnForeground) {
            unregisterReceiver(mSMSReceiver);
            mSMSReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        Log.v("etchetag", LOG_TAG + " / onDestroy");
        // Releases the receiver if onStop kept it.
        if (mSMSReceiver != null) {
            unregisterReceiver(mSMSReceiver);
            mSMSReceiver = null;
        }

        /*
         * Little hack:
         * on Samsung devices, replace the context held by the clipboard manager
         * with the application context
         */
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.MANUFACTURER.equals("samsung")) {
                // Resolved by name through reflection; if the class or field is absent, the
                // exception is swallowed and destruction goes on.
                Class<?> semClipboardManagerClass = Class.forName("com.samsung.android.content.clipboard.SemClipboardManager");
                Object semClipboardManagerInstance = getSystemService(semClipboardManagerClass);
                Field mContext = semClipboardManagerInstance.getClass().getDeclaredField("mContext");
                mContext.setAccessible(true);
                mContext.set(semClipboardManagerInstance, getApplicationContext());
            }
        } catch (Exception e) {
            // Ignore
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.MANUFACTURER.equals("samsung")) {
            try {
                Class<?> semClipboardManagerClass = Class.forName("com.samsung.android.content.clipboard.SemClipboardManager");
                Object semClipboardManagerInstance = getSystemService(semClipboardManagerClass);
                Field mContext = semClipboardManagerInstance.getClass().getDeclaredField("mContext");
                mContext.setAccessible(true);
                mContext.set(semClipboardManagerInstance, getApplicationContext());
            } catch (Exception e) {
                // Ignore
            }

        }

        // Called after the cleanup so the receiver and context swap are handled while the activity
        // is still valid.
        super.onDestroy();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.v("etchetag", LOG_TAG + " / onNewIntent");
        // Replaces the stored intent so getIntent below, and any later read, sees the tag intent
        // and not the launch intent.
        setIntent(intent);

        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        Intent lIntent = getIntent();
        Parameters parameters = Parameters.getInstance();
        // Only NDEF or generic tag discoveries are routed; an empty or other action, or a device
        // without NFC, does nothing.
        if (nfcAdapter != null
                && !TextUtils.isEmpty(lIntent.getAction())
                && (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(lIntent.getAction())
                || NfcAdapter.ACTION_TAG_DISCOVERED.equals(lIntent.getAction()))) {

            // Registration tags go to settings unless this is already that screen; other tags open
            // the intervention screen only when the phone is configured, active on the server and
            // not already there; anything else is ignored.
            if (ActivityParametres.isNewNfcRegistration(getIntent())
                    && !(this instanceof ActivityParametres)) {

                // The same intent is retargeted so its tag extras are carried to the new screen.
                lIntent.setClass(this, ActivityParametres.class);
                startActivity(lIntent);
            } else if (!ActivityParametres.isNewNfcRegistration(getIntent())
                    && !(this instanceof ActivityDeclareIntervention)
                    && parameters.getStatusTelephone() == ClassParameters.TELEPHONE_STATUS_PARAMETRE
                    && parameters.getStatusOnServer() == ClassParameters.SERVER_STATUS_ACTIVE) {
                lIntent.setClass(this, ActivityDeclareIntervention.class);
                startActivity(lIntent);
            }
        }
    }

    @Override
    protected void onResume() {
        // Cleared first so collapseNow can act again after a pause.
        isPaused = false;

        // Starts the background job service with ACTION_EXECUTE when it is not reported as
        // running.
        if (!ActivityUtility.isServiceRunning(this, JobSchedulerService.class)) {
            Log.e("etchetag", LOG_TAG + " / onResume - Service JobSchedulerService not started --> restart it");
            Intent intent = new Intent(this, JobSchedulerService.class);
            intent.setAction("ACTION_EXECUTE");
            startService(intent);
        }

        Parameters parameters = Parameters.getInstance();
        // The lock dialog is needed only while locking is on and the user is not logged in;
        // otherwise only the state is logged.
        if (parameters.getCodeVerrouillageActive() && !parameters.isLogged()) {
            Log.v("etchetag", LOG_TAG + " / onResume - User not logged --> log it");

            // Shown only when the dialog is not visible or is being removed; it is added the first
            // time and shown again afterwards.
            if (dialogLogin == null || dialogLogin.getDialog() == null || !dialogLogin.getDialog().isShowing() || dialogLogin.isRemoving()) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (!dialogLogin.isAdded()) {
                    ft.add(dialogLogin, "");
                } else {
                    ft.show(dialogLogin);
                }
                // commitNow applies the transaction synchronously, and AllowingStateLoss avoids
                // the exception thrown once state has been saved.
                ft.commitNowAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
            }

        } else {
            Log.v("etchetag", "Lock check logged in " + parameters.getCodeVerrouillageActive() + " " + parameters.isLogged());
        }

        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        // Relaunches this same activity class with SINGLE_TOP, so foreground-dispatched tags reach
        // onNewIntent on this instance.
        PendingIntent pt = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        if (nfcAdapter != null) {
            // Reader mode when the preference (default true) is on and the API level is at least
            // 24; otherwise foreground dispatch.
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("NFC_READER_MODE", true) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                new Handler();
                NfcAdapter.ReaderCallback callback = new android.nfc.NfcAdapter.ReaderCallback() {

                    @RequiresApi(api = Build.VERSION_CODES.N)
                    @Override
                    public void onTagDiscovered(Tag tag) {
                        try {
                            Intent intent = new Intent(getApplicationContext(), ActivityDeclareIntervention.class);
                            intent.setAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
                            intent.putExtra(NfcAdapter.EXTRA_ID, tag.getId());
                            intent.putExtra(NfcAdapter.EXTRA_TAG, tag);

                            // Ndef.get returns null for tags without NDEF support, and then the
                            // intent carries only id and tag; finally closes the connection even
                            // if reading throws.
                            Ndef ndef = Ndef.get(tag);
                            if (ndef != null) {
                                ndef.connect();
                                try {
                                    // Wrapped in a one-element array because EXTRA_NDEF_MESSAGES
                                    // holds an array of messages.
                                    Parcelable messages[] = new Parcelable[1];
                                    messages[0] = ndef.getNdefMessage();

                                    intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, messages);
                                } finally {
                                    ndef.close();
                                }
                            }

                            // Registration tags go to the settings screen, as in onNewIntent.
                            if (ActivityParametres.isNewNfcRegistration(intent)) {
                                intent.setClass(getApplicationContext(), ActivityParametres.class);
                            }
                            startActivity(intent);
                            // Ignores the same tag for 500 ms so a tag held against the phone is
                            // not handled again at once.
                            nfcAdapter.ignore(tag, 500, null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.v("etchetag", String.valueOf(e.getMessage()));
                        }
                    }
                };

                // Listens for NFC-A, B, F, V and barcode tags, with no extras bundle.
                nfcAdapter.enableReaderMode(this, callback, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V | NfcAdapter.FLAG_READER_NFC_BARCODE, null);
            } else
                nfcAdapter.enableForegroundDispatch(this, pt, null, null);
        } else {
            Log.v("etchetag", " nfc service: nfc adapter is null");
        }

        // The employee's merged planning is refreshed only when getHeuresContiguesActive is set.
        if (parameters.getHeuresContiguesActive()) {
            // On actualise le planning de l'employe connecte
            ClassPlanningDataSource planningDataSource = new ClassPlanningDataSource();
            planningDataSource.open();
            planningDataSource.refreshPlanningFusion(parameters.getIdentifier(), this);
            planningDataSource.close();
        }

        // Queues a data-purge job with PURGE_INITIAL_DELAY on every resume, in insert mode.
        ClassJob lJob = new ClassJob(ClassJob.JOB_TYPE_DATA_PURGE, false, ClassJob.PURGE_INITIAL_DELAY);
        JobSchedulerService.schedule(lJob, JobSchedulerService.SCHEDULE_MODE_INSERT, getApplicationContext());

        super.onResume();
    }


    /**
     * Keeps the notification panel closed: the runnable keeps rescheduling itself until
     * onWindowFocusChanged or onPause changes the flags it reads.
     */
    public void collapseNow() {

        // Initialize 'collapseNotificationHandler'
        if (collapseNotificationHandler == null) {
            collapseNotificationHandler = new Handler();
        }

        // If window focus has been lost && activity is not in a paused state
        // Its a valid check because showing of notification panel
        // steals the focus from current activity's window, but does not
        // 'pause' the activity
        if (!currentFocus && !isPaused) {

            // Post a Runnable with some delay - currently set to 50 ms
            collapseNotificationHandler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    @SuppressWarnings("deprecation")
                    // Use StatusBarManager to collapse the status bar
                            Object statusBarService = getSystemService("statusbar");
                    Class<?> statusbarManager = null;

                    try {
                        statusbarManager = Class.forName("android.app.StatusBarManager");
                    } catch (ClassNotFoundException e1) {
                        e1.printStackTrace();
                    }

                    Method collapseStatusBar = null;

                    try {
                        // JELLY_BEAN is API 16, so collapsePanels is used from API 17 and collapse
                        // on older releases.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                            collapseStatusBar = statusbarManager.getMethod("collapsePanels");
                        } else {
                            collapseStatusBar = statusbarManager.getMethod("collapse");
                        }
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }

                    collapseStatusBar.setAccessible(true);


                    try {
                        collapseStatusBar.invoke(statusBarService);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }

                    // Check if the window focus has been returned
                    // If it hasn't been returned, post this Runnable again
                    // Currently, the delay is 100 ms. You can change this
                    // value to suit your needs.
                    if (!currentFocus && !isPaused) {
                        collapseNotificationHandler.postDelayed(this, 100L);
                    }

                }
            }, 50L);
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Home is consumed while locked; Menu, Settings and Search return false without calling
        // super, so default dispatch never sees them.
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME && isLock) {
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && isLock) {
            return false;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_SETTINGS && isLock) {
            return false;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH && isLock) {
            return false;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.v("etchetag", LOG_TAG + " /keycode : " + keyCode);
        // Back is dropped only while locked; Menu, Search and Settings are dropped whether or not
        // the screen is locked.
        if (keyCode == KeyEvent.KEYCODE_BACK && isLock) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_SETTINGS) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCodeLockTyped(String codeLock, boolean newCode, String newCodeValue, String newCodeConfirmValue, int retryCount, long lastTimestamp) {

        // Input is ignored when there is no dialog or no typed code.
        if (dialogLogin == null) {
            return;
        }

        if(codeLock == null) {
            return;
        }

        Parameters parameters = Parameters.getInstance();

        String codeVerouillage = parameters.getCodeVerrouillage();
        String masterCodeVerouillage = DateUtility.getCurrentMasterCodeDeverouillage();

        // Already logged in, or locking was turned off after the dialog appeared: it just closes.
        if (parameters.isLogged()) {
            dialogLogin.dismiss();
            return;
        } else if (!parameters.getCodeVerrouillageActive()) {
            dialogLogin.dismiss();
            return;
        }

        int tentativesRestantes;

        // Remaining attempts from retryCount: 0 gives 2, 2 gives 0, and 3 gives -1, which triggers
        // the lockout check.
        tentativesRestantes = 2 - retryCount;

        if (tentativesRestantes < 0) {
            // Prevent brute force
            // test if we need to wait a certain number of seconds before trying again
            long currentTimeStamp = DateUtility.getNowTimestampMs();
            // The lockout runs 30 s from the last failure: with lastTimestamp 10000 ms and now
            // 25000 ms the gap 15000 is under 30000, so the entry is refused without counting; at
            // 40000 the counter is reset and 2 attempts remain.
            if (currentTimeStamp - lastTimestamp < (SECONDS_WHEN_MAX_LOG_RETRY_REACHED * 1000)) {
                dialogLogin.setErrorMessage("Nombre de tentatives dépassé, veuillez attendre "+SECONDS_WHEN_MAX_LOG_RETRY_REACHED+" secondes");
                return;
            } else {
                // the delay has been passed, reset the counter
                dialogLogin.reinitRetryCount();
                tentativesRestantes = 2;
            }
        }

        // Changing the code needs the new code typed twice, exactly 4 characters, plus the current
        // or master code; a wrong current code counts as a failure, while a mismatch or wrong
        // length does not.
        if (newCode) {
            if(newCodeValue != null && newCodeValue.equals(newCodeConfirmValue)) {
                if(newCodeValue.length() != 4) {
                    dialogLogin.setErrorMessage("Le code doit être sur 4 chiffres");
                } else if (!codeLock.equals(codeVerouillage) && !codeLock.equals(masterCodeVerouillage)) {
                    dialogLogin.setErrorMessage("Mauvais code saisi. " + tentativesRestantes + " tentatives restantes.");
                    // Mots de passe incorrect
                    dialogLogin.incrementRetryCount();
                    dialogLogin.updateLastRetryTime();
                } else {

                    // Stores the new code and logs in immediately.
                    parameters.setCodeVerrouillage(newCodeValue);
                    parameters.setIsLogged(true);
                    dialogLogin.dismiss();
                    dialogLogin.reinitRetryCount();
                }
            } else {
                dialogLogin.setErrorMessage("Nouveau code mal saisi");
            }
        } else if (codeVerouillage == null || (!codeLock.equals(codeVerouillage) && !codeLock.equals(masterCodeVerouillage))) {
            dialogLogin.setErrorMessage("Mauvais code saisi. " + tentativesRestantes + " tentatives restantes.");
            // Mots de passe incorrect
            dialogLogin.incrementRetryCount();
            dialogLogin.updateLastRetryTime();
        } else {
            // Success resets the counter so the next lock starts with full attempts.
            parameters.setIsLogged(true);
            dialogLogin.dismiss();
            dialogLogin.reinitRetryCount();
        }
        return;
    }

    @Override
    public void onSMSReceived(boolean bSms) {
        // bSms only appears in the log; whether the dialog appears depends on the SMS function
        // being visible and getSmsUpdate being positive.
        Log.e("etchetag", LOG_TAG + " / onSMSReceived  " + bSms);
        final Parameters parameters = Parameters.getInstance();
        AlertDialog.Builder builderSms = new AlertDialog.Builder(this);
        builderSms.setMessage("Nouveaux SMS reçus").setTitle("Nouveaux SMS");
        // Opens the sender list in SMS mode and clears the update flag.
        builderSms.setPositiveButton("Voir", (dialog, id) -> {
            dialog.dismiss();
            Bundle objectbunble = new Bundle();
            objectbunble.putString("TypeListe", "SMS");
            ActivityUtility.showFragmentWithBundle(objectbunble, ActivityModel.this, ActivityExpediteur.class, FragmentExpediteur.class, false, true, 0, true);
            parameters.setSmsUpdated(false);
        });
        builderSms.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Parameters.getInstance().setSmsUpdated(false);
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builderSms.create();

        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        displayFunctionsDataSource.open();
        boolean lShowSms = displayFunctionsDataSource.isSmsVisible();
        displayFunctionsDataSource.close();
        // The update flag is cleared as soon as the dialog is shown, and both buttons clear it
        // again.
        if (lShowSms && parameters.getSmsUpdate() > 0) {
            parameters.setSmsUpdated(false);
            dialog.show();
        }
    }
}
