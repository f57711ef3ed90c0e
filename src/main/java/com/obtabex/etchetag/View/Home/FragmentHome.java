/*
 * Builds the home screen: a grid of function buttons, a header and a footer with shortcuts, and
 * small badges on the buttons showing pending counts. The grid is filled from the visible display
 * functions plus all custom functions, sorted together. onCreateView inflates and binds the
 * layout, onResume rebuilds the grid and checks permissions, accessibility, the logo and the
 * tutorial, and onHomeButtonClick sends each button name to its screen or action. Between onStart
 * and onStop the fragment is registered on EventBus. Data events start AsyncTaskUpdateNotification
 * tasks for the matching grid position, and their HomeButtonNotificationEvent results update the
 * badge view at that position, so the adapter and the position lookups must both see listeFunction
 * in the same order.
 */
package com.obtabex.etchetag.View.Home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.obtabex.etchetag.Events.DomeNotificationReceiveEvent;
import com.obtabex.etchetag.Events.HomeButtonNotificationEvent;
import com.obtabex.etchetag.Events.NewMessageEvent;
import com.obtabex.etchetag.Events.NewMiniFormInputEvent;
import com.obtabex.etchetag.Events.NewPlanningEvent;
import com.obtabex.etchetag.Events.NewTcDuJourEvent;
import com.obtabex.etchetag.Events.UsagerModifiedEvent;
import com.obtabex.etchetag.Model.ClassMessage;
import com.obtabex.etchetag.Model.ClassMessageDataSource;
import com.obtabex.etchetag.Model.ClassParameters;
import com.obtabex.etchetag.Model.ClassParametersCustomDisplayFunctionDataSource;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunction;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.ClassSalarie;
import com.obtabex.etchetag.Model.ClassSalarieDataSource;
import com.obtabex.etchetag.Model.ClassSmsDataSource;
import com.obtabex.etchetag.Model.HomeButtonFunction;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Tasks.AsyncTaskUpdateNotification;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.ImageDownloadUtility;
import com.obtabex.etchetag.Utils.StringUtility;
import com.obtabex.etchetag.View.ActivityCalendar;
import com.obtabex.etchetag.View.ActivityDati;
import com.obtabex.etchetag.View.ActivityExpediteur;
import com.obtabex.etchetag.View.ActivityJournal;
import com.obtabex.etchetag.View.ActivityRepertoire;
import com.obtabex.etchetag.View.ActivitySms;
import com.obtabex.etchetag.View.ActivityTrajet;
import com.obtabex.etchetag.View.Adapters.AdapterMenuButton;
import com.obtabex.etchetag.View.Beneficiaire.ActivityBeneficiaireListe;
import com.obtabex.etchetag.View.Beneficiaire.FragmentBeneficiaireList;
import com.obtabex.etchetag.View.Communication.ActivityCommunication;
import com.obtabex.etchetag.View.Communication.FragmentCommunication;
import com.obtabex.etchetag.View.Configuration.ActivityConfiguration;
import com.obtabex.etchetag.View.Configuration.FragmentConfiguration;
import com.obtabex.etchetag.View.CustomViews.ViewBandeauEtat;
import com.obtabex.etchetag.View.CustomViews.ViewHomeButton;
import com.obtabex.etchetag.View.DayInterventationList.ActivityInterventation;
import com.obtabex.etchetag.View.DayInterventationList.FragmentInterventation;
import com.obtabex.etchetag.View.DomeJournal.JournalDomeActivity;
import com.obtabex.etchetag.View.DomeJournal.JournalDomeFragment;
import com.obtabex.etchetag.View.FragmentExpediteur;
import com.obtabex.etchetag.View.FragmentJournal;
import com.obtabex.etchetag.View.FragmentPlanning;
import com.obtabex.etchetag.View.FragmentRepertoire;
import com.obtabex.etchetag.View.FragmentSms;
import com.obtabex.etchetag.View.FragmentTrajet;
import com.obtabex.etchetag.View.Historique.ActivityHistorique;
import com.obtabex.etchetag.View.Historique.FragmentHistorique;
import com.obtabex.etchetag.View.JournalTransmissionCiblee.ActivityJournalTransmissionCiblee;
import com.obtabex.etchetag.View.JournalTransmissionCiblee.FragmentJournalTransmissionCiblee;
import com.obtabex.etchetag.View.MiniForm.MiniFormModelInputListActivity;
import com.obtabex.etchetag.View.MiniForm.MiniFormModelInputListActivityFragment;
import com.obtabex.etchetag.View.Parametres.ActivityParametres;
import com.obtabex.etchetag.View.PortageRepas.ActivityPortageRepas;
import com.obtabex.etchetag.View.PortageRepas.FragmentPortageRepas;
import com.obtabex.etchetag.View.Tournee.ActivityTournee;
import com.obtabex.etchetag.View.Tournee.FragmentTournee;
import com.obtabex.etchetag.WindowChangeDetectingService;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as click listener for the individual home button views and for the grid adapter, which
 * passes call-back requests and newly started badge tasks through the two interface methods below.
 */
