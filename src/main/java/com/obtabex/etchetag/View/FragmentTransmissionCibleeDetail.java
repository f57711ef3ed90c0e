/*
 * Shows one targeted transmission: the user's label, its list of DAR entries, and buttons to add a
 * DAR or close the transmission. onCreateView reads the ids from the intent extras on a phone or
 * from the fragment arguments on a tablet. It then loads the record into transmissionCiblee and
 * attaches the list adapter. That loaded record drives the visibility of the add and close
 * controls and the close menu item. onResume and refreshFragment reload both the list and the
 * record. onStop marks every DAR of the transmission as read and flags fragment levels for
 * refresh. Closing writes to the database and then schedules a JSON upload job.
 */
package com.obtabex.etchetag.View;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassSalarie;
import com.obtabex.etchetag.Model.ClassSalarieDataSource;
import com.obtabex.etchetag.Model.ClassTransmissionCiblee;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeDarDataSource;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.View.Adapters.AdapterTransmissionCibleeDetailList;
import com.obtabex.etchetag.View.TransmissionCibleeDarOptions.ActivityTransmissionCibleeDarOptions;
import com.obtabex.etchetag.View.TransmissionCibleeDarOptions.FragmentTransmissionCibleeDarOptions;

/**
 * Implementing RefreshableFragment lets ActivityUtility call refreshFragment when this level is
 * flagged, and onSubFragmentClosed when the child fragment opened at fragmentLevel + 1 goes away.
 */
public class FragmentTransmissionCibleeDetail extends Fragment implements ActivityUtility.RefreshableFragment {

    private static final String LOG_TAG = FragmentTransmissionCibleeDetail.class.getSimpleName();

