/*
 * Shows and edits device settings: the four audio stream volumes, Wi-Fi on or off, an NFC
 * reader-mode flag kept in default shared preferences, the Bluetooth state, screen brightness and
 * screen-off timeout. On Android M and later, brightness and timeout need the
 * write-system-settings permission. Their values and listeners are therefore set up only once
 * Settings.System.canWrite is true, and isPermissionOk records that this was done. Until then, an
 * info block offers a button to the system permission screen. onResume re-reads volumes, Wi-Fi,
 * NFC and Bluetooth on every return and re-attaches their listeners. The fragment level taken from
 * the intent extras (phone) or the arguments (tablet) decides which levels ActivityUtility opens
 * and closes.
 */
package com.obtabex.etchetag.View.Configuration;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.View.ActivityWifi;
import com.obtabex.etchetag.View.FragmentWifi;
import com.obtabex.etchetag.View.Parametres.ActivityParametres;

/**
 * A single instance acts as the listener for every seek bar, the timeout spinner, the Wi-Fi switch
 * and the slider touches. Callbacks tell their sources apart by comparing view references.
 */
public class FragmentConfiguration extends Fragment implements SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener, ActivityUtility.RefreshableFragment {

    @BindView(R.id.btTitle)
    @Nullable
    Button btTitle;

    @BindColor(R.color.grey)
    int lightGreyColor;

    @BindColor(R.color.white)
    int whiteColor;

    @BindColor(R.color.darkGrey)
    int darkGrey;

    @BindColor(R.color.dialogBlue)
    int blue;

    @BindView(R.id.seekbar_son_media)
    SeekBar sbMedia;

    @BindView(R.id.seekbar_son_sonnerie)
    SeekBar sbSonnerie;

    @BindView(R.id.seekbar_son_notification)
    SeekBar sbNotification;

    @BindView(R.id.seekbar_son_alarme)
    SeekBar sbAlarme;

    @BindView(R.id.switch_wifi)
    Switch swichWifi;

    @BindView(R.id.switch_nfc)
    Switch swichNFC;

    @BindView(R.id.seekbar_luminosite)
    SeekBar sbLuminosite;

    @BindView(R.id.spinner_mise_en_veille)
    Spinner spinnerMiseEnVeille;

    @BindView(R.id.rl_bloc_wifi)
    RelativeLayout rlWifiBloc;

    @BindView(R.id.tv_bluetooth)
    TextView tvBluetooth;

    @BindView(R.id.rl_bloc_nfc)
    RelativeLayout rlNfcBloc;

    @BindView(R.id.ll_nfc_bloc)
    LinearLayout llNfcBloc;

    @BindView(R.id.rl_bloc_bluetooth)
    RelativeLayout rlbluetoothBloc;

    @BindView(R.id.ll_permission_info)
    LinearLayout permissionInfoLayout;

    @BindView(R.id.ll_bloc_affichage)
    LinearLayout affichageBlockLayout;

    /**
     * These labels are written into tvBluetooth for the three adapter states: no adapter, adapter
     * off and adapter on.
     */
    private final static String BLUETOOTH_STATE_NOT_SUPPORTED = "Non supporté";
    private final static String BLUETOOTH_STATE_DISABLE = "Désactivé";
    private final static String BLUETOOTH_STATE_ENABLE = "Activé";
    private static final String LOG_TAG = FragmentConfiguration.class.getSimpleName();
    /**
     * The preference key behind the NFC switch. When the key is absent it is read as true.
     */
    public static final String NFC_READER_MODE = "NFC_READER_MODE";

    /**
     * Stays -1 unless the bundle carries "fragment_level". It is the base for the levels opened
     * and closed through ActivityUtility.
     */
    private int fragmentLevel = -1;

    private SharedPreferences mPreference;

    /**
     * Becomes true once the permission-dependent values and listeners have been set up, so that
     * onResume sets them up only once.
     */
    private boolean isPermissionOk = false ;

