/*
 * Home screen fragment that shows a grid of function buttons, a status strip with battery, network
 * and bluetooth icons, and a progress bar, and opens the screen that matches whichever button or
 * area is tapped. On each resume it reloads the visible home functions from the local database
 * into a RecyclerView grid and checks runtime permissions. It may also ask for accessibility
 * settings, and after being put off it waits a day before asking again. While started it is
 * registered on the EventBus: data-change events start an AsyncTaskUpdateNotification for one
 * function's button, and HomeButtonNotificationEvent updates that button's badge by its grid
 * position.
 */
package com.obtabex.etchetag.View.Home;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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
import com.obtabex.etchetag.Model.ClassParametersDisplayFunction;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.ClassSalarie;
import com.obtabex.etchetag.Model.ClassSalarieDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Tasks.AsyncTaskUpdateNotification;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.NetworkUtility;
import com.obtabex.etchetag.Utils.StringUtility;
import com.obtabex.etchetag.View.ActivityCalendar;
import com.obtabex.etchetag.View.ActivityDati;
import com.obtabex.etchetag.View.ActivityExpediteur;
import com.obtabex.etchetag.View.ActivityJournal;
import com.obtabex.etchetag.View.ActivityRepertoire;
import com.obtabex.etchetag.View.ActivitySms;
import com.obtabex.etchetag.View.ActivityTrajet;
import com.obtabex.etchetag.View.Adapters.AdapterMenuButtonLarge;
import com.obtabex.etchetag.View.Beneficiaire.ActivityBeneficiaireListe;
import com.obtabex.etchetag.View.Beneficiaire.FragmentBeneficiaireList;
import com.obtabex.etchetag.View.CarteProfessionnelle.ActivityCarteProfessionnelleNew;
import com.obtabex.etchetag.View.CarteProfessionnelle.FragmentCarteProfessionnelle;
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
import com.obtabex.etchetag.View.Reseau.ActivityReseau;
import com.obtabex.etchetag.View.Reseau.FragmentReseau;
import com.obtabex.etchetag.View.Tournee.ActivityTournee;
import com.obtabex.etchetag.View.Tournee.FragmentTournee;
import com.obtabex.etchetag.WindowChangeDetectingService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for the grid buttons, since initButtons passes it to the adapter,
 * and for the logo and network status views wired in setOnClickListener.
 */
public class FragmentAccueil extends Fragment implements ViewHomeButton.OnHomeButtonClickListener, ViewBandeauEtat.OnBandeauEtatClickListener, View.OnClickListener {

    @BindView(R.id.txtProgressStatus)
    TextView txt_ProgressStatus;
    /**
     * Permission name arrays read from resources; onResume concatenates them all into one runtime
     * permission check.
     */
    @BindArray(R.array.smsPermissions)
    String[] smsPermissions;
    @BindArray(R.array.appareilPhotoPermissions)
    String[] appareilPhotoPermissions;

    @BindView(R.id.parameter_layout)
    View parameterLayout;
    @BindView(R.id.gridview_buttons)
    RecyclerView gridViewButtons;
    @BindView(R.id.Rlprogresslayout)
    RelativeLayout Rl_progresslayout;
    @BindArray(R.array.callPermissions)
    String[] callPermissions;
    @BindArray(R.array.storagePermissions)
    String[] storagePermissions;
    @BindArray(R.array.locationPermissions)
    String[] locationPermissions;
    @BindArray(R.array.contactPermissions)
    String[] contactPermissions;
    @BindArray(R.array.calendarPermissions)
    String[] calendarPermissions;
    @BindView(R.id.progressBarStatus)
    ProgressBar progress_BarStatus;

    /**
     * Nullable because the layout may not contain this view; every use of it below is guarded by a
     * null check.
     */
    @BindView(R.id.bandeauEtatTablet)
   @Nullable ViewBandeauEtat viewBandeauEtat;