    private View rootView;
    private TextView tv_nom_prenom_usager ;
    private ListView liste_dar;
    private AdapterTransmissionCibleeDetailList adapterDarList;
    /**
     * -1 marks "no id received"; onCreateView treats any value <= 0 as missing and asks
     * ActivityUtility to close this level.
     */
    private Long tcId = -1L;
    private Long tcServerId = -1L;
    private ImageButton bt_ajout_dar ;
    /**
     * Position of this fragment in the level stack: closing uses it directly, the DAR options
     * child is opened at fragmentLevel + 1, and setAllDarAsRead flags fragmentLevel - 1 for
     * refresh.
     */
    private int fragmentLevel = -1;
    /**
     * Reset to the tablet flag in onCreateView; only when true does the add button stay
     * highlighted while the child fragment is open.
     */
    private boolean isSelectable = true;
    private ImageButton btCloturer;
    private Button btTitle;
    private ClassTransmissionCiblee transmissionCiblee;
    /**
     * Defaults to true when the bundle has no "modeAction" key; false hides the add and close
     * buttons and the close menu item.
     */
    private boolean modeAction = true;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_transmission_ciblee_detail, container, false);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Bundle objectBundle ;
        // On a phone the fragment sits in its own activity, so its inputs come from that
        // activity's intent; on a tablet they are passed as fragment arguments.
        if (!ActivityUtility.isTablet(activity)){
            objectBundle = activity.getIntent().getExtras();
        }else{
            objectBundle = getArguments();
        }
        if (objectBundle != null) {

            if ( objectBundle.containsKey("fragment_level")){
                fragmentLevel = objectBundle.getInt("fragment_level");
            }
            if ( objectBundle.containsKey("idServer")) {
                tcServerId = objectBundle.getLong("idServer");
            }
            if ( objectBundle.containsKey("idTc")) {
                tcId = objectBundle.getLong("idTc");
            }
            if ( objectBundle.containsKey("modeAction")) {
                modeAction = objectBundle.getBoolean("modeAction");
            }
        }
        // closeFragmentLevel is not followed by a return, so the steps below still run with tcId
        // at its sentinel value.
        if (tcId <= 0) { // If parameter not found
            Log.e("etchetag", LOG_TAG + " / onCreateView : cleTransCibleeAppliExt not found in bundle --> should not happen");
            ActivityUtility.closeFragmentLevel(activity, fragmentLevel, fragmentLevel) ;
        }
        setHasOptionsMenu(true);

        retrieveGraphicalElements(rootView);

        initListeners();

        // Loads transmissionCiblee before the view is returned; onCreateOptionsMenu and
        // showAddDarForTcId read that field.
        refreshTransmissionCibleeData();

        // The adapter is built only when the layout contains the list, so refreshListeDar checks
        // it for null.
        if(liste_dar != null){
            adapterDarList = new AdapterTransmissionCibleeDetailList(activity, tcId);
            liste_dar.setAdapter(adapterDarList);
        }

        ActivityUtility.setFragmentRootViewWidth(rootView,getActivity(),2);
        isSelectable = ActivityUtility.isTablet(activity);

        // Rename according to parameters
        final Parameters p = Parameters.getInstance();
        // When the layout has a title button, the title goes on it with a "< " prefix and a click
        // closes this level; otherwise the activity title is set.
        if(btTitle != null) {
            btTitle.setText("< " + p.getRenameTC() + " détail");
        }else{
            activity.setTitle(p.getRenameTC() + " détail");
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.actionbar_menu_transmission_ciblee_detail, menu);

        MenuItem closureAction = menu.findItem(R.id.action_cloturer);
        if (closureAction != null){
            // Shown only for an open transmission in action mode; getTransmissionCibleeEstCloturee
            // returns true for a record that failed to load, so the item is hidden then too.
            closureAction.setVisible(!getTransmissionCibleeEstCloturee() && modeAction);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so that DARs added in the child fragment appear when the user
        // comes back.
        refreshListeDar();
        refreshTransmissionCibleeData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A positive count means at least one DAR changed to read, so this level is flagged;
        // setAllDarAsRead itself already flagged the parent level.
        if ( setAllDarAsRead() > 0){
            ActivityUtility.needFragmentRefresh(fragmentLevel, (AppCompatActivity) getActivity());
        }
    }

    private void retrieveGraphicalElements(View rootView) {
        btTitle             =  (Button) rootView.findViewById (R.id.btTitle);
        tv_nom_prenom_usager  = (TextView)  rootView.findViewById(R.id.nom_prenom_usager);
        liste_dar           =  (ListView)   rootView.findViewById(R.id.liste_dar);
        bt_ajout_dar        = (ImageButton) rootView.findViewById(R.id.bt_ajout_dar);
        btCloturer          = (ImageButton) rootView.findViewById(R.id.btCloturer);
    }

    private void initListeners() {
        if(btCloturer != null) {
            btCloturer.setOnClickListener(v -> showCloturerDialog());
        }

        if(btTitle != null) {
            btTitle.setOnClickListener(v -> {
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                ActivityUtility.closeFragmentLevel(activity, fragmentLevel, fragmentLevel);
            });
        }
    }

    /**
     * Each call opens the data source, reads the record by tcId and closes it again. A missing
     * record closes this level, but the method still goes on to update the views below.
     */
    public void refreshTransmissionCibleeData() {

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if ( activity == null){ return; }

        ClassTransmissionCibleeDataSource transmissionCibleeDS = new ClassTransmissionCibleeDataSource();
        transmissionCibleeDS.open();
        transmissionCiblee = transmissionCibleeDS.getTransmissionCibleeInfoByTcId ( tcId );
        transmissionCibleeDS.close();
        if ( transmissionCiblee == null ) {
            Log.e("etchetag", LOG_TAG + " / refreshTransmissionCibleeData : transmissionCiblee info not found --> should not happen") ;
            ActivityUtility.closeFragmentLevel(activity, fragmentLevel, fragmentLevel) ;
        }

        if ( tv_nom_prenom_usager != null){
            String nomPrenomUsagerStr = "";
            if ( transmissionCiblee != null){
                nomPrenomUsagerStr= transmissionCiblee.getLibelleUsager();
            }
            // Both a null label and an empty label fall back to "Inconnu"; the same fallback is
            // used when the record is missing.
            if ( nomPrenomUsagerStr == null || nomPrenomUsagerStr.length()<= 0){
                nomPrenomUsagerStr = "Inconnu";
            }

            tv_nom_prenom_usager.setText(nomPrenomUsagerStr);
        }

        if (!modeAction){
            bt_ajout_dar.setVisibility(View.GONE);
            if (btCloturer != null){ btCloturer.setVisibility(View.GONE); }
        }else{
            if ( bt_ajout_dar != null ) {
                // Adding is allowed only for a loaded record that is neither closed nor deleted.
                // Otherwise the button becomes INVISIBLE, so it keeps its space, and its listener
                // is removed.
                if ( (transmissionCiblee != null) && (transmissionCiblee.getEstCloture()== false) && (transmissionCiblee.getEstSupprime()== false) ) {
                    bt_ajout_dar.setVisibility(View.VISIBLE);
                    bt_ajout_dar.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            showAddDarForTcId(tcId);
                        }
                    });
                } else {
                    bt_ajout_dar.setVisibility(View.INVISIBLE);
                    bt_ajout_dar.setOnClickListener(null);
                }
            }
            if (btCloturer != null){
                // Same condition as the add button, but the close button becomes GONE rather than
                // INVISIBLE.
                if ( (transmissionCiblee != null) && (transmissionCiblee.getEstCloture()== false) && (transmissionCiblee.getEstSupprime()== false) ) {
                    btCloturer.setVisibility(View.VISIBLE);
                } else {
                    btCloturer.setVisibility(View.GONE);
                }
            }
        }
    }

    public void refreshListeDar() {

        Activity activity = getActivity();
        if ( activity == null){ return; }

        // The adapter is present only if the layout has the list; a negative tcId means no
        // transmission was identified.
        if ( (adapterDarList != null) && (tcId >=0) )  {
            adapterDarList.refreshWithTcId ( tcId );
        }
    }

    /**
     * Returns the count reported by setAllReadForIdTransCiblee. The parent level is flagged on
     * every call, whatever that count is.
     */
    public int setAllDarAsRead ( ) {
        ClassTransmissionCibleeDarDataSource darDS = new ClassTransmissionCibleeDarDataSource();
        darDS.open();
        int result = darDS.setAllReadForIdTransCiblee ( tcId ) ;
        darDS.close();
        ActivityUtility.needFragmentRefresh(fragmentLevel-1, (AppCompatActivity) getActivity());
        return result;
    }

    /**
     * Dereferences transmissionCiblee for cleCible, so the record must have been loaded. The child
     * receives tcId and cleCible and opens one level deeper.
     */
    public void showAddDarForTcId( long tcId ){

        if(isSelectable && bt_ajout_dar != null) {
            // Highlight only; onSubFragmentClosed clears it when the child closes.
            bt_ajout_dar.setSelected(true);
        }

        Bundle objectbunble = new Bundle();
        objectbunble.putLong("tcId", tcId);
        objectbunble.putString("cleCible", transmissionCiblee.getCleCible());

        ActivityUtility.showFragmentWithBundle ( objectbunble, (AppCompatActivity) getActivity(), ActivityTransmissionCibleeDarOptions.class, FragmentTransmissionCibleeDarOptions.class, false, true, fragmentLevel + 1, true);

    }

    private void showCloturerDialog() {
        FragmentActivity activity = getActivity();
        if(activity == null){
            return;
        }

        // The positive button closes the transmission and flags this level for refresh; "Annuler"
        // has no listener and only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.SimpleDialog);
        builder.setMessage("Cloturer la transmission ciblée")
                .setTitle("Cloturer");


        builder.setPositiveButton("Cloturer", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                cloturerTransmissionCiblee();
                ActivityUtility.needFragmentRefresh(fragmentLevel, (AppCompatActivity) getActivity());
            }
        });
        builder.setNegativeButton("Annuler", null);
        AlertDialog confirmDialog = builder.create();
        confirmDialog.show();
    }

    /**
     * Runs only for a loaded record with a positive database id; otherwise it logs and changes
     * nothing.
     */
    public void cloturerTransmissionCiblee() {
        // Récupérer l'ID de la transmission ciblée
        if ( transmissionCiblee == null){
            Log.e("etchetag", LOG_TAG + " / cloturerTransmissionCiblee : transmissionCiblee invalide --> should not happen");
            return;
        }
        long id = transmissionCiblee.getId();
        if ( id <= 0){
            Log.e("etchetag", LOG_TAG + " / cloturerTransmissionCiblee : id invalide --> should not happen");
            return;
        }

        // Récupérer l'identifiant du salarié pour la clôture
        final Parameters parameters = Parameters.getInstance();


        ClassSalarieDataSource salarieDataSource = new ClassSalarieDataSource();
        salarieDataSource.open();
        // The current employee is looked up by the identifier held in Parameters. If no match is
        // found, empty strings are passed as the name and first name of whoever closed it.
        ClassSalarie me = salarieDataSource.getSalarieByCle(parameters.getIdentifier());
        salarieDataSource.close();

        ClassTransmissionCibleeDataSource transmissionCibleeDataSource = new ClassTransmissionCibleeDataSource();
        transmissionCibleeDataSource.open();
        int nbUpdate = transmissionCibleeDataSource.cloturerTransmissionById(id, me != null ? me.getNom() : "", me != null ? me.getPrenom() : "");
        transmissionCibleeDataSource.close();

        // The in-memory flag becomes true only if at least one row was updated. The add button is
        // hidden in every case that reaches this point.
        transmissionCiblee.setEstCloture(nbUpdate > 0);
        if(bt_ajout_dar != null) {
            bt_ajout_dar.setVisibility(View.GONE);
        }

        // Planifier une synchronisation après la clôture
        ClassJob lJob = new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1);
        // Queues an upload after the local change so the closure is sent on the next
        // synchronisation.
        JobSchedulerService.schedule(lJob, JobSchedulerService.SCHEDULE_MODE_UPDATE, getActivity());
    }

    /**
     * A record that was not loaded counts as closed, which hides the close action.
     */
    public boolean getTransmissionCibleeEstCloturee() {
        if (transmissionCiblee == null){ return true ; }
        return transmissionCiblee.getEstCloture();
    }

    @Override
    public void onSubFragmentClosed() {
        if(bt_ajout_dar != null) {
            bt_ajout_dar.setSelected(false);
        }
    }

    /**
     * Same order as onResume: list first, then record and button states.
     */
    @Override
    public void refreshFragment() {
        refreshListeDar();
        refreshTransmissionCibleeData();
    }
}
