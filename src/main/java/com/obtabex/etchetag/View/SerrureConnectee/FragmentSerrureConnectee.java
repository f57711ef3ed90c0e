/*
 * Shows one connected lock as a card and lets the user read its state, lock it and unlock it over
 * HTTP requests to the lock's bridge. onCreateView resolves a lock id, either from the bundle or
 * through a planned intervention's user, and loads the lock record. It then wires the buttons and
 * starts an AsyncTaskLockState request. buttonReady and lockFinished take JSON text, parse it with
 * Gson into the inner result classes and update icons, colours and buttons, while errorHandle
 * shows failures. The shared field actionString records which single action, unlock or lock, is
 * currently allowed, and any running state or action request is cancelled in onStop.
 */
package com.obtabex.etchetag.View.SerrureConnectee;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.google.gson.Gson;
import com.obtabex.etchetag.Model.ClassPlanPrevi;
import com.obtabex.etchetag.Model.ClassPlanPreviDataSource;
import com.obtabex.etchetag.Model.ClassSerrure;
import com.obtabex.etchetag.Model.ClassSerrureDataSource;
import com.obtabex.etchetag.Model.ClassUsager;
import com.obtabex.etchetag.Model.ClassUsagerDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Tasks.AsyncTaskLockAction;
import com.obtabex.etchetag.Tasks.AsyncTaskLockState;
import com.obtabex.etchetag.Utils.ActivityUtility;

public class FragmentSerrureConnectee extends Fragment {
    /**
     * Bundle keys read in onCreateView; the two static factories below write them, so callers that
     * use the factories always pass matching keys.
     */
    public static final String CLE_ID_SERRURE = "idSerrure";
    public static final String CLE_ID_PLAN_PREVI = "idPlanprevi";

    private static final String LOG_TAG = FragmentSerrureConnectee.class.getSimpleName();
    /**
     * Compared with actionString and sent as the action query parameter: UNLOCK_ACTION belongs to
     * the unlock button, LOCK_ACTION to the lock button.
     */
    private static final String UNLOCK_ACTION = "1";
    private static final String LOCK_ACTION = "2";

    /**
     * Only the latest task of each kind is referenced; each new request replaces the field, so the
     * stop methods can only reach the most recent one.
     */
    AsyncTaskLockAction asyncLockAction;
    AsyncTaskLockState asyncLockState;
    /**
     * Action currently allowed: a button sends a request only when its constant equals this value.
     * It starts equal to LOCK_ACTION, becomes UNLOCK_ACTION on state 1 and LOCK_ACTION on state 3,
     * and flips after each successful action.
     */
    private String actionString = "2";
    /**
     * Its bridge address, port, id and token build every request URL. It stays null when no lock
     * id is found, and in that case no listener or request is set up.
     */
    ClassSerrure serrure;

    @BindView(R.id.txtChez)
    TextView txtChez;
    @BindView(R.id.txtDate)
    TextView txtDate;
    @BindView(R.id.lockLayoutButton)
    RelativeLayout btLock;
    @BindView(R.id.lockIndicator)
    ImageView lockIndicator;
    @BindView(R.id.ic_lock)
    ImageView iconLock;
    @BindView(R.id.ic_unlock)
    ImageView iconUnlock;
    @BindView(R.id.ic_error)
    ImageView iconError;
    @BindView(R.id.lockNameText)
    TextView nameLock;
    @BindView(R.id.ic_battery)
    ImageView icoBattery;
    @BindView(R.id.ic_battery_critical)
    ImageView icoBatteryCritical;
    @BindView(R.id.lockButtonProgressBar)
    ProgressBar progressBarLock;
    @BindView(R.id.txtInfo)
    TextView textInfo;
    @BindView(R.id.unlockButton)
    Button unlockButton;
    @BindView(R.id.lockButton)
    Button lockButton;


    /**
     * Passed to ActivityUtility.closeFragmentLevel on a title click; stays -1 unless the bundle
     * carries a fragment_level int.
     */
    private int fragmentLevel = -1;

