/*
 * Shows a full-screen unlock dialog where the user types a PIN, can define a new code, and can
 * call the agency or an emergency contact. onCreateView binds the views, then initListeners reads
 * Parameters and the local data sources to set up the agency button, the running-time chronometer
 * and the emergency button. Pressing the validate button forwards the typed codes, plus the retry
 * counter and last retry time, to an OnCodeLockTypedListener supplied by the host and then clears
 * the fields. The retry state is only carried here and is changed from outside. A call broadcast
 * receiver is registered in onStart and unregistered in onStop.
 */
package com.obtabex.etchetag.View.LockScreen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.poovam.pinedittextfield.LinePinField;
import com.obtabex.etchetag.Model.ClassPlanning;
import com.obtabex.etchetag.Model.ClassPlanningDataSource;
import com.obtabex.etchetag.Model.ClassRepertoryDataSource;
import com.obtabex.etchetag.Model.ClassTournee;
import com.obtabex.etchetag.Model.ClassTourneeDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.ImageDownloadUtility;

import java.io.File;

public class CodeLockDialogFragment extends DialogFragment implements CompoundButton.OnCheckedChangeListener {
    @BindView(R.id.editCodeDeverrouillage)
    LinePinField editCode;

    @BindView(R.id.editNouveauCodeDeverrouillage)
    LinePinField editNouveauCode;

    @BindView(R.id.editNouveauCodeDeverrouillageConfirm)
    LinePinField editNouveauCodeConfirm;

    @BindView(R.id.btValider)
    Button btValider;

    @BindView(R.id.tvErrorMessage)
    TextView tvErrorMessage;

    @BindView(R.id.layoutNouveauCode)
    RelativeLayout layoutNouveauCode;

    @BindView(R.id.layoutNouveauCode2)
    RelativeLayout layoutNouveauCode2;

    @BindView(R.id.checkBoxNouveauCode)
    CheckBox checkBoxNouveauCode;

    @BindView(R.id.layoutAppellerAgence)
    RelativeLayout layoutAppellerAgence;

    @BindView(R.id.tvAppellerAgence)
    View tvAppellerAgence;

    @BindView(R.id.btAppelerAgence)
    Button btAppellerAgence;

    @BindView(R.id.btUrgence)
    Button btUrgence;

    @BindView(R.id.iv_logo)
    ImageView ivLogo;

    @BindView(R.id.chrono_planing_en_cours)
    Chronometer chronoPlanningEnCours;

    @BindView(R.id.btFlashLightWiko)
    ImageView btFlashLightWiko;
    /**
     * Current torch state. It is updated both by the torch callback and by the result of the
     * flashlight button, and it picks the on or off icon.
     */
    private boolean flashlightMode;
    CameraManager cameraManager;
    CameraManager.TorchCallback torchCallback;

    @BindView(R.id.fab_call_code_lock)
    FloatingActionButton fabCallCodeLock;


    /**
     * The retry time and count are set only through the public methods below and are passed
     * unchanged to the listener on each validation.
     */
    private long lastRetryTime;
    private int retryCount = 0;

    /**
     * Read in initListeners. When it is null or empty, the agency button is hidden and
     * onAppellerAgenceClick returns before dialing.
     */
    private String numTelAgence = null;

    private OnCodeLockTypedListener onCodeLockListener = null;
    private DevicePolicyManager mDevicePolicyManager;

    /**
     * Kept so that onStop can dismiss an emergency dialog that is still open. It is reset to null
     * on each view creation.
     */
    private CodeLockUrgentCallFragment callFragment;

