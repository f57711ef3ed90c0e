/*
 * Displays one tournée, picked by a long key, and lets the user start, end or reopen it.
 * onCreateView takes the key from the activity's intent extras on phones or from the fragment
 * arguments on tablets, and asks to close its own level when no key is found. onResume,
 * refreshFragment and onSubFragmentClosed all reload the round through refreshPortageRepasInfos,
 * which sets label colours and texts by status, shows or hides the action layout, and fills the
 * visit list and the meal total. Tapping the action layout opens a confirmation dialog; confirming
 * either runs onClick, which changes this round's status, or closes another open TYPE_REPAS round.
 * Both paths then schedule a JSON upload job and refresh the screen.
 */
package com.obtabex.etchetag.View.PortageRepas;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtabex.etchetag.Model.ClassActivite;
import com.obtabex.etchetag.Model.ClassActiviteDataSource;
import com.obtabex.etchetag.Model.ClassAgence;
import com.obtabex.etchetag.Model.ClassAgenceDataSource;
import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.ClassPlanPreviDataSource;
import com.obtabex.etchetag.Model.ClassPlanningDataSource;
import com.obtabex.etchetag.Model.ClassTournee;
import com.obtabex.etchetag.Model.ClassTourneeDataSource;
import com.obtabex.etchetag.Model.ClassUpload;
import com.obtabex.etchetag.Model.ClassUploadDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Model.PlanPreviInfo;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.View.Adapters.AdapterPortageRepas;

import java.util.List;
import java.util.ListIterator;

/**
 * Also serves as the positive-button listener of its own confirmation dialog, and as a
 * RefreshableFragment that ActivityUtility can ask to reload.
 */
public class FragmentPortageRepasDetail extends Fragment  implements DialogInterface.OnClickListener, ActivityUtility.RefreshableFragment
{
    private static final String LOG_TAG = FragmentPortageRepasDetail.class.getSimpleName();

    /**
     * Bundle key for the round key; createBundleWithCleTournee writes it and onCreateView reads
     * it.
     */
    public static final String BUNDLE_CLE_TOURNEE = "bundle_cle_tournee";

    /**
     * Stays -1 unless the bundle holds "fragment_level"; it is passed to closeFragmentLevel and
     * the adapter, and onClick asks level + 1 to refresh.
     */
    private int fragmentLevel = -1;
    /**
     * A negative value means no round: onCreateView closes the level and refreshPortageRepasInfos
     * returns at once.
     */
    private long cleTournee = -1;

    @Nullable @BindView(R.id.libelleTournee) TextView tvLibelle = null;
    @Nullable @BindView(R.id.statusTournee) TextView tvStatus = null;
    @Nullable @BindView(R.id.actionTournee) LinearLayout lytActionTournee = null;
    @Nullable @BindView(R.id.actionTourneeLibelle) TextView tvActionTourneeLibelle = null;
    @Nullable @BindView(R.id.btTitle) Button btTitle = null;
    @Nullable @BindView(R.id.totalRepas) TextView tvTotalRepas = null;

    /**
     * Reread from Parameters on every refresh; when true, the reopen action stays hidden for ended
     * rounds, and starting a round also declares the start of each planned visit.
     */
    private boolean modeRepas = false;
    private int Totalrepas = 0;
    @Nullable @BindView(R.id.listVisites) RecyclerView lvVisites = null;
    private AdapterPortageRepas mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Replaced on every refresh; onClick hands this last loaded list to declareStartRepas.
     */
    private List<PlanPreviInfo> planPreviList;

    /**
     * Null until a refresh finds the round; both action handlers return early while it is null.
     */
    private ClassTournee repasInfos = null;
    /**
     * Overwritten for each visit inside declareStartRepas and passed on with that visit.
     */
    private ClassActivite mActivite = null;

