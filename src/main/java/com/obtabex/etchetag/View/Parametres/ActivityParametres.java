/*
 * Hosts the settings screen for the device's registration: it displays and edits the employee key,
 * platform URL and service code, shows the registration progress, and offers data recovery,
 * application update and Google Play services repair. A registration starts from the save button
 * or from an NFC tag. register() resets local state and runs RegisterSecuredPart1AsyncTask. When
 * that task reports the WAIT_QR_SCAN step, a camera scan is launched, and its result feeds
 * RegisterSecuredPart2AsyncTask. Progress lives in the shared Parameters singleton and reaches
 * refreshStatus() through task callbacks, a local broadcast and an EventBus event. The
 * isRegistering flag keeps a second registration from starting while one is in progress.
 */
package com.obtabex.etchetag.View.Parametres;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;
import com.obtabex.etchetag.BuildConfig;
import com.obtabex.etchetag.Events.RegisterMqttStepEvent;
import com.obtabex.etchetag.Model.ClassLoginsDataSource;
import com.obtabex.etchetag.Model.ClassParameters;
import com.obtabex.etchetag.Model.ClassSalarie;
import com.obtabex.etchetag.Model.ClassSalarieDataSource;
import com.obtabex.etchetag.Model.JsonRecup;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Mqtt.MQTTConnectionService;
import com.obtabex.etchetag.Mqtt.SubscriptionsModel.MqttSubscription;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Tasks.RecuperationAsyncTask;
import com.obtabex.etchetag.Tasks.RegisterSecuredPart1AsyncTask;
import com.obtabex.etchetag.Tasks.RegisterSecuredPart2AsyncTask;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.NetworkUtility;
import com.obtabex.etchetag.View.ActivityModel;
import com.obtabex.etchetag.View.CustomViews.ViewSlidingParameterMenu;
import com.obtabex.etchetag.View.DayInterventationList.ActivityInterventation;
import com.obtabex.etchetag.View.DayInterventationList.FragmentInterventation;
import com.obtabex.etchetag.View.Dialog.DialogParametresAvances;
import com.obtabex.etchetag.View.Home.ActivityHOME;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the part-1 registration task and the recovery task, and as the click
 * handler for the title-bar and footer views that are wired in setTitleBar, set_Tablet_Title_Bar
 * and setonClickListener.
 */
public class ActivityParametres extends ActivityModel  implements RegisterSecuredPart1AsyncTask.OnTaskCompletedListener, RecuperationAsyncTask.OnRecuperationTaskCompletedListener, View.OnClickListener {
    /**
     * Keys that setDataAndRegister reads from the JSON carried by an NFC text record; a missing
     * key aborts the registration with a logged JSONException.
     */
    public static final String JSON_CLE_SALARIE = "CSA";
    public static final String JSON_URL = "URL";
    public static final String JSON_CODE_SERVICE = "CSE";
    public static final String URL_GOOGLE_PLAY_SERVICE_APK = "https://apk-server.example/DataPush/apk/google_services_last.apk";
    /**
     * Action of the local broadcast that mReceiver listens to between onStart and onStop; its
     * EVENT_ACK_ID_RECEIVED or EVENT_ZIP_DOWNLOADED extras trigger a status refresh.
     */
    public static final String REGISTRATION_EVENT_INTENT = "REGISTRATION_EVENT";
    /**
     * Preference key that the free-home button sets to true.
     */
    public static final String FREE_HOME_KEY = ActivityParametres.class.getClass().getPackage().getName() + ".IS_HOME_FREE";
    public static final String EVENT_KO="KO";
    public static final String EVENT_OK="OK";
    public static final String EVENT_ZIP_DOWNLOADED="ZIP_DOWNLOADED";
    public static final String EVENT_ACK_ID_RECEIVED="ACK_RECEIVED";
    /**
     * Cleared only by the free-home button; it is public, so other code can read it.
     */
    public boolean isLock = true;
    private static DrawerLayout drawer;
    /**
     * Request codes that onRequestPermissionsResult uses to tell the phone-state result from the
     * camera result.
     */
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 1;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 100;
    private static final String LOG_TAG = ActivityParametres.class.getSimpleName();
    private EditText txtIdentifier;
    private EditText txtPlatformUrl;
    private EditText txtService;
    private TextView textVersion;
    private TextView textAckId;
    private Button btFree;
    private Button btSave;
    private Button btModify;
    private BroadcastReceiver mReceiver;

    /**
     * Consecutive taps on the employee name; onNomClick opens the advanced settings at 8, and
     * onResume resets the count to zero.
     */
    private int nbClickNom = 0;

    /**
     * Guard against overlapping registrations. It is set when the save confirmation or the
     * already-registered NFC dialog opens. It is cleared on cancel, on a scan cancel, on an NFC
     * parsing failure and in onTaskCompleted.
     */
    private boolean isRegistering = false;
    private Parameters parameters;
    private String mTitle;
    private LinearLayout ll_footer;
    private ImageView iv_Drawer, iv_Home;
    private LinearLayout llHeader;
    private TextView mtxtProgressStatus;
    private ProgressBar mprogressBarStatus;
    private ProgressDialog progressDialog;
    private RelativeLayout mRlprogresslayout;

    private LinearLayout blocbt;


    private TextView textMessage;
    private ProgressBar pbProgress;
    private TextView textDetail;
    private TextView txtNom;
    private TextView tvclemeter;
    private Button btrecup;

    private LinearLayout llBlocGpsProblem;

    private TextView tvGpsProblem, tvGpsStatus, tvGpsVersion;
    private ImageView ivGreenCircle;
    private Button btResudre;
    private Button btUpdate;