    /**
     * Shared singleton receiver. It is handed the call button and the initial call state before it
     * is registered.
     */
    private ActivityUtility.HomeCallReceiver mCallReceiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style must be set in onCreate, before the dialog is built, for the full-screen theme
        // to apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
    }


    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_code_lock, container, false);

        // Binding must come before initListeners, because that method reads and changes the bound
        // views straight away.
        ButterKnife.bind(this, view);

        initListeners();
        Parameters parameters = Parameters.getInstance();

        String logoFilename = parameters.getLogoFilename();
        // The logo is replaced only when a filename is configured and the file is present on disk.
        // Otherwise the image from the layout stays in place.
        if ((logoFilename != null) && (logoFilename.length() > 0)) {
            String logoFnamePath = ImageDownloadUtility.getImageAbsolutePathFromFilename(logoFilename);
            File logoFile = new File(logoFnamePath);

            if (logoFile.exists()) {
                ivLogo.setImageURI(Uri.fromFile(logoFile));
            }
        }

        // Initialisation de la lampe torche :
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The torch callback API exists only from Android M, so the callback is created only
            // on those versions.
            torchCallback = new CameraManager.TorchCallback() {
                @Override
                public void onTorchModeUnavailable(String cameraId) {
                    super.onTorchModeUnavailable(cameraId);
                }

                @Override
                public void onTorchModeChanged(String cameraId, boolean enabled) {
                    super.onTorchModeChanged(cameraId, enabled);
                    // Keeps flashlightMode in line with torch changes made outside this screen.
                    flashlightMode = enabled;
                }
            };
        }
        // Le bouton lampe torche n'est affiché que sur le modèle wiko
        if ("std".equals("wiko") && parameters.getAffichageLampeTorche()) {
            btFlashLightWiko.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cameraManager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
                cameraManager.registerTorchCallback(torchCallback, null);
                btFlashLightWiko.setImageResource(flashlightMode == false ? R.drawable.ic_flashlight_off : R.drawable.ic_flashlight_on);
            } else {
                Toast.makeText(getContext(), "La version d'android ne supporte pas cette version de lampe torche.", Toast.LENGTH_LONG).show();
            }
        } else {
            btFlashLightWiko.setVisibility(View.GONE);
        }

        return view;
    }

    private void initializeCallReceiver() {
        Log.v("CodeLockFragment", " Initialize Call Receiver Start");
        // Listens for both outgoing-call and phone-state broadcasts, so the receiver sees dialing
        // as well as ringing and hang-up.
        IntentFilter callReceivefilter = new IntentFilter();
        callReceivefilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        callReceivefilter.addAction("android.intent.action.PHONE_STATE");

        // The call button and the current call state are given to the singleton before
        // registerReceiver. This way the first broadcast it handles already starts from the right
        // state.
        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // On récupère le singleton CallReceiver
        mCallReceiver = ActivityUtility.HomeCallReceiver.getInstance();
        // On set le bouton d'appel
        mCallReceiver.setFabCallCodeLock(fabCallCodeLock);
        // On set l'état Initial
        mCallReceiver.setInitialState(getContext(), telephonyManager.getCallState());
        // On inscrit le receiver
        getContext().registerReceiver(mCallReceiver, callReceivefilter);
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window is forced to fill the screen in both directions. This is done in onStart
            // because the dialog window exists by then.
            int width = LinearLayout.LayoutParams.MATCH_PARENT;
            int height = LinearLayout.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }

        // The receiver is registered again on each start and paired with the unregister in onStop.
        initializeCallReceiver();
    }

    @Override
    public void onStop() {
        if (callFragment != null) {
            // Closes the emergency contact dialog when this screen stops, so it does not outlive
            // the lock dialog.
            callFragment.dismiss();
        }
        callFragment = null;

        // On désinscrit le receiver
        if ((getContext() != null) && (mCallReceiver != null)) {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered. That exception is caught and logged so that onStop still reaches
            // super.onStop.
            try {
                getContext().unregisterReceiver(mCallReceiver);
            } catch (IllegalArgumentException e) {
                Log.e("etchetag", " call receiver not registed " + e);
            }
        }

        super.onStop();
    }

    /**
     * Sets the retry counter back to zero. It is called from outside, since nothing in this class
     * resets it.
     */
    public void reinitRetryCount() {
        this.retryCount = 0;
    }

    /**
     * Adds one failed attempt. The new count is sent with the next validation.
     */
    public void incrementRetryCount() {
        this.retryCount++;
    }

    /**
     * Records the current time in milliseconds as the last attempt, to be sent with the next
     * validation.
     */
    public void updateLastRetryTime() {
        this.lastRetryTime = DateUtility.getNowTimestampMs();
    }

    @OnClick(R.id.btValider)
    public void onValiderClicked() {
        // Does nothing until a listener is set and the PIN fields are bound. The fields become
        // null again after unbind.
        if ((onCodeLockListener != null) && (editCode != null) && (editNouveauCodeConfirm != null) && (editNouveauCode != null)) {
            if (checkBoxNouveauCode.isChecked()) {
                // With the new-code box checked, the new code and its confirmation are sent along
                // with the current code.
                onCodeLockListener.onCodeLockTyped(editCode.getText().toString(), checkBoxNouveauCode.isChecked(),
                        editNouveauCode.getText().toString(), editNouveauCodeConfirm.getText().toString(),
                        retryCount, lastRetryTime);
            } else {
                // Without the box checked, empty strings replace the new-code values, so the
                // listener never receives stale text from hidden fields.
                onCodeLockListener.onCodeLockTyped(editCode.getText().toString(), checkBoxNouveauCode.isChecked(),
                        "", "", retryCount, lastRetryTime);
            }

            // On nettoie les champs d'éditions
            editCode.setText("");
            editNouveauCode.setText("");
            editNouveauCodeConfirm.setText("");

            // Unchecking fires onCheckedChanged, which hides the two new-code layouts again.
            checkBoxNouveauCode.setChecked(false);
        }
    }

    private void initListeners() {
        callFragment = null;

        Parameters parameters = Parameters.getInstance();
        // The agency number is read once when the view is created. Changes made to Parameters
        // later are not seen until the view is recreated.
        numTelAgence = parameters.getNumTelAgence();

        if ((numTelAgence != null) && (numTelAgence.length() > 0)) {
            // On affiche appeller agence
            btAppellerAgence.setVisibility(View.VISIBLE);
            tvAppellerAgence.setVisibility(View.VISIBLE);
            btAppellerAgence.setEnabled(true);
        } else {
            // On n'affiche pas le numéro d'agence
            btAppellerAgence.setVisibility(View.GONE);
            tvAppellerAgence.setVisibility(View.GONE);
            btAppellerAgence.setEnabled(false);
        }

        // This fragment listens to the checkbox itself, so the new-code fields appear or disappear
        // as it toggles.
        checkBoxNouveauCode.setOnCheckedChangeListener(this);
        // The completion callback returns false while a new code is being defined and true
        // otherwise. The confirmation field always returns true.
        editCode.setOnTextCompleteListener(s -> {
            if (checkBoxNouveauCode.isChecked()) {
                return false;
            } else {
                return true;
            }
        });
        editNouveauCodeConfirm.setOnTextCompleteListener(s -> true);

        // Each data source is opened only for its single query and closed right after it.
        ClassPlanningDataSource pDSource = new ClassPlanningDataSource();
        pDSource.open();
        ClassPlanning currentPlanning = pDSource.getLastPlanningEnCours();
        pDSource.close();

        ClassTourneeDataSource tourneesDataSource = new ClassTourneeDataSource();
        tourneesDataSource.open();
        // Looks for an opened generic round of any of these three types.
        ClassTournee currentTournee = tourneesDataSource.getOpenedGenericTourneeByTypes(new int[]{ClassTournee.TYPE_TOURNEE, ClassTournee.TYPE_REPAS, ClassTournee.TYPE_SANTELYS});
        tourneesDataSource.close();

        boolean isTourneeModeScan = false;
        // Round mode applies when a round or a Santelys round is open and round scan mode is
        // enabled in the settings.
        if ((currentTournee != null) &&
                ((currentTournee.getTypeTournee() == ClassTournee.TYPE_TOURNEE) || (currentTournee.getTypeTournee() == ClassTournee.TYPE_SANTELYS)) &&
                (parameters.getTourneeModeScan())) {

            // Tournée générique ouverte en mode scan
            isTourneeModeScan = true;
        }

        boolean isModeRepasIsInstallé = false;
        // Meal mode applies when an open round is a meal round and meal-delivery scan mode is
        // enabled.
        if ((currentTournee != null) && (currentTournee.getTypeTournee() == ClassTournee.TYPE_REPAS) && (parameters.getPortageRepasModeScan())) {
            isModeRepasIsInstallé = true;
        }

        // The chronometer is shown only when a planning is in progress, even if a round is open.
        if (currentPlanning == null) {
            // Si aucun planning n'est encours, on n'affiche aucun texte
            chronoPlanningEnCours.setVisibility(View.GONE);
        } else {
            chronoPlanningEnCours.setVisibility(View.VISIBLE);

            if ((isTourneeModeScan) || (isModeRepasIsInstallé)) {
                // Either flag implies that currentTournee is non-null, so the round start time is
                // safe to read here.
                chronoPlanningEnCours.setBase(currentTournee.getDebutReel().getTimeInMillis());
            } else {
                chronoPlanningEnCours.setBase(currentPlanning.getGregorianDateDeb().getTimeInMillis());
            }

            // On ajoute le listener pour modifier le texte descriptif du mode en cours !
            boolean finalIsTourneeModeScan = isTourneeModeScan;
            boolean finalIsModeRepasIsInstallé = isModeRepasIsInstallé;
            chronoPlanningEnCours.setOnChronometerTickListener(c -> {
                // Elapsed time is derived from the base. For example, 5,400,000 ms gives hours 1
                // and minutes 30, shown as "1h 30 min". A value of 300,000 ms gives hours 0 and
                // minutes 5, shown as "05 min".
                long duration  = DateUtility.getNowTimestampMs() - c.getBase();
                int hours = (int)(duration / (60 * 60 * 1000L));
                int minutes = (int)(duration - (hours * 60 * 60 * 1000)) / (60 * 1000);
                String minutesStr = (minutes < 10) ? ("0" + minutes) : (minutes + "");
                String descriptionStr = ((hours > 0) ? (hours + "h ") : "") + minutesStr + " min";
                String displayText = null;

                if ((finalIsTourneeModeScan) || (finalIsModeRepasIsInstallé)) {
                    displayText = "Tournée en cours depuis " + descriptionStr;
                } else {
                    displayText = "Intervention en cours depuis " + descriptionStr;
                }

                c.setText(displayText);
            });

            // Starting the chronometer fires the tick listener, which overwrites the default text
            // with the computed description.
            chronoPlanningEnCours.start();
        }

        // On vérifie qu'il y a des contacts repertorys
        ClassRepertoryDataSource dsr = new ClassRepertoryDataSource();
        dsr.open();
        // With no emergency contacts, the button is made INVISIBLE rather than GONE, so it still
        // keeps its space in the layout.
        btUrgence.setVisibility((dsr.getUrgenceReperrories().size() > 0) ? View.VISIBLE : View.INVISIBLE);
        dsr.close();
    }

    @OnClick(R.id.btUrgence)
    public void onUrgenceButtonClicked() {
        // A new emergency dialog is shown on each press. The reference is stored so that onStop
        // can dismiss it.
        callFragment = new CodeLockUrgentCallFragment();
        callFragment.show(getFragmentManager(), "");
    }

    @OnClick(R.id.btFlashLightWiko)
    @SuppressLint("WrongConstant")
    public void onFlashLightButtonClicked() {
        // On vérifie si la lampe torche existe sur cet appareil
        if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The helper's return value becomes the new torch state, and that state then
                // selects the icon.
                flashlightMode = ActivityUtility.flashLightOn(flashlightMode, getContext(), cameraManager);

                if (flashlightMode == true) {
                    btFlashLightWiko.setImageResource(R.drawable.ic_flashlight_on);
                } else {
                    btFlashLightWiko.setImageResource(R.drawable.ic_flashlight_off);
                }
            } else {
                Toast.makeText(getContext(), "La version d'android ne supporte pas cette version de lampe torche.", Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(getContext(), "La lampe torche n'est pas disponible sur cet appareil", Toast.LENGTH_SHORT).show();
        }
    }

    public void setErrorMessage(String errorMsg) {
        // A null or empty message hides the error text. Any non-null message, including an empty
        // one, is written into the view.
        if (TextUtils.isEmpty(errorMsg)) {
            tvErrorMessage.setVisibility(View.GONE);
        } else {
            tvErrorMessage.setVisibility(View.VISIBLE);
        }

        if ((tvErrorMessage != null) && (errorMsg != null)) {
            tvErrorMessage.setText(errorMsg);
        }
    }

    /**
     * The host must call this before validation can do anything. With no listener,
     * onValiderClicked ignores the click.
     */
    public void setOnCodeLockListener(OnCodeLockTypedListener listener) {
        onCodeLockListener = listener;
    }

    public void setDevicePolicyManager(DevicePolicyManager mDeviceManager) {
        this.mDevicePolicyManager = mDeviceManager;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checkbox can fire before binding or after unbind, when the layouts are null.
        if ((layoutNouveauCode == null) || (layoutNouveauCode2 == null)) {
            return;
        }

        if (isChecked) {
            layoutNouveauCode.setVisibility(View.VISIBLE);
            layoutNouveauCode2.setVisibility(View.VISIBLE);
        } else {
            layoutNouveauCode.setVisibility(View.GONE);
            layoutNouveauCode2.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.btAppelerAgence)
    public void onAppellerAgenceClick() {
        // Without a configured number, it logs and returns without showing anything.
        if ((numTelAgence == null) || (numTelAgence.length() <= 0)) {
            Log.e("etchetag", "Numéro de téléphone Agence inconnu, appel impossible !");
            return;
        }

        // Without the CALL_PHONE permission, it returns silently. No request is made and no
        // message is shown.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // On demande confirmation avant d'appeler l'agence
        AlertDialog appelAgenceAlert = new AlertDialog.Builder(getActivity()).create();
        appelAgenceAlert.setCancelable(true);
        appelAgenceAlert.setTitle("Appeler l'agence");
        appelAgenceAlert.setMessage("Etes vous sûr de vouloir appeler l'agence ?");
        // Only OK places the call, using ACTION_CALL on a tel: URI, which dials without further
        // input. ANNULER and a cancel just close the prompt.
        appelAgenceAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialog, which) -> startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + numTelAgence))));
        appelAgenceAlert.setButton(DialogInterface.BUTTON_NEGATIVE, "ANNULER", (dialog, which) -> {
        });
        appelAgenceAlert.show();
    }

    /**
     * Implemented by the host to check the typed code. The fragment supplies the raw text, whether
     * a new code is being defined, and the retry state it was given.
     */
    public interface OnCodeLockTypedListener {
        void onCodeLockTyped(String code, boolean isCodeDefined, String newCode, String newCodeConfirm, int retryCount, long lastRetryTime);
    }
}