    /**
     * Zero means no id; a nonzero idPlanPrevi replaces idSerrure with the lock of the
     * intervention's user.
     */
    private int idSerrure = 0;
    private long idPlanPrevi = 0;

    /**
     * Builds a bundle holding only the lock id, for use as fragment arguments or as activity
     * extras.
     */
    public static Bundle createBundleWithIdSerrure(int idSerrure) {
        Bundle bundle = new Bundle();
        bundle.putInt(CLE_ID_SERRURE,idSerrure);
        return bundle;
    }

    /**
     * Builds a bundle holding only the planned intervention id; onCreateView derives the lock id
     * from it.
     */
    public static Bundle createBundleWithIdPlanPrevi(long idPlanPrevi) {
        Bundle bundle = new Bundle();
        bundle.putLong(CLE_ID_PLAN_PREVI,idPlanPrevi);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_serrure_connectee, container, false);
        // Fills every @BindView field from rootView; all view access below depends on this running
        // first.
        ButterKnife.bind(this, rootView);

        Bundle objectBundle;

        // On phones the ids come from the host activity's intent extras, on tablets from this
        // fragment's arguments, so callers must place them where the device type expects.
        if (!ActivityUtility.isTablet(getActivity())) {
            objectBundle = getActivity().getIntent().getExtras();
        } else {
            objectBundle = getArguments();
        }

        // Absent keys keep the defaults 0, 0 and -1.
        if (objectBundle != null) {
            if (objectBundle.containsKey(CLE_ID_PLAN_PREVI)) {
                idPlanPrevi = objectBundle.getLong(CLE_ID_PLAN_PREVI);
            }
            if (objectBundle.containsKey(CLE_ID_SERRURE)) {
                idSerrure = objectBundle.getInt(CLE_ID_SERRURE);
            }
            if (objectBundle.containsKey("fragment_level")) {
                fragmentLevel = objectBundle.getInt("fragment_level");
            }
        }

        // Initialiser le layout
        // Cacher elements graphique
        iconLock.setVisibility(View.INVISIBLE);
        iconUnlock.setVisibility(View.INVISIBLE);
        iconError.setVisibility(View.INVISIBLE);
        icoBattery.setVisibility(View.INVISIBLE);
        icoBatteryCritical.setVisibility(View.INVISIBLE);

        // The card starts in a waiting layout: progress shown, retry area and lock buttons
        // disabled, grey indicator and hidden buttons until a state response arrives.
        hideTextInfo();
        showProgressBar();
        disableButtonRefresh();
        disableButtonsLocks();
        setStateError();
        hideButtons();

        //Maj des infos de la smiley card actions
        if (idPlanPrevi != 0) {
            // The date line and customer line come from the intervention record, and the lock id
            // is looked up from the user linked to it, overriding any id read from the bundle.
            ClassPlanPreviDataSource ppDataSource = new ClassPlanPreviDataSource();
            ppDataSource.open();
            ClassPlanPrevi planPrevi = ppDataSource.getPlanPrevi(idPlanPrevi);
            ppDataSource.close();
            txtDate.setText(planPrevi.getReadableShortDateDebut() + " à " + planPrevi.getReadableTimeDebut());

            ClassUsagerDataSource myusource = new ClassUsagerDataSource();
            myusource.open();
            ClassUsager usager = myusource.getUsagerByIdUsagerServeur(planPrevi.getIdUsagerServeur());
            idSerrure = myusource.getIdSerrureByIdUsagerServeur(planPrevi.getIdUsagerServeur());
            myusource.close();

            txtChez.setText("Intervention chez " + usager.getCivilite() + " " + usager.getNomPrenomLibelle());
        } else {
            txtDate.setVisibility(View.GONE);
            txtChez.setVisibility(View.GONE);
        }