    private View gridSaisiesEnregistrement;
    private View enregistrementInfoLayout;
    private View llGoogleInfo;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registation);

        // The orientation is fixed by form factor, so the activity layout only needs to handle one
        // orientation per device type.
        if (ActivityUtility.isTablet(this)) {
            //Tablet
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else {
            //Phone
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // View injection with Butterknife
        ButterKnife.bind(this);

        // Parameters is a singleton; the registration tasks and refreshStatus read and write this
        // same instance.
        parameters = Parameters.getInstance();

        // Must run before initListeners, initData, makeModifiable and refreshStatus, because all
        // of them dereference the view fields it fills; makeModifiable and refreshStatus have no
        // null checks.
        retrieveGraphicalElements();

        initListeners();
        initData();
        makeModifiable(false);
        refreshStatus();
        // Both extras lead to the same refresh because refreshStatus rereads everything from
        // Parameters; the receiver is only registered between onStart and onStop, so broadcasts
        // sent while the screen is stopped are not seen.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.hasExtra(EVENT_ACK_ID_RECEIVED)){
                    refreshStatus();
                }
                if(intent.hasExtra(EVENT_ZIP_DOWNLOADED)){
                    refreshStatus();
                }
            }
        };

        // Assigns the static drawer before the phone branch; setViewByID must precede setTitleBar
        // and setonClickListener, which dereference ll_footer, llHeader, iv_Home, iv_Drawer and
        // mRlprogresslayout set there.
        navigationDrawerSetup();
        if (!ActivityUtility.isTablet(this)) {
            setViewByID();
            setTitleBar();
            setonClickListener();
        }else {
            ViewSlidingParameterMenu menu= (ViewSlidingParameterMenu) findViewById(R.id.slidingMenu);
            set_Tablet_Title_Bar();
        }
    }

    /**
     * Tablet counterpart of setTitleBar: it shows the header and wires back navigation, but it
     * never touches the footer or the phone-only views.
     */
    private void set_Tablet_Title_Bar() {

        llHeader = (LinearLayout) findViewById(R.id.llheader);
        llHeader.setVisibility(View.VISIBLE);
        TextView tv_Title = (TextView) findViewById(R.id.tvTitle);

        ImageView iv_Back = (ImageView) findViewById(R.id.ivBack);
        RelativeLayout rlback = (RelativeLayout) findViewById(R.id.rlback);
                tv_Title.setText("Paramètres");
                iv_Back.setOnClickListener(this);
                rlback.setOnClickListener(this);
    }

    /**
     * Redraws the status block from Parameters alone, so it can be called at any time. While a
     * registration is running, each MQTT step maps to a label and a progress value from 0 to 5.
     * Otherwise, the phone status decides between "Non paramétré" and "Paramétré".
     */
    private void refreshStatus() {

        String messageTextString;
        String detailTextString;
        int ackId = parameters.getAckId();
        int progressValue;

        // The registration-started flag is set in register(), so once a registration has begun
        // this branch keeps showing the detail layout.
        if (parameters.isRegistrationStarted()) {
            enregistrementInfoLayout.setVisibility(View.VISIBLE);

            ClassParameters.RegistrationMqttStep registrationStep = parameters.getMqttRegistrationStep();
            // The progress value grows by one per step; for example, WAIT_MESSAGE_MAINT sets 3, so
            // the bar shows step four of the flow.
            switch (registrationStep) {
                case NOT_REGISTERED:
                    messageTextString = "Enregistrement";
                    textMessage.setTextColor(Color.BLUE);
                    ivGreenCircle.setVisibility(View.GONE);
                    detailTextString = "1) Enregistrement serveur demandé";
                    progressValue = 0;
                    break;
                case WAIT_QR_SCAN:
                    messageTextString = "Enregistrement";
                    detailTextString = "2) Scan du QRCode";
                    progressValue = 1;
                    ivGreenCircle.setVisibility(View.GONE);
                    break;
                case REGISTRATION_SERVER_OK:
                    messageTextString = "Enregistrement";
                    detailTextString = "3) Enregistrement Serveur Terminé";
                    progressValue = 2;
                    ivGreenCircle.setVisibility(View.GONE);

                    break;
                case WAIT_MESSAGE_MAINT:
                    messageTextString = "Enregistrement";
                    detailTextString = "4) Attente de l'acquittement Mqtt";
                    progressValue = 3;
                    ivGreenCircle.setVisibility(View.GONE);

                    break;
                case REQUESTZIP:
                    messageTextString = "Enregistrement";
                    detailTextString = "5) Téléchargement des fichiers";
                    progressValue = 4;
                    ivGreenCircle.setVisibility(View.GONE);

                    break;
                case DOWNLOAD:
                    messageTextString = "Enregistrement";
                    detailTextString = "Enregistrement terminé";
                    progressValue = 5;
                    ivGreenCircle.setVisibility(View.GONE);

                    break;
                // Any step not listed above, for instance FAILED after a refused camera
                // permission, shows the failure text with the message stored in Parameters.
                default:
                    messageTextString = "Enregistrement échoué";
                    textMessage.setTextColor(Color.RED);
                    detailTextString = parameters.getRegisteredMessage();
                    progressValue = 0;
                    ivGreenCircle.setVisibility(View.GONE);

                    break;


            }
            textMessage.setText(messageTextString);
            if (detailTextString == null) {
                detailTextString = "";
            }
            // An ack id of 0 is what register() and the camera-denial path store, so the text view
            // keeps its previous content until a real id arrives.
            if (ackId != 0) {
                textAckId.setText(String.valueOf(ackId));
            }
            textDetail.setText(detailTextString);
            pbProgress.setProgress(progressValue);
        } else {
            // Outside a registration, only TELEPHONE_STATUS_PARAMETRE counts as configured; any
            // other status value shows the red "Non paramétré" text.
            enregistrementInfoLayout.setVisibility(View.GONE);
            // 2 : téléphone enregistré
            if (parameters.getStatusTelephone() != ClassParameters.TELEPHONE_STATUS_PARAMETRE) {
                messageTextString = "Non paramétré";
                textMessage.setTextColor(Color.RED);
                detailTextString = "";
                ivGreenCircle.setVisibility(View.GONE);
            } else {
                messageTextString = "Paramétré";
                textMessage.setTextColor(Color.GRAY);
                detailTextString = "";
                ivGreenCircle.setVisibility(View.VISIBLE);
                // SLIDING MENU DESIGN
                navigationDrawerSetup();
                // In the configured case, the drawer is rebuilt so that its header picks up the
                // employee name again; on tablets setViewByID is skipped, just as in onCreate.
                if (!ActivityUtility.isTablet(this)) {
                    setViewByID();
                }

            }
            textMessage.setText(messageTextString);
            textDetail.setText(detailTextString);
            refreshNomSalarie();
        }
    }


    /**
     * Fills the form and the version labels once from Parameters and the package manager; each
     * view is null-checked, so layouts without one of these fields still work.
     */
    private void initData() {

        String version = null;
        try {
            // If the package lookup fails, version stays null, and the label is set to null text.
            version = getPackageManager().getPackageInfo("com.obtabex.etchetag", 0 ).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        if(textVersion != null){
            textVersion.setText( version);
        }
        if(txtIdentifier != null){
            txtIdentifier.setText(parameters.getIdentifier());
        }

        if(textAckId != null){
           // An ack id of -1 shows an empty field, while any other value, including 0, is printed
           // as a number.
           if (parameters.getAckId() != -1) {
               textAckId.setText(Integer.toString(parameters.getAckId()));
           } else {
               textAckId.setText("");
           }
        }
        if(txtPlatformUrl != null){
            txtPlatformUrl.setText(parameters.getPlatformUrl());
        }
        if(txtService != null){
            txtService.setText(parameters.getCodeService());
        }

        // A missing Google Play services package is shown as "Inconnu" rather than left blank.
        if(tvGpsVersion != null) {
            try {
                tvGpsVersion.setText(String.valueOf(getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode));
            } catch (PackageManager.NameNotFoundException e) {
                tvGpsVersion.setText("Inconnu");
            }
        }
    }

    /**
     * Registration happens in onStart and unregistration in onStop, so both the broadcast receiver
     * and the EventBus subscription are active only while the screen is visible; the refresh
     * catches up on any step missed while it was stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LocalBroadcastManager.getInstance(this).
                registerReceiver(mReceiver ,new IntentFilter(REGISTRATION_EVENT_INTENT));

        refreshStatus();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {

        LocalBroadcastManager.getInstance(this).
               unregisterReceiver(mReceiver);
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread through MAIN_ORDERED, so refreshStatus can touch the views whatever
     * thread posts the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onMqttRegisterStepChange(RegisterMqttStepEvent vEvent) {
        refreshStatus();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Starts the scanner through barcodeLauncher; the result comes back in that launcher's
     * callback, which either starts part 2 of the registration or cancels it.
     */
    private void scanQRCode() {
        ScanOptions options = new ScanOptions();
        options.setPrompt("Scanner un QR code");
        options.setBeepEnabled(true);
        options.setOrientationLocked(true);
        options.setCaptureActivity(CaptureActivity.class);

        barcodeLauncher.launch(options);
    }

    private void initListeners() {


        // The free-home flow saves the flag first and then tries to start the matching activity; a
        // failed start is caught, so the flag stays saved even when nothing answers the intent.
        if(btFree != null) {
            btFree.setOnClickListener(v -> {
                SharedPreferences lPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = lPreferences.edit();
                editor.putBoolean(ActivityParametres.FREE_HOME_KEY, true);
                // commit writes synchronously and returns whether the write succeeded, so the
                // toast appears only when the flag was really stored.
                boolean Is_UnLocked = editor.commit();

                if (Is_UnLocked) {
                    Toast.makeText(ActivityParametres.this, "Blocage est désactivé!", Toast.LENGTH_LONG).show();
                }

                // startActivity throws when no activity handles the action; that case lands in the
                // catch and shows the error toast.
                try {
                    ActivityParametres.this.isLock = false;
                    Intent i = new Intent();
                    i.setAction("com.domatelmobile.home.FREEHOME");
                    startActivity(i);
                } catch (Exception e) {
                    Log.v("error thread", e.toString());
                    Toast.makeText(ActivityParametres.this, "Erreur à la libération du bouton home", Toast.LENGTH_LONG).show();
                }
            });
        }

        // The save button is a no-op once the phone-state permission was refused with "never ask
        // again", a flag written in onRequestPermissionsResult.
        if(btSave != null) {
            btSave.setOnClickListener(v -> {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                boolean isPermissionDenied = preferences.getBoolean("PERMISSIONS_DENIED", false);
                if (isPermissionDenied) {
                    return;
                }

                // isRegistering is set before the dialog opens, so repeated taps cannot stack
                // confirmation dialogs; the cancel and negative handlers clear it, while the
                // positive path leaves it set until onTaskCompleted.
                if (!isRegistering) {
                    isRegistering = true;

                    AlertDialog.Builder builderPopup = new AlertDialog.Builder(this, R.style.SimpleDialog);
                    builderPopup.setMessage("Cette action va vider votre base de données, êtes vous sûr ?")
                            .setTitle("Attention");
                    // Confirming locks the form before register() reads the three fields, so they
                    // cannot change during the registration.
                    builderPopup.setPositiveButton("Ok", (dialog, id) -> {
                        makeModifiable(false);
                        register();
                    });
                    // A dismissal by back or outside touch is handled like "Annuler", which
                    // reopens the form and releases the guard.
                    builderPopup.setOnCancelListener(dialog -> {
                        makeModifiable(true);
                        isRegistering = false;
                    });
                    builderPopup.setNegativeButton("Annuler", (dialog, id) -> {
                        makeModifiable(true);
                        isRegistering = false;
                    }).show();
                }
            });
        }

        if(txtIdentifier != null) {
            txtIdentifier.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            });
        }
        if(txtService != null) {
            txtService.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            });
        }
        if(txtPlatformUrl != null) {
            txtPlatformUrl.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            });
        }

        // Editing is unlocked only after the typed password passes
        // ClassLoginsDataSource.Authenticate; the data source is opened and closed around that
        // single check.
        if(btModify != null) {
            btModify.setOnClickListener(v -> {
                //Inflate the layout from XML and get a reference to the view
                View editLayout = this.getLayoutInflater().inflate(R.layout.authentification_dialog, null);
                final EditText input = (EditText) editLayout.findViewById(R.id.et_password);
                AlertDialog.Builder passwordAlertDialog = new AlertDialog.Builder(v.getContext(), R.style.SimpleDialog);
                passwordAlertDialog
                        .setTitle("Authentification")
                        .setMessage("Veuillez taper le mot de passe")
                        .setView(editLayout) //Use setView(View) to inflate the XML
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Editable value = input.getText();
                                ClassLoginsDataSource datasource = new ClassLoginsDataSource(ActivityParametres.this);
                                datasource.open();
                                if (datasource.Authenticate(value.toString())) {
                                    Toast.makeText(ActivityParametres.this, "Authentification réussie", Toast.LENGTH_LONG).show();
                                    makeModifiable(true);
                                } else {
                                    Toast.makeText(ActivityParametres.this, "Mot de passe incorrect", Toast.LENGTH_LONG).show();
                                }
                                datasource.close();
                            }
                        })
                        .setNegativeButton("Annuler", (dialog, whichButton) -> {
                        })
                        .show();
            });
        }


        // Taps on the name feed the eight-tap counter in onNomClick.
        if(txtNom != null) {
            txtNom.setOnClickListener(v -> onNomClick());
        }
        // The form is locked again after recovery starts; the progress dialog stays up until a
        // recovery callback dismisses it.
        if(btrecup != null) {
            btrecup.setOnClickListener(v -> {
                forceRecuperation();
                makeModifiable(false);
            });
        }
        if(btUpdate != null) {
            btUpdate.setOnClickListener(v -> updateApplication());
        }


    }

    /**
     * Switches the screen between view and edit mode. In edit mode the three fields are enabled on
     * a grey background, and the input grid, Google info and button block are shown. The save and
     * modify buttons are always shown in opposite states. In view mode the fields are disabled and
     * transparent, and those blocks are hidden.
     */
    protected void makeModifiable(boolean vModifiable) {


        if(!vModifiable) {
            txtIdentifier.setEnabled(vModifiable);
            txtPlatformUrl.setEnabled(vModifiable);
            txtService.setEnabled(vModifiable);

            // The ARGB value has a zero alpha byte, so the field background becomes fully
            // transparent.
            txtIdentifier.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            txtPlatformUrl.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            txtService.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        }
        else {
            txtIdentifier.setEnabled(vModifiable);
            txtPlatformUrl.setEnabled(vModifiable);
            txtService.setEnabled(vModifiable);

            txtIdentifier.setBackgroundColor(Color.parseColor("#ececec"));
            txtPlatformUrl.setBackgroundColor(Color.parseColor("#ececec"));
            txtService.setBackgroundColor(Color.parseColor("#ececec"));
        }

        gridSaisiesEnregistrement.setVisibility(vModifiable ? View.VISIBLE : View.GONE);
        llGoogleInfo.setVisibility(vModifiable ? View.VISIBLE : View.GONE);
        blocbt.setVisibility(vModifiable ? View.VISIBLE : View.GONE);
        btSave.setVisibility(vModifiable ? View.VISIBLE : View.GONE);
        btModify.setVisibility(vModifiable ? View.GONE : View.VISIBLE);

    }

    /**
     * Binds the view fields once from the layout; nothing here is null-checked, so layouts without
     * these ids must still tolerate the later null guards.
     */
    private void retrieveGraphicalElements() {
        txtIdentifier = findViewById(R.id.txtIdentifier);
        txtPlatformUrl = findViewById(R.id.txtPlatformUrl);
        txtService = findViewById(R.id.txtService);
        textVersion = findViewById(R.id.txtversion);
        textAckId = findViewById(R.id.txt_ack_id);
        btFree = findViewById(R.id.btFreeHome);
        btSave = findViewById(R.id.btSave);
        textMessage = findViewById(R.id.txt_message);
        btModify = findViewById(R.id.btModify);
        pbProgress = findViewById(R.id.pb_progress);
        textDetail = findViewById(R.id.txt_message_detail);
        txtNom = findViewById(R.id.tv_nom_salarie);
        tvclemeter = findViewById(R.id.tv_cle_meter);
        blocbt = findViewById(R.id.blocBt);
        btrecup = findViewById(R.id.btrecup);
        btResudre = findViewById(R.id.bt_gps_solution);
        btUpdate = findViewById(R.id.btmaj);
        tvGpsVersion = findViewById(R.id.tv_gps_version);
        tvGpsProblem = findViewById(R.id.tv_gps_problem);
        ivGreenCircle = findViewById(R.id.iv_greencircle);
        tvGpsStatus = findViewById(R.id.tv_gps_status);
        llBlocGpsProblem = findViewById(R.id.ll_bloc_gps_problem);
        // This dialog is shared by recovery and the application update; downloadGooglePlayApk
        // replaces it with a new instance.
        progressDialog = new ProgressDialog(this);
        gridSaisiesEnregistrement = findViewById(R.id.grid_saisies_enregistrement);
        enregistrementInfoLayout = findViewById(R.id.ll_details_enregistrement);
        llGoogleInfo = findViewById(R.id.ll_google_info);


        ivGreenCircle.setVisibility(View.GONE);


    }




    /**
     * Phone-only title bar; it relies on setViewByID having assigned ll_footer and llHeader first.
     */
    private void setTitleBar() {

        ll_footer.setVisibility(View.VISIBLE);
        llHeader.setVisibility(View.VISIBLE);
        TextView tv_Title = (TextView) findViewById(R.id.tvTitle);
        tv_Title.setText("Paramètres");

        ImageView iv_Back = (ImageView) findViewById(R.id.ivBack);
        iv_Back.setOnClickListener(this);
        RelativeLayout rlback = (RelativeLayout) findViewById(R.id.rlback);
        rlback.setOnClickListener(this);
    }




    public static boolean isNewNfcRegistration(Intent vIntent) {
        boolean result = false;
        Parcelable[] rawMsgs = vIntent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (rawMsgs != null) {

            NdefMessage msg = null;
            try {
                msg = (NdefMessage) rawMsgs[0];
            } catch (Exception e) {
                msg = null;
            }

            if (msg != null) {
                NdefRecord[] records = msg.getRecords();
                // The message's first record is read without a length check.
                NdefRecord record = records[0];

                try {
                    String typeTxt = new String(NdefRecord.RTD_URI);
                    String typeRecord = new String(record.getType());

                    // Both the TNF and the type bytes must match, because a well-known URI record
                    // is identified by TNF_WELL_KNOWN together with the RTD_URI type.
                    if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && typeTxt.equals(typeRecord)) {
                        if(record.toUri() != null && record.toUri().toString().contains("dmp://PS"))
                            result = true;
                    }
                } catch (Exception e) {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Expects the NFC message to carry at least two records: the first is the URI marker checked
     * by isNewNfcRegistration, and the second is passed on as the registration text.
     */
    public void handleNfcIntent(Intent vIntent) {
        Parcelable[] rawMsgs = vIntent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (rawMsgs != null) {

            NdefMessage msg = null;
            try {
                msg = (NdefMessage) rawMsgs[0];
            } catch (Exception e) {
                msg = null;
            }
            if (msg != null) {

                if (!isRegistering) {
                    // Skipped while isRegistering is set, so a tag read during a registration is
                    // ignored.
                    handleNfcMessageRecord(msg.getRecords()[1]);
                }
            }
        }

    }

    /**
     * Handles an NFC launch, then refreshes the name and Google Play status, resets the tap
     * counter and asks for the phone-state permission on every resume.
     */
    @Override
    public void onResume() {
        Intent lIntent = this.getIntent();
        // This reads getIntent(); onNewIntent only calls super and never calls setIntent, so this
        // is the intent the activity was started with.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(lIntent.getAction())) {
            if (isNewNfcRegistration(lIntent)) {
                if (!isRegistering) {
                    handleNfcIntent(lIntent);
                    // Clearing the action stops the same tag intent from starting a registration
                    // again on the next resume.
                    lIntent.setAction(null);
                    makeModifiable(true);
                }
            }
        }
        nbClickNom = 0;
        refreshNomSalarie();
        refreshGooglePlayServicesStatus();

        // A refusal here is recorded in onRequestPermissionsResult; a "never ask again" refusal
        // stores the flag that disables the save button.
        ActivityUtility.checkDangerousPermissionsForActivity(ActivityParametres.this, new String[] {Manifest.permission.READ_PHONE_STATE}, PERMISSIONS_REQUEST_READ_PHONE_STATE);
        ActivityUtility.progressCount(mprogressBarStatus, mtxtProgressStatus);
        super.onResume();
    }

    /**
     * Looks up the employee whose key equals the stored identifier and shows "nom prenom". Without
     * a match it shows "Inconnu". A null part becomes empty, so a missing last name with first
     * name "P" gives " P".
     */
    private void refreshNomSalarie() {
        ClassSalarieDataSource dataSourceSalarie = new ClassSalarieDataSource();
        dataSourceSalarie.open();
        ClassSalarie salarie = dataSourceSalarie.getSalarieByCle(parameters.getIdentifier());
        dataSourceSalarie.close();
        String nomPrenom = "Inconnu";
        if (salarie != null) {
            String nom = salarie.getNom();
            String prenom = salarie.getPrenom();
            if (nom == null) {
                nom = "";
            }
            if (prenom == null) {
                prenom = "";
            }
            // The space is always inserted, so a single missing part leaves a leading or trailing
            // space.
            nomPrenom = nom + " " + prenom;
        }
        if(txtNom != null) {
            txtNom.setText(nomPrenom);
            txtNom.setVisibility(View.VISIBLE);
            tvclemeter.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the three JSON values into the form fields and then calls register(), which reads the
     * fields back; any missing key throws before a field is changed and stops the registration.
     */
    public void setDataAndRegister(JSONObject vJsonRegister)
    {
        try {

            String cleSalarie = vJsonRegister.getString(ActivityParametres.JSON_CLE_SALARIE);
            String url = vJsonRegister.getString(ActivityParametres.JSON_URL);
            String codeService = vJsonRegister.getString(ActivityParametres.JSON_CODE_SERVICE);
            txtIdentifier.setText(cleSalarie);
            txtPlatformUrl.setText(url);
            txtService.setText(codeService);

            register();

        } catch (JSONException e) {
            Log.e("etchetag", LOG_TAG + " json not well formed! ");
        }
    }

    /**
     * Starts the recovery task with this activity as its listener; the dialog is closed in
     * onTaskCompletedWithoutErrors or onTaskCompletedWithErrors.
     */
    private void forceRecuperation() {

        progressDialog.setMessage("Chargement en cours");
        progressDialog.setTitle("Récupération de données");
        progressDialog.setCanceledOnTouchOutside(false);
        RecuperationAsyncTask recuperationAsyncTask = new RecuperationAsyncTask(this, this);
        recuperationAsyncTask.execute();

        progressDialog.show();
    }

    /**
     * Resets the device for a new registration: it drops every MQTT subscription and disconnects,
     * clears the saved JSON configuration and writes the new form values to Parameters. It then
     * starts part 1 of the secured registration. Progress is reported back through onTaskUpdate
     * and onTaskCompleted.
     */
    private void register() {


        // On se déconnecte du broker MQTT
        MQTTConnectionService service = MQTTConnectionService.getInstance();
        // Each subscription is removed on its own, and a failure on one is only logged, so the
        // remaining topics are still processed before the disconnect.
        if (service != null) {
            if (service.getConection() != null) {
                List<MqttSubscription> listSub = service.getConection().getSubscriptions();

                for (MqttSubscription iSub : listSub) {
                    try {
                        Log.v("mqtt","Unsubscribe "+iSub.getTopic());
                        service.getConection().unsubscribe(iSub);
                    } catch (Exception e) {
                        Log.v("mqtt", " Can't unsubscribe");
                    }
                }
                service.disconnect();
            }
        }


        // On supprime le config json enregistré
        JsonRecup.resetAll(this);

        // Formatted as yyyyMMddHHmm, the result is a 12-digit timestamp string in the time zone
        // from DateUtility.
        SimpleDateFormat fo = new SimpleDateFormat("yyyyMMddHHmm");
        fo.setTimeZone(DateUtility.getTimeZone());
        // La date du jour est reculée de trente jours
        String mydatejour = fo.format(addDaysToDate(new Date(), -30));
        // The fields are read here, after setDataAndRegister or the user has filled them; the 0
        // argument and the reset ack id start the registration from a blank state.
        parameters.setParameters(this.txtIdentifier.getText().toString(), this.txtPlatformUrl.getText().toString(), 0, mydatejour, this.txtService.getText().toString());
        parameters.setRegistrationStarted(true);
        parameters.clearRegId();
        parameters.setAckId(0);
        parameters.setCodeVerrouillage("0000");
        textDetail.setText("");
        txtNom.setText("Inconnu");

        // Only the application context is passed, inside a WeakReference, and this activity acts
        // as the completion listener.
        RegisterSecuredPart1AsyncTask registerMqttAsyncTask = new RegisterSecuredPart1AsyncTask(this, new WeakReference<Context>(ActivityParametres.this.getApplicationContext()));
        registerMqttAsyncTask.execute();
    }

    /**
     * Counts taps on the employee name; the eighth tap resets the counter and opens the advanced
     * settings dialog.
     */
    private void onNomClick() {
        nbClickNom++;

        if (nbClickNom >= 8) {
            // Nom cliqué 8 fois on affiche dialog paramètres avancés
            nbClickNom = 0;
            Log.v("etchetag", LOG_TAG + " Entrée dans la page paramètres avancés");
            DialogParametresAvances dialogParametresAvances = new DialogParametresAvances();
            dialogParametresAvances.show(
                getFragmentManager(), "");
        }
    }

    /**
     * Works on the static drawer that the most recent navigationDrawerSetup assigned, so it needs
     * an instance of this activity to have run that setup.
     */
    public static void openDrawer() {

        drawer.openDrawer(Gravity.LEFT);

    }

    public static void closeDrawer() {

        drawer.closeDrawer(Gravity.LEFT);

    }

    /**
     * The static drawer is cleared only if it still belongs to this instance; another
     * ActivityParametres started from the drawer's parameter row may have replaced it.
     */
    @Override
    protected void onDestroy() {
        if (drawer == findViewById(R.id.drawer_layout)) {
            drawer = null;
        }
        super.onDestroy();
    }


    /**
     * Every menu item is reported as handled; only the home item leaves the screen, opening
     * ActivityHOME and finishing this one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // We can create a new Intent that will describe the message we want to send
                Intent intent = new Intent(ActivityParametres.this, ActivityHOME.class);
                startActivity(intent);
                finish();
        }
        return true;
    }

    /**
     * Called when part 1 of the registration finishes: it releases the registration guard, redraws
     * the status and keeps the identifier field locked.
     */
    @Override
    public void onTaskCompleted() {
        isRegistering = false;
        refreshStatus();
        txtIdentifier.setEnabled(false);
        txtIdentifier.setBackgroundColor(Color.parseColor("#00FFFFFF"));
    }

    /**
     * refreshStatus is posted through runOnUiThread, so the views are updated on the main thread
     * whichever thread calls this. The scan check reads the step stored in Parameters, not the
     * vNewStep argument.
     */
    @Override
    public void onTaskUpdate(ClassParameters.RegistrationMqttStep vNewStep) {

        this.runOnUiThread(() -> refreshStatus());
        if (parameters.getMqttRegistrationStep() == ClassParameters.RegistrationMqttStep.WAIT_QR_SCAN) {
            checkCameraPermissionAndScan();
        }
    }

    /**
     * Scans at once if the camera is already allowed; otherwise the request result comes back
     * through onRequestPermissionsResult, which either scans or marks the registration as failed.
     */
    private void checkCameraPermissionAndScan() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            scanQRCode(); // Lancer la lecture du QR Code
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_REQUEST_CODE);
        }
    }

    // Appliquer le buffer pour le remplissage du formulaire
    public void handleNfcMessageRecord(NdefRecord record) {
        // Only well-known text records are used; any other record is ignored without a message,
        // and any exception, such as bad JSON, clears isRegistering.
        try {
            String typeTxt = new String(NdefRecord.RTD_TEXT);
            String typeRecord = new String(record.getType());

            if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && typeTxt.equals(typeRecord)) {
                byte[] textPayload = record.getPayload();
                // A text record's payload begins with a status byte whose low six bits give the
                // language code length. For example, status 0x02 in a 20-byte payload gives 2, so
                // the 17 bytes from offset 3 are the text.
                int lang_len = (textPayload[0] & 0x3F);
                byte[] textBytes = new byte[textPayload.length - 1 - lang_len];
                System.arraycopy(textPayload, lang_len + 1, textBytes, 0, textPayload.length - 1 - lang_len);
                String applicationText = new String(textBytes, StandardCharsets.UTF_8);
                JSONObject json = new JSONObject(applicationText);

                // 2 : téléphone déjà enregistré
                if (parameters.getStatusTelephone() == ClassParameters.TELEPHONE_STATUS_PARAMETRE) {
                    // An already registered phone needs a non-cancelable confirmation first; the
                    // guard is set now, so onResume and handleNfcIntent ignore more tags while the
                    // dialog is open.
                    isRegistering = true;

                    AlertDialog.Builder builderPopup = new AlertDialog.Builder(this, R.style.SimpleDialog);
                    builderPopup.setMessage("Ce téléphone est déjà enregistré. Ré-enregistrement va vider votre base de données, êtes vous sûr ?")
                            .setTitle("Attention")
                            .setPositiveButton("OK ", (dialog, id) -> {
                                makeModifiable(false);
                                setDataAndRegister(json);
                            })
                            .setNegativeButton("Annuler", (dialog, which) -> {
                                isRegistering = false;
                            })
                            .setCancelable(false);
                    builderPopup.create().show();
                }else{
                    setDataAndRegister(json);
                }


            }
        } catch (Exception e) {
            isRegistering = false;
        }
    }

    /**
     * The recovery task calls this at the end; the toast is posted through runOnUiThread, so it
     * shows on the main thread.
     */
    @Override
    public void onTaskCompletedWithoutErrors() {
        progressDialog.dismiss();
        this.runOnUiThread(() -> Toast.makeText(ActivityParametres.this, "Recupération terminée correctement", Toast.LENGTH_LONG).show());
    }

    @Override
    public void onTaskCompletedWithErrors(String error) {
        progressDialog.dismiss();
        this.runOnUiThread(() -> Toast.makeText(ActivityParametres.this, "Recupération terminée avec erreur: " + error, Toast.LENGTH_LONG).show());
    }

    /**
     * Permet d'afficher la puce verte ou rougue en fonction de l'état des services google play
     *
     */
    public void refreshGooglePlayServicesStatus() {
        // Sets the OK/KO label from the availability check, then picks the problem text and the
        // action of the solve button; status codes not listed in the switch only change the label.
        if(tvGpsStatus == null) {
            return;
        }
        int lStatusGps = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (lStatusGps != ConnectionResult.SUCCESS) {
            tvGpsStatus.setText("KO");
            tvGpsStatus.setTextColor(Color.RED);
        } else {
            tvGpsStatus.setText("OK");
            tvGpsStatus.setTextColor(Color.GREEN);
        }
        // Success hides the problem block. An update request or a missing package makes the button
        // download the APK. A disabled or invalid service shows the Play services error dialog now
        // and again on each button tap.
        switch (lStatusGps) {
            case ConnectionResult.SUCCESS:
                llBlocGpsProblem.setVisibility(View.GONE);
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                tvGpsProblem.setText("M-à-j demandé");

                btResudre.setOnClickListener(v -> downloadGooglePlayApk());

                break;
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                tvGpsProblem.setText("Désactivé");

                GooglePlayServicesUtil.getErrorDialog(lStatusGps, this, 0).show();
                btResudre.setOnClickListener(v -> {
                    Dialog dia = GooglePlayServicesUtil.getErrorDialog(lStatusGps, ActivityParametres.this, 0);
                    dia.show();
                });

                break;
            case ConnectionResult.SERVICE_MISSING:

                tvGpsProblem.setText("Non installé.");

                btResudre.setOnClickListener(v -> downloadGooglePlayApk());


                break;
        }
    }

    /**
     * Downloads the Play services APK over Wi-Fi only, saves it as gservices.apk in the download
     * folder and opens the installer; network and file work run on a background thread.
     */
    private void downloadGooglePlayApk() {
        if (!NetworkUtility.isWifiConnected(this)) {
            Log.v("etchetag", LOG_TAG + " no wifi");
            Toast.makeText(ActivityParametres.this, "Veuillez vous connecter wifi pour mettre à jour Google play service.", Toast.LENGTH_LONG).show();
            return;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Chargement en cours");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("Téléchargement de la mise à jour du service Google");
        progressDialog.show();
        try {

            // The request, the file writes and the installer start run on this thread; the two
            // toasts are posted back to the main thread.
            new Thread(() -> {
                try {
                    URL url = new URL(URL_GOOGLE_PLAY_SERVICE_APK);
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    c.setRequestMethod("GET");
                    c.setDoOutput(true);
                    c.connect();

                    String extStorDirectory = Environment.getExternalStorageDirectory().toString();

                    String state = Environment.getExternalStorageState();

                    // Without mounted external storage, nothing is written and no installer opens;
                    // the dialog is still dismissed below.
                    if (!Environment.MEDIA_MOUNTED.equals(state)) {
                        // If there is no Memory found on the device
                        Log.e("etchetag", LOG_TAG + " External SD card not mounted");
                        runOnUiThread(() -> Toast.makeText(ActivityParametres.this, "Google play service update error! External SD card not mounted", Toast.LENGTH_LONG).show());
                    } else {
                        String PATH = extStorDirectory + "/download/";
                        File file = new File(PATH);
                        file.mkdirs();
                        File outputFile = new File(file, "gservices.apk");
                        // Any earlier copy is deleted, so the installer always receives the file
                        // that was just downloaded.
                        if (outputFile.exists()) {
                            outputFile.delete();
                        }
                        try (FileOutputStream fos = new FileOutputStream(outputFile);
                             InputStream is = c.getInputStream()) {

                            byte[] buffer = new byte[1024];
                            int len1 = 0;
                            while ((len1 = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, len1);
                            }
                        }

                        Intent intent = new Intent(Intent.ACTION_VIEW);

                        Uri fileUri;
                        // From API 24, above M, a FileProvider content URI with a read grant is
                        // used. Older versions receive a plain file URI to the same path.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            fileUri = FileProvider.getUriForFile(this, "com.obtabex.etchetag.Utils" + ".GenericFileProvider", outputFile);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Log.v("etchetag", LOG_TAG + "downloadGooglePlayApk  " + fileUri.getPath());
                        } else {
                            fileUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/" + "gservices.apk"));
                        }
                        intent.setDataAndType(
                                fileUri,
                                "application/vnd.android.package-archive");
                        startActivity(intent);
                    }

                } catch (IOException e1) {

                    Log.e("etchetag", LOG_TAG + e1);
                    runOnUiThread(() -> Toast.makeText(ActivityParametres.this, "Google play service update error!", Toast.LENGTH_LONG).show());
                }
                progressDialog.dismiss();
            }).start();
        } catch (Exception e) {
            Log.v("error thread", LOG_TAG + e);
        }
    }

    /**
     * Closes the soft keyboard tied to the given view's window; the three form fields call it when
     * they lose focus.
     */
    public void hideKeyboard(View vView) {
        InputMethodManager lInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        lInputManager.hideSoftInputFromWindow(vView.getWindowToken(), 0);
    }


    /**
     * Downloads e.apk for the current build flavor from the platform's DataPush address, saves it
     * to the download folder and opens the package installer on a background thread.
     */
    private void updateApplication() {
        progressDialog.setMessage("Chargement en cours");
        progressDialog.setTitle("Téléchargement de la nouvelle application");
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.show();
        try {

            new Thread(() -> {
                try {
                    Parameters param = Parameters.getInstance();



                    String folder;
                    // The flavor selects the server folder, and any flavor not listed falls back
                    // to apk/std/, the same as "std".
                    switch (BuildConfig.FLAVOR){
                        case "aramis":
                            folder="apk/aramis/";
                            break;
                        case "ordago":
                            folder="apk/ordago/";
                            break;
                        case "saran":
                            folder="apk/saran/";
                            break;
                        case "lts":
                            folder="apk/lts/";
                            break;
                        case "at":
                            folder="apk/at/";
                            break;
                        case "azu":
                            folder="apk/azu/";
                            break;
                        case "aix":
                            folder="apk/aix/";
                            break;
                        case "wiko":
                            folder="apk/wiko/";
                            break;
                        case "dm":
                            folder="apk/dm/";
                            break;
                        case "std":

                        default:
                            folder="apk/std/";
                            break;

                    }

                    // For the std flavor, the URL is getPlatformUrlWithDataPush() followed by
                    // "apk/std/e.apk".
                    URL url = new URL(param.getPlatformUrlWithDataPush()+folder+"e.apk");
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    c.setRequestMethod("GET");
                    c.setDoOutput(true);
                    c.connect();

                    String PATH = Environment.getExternalStorageDirectory() + "/download/";
                    File file = new File(PATH);
                    file.mkdirs();
                    File outputFile = new File(file, "e.apk");
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    // The connection is closed in finally, even when the copy loop fails; the
                    // stream is copied in 1024-byte chunks until read returns -1.
                    try (FileOutputStream fos = new FileOutputStream(outputFile);
                         InputStream is = c.getInputStream()) {

                        byte[] buffer = new byte[1024];
                        int len1;
                        while ((len1 = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len1);
                        }
                    } finally {
                        c.disconnect();
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    Uri fileUri;
                    // From API 24 the file is shared through the FileProvider authority with a
                    // read grant; older versions use a file URI.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        fileUri = FileProvider.getUriForFile(this, "com.obtabex.etchetag.Utils" + ".GenericFileProvider", outputFile);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Log.v("etchetag", LOG_TAG + "updateApplication  " + fileUri.getPath());
                    } else {
                        fileUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/" + "e.apk"));
                    }
                    intent.setDataAndType(
                            fileUri,
                            "application/vnd.android.package-archive");

                    startActivity(intent);

                } catch (IOException e1) {
                    Log.e("etchetag", "Erreur de mise à jour!  " + e1);
                    runOnUiThread(() -> Toast.makeText(ActivityParametres.this, "Erreur de mise à jour!", Toast.LENGTH_LONG).show());
                }
                progressDialog.dismiss();
            }).start();
        } catch (Exception e) {
            Log.v("error thread", e.toString());
        }
    }


    // Functions for handling permissions

    @Override
    public void onRequestPermissionsResult(int vRequestCode, String[] vPermissions, int[] vGrantResults) {
        // Handles the phone-state and camera request codes; results on API 22 and below, or with
        // empty arrays from an interrupted request, are ignored.
        super.onRequestPermissionsResult(vRequestCode, vPermissions, vGrantResults);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }
        if (vPermissions.length == 0 || vGrantResults.length == 0) {
            // Request was interrupted
            return;
        }
        Log.v("etchetag",LOG_TAG + " onRequestPermissionsResult");
        switch (vRequestCode) {
            case PERMISSIONS_REQUEST_READ_PHONE_STATE:
                if (vGrantResults.length > 0 && vGrantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permissions READ_PHONE_STATE granted, do nothing
                } else {

                    // After a refusal, a false rationale flag means "never ask again" was chosen;
                    // only that case stores PERMISSIONS_DENIED, which disables the save button.
                    boolean showRationale = shouldShowRequestPermissionRationale(vPermissions[0]);

                    if (!showRationale) {
                        Log.v("etchetag",LOG_TAG + " never ask again");
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                        preferences.edit().putBoolean("PERMISSIONS_DENIED", true).commit();
                    } else {
                        Log.v("etchetag",LOG_TAG + " ask me later");
                    }
                }
                break;
            // A granted camera continues the registration by scanning, while a refusal ends it as
            // a failure.
            case CAMERA_PERMISSION_REQUEST_CODE:
                if (vGrantResults.length > 0 && vGrantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted, lancer le scan
                    scanQRCode();
                } else {
                    // Permission refusée
                    handleCameraPermissionDenied();
                    // These writes switch refreshStatus to its default branch, so the screen shows
                    // "Enregistrement échoué" with this message.
                    parameters.setRegisteredMessage("Appareil photo à autoriser");
                    parameters.setRegistrationStep(ClassParameters.RegistrationStep.FAIL);
                    parameters.setMqttRegistrationStep(ClassParameters.RegistrationMqttStep.FAILED);
                    parameters.setAckId(0);
                    refreshStatus();
                }
                break;
        }
    }

    /**
     * After the toast, the dialog offering the app settings appears only when the system would no
     * longer show the request, that is after "never ask again".
     */
    private void handleCameraPermissionDenied() {
        Toast.makeText(this, "L’autorisation appareil photo est nécessaire pour scanner le QR code.", Toast.LENGTH_LONG).show();

        // Vérifie si l'utilisateur a coché "ne plus demander"
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            showGoToSettingsDialog();
        }
    }

    /**
     * Opens the system details page of this package, where the camera permission can be granted by
     * hand.
     */
    private void showGoToSettingsDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Autorisation à activer")
                .setMessage("L’autorisation appareil photo est nécessaire pour scanner le QR code.")
                .setPositiveButton("Aller aux paramètres", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                })
                .setNegativeButton("Annuler", null)
                .show();
    }

    /**
     * Adds a signed number of days through Calendar, which carries across month and year bounds;
     * register() passes -30.
     */
    public static Date addDaysToDate(Date vDate, int vNbDays) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(vDate);
        cal.add(Calendar.DAY_OF_MONTH, vNbDays);
        return cal.getTime();
    }

    /**
     * Sets the shared static drawer and fills its header name. Its parameter row starts a fresh
     * ActivityParametres, which is why onDestroy compares drawers before clearing the static
     * field.
     */
    private void navigationDrawerSetup() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        RelativeLayout Rlparameter= (RelativeLayout) findViewById(R.id.Rlparameter);
        ListView navLV = (ListView) findViewById(R.id.navLV);
        TextView tvNom = findViewById(R.id.tvNom);
        final String Nom = ActivityModel.getNomSalarie();
        tvNom.setText(Nom);
        // The drawer list contents and item handling come from ActivityModel.
        ActivityModel.setNavigationDrawer(navLV, drawer, getApplicationContext(), this);
        Rlparameter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ActivityParametres.this, ActivityParametres.class);
                startActivity(i);

            }
        });
    }

    /**
     * Phone only; these three views are assigned in setViewByID, which must run first.
     */
    private void setonClickListener() {
        iv_Home.setOnClickListener(this);
        iv_Drawer.setOnClickListener(this);
        mRlprogresslayout.setOnClickListener(this);
    }

    /**
     * Binds the phone header, footer and progress widgets; the home icon is tinted light grey.
     */
    private void setViewByID() {

        iv_Home = (ImageView) findViewById(R.id.ivHome);
        iv_Drawer = (ImageView) findViewById(R.id.ivDrawer);
        ll_footer = (LinearLayout) findViewById(R.id.llfooter);
        llHeader = (LinearLayout) findViewById(R.id.llheader);
        mtxtProgressStatus = (TextView) findViewById(R.id.txtProgressStatus);
        mprogressBarStatus = (ProgressBar) findViewById(R.id.progressBarStatus);
        mRlprogresslayout = (RelativeLayout) findViewById(R.id.Rlprogresslayout);
        iv_Home.setColorFilter(Color.parseColor("#DCDCDC"));

    }

    @Override
    public void onClick(View v) {
        // Tapping the progress area opens the intervention list fragment; back, the back area and
        // home all finish this screen.
        switch (v.getId()) {
            case R.id.Rlprogresslayout:

                ActivityUtility.showFragmentWithBundle(null,
                        ActivityParametres.this,
                        ActivityInterventation.
                                class, FragmentInterventation.class, false, true, 0, false);

                break;

            // Falls through to ivBack, so the area around the back icon acts like the icon itself.
            case R.id.rlback:

            case R.id.ivBack:
                finish();
                break;

            case R.id.ivDrawer:
                ActivityModel.openDrawer(drawer);
                break;

            case R.id.ivHome:
                finish();
                break;

            default:
                break;

        }
    }



    /**
     * Registered as a field initializer, so it exists before the activity starts, as
     * registerForActivityResult requires.
     */
    private final ActivityResultLauncher<ScanOptions> barcodeLauncher = registerForActivityResult(
            new ScanContract(),
            result -> {
                // Non-null contents mean a code was read; the text is passed unchanged to part 2,
                // with this activity as listener and only a weak application context.
                if (result.getContents() != null) {
                    Toast.makeText(this, "QR Code scanné avec succès", Toast.LENGTH_SHORT).show();
                    String qrCodeData = result.getContents();

                    RegisterSecuredPart2AsyncTask registerMqttAsyncTaskPart2 = new RegisterSecuredPart2AsyncTask(this, new WeakReference<Context>(ActivityParametres.this.getApplicationContext()), qrCodeData);
                    registerMqttAsyncTaskPart2.execute();

                } else {
                    // A cancelled scan reopens the form and releases the registration guard, so
                    // the user can start again.
                    Toast.makeText(this, "Scan annulé", Toast.LENGTH_SHORT).show();
                    makeModifiable(true);
                    isRegistering = false;
                }
            }
    );







}