    private static final String LOG_TAG = FragmentAccueil.class.getSimpleName();
    /**
     * Request code for the permission check made in onResume; onRequestPermissionsResult only
     * handles results carrying this code.
     */
    private static final int PERMISSIONS_STATE = 100;

    /**
     * Static, so it is shared by every instance of this fragment, and onCreateView replaces it
     * with a new list; it holds the tasks onStop cancels.
     */
    private static List<AsyncTask> mAsyncTaskList;
    private View rootView;
    /**
     * These views are public static and reassigned in retrieveGraphicalElements, so they refer to
     * the most recently created home view, not to a particular fragment instance.
     */
    public static ImageView ivBatteryLevel;
    public static TextView tvBatteryLevel;
    public static TextView tvNetworkType;
    private RelativeLayout mLayoutNetworkLayout;
    public static ImageView ivLogo;
    public static ImageView ivNetwork;
    public static ImageView ivbluetooth;
    public static ImageView ivnetworknotification;
    private RelativeLayout mLayoutCloudLayout;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mlayoutManager;
    /**
     * Functions shown in the grid, in adapter order; a function's index here is the adapter
     * position used to find its badge.
     */
    private List<ClassParametersDisplayFunction> mFunctionList;
    /**
     * Accessibility dialog currently shown, or null; onResume builds a new one only while this is
     * null, and both dialog buttons set it back to null.
     */
    private AlertDialog mAccessibilityAlert;

