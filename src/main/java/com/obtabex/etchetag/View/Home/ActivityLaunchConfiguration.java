/*
 * Runs the phone enrolment on top of the shared Parameters state. register() stores the fields,
 * whether typed or read from a tag, starts the MQTT service if needed and launches part 1. Task
 * callbacks, EventBus step events and the registration broadcast all call refreshStatus, which
 * turns the MQTT registration step into a text and a progress value. Reaching WAIT_QR_SCAN leads
 * to a camera check and a QR scan whose content starts part 2. Configuration ends on a broadcast
 * carrying EVENT_ZIP_DOWNLOADED, or on resume when the step is DOWNLOAD and registration is no
 * longer marked started.
 */
package com.obtabex.etchetag.View.Home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;
import com.obtabex.etchetag.Events.RegisterMqttStepEvent;
import com.obtabex.etchetag.Model.ClassParameters;
import com.obtabex.etchetag.Model.JsonRecup;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Mqtt.MQTTConnectionService;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Tasks.RegisterSecuredPart1AsyncTask;
import com.obtabex.etchetag.Tasks.RegisterSecuredPart2AsyncTask;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.View.Parametres.ActivityParametres;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * First launch of the application (ActivityHOME.isFirstLaunch): enrolment of the phone.
 * The runtime permissions are asked, the platform url, the employee key and the service code are
 * typed or read from the registration NFC tag, then the secured registration runs (part 1 on the
 * server, QR code scan, part 2). When the data files are downloaded the configuration is marked
 * done and the home screen is started.
 */
public class ActivityLaunchConfiguration extends AppCompatActivity implements RegisterSecuredPart1AsyncTask.OnTaskCompletedListener {

    /** name of the preference file */
    public static final String SHAREDPREFERENCES = "LaunchConfigurationPrefs";
    /** true once the first configuration is finished */
    public static final String CONFIGURATION_DONE = "CONFIGURATION_DONE";