public class FragmentHome extends Fragment implements
        ViewHomeButton.OnHomeButtonClickListener, AdapterMenuButton.MenuButtonEventListener {


    private static final String LOG_TAG = FragmentHome.class.getSimpleName();

    /**
     * Static, so it is shared by every instance in the process: once a tutorial has been reported
     * as shown, later resumes skip it, even in a newly created fragment.
     */
    private static boolean isTutoShowing = false;
    @BindView(R.id.home_menu_content)
    LinearLayout layoutHomeMenuContent;

    @BindView(R.id.ivHome)
    ImageView iv_Home;
    @BindView(R.id.llfooter)
    LinearLayout llfooter;

    @BindView(R.id.bandeauEtat)
    ViewBandeauEtat viewBandeauEtat;
    @BindView(R.id.logoImage)
    ImageView ivLogo;
    @BindView(R.id.Rlprogresslayout)
    RelativeLayout Rl_progresslayout;

    @BindView(R.id.progressBarStatus)
    ProgressBar progress_BarStatus;
    @BindView(R.id.txtProgressStatus)
    TextView txt_ProgressStatus;
    @BindView(R.id.gridview_buttons)
    RecyclerView gridViewButtons;
    /**
     * Both are created in refreshListHomeButton; the layout manager is used later to find the
     * on-screen view for a grid position when a badge result arrives.
     */
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mlayoutManager;

    /**
     * Overwritten in onCreateView from the screen width and device type; the values here only
     * apply before that.
     */
    private int viewHomeButtonWidth = 200, nbHomeButtonByLine = 2;
    /**
     * Non-null only while the accessibility dialog is up; checkAccessibility tests it so repeated
     * resumes do not stack a second dialog on top.
     */
    private AlertDialog mAccessibilityAlert;
    /**
     * Final and refilled in place, holding the visible functions in sorted order; grid positions,
     * and the positions carried by badge tasks and events, are indexes into this list.
     */
    private final List<HomeButtonFunction> listeFunction = new ArrayList<>();
    private List<View> homeButtonLayoutList;
    /**
     * Badge tasks started by this fragment or reported by the adapter, kept so onStop can cancel
     * all of them.
     */
    private List<AsyncTask> mAsyncTaskList;
    /**
     * Taps on the footer clock since the last resume or the last trigger.
     */
    private int mNbDigitalClockClick = 0;
    private GregorianCalendar currentDate;
    private View rootView;

    /**
     * Permission groups read from array resources by ButterKnife during onCreateView and merged on
     * each resume.
     */
    @BindArray(R.array.appareilPhotoPermissions)
    String[] appareilPhotoPermissions;

    @BindArray(R.array.locationPermissions)
    String[] locationPermissions;

    @BindArray(R.array.contactPermissions)
    String[] contactPermissions;

    @BindArray(R.array.storagePermissions)
    String[] storagePermissions;

    @BindArray(R.array.callPermissions)
    String[] callPermissions;

    @BindArray(R.array.calendarPermissions)
    String[] calendarPermissions;

    @BindArray(R.array.smsPermissions)
    String[] smsPermissions;

    /**
     * Union of all the permission groups above, rebuilt in onResume and checked together.
     */
    String[] allNeededPermissions;
    /**
     * Request code passed with the permission check and matched again in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_STATE = 100;


    /**
     * Sums the pending items behind the communication button: new missed calls, unread SMS and
     * messages not yet acknowledged. Each count is taken only if its function is visible in the
     * communication settings. Static and given only a Context, so callers do not need a fragment
     * instance. Example: with all three visible, 2 new missed calls, 3 unread SMS and 0 open
     * messages give 5; with calls hidden, the same data gives 3.
     */
    public static int getCommonicationButtonNotificationNumber(Context context) {
        int lNbSms = 0, lNbNotifMessage = 0, lNbCalls = 0;
        boolean lShowSms = false, lShowMessage = false, lShowCalls = false;

        // get the list of functions to display
        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        displayFunctionsDataSource.open();
        List<ClassParametersDisplayFunction> communicationList = displayFunctionsDataSource.getCommunicationFunctionsListVisible();
        displayFunctionsDataSource.close();

        // Only these three names matter here; if a name appears more than once in the list, the
        // last entry's visibility wins.
        for (ClassParametersDisplayFunction iDisplayFunction : communicationList) {
            if (iDisplayFunction.getFunctionName().equals("communicationMessage"))
                lShowMessage = iDisplayFunction.getIsVisible();
            if (iDisplayFunction.getFunctionName().equals("sms"))
                lShowSms = iDisplayFunction.getIsVisible();
            if (iDisplayFunction.getFunctionName().equals("journal"))
                lShowCalls = iDisplayFunction.getIsVisible();
        }

        if (lShowCalls) {
            String[] ss = new String[]{
                    android.provider.CallLog.Calls.CACHED_NAME,
                    android.provider.CallLog.Calls.CACHED_NUMBER_LABEL,
                    CallLog.Calls.TYPE
            };
            // Selects calls flagged as new and of the missed type, so answered calls and missed
            // calls already seen are not counted.
            StringBuilder where = new StringBuilder();
            where.append(CallLog.Calls.NEW);
            where.append(" = 1");
            where.append(" AND ");
            where.append(CallLog.Calls.TYPE);
            where.append(" = ");
            where.append(CallLog.Calls.MISSED_TYPE);

            // reading the call log throws a SecurityException when the permission is missing
            try {
                Cursor lCursorCalls = context.getContentResolver().query(
                        CallLog.Calls.CONTENT_URI,
                        null,
                        where.toString(),
                        null, null
                );
                // moveToFirst is false on an empty result, which leaves the call count at 0.
                if (lCursorCalls.moveToFirst())
                    lNbCalls = lCursorCalls.getCount();

                lCursorCalls.close();
            } catch (SecurityException e) {
                // Without call-log permission the calls count as zero, and the SMS and message
                // counts are still added.
                lNbCalls = 0;
            }
        }

        if (lShowSms) {
            ClassSmsDataSource lSmsDS = new ClassSmsDataSource(context);
            lSmsDS.open();
            lNbSms = lSmsDS.getNotReadSmsNumber();
            lSmsDS.close();
        }

        if (lShowMessage) {
            ClassMessageDataSource lMessageDS = new ClassMessageDataSource();
            lMessageDS.open();
            lNbNotifMessage = lMessageDS.getNumberAllMessagesNonAcquitted();
            lMessageDS.close();
        }

        return lNbCalls + lNbSms + lNbNotifMessage;
    }


    /**
     * Picks the button width and the number of buttons per line by device type, and shows the
     * footer only on phones. Tablet example: on a 1200 px wide screen the width is 1200 / 2 / 3 =
     * 200, with three per line. Phone example: if 2 dp converts to 6 px on a 1080 px screen, the
     * width is (1080 - 6 * 6) / 2 = 522, with two per line.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        rootView = inflater.inflate(R.layout.main, container, false);
        ButterKnife.bind(this, rootView);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (ActivityUtility.isTablet(getActivity())) {
            viewHomeButtonWidth = (metrics.widthPixels / 2) / 3;
            nbHomeButtonByLine = 3;
        } else {
            llfooter.setVisibility(View.VISIBLE);

            viewHomeButtonWidth = (metrics.widthPixels - ((int) ActivityUtility.convertDpToPixel(2.0f)) * 6) / 2;
            nbHomeButtonByLine = 2;
        }

        LinearLayout ligneLogo = (LinearLayout) rootView.findViewById(R.id.ligne_fixe_logo);
        ViewGroup.LayoutParams lp = ligneLogo.getLayoutParams();

        // mobile data
        ConnectivityManager conman = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reaches the connectivity manager's internal service object through reflection and
        // invokes its setMobileDataEnabled method with true to turn mobile data on. Any failure,
        // such as the field or method not existing on the running platform or access being
        // refused, is caught and ignored, so the screen still opens.
        try {
            Class iConnectivityManagerClass = Class.forName(conman.getClass().getName());
            Field iConnectivityManagerField = iConnectivityManagerClass.getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            Object iConnectivityManager = iConnectivityManagerField.get(conman);
            Class iConnectivityManagerClass2 = Class.forName(iConnectivityManager.getClass().getName());
            Method setMobileDataEnabledMethod = iConnectivityManagerClass2.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);

            setMobileDataEnabledMethod.invoke(iConnectivityManager, true);
        } catch (Exception exception) {
        }

        return rootView;
    }

    /**
     * The header home icon opens the navigation drawer through a static method of the hosting
     * activity.
     */
    @OnClick(R.id.ivHome)
    public void openDrawer(View view) {
        ActivityHOME.openDrawer();
    }


    /**
     * Opens ActivityInterventation hosting FragmentInterventation, which is not the screen the
     * planning grid button opens.
     */
    @OnClick(R.id.footbar_calendar)
    public void openFragmentPlanning(View view) {
        ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) getActivity(), ActivityInterventation.class, FragmentInterventation.class, false, true, 0, false);
    }


    @OnClick(R.id.footbar_digital_clock)
    @Optional
    public void digitalClockClick(View view) {
        Log.v("etchetag", "DigitalClock click " + mNbDigitalClockClick + " / std");
        if (mNbDigitalClockClick >= 4) {
            Log.v("etchetag", "Launch dialog for caller");
            mNbDigitalClockClick = 0;

            // WIKO only
            if (!"std".equals("wiko"))
                return;

            // Stops here when the phone status is already TELEPHONE_STATUS_PARAMETRE.
            Parameters parameters = Parameters.getInstance();
            if (parameters.getStatusTelephone() == ClassParameters.TELEPHONE_STATUS_PARAMETRE) {
                Log.e("etchetag", LOG_TAG + " / Téléphone paramétré --> rien à démarrer");
                return;
            }

            final AlertDialog.Builder lBuilder = new AlertDialog.Builder(getContext(), R.style.SimpleDialog);
            lBuilder.setTitle("Wiko code input");

            // Numeric-only input with a 12-key keyboard layout.
            final EditText input = new EditText(getContext());
            input.setTextColor(getResources().getColor(R.color.white));
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            input.setRawInputType(Configuration.KEYBOARD_12KEY);
            lBuilder.setView(input);

            lBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Empty input, or input that differs from the fixed code, is only logged and
                    // the dialog closes. A match opens the system dialer, and a missing dialer app
                    // is logged instead of crashing.
                    String typedCode = input.getText().toString();
                    if (TextUtils.isEmpty(typedCode)) {
                        Log.e("etchetag", LOG_TAG + " / Mauvais code (vide) ");
                        return;
                    }

                    if (!typedCode.equals("15973")) {
                        Log.e("etchetag", LOG_TAG + " / Mauvais code (" + typedCode + ") ");
                        return;
                    }

                    final Intent intent = new Intent(Intent.ACTION_DIAL);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.e("etchetag", LOG_TAG + " / No activity found to handle intent");

                    }
                }
            });

            lBuilder.setNegativeButton("Cancel", null);
            lBuilder.show();
        } else mNbDigitalClockClick++;
    }


    /**
     * Rebuilds the grid from scratch. It reads the visible home functions and all custom
     * functions, sorts them together, decides whether some buttons are hidden, and installs a new
     * adapter and grid layout manager. Returns at once when the fragment is detached, because the
     * preferences and the layout manager need the activity and its context.
     */
    private void refreshListHomeButton() {
        final Activity activity = getActivity();
        if (activity == null)
            return;
        Parameters parameters = Parameters.getInstance();

        // Emptied before refilling so that repeated resumes do not add duplicate entries.
        listeFunction.clear();

        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        displayFunctionsDataSource.open();
        listeFunction.addAll(displayFunctionsDataSource.getHomeFunctionsListVisible());
        displayFunctionsDataSource.close();

        ClassParametersCustomDisplayFunctionDataSource customFunctionDataSource = new ClassParametersCustomDisplayFunctionDataSource();
        customFunctionDataSource.open();
        listeFunction.addAll(customFunctionDataSource.getAllCustomFunctions());
        customFunctionDataSource.close();

        // on trie la liste des fonctions avant d'ajouter les boutons
        Collections.sort(listeFunction);

        if (listeFunction != null && listeFunction.size() > 0) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            boolean iHide = false;

            // on masque certains boutons si les permissions sont refusees ou si le terminal n'est pas actif
            if (preferences.getBoolean("PERMISSIONS_DENIED", false)
                    || parameters.getStatusTelephone() == ClassParameters.TELEPHONE_STATUS_NON_PARAMETRE || parameters.getStatusOnServer() != ClassParameters.SERVER_STATUS_ACTIVE) {
                // The flag is true when a permission was refused for good (saved by
                // onRequestPermissionsResult), when the phone is not configured, or when the
                // server status is anything but active.
                iHide = true;


            }

            // The column count comes from ActivityUtility.calculateNoOfColumns, not from
            // nbHomeButtonByLine.
            int mNoOfColumns = ActivityUtility.calculateNoOfColumns(getActivity(), 140);

            Log.v("etchetag", LOG_TAG + " gridview: called.==columns==" + mNoOfColumns);

            // The adapter is given the same listeFunction in its sorted order, which keeps its
            // positions in line with getHomeButtonPositionByName.
            mAdapter = new AdapterMenuButton(getContext(), listeFunction, iHide, this);
            mlayoutManager = new GridLayoutManager(activity, mNoOfColumns);
            gridViewButtons.setLayoutManager(mlayoutManager);
            gridViewButtons.setHasFixedSize(true);
            gridViewButtons.setAdapter(mAdapter);
        }

        Log.v("etchetag", LOG_TAG + " refreshListHomeButton end");
    }


    /**
     * Adapter callback: a call-back request from a grid button goes through the same confirmation
     * dialog as the call-back button.
     */
    @Override
    public void onEventBtRappelerClick(View btRappelerClick) {
        onBtRappelerClick(btRappelerClick);
    }

    /**
     * Adapter callback: tasks started by the adapter are tracked here so that onStop cancels them
     * together with the fragment's own.
     */
    @Override
    public void onEventAddAsyncTaskList(com.obtabex.etchetag.Tasks.AsyncTaskUpdateNotification asyncTaskUpdateNotification) {
        addAsyncTaskList(asyncTaskUpdateNotification);
    }

    /**
     * Runs each time the screen comes back to the front. It resets the clock counter, checks the
     * permissions, rebuilds the grid, checks accessibility, refreshes the progress status, reloads
     * the logo and may show the tutorial. The grid is rebuilt here rather than once, so changed
     * settings or statuses appear on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        mNbDigitalClockClick = 0;
        // The seven permission groups are merged into one array and checked with request code
        // PERMISSIONS_STATE; the answers come back in onRequestPermissionsResult.
        allNeededPermissions = StringUtility.concatAll(calendarPermissions, callPermissions, storagePermissions, locationPermissions, contactPermissions, smsPermissions, appareilPhotoPermissions);
        ActivityUtility.checkDangerousPermissionsForFragment(this, allNeededPermissions, PERMISSIONS_STATE);
        refreshListHomeButton();

        checkAccessibility();

        ActivityUtility.progressCount(progress_BarStatus, txt_ProgressStatus);
        String logoFilename;
        Parameters parameters = Parameters.getInstance();
        logoFilename = parameters.getLogoFilename();

        // The logo is replaced only when a filename is configured and the file exists at the path
        // the image helper derives from it; any error keeps the current image.
        try {
            if (ivLogo != null && logoFilename != null && logoFilename.length() > 0) {
                File logoFile = new File(ImageDownloadUtility.getImageAbsolutePathFromFilename(logoFilename));
                if (logoFile.exists())
                    ivLogo.setImageURI(Uri.fromFile(logoFile));
            }
        } catch (Exception e) {

        }

        // The tutorial is tried only when hasNoPopup allows it and none has been shown yet. An
        // exception is logged and leaves the flag false, so the next resume tries again.
        if (!isTutoShowing && parameters.hasNoPopup()) {
            try {
                isTutoShowing = ActivityUtility.showTuto(getActivity());
            } catch (Exception e) {
                Log.v("etchetag", "Exception in showTuto " + e);
            }
        }


    }

    /**
     * Shows a non-cancelable dialog asking the user to enable accessibility services. It appears
     * only when phone lock is on, no such dialog is open, the stored last-alert timestamp plus
     * 86400 is below now, and the service is off. Example: a stored value of 1000 lets the dialog
     * show only once now exceeds 87400; with nothing stored, the default 0 means now only has to
     * exceed 86400.
     */
    private void checkAccessibility() {
        if (mAccessibilityAlert == null) {

            Parameters parameters = Parameters.getInstance();
            if (parameters.getPhoneLock()) {
                // si le dialog n'a pas été montré depuis plus de 24h...
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                long lastAccessibilityAlertTimeStamp = preferences.getLong(WindowChangeDetectingService.LAST_ACCESSIBILITY_ALERT_TIME_KEY, 0);
                if (lastAccessibilityAlertTimeStamp + 86400L < DateUtility.getNowTimestamp()) {
                    // ... et si les services d'accessibilité ne sont pas activés :
                    boolean isServiceActive = ActivityUtility.isAccessibilitySettingsOn(getActivity());
                    if (!isServiceActive) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext(), R.style.SimpleDialog);
                        alertBuilder.setTitle("Attention !");
                        alertBuilder.setMessage("Vous devez activer les options d'accessibilité pour que l'application fonctionne correctement");
                        alertBuilder.setCancelable(false);
                        alertBuilder.setPositiveButton("Paramètrer", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clearing the field lets a later check build a new dialog. No
                                // timestamp is saved on this path, so if the service is still off
                                // on return, the dialog comes back at once.
                                mAccessibilityAlert = null;
                                dialog.dismiss();

                                // on envoie l'utilisateur dans les options d'accessibilité
                                Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                startActivityForResult(intent, 0);
                            }
                        });

                        alertBuilder.setNegativeButton("Plus tard", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears the field and saves the current timestamp, which holds
                                // off the next dialog until the 86400 window has passed.
                                mAccessibilityAlert = null;
                                dialog.dismiss();


                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putLong(WindowChangeDetectingService.LAST_ACCESSIBILITY_ALERT_TIME_KEY, DateUtility.getNowTimestamp());
                                editor.commit();
                            }
                        });

                        mAccessibilityAlert = alertBuilder.create();
                        mAccessibilityAlert.show();
                    }
                }
            }
        }
    }

    /**
     * Asks for confirmation, then stores a call-back request as a ClassMessage for the current
     * identifier through ClassMessageDataSource, and confirms with a short toast.
     */
    public void onBtRappelerClick(View v) {
        new AlertDialog.Builder(getActivity(), R.style.SimpleDialog).setTitle("Me rappeler").setMessage("Etes vous sûr de vouloir être rappelé ?")
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Parameters parameters = Parameters.getInstance();

                        // on récupère la salarie
                        ClassSalarieDataSource sds = new ClassSalarieDataSource();
                        sds.open();
                        // The employee is looked up by the identifier from Parameters; when no row
                        // matches, the message is stored with a null server id.
                        ClassSalarie s = sds.getSalarieByCle(parameters.getIdentifier());
                        sds.close();

                        ClassMessage message = new ClassMessage(parameters.getIdentifier(), "DemRappel", "Bonjour, veuillez me rappeler svp.", null, "", "", "", false);
                        message.setIdSalarieServeur(s != null ? s.getIdSalarieServeur() : null);
                        ClassMessageDataSource datasourcemessage = new ClassMessageDataSource();
                        datasourcemessage.open();
                        datasourcemessage.insert(message, false);
                        datasourcemessage.close();
                        Toast.makeText(getActivity().getApplicationContext(), "Votre demande de rappel a bien été effectuée.", Toast.LENGTH_SHORT).show();
                    }
                }).setNegativeButton("annuler", null).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Opens the settings activity directly, without the fragment helper.
     */
    @OnClick(R.id.bt_param)
    public void onBtParamClick(View v) {
        Intent i = new Intent(getActivity(), ActivityParametres.class);
        startActivity(i);
    }


    /**
     * The header Bluetooth icon opens the same configuration screen as the volume grid button.
     */
    @OnClick(R.id.header_bluetooth_icon)
    public void onBluetoothClick() {
        ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) getActivity(), ActivityConfiguration.class, FragmentConfiguration.class, false, true, 0, true);
    }

    /**
     * Acts on the clicked button's function name. A null view, a null name or a name not listed
     * here does nothing. Most cases open an activity hosting the matching fragment through
     * ActivityUtility.showFragmentWithBundle; the rest start system or external apps or show a
     * dialog.
     */
    @Override
    public void onHomeButtonClick(ViewHomeButton v) {
        if (v != null) {
            if (v.getFunctionName() == null)
                return;

            switch (v.getFunctionName()) {
                case "beneficiaire":
                    ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) getActivity(), ActivityBeneficiaireListe.class, FragmentBeneficiaireList.class, false, true, 0, true);
                    break;
                case "planning":
                    ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) getActivity(), ActivityCalendar.class, FragmentPlanning.class, false, true, 0, false);
                    break;
                case "communication":
                    ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) getActivity(), ActivityCommunication.class, FragmentCommunication.class, false, true, 0, true);
                    break;
                case "urgence":
                    // The alert screen is started directly; a missing or failing activity is only
                    // logged, so the home screen stays up.
                    Intent intent = new Intent(getActivity(), ActivityDati.class);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException exception) {
                        Log.i("etchetag", "activity ActivityDati not found");
                    } catch (Exception exception) {
                        Log.i("etchetag", "activity ActivityDati launch exception", exception);
                    }
                    break;
                case "historique":
                    ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) getActivity(), ActivityHistorique.class, FragmentHistorique.class, false, true, 0, true);
                    break;
                case "repertoire":
                    ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) getActivity(), ActivityRepertoire.class, FragmentRepertoire.class, false, true, 0, true);
                    break;
                case "rappel":
                    onBtRappelerClick(v);
                    break;
                // The message and sms buttons share ActivityExpediteur and FragmentExpediteur and
                // differ only in the TypeListe value put in the bundle.
                case "message":
                    Bundle objectBundle = new Bundle();
                    String type = "Messages";
                    objectBundle.putString("TypeListe", type);
                    ActivityUtility.showFragmentWithBundle(objectBundle, (AppCompatActivity) getActivity(), ActivityExpediteur.class, FragmentExpediteur.class, false, true, 0, true);
                    break;
                case "sms":
                    Bundle smsBundle = new Bundle();
                    smsBundle.putString("TypeListe", "SMS");
                    ActivityUtility.showFragmentWithBundle(smsBundle, (AppCompatActivity) getActivity(), ActivityExpediteur.class, FragmentExpediteur.class, false, true, 0, true);
                    break;
                case "trajet":
                    ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) getActivity(), ActivityTrajet.class, FragmentTrajet.class, false, true, 0, true);
                    break;
                case "tournee":
                    ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) getActivity(), ActivityTournee.class, FragmentTournee.class, false, true, 0, true);
                    break;
                case "volume":
                    ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) getActivity(), ActivityConfiguration.class, FragmentConfiguration.class, false, true, 0, true);
                    break;
                case "journal":
                    ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) getActivity(), ActivityJournal.class, FragmentJournal.class, false, true, 0, true);
                    break;
                case "caller":
                    // Dialing is refused with a long toast only when the SIM is reported absent;
                    // any other SIM state still opens the dialer.
                    int simState = Parameters.getSimState(getActivity());


                    if (simState == TelephonyManager.SIM_STATE_ABSENT) {
                        Toast.makeText(getActivity(), "Carte SIM absente, appel impossible", Toast.LENGTH_LONG).show();
                        return;
                    }

                    final Intent intentCaller = new Intent(Intent.ACTION_DIAL);
                    startActivity(intentCaller);
                    break;
                case "journalTc":
                    ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) getActivity(), ActivityJournalTransmissionCiblee.class, FragmentJournalTransmissionCiblee.class, false, true, 0, true);
                    break;
                case "Daxium":
                    // An external app is opened through its own URI scheme. Any failure, for
                    // example no app handling the scheme, shows a toast saying the app is not
                    // installed.
                    try {
                        final Intent intentDaxium = new Intent(Intent.ACTION_VIEW, Uri.parse("daxium://home"));
                        startActivity(intentDaxium);
                    } catch (Exception _e) {
                        Toast.makeText(getActivity(), "Application Daxium non installée", Toast.LENGTH_LONG).show();
                    }
                    break;
                case "miniform":
                    ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) getActivity(), MiniFormModelInputListActivity.class, MiniFormModelInputListActivityFragment.class, false, true, 0, true);
                    break;
                case "dome":
                    ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) getActivity(), JournalDomeActivity.class, JournalDomeFragment.class, false, true, 0, true);
                    break;
                case "portageRepas":
                    ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) getActivity(), ActivityPortageRepas.class, FragmentPortageRepas.class, false, true, 0, true);
                    break;
                case "guidageVocal":
                    Parameters parameters = Parameters.getInstance();

                    // Does nothing when voice guidance is off. When it is on, a navigation app
                    // package is started by name, and if no activity is found, a device-specific
                    // map check dialog is shown instead.
                    if (parameters.isGuidageVocalActive()) {
                        try {
                            ActivityUtility.startNewActivity(getActivity(), "com.google.android.apps.maps");

                        } catch (ActivityNotFoundException _e) {
                            // Famoco
                            ActivityUtility.showFamocoDeviceMapCheckDialog(getActivity());

                        }
                    }

                    break;
            }
        }
    }

    /**
     * Runtime permission answers exist only from API 23, so older versions return at once, as do
     * requests that come back with empty arrays. For each denied permission whose rationale should
     * no longer be shown, PERMISSIONS_DENIED is saved as true, which makes refreshListHomeButton
     * pass iHide as true. This class never sets the flag back to false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }

        if (permissions.length == 0 || grantResults.length == 0)
            return;

        Log.v("etchetag", " onRequestPermissionsResult");

        if (requestCode == PERMISSIONS_STATE) {
            for (int permissionIndex = 0; permissionIndex < permissions.length; permissionIndex++) {
                String permission = permissions[permissionIndex];
                boolean showRationale;
                // Granted permissions and other request codes are ignored; only a denial is looked
                // at.
                if (grantResults[permissionIndex] == PackageManager.PERMISSION_DENIED) {
                    showRationale = shouldShowRequestPermissionRationale(permission);
                    if (!showRationale) {
                        //execute when 'never Ask Again' tick and permission dialog not show
                        Log.v("etchetag", " never ask again");
                        // on indique que les permissions sont refusees
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                        preferences.edit()
                                .putBoolean("PERMISSIONS_DENIED", true).commit();
                    } else {
                        //execute if permission dialog is just deny or true
                        Log.v("etchetag", " ask me later");
                    }
                }
            }
        }

    }

    /**
     * The lists are created here, before any view or start callback, so onStop and the event
     * handlers can use mAsyncTaskList without null checks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        homeButtonLayoutList = new ArrayList<>();
        mAsyncTaskList = new ArrayList<>();
    }

    /**
     * Drops the button view list before the fragment goes away.
     */
    @Override
    public void onDestroy() {
        if (homeButtonLayoutList != null) {
            homeButtonLayoutList.clear();
            homeButtonLayoutList = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        EventBus.getDefault().register(this);
    }

    /**
     * Cancels every tracked badge task, allowing running ones to be interrupted, and empties the
     * list, then unregisters from EventBus.
     */
    @Override
    public void onStop() {
        for (AsyncTask task : mAsyncTaskList) {
            task.cancel(true);
        }
        mAsyncTaskList.clear();

        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A new message can change both the message badge and the communication badge, so a task is
     * started for each of the two buttons that is in the grid. A position of -1 means the button
     * is not shown, and it is skipped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NewMessageEvent event) {
        // only if message button is visible
        int lMessageButton = getHomeButtonPositionByName("message");
        if (lMessageButton != -1) {
            // Each task gets the function name and the grid position and is tracked so that onStop
            // can cancel it; its result comes back as a HomeButtonNotificationEvent.
            AsyncTaskUpdateNotification asyncTaskUpdateNotification = new AsyncTaskUpdateNotification("message",
                    getActivity(), lMessageButton);
            mAsyncTaskList.add(asyncTaskUpdateNotification);
            asyncTaskUpdateNotification.execute();

        }

        int communicationButton = getHomeButtonPositionByName("communication");
        if (communicationButton != -1) {

            AsyncTaskUpdateNotification asyncTaskUpdateNotification = new AsyncTaskUpdateNotification("communication",
                    getActivity(), communicationButton);
            mAsyncTaskList.add(asyncTaskUpdateNotification);
            asyncTaskUpdateNotification.execute();
        }


    }

    /**
     * Same pattern for each event type below: find the button's grid position, return if it is -1,
     * otherwise start a tracked AsyncTaskUpdateNotification with the function name and position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewTcDuJourEvent(NewTcDuJourEvent event) {
        int tcDuJour = getHomeButtonPositionByName("journalTc");
        if (tcDuJour == -1)
            return;

        AsyncTaskUpdateNotification asyncTaskUpdateNotification = new AsyncTaskUpdateNotification("journalTc",
                getActivity(), tcDuJour);
        mAsyncTaskList.add(asyncTaskUpdateNotification);
        asyncTaskUpdateNotification.execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewPlanningEvent(NewPlanningEvent event) {
        int planningButton = getHomeButtonPositionByName("planning");
        if (planningButton == -1)
            return;

        AsyncTaskUpdateNotification asyncTaskUpdateNotification = new AsyncTaskUpdateNotification("planning",
                getActivity(), planningButton);
        mAsyncTaskList.add(asyncTaskUpdateNotification);
        asyncTaskUpdateNotification.execute();
    }

    /**
     * A changed user record refreshes the badge of the beneficiaire button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUsagerModifiedEvent(UsagerModifiedEvent event) {
        int usagerButton = getHomeButtonPositionByName("beneficiaire");
        if (usagerButton == -1)
            return;

        AsyncTaskUpdateNotification asyncTaskUpdateNotification = new AsyncTaskUpdateNotification("beneficiaire",
                getActivity(), usagerButton);
        mAsyncTaskList.add(asyncTaskUpdateNotification);
        asyncTaskUpdateNotification.execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMiniformEvent(final NewMiniFormInputEvent event) {
        int lMiniFormButton = getHomeButtonPositionByName("miniform");
        if (lMiniFormButton == -1)
            return;

        AsyncTaskUpdateNotification asyncTaskUpdateNotification = new AsyncTaskUpdateNotification("miniform",
                getActivity(), lMiniFormButton);
        mAsyncTaskList.add(asyncTaskUpdateNotification);
        asyncTaskUpdateNotification.execute();
    }

    /**
     * Dome notifications refresh the badge of the dome button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewDomeNotification(DomeNotificationReceiveEvent e) {
        int domeNotificationButton = getHomeButtonPositionByName("dome");
        if (domeNotificationButton == -1)
            return;

        AsyncTaskUpdateNotification asyncTaskUpdateNotification = new AsyncTaskUpdateNotification("dome",
                getActivity(), domeNotificationButton);
        mAsyncTaskList.add(asyncTaskUpdateNotification);
        asyncTaskUpdateNotification.execute();
    }


    // update notification
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeButtonAsyncTaskEnd(HomeButtonNotificationEvent event) {
        // Applies a badge result to the button at the event's position. Events without a function
        // name are ignored. When the view for that position is not currently laid out, for example
        // because it is scrolled away, the update is dropped. A loading event shows "...".
        // Otherwise counts from 1 to 99 are shown as the number, anything above as "+99", and 0 or
        // less hides the badge while keeping its space.
        if (event == null || TextUtils.isEmpty(event.getFunctionName())) {
            return;
        }

        Log.v("EventButtons", event.getFunctionName() + " : " + event.getPosition());

        TextView notif = null;

        // With position -1, notif stays null and the event changes nothing on screen.
        if (event.getPosition() != -1) {
            View v1 = mlayoutManager.findViewByPosition(event.getPosition());
            if (v1 == null)
                return;

            notif = (TextView) v1.findViewById(R.id.notifButton);
        }

        if (event.isLoading()) {
            Log.v("EventButtons", "Notif : " + notif);

            if (notif != null) {
                notif.setText("...");
                notif.setVisibility(View.VISIBLE);
            }
        } else {
            Log.v("EventButtons", "Notif : " + notif);
            if (notif != null) {
                if (event.getNotif() > 0) {
                    String lNumString;
                    if (event.getNotif() <= 99)
                        lNumString = String.valueOf(event.getNotif());
                    else
                        lNumString = "+99";

                    notif.setText(lNumString);
                    notif.setVisibility(View.VISIBLE);
                } else
                    notif.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Position of the button of the function in the grid, -1 if it is not shown.
     */
    private int getHomeButtonPositionByName(String functionName) {
        // Linear scan in which the first match wins. Only entries that are
        // ClassParametersDisplayFunction can match; other HomeButtonFunction entries are passed
        // over but still take up a position in the count.
        for (int position = 0; position < listeFunction.size(); position++) {
            HomeButtonFunction iFunction = listeFunction.get(position);
            if (iFunction instanceof ClassParametersDisplayFunction
                    && functionName.equals(((ClassParametersDisplayFunction) iFunction).getFunctionName())) {
                return position;
            }
        }
        return -1;
    }

    /**
     * Tracks a task started elsewhere, such as by the adapter through onEventAddAsyncTaskList, so
     * that onStop cancels it.
     */
    public void addAsyncTaskList(AsyncTaskUpdateNotification asyncTaskUpdateNotification) {
        mAsyncTaskList.add(asyncTaskUpdateNotification);
    }

}