    public static final String NO_FLASHLIGHT = "La lampe torche n'est pas disponible sur cet appareil";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_accueil, container, false);
        // Binding has to happen here, before viewBandeauEtat and the other bound fields are read
        // below.
        ButterKnife.bind(this,rootView);
        // This static list is replaced with an empty one each time a view is created. Every update
        // task started by an event handler or through addAsyncTaskList is added here so that
        // onStop can cancel it.
        mAsyncTaskList = new ArrayList<>();
        ActivityUtility.setFragmentRootViewWidth(rootView,getActivity(),1);

        if(viewBandeauEtat!=null) {
            // Both casts require the host activity to implement OnBandeauEtatClickListener and
            // OnLogoDownloadListener, otherwise a ClassCastException is thrown here.
            viewBandeauEtat.setOnBandeauEtatClickListener((ViewBandeauEtat.OnBandeauEtatClickListener) getActivity());
            viewBandeauEtat.setOnLogoDownloadListener((ViewBandeauEtat.OnLogoDownloadListener) getActivity());
        }
        // Must run before setOnClickListener and checkBluetooth, which use the fields it fills;
        // with those fields still null they would throw.
        retrieveGraphicalElements(rootView);
        setOnClickListener();
        ActivityUtility.checkBluetooth(ivbluetooth);
        return rootView;
    }

    /**
     * Routes taps on the network status block and the logo to onClick, which tells them apart by
     * view id.
     */
    private void setOnClickListener() {
        mLayoutNetworkLayout.setOnClickListener(this);
        ivLogo.setOnClickListener(this);
    }

    /**
     * Looks these views up with findViewById instead of ButterKnife; an id missing from the layout
     * leaves its field null.
     */
    private void retrieveGraphicalElements(View view){
        ivBatteryLevel = (ImageView) view.findViewById(R.id.ic_battery);
        tvBatteryLevel = (TextView) view.findViewById(R.id.battery_percent);
        tvNetworkType = (TextView) view.findViewById(R.id.network_type);
        mLayoutNetworkLayout = (RelativeLayout) view.findViewById(R.id.networkStatus);
        ivNetwork = (ImageView) view.findViewById(R.id.ic_network);
        ivbluetooth = (ImageView) view.findViewById(R.id.ic_bluetooth);
        ivnetworknotification = (ImageView) view.findViewById(R.id.network_notification);
        ivLogo = (ImageView) view.findViewById(R.id.logoImage);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop bound the period during which the
        // @Subscribe handlers below receive events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // cancel(true) may interrupt a task that is running; clearing the list afterwards stops
        // cancelled tasks from piling up over repeated start and stop cycles.
        for (AsyncTask task:mAsyncTaskList) {
            task.cancel(true);
        }
        mAsyncTaskList.clear();
        EventBus.getDefault().unregister(this);
        super.onStop();
        // The refresh is stopped here as well as in onPause, and it is restarted only in onResume.
        if(viewBandeauEtat!=null) {
            viewBandeauEtat.stopRefresh();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    /**
     * Rebuilds the grid from scratch: reads the visible home functions, decides whether all
     * buttons are disabled, and installs a new adapter and grid layout manager. It runs on every
     * onResume, so changes to the stored functions or to the status values show when the screen
     * comes back.
     */
    private void initButtons(){
        Parameters p = Parameters.getInstance();

        p.getLogoFilename();
        Parameters.getCurrentVersionLibelle(getActivity());

        ClassParametersDisplayFunctionsDataSource pdds = new ClassParametersDisplayFunctionsDataSource();
        // The data source is opened only for this one read and closed straight after it.
        pdds.open();

        mFunctionList = pdds.getSixFirstHomeFunctionsListVisible();
        pdds.close();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean isDisabled = false;
        // Buttons are disabled when a permission was refused for good (the flag written in
        // onRequestPermissionsResult), when the telephone status is still unset, or when the
        // server status is anything other than active; any one of the three is enough.
        if (settings.getBoolean("PERMISSIONS_DENIED", false) || p.getStatusTelephone() == ClassParameters.TELEPHONE_STATUS_NON_PARAMETRE || p.getStatusOnServer() != ClassParameters.SERVER_STATUS_ACTIVE)
            isDisabled = true;

        Log.v("etchetag", LOG_TAG + " gridview: called.");

        // Column count comes from the screen through the utility; the layout manager built from it
        // is kept in mlayoutManager so onHomeButtonAsyncTaskEnd can find button views by position.
        int mNoOfColumns = ActivityUtility.calculateNoOfColumnsTablet(getActivity(), 138, 280);
        mAdapter = new AdapterMenuButtonLarge(getContext(), mFunctionList, isDisabled, this);
        mlayoutManager = new GridLayoutManager(getActivity(), mNoOfColumns);
        gridViewButtons.setLayoutManager(mlayoutManager);
        gridViewButtons.setHasFixedSize(true);
        gridViewButtons.setAdapter(mAdapter);

    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewTcDuJourEvent(NewTcDuJourEvent event) {
        // The function name given to the task matches a case in onHomeButtonClick. Each handler
        // recounts the badge of one home function, at the position of its button in the grid.
        AsyncTaskUpdateNotification asyncTaskUpdateNotification = new AsyncTaskUpdateNotification("journalTc", getActivity(), getHomeButtonPositionByName("journalTc"));
        // The task is added before execute so that onStop can cancel it even while it is running.
        mAsyncTaskList.add(asyncTaskUpdateNotification);
        asyncTaskUpdateNotification.execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewDomeNotification(DomeNotificationReceiveEvent e) {
        AsyncTaskUpdateNotification asyncTaskUpdateNotification = new AsyncTaskUpdateNotification("dome", getActivity(), getHomeButtonPositionByName("dome"));
        mAsyncTaskList.add(asyncTaskUpdateNotification);
        asyncTaskUpdateNotification.execute();

    }

    /**
     * MAIN_ORDERED always queues delivery on the main thread, even when the event is posted from
     * it, whereas MAIN delivers at once when the poster is already on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onNewMiniformEvent(NewMiniFormInputEvent e) {
        // Position is looked up when the event arrives; if mFunctionList is still null, as for an
        // event between onStart and the first initButtons, or the function is not shown, -1 is
        // passed.
        AsyncTaskUpdateNotification asyncTaskUpdateNotification = new AsyncTaskUpdateNotification("miniform", getActivity(), getHomeButtonPositionByName("miniform"));
        mAsyncTaskList.add(asyncTaskUpdateNotification);
        asyncTaskUpdateNotification.execute();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeButtonAsyncTaskEnd(HomeButtonNotificationEvent event) {
        // Events with no function name are dropped before any view lookup.
        if (event == null || TextUtils.isEmpty(event.getFunctionName())) {
            return;
        }

        TextView notif = null;

        // A position of -1 (function not in the grid) skips the lookup, so no badge is touched.
        // findViewByPosition returns null for a button scrolled off screen, so only visible
        // buttons get updated.
        if (event.getPosition()!=-1) {
            View buttonView = mlayoutManager.findViewByPosition(event.getPosition());
            if (buttonView != null) {
                notif = buttonView.findViewById(R.id.notifButton);
            }
        }

        // While a count is loading, the badge shows "..." as a placeholder.
        if (event.isLoading()) {
            Log.v("EventButtons", "Notif : " + notif);

            if (notif != null) {
                notif.setText("...");

                notif.setVisibility(View.VISIBLE);

            }

        } else {

            Log.v("EventButtons", "Notif : " + notif);

            if (notif != null) {
                // Counts up to 99 are shown as they are, and anything from 100 up is shown as
                // "+99". For example, 5 shows "5" and 150 shows "+99". Zero or less hides the
                // badge.
                if (event.getNotif() > 0) {

                    String lNumString;
                    if (event.getNotif() <= 99) {
                        lNumString = String.valueOf(event.getNotif());

                    } else {
                        lNumString = "+" + String.valueOf(99);
                    }

                    notif.setText(lNumString);
                    notif.setVisibility(View.VISIBLE);

                } else {
                    notif.setVisibility(View.INVISIBLE);

                }

            }

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMessageEvent(NewMessageEvent newMessageEvent) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewPlanningEvent(NewPlanningEvent event) {
        AsyncTaskUpdateNotification asyncTaskUpdateNotification = new AsyncTaskUpdateNotification("planning", getActivity(), getHomeButtonPositionByName("planning"));
        mAsyncTaskList.add(asyncTaskUpdateNotification);
        asyncTaskUpdateNotification.execute();
    }



    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onUsagerModifiedEvent(UsagerModifiedEvent usagerModifiedEvent) {
        // Changes to users refresh the badge of the "beneficiaire" button.
        AsyncTaskUpdateNotification asyncTaskUpdateNotification = new AsyncTaskUpdateNotification("beneficiaire", getActivity(), getHomeButtonPositionByName("beneficiaire"));
        mAsyncTaskList.add(asyncTaskUpdateNotification);
        asyncTaskUpdateNotification.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and replaces the adapter built the previous time.
        initButtons();
        // All permission groups are merged into one array and checked in a single request under
        // PERMISSIONS_STATE.
        String[] allNeededPermissions = StringUtility.concatAll(calendarPermissions, callPermissions,storagePermissions,locationPermissions,contactPermissions,locationPermissions,contactPermissions,smsPermissions,appareilPhotoPermissions);
        ActivityUtility.checkDangerousPermissionsForFragment(this, allNeededPermissions, PERMISSIONS_STATE);
        if (viewBandeauEtat != null) {
            viewBandeauEtat.startRefresh();
        }
        Parameters parameters = Parameters.getInstance();
        // The alert is considered only when phone lock is on and no alert is already open, so
        // repeated resumes do not stack dialogs.
        if (mAccessibilityAlert == null && parameters.getPhoneLock()) {

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            long lastAlertTimeStamp = sharedPreferences.getLong(WindowChangeDetectingService.LAST_ACCESSIBILITY_ALERT_TIME_KEY, 0);
            long oneDayInSec = 86400;
            // A "later" answer is remembered for one day: with a stored value T, the alert can
            // come back once the current timestamp exceeds T + 86400, in whatever unit
            // DateUtility.getNowTimestamp returns. With nothing stored, the default 0 is used.
            if (lastAlertTimeStamp + oneDayInSec < DateUtility.getNowTimestamp()) {
                if (!ActivityUtility.isAccessibilitySettingsOn(getActivity())) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext(), R.style.SimpleDialog);
                    alertBuilder.setTitle("Attention !");
                    alertBuilder.setMessage("Vous devez activer les options d'accessibilité pour que l'application fonctionne correctement");
                    // Not cancelable, so only the two buttons close it, and each of them resets
                    // mAccessibilityAlert.
                    alertBuilder.setCancelable(false);
                    alertBuilder.setPositiveButton("Paramétrer", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Going to settings stores no timestamp, so the alert can show again
                            // on the next resume if accessibility is still off.
                            mAccessibilityAlert = null;
                            dialogInterface.dismiss();
                            Intent toAccessibilitySettings = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                            startActivityForResult(toAccessibilitySettings, 0);
                        }
                    });
                    alertBuilder.setNegativeButton("Plus tard", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mAccessibilityAlert = null;
                            dialogInterface.dismiss();
                            // getContext returns null once the fragment is detached; in that case
                            // the refusal time is not saved.
                            if (getContext() != null) {
                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putLong(WindowChangeDetectingService.LAST_ACCESSIBILITY_ALERT_TIME_KEY, DateUtility.getNowTimestamp());
                                // commit writes synchronously, so the timestamp is stored before
                                // the next onResume reads it.
                                editor.commit();
                            }
                        }
                    });
                    mAccessibilityAlert = alertBuilder.create();
                    mAccessibilityAlert.show();
                }
            }
        }

        ActivityHOME.setLogoImageTablet(ivLogo);
        // Only the wifi case changes the network icon here; otherwise the icon keeps its current
        // drawable.
        if(NetworkUtility.isWifiConnected(getActivity())){
            ivNetwork.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_3));
        }

        // Refreshes the progress bar and its status text; tapping the surrounding layout calls
        // openFragmentPlanning.
        ActivityUtility.progressCount(progress_BarStatus, txt_ProgressStatus);
        ActivityUtility.checkBluetooth(ivbluetooth);
    }

    /**
     * Lorsque l'on reçoit un click rappel, on demande a confirmer
     */
    public void onRappelClick() {


        // The message is created only when the user confirms; "annuler" closes the dialog and does
        // nothing else.
        final AlertDialog al = new AlertDialog.Builder(getActivity(), R.style.SimpleDialog).setTitle("Me rappeler")
                .setMessage("Etes vous sûr de vouloir être rappelé ?")
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String msgLibelle = "Bonjour, veuillez me rappeler svp.";

                        final FragmentActivity activity = getActivity();
                        //On crée un message
                        Parameters parameters = Parameters.getInstance();
                        ClassSalarieDataSource sds = new ClassSalarieDataSource();
                        sds.open();
                        // The employee record is looked up by the configured identifier; if none
                        // is found, the message is still saved, only without a server employee id.
                        ClassSalarie s = sds.getSalarieByCle(parameters.getIdentifier());
                        sds.close();

                        ClassMessage message = new ClassMessage(parameters.getIdentifier(), "DemRappel", msgLibelle, null, "", "", "", false);
                        if (s != null) {
                            message.setIdSalarieServeur(s.getIdSalarieServeur());
                        }
                        ClassMessageDataSource datasourcemessage = new ClassMessageDataSource();
                        datasourcemessage.open();
                        // Saved in the local message table with type "DemRappel"; the toast below
                        // only reports this local insert.
                        datasourcemessage.insert(message,false);
                        datasourcemessage.close();

                        Toast.makeText(activity.getApplicationContext(), "Votre demande de rappel a bien été effectuée.", Toast.LENGTH_SHORT).show();

                    }
                })
                .setNegativeButton("annuler", null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runtime permissions exist only from API 23, so older versions have no result to process.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }
        // Empty arrays mean the request was interrupted, so there is no answer to record.
        if (permissions.length == 0 || grantResults.length == 0)
            return;
        Log.v("etchetag", " onRequestPermissionsResult");
        switch (requestCode) {
            case PERMISSIONS_STATE:
                for (int index = 0; index < permissions.length; index++) {
                    String permission = permissions[index];
                    if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                        // For a denied permission, false here means the user chose not to be asked
                        // again; true means the system will still show the dialog next time.
                        boolean shouldShowRationale = shouldShowRequestPermissionRationale(permission);
                        if (shouldShowRationale == false) {
                            Log.v("etchetag", " never ask again");
                            // User has deny from permission dialog
                            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
                            // Sets the flag that initButtons reads to disable the home buttons;
                            // nothing in this class sets it back to false. For example, if three
                            // permissions come back and one is denied with no rationale, the flag
                            // becomes true even though the other two were granted.
                            settings.edit().putBoolean("PERMISSIONS_DENIED", true).commit();
                        } else {
                            Log.v("etchetag", " ask me later");
                            // User has deny permission but not from permission dialog => dialog will be shown again
                        }
                    }
                }
                break;
        }

    }

    @Override
    public void onHomeButtonClick(ViewHomeButton v) {
        // Null buttons and buttons without a function name are ignored.
        if (null == v) {
            return;
        }

        if(v.getFunctionName() == null){
            return;
        }

        // Each case matches a function name from the stored home functions; names with no case
        // fall to default and do nothing. Most cases open an activity hosting a fragment through
        // showFragmentWithBundle, which needs the host to be an AppCompatActivity.
        switch (v.getFunctionName()) {


            case "beneficiaire":
                ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) getActivity(), ActivityBeneficiaireListe.class, FragmentBeneficiaireList.class, false, true, 0, true);
                break;

            case "planning":
                // Unlike most cases, this passes false as the last argument, as
                // openFragmentPlanning also does.
                ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) getActivity(), ActivityCalendar.class, FragmentPlanning.class, false, true, 0, false);
                break;

            case "communication":
                ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) getActivity(), ActivityCommunication.class, FragmentCommunication.class, false, true, 0, true);
                break;

            case "urgence":
                Intent intent = new Intent(getActivity(), ActivityDati.class);
                // Launch failures are only logged, so a tap can end with no visible effect.
                try {
                    startActivity(intent);

                } catch (ActivityNotFoundException nex) {
                    Log.i("etchetag", "activity ActivityDati not found");

                } catch (Exception ex) {
                    Log.i("etchetag", "activity ActivityDati launch exception", ex);
                }
                break;

            case "historique":
                ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) getActivity(), ActivityHistorique.class, FragmentHistorique.class, false, true, 0, true);
                break;

            case "repertoire":
                ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) getActivity(), ActivityRepertoire.class, FragmentRepertoire.class, false, true, 0, true);
                break;

            case "rappel":
                onRappelClick();
                break;

            case "message":
                // The message and sms cases open the same sender list screen, told apart only by
                // the TypeListe value in the bundle.
                Bundle objectBundle2 = new Bundle();
                objectBundle2.putString("TypeListe", "Messages");
                ActivityUtility.showFragmentWithBundle(objectBundle2, (AppCompatActivity) getActivity(), ActivityExpediteur.class, FragmentExpediteur.class, false, true, 0, true);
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
                // With no SIM card the dialer is not opened and a toast says why; every other SIM
                // state goes on to the dialer.
                int simState = Parameters.getSimState(getActivity());
                if (simState == TelephonyManager.SIM_STATE_ABSENT) {
                    Toast.makeText(getActivity(), "Carte SIM absente, appel impossible", Toast.LENGTH_LONG).show();
                    return;
                }
                // ACTION_DIAL with no number just opens the dialer, leaving the user to enter one.
                Intent intentCaller = new Intent(Intent.ACTION_DIAL);
                startActivity(intentCaller);
                break;

            case "journalTc":
                ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) getActivity(), ActivityJournalTransmissionCiblee.class, FragmentJournalTransmissionCiblee.class, false, true, 0, true);
                break;

            case "portageRepas":
                ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) getActivity(), ActivityPortageRepas.class, FragmentPortageRepas.class, false, true, 0, true);
                break;

            case "Daxium":
                //Lancement de l'application Daxium
                try {

                    // Opens the external app through its URI scheme; any exception, including no
                    // app handling the scheme, shows the not-installed toast.
                    Intent intentDaxium = new Intent(Intent.ACTION_VIEW, Uri.parse("daxium://home"));
                    startActivity(intentDaxium);

                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Application Daxium non installée", Toast.LENGTH_LONG).show();

                }
                break;

            case "miniform":
                ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) getActivity(), MiniFormModelInputListActivity.class, MiniFormModelInputListActivityFragment.class, false, true, 0, true);
                break;

            case "dome":
                ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) getActivity(), JournalDomeActivity.class, JournalDomeFragment.class, false, true, 0, true);

                break;

            case "guidageVocal":
                Parameters parametres = Parameters.getInstance();
                // When voice guidance is off, the tap does nothing.
                if(parametres.isGuidageVocalActive()){
                try {
                    // If the maps package cannot be started, the ActivityNotFoundException shows a
                    // device check dialog instead.
                    ActivityUtility.startNewActivity(getActivity(), "com.google.android.apps.maps");

                }catch (ActivityNotFoundException E){
                    ActivityUtility.showFamocoDeviceMapCheckDialog(getActivity());

                }

                }

                break;

            default:
                break;
        }

    }

    /**
     * Tapping the progress area opens the intervention list screen, with false as the last
     * argument, like the planning case.
     */
    @OnClick(R.id.Rlprogresslayout)
    public void openFragmentPlanning() {
        ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) getActivity(), ActivityInterventation.class, FragmentInterventation.class, false, true, 0, false);
    }

    /**
     * Position of the button of the function in the grid, -1 if it is not shown.
     */
    private int getHomeButtonPositionByName(String functionName) {
        // Linear search that returns the first match; a null list, as before the first
        // initButtons, also gives -1.
        if (mFunctionList != null) {
            for (int position = 0; position < mFunctionList.size(); position++) {
                if (functionName.equals(mFunctionList.get(position).getFunctionName())) {
                    return position;
                }
            }
        }
        return -1;
    }

    /**
     * Lets other code register a task so that onStop cancels it along with the ones started here;
     * the list must already exist, which onCreateView ensures.
     */
    public void addAsyncTaskList(AsyncTaskUpdateNotification task) {
        mAsyncTaskList.add(task);
    }

    @Override
    public void onPause() {
        // The bandeau refresh runs only between onResume and onPause.
        super.onPause();
        if (viewBandeauEtat != null) {
            viewBandeauEtat.stopRefresh();
        }
    }

    /**
     * onCreateView sets the host activity, not this fragment, as the bandeau's click listener, so
     * this empty method is not the one that view calls.
     */
    @Override
    public void onBandeauClick(long clePlanPrevi, String clePlaning) {

    }

    @Override
    public void onClick(View view) {
        // Tells apart the two views registered in setOnClickListener by their id; any other id is
        // ignored.
        int id = view.getId();

        if(id == R.id.logoImage){
            ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) getActivity(), ActivityCarteProfessionnelleNew.class, FragmentCarteProfessionnelle.class, false, true, 0, true);

        }else if(id == R.id.networkStatus){
            ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) getActivity(), ActivityReseau.class, FragmentReseau.class, false, true, 0,true);

        }

    }

    @OnClick(R.id.parameter_layout)
    public void onParameterClick(){
        // Starts the settings activity directly with an Intent from the host activity, instead of
        // going through showFragmentWithBundle.
        Intent i = new Intent(getActivity(), ActivityParametres.class);
        getActivity().startActivity(i);

    }

    @OnClick(R.id.rl_bloc_bluetooth)
    public void onBluetoothClick(){
        // Opens the same configuration screen as the "volume" case in onHomeButtonClick.
        ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) getActivity(), ActivityConfiguration.class, FragmentConfiguration.class, false, true, 0, true);



    }

}