    private static final String LOG_TAG = ActivityLaunchConfiguration.class.getSimpleName();
    /**
     * onRequestPermissionsResult only acts on the camera code, so answers to this first batch only
     * reach the superclass.
     */
    private static final int PERMISSIONS_REQUEST = 1;
    /**
     * Separates the camera-only request made at the QR step from the batch asked at launch.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 100;

    private EditText txtPlatformUrl;
    private EditText txtIdentifier;
    private EditText txtService;
    private Button btRegister;
    private TextView tvStatus;
    private TextView tvDetail;
    private ProgressBar pbProgress;

    private Parameters parameters;
    /**
     * True from register() until a failure. While set, it blocks a second run and ignores
     * registration tags; on success it is never reset.
     */
    private boolean isRegistering = false;
    /**
     * Created in onCreate and registered only between onStart and onStop.
     */
    private BroadcastReceiver mReceiver;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_configuration);
        setRequestedOrientation(ActivityUtility.isTablet(this) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTitle("Configuration du téléphone");

        // Shared registration state. The fields below are prefilled from a previous attempt, if
        // there was one.
        parameters = Parameters.getInstance();

        txtPlatformUrl = findViewById(R.id.et_launch_platform_url);
        txtIdentifier = findViewById(R.id.et_launch_identifier);
        txtService = findViewById(R.id.et_launch_service);
        btRegister = findViewById(R.id.bt_launch_register);
        tvStatus = findViewById(R.id.tv_launch_status);
        tvDetail = findViewById(R.id.tv_launch_detail);
        pbProgress = findViewById(R.id.pb_launch_progress);

        txtPlatformUrl.setText(parameters.getPlatformUrl());
        txtIdentifier.setText(parameters.getIdentifier());
        txtService.setText(parameters.getCodeService());

        btRegister.setOnClickListener(v -> {
            // TextUtils.isEmpty only rejects zero length: a field of "  " passes here and is
            // trimmed to "" in register().
            if (TextUtils.isEmpty(txtPlatformUrl.getText()) || TextUtils.isEmpty(txtIdentifier.getText()) || TextUtils.isEmpty(txtService.getText())) {
                Toast.makeText(this, "Veuillez renseigner l'adresse, la clé salarié et le code service", Toast.LENGTH_LONG).show();
                return;
            }
            register();
        });

        // end of the registration: the list of data files is downloaded (AsyncJobJsonDownload)
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshStatus();
                // Every registration broadcast refreshes the status, but only one carrying the
                // zip-downloaded extra ends the configuration.
                if (intent.hasExtra(ActivityParametres.EVENT_ZIP_DOWNLOADED)) {
                    finishConfiguration();
                }
            }
        };

        askPermissions();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Broadcasts sent while the screen is stopped are missed; the step check in onResume
        // covers the case where the download finished meanwhile.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(ActivityParametres.REGISTRATION_EVENT_INTENT));
        EventBus.getDefault().register(this);
        refreshStatus();
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the registration may have ended while this screen was not shown
        if (!parameters.isRegistrationStarted() && parameters.getMqttRegistrationStep() == ClassParameters.RegistrationMqttStep.DOWNLOAD) {
            finishConfiguration();
            return;
        }
        // registration NFC tag
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter != null) {
            // SINGLE_TOP brings a tag intent back to this instance through onNewIntent rather than
            // starting a new activity.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            // With null filters and tech lists, every tag is sent to this activity while it is in
            // the foreground.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter != null) {
            // Must stay paired with enableForegroundDispatch in onResume; the dispatch is only
            // allowed while the activity is resumed.
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A tag is ignored during a run, for any action other than NDEF_DISCOVERED, and when
        // ActivityParametres does not accept it as a new registration.
        if (isRegistering || !NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()) || !ActivityParametres.isNewNfcRegistration(intent)) {
            return;
        }
        Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        try {
            // record 0: dmp://PS uri, record 1: text with the json of the registration
            NdefRecord record = ((NdefMessage) rawMsgs[0]).getRecords()[1];
            byte[] textPayload = record.getPayload();
            // In an NFC Text record the first payload byte is a status byte whose low six bits
            // give the language code length. With a value of 2, the text starts at index 3 and is
            // payload length minus 3 bytes long.
            int langLength = (textPayload[0] & 0x3F);
            String text = new String(textPayload, langLength + 1, textPayload.length - 1 - langLength, StandardCharsets.UTF_8);
            JSONObject json = new JSONObject(text);
            txtIdentifier.setText(json.getString(ActivityParametres.JSON_CLE_SALARIE));
            txtPlatformUrl.setText(json.getString(ActivityParametres.JSON_URL));
            txtService.setText(json.getString(ActivityParametres.JSON_CODE_SERVICE));
            // The fields are filled and registration starts at once, without the button's
            // emptiness check.
            register();
        } catch (Exception e) {
            Log.e("etchetag", LOG_TAG + " / registration tag not readable: " + e);
            Toast.makeText(this, "Badge d'enregistrement illisible", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runtime permissions of the application (the IMEI needs READ_PHONE_STATE, the QR code the camera).
     */
    private void askPermissions() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.CAMERA);
        // Each resource array adds its own permission names to the single request below.
        int[] arrays = {R.array.calendarPermissions, R.array.callPermissions, R.array.storagePermissions, R.array.locationPermissions,
                R.array.contactPermissions, R.array.smsPermissions, R.array.appareilPhotoPermissions};
        for (int array : arrays) {
            permissions.addAll(Arrays.asList(getResources().getStringArray(array)));
        }
        ActivityUtility.checkDangerousPermissionsForActivity(this, permissions.toArray(new String[0]), PERMISSIONS_REQUEST);
    }

    private void register() {
        // Guards against a second run from both the button and a tag read.
        if (isRegistering) {
            return;
        }
        isRegistering = true;
        btRegister.setEnabled(false);

        // local data of a previous attempt
        JsonRecup.resetAll(this);

        // Twelve digits, year to minute, in the application's time zone, computed for thirty days
        // before now.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
        format.setTimeZone(DateUtility.getTimeZone());
        String dateMaj = format.format(ActivityParametres.addDaysToDate(new Date(), -30));
        parameters.setParameters(txtIdentifier.getText().toString().trim(), txtPlatformUrl.getText().toString().trim(), 0, dateMaj,
                txtService.getText().toString().trim());
        parameters.setRegistrationStarted(true);
        parameters.clearRegId();
        parameters.setAckId(0);
        parameters.setCodeVerrouillage("0000");

        // part 2 needs the MQTT service to connect once the key is received
        if (MQTTConnectionService.getInstance() == null) {
            startService(new Intent(this, MQTTConnectionService.class));
        }

        refreshStatus();
        // Part 1 reports back through onTaskUpdate and onTaskCompleted on this activity.
        new RegisterSecuredPart1AsyncTask(this, new WeakReference<Context>(getApplicationContext())).execute();
    }

    @Override
    public void onTaskCompleted() {
        refreshStatus();
        // Only a FAILED step unlocks the button again; any other outcome keeps the run locked.
        if (parameters.getMqttRegistrationStep() == ClassParameters.RegistrationMqttStep.FAILED) {
            isRegistering = false;
            btRegister.setEnabled(true);
        }
    }

    @Override
    public void onTaskUpdate(ClassParameters.RegistrationMqttStep regMqttStep) {
        refreshStatus();
        if (regMqttStep == ClassParameters.RegistrationMqttStep.WAIT_QR_SCAN) {
            // Without camera permission the scan is deferred to onRequestPermissionsResult, which
            // scans or fails the registration.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                scanQRCode();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * MAIN_ORDERED queues each step event on the UI thread, in posting order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onMqttRegisterStepChange(RegisterMqttStepEvent vEvent) {
        refreshStatus();
    }

    private void scanQRCode() {
        ScanOptions options = new ScanOptions();
        options.setPrompt("Scanner le QR code d'enregistrement");
        options.setBeepEnabled(true);
        options.setOrientationLocked(true);
        options.setCaptureActivity(CaptureActivity.class);
        barcodeLauncher.launch(options);
    }

    /**
     * Registered in a field initializer, so the launcher exists before the activity starts, which
     * registerForActivityResult requires.
     */
    private final ActivityResultLauncher<ScanOptions> barcodeLauncher = registerForActivityResult(new ScanContract(), result -> {
        // A null content means the scan was cancelled, and that fails the registration rather than
        // leaving it stuck at the QR step.
        if (result.getContents() != null) {
            new RegisterSecuredPart2AsyncTask(this, new WeakReference<Context>(getApplicationContext()), result.getContents()).execute();
        } else {
            Toast.makeText(this, "Scan annulé", Toast.LENGTH_SHORT).show();
            registrationFailed("Scan du QR code annulé");
        }
    });

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // An empty result array, as for an interrupted request, is treated the same as a
            // refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scanQRCode();
            } else {
                Toast.makeText(this, "L’autorisation appareil photo est nécessaire pour scanner le QR code.", Toast.LENGTH_LONG).show();
                registrationFailed("Appareil photo à autoriser");
            }
        }
    }

    /**
     * Sets both step fields to failure and resets the ack id. refreshStatus then takes its failure
     * branch and shows this message.
     */
    private void registrationFailed(String message) {
        parameters.setRegisteredMessage(message);
        parameters.setRegistrationStep(ClassParameters.RegistrationStep.FAIL);
        parameters.setMqttRegistrationStep(ClassParameters.RegistrationMqttStep.FAILED);
        parameters.setAckId(0);
        isRegistering = false;
        btRegister.setEnabled(true);
        refreshStatus();
    }

    private void refreshStatus() {
        // Idle state: nothing stored as started and no run in progress.
        if (!parameters.isRegistrationStarted() && !isRegistering) {
            tvStatus.setText("Non paramétré");
            tvStatus.setTextColor(Color.RED);
            tvDetail.setText("Renseignez les champs ou présentez le badge d'enregistrement");
            pbProgress.setProgress(0);
            return;
        }
        String detail;
        int progress;
        tvStatus.setText("Enregistrement");
        tvStatus.setTextColor(Color.BLUE);
        // Steps map to progress 0 to 5, e.g. REQUESTZIP gives 4. FAILED and any other step fall to
        // the default branch.
        switch (parameters.getMqttRegistrationStep()) {
            case NOT_REGISTERED:
                detail = "1) Enregistrement serveur demandé";
                progress = 0;
                break;
            case WAIT_QR_SCAN:
                detail = "2) Scan du QRCode";
                progress = 1;
                break;
            case REGISTRATION_SERVER_OK:
                detail = "3) Enregistrement Serveur Terminé";
                progress = 2;
                break;
            case WAIT_MESSAGE_MAINT:
                detail = "4) Attente de l'acquittement Mqtt";
                progress = 3;
                break;
            case REQUESTZIP:
                detail = "5) Téléchargement des fichiers";
                progress = 4;
                break;
            case DOWNLOAD:
                detail = "Enregistrement terminé";
                progress = 5;
                break;
            default:
                tvStatus.setText("Enregistrement échoué");
                tvStatus.setTextColor(Color.RED);
                detail = parameters.getRegisteredMessage();
                progress = 0;
                break;
        }
        // The stored failure message may be null and is shown as empty.
        tvDetail.setText(detail == null ? "" : detail);
        pbProgress.setProgress(progress);
    }

    /**
     * The configuration is done: ActivityHOME will not open this screen again.
     */
    private void finishConfiguration() {
        SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES, MODE_PRIVATE);
        // apply() writes in the background; ActivityHOME reads this flag to skip the configuration
        // screen.
        preferences.edit().putBoolean(CONFIGURATION_DONE, true).apply();
        Toast.makeText(this, "Configuration terminée", Toast.LENGTH_LONG).show();
        startActivity(new Intent(this, ActivityHOME.class));
        // Finishing removes this screen, so back from the home screen does not return to
        // enrolment.
        finish();
    }
}