        // Without a lock id the card shows an error and returns before any listener or request is
        // set, so the retry area and buttons stay inactive.
        if (idSerrure == 0) {
            // Afficher l'erreur si pas d'idSerrure en parametre
            showTextInfo();
            textInfo.setText("Erreur : pas de serrure");
            iconError.setVisibility(View.VISIBLE);
            hideProgressBar();
            ActivityUtility.setFragmentRootViewWidth(rootView, getActivity(), 2);

            return rootView;
        } else {
            ClassSerrureDataSource serrureDataSource = new ClassSerrureDataSource();
            serrureDataSource.open();
            serrure = serrureDataSource.get(idSerrure);
            serrureDataSource.close();

            // Maj du titre de la smiley card
            nameLock.setText(serrure.getName());
        }


        // The lock area acts as a retry only while the error icon is visible; buttonReady hides
        // that icon on every response, so a retry is offered only after an error state or
        // errorHandle.
        btLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // force l'actualisation de la page
                if (iconError.getVisibility() == View.VISIBLE) {
                    // Starts a new state request and returns to the waiting layout.
                    asyncLockState = new AsyncTaskLockState(FragmentSerrureConnectee.this);
                    asyncLockState.execute("http://" + serrure.getIpBridge() + ":" + serrure.getPort() + "/lockState?nukiId=" + serrure.getNukId() + "&deviceType=0&token=" + serrure.getToken());

                    hideTextInfo();
                    showProgressBar();
                    disableButtonRefresh();
                    hideButtons();
                }
            }
        });

        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: after state 1 actionString is "1", so this button sends action=1 while
                // the lock button ignores clicks; after state 3 the reverse holds.
                if (actionString.equals(UNLOCK_ACTION)) {
                    String myUrl = "http://" + serrure.getIpBridge() + ":" + serrure.getPort() + "/lockAction?nukiId=" + serrure.getNukId() + "&action=1&token=" + serrure.getToken();

                    // stop all loop actions et lance la nouvelle action
                    stopAsyncTaskLockState();
                    //Lance l'action demandé
                    asyncLockAction = new AsyncTaskLockAction(FragmentSerrureConnectee.this);
                    // The running state request is cancelled first so the action request is the
                    // one whose result updates the card.
                    asyncLockAction.execute(myUrl);

                    // The buttons stay disabled until buttonReady sees state 1 or 3 again, so
                    // repeated clicks send only one action.
                    disableButtonsLocks();
                }
            }
        });

        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // action si le bouton verouiller est appuyé
                if (actionString.equals(LOCK_ACTION)) {
                    // Same flow as the unlock button, with action=2.
                    String myUrl = "http://" + serrure.getIpBridge() + ":" + serrure.getPort() + "/lockAction?nukiId=" + serrure.getNukId() + "&action=2&token=" + serrure.getToken();
                    // stop all loop actions et lance la nouvelle action
                    stopAsyncTaskLockState();
                    //Lance l'action demandé
                    asyncLockAction = new AsyncTaskLockAction(FragmentSerrureConnectee.this);
                    asyncLockAction.execute(myUrl);

                    disableButtonsLocks();
                }
            }
        });



        // Execute the first async task
        asyncLockState = new AsyncTaskLockState(FragmentSerrureConnectee.this);
        // Asks the bridge for this lock's state; every later state request rebuilds the same URL.
        asyncLockState.execute("http://" + serrure.getIpBridge() + ":" + serrure.getPort() + "/lockState?nukiId=" + serrure.getNukId() + "&deviceType=0&token=" + serrure.getToken());


        ActivityUtility.setFragmentRootViewWidth(rootView,getActivity(),2);

        return rootView;
    }

    /**
     * Handles the JSON text of a state response. The error icon is hidden and the retry area
     * enabled first. An unsuccessful response starts another state request at once and leaves the
     * progress bar showing; a successful one picks the layout from the numeric state and then sets
     * the battery icon.
     */
    public void buttonReady(String result) {

        iconError.setVisibility(View.GONE);
        enableButtonRefresh();
        Gson gson = new Gson();
        LockStateResult lockState = gson.fromJson(result, LockStateResult.class);

        if (!lockState.isSuccess()) {
            asyncLockState = new AsyncTaskLockState(FragmentSerrureConnectee.this);
            asyncLockState.execute("http://" + serrure.getIpBridge() + ":" + serrure.getPort() + "/lockState?nukiId=" + serrure.getNukId() + "&deviceType=0&token=" + serrure.getToken());
        } else {
            // Only states 1 and 3 set actionString and enable the buttons. States 2 and 4 show an
            // icon and start another state request, so polling continues until the state settles
            // on 1, 3 or an error. The other states show a message with the grey indicator and
            // start no further request.
            switch (lockState.getState()) {
                case 0:
                    textInfo.setText("Pas calibré");
                    iconError.setVisibility(View.VISIBLE);
                    setStateError();
                    showTextInfo();
                    break;
                case 1:
                    // la serrure est verrouillée.
                    iconLock.setVisibility(View.VISIBLE);
                    // Red indicator; only the unlock button will act.
                    setStateVerouiller();
                    actionString = UNLOCK_ACTION;
                    enableButtonsLocks();
                    showButtons();
                    break;
                case 2:
                    //la serrure est deverouillée.
                    iconUnlock.setVisibility(View.VISIBLE);
                    // The buttons are shown but keep their previous enabled state, and
                    // actionString is left unchanged.
                    showButtons();
                    asyncLockState = new AsyncTaskLockState(FragmentSerrureConnectee.this);
                    asyncLockState.execute("http://" + serrure.getIpBridge() + ":" + serrure.getPort() + "/lockState?nukiId=" + serrure.getNukId() + "&deviceType=0&token=" + serrure.getToken());
                    break;
                case 3:
                    // la serrure est deverouillée
                    iconUnlock.setVisibility(View.VISIBLE);
                    setStateDeverouiller();
                    actionString = LOCK_ACTION;
                    enableButtonsLocks();
                    showButtons();
                    break;
                case 4:
                    // la serrure est verrouillée
                    iconLock.setVisibility(View.VISIBLE);
                    showButtons();
                    asyncLockState = new AsyncTaskLockState(FragmentSerrureConnectee.this);
                    asyncLockState.execute("http://" + serrure.getIpBridge() + ":" + serrure.getPort() + "/lockState?nukiId=" + serrure.getNukId() + "&deviceType=0&token=" + serrure.getToken());
                    break;
                case 5:
                    //avertissement portière ouverte
                    textInfo.setText("Attention ! La porte est ouverte");
                    iconError.setVisibility(View.VISIBLE);
                    setStateError();
                    showTextInfo();
                    break;
                case 7:
                    //avertissement portière en cours d'ouverture
                    textInfo.setText("Attention ! La porte est en cours d'ouverte");
                    iconError.setVisibility(View.VISIBLE);
                    setStateError();
                    showTextInfo();
                    break;
                case 254:
                    // Erreur moteur bloqué
                    textInfo.setText("Attention ! Le moteur de la serrure est bloqué");
                    iconError.setVisibility(View.VISIBLE);
                    setStateError();
                    showTextInfo();
                    break;
                default:
                    //erreur inconnue
                    textInfo.setText("Erreur inconnue");
                    iconError.setVisibility(View.VISIBLE);
                    showTextInfo();
                    setStateError();
                    break;
            }

            // Display the battery icon
            if (lockState.isBatteryCritical()) {
                // Runs for every successful response, including the error states from the switch.
                icoBattery.setVisibility(View.GONE);
                icoBatteryCritical.setVisibility(View.VISIBLE);
            } else {
                icoBattery.setVisibility(View.VISIBLE);
                icoBatteryCritical.setVisibility(View.GONE);
            }

            hideProgressBar();
        }
    }

    /**
     * Handles the JSON text of an action response. On success it shows a toast, swaps actionString
     * and the icons as if the requested action took effect, and updates the battery icon; on
     * failure it only shows a toast. Either way it clears the progress bar and info text and
     * starts a new state request, whose response decides the final layout and re-enables the
     * buttons.
     */
    public void lockFinished(String result) {
        Gson gson = new Gson();
        LockActionResult lockAction = gson.fromJson(result, LockActionResult.class);

        if (lockAction.isSuccess()) {
            Toast toast = Toast.makeText(getContext(), "Action réussie", Toast.LENGTH_SHORT);
            toast.show();
            // actionString still holds the action just sent, so UNLOCK_ACTION here means the lock
            // is now open and locking becomes the allowed action.
            if (actionString.equals(UNLOCK_ACTION)) {
                setStateDeverouiller();
                actionString = LOCK_ACTION;
                iconLock.setVisibility(View.GONE);
                iconError.setVisibility(View.GONE);
                iconUnlock.setVisibility(View.VISIBLE);
            } else {
                setStateVerouiller();
                actionString = UNLOCK_ACTION;
                iconLock.setVisibility(View.VISIBLE);
                iconUnlock.setVisibility(View.GONE);
                iconError.setVisibility(View.GONE);
            }
            // Display the battery icon
            if (lockAction.isBatteryCritical()) {
                icoBattery.setVisibility(View.GONE);
                icoBatteryCritical.setVisibility(View.VISIBLE);
            } else {
                icoBattery.setVisibility(View.VISIBLE);
                icoBatteryCritical.setVisibility(View.GONE);
            }
        } else {
            Toast toast = Toast.makeText(getContext(), "La serrure n'est pas disponible, rééssayer dans quelques secondes", Toast.LENGTH_SHORT);
            toast.show();
        }

        progressBarLock.setVisibility(View.GONE);

        hideTextInfo();
        hideProgressBar();

        // Polling restarts even after a failed action, so the buttons become usable again only
        // through buttonReady.
        asyncLockState = new AsyncTaskLockState(FragmentSerrureConnectee.this);
        asyncLockState.execute("http://" + serrure.getIpBridge() + ":" + serrure.getPort() + "/lockState?nukiId=" + serrure.getNukId() + "&deviceType=0&token=" + serrure.getToken());
    }

    /**
     * The progress bar takes the place of the three state icons.
     */
    public void showProgressBar() {
        progressBarLock.setVisibility(View.VISIBLE);
        iconLock.setVisibility(View.GONE);
        iconError.setVisibility(View.GONE);
        iconUnlock.setVisibility(View.GONE);
    }

    public void hideProgressBar() {
        progressBarLock.setVisibility(View.GONE);
    }

    public void showTextInfo() {
        textInfo.setVisibility(View.VISIBLE);
    }

    public void hideTextInfo() {
        textInfo.setVisibility(View.GONE);
    }

    public void showButtons() {
        lockButton.setVisibility(View.VISIBLE);
        unlockButton.setVisibility(View.VISIBLE);
    }

    public void hideButtons() {
        lockButton.setVisibility(View.GONE);
        unlockButton.setVisibility(View.GONE);
    }

    /**
     * Only a RUNNING task is cancelled; a pending or finished task is left alone and the field
     * keeps its reference.
     */
    public void stopAsyncTaskLockState() {
        if (asyncLockState != null) {
            if (asyncLockState.getStatus() == AsyncTask.Status.RUNNING) {
                asyncLockState.cancel(true);
            }
        }
    }

    /**
     * Same rule as stopAsyncTaskLockState, applied to the action request.
     */
    public void stopAsyncTaskLockAction() {
        if (asyncLockAction != null) {
            if (asyncLockAction.getStatus() == AsyncTask.Status.RUNNING) {
                asyncLockAction.cancel(true);
            }
        }
    }

    /**
     * Indicator colours: red for locked, green for unlocked, dark grey for errors and unknown
     * states.
     */
    public void setStateVerouiller() {
        lockIndicator.setColorFilter(ContextCompat.getColor(getContext(), R.color.red));
    }

    public void setStateDeverouiller() {
        lockIndicator.setColorFilter(ContextCompat.getColor(getContext(), R.color.green));
    }

    public void setStateError() {
        lockIndicator.setColorFilter(ContextCompat.getColor(getContext(), R.color.darkGrey));
    }

    /**
     * Enabling tints the lock and unlock icons dark grey and disabling tints them grey, so the
     * tint reflects whether the retry area is active.
     */
    public void enableButtonRefresh() {
        btLock.setEnabled(true);

        iconLock.setColorFilter(ContextCompat.getColor(getContext(), R.color.darkGrey));
        iconUnlock.setColorFilter(ContextCompat.getColor(getContext(), R.color.darkGrey));
    }

    public void disableButtonRefresh() {
        btLock.setEnabled(false);

        iconLock.setColorFilter(ContextCompat.getColor(getContext(), R.color.grey));
        iconUnlock.setColorFilter(ContextCompat.getColor(getContext(), R.color.grey));
    }

    public void enableButtonsLocks() {
        lockButton.setEnabled(true);
        unlockButton.setEnabled(true);
    }

    public void disableButtonsLocks() {
        lockButton.setEnabled(false);
        unlockButton.setEnabled(false);
    }

    /**
     * stringStatus must be a decimal integer, or Integer.valueOf throws NumberFormatException.
     * Statuses 400 and 410 replace the given message with a fixed one; any other status keeps the
     * text passed in. The card then switches to the error layout with the retry area enabled and
     * the action buttons hidden.
     */
    public void errorHandle(String stringStatus, String error) {
        Integer status = Integer.valueOf(stringStatus);
        switch (status) {
            case 400:
                error = "Impossible de se connecter, veuillez vérifier votre connexion et appuyer sur la croix pour réessayer";
                break;
            case 410:
                error = "La serrure connectée est hors-ligne";
                break;
            default:
                break;
        }

        textInfo.setText(error);
        iconUnlock.setVisibility(View.GONE);
        iconLock.setVisibility(View.GONE);
        iconError.setVisibility(View.VISIBLE);
        setStateError();
        showTextInfo();
        hideButtons();
        enableButtonRefresh();
        hideProgressBar();

    }

    // Gestion du click sur le titre de la smiley card
    @Optional
    @OnClick(R.id.btTitle)
    public void onTitleClick() {
        // fragmentLevel is passed as both level arguments.
        ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Requests still running when the fragment stops are cancelled.
        stopAsyncTaskLockState();
        stopAsyncTaskLockAction();
    }

    /**
     * LockState Result
     * success boolean - Indicates if the command was executed
     * state int - Current state of the lock
     * stateName String - Current state of the lock as string
     * batteryCritical boolean - Indicates if the battery level is critical
     */
    public class LockStateResult {
        /**
         * Gson fills these fields from JSON keys of the same names. Absent keys keep 0, false or
         * null, so a response without success counts as a failure and buttonReady polls again.
         */
        int mode;
        int state;
        String stateName;
        boolean batteryCritical;
        boolean success;

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getStateName() {
            return stateName;
        }

        public void setStateName(String stateName) {
            this.stateName = stateName;
        }

        public boolean isBatteryCritical() {
            return batteryCritical;
        }

        public void setBatteryCritical(boolean batteryCritical) {
            this.batteryCritical = batteryCritical;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }
    }

    /**
     * Lock action result
     * success boolean - Indicates if the command was executed
     * batteryCritical boolean - Indicates if the battery level is critical
     */
    public class LockActionResult {
        /**
         * Filled the same way; a missing success key counts as a failed action and only shows the
         * failure toast.
         */
        boolean success;
        boolean batteryCritical;

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public boolean isBatteryCritical() {
            return batteryCritical;
        }

        public void setBatteryCritical(boolean batteryCritical) {
            this.batteryCritical = batteryCritical;
        }
    }
}
