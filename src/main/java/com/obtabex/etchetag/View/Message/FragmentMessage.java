/*
 * Shows the message thread with one correspondent and lets the user send a reply or acknowledge a
 * received message. onCreateView reads the correspondent, the origin flag and an optional linked
 * usager, from the activity intent extras on phones or from the fragment arguments on tablets. It
 * then builds the adapter and listeners, hides the compose area when colleague messaging is off,
 * and loads the list, which also marks that correspondent's messages as read. Sending or
 * acknowledging writes to the local message store, updates the list, schedules a JSON upload job
 * and flags the fragment level for refresh. The fields filled in onCreateView are shared by every
 * later handler.
 */
package com.obtabex.etchetag.View.Message;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassMessage;
import com.obtabex.etchetag.Model.ClassMessageDataSource;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.ClassSalarie;
import com.obtabex.etchetag.Model.ClassSalarieDataSource;
import com.obtabex.etchetag.Model.ClassUsager;
import com.obtabex.etchetag.Model.ClassUsagerDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;
import com.obtabex.etchetag.Utils.ActivityUtility;

import java.util.List;

/**
 * The fragment is handed to the adapter as its checked-change listener, so it receives the check
 * events routed through onCheckedChanged.
 */
public class FragmentMessage extends Fragment implements CompoundButton.OnCheckedChangeListener {

    private static final String LOG_TAG = FragmentMessage.class.getSimpleName();

    private AdaptaterMessages adapterListeMessages;

    @BindView(R.id.listeMessage)
    ListView listeMessages;

    @BindView(R.id.Corps)
    EditText corps;

    @BindView(R.id.bt_send)
    Button bt_send;

    @BindView(R.id.textnb)
    TextView mTextView;

    @BindView(R.id.btTitle)
    @Nullable Button btTitle;

    @BindView(R.id.tvUsager) TextView tvUsager;

    /**
     * Stays true when no bundle is supplied; it selects which read-marking query runs and how
     * sender and recipient are laid out in onSendClick.
     */
    private boolean fromApo = true;
    private String expediteur;
    private String expediteurLibelle;
    private Long expediteurId;

    /**
     * Optional link to an usager: both values are needed to show tvUsager, but each is copied onto
     * sent messages on its own.
     */
    private String cleUsagerLiee = null;
    private Long idUsagerServeurLiee = null;


