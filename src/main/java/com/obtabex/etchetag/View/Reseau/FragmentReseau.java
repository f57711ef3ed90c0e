/*
 * Shows how many pending uploads of each kind (planning, message, Dar, miniform, constant values)
 * remain in the local data sources, whether the MQTT service is connected, and buttons to open a
 * per-type detail pane or force a synchronisation. A one-second ticker, started in onResume and
 * cancelled in onPause and onStop, reruns refreshNotificationNumbers on the UI thread, which
 * queries ClassUploadDataSource and ClassConstanteValeurDataSource and toggles the views. Tapping
 * sync stores a click timestamp, resets send state and schedules upload jobs. The status then
 * reads as in progress until Parameters reports a push newer than that click. The reconnect link
 * starts or reconnects MQTTConnectionService behind a modal dialog, and the fragment is subscribed
 * to EventBus only while that dialog waits for a MqttManuelConnection result.
 */
package com.obtabex.etchetag.View.Reseau;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.obtabex.etchetag.Events.MqttManuelConnection;
import com.obtabex.etchetag.Model.ClassConstanteValeurDataSource;
import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassUpload;
import com.obtabex.etchetag.Model.ClassUploadDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Mqtt.MQTTConnectionService;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.NetworkUtility;
import com.obtabex.etchetag.View.ActivityReseauDetail;
import com.obtabex.etchetag.View.FragmentReseauDetail;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentReseau extends Fragment implements ActivityUtility.RefreshableFragment {

    /**
     * Each array holds a single upload data type, so every call to
     * getCountFromTypesDoesntContainsMessage that uses one of them counts exactly one category.
     */
    public static int[] TypesForPlanning = new int[]{ClassUpload.DATATYPE_PLANNING};
    public static int[] TypeForDar = new int[]{ClassUpload.DATATYPE_TRANSMISSION_CIBLEE_DAR};
    public static int[] TypeForMiniform = new int[]{ClassUpload.DATATYPE_MINI_FORM_INPUT};
    /**
     * Period in milliseconds between ticks of the refresh runnable scheduled in startRefresh.
     */
    private static final int TIME_TO_REFRESH = 1000;
    private static final String ARROW_UP = "arrow_up";
    private static final String ARROW_DOWN = "arrow_down";
    private static final String NON_ELEMENT_STR = "Aucun élément à transmettre";
    private static final String MQTT_OK_TEXT = "Service NORDALIS MOBILE : connecté";
    private static final String MQTT_KO_TEXT = "Service NORDALIS MOBILE : déconnecté";
    private static final String DEFAULT_MQTT_CONNECTION_FAILED = "La connexion mqtt a échouée.";
    /**
     * Prefix for the log line written when a connection event arrives with no dialog showing.
     */
    private static final String LOG_TAG = FragmentReseau.class.getSimpleName();

    @BindView(R.id.btsynchro)
    RelativeLayout mBtSychro;
    @BindView(R.id.tv_info)
    TextView mInfo;
    @BindView(R.id.text_conso_data)
    TextView tvConsoData;
    @Nullable
    @BindView(R.id.btTitle)
    Button mBtTitle;
    @BindView(R.id.bloc_info)
    LinearLayout mInfoLayout;
    @BindView(R.id.tv_constantes_valeurs_sync)
    TextView mTvConstantesValeursSync;
    @BindView(R.id.list_synchronization)
    View mListSynchro;
    @BindView(R.id.tv_planning_notification)
    TextView mPlanningNbNotif;
    @BindView(R.id.tv_message_notification)
    TextView mMessageNbNotif;
    @BindView(R.id.tv_dar_notification)
    TextView mDarNbNotif;
    @BindView(R.id.tv_miniform_notification)
    TextView mMiniformNotif;
    @BindView(R.id.tv_constantes_valeurs_notification)
    TextView mConstantesValeursNbNotif;
    @BindView(R.id.tv_planning_sync)
    TextView mTvPlanningSync;
    @BindView(R.id.tv_miniform_sync)
    TextView mTvMiniformSync;
    @BindView(R.id.tv_message_sync)
    TextView mTvMessageSync;
    @BindView(R.id.tv_cible_sync)
    TextView mTvDarSync;
    @BindView(R.id.bt_show_cible_detail)
    ImageButton mBtShowDarDetail;
    @BindView(R.id.bt_show_planning_detail)
    ImageButton mBtShowPlanningDetail;
    @BindView(R.id.bt_show_message_detail)
    ImageButton mBtShowMessageDetail;
    @BindView(R.id.bt_show_miniform_detail)
    ImageButton mBtShowMiniformDetail;

    @BindView(R.id.ll_mqtt_info)
    LinearLayout mqttInfoLayout;
    @BindView(R.id.tv_mqtt_status)
    TextView tvMqttStatus;
    @BindView(R.id.ll_mqtt_reconnect)
    LinearLayout reconnectLayout;

    @BindView(R.id.consoDataTotal)
    RelativeLayout rlConsoData;

    @BindView(R.id.tv_reconnect_mqtt)
    TextView tvReconnectMqtt;

    /**
     * Injected colours: orange marks MQTT as disconnected, skyblueColor marks it as connected, and
     * whiteColor is the shadowed banner background on tablets.
     */
    @BindColor(R.color.green)
    int greenColor;
    @BindColor(R.color.orange)
    int orangeColor;
    @BindColor(R.color.red)
    int redColor;
    @BindColor(R.color.batterytrans)
    int skyblueColor;
    @BindColor(R.color.white)
    int whiteColor;

    /**
     * Depth of this fragment among the panes handled by ActivityUtility, read from the
     * "fragment_level" extra and left at -1 when that extra is missing. Detail panes open one
     * level deeper.
     */
    private int fragmentLevel = -1;
    /**
     * Time of the last sync tap, or 0 when no sync is being reported. refreshNotificationNumbers
     * compares it with Parameters.getLastPushTime and clears it once a newer push has been
     * recorded.
     */
    private long mSynchroClickTime = 0;
    /**
     * Timer Refresh
     */
    private ScheduledThreadPoolExecutor mExecutor;
    private Runnable mTicker;
    /**
     * Handle of the current fixed-rate run; stopRefresh cancels it.
     */
    private ScheduledFuture<?> mSchedule;
    /**
     * Shown while a manual MQTT reconnection waits. Its showing state blocks repeated reconnect
     * taps and decides whether onMqttConnectionEvent reports a failure.
     */
    private ProgressDialog mMqttManuelRestartDialog;
    private AlertDialog mConsoDataAlert;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start mqttConnectionService
        if (MQTTConnectionService.getInstance() == null) {
            getActivity().startService(new Intent(getContext(), MQTTConnectionService.class));
            Log.v("etchetag", " Start service in FragmentReseau");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vContainer, Bundle savedInstanceState) {
        View lView = inflater.inflate(R.layout.fragment_reseau, vContainer, false);
        ButterKnife.bind(this, lView);
        Bundle lObjectBundle;
        // On a phone the fragment reads its level from the host activity's intent extras. On a
        // tablet it reads it from its own arguments, and the banner and configuration block get
        // shadowed backgrounds.
        if (!ActivityUtility.isTablet(getActivity())) {
            lObjectBundle = getActivity().getIntent().getExtras();
        } else {
            RelativeLayout lBandeau = (RelativeLayout) lView.findViewById(R.id.bandeau);
            if (lBandeau != null && lBandeau != null) {
                lBandeau.setBackgroundDrawable(ActivityUtility.getBackgroundWithShadow(getActivity(), whiteColor));
            }
            LinearLayout lFragment = (LinearLayout) lView.findViewById(R.id.fragment_configuration);
            if (lFragment != null) {
                lFragment.setBackgroundDrawable(ActivityUtility.getBackgroundWithShadow(getActivity(), getActivity().getResources().getColor(R.color.lightGrey)));
            }
            lObjectBundle = getArguments();
            lBandeau.setVisibility(View.VISIBLE);
        }
        if (lObjectBundle != null && lObjectBundle.containsKey("fragment_level")) {
            fragmentLevel = lObjectBundle.getInt("fragment_level");
        }
        // Fills the counters once immediately so the screen is populated before the ticker starts
        // in onResume.
        refreshNotificationNumbers();

        ActivityUtility.setFragmentRootViewWidth(lView, getActivity(), 1);

        /**
         * Timer: 1 second -> Refresh notification
         */
        mTicker = () -> {
            if (getActivity() != null)
                getActivity().runOnUiThread(() -> {
                    try {
                        refreshNotificationNumbers();
                        Log.v("etchetag", "RefreshNotification in Network fragment");
                    } catch (Exception e) {
                        Log.v("etchetag", " refresh exception: " + e.getMessage());
                    }
                });
        };

        // Clears any detail-button selection and closes a detail pane left open one level deeper.
        deselectAllButtons();

        // Hidden Conso Data
        rlConsoData.setVisibility(View.GONE);
        return lView;
    }

    /**
     * Builds the data-usage line. The billing cycle starts at midnight on the configured reset
     * day, in this month or the previous one. Example: with reset day 15 and today the 10th, 15 >
     * 10 moves the date back a month, so the cycle began on the 15th of last month and the next
     * reset is shown as the 15th of this month. On the 20th, the cycle began this month and the
     * next reset is the 15th of next month.
     */
    public void setDataConsoText(HashMap<String, Long> infos) {
        Parameters con = Parameters.getInstance();
        GregorianCalendar now = new GregorianCalendar();
        int dayResetedConso = con.getDayResetConso();
        int nowDay = now.get(Calendar.DAY_OF_MONTH);
        if (dayResetedConso > nowDay) {
            now.add(Calendar.MONTH, -1);
        }
        now.set(Calendar.DAY_OF_MONTH, con.getDayResetConso());
        DateUtility.setGregorianDateToMidnite(now);
        // This holds the next reset date, one month after the cycle start, and it feeds the
        // "Remise à zéro le dd/MM" text.
        GregorianCalendar nextReset = (GregorianCalendar) now.clone();
        nextReset.add(Calendar.MONTH, 1);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM");
        dateFormat.setCalendar(nextReset);
        String nextResetDate = dateFormat.format(nextReset.getTimeInMillis());
        // A map with zero or one entry counts as having no usage figure. On API 23 and above this
        // shows zero usage; older devices get a not-available message.
        if (infos.size() <= 1) {
            String text;
            // Check android version
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                text = "0 Mo Utilisés (Remise à zéro le " + nextResetDate + ")";
                tvConsoData.setText(text);
            } else {
                tvConsoData.setText("Consommation des données non disponible sur cet appareil.");
            }
        } else {
            String totalData;
            // Uses decimal units with integer division, so values are truncated: 2,500,000,000
            // bytes gives "2 Go" and 1,500,000 gives "1 Mo". When the map has more than one entry
            // it must contain "Total", because every branch unboxes that value.
            if (infos.get("Total") >= 1000000000) {
                totalData = infos.get("Total") / 1000000000 + " Go";
            } else if (infos.get("Total") >= 1000000) {
                totalData = infos.get("Total") / 1000000 + " Mo";
            } else if (infos.get("Total") >= 1000) {
                totalData = infos.get("Total") / 1000 + " Ko";
            } else {
                totalData = String.valueOf(infos.get("Total")) + " O";
            }
            // A maximum of zero or less means no cap, so usage is shown alone. Otherwise the
            // stored maximum is appended as-is, followed by " Mo".
            if (con.getMaxDataConso() <= 0) {
                tvConsoData.setText(totalData + " Utilisés (Remise à zéro le " + nextResetDate + ")");
            } else {
                long currentData = infos.get("Total");
                long maxData = con.getMaxDataConso();

                tvConsoData.setText(totalData + "/" + con.getMaxDataConso() + " Mo Utilisés (Remise à zéro le " + nextResetDate + ")");
            }

        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Creates the single-thread executor lazily and reuses it across resumes. Each call schedules
     * a new fixed-rate run with zero initial delay, so the first tick is immediate, and mSchedule
     * keeps only the newest handle.
     */
    public void startRefresh() {
        if (mExecutor == null) {
            mExecutor = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);
        }
        if (mTicker != null) {
            mSchedule = mExecutor.scheduleAtFixedRate(mTicker, 0, TIME_TO_REFRESH, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * cancel(true) also interrupts a tick in progress. The executor itself stays alive for the
     * next startRefresh and is shut down only in onDestroy.
     */
    public void stopRefresh() {
        if (mSchedule != null) {
            mSchedule.cancel(true);
        }
    }

    /**
     * Runs on the UI thread. It opens each data source, reads the counts and closes the source
     * before touching any view. For each category, a zero count hides the badge and detail button
     * and shows the placeholder text, while a non-zero count shows the number. If a category's
     * detail button is selected when its count drops to zero, deselectAllButtons closes the pane
     * it had opened.
     */
    private void refreshNotificationNumbers() {
        refreshMqttInfo();
        ClassUploadDataSource lUploadDS = new ClassUploadDataSource();
        lUploadDS.open();
        int lNbNotifPlanning = lUploadDS.getCountFromTypesDoesntContainsMessage(TypesForPlanning);
        int lNbNotifDar = lUploadDS.getCountFromTypesDoesntContainsMessage(TypeForDar);
        // Messages are counted by a dedicated query rather than through a type array.
        int lNbNotifMessage = lUploadDS.getCountFromTpyeMessageStandard();
        int lNbNotifMiniform = lUploadDS.getCountFromTypesDoesntContainsMessage(TypeForMiniform);
        lUploadDS.close();

        ClassConstanteValeurDataSource lConstanteValeurDS = new ClassConstanteValeurDataSource();
        lConstanteValeurDS.open();
        int lNbNotifConstante = (int) lConstanteValeurDS.countConstantesValuesToSend();
        lConstanteValeurDS.close();

        if (lNbNotifPlanning == 0) {
            mPlanningNbNotif.setVisibility(View.GONE);
            mBtShowPlanningDetail.setVisibility(View.GONE);
            mBtShowPlanningDetail.setEnabled(false);
            mTvPlanningSync.setText(NON_ELEMENT_STR);
            mTvPlanningSync.setVisibility(View.VISIBLE);
            if (mBtShowPlanningDetail.isSelected()) {
                deselectAllButtons();
            }

        } else {
            mPlanningNbNotif.setVisibility(View.VISIBLE);
            mTvPlanningSync.setText(lNbNotifPlanning + " plannings non transmis");
            mBtShowPlanningDetail.setEnabled(true);
            mBtShowPlanningDetail.setVisibility(View.VISIBLE);
            mPlanningNbNotif.setText(String.valueOf(lNbNotifPlanning));
            mTvPlanningSync.setVisibility(View.VISIBLE);
        }
        if (lNbNotifMessage == 0) {
            mMessageNbNotif.setVisibility(View.GONE);
            mTvMessageSync.setText(NON_ELEMENT_STR);
            mBtShowMessageDetail.setVisibility(View.GONE);
            mBtShowMessageDetail.setEnabled(false);
            mTvMessageSync.setVisibility(View.VISIBLE);
            if (mBtShowMessageDetail.isSelected()) {
                deselectAllButtons();
            }
        } else {
            mMessageNbNotif.setVisibility(View.VISIBLE);
            mTvMessageSync.setText(lNbNotifMessage + " messages non transmis");
            mBtShowMessageDetail.setEnabled(true);
            mBtShowMessageDetail.setVisibility(View.VISIBLE);
            mMessageNbNotif.setText(String.valueOf(lNbNotifMessage));
        }
        if (lNbNotifDar == 0) {
            mDarNbNotif.setVisibility(View.GONE);
            mTvDarSync.setText(NON_ELEMENT_STR);
            mBtShowDarDetail.setVisibility(View.GONE);
            mBtShowDarDetail.setEnabled(false);
            if (mBtShowDarDetail.isSelected()) {
                deselectAllButtons();
            }
        } else {
            mDarNbNotif.setVisibility(View.VISIBLE);
            mTvDarSync.setText(lNbNotifDar + " cibles non transmises");
            mBtShowDarDetail.setEnabled(true);
            mBtShowDarDetail.setVisibility(View.VISIBLE);
            mDarNbNotif.setText(String.valueOf(lNbNotifDar));
        }
        if (lNbNotifMiniform == 0) {
            mMiniformNotif.setVisibility(View.GONE);
            mTvMiniformSync.setText(NON_ELEMENT_STR);
            mBtShowMiniformDetail.setVisibility(View.GONE);
            if (mBtShowMiniformDetail.isSelected()) {
                deselectAllButtons();
            }
        } else {
            mMiniformNotif.setVisibility(View.VISIBLE);
            mMiniformNotif.setText(String.valueOf(lNbNotifMiniform));
            mTvMiniformSync.setText(lNbNotifMiniform + " mini forms non transmis");
            mBtShowMiniformDetail.setVisibility(View.VISIBLE);
        }
        if (lNbNotifConstante == 0) {
            mConstantesValeursNbNotif.setVisibility(View.GONE);
            mTvConstantesValeursSync.setText(NON_ELEMENT_STR);
        } else {
            mConstantesValeursNbNotif.setVisibility(View.VISIBLE);
            mTvConstantesValeursSync.setText(lNbNotifConstante + " constantes non transmises");
            mConstantesValeursNbNotif.setText(String.valueOf(lNbNotifConstante));
        }
        // When offline, the per-category counters are still updated, but the main status is
        // replaced and the sync button is left in its previous state.
        if (getContext() != null && !NetworkUtility.isOnline(getContext()) && mInfo != null) {
            mInfo.setText("Pas de connexion internet.");
            return;
        }

        // This sum of all five categories decides whether the sync button is shown and what the
        // main status says.
        int lNbTotal = lNbNotifConstante + lNbNotifDar + lNbNotifMessage + lNbNotifPlanning + lNbNotifMiniform;
        if (lNbTotal == 0) {
            if (mInfo != null) {
                mInfo.setText(NON_ELEMENT_STR);
                mListSynchro.setVisibility(View.GONE);
            }
            if (mBtSychro != null) {
                mBtSychro.setEnabled(false);
                mBtSychro.setVisibility(View.GONE);
            }
        } else {
            if (mBtSychro != null) {
                mBtSychro.setVisibility(View.VISIBLE);
                mBtSychro.setEnabled(true);
            }
            // Example: a sync tap at time 1000 while the last push is at 900 keeps "in progress"
            // on screen. Once the last push reaches 1200, which is later than 1000, the click time
            // is reset to 0 and the next tick shows the pending count again.
            if (mSynchroClickTime > 0) {
                if (Parameters.getInstance().getLastPushTime() > mSynchroClickTime) {
                    mSynchroClickTime = 0;
                } else {
                    mInfo.setText("Synchronisation en cours. ");
                }
            } else {
                mInfo.setText(lNbTotal + " " + "élément(s) non transmis");
            }
        }
    }

    /**
     * A missing service instance is treated the same as a disconnected one. The reconnect link is
     * visible only in that state.
     */
    public void refreshMqttInfo() {
        MQTTConnectionService mqttService = MQTTConnectionService.getInstance();
        if (mqttService == null || !mqttService.isConnected()) {
            mqttInfoLayout.setBackgroundColor(orangeColor);
            tvMqttStatus.setText(MQTT_KO_TEXT);
            reconnectLayout.setVisibility(View.VISIBLE);
        } else {
            mqttInfoLayout.setBackgroundColor(skyblueColor);
            tvMqttStatus.setText(MQTT_OK_TEXT);
            reconnectLayout.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.tv_reconnect_mqtt)
    public void onReconnectMqttClicked() {
        if (mMqttManuelRestartDialog != null && mMqttManuelRestartDialog.isShowing()) {
            return;
        }
        EventBus.getDefault().unregister(this);
        if (!NetworkUtility.isOnline(getContext())) {
            Toast.makeText(getContext(), "Pas de connexion internet.", Toast.LENGTH_SHORT).show();
            return;
        }
        MQTTConnectionService mqttService = MQTTConnectionService.getInstance();
        // Three cases: with no service instance, it starts the service and waits for its event;
        // when already connected, it only updates the status; when the service exists but is
        // disconnected, it checks configuration and then connects.
        if (mqttService == null) {
            Intent mqttService_ = new Intent(getContext().getApplicationContext(), MQTTConnectionService.class);
            getActivity().startService(mqttService_);
            showMqttConnectionDialog();
        } else if (mqttService.isConnected()) {
            mqttInfoLayout.setBackgroundColor(skyblueColor);
            tvMqttStatus.setText(MQTT_OK_TEXT);
            reconnectLayout.setVisibility(View.GONE);
        } else {
            Parameters parameters = Parameters.getInstance();
            // The broker lookup runs in the background and is not awaited, so connect() uses
            // whatever broker Parameters holds at that moment.
            if (TextUtils.isEmpty(parameters.getMqttBroker())) {
                GetBrokerAyncTask task = new GetBrokerAyncTask(getContext().getApplicationContext());
                task.execute();
            }
            // A missing client handle stops the attempt before any dialog or EventBus
            // registration.
            if (TextUtils.isEmpty(parameters.getMqttClientHandle())) {
                Toast.makeText(getContext(), "Le téléphone n'est pas paramétré", Toast.LENGTH_SHORT).show();
                return;
            }
            showMqttConnectionDialog();
            if (!mqttService.isConnected()) {
                mqttService.connect();
            }
        }
    }

    /**
     * Static and holding only a WeakReference, so the task keeps no implicit reference to the
     * fragment. Once the context has been collected, it skips its work and shows no toast.
     */
    private static class GetBrokerAyncTask extends AsyncTask<Void, Void, Boolean> {

        private final WeakReference<Context> mContext;

        public GetBrokerAyncTask(Context context) {
            mContext = new WeakReference<>(context);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (mContext.get() == null)
                return false;
            // The boolean result of the server lookup becomes isSuccess in onPostExecute, where
            // false triggers an error toast.
            return MQTTConnectionService.getMqttServer();
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            if (mContext.get() == null)
                return;
            if (!isSuccess) {
                Toast.makeText(mContext.get(), "Impossible de communiquer avec le serveur Nordalis", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showMqttConnectionDialog() {
        // Builds a new dialog on each call and replaces the field. Back and outside touches cannot
        // close it; only the negative button can. The EventBus registration comes after show() so
        // onMqttConnectionEvent can receive the result.
        mMqttManuelRestartDialog = new ProgressDialog(getContext());
        mMqttManuelRestartDialog.setCancelable(false);
        mMqttManuelRestartDialog.setMessage("Connexion au serveur MQTT en cours … Veuillez patienter");
        mMqttManuelRestartDialog.setTitle("Connexion MQTT");
        mMqttManuelRestartDialog.setCanceledOnTouchOutside(false);
        mMqttManuelRestartDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Annuler", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mMqttManuelRestartDialog.show();
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread. A failure alert appears only if the progress dialog is still
     * showing, and a code of -1 adds no error code to the message. Every event then dismisses the
     * dialog and unregisters, so each attempt handles at most one result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMqttConnectionEvent(MqttManuelConnection connectionResult) {
        if (mMqttManuelRestartDialog == null || !mMqttManuelRestartDialog.isShowing()) {
            Log.v("etchetag", LOG_TAG + "Dialog not available.");
        } else if (!connectionResult.success) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Connexion MQTT")
                    .setMessage("Connexion au serveur MQTT impossible, veuillez vérifier l'état du réseau." +
                            (connectionResult.code == -1 ? "" : "(Code erreur:" + connectionResult.code + ")"))
                    .setPositiveButton("OK", null)
                    .show();
        }
        mMqttManuelRestartDialog.dismiss();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSubFragmentClosed() {

    }

    @Override
    public void refreshFragment() {

    }

    /**
     * Passes its own level as both arguments to ActivityUtility.closeFragmentLevel, whereas
     * deselectAllButtons passes fragmentLevel + 1 as the second argument.
     */
    @Optional
    @OnClick(R.id.btTitle)
    public void onTitleClick() {
        ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
    }

    /**
     * Each detail handler clears every selection first and then selects its own button, so at most
     * one button is selected whenever it opens the matching pane.
     */
    @OnClick(R.id.bt_show_planning_detail)
    public void onShowPlanningDetailClick() {
        deselectAllButtons();
        mBtShowPlanningDetail.setSelected(true);
        onShowDetailClick(ClassUpload.DATATYPE_PLANNING);
    }

    @OnClick(R.id.bt_show_miniform_detail)
    public void onShowMiniformDetailClick() {
        deselectAllButtons();
        mBtShowMiniformDetail.setSelected(true);
        onShowDetailClick(ClassUpload.DATATYPE_MINI_FORM_INPUT);
    }

    @OnClick(R.id.bt_show_message_detail)
    public void onShowMessageDetailClick() {
        deselectAllButtons();
        mBtShowMessageDetail.setSelected(true);
        onShowDetailClick(ClassUpload.DATATYPE_MESSAGE);
    }

    @OnClick(R.id.bt_show_cible_detail)
    public void onShowCibleDetailClick() {
        deselectAllButtons();
        mBtShowDarDetail.setSelected(true);
        onShowDetailClick(ClassUpload.DATATYPE_TRANSMISSION_CIBLEE_DAR);
    }

    /**
     * Clearing the selection also closes the pane one level deeper, which keeps the open detail
     * pane in step with the selected button.
     */
    private void deselectAllButtons() {
        mBtShowDarDetail.setSelected(false);
        mBtShowPlanningDetail.setSelected(false);
        mBtShowMessageDetail.setSelected(false);
        mBtShowMiniformDetail.setSelected(false);
        ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel + 1);
    }

    /**
     * The bundle built by ActivityReseauDetail for the chosen type is shown at fragmentLevel + 1,
     * the level that deselectAllButtons closes.
     */
    private void onShowDetailClick(int vReseauDetailType) {
        Bundle lObjectBundle = ActivityReseauDetail.createBundleForTypeReseauDetail(vReseauDetailType);
        ActivityUtility.showFragmentWithBundle(lObjectBundle, (AppCompatActivity) getActivity(), ActivityReseauDetail.class, FragmentReseauDetail.class, false, true, fragmentLevel + 1, true);
    }

    @OnClick(R.id.btsynchro)
    public void onSynchronizeClick() {
        if (getContext() != null && !NetworkUtility.isOnline(getContext()) && mInfo != null) {
            mInfo.setText("Pas de connexion internet.");
            return;
        }
        mSynchroClickTime = DateUtility.getNowTimestamp();
        ClassUploadDataSource lUploadDS = new ClassUploadDataSource();
        lUploadDS.open();
        lUploadDS.resetSend();
        lUploadDS.close();
        ClassJob lJob = new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1);
        JobSchedulerService.schedule(lJob, JobSchedulerService.SCHEDULE_MODE_UPDATE, getActivity());
        ClassConstanteValeurDataSource lConstanteValeurDS = new ClassConstanteValeurDataSource();
        lConstanteValeurDS.open();
        boolean needUploadConstantesValeur = lConstanteValeurDS.getConstantesValuesToSend().size() > 0;
        lConstanteValeurDS.close();
        if (needUploadConstantesValeur){
            ClassJob lJobConstantesValeurs = new ClassJob(ClassJob.JOB_TYPE_SEND_CONSTANTE_VALUE, true, 0);
            JobSchedulerService.schedule(lJobConstantesValeurs, JobSchedulerService.SCHEDULE_MODE_UPDATE, getActivity());
        }
    }

    @Override
    public void onResume() {
        // Runs before super.onResume so any detail pane left open is closed each time the fragment
        // returns. The ticker then restarts.
        deselectAllButtons();
        super.onResume();
        startRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping in both onPause and onStop is harmless, because cancelling an already-cancelled
        // future has no effect.
        stopRefresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mExecutor != null) {
            // shutdownNow stops the worker thread. Setting the field to null makes any later
            // startRefresh build a fresh executor.
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }

}