    /**
     * Builds the arguments a tablet host passes in, since tablets read getArguments() rather than
     * the intent extras.
     */
    public static Bundle createBundleWithCleTournee(long vCleTournee)
    {
        Bundle bundle = new Bundle(); bundle.putLong(BUNDLE_CLE_TOURNEE, vCleTournee); return bundle;
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_portage_repas_detail, container, false);
        ButterKnife.bind(this, rootView);

        Bundle objectBundle = null;
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Phones read the keys from the hosting activity's intent; tablets read the fragment
        // arguments and also colour the banner.
        if (!ActivityUtility.isTablet(activity)) objectBundle = getActivity().getIntent().getExtras();
        else
        {
            objectBundle = getArguments();
            RelativeLayout mbandeau = rootView.findViewById(R.id.bandeau);

            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            displayFunctionsDataSource.open();
            // The banner colour comes from the display function registered under "portageRepas".
            int icolor = displayFunctionsDataSource.getDisplayFunctionByName("portageRepas").getColor();
            mbandeau.setBackgroundDrawable(new ColorDrawable(icolor));
            displayFunctionsDataSource.close();
        }

        if (objectBundle != null)
        {
            if (objectBundle.containsKey("fragment_level")) fragmentLevel = objectBundle.getInt("fragment_level");
            if (objectBundle.containsKey(BUNDLE_CLE_TOURNEE)) { cleTournee = objectBundle.getLong(BUNDLE_CLE_TOURNEE); }
        }

        // Execution goes on after the close request, so listeners are still set on the view that
        // gets returned.
        if (cleTournee < 0)
        {
            Log.e("etchetag", LOG_TAG+" / onCreateView : cleTournee is null or empty --> close fragment");
            ActivityUtility.closeFragmentLevel(activity, fragmentLevel, fragmentLevel);
        }

        initListeners();
        ActivityUtility.setFragmentRootViewWidth(rootView, getActivity(), 2);