    /**
     * Spinner position shown by default when the current timeout has no label, -1 otherwise. Its
     * first selection callback does not write the setting.
     */
    private int mSkippedTimeoutPosition = -1;

    /**
     * this variable define the rootView of the current fragment
     */
    private View rootView;

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_configuration, container, false);

        ButterKnife.bind(this, rootView);

        Bundle objectBundle;

        //If the activity is not in tablet mode
        if (!ActivityUtility.isTablet(getActivity())) {
            // On a phone the level comes from the host activity's intent extras. On a tablet the
            // fragment is embedded, so the level comes from its own arguments instead.
            objectBundle = getActivity().getIntent().getExtras();
        } else {
            RelativeLayout lBandeau = (RelativeLayout) rootView.findViewById(R.id.bandeau);

            // read the volume function color for the banner background
            ClassParametersDisplayFunctionsDataSource mdatasource = new ClassParametersDisplayFunctionsDataSource();
            mdatasource.open();
            int icolor = mdatasource.getDisplayFunctionByName("volume").getColor();
            mdatasource.close();

            lBandeau.setBackgroundColor(icolor);

            //add shadow to the transparent background
            RelativeLayout lFragment = (RelativeLayout) rootView.findViewById(R.id.fragmentreseau);
            if (lFragment != null)
                lFragment.setBackgroundDrawable(ActivityUtility.getBackgroundWithShadow(getActivity(), getActivity().getResources().getColor(R.color.lightGrey)));

            objectBundle = this.getArguments();
        }

        // The default of -1 is overwritten only when the key is present, so a null bundle or a
        // bundle without the key leaves it at -1.
        if (objectBundle != null && objectBundle.containsKey("fragment_level")) {
            fragmentLevel = objectBundle.getInt("fragment_level", -1);
        }

        if (mPreference == null) {
            mPreference = PreferenceManager.getDefaultSharedPreferences(getContext());
        }

        //if The app is running on marsh mallow system and up  the app only has write permission if user grant it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getActivity().getApplicationContext())) {
            isPermissionOk = false ;
            permissionInfoLayout.setVisibility(View.VISIBLE);
        } else {
            isPermissionOk = true;
            //change the screen brightness mode to fixed
            Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            readInitialPermissionNeededValues() ;
            initPermissionNeededListeners();
            permissionInfoLayout.setVisibility(View.GONE);
        }

        //force the view width
        ActivityUtility.setFragmentRootViewWidth(rootView, getActivity(), 2);

        return rootView;
    }

    /**
     * Fills the brightness slider and the timeout spinner from the current system settings. A
     * missing setting is logged, and it ends the whole block, so a missing brightness value also
     * leaves the spinner without an adapter.
     */
    private void readInitialPermissionNeededValues() {
        try {
            if (sbLuminosite != null) {
                int lLuminosite = android.provider.Settings.System.getInt(getActivity().getApplicationContext().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
                // A max of 255 matches the 0–255 range of SCREEN_BRIGHTNESS, so the slider
                // progress can be written back unchanged.
                sbLuminosite.setMax(255);
                sbLuminosite.setProgress(lLuminosite);
            }

            if (spinnerMiseEnVeille != null) {
                ArrayAdapter<CharSequence> lAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.miseEnVeille, R.layout.spinner_item);
                lAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                int lTimeOut = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
                // The current timeout in milliseconds is turned into a label. getPosition returns
                // -1 when no entry of R.array.miseEnVeille equals that label exactly.
                String lDurationStr = DateUtility.getDurationStringFromMilliseconde(lTimeOut);
                int lPos = lAdapter.getPosition(lDurationStr);
                spinnerMiseEnVeille.setAdapter(lAdapter);
                // A Spinner reports its initial selection through onItemSelected once it is laid
                // out. When the timeout has no label, the default position is recorded so that
                // this first callback does not overwrite the real timeout with the default entry.
                if (lPos != -1)
                    spinnerMiseEnVeille.setSelection(lPos);
                else
                    mSkippedTimeoutPosition = spinnerMiseEnVeille.getSelectedItemPosition();
            }
        } catch (Settings.SettingNotFoundException e) {
            Log.e("etchetag", " Can't find setting " + e.getMessage());
        }
    }

    /**
     * The whole Bluetooth block is hidden when the app parameter disables Bluetooth. Otherwise the
     * label shows "not supported" for a null adapter, greyed "off", or blue "on".
     */
    private void readBluetoothValue() {
        Parameters  lParameters = Parameters.getInstance() ;
        boolean lIsBluetoothEnabled = lParameters.getenableBluetooth() ;
        if (!lIsBluetoothEnabled) {
            rlbluetoothBloc.setVisibility(View.GONE);
            return;
        }else
        rlbluetoothBloc.setVisibility(View.VISIBLE);
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            tvBluetooth.setText(BLUETOOTH_STATE_NOT_SUPPORTED);
            tvBluetooth.setTextColor(darkGrey);
        } else if (!mBluetoothAdapter.isEnabled()) {
            tvBluetooth.setText(BLUETOOTH_STATE_DISABLE);
            tvBluetooth.setTextColor(darkGrey);
        } else {
            tvBluetooth.setText(BLUETOOTH_STATE_ENABLE);
            tvBluetooth.setTextColor(blue);
        }
    }

    private void readInitialValues() {
        // Syncs the sliders with the live stream volumes. Each max is set before its progress
        // because setProgress clamps to the current max.
        AudioManager lAudioManager = (AudioManager) getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        int lMediaVolume = lAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int lSonnerieVolume = lAudioManager.getStreamVolume(AudioManager.STREAM_RING);
        int lNotificationVolume = lAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        int lAlarme = lAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);

        // onProgressChanged may have disabled a slider after a failed volume change, so each
        // resume enables the sliders again.
        sbMedia.setEnabled(true);
        sbMedia.setMax(lAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        sbMedia.setProgress(lMediaVolume);

        sbSonnerie.setMax(lAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
        sbSonnerie.setProgress(lSonnerieVolume);
        sbSonnerie.setEnabled(true);

        sbNotification.setMax(lAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
        sbNotification.setProgress(lNotificationVolume);
        sbNotification.setEnabled(true);

        sbAlarme.setMax(lAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
        sbAlarme.setProgress(lAlarme);
        sbAlarme.setEnabled(true);

        // The Wi-Fi block is enabled only while Wi-Fi is on. Its click handler opens the Wi-Fi
        // sub-screen.
        if (swichWifi != null) {
            WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            swichWifi.setChecked(wifiManager.isWifiEnabled());
            if (rlWifiBloc != null)
                rlWifiBloc.setEnabled(swichWifi.isChecked());
        }

        if (swichNFC != null) {
            swichNFC.setChecked(mPreference.getBoolean(NFC_READER_MODE,true));
        }

    }

    /**
     * Called only after write permission is known to be granted, so these controls never try to
     * write system settings before then. It runs after the spinner's selection is set, so the skip
     * marker is already in place.
     */
    private void initPermissionNeededListeners() {

        if (sbLuminosite != null) {
            sbLuminosite.setOnSeekBarChangeListener(this);
            sbLuminosite.setOnTouchListener(this);
        }

        if (spinnerMiseEnVeille != null) {
            spinnerMiseEnVeille.setOnItemSelectedListener(this);
        }
    }

    /**
     * Runs on every resume after readInitialValues. Setting the same listener again replaces the
     * previous one, so nothing is registered twice.
     */
    private void refreshListeners() {
        sbNotification.setOnSeekBarChangeListener(this);
        sbNotification.setOnTouchListener(this);

        sbSonnerie.setOnSeekBarChangeListener(this);
        sbSonnerie.setOnTouchListener(this);

        sbMedia.setOnTouchListener(this);
        sbMedia.setOnSeekBarChangeListener(this);


        sbAlarme.setOnSeekBarChangeListener(this);
        sbAlarme.setOnTouchListener(this);

        swichWifi.setOnCheckedChangeListener(this);
    }

    @Optional
    @OnClick(R.id.btTitle)
    public void onTitleClick(View v) {
        AppCompatActivity lActivity = (AppCompatActivity) getActivity();
        // Passes this fragment's own level for both arguments. The Wi-Fi switch handler passes
        // fragmentLevel and fragmentLevel + 1 instead.
        ActivityUtility.closeFragmentLevel(lActivity, fragmentLevel, fragmentLevel);
    }

    @OnClick(R.id.rl_bloc_wifi)
    public void onWifiBlockClick(View v) {
        // The block stays selected until onResume or onSubFragmentClosed clears it. FragmentWifi
        // opens one level deeper: from level 1 it opens at level 2.
        rlWifiBloc.setSelected(true);
        ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) getActivity(), ActivityWifi.class, FragmentWifi.class, false, true, fragmentLevel + 1, true);
    }

    @OnClick(R.id.rl_bloc_bluetooth)
    public void onBluetoothBlockClick(View v) {
        // Opens the system Bluetooth settings. The label is refreshed by readBluetoothValue when
        // onResume runs on return.
        startActivityForResult(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS), 0);
    }

    @OnClick(R.id.switch_nfc)
    public void onNfcSwitchClick(View v) {
        Log.v("FragmentConfig",""+swichNFC.isChecked());
        SharedPreferences.Editor lEditor = mPreference.edit();
        // commit writes the flag synchronously, before the click handler returns.
        lEditor.putBoolean(NFC_READER_MODE,swichNFC.isChecked());
        lEditor.commit();
    }

    @OnClick(R.id.configWriteSettingsButton)
    public void onConfigWriteSettingsButtonClick(){
        // Below M the permission is granted at install time, so the info block only needs hiding.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            permissionInfoLayout.setVisibility(View.GONE);
            return;
        }

        Parameters param = Parameters.getInstance() ;

        param.getPhoneLock();

        // While the phone-lock parameter is on and the free-home preference is off, the permission
        // screen is not opened and a toast asks the user to unlock the phone first.
        if(param.getPhoneLock() && !mPreference.getBoolean(ActivityParametres.FREE_HOME_KEY,false) ){
            Toast.makeText(getContext(),"Veuillez débloquer le téléphone (paramètre/ libérer Home).",Toast.LENGTH_SHORT).show();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent i = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // The package URI makes the system open this app's own write-settings entry. The
            // outcome is picked up by the canWrite check in onResume.
            i.setData(Uri.parse("package:" + getContext().getPackageName()));
            startActivity(i);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();

        // Values are read before listeners are attached. On the first resume, the programmatic
        // setProgress and setChecked calls therefore trigger no writes.
        readInitialValues();

        readBluetoothValue();

        refreshListeners();

        // The NFC block is shown only on Android N and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            llNfcBloc.setVisibility(View.VISIBLE);
        } else {
            llNfcBloc.setVisibility(View.GONE);
        }

        // The permission is still missing, or was revoked while away, so the display controls are
        // disabled and their block is greyed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getActivity().getApplicationContext())) {
            spinnerMiseEnVeille.setEnabled(false);
            affichageBlockLayout.setBackgroundColor(lightGreyColor);
            sbLuminosite.setEnabled(false);
            permissionInfoLayout.setVisibility(View.VISIBLE);
        } else {

            // The first time the permission is seen as granted, for example after returning from
            // the system screen, the display values are read and their listeners attached, once.
            if(!isPermissionOk) {
                readInitialPermissionNeededValues();
                initPermissionNeededListeners();
            }
            isPermissionOk = true;
            affichageBlockLayout.setBackgroundColor(whiteColor);
            spinnerMiseEnVeille.setEnabled(true);
            sbLuminosite.setEnabled(true);
            permissionInfoLayout.setVisibility(View.GONE);
        }

        if (rlWifiBloc != null)
            rlWifiBloc.setSelected(false);
    }


    /**
     * Fires for user drags and also for programmatic setProgress calls. Once listeners are
     * attached, a resume writes back the volumes it has just read.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

        // The brightness slider is handled first and writes the setting directly, since it has no
        // audio stream.
        if (seekBar == sbLuminosite) {
            changeBrightness(progress);
            return;
        }

        // A value of -1 marks a seek bar that is not one of the four volume sliders, and such a
        // bar is ignored.
        int lStream = -1;

        if (seekBar == sbMedia) {
            lStream = AudioManager.STREAM_MUSIC;
        } else if (seekBar == sbSonnerie) {
            lStream = AudioManager.STREAM_RING;
        } else if (seekBar == sbNotification) {
            lStream = AudioManager.STREAM_NOTIFICATION;
        } else if (seekBar == sbAlarme) {
            lStream = AudioManager.STREAM_ALARM;
        }

        if (lStream != -1) {
            try {
                AudioManager lAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                // Flags of 0 change the volume without showing the system volume UI or playing a
                // sound.
                lAudioManager.setStreamVolume(lStream, progress, 0);
            } catch (SecurityException e) {
                // As the toast says, the refusal is tied to Do Not Disturb mode. The slider is
                // disabled and reset to 0 until readInitialValues enables it again on the next
                // resume.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                Toast.makeText(getContext(), "Modification échouée. Veuillez changer le mode \"NE PAS DERANGER\" ", Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void changeBrightness(int vProgress) {
        // The 0–255 slider value is stored as is. It takes effect under the manual brightness mode
        // set in onCreateView.
        Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, vProgress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The marker is cleared before the comparison, so only the first callback can be skipped.
        // For example, with no matching label and a default position of 0, the initial callback at
        // 0 returns, but a later user pick of 0 writes the timeout.
        int lSkipped = mSkippedTimeoutPosition;
        mSkippedTimeoutPosition = -1;
        if (position == lSkipped)
            return;
        String lTimeOutStr = (String) parent.getItemAtPosition(position);
        // The label is converted back to milliseconds and cast to int because SCREEN_OFF_TIMEOUT
        // is an int setting.
        long lTimeOut = DateUtility.getMillisecondeFromDuration(lTimeOutStr);

        Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, (int) lTimeOut);
        spinnerMiseEnVeille.setSelection(position);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // While the finger is on a slider, the parent is stopped from intercepting the
                // touch, so scrolling does not steal horizontal drags. ACTION_UP releases it.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                v.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        // Handle seekbar touch events.
        v.onTouchEvent(event);
        return true;
    }

    /**
     * Called when the checked state of a compound button has changed.
     *
     * @param buttonView The compound button view whose state has changed.
     * @param isChecked  The new checked state of buttonView.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This runs for user toggles and for setChecked in readInitialValues on later resumes. In
        // the second case it re-applies the Wi-Fi state that was just read.
        WifiManager lWifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        lWifiManager.setWifiEnabled(isChecked);
        if (rlWifiBloc != null)
            rlWifiBloc.setEnabled(isChecked);

        // Turning Wi-Fi off closes the Wi-Fi screen that onWifiBlockClick opens at fragmentLevel +
        // 1.
        if (!isChecked) {
            AppCompatActivity lActivity = (AppCompatActivity) getActivity();
            ActivityUtility.closeFragmentLevel(lActivity, fragmentLevel, fragmentLevel + 1);
        }

    }

    /**
     * Called when a fragment subFragment is closed so the other fragment can refresh
     */
    @Override
    public void onSubFragmentClosed() {
        // Clears the selection highlight that onWifiBlockClick set when the Wi-Fi sub-fragment was
        // opened.
        if (rlWifiBloc != null)
            rlWifiBloc.setSelected(false);
    }

    /**
     * to be define in fragment where this method is used
     */
    @Override
    public void refreshFragment() {

    }
}