    /**
     * -1 means no level was supplied; onResume then skips the refresh request, while send and
     * acknowledge still pass the value on.
     */
    private int fragmentLevel = -1;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_message, container, false);
        ButterKnife.bind(this, rootView);

        corps.clearFocus();

        // The keyboard starts hidden so the thread is readable before the user taps the compose
        // field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //on récupère l'objet bundle envoyé pour la création du fragment
        Bundle objetbunble;
        
        // Phones read the hosting activity's intent extras; tablets use the fragment arguments and
        // also tint the header with the colour of the "message" display function.
        if (!ActivityUtility.isTablet(getActivity())){
            objetbunble =  getActivity().getIntent().getExtras();
        }else{
            objetbunble = getArguments();

            //couleur du bandeau
            LinearLayout mbandeau = (LinearLayout) rootView.findViewById(R.id.messageHeader);
            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            // The data source is opened before the lookup and closed right after, so no handle
            // outlives the colour read.
            displayFunctionsDataSource.open();
            int icolor = displayFunctionsDataSource.getDisplayFunctionByName("message").getColor();
            mbandeau.setBackgroundDrawable(new ColorDrawable(icolor));
            displayFunctionsDataSource.close();
        }

        // Reset on each view creation so values from an earlier view do not survive when the new
        // bundle lacks them.
        expediteur = null;
        expediteurLibelle = null;
        expediteurId = null;

        //on attribut des valeurs aux variables
        if(objetbunble !=null) {
            expediteur = objetbunble.getString("expediteurTrue");
            expediteurLibelle = objetbunble.getString("expediteur");

            // Guarded by containsKey because getLong returns 0 for a missing key; null keeps
            // meaning "no server id".
            if(objetbunble.containsKey("expediteurId")) expediteurId = objetbunble.getLong("expediteurId");

            // Bundle.getBoolean returns false for a missing key, so a bundle without "fromApo"
            // gives false while no bundle at all leaves the default true.
            fromApo = objetbunble.getBoolean("fromApo");

            if(objetbunble.containsKey("cleUsager")) cleUsagerLiee = objetbunble.getString("cleUsager");
            if(objetbunble.containsKey("idUsagerServeur")) idUsagerServeurLiee = objetbunble.getLong("idUsagerServeur");

            Log.v("etchetag", " bundle expediteurLibelle "+expediteurLibelle);
            Log.v("etchetag", " bundle expediteur "+expediteur);
            Log.v("etchetag", " bundle fromApo "+fromApo);

            if (objetbunble.containsKey("fragment_level")) {
                fragmentLevel = objetbunble.getInt("fragment_level");
            }

        }

        // Must run after the bundle is read, since it decides tvUsager's visibility from
        // cleUsagerLiee and idUsagerServeurLiee, and before refreshListeMessage, which needs the
        // adapter it creates.
        initListeners();

        // Nulls become "" so the isEmpty and equals calls here and in refreshListeMessage cannot
        // fail on a missing key.
        if (expediteur == null) expediteur = "";
        if (expediteurLibelle == null) expediteurLibelle = "";


        // btTitle is optional in the layout, so it may be null.
        if (btTitle != null && !expediteurLibelle.isEmpty()){
            btTitle.setText("< " + expediteurLibelle);
        }

        //on masque le bouton d'envoi ainsi que la zone de rédaction si la messagerie interne est inactive
        Parameters p = Parameters.getInstance();

        if (!p.getActivationMessagerieIntercollegues() && fromApo == false) {
            bt_send.setVisibility(View.INVISIBLE);
            corps.setVisibility(View.INVISIBLE);
            mTextView.setVisibility(View.INVISIBLE);
        }

        //on masque si messagerie salarie alors qu'elle n'est pas activee
        if (!p.getActivationMessagerieIntercollegues() && !expediteur.isEmpty()){
            // Runs after the block above, so with messaging off and a non-empty expediteur, GONE
            // replaces INVISIBLE and the compose area stops taking space.
            bt_send.setVisibility(View.GONE);
            corps.setVisibility(View.GONE);
            mTextView.setVisibility(View.GONE);
        }

        refreshListeMessage();

        ActivityUtility.setFragmentRootViewWidth(rootView, getActivity(), 2);

        return rootView;
    }

    @Optional
    @OnClick(R.id.btTitle)
    public void onClick() {
        ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
    }

    private void initListeners() {
        // The adapter is created here, so refreshListeMessage can only run after initListeners.
        adapterListeMessages = new AdaptaterMessages(getActivity());
        adapterListeMessages.setMessageButtonClickListener(this);

        listeMessages.setAdapter(adapterListeMessages);

        TextWatcher mTextEditorWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher only updates the label; typing "hello" shows "5/999".
                mTextView.setText(s.length() + "/" + "999");
            }

            public void afterTextChanged(Editable s) {
            }
        };

        corps.addTextChangedListener(mTextEditorWatcher);
        corps.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });


        // With a key and a server id the label shows the local usager's name; if that usager is
        // not stored locally the label is removed.
        if (!TextUtils.isEmpty(cleUsagerLiee) && idUsagerServeurLiee != null) {
            tvUsager.setVisibility(View.VISIBLE);

            ClassUsagerDataSource usagerDataSource = new ClassUsagerDataSource();
            usagerDataSource.open();
            ClassUsager usager = usagerDataSource.getUsagerByIdUsagerServeur(idUsagerServeurLiee);
            usagerDataSource.close();

            if (usager != null) {
                tvUsager.setText(usager.getNomPrenomLibelle());
            } else {
                tvUsager.setVisibility(View.GONE);
            }
        } else {
            tvUsager.setVisibility(View.GONE);
        }
    }

    private void refreshListeMessage(){
        ClassMessageDataSource datasourcemessage = new ClassMessageDataSource();
        datasourcemessage.open();
        Parameters params = Parameters.getInstance();
        // Falls back to the label and keeps it in the field, so later sends use it too: expediteur
        // "" with label "A" becomes "A".
        if (expediteur.equals("")) {
            expediteur = expediteurLibelle;
        }
        List<ClassMessage> lstAllMessages = datasourcemessage.getAllMessageForCorrespondant(expediteur, fromApo, params, idUsagerServeurLiee);
        // Each refresh, including the one after sending, marks the thread read: server messages
        // for Apo threads, local ones otherwise.
        if(!fromApo)datasourcemessage.updateMessagesReadedForCorrespondant(expediteur);
        else datasourcemessage.updateServerMessagesReadedForCorrespondant(expediteur);
        datasourcemessage.close();
        adapterListeMessages.setListeMessage(lstAllMessages);
    }

    @OnClick(R.id.bt_send)
    public void onSendClick() {
        // Empty text and a single space are ignored; any other text, including several spaces, is
        // sent.
        if (!(corps.getText().toString().equals("")) && !(corps.getText().toString().equals(" "))) {

            ClassMessage message;
            Parameters p = Parameters.getInstance();

            //on récupère les infos sur le salarié donc l'id en base peut différer de l'identifier
            ClassSalarieDataSource ssource = new ClassSalarieDataSource();
            ssource.open();
            ClassSalarie me = ssource.getSalarieByCle(p.getIdentifier());
            ssource.close();

            // If no salarie matches the identifier, me is null, the calls on it throw, and the
            // method returns without saving anything.
            try {
                if (fromApo) { //on doit distinguer si le destinataire est un salarie ou un apo
                    // For Apo threads the user's identifier comes first with the correspondent
                    // label, and the user's server id is set as the salarie server id. For
                    // colleague threads the correspondent key comes first with the user's name and
                    // identifier, the user's server id becomes the sender server id, and
                    // expediteurId, when given, the salarie server id.
                    message = new ClassMessage(p.getIdentifier(), "Autre", corps.getText().toString(), "", null, expediteurLibelle, null, false);
                    if(me.getIdSalarieServeur() != null)message.setIdSalarieServeur(me.getIdSalarieServeur());
                } else {
                    message = new ClassMessage(expediteur, "Autre", corps.getText().toString(), "", null, me.getLibelleNomPrenom(), p.getIdentifier(), false);
                    if(me.getIdSalarieServeur() != null) message.setIdExpediteurServeur(me.getIdSalarieServeur());
                    if(expediteurId != null) message.setIdSalarieServeur(expediteurId);
                }
            } catch (NullPointerException e) {
                Log.e("etchetag", "Error sending message " + e);
                return;
            }

            message.setLu(1);
            message.setAck(1);

            if (!TextUtils.isEmpty(cleUsagerLiee)) {
                message.setCleUsager(cleUsagerLiee);
            }

            // Zero or negative ids are not copied onto the message.
            if (idUsagerServeurLiee != null && idUsagerServeurLiee > 0) {
                message.setIdUsagerServeur(idUsagerServeurLiee);
            }

            ClassMessageDataSource datasourcemessage = new ClassMessageDataSource();
            datasourcemessage.open();
            // Inserted before the refresh so the new message appears in the reloaded list.
            datasourcemessage.insert(message, false);
            datasourcemessage.close();

            refreshListeMessage();

            // Clearing the field also resets the counter to "0/999" through the text watcher.
            corps.setText("");

            // Schedules a JSON upload job in update mode to push the new row.
            ClassJob lJob = new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1);
            JobSchedulerService.schedule(lJob, JobSchedulerService.SCHEDULE_MODE_UPDATE, getActivity());

            ActivityUtility.needFragmentRefresh(fragmentLevel, (AppCompatActivity) getActivity());
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton vView, boolean isChecked) {
        // The message id is read from the row's tag; any tag that is not a Long leaves it null and
        // nothing happens.
        Object tag = vView.getTag(R.id.id_message);

        Long message_id = null;

        if (tag instanceof Long) {
            message_id = (Long) tag;
        }

        // Only checking acts; unchecking is ignored.
        if (message_id != null & isChecked) {
            // The box is disabled so an acknowledged message cannot be unchecked.
            vView.setEnabled(false);

            ClassMessageDataSource messageDataSource = new ClassMessageDataSource();
            messageDataSource.open();
            messageDataSource.setStatusAcquiredForMessageId(message_id);
            messageDataSource.close();
            // The adapter's copy is updated too, so the row stays checked without reloading the
            // whole list.
            adapterListeMessages.checkMessageById(message_id);

            ActivityUtility.needFragmentRefresh(fragmentLevel, (AppCompatActivity) getActivity());

            ClassJob lJob = new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1);
            JobSchedulerService.schedule(lJob, JobSchedulerService.SCHEDULE_MODE_UPDATE, getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A refresh is requested only when a level was supplied.
        if(fragmentLevel != -1){
            ActivityUtility.needFragmentRefresh(fragmentLevel, (AppCompatActivity) getActivity());
        }
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the window token of the view that lost focus to close the soft keyboard.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