        return rootView;
    }

    /**
     * Both bound views are optional, so each listener is set only when its view exists in the
     * inflated layout.
     */
    private void initListeners()
    {
        if (btTitle != null) btTitle.setOnClickListener((View v) ->
        {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            // The back title button closes just this fragment's level, passed as both the first
            // and the last level.
            ActivityUtility.closeFragmentLevel(activity, fragmentLevel, fragmentLevel);
        });
        if (lytActionTournee != null) lytActionTournee.setOnClickListener((View v) -> { onActionPortageRepasClick(); });
    }

    /**
     * Order matters: the round is loaded first because its status drives every view below, then
     * the visit list and total are loaded and bound.
     */
    private void refreshPortageRepasInfos()
    {
        if (cleTournee < 0) return;
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        Parameters parameters = Parameters.getInstance();
        modeRepas = parameters.getPortageRepasModeScan();

        ClassTourneeDataSource repasDataSource = new ClassTourneeDataSource();
        repasDataSource.open();
        repasInfos = repasDataSource.getTourneeFromCleTournee(cleTournee);
        repasDataSource.close();

        // When the key matches no round, the method returns before touching any view, so the
        // screen keeps whatever it showed before.
        if (repasInfos == null)
        {
            Log.e("etchetag", LOG_TAG+" / onCreateView : repas not found --> close fragment");
            return;
        }

        int repasStatus = repasInfos.getStatus();

        if (tvLibelle != null)
        {
            tvLibelle.setText(repasInfos.getLibelle());

            // Title colour by status: not started dark, started orange, ended green, any other
            // value dark.
            switch (repasStatus)
            {
                case ClassTournee.STATUS_NOT_STARTED: tvLibelle.setTextColor(activity.getResources().getColor(R.color.dark)); break;
                case ClassTournee.STATUS_STARTED: tvLibelle.setTextColor(activity.getResources().getColor(R.color.orange)); break;
                case ClassTournee.STATUS_ENDED: tvLibelle.setTextColor(activity.getResources().getColor(R.color.green)); break;
                default: tvLibelle.setTextColor(activity.getResources().getColor(R.color.dark)); break;
            }
        }

        if (tvStatus != null)
        {
            switch (repasStatus)
            {
                case ClassTournee.STATUS_NOT_STARTED:
                {
                    tvStatus.setTextColor(activity.getResources().getColor(R.color.dark));
                    // Example: a round planned for a given day at 08:00 shows "Début prévu le
                    // <day> à 08:00", with date and time in bold.
                    String toDisplay = "Début prévu le <b>" + repasInfos.getDebutTheoriqueReadableDateString();
                    toDisplay += "</b> à <b>" + repasInfos.getDebutTheoriqueReadableTimeString();
                    toDisplay += "</b>";
                    tvStatus.setText(Html.fromHtml(toDisplay));
                }
                break;
                case ClassTournee.STATUS_STARTED:
                {
                    tvStatus.setTextColor(activity.getResources().getColor(R.color.dark));
                    String debutReelDate = repasInfos.getDebutReelReadableDateString();
                    String debutReelTime = repasInfos.getDebutReelReadableTimeString();
                    String toDisplay = "<font color=\"#FF7E00\">Démarrée</font> le <b>" + debutReelDate + "</b> à <b>" + debutReelTime + "</b>";
                    tvStatus.setText(Html.fromHtml(toDisplay));
                }
                break;
                case ClassTournee.STATUS_ENDED:
                {
                    tvStatus.setTextColor(activity.getResources().getColor(R.color.green));
                    String toDisplay ="Terminée";
                    tvStatus.setText(Html.fromHtml(toDisplay));
                }
                break;
                default: break;
            }
        }

        // Not started: visible only if couldBeStarted(). Started: always visible. Ended: visible
        // only if couldBeReOpened() and modeRepas is false. Any other status leaves the visibility
        // unchanged.
        if (lytActionTournee != null)
        {
            switch (repasStatus)
            {
                case ClassTournee.STATUS_NOT_STARTED:
                {
                    if (repasInfos.couldBeStarted()) lytActionTournee.setVisibility(View.VISIBLE);
                    else lytActionTournee.setVisibility(View.GONE);
                }
                break;
                case ClassTournee.STATUS_STARTED: lytActionTournee.setVisibility(View.VISIBLE); break;
                case ClassTournee.STATUS_ENDED:
                    if (repasInfos.couldBeReOpened() && (!modeRepas)) lytActionTournee.setVisibility(View.VISIBLE);
                    else lytActionTournee.setVisibility(View.GONE);
                    break;
                default: break;
            }
        }
        if (tvActionTourneeLibelle != null)
        {
            switch (repasStatus)
            {
                case ClassTournee.STATUS_NOT_STARTED:
                    tvActionTourneeLibelle.setText("Démarrer portage repas");
                    break;
                case ClassTournee.STATUS_STARTED:
                    tvActionTourneeLibelle.setText("Terminer portage repas");
                    break;
                case ClassTournee.STATUS_ENDED:
                    tvActionTourneeLibelle.setText("Reprendre portage repas");
                    break;
                default:
                    break;
            }
        }

        ClassPlanPreviDataSource mPlanprevi = new ClassPlanPreviDataSource();
        mPlanprevi.open();

        // Visits are loaded for this round and the current identifier, and the total is computed
        // from that same list, so list and total always match.
        planPreviList = mPlanprevi.getPlanPreviInfoByCleTournee(cleTournee, parameters.getIdentifier());
        Totalrepas = mPlanprevi.getTotalRepasValuesComplementTournee(planPreviList);
        mPlanprevi.close();

        if (lvVisites != null)
        {
            // The adapter is built only once, with the first list, round, mode and level; later
            // refreshes pass only the new list through setListePlanPrevi.
            if (mAdapter == null)
            {
                mAdapter = new AdapterPortageRepas(activity, planPreviList, repasInfos, modeRepas, fragmentLevel);
                lvVisites.setHasFixedSize(true);
                layoutManager = new LinearLayoutManager(activity);
                lvVisites.setLayoutManager(layoutManager);
                lvVisites.setAdapter(mAdapter);
            }
            else {mAdapter.setListePlanPrevi(planPreviList);}

        }
        if (tvTotalRepas != null){tvTotalRepas.setText("Total repas : " + Totalrepas);}
    }

    /**
     * Reloading on every resume keeps the screen current after other screens change the round or
     * its visits.
     */
    @Override public void onResume()
    {
        super.onResume();
        refreshPortageRepasInfos();
    }

    /**
     * Builds the confirmation for the current status. When showCloseTournee stays true, "valider"
     * routes to onClick. Otherwise "Confirmer" closes the open round found by
     * getOpenedGenericTourneeByTypes with type 6, not this one. When this round cannot be started
     * today, only a dismiss button is shown.
     */
    private void onActionPortageRepasClick()
    {
        if (repasInfos == null) return;
        String message = "";
        String confirmDlgTitle = "";
        AlertDialog.Builder builder = null;
        boolean showCloseTournee = true;
        int repasStatus = repasInfos.getStatus();

        switch (repasStatus)
        {
            case ClassTournee.STATUS_NOT_STARTED:
                // A round that cannot start today only gets an informational dialog with a cancel
                // button, and nothing is changed.
                if (!repasInfos.couldBeStarted())
                {
                    confirmDlgTitle = "Démarrer le portage repas";
                    message = "Le portage repas '" + repasInfos.getLibelle() + "' ne peux pas être démarrée aujourd'hui";
                    new AlertDialog.Builder(getActivity(), R.style.SimpleDialog).setMessage(message).setTitle(confirmDlgTitle)
                            .setNegativeButton(R.string.annuler, null).create().show();
                    return;
                }
                else
                {
                    ClassTourneeDataSource tournnesDataSource = new ClassTourneeDataSource();
                    tournnesDataSource.open();
                    // Looks for another open round of the same type, which blocks starting this
                    // one.
                    boolean enCours = tournnesDataSource.checkOpenedTourneeByTypes(repasInfos.getTypeTournee());
                    tournnesDataSource.close();
                    Log.v("etchetag", "en cours : " + enCours);

                    // With showCloseTournee false, "Confirmer" closes the round already open
                    // instead of starting this one; the user has to tap again to start it.
                    if (enCours) {
                        confirmDlgTitle = "Démarrer le portage repas";
                        message = "Vous avez déjà un portage repas en cours, vous devez le fermer avant de pouvoir en démarrer un nouveau. Souhaitez-vous confirmer sa fermeture ?";
                        showCloseTournee = false;
                    }
                    else{
                        confirmDlgTitle = "Démarrer le portage repas";
                        message += "Démarrer le portage repas '" + repasInfos.getLibelle() + "' ?";
                    }
                }
                break;

            case ClassTournee.STATUS_STARTED:
                confirmDlgTitle = "Terminer le portage repas";
                message += "Terminer le portage repas '" + repasInfos.getLibelle() + "' ?";
                break;

            case ClassTournee.STATUS_ENDED:
                confirmDlgTitle = "Reprendre le portage repas";
                message += "Reprendre le portage repas " + " '" + repasInfos.getLibelle() + "' ?";

                ClassTourneeDataSource tournneesDataSource = new ClassTourneeDataSource();
                tournneesDataSource.open();
                // Only TYPE_REPAS rounds are checked here; when none is open, "valider" lets
                // onClick reopen this round.
                ClassTournee enCours = tournneesDataSource.getOpenedGenericTourneeByTypes(new int[]{ClassTournee.TYPE_REPAS});
                tournneesDataSource.close();

                if (enCours == null)
                {
                    showCloseTournee = true;
                }
                else {
                    confirmDlgTitle = "Reprendre le portage repas";
                    message = "Vous avez déjà un portage repas en cours, vous devez le fermer avant de pouvoir en démarrer un nouveau.Souhaitez-vous confirmer sa fermeture ?";
                    showCloseTournee = false;
                }

                break;
            // Unknown status: no dialog is shown.
            default: return;
        }

        builder = new AlertDialog.Builder(getActivity(), R.style.SimpleDialog);
        builder.setMessage(message)
                .setTitle(confirmDlgTitle);

        if (showCloseTournee) {
            builder.setPositiveButton(R.string.valider, this)
                    .setNegativeButton(R.string.annuler, null);
        }else {
            builder.setPositiveButton("Confirmer", (dialogInterface, id2) -> {
                Parameters parameters = Parameters.getInstance();
                ClassTourneeDataSource tournneesDataSource = new ClassTourneeDataSource();
                tournneesDataSource.open();
                // The open round is looked up again when the user taps, so the round closed is the
                // one open at that moment.
                ClassTournee enCours = tournneesDataSource.getOpenedGenericTourneeByTypes(new int[]{ClassTournee.TYPE_REPAS});
                // Closes only when a round is found and its key is greater than 0; the toast below
                // appears either way.
                if ((enCours != null) && (enCours.getCleTournee() > 0)) { tournneesDataSource.closeGenericTourneeByCleTourneeAndType(enCours.getCleTournee(), parameters.getIdentifier(),modeRepas, enCours.getTypeTournee());
            }
            Toast.makeText(getContext(), "Portage repas en cours terminé", Toast.LENGTH_SHORT).show();
            tournneesDataSource.close();

            // An upload record is queued only for a round that was found, but the upload job is
            // scheduled in every case.
            if (enCours != null) {
                ClassUploadDataSource upds = new ClassUploadDataSource();
                upds.open();
                upds.add(ClassUpload.DATATYPE_TOURNEE_REALISEE, enCours.getCleTournee());
                upds.close();
            }
            ClassJob lJob = new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1);
            JobSchedulerService.schedule(lJob, JobSchedulerService.SCHEDULE_MODE_UPDATE, getContext());

            refreshPortageRepasInfos();
        }).setNegativeButton("Annuler", null);
        }
        AlertDialog dialog = builder.create(); dialog.show();
    }

    /**
     * Runs only as the "valider" button of a dialog built with showCloseTournee true; which button
     * was pressed is not checked.
     */
    @Override public void onClick(DialogInterface dialog, int which)
    {
        if (repasInfos == null) return;
        ClassPlanningDataSource pds = new ClassPlanningDataSource();
        ClassTourneeDataSource tournneesDataSource = new ClassTourneeDataSource();

        pds.open();
        tournneesDataSource.open();

        ClassAgenceDataSource ads = new ClassAgenceDataSource();
        ads.open();
        ClassAgence agence = ads.getMyAgence();
        ads.close();
        // With no agency on record, the method is taken from getFromInt(-1).
        ClassAgence.MethodeGestionComplement lMethodeGestionComplement = agence==null?ClassAgence.MethodeGestionComplement.getFromInt(-1):agence.getMethodGestionComplement();

        Log.v("etchetag",LOG_TAG+ " "+repasInfos.getStatus());

        switch (repasInfos.getStatus())
        {
            case ClassTournee.STATUS_NOT_STARTED:
                // Checked again at click time: if another round of the same type is open, a toast
                // is shown and nothing is started.
                boolean enCours = tournneesDataSource.checkOpenedTourneeByTypes(repasInfos.getTypeTournee());
                    if (enCours) { Toast.makeText(getActivity(), "Vous avez déjà un Portage repas en cours", Toast.LENGTH_LONG).show(); } else { tournneesDataSource.startGenericTournee(cleTournee);
                    // In modeRepas, every visit in planPreviList from the last refresh is declared
                    // started, in list order.
                    if (modeRepas) {
                        Log.v("etchetag",LOG_TAG+ " Not Started modeRepas : "+modeRepas);
                        declareStartRepas(planPreviList, pds, lMethodeGestionComplement, modeRepas);
                    }
                }
                break;

            case ClassTournee.STATUS_STARTED:
                Parameters parameters = Parameters.getInstance();
                Log.v("etchetag",LOG_TAG+ " Started modeTournee : "+1);
                tournneesDataSource.closeGenericTourneeByCleTourneeAndType(repasInfos.getCleTournee(), parameters.getIdentifier(),modeRepas, repasInfos.getTypeTournee());
                break;
            case ClassTournee.STATUS_ENDED:
                // Reopens this round, with its own type as the only type in the array.
                tournneesDataSource.reOpenGenericTourneeByCleTourneeAndTypes(repasInfos.getCleTournee(),new int[]{repasInfos.getTypeTournee()});
                break;
        }
        // The planning source is opened before the switch and closed only here because
        // declareStartRepas uses it inside the switch.
        tournneesDataSource.close();
        pds.close();

        // The upload record is queued for every status, including a start that was blocked by an
        // open round.
        ClassUploadDataSource upds = new ClassUploadDataSource();
        upds.open();
        upds.add(ClassUpload.DATATYPE_TOURNEE_REALISEE, repasInfos.getCleTournee());
        upds.close();
        ClassJob lJob = new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1);
        JobSchedulerService.schedule(lJob, JobSchedulerService.SCHEDULE_MODE_UPDATE, getContext());

        // Refreshing here reloads the new status, so the action label and visibility change right
        // away.
        refreshPortageRepasInfos();

        // Asks the fragment one level deeper to reload, since the round's change can affect what
        // it shows.
        ActivityUtility.needFragmentRefresh(fragmentLevel + 1, (AppCompatActivity) getActivity());
    }


    /**
     * Does nothing for a null list. For each visit it looks up the activity by server id, then
     * declares an automatic start. The last argument is the visit's 0-based position (first visit
     * 0, second 1), and the complement flag is true when the method's intValue is 2 or more.
     */
    public void declareStartRepas(List<PlanPreviInfo> planPreviList,ClassPlanningDataSource pds,ClassAgence.MethodeGestionComplement lMethodeGestionComplement, boolean modeTournee) {
        if (planPreviList != null) {
        Parameters parameters = Parameters.getInstance();

        ListIterator<PlanPreviInfo> iterator = planPreviList.listIterator();
        int iteratorPlanPrevi = 0;
        while (iterator.hasNext()) {
            PlanPreviInfo ppi = iterator.next();
            Log.v("etchetag", LOG_TAG + " modeTournee : " + ppi.getClePlanPrevi());
            Log.v("etchetag", LOG_TAG + " modeTournee : " + ppi.status);

            // A data source is opened and closed for each visit around this one lookup.
            ClassActiviteDataSource mActiviteDataSource = new ClassActiviteDataSource();
            mActiviteDataSource.open();
            mActivite =mActiviteDataSource.getByIdServer(ppi.getIdActivite());
            mActiviteDataSource.close();

            pds.declareStartOfInterventionTourneeAuto(ppi.getClePlanPrevi(), ppi.cleUsager, ppi.getIdUsagerServeur(), parameters.getIdentifier(), getContext(),
                    parameters.getActesPrecoches(), parameters.isHeuresContiguesIntervalActive(ppi.getDateDeb()), (lMethodeGestionComplement.intValue >= 2),mActivite,modeTournee,iteratorPlanPrevi);
                    iteratorPlanPrevi += 1;
                }
            }
    }

    /**
     * Reloads when a child fragment closes, since it may have changed the round or its visits.
     */
    @Override public void onSubFragmentClosed()
    {
        refreshPortageRepasInfos();
    }

    @Override public void refreshFragment()
    {
        refreshPortageRepasInfos();
    }
}
