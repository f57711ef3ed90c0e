/*
 * Lets an employee pick a start and end date-time, type a comment, and file an absence request as
 * a message stored in the local database, then schedules an upload. onCreateView reads the
 * fragment level and creates two date-time dialogs, which report back through
 * onDialogDatetimeInputPositiveClick. It also sets both dates to the current time. setDateDebut
 * and setDateFin keep the start no later than the end and refresh both labels. Sending builds the
 * message text from both dates and the comment, links the message to the current employee's server
 * id, schedules a JSON upload job and closes this fragment level.
 */
package com.obtabex.etchetag.View;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassMessage;
import com.obtabex.etchetag.Model.ClassMessageDataSource;
import com.obtabex.etchetag.Model.ClassSalarie;
import com.obtabex.etchetag.Model.ClassSalarieDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.View.Dialog.DialogDatetimeInput;

import java.util.Date;

/**
 * Acts as the listener for both of its date-time dialogs, so one callback receives the result of
 * either dialog.
 */
public class FragmentDemandeAbsence extends Fragment implements DialogDatetimeInput.DialogDatetimeInputListener {


    private Button bt_envoyer;

    private Button btEditDatetimeDebut;
    private Button btEditDatetimeFin;
    private TextView tvDatetimeDebut;
    private TextView tvDatetimeFin;

    private EditText commentaire;

    private Button btTitle;


    private View rootView;

    /************************************************************
     **************************DIALOG****************************
     ************************************************************/

    private DialogDatetimeInput dialogDatetimeInputDebut;
    private DialogDatetimeInput dialogDatetimeInputFin;

    /**
     * Stays -1 when the bundle carries no "fragment_level". It is passed to every
     * closeFragmentLevel and needFragmentRefresh call here.
     */
    private int fragmentLevel = -1;
    /**
     * Both dates are set to the current time in onCreateView, and the two setters keep dateDebut
     * no later than dateFin.
     */
    private Date dateDebut;
    private Date dateFin;
    /************************************************************
     *****************************LIFECYCLE*********************
     ************************************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        rootView = inflater.inflate(R.layout.fragment_demande_absence, container, false);
        // Keeps the soft keyboard hidden when the screen opens, so it only appears once the
        // comment field is touched.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);



        Bundle objectBundle = null;
        FragmentActivity activity =  getActivity();
        // On a phone the values come from the hosting activity's intent extras; on a tablet they
        // come from this fragment's arguments.
        if(!ActivityUtility.isTablet(activity)){
            Intent intent = activity.getIntent();
            objectBundle = intent.getExtras();
        } else{
            objectBundle = getArguments();
        }

        if ((objectBundle != null) && objectBundle.containsKey("fragment_level")){
            fragmentLevel = objectBundle.getInt("fragment_level",-1);
        }



        // Uses two separate dialog instances so the shared callback can tell by identity which
        // date was chosen.
        dialogDatetimeInputDebut = new DialogDatetimeInput();
        dialogDatetimeInputDebut.setDialogDatetimeInputListener(this);

        dialogDatetimeInputFin = new DialogDatetimeInput();
        dialogDatetimeInputFin.setDialogDatetimeInputListener(this);

        // Both dates start equal, so the rule that the start is not after the end holds from the
        // beginning.
        dateDebut = new Date();
        dateFin = new Date();

        retrieveGraphicalElements(rootView);
        initListeners();
        commentaire.clearFocus();


        // Must run after retrieveGraphicalElements, because refreshDateDisplay skips any label
        // that is still null.
        refreshDateDisplay();

        ActivityUtility.setFragmentRootViewWidth(rootView,getActivity(),2);

        return rootView;
    }




    /************************************************************
     ***************************EXE********************************
     ************************************************************/




    private void setDateDebut(Date date){
        if (date == null)
            return;


        dateDebut = date;
        // If the new start is later than the end (for example, start 18:00 with end 09:00 on the
        // same day), the end becomes a copy of the start. The clone keeps the two fields from
        // sharing one mutable Date.
        if (dateFin == null || dateDebut.after(dateFin)){
            dateFin = (Date)date.clone();
        }
        refreshDateDisplay();
    }

    private void setDateFin(Date date){
        if (date == null)
            return;


        dateFin = date;
        // Mirrors setDateDebut: an end earlier than the start pulls the start back to a copy of
        // the new end.
        if (dateDebut == null || dateFin.before(dateDebut)){
            dateDebut = (Date)date.clone();
        }
        refreshDateDisplay();
    }


    /**
     * Both labels use the same readable format that envoyerDemande puts into the message text.
     */
    private void refreshDateDisplay(){
        if (dateDebut != null && tvDatetimeDebut != null)
            tvDatetimeDebut.setText(DateUtility.getReadableDateStringFromDate(dateDebut));
        if (dateFin != null && tvDatetimeFin != null)
            tvDatetimeFin.setText(DateUtility.getReadableDateStringFromDate(dateFin));
    }


    private void envoyerDemande(){

        Parameters params = Parameters.getInstance();

        String dateDebutStr = DateUtility.getReadableDateStringFromDate(dateDebut);
        String dateFinStr = DateUtility.getReadableDateStringFromDate(dateFin);
        // Produces text of the form "Une demande d'absence du <start> au <end> : <comment>", with
        // the comment copied as typed.
        String contenu = "Une demande d'absence du " + dateDebutStr + " au " + dateFinStr + " : "+commentaire.getText().toString();


        ClassSalarie salarie;
        ClassSalarieDataSource salarieDataSource = new ClassSalarieDataSource();

        salarieDataSource.open();
        // Looks up the employee by the identifier held in Parameters; only that employee's server
        // id is used, set at the message below.
        salarie = salarieDataSource.getSalarieByCle(params.getIdentifier());
        salarieDataSource.close();

        ClassMessage message = new ClassMessage(params.getIdentifier(),
                "Demandedec",
                contenu,
                "",
                "",
                "",
                "",
                false);


        message.setIdSalarieServeur(salarie.getIdSalarieServeur());


        ClassMessageDataSource datasourcemessage = new ClassMessageDataSource();
        datasourcemessage.open();
        // The message is only written to the local database here; the upload job scheduled next
        // handles sending.
        datasourcemessage.insert(message,false);
        datasourcemessage.close();

        ClassJob job = new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false,1);
        // Schedules a JSON upload job in update mode, using the activity as context.
        JobSchedulerService.schedule(job,JobSchedulerService.SCHEDULE_MODE_UPDATE,getActivity());


        // Marks the fragment level for refresh before closing it, so the screen underneath can
        // reload after the new message.
        ActivityUtility.needFragmentRefresh(fragmentLevel, (AppCompatActivity)getActivity());
        ActivityUtility.closeFragmentLevel((AppCompatActivity)getActivity(),fragmentLevel,fragmentLevel);
    }

    /*****************************************************************
     *********************LISTENERS & UI MANAGEMENT*******************
     *****************************************************************/


    private void initListeners() {

        // findViewById returns null when the layout has no btTitle, so its listener is attached
        // only when the button exists.
        if (btTitle != null){
            btTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtility.closeFragmentLevel((AppCompatActivity)getActivity(),fragmentLevel,fragmentLevel);
                }
            });
        }

        btEditDatetimeDebut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isAdded check stops a second tap from adding the same dialog fragment again
                // while it is still showing.
                if (!dialogDatetimeInputDebut.isAdded()){
                    // Opens the picker on the currently stored start date, which may already have
                    // been moved by setDateFin.
                    dialogDatetimeInputDebut.setDateSelected(dateDebut);
                    dialogDatetimeInputDebut.show(getFragmentManager(), null);
                }
            }
        });

        btEditDatetimeFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dialogDatetimeInputFin.isAdded()){
                    dialogDatetimeInputFin.setDateSelected(dateFin);
                    dialogDatetimeInputFin.show(getFragmentManager(), null);
                }
            }
        });

        commentaire.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the keyboard once the comment field loses focus.
                if (!hasFocus){
                    hideKeyboard(v);
                }
            }
        });


        bt_envoyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                envoyerDemande();
            }
        });

    }

    private void retrieveGraphicalElements(View rootView) {
        commentaire = (EditText)rootView.findViewById(R.id.editTextCom);

        btEditDatetimeDebut = (Button)rootView.findViewById(R.id.bt_edit_datetime_debut);
        btEditDatetimeFin = (Button)rootView.findViewById(R.id.bt_edit_datetime_fin);

        tvDatetimeDebut = (TextView)rootView.findViewById(R.id.tv_date_debut);
        tvDatetimeFin = (TextView)rootView.findViewById(R.id.tv_date_fin);

        btTitle = (Button)rootView.findViewById(R.id.btTitle);
        bt_envoyer =(Button)rootView.findViewById(R.id.bt_envoyer);

    }


    /**
     * Takes the window token from the given view, so the view must be attached to a window.
     */
    public void hideKeyboard(View view){
        InputMethodManager inputMethodManager =(InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /************************************************************
     ****************************CALLBACKS************************
     ************************************************************/

    @Override
    public void onDialogDatetimeInputPositiveClick(DialogDatetimeInput dialog, Date selectedDate) {


        // Compares by reference against the two fields, so a dialog that is neither instance is
        // ignored.
        if (dialog == dialogDatetimeInputDebut) {
            setDateDebut(selectedDate);
        }

        if (dialog == dialogDatetimeInputFin) {
            setDateFin(selectedDate);
        }

    }
}
