/*
 * Shows the action page of a detail pager, either for a beneficiary alone (usager mode) or for one
 * planning slot (planning mode). It picks which blocks are visible from the global Parameters, the
 * local agency, and the planning type and status. It fills the counters for acts, tasks and
 * targeted transmissions from local data sources, and each click opens the matching screen one
 * fragment level deeper. onCreateView and update both run hideViews before the refresh methods,
 * because each refresh reads the visibility that hideViews just set. The two history blocks reach
 * the REST service only when no successful sync is recorded for that usager within
 * SEC_BETWEEN_SYNC. In that case they replace the local rows and then open the history screen, and
 * their progress and error dialogs share alertBuilder.
 */
package com.obtabex.etchetag.View.DetailPlanningUsagerSubFragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.obtabex.etchetag.Model.ClassActeHistorique;
import com.obtabex.etchetag.Model.ClassActeHistoriqueDataSource;
import com.obtabex.etchetag.Model.ClassActes;
import com.obtabex.etchetag.Model.ClassActesDataSource;
import com.obtabex.etchetag.Model.ClassActivite;
import com.obtabex.etchetag.Model.ClassActiviteDataSource;
import com.obtabex.etchetag.Model.ClassAgence;
import com.obtabex.etchetag.Model.ClassAgenceDataSource;
import com.obtabex.etchetag.Model.ClassFicheMissionNatureAideDataSource;
import com.obtabex.etchetag.Model.ClassPlanning;
import com.obtabex.etchetag.Model.ClassTacheHistorique;
import com.obtabex.etchetag.Model.ClassTacheHistoriqueDataSource;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeCibleDataSource;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeDataSource;
import com.obtabex.etchetag.Model.ClassUsager;
import com.obtabex.etchetag.Model.DomatelRest.DomatelRestService;
import com.obtabex.etchetag.Model.Dome.DomeModule;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Model.PlanPreviInfo;
import com.obtabex.etchetag.Model.ClassPlanPrevi;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.View.Actes.ActesFragment;
import com.obtabex.etchetag.View.Actes.ActivityActes;
import com.obtabex.etchetag.View.ActesHistoriques.ActesHistoriquesActivity;
import com.obtabex.etchetag.View.ActesHistoriques.ActesHistoriquesActivityFragment;
import com.obtabex.etchetag.View.ActivityCalendar;
import com.obtabex.etchetag.View.ActivityEditComments;
import com.obtabex.etchetag.View.Complement.ActivitySaisiesComplementaires;
import com.obtabex.etchetag.View.Complement.FragmentSaisiesComplementaires;
import com.obtabex.etchetag.View.Dome.DomeActivity;
import com.obtabex.etchetag.View.Dome.DomeFragment;
import com.obtabex.etchetag.View.DomeDocument.DomeDocumentActivity;
import com.obtabex.etchetag.View.DomeDocument.DomeDocumentFragment;
import com.obtabex.etchetag.View.DossierDeSoins.ActivityDossierOptions;
import com.obtabex.etchetag.View.DossierDeSoins.FragmentDossierOptions;
import com.obtabex.etchetag.View.FamilleIntervenantExterneUsager.FamilleIntervExtActivity;
import com.obtabex.etchetag.View.FamilleIntervenantExterneUsager.FamilleIntervExtFragment;
import com.obtabex.etchetag.View.FicheMissionListe.FicheMissionListeActivity;
import com.obtabex.etchetag.View.FicheMissionListe.FicheMissionListeActivityFragment;
import com.obtabex.etchetag.View.FragmentEditComments;
import com.obtabex.etchetag.View.FragmentPlanning;
import com.obtabex.etchetag.View.MiniForm.MiniFormModelInputListActivity;
import com.obtabex.etchetag.View.MiniForm.MiniFormModelInputListActivityFragment;
import com.obtabex.etchetag.View.Tache.CheckableTacheItem;
import com.obtabex.etchetag.View.Tache.TacheActivity;
import com.obtabex.etchetag.View.Tache.TacheListActivityFragment;
import com.obtabex.etchetag.View.TachesHistoriques.TachesHistoriquesActivity;
import com.obtabex.etchetag.View.TachesHistoriques.TachesHistoriquesActivityFragment;
import com.obtabex.etchetag.View.TransmissionCiblee.ActivityTransmissionCiblee;
import com.obtabex.etchetag.View.TransmissionCiblee.FragmentTransmissionCiblee;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the pager's UpdatableViewPagerFragment, so the pager can push a new planning slot,
 * planning and usager through update without creating a new fragment.
 */
public class DetailPlanningUsagerDetailActionSubFragment extends Fragment implements DetailPlanningUsagerPagerAdapter.UpdatableViewPagerFragment {

    private static final String LOG_TAG = DetailPlanningUsagerDetailActionSubFragment.class.getSimpleName();
    /**
     * Compared with the difference between DateUtility.getNowTimestamp() and the stored last-sync
     * value. Below it, the history screens open on local data with no network call.
     */
    private static final int SEC_BETWEEN_SYNC = 3600;

    /**
     * Depth of this fragment in the navigation stack. Each navigation opens its target at
     * fragmentLevel + 1, and onTitleClick closes from this level.
     */
    private int fragmentLevel;

    /**
     * Colour for enabled action shortcuts; hideViews applies it by planning status.
     */
    @BindColor(R.color.black)
    int black;
    /**
     * Colour for disabled action shortcuts; hideViews applies it to icons and labels together with
     * setEnabled(false).
     */
    @BindColor(R.color.lightGrey)
    int lightGrey;


    @BindView(R.id.ll_bloc_famille)
    View layoutBlocFamille;
    @BindView(R.id.ll_bloc_planning_beneficiaire)
    View layoutPlanningBeneficiaire;
    @BindView(R.id.blocFicheMission)
    View layoutBlocFicheMission;
    @BindView(R.id.blocDossierDeSoin)
    View layoutDossierDeSoin;
    @BindView(R.id.blocActesHistorique)
    View layoutActesHistorique;
    @BindView(R.id.blocTachesHistorique)
    View layoutTachesHistorique;
    @BindView(R.id.blocTransmissionCiblee)
    View layoutBlocTc;
    /**
     * Number of opened targeted transmissions for the usager. refreshTc shows it whenever the
     * usager has at least one transmission, even when the number is 0.
     */
    @BindView(R.id.textViewTCOpened)
    TextView txtTCOpened;
    @BindView(R.id.ivTransmissionsCiblees)
    ImageView ivTransmissionsCiblees;
    @BindView(R.id.txtTransmissionCiblee)
    TextView txtTransmissionCiblees;

    /**
     * Number of modified targeted transmissions. refreshTc shows it only when that number is not
     * zero.
     */
    @BindView(R.id.tvTcNew)
    TextView tvTcModif;

    @BindView(R.id.blocActions)
    View layoutBlocActions;
    @BindView(R.id.blocCommentaire)
    View layoutCommentaire;
    @BindView(R.id.tvCommentaire)
    TextView tvCommentaire;
    @BindView(R.id.ivCommentaire)
    ImageView ivCommentaire;
    @BindView(R.id.blocComplement)
    View layoutComplement;
    @BindView(R.id.tvComplement)
    TextView tvComplement;
    @BindView(R.id.ivComplement)
    ImageView ivComplement;
    @BindView(R.id.blocActes)
    View layoutActes;
    @BindView(R.id.tvActes)
    TextView tvActes;
    @BindView(R.id.ivActes)
    ImageView ivActes;
    /**
     * Holds the "done/planned +extra done" string that refreshActes builds.
     */
    @BindView(R.id.tvActesNb)
    TextView txtActesNb;
    @BindView(R.id.tvTache)
    TextView tvTache;
    @BindView(R.id.ivTache)
    ImageView ivTache;
    /**
     * Holds the same kind of string that refreshTaches builds for tasks.
     */
    @BindView(R.id.tvTacheNb)
    TextView txtTacheNb;
    @BindView(R.id.blocTache)
    View layoutTache;
    @BindView(R.id.blocDetails)
    View layoutBlocDetails;

    @BindView(R.id.blocMiniForm)
    View layoutMiniform;
    /**
     * Container for every Dome entry. hideViews hides it as a whole unless the local agency
     * reports isDome().
     */
    @BindView(R.id.blocDomeRoot)
    View blocDomeRoot;
    @BindView(R.id.blocDomeCalendar)
    View layoutDomeCalendar;
    @BindView(R.id.blocDomeLifeBook)
    View layoutDomeLifebook;
    @BindView(R.id.blocDomeDocuments)
    View layoutDomeDocuments;
    @BindView(R.id.blocDomeContacts)
    View layoutDomeContatcts;
    @BindView(R.id.blocDomeAutonomie)
    View layoutDomeAutonomie;
    @BindView(R.id.blocDomeEquipement)
    View layoutDomeEquipement;
    @BindView(R.id.blocDomeCourse)
    View layoutDomeCourse;
    @BindView(R.id.blocDomeGrilleReperage)
    View layoutDomeGrilleReperage;
    @BindView(R.id.blocEvaluationSimplifie)
    View layoutDomeEvaluationSimplifie;

    /**
     * Created in onCreateView. Each history click installs a new cancel listener on its dialog
     * that cancels the call it started.
     */
    ProgressDialog acteHistoriqueProgressDialog;
    ProgressDialog tacheHistoriqueProgressDialog;
    /**
     * The builder created last by initProgressDialog or initProgressDialogTaches. Both build it
     * with the same style, so the error dialogs look the same either way. onDestroy sets it back
     * to null.
     */
    private AlertDialog.Builder alertBuilder = null;


    /**
     * May be null. Every handler that needs it checks for null, and hideViews hides the details
     * block when it is null.
     */
    private ClassUsager usager;
    /**
     * Set only by the planning factory or by update, and stays null in usager mode, which hides
     * the action block.
     */
    private PlanPreviInfo planPreviInfo;
    private Parameters parameters;
    /**
     * Supplies the external planning key used for acts, tasks and complements. Without it the code
     * uses "-1" as the key.
     */
    private ClassPlanning planning;
    /**
     * Loaded once in onCreateView. refreshActes uses it to filter the unplanned acts.
     */
    private List<ClassActivite> activitesSalarie;
    /**
     * Built in onCreateView from Parameters and the "AuthPrefs" preferences, and used only by the
     * two history handlers.
     */
    private DomatelRestService restService;
    /**
     * Either MODE_USAGER or MODE_PLANNING, fixed by the factory that created the fragment.
     */
    private int mode;


    /**
     * Usager-mode factory. planPreviInfo and planning stay null, so hideViews hides the action
     * block and both counters are skipped.
     */
    public static DetailPlanningUsagerDetailActionSubFragment newInstance(ClassUsager usager, int fragmentLevel) {
        DetailPlanningUsagerDetailActionSubFragment fragment = new DetailPlanningUsagerDetailActionSubFragment();
        fragment.usager = usager;
        fragment.fragmentLevel = fragmentLevel;
        fragment.mode = DetailPlanningUsagerPagerAdapter.MODE_USAGER;
        return fragment;
    }

    /**
     * Planning-mode factory. All three objects are stored directly on the instance, and update can
     * replace them later.
     */
    public static DetailPlanningUsagerDetailActionSubFragment newInstance(PlanPreviInfo planPreviInfo, ClassPlanning planning, ClassUsager usager, int fragmentLevel) {
        DetailPlanningUsagerDetailActionSubFragment fragment = new DetailPlanningUsagerDetailActionSubFragment();
        fragment.usager = usager;
        fragment.fragmentLevel = fragmentLevel;
        fragment.planPreviInfo = planPreviInfo;
        fragment.planning = planning;
        fragment.mode = DetailPlanningUsagerPagerAdapter.MODE_PLANNING;
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it, and the fragment system adds the returned
        // root to the container.
        View rootView = inflater.inflate(R.layout.fragment_detail_planning_usager_details_action_sub, container, false);

        // Binding must come first, since hideViews and the refresh methods below read the bound
        // views.
        ButterKnife.bind(this, rootView);

        parameters = Parameters.getInstance();

        ClassActiviteDataSource activiteDataSource = new ClassActiviteDataSource();
        activiteDataSource.open();

        // In "all activities" act mode every activity counts. Otherwise only the activities
        // displayable for the employee do, which narrows the unplanned acts refreshActes counts.
        if (parameters.getModeAffichageActes() == ClassActes.ModeAffichage.MODE_ACTE_TOUTE_ACTIVITE) {
            activitesSalarie = activiteDataSource.getAllActivities();
        }
        else {
            activitesSalarie = activiteDataSource.getDisplayableSalarieActiviteList();
        }
        // The data source is closed right away, because only the loaded list is kept.
        activiteDataSource.close();

        // hideViews must run before the refreshes, because refreshActes, refreshTaches and
        // refreshTc each return early or hide themselves according to the visibility it set.
        hideViews();
        refreshActes();
        refreshTaches();
        refreshTc();

        // initProgressDialogTaches runs second, so its builder is the one left in alertBuilder.
        initProgressDialog();
        initProgressDialogTaches();

        restService = new DomatelRestService(parameters, getContext().getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE));

        // The transmission block label comes from Parameters and replaces the text in the layout.
        txtTransmissionCiblees.setText(Parameters.getInstance().getRenameTC());

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Clears the builder, which holds the activity passed to its constructor.
        alertBuilder = null;
        super.onDestroy();
    }


    /**
     * The dialog can be cancelled by back or by the "Annuler" button but not by touching outside.
     * dialog.cancel() fires the OnCancelListener that onActesHistoriquesClick installs, which
     * cancels the running call.
     */
    private void initProgressDialog() {
        acteHistoriqueProgressDialog = new ProgressDialog(getActivity());
        acteHistoriqueProgressDialog.setTitle("Synthèse des actes");
        acteHistoriqueProgressDialog.setMessage("En cours de chargement");
        acteHistoriqueProgressDialog.setCancelable(true);
        acteHistoriqueProgressDialog.setCanceledOnTouchOutside(false);
        acteHistoriqueProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Annuler", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertBuilder = new AlertDialog.Builder(getActivity(), R.style.SimpleDialog);
    }

    /**
     * Same setup as initProgressDialog, with the task title. Its cancel fires the listener
     * installed by onTachesHistoriquesClick.
     */
    private void initProgressDialogTaches() {
        tacheHistoriqueProgressDialog = new ProgressDialog(getActivity());
        tacheHistoriqueProgressDialog.setTitle("Synthèse des tâches");
        tacheHistoriqueProgressDialog.setMessage("En cours de chargement");
        tacheHistoriqueProgressDialog.setCancelable(true);
        tacheHistoriqueProgressDialog.setCanceledOnTouchOutside(false);
        tacheHistoriqueProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Annuler", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertBuilder = new AlertDialog.Builder(getActivity(), R.style.SimpleDialog);
    }

    /**
     * Sets the visibility of every block and the enabled look of the action shortcuts from mode,
     * usager, planPreviInfo, Parameters and the agency. It reads no counts; the refresh methods
     * fill those in afterwards.
     */
    private void hideViews() {

        // parameters is normally set in onCreateView; falling back to the singleton keeps the
        // checks below from dereferencing a null field.
        if (parameters == null) {
            parameters = Parameters.getInstance();
        }

        // An employee-time planning, or a missing usager, hides the whole details block. The
        // sub-blocks inside it then keep whatever visibility they had before.
        if (mode == DetailPlanningUsagerPagerAdapter.MODE_PLANNING && planPreviInfo != null && planPreviInfo.getTypePlanning() == ClassPlanPrevi.TYPE_PLANNING_TEMPS_SALARIE) {
            layoutBlocDetails.setVisibility(View.GONE);
        }
        else if (usager == null) {
            layoutBlocDetails.setVisibility(View.GONE);
        }
        else {
            // The family block appears when either family contacts or external workers are
            // enabled.
            layoutBlocFamille.setVisibility(parameters.isContactFamilleVisible() || parameters.isIntervExtVisible() ?
                    View.VISIBLE : View.GONE);

            // The beneficiary calendar entry only makes sense in usager mode; in planning mode it
            // is hidden.
            layoutPlanningBeneficiaire.setVisibility(mode == DetailPlanningUsagerPagerAdapter.MODE_USAGER && usager != null ? View.VISIBLE : View.GONE);

            // This only hides the block and never sets it visible, so with the option on, the
            // visibility from the layout or an earlier call stays.
            if (!parameters.getAfficheFicheMission()) {
                layoutBlocFicheMission.setVisibility(View.GONE);
            }

            // L'axe "Transmission Ciblée" est applicable uniquement sur planning standard
            if (parameters.getTCActive() && (mode == DetailPlanningUsagerPagerAdapter.MODE_USAGER || planPreviInfo.isPlanningStandard()))  {
                // In usager mode the block shows whenever the option is on. In planning mode the
                // planning must also be standard.
                layoutBlocTc.setVisibility(View.VISIBLE);
            }
            else {
                layoutBlocTc.setVisibility(View.GONE);
            }

            // Dossier de soin uniquement si usager et planPrévi standard : on l'active ou non selon option :
            layoutDossierDeSoin.setVisibility(parameters.getDossierInfirmerActive() &&
                    (mode != DetailPlanningUsagerPagerAdapter.MODE_PLANNING || planPreviInfo.isPlanningStandard()) && usager != null
                    ? View.VISIBLE : View.GONE);

            // Idem Dossier de soin
            layoutActesHistorique.setVisibility(parameters.getActesActive() &&
                    (mode != DetailPlanningUsagerPagerAdapter.MODE_PLANNING || planPreviInfo.isPlanningStandard()) && usager != null
                    ? View.VISIBLE : View.GONE);

            // Idem Dossier de soin
            layoutTachesHistorique.setVisibility(parameters.getTachesActive() &&
                    (mode != DetailPlanningUsagerPagerAdapter.MODE_PLANNING || planPreviInfo.isPlanningStandard()) && usager != null
                    ? View.VISIBLE : View.GONE);

            // The miniform summary depends only on its option and on having a usager, not on mode
            // or planning type.
            layoutMiniform.setVisibility(parameters.isSyntheseMiniformActive() && usager != null ? View.VISIBLE : View.GONE);
        }

        // Actions
        if (mode == DetailPlanningUsagerPagerAdapter.MODE_USAGER || planPreviInfo == null) {
            layoutBlocActions.setVisibility(View.GONE);
        }
        else {
            layoutBlocActions.setVisibility(View.VISIBLE);

            // Hors mode 1, ou saisie de commentaire pas autorisée (param global),
            // ou planPrévi non horodatable : on ne l'affiche pas
            if (mode != DetailPlanningUsagerPagerAdapter.MODE_PLANNING || !parameters.getEditionCommentaireActive() || !planPreviInfo.isHorodatable()) {
                layoutCommentaire.setVisibility(View.GONE);
            } else {
                layoutCommentaire.setVisibility(View.VISIBLE);
            }

            // The agency is read here to choose how complements are handled.
            ClassAgenceDataSource agenceDataSource = new ClassAgenceDataSource();
            agenceDataSource.open();
            ClassAgence agence = agenceDataSource.getMyAgence();
            agenceDataSource.close();
            // With no agency, the method comes from getFromInt(-1). The check below then hides the
            // complement block whenever intValue is 0 or less.
            ClassAgence.MethodeGestionComplement lMethodeGestionComplement = agence == null ? ClassAgence.MethodeGestionComplement.getFromInt(-1) :
                    agence.getMethodGestionComplement();

            if (mode != DetailPlanningUsagerPagerAdapter.MODE_PLANNING || lMethodeGestionComplement.intValue <= 0 || !planPreviInfo.isHorodatable()) {
                layoutComplement.setVisibility(View.GONE);
            } else {
                layoutComplement.setVisibility(View.VISIBLE);
            }

            // Acts need planning mode, the acts option and a standard planning.
            if (mode != DetailPlanningUsagerPagerAdapter.MODE_PLANNING || !(parameters.getActesActive()) || planPreviInfo == null || !planPreviInfo.isPlanningStandard()) {
                layoutActes.setVisibility(View.GONE);
            } else {
                layoutActes.setVisibility(View.VISIBLE);
            }

            // No mode check is needed here, because usager mode never reaches this branch.
            if (!(parameters.getTachesActive()) || planPreviInfo == null || !planPreviInfo.isPlanningStandard()) {
                layoutTache.setVisibility(View.GONE);
            } else {
                layoutTache.setVisibility(View.VISIBLE);
            }


            // NOT_STARTED greys and disables every shortcut, and STARTED enables all of them.
            // ENDED keeps comment and complement usable but greys acts and tasks. A status outside
            // these three leaves the previous enabled state and colours unchanged.
            switch (planPreviInfo.status) {
                case NOT_STARTED:
                    layoutActes.setEnabled(false);
                    ivActes.setColorFilter(lightGrey);
                    tvActes.setTextColor(lightGrey);
                    txtActesNb.setTextColor(lightGrey);
                    txtTacheNb.setTextColor(lightGrey);
                    layoutCommentaire.setEnabled(false);
                    ivCommentaire.setColorFilter(lightGrey);
                    tvCommentaire.setTextColor(lightGrey);
                    layoutComplement.setEnabled(false);
                    ivComplement.setColorFilter(lightGrey);
                    tvComplement.setTextColor(lightGrey);
                    tvTache.setTextColor(lightGrey);
                    ivTache.setColorFilter(lightGrey);
                    layoutTache.setEnabled(false);
                    break;
                case STARTED:
                    layoutActes.setEnabled(true);
                    ivActes.setColorFilter(black);
                    tvActes.setTextColor(black);
                    txtActesNb.setTextColor(black);
                    txtTacheNb.setTextColor(black);
                    layoutCommentaire.setEnabled(true);
                    ivCommentaire.setColorFilter(black);
                    tvCommentaire.setTextColor(black);
                    layoutComplement.setEnabled(true);
                    ivComplement.setColorFilter(black);
                    tvComplement.setTextColor(black);
                    tvTache.setTextColor(black);
                    ivTache.setColorFilter(black);
                    layoutTache.setEnabled(true);
                    break;
                case ENDED:
                    layoutActes.setEnabled(false);
                    ivActes.setColorFilter(lightGrey);
                    tvActes.setTextColor(lightGrey);
                    txtActesNb.setTextColor(lightGrey);
                    txtTacheNb.setTextColor(lightGrey);
                    layoutCommentaire.setEnabled(true);
                    ivCommentaire.setColorFilter(black);
                    tvCommentaire.setTextColor(black);
                    layoutComplement.setEnabled(true);
                    ivComplement.setColorFilter(black);
                    tvComplement.setTextColor(black);
                    tvTache.setTextColor(lightGrey);
                    ivTache.setColorFilter(lightGrey);
                    layoutTache.setEnabled(false);
                    break;
            }
        }

        // The agency is read again, whichever branch ran above, because the Dome entries apply in
        // both modes.
        ClassAgenceDataSource agenceDataSource = new ClassAgenceDataSource();
        agenceDataSource.open();
        ClassAgence agence = agenceDataSource.getMyAgence();
        agenceDataSource.close();

        // Each Dome entry has its own display option. The click handlers check that same option
        // again before opening anything.
        if (agence != null && agence.isDome() ) {
            blocDomeRoot.setVisibility(View.VISIBLE);


            layoutDomeCalendar.setVisibility(parameters.isShowDomeCalendrier() ? View.VISIBLE : View.GONE);
            layoutDomeGrilleReperage.setVisibility(parameters.isShowDomeGrilleReperage() ? View.VISIBLE : View.GONE);
            layoutDomeLifebook.setVisibility(parameters.isShowDomeCahierDeVie() ? View.VISIBLE : View.GONE);
            layoutDomeDocuments.setVisibility(parameters.isShowDomeDocuments() ? View.VISIBLE : View.GONE);
            layoutDomeContatcts.setVisibility(parameters.isShowDomeContacts() ? View.VISIBLE : View.GONE);
            layoutDomeAutonomie.setVisibility(parameters.isShowDomeAutonomie() ? View.VISIBLE : View.GONE);
            layoutDomeEquipement.setVisibility(parameters.isShowDomeEquipements() ? View.VISIBLE : View.GONE);
            layoutDomeCourse.setVisibility(parameters.isShowDomeParcoursVie() ? View.VISIBLE : View.GONE);
            layoutDomeEvaluationSimplifie.setVisibility(parameters.isShowDomeEvaluationSimplifie() ? View.VISIBLE : View.GONE);

        }
        else {
            blocDomeRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Recounts the targeted transmissions for the usager. It depends on hideViews having left the
     * block VISIBLE; otherwise, or with no usager, it forces the block GONE.
     */
    private void refreshTc() {
        if (layoutBlocTc.getVisibility() != View.VISIBLE || usager == null) {
            layoutBlocTc.setVisibility(View.GONE);
        }
        else {
            ClassTransmissionCibleeCibleDataSource tcCibleDs = new ClassTransmissionCibleeCibleDataSource();
            ClassTransmissionCibleeDataSource tcDataSource = new ClassTransmissionCibleeDataSource();

            tcCibleDs.open();
            // The selection query comes from the TC display mode. The cible source is closed
            // before the count source opens, and only the query string passes between them.
            String querySelection = tcCibleDs.getCibleSelectionQuery(parameters.getModeAffichageTC());
            tcCibleDs.close();

            tcDataSource.open();
            // With no transmission at all, the icon and both counters are hidden but the block
            // itself stays visible.
            if (tcDataSource.countTcForUsager(usager.getIdUsagerServeur(), querySelection) == 0) {
                tvTcModif.setVisibility(View.GONE);
                txtTCOpened.setVisibility(View.GONE);
                ivTransmissionsCiblees.setVisibility(View.GONE);
            } else {
                // Example: 4 transmissions, 1 opened and 0 modified show "1" next to the icon and
                // hide the modified badge.
                long nbTcOpened = tcDataSource.countOpenedTcForUsager(usager.getIdUsagerServeur(), querySelection);
                long nbTcModified = tcDataSource.countModifiedTransmissionCiblee(usager.getIdUsagerServeur(), querySelection);

                ivTransmissionsCiblees.setVisibility(View.VISIBLE);
                txtTCOpened.setVisibility(View.VISIBLE);
                txtTCOpened.setText(String.valueOf(nbTcOpened));

                if (nbTcModified == 0)
                    tvTcModif.setVisibility(View.GONE);
                else {
                    tvTcModif.setVisibility(View.VISIBLE);
                    tvTcModif.setText(String.valueOf(nbTcModified));
                }
            }
            tcDataSource.close();
        }
    }

    /**
     * Builds the acts counter. It returns without touching the text in usager mode, or when
     * hideViews did not leave the acts block visible.
     */
    private void refreshActes() {
        if (mode == DetailPlanningUsagerPagerAdapter.MODE_USAGER || layoutActes.getVisibility() != View.VISIBLE) {
            return;
        }
        // "-1" is the external planning key used when no planning is attached.
        String clePlanPlanningAppliExt = "-1";

        if (planning != null) {
            clePlanPlanningAppliExt = planning.getClePlanPlanningAppliExt();
        }
        if (planPreviInfo != null) {
            ClassActesDataSource actesDataSource = new ClassActesDataSource();
            actesDataSource.open();
            // Planned acts are read for this slot and external key.
            List<ClassActes> listActesPrevus = actesDataSource.getAllActesPrevus(planPreviInfo.getClePlanPrevi(), clePlanPlanningAppliExt);
            // Unplanned acts are filtered by the loaded activities, the act display mode and the
            // slot's activity.
            List<ClassActes> listActesNonPrevus = actesDataSource.getAllActesNonPrevu(planPreviInfo.getClePlanPrevi(), clePlanPlanningAppliExt, activitesSalarie, parameters.getModeAffichageActes(), planPreviInfo.getIdActivite());
            actesDataSource.close();
            int nbPrevus = 0;
            int nbRealises = 0;
            // Only done acts are counted. A null planned list counts as 0 planned and 0 done.
            if (listActesPrevus != null) {
                nbPrevus = listActesPrevus.size();
                for (ClassActes acte : listActesPrevus) {
                    if (acte.getDone()) {
                        nbRealises++;
                    }
                }
            }
            int nbRealisesNonPrevus = 0;
            for (ClassActes acte : listActesNonPrevus) {
                if (acte.getDone()) {
                    nbRealisesNonPrevus++;
                }
            }

            // Example: 5 planned acts with 3 done and 2 unplanned acts done give "3/5 +2".
            txtActesNb.setText(nbRealises + "/" + nbPrevus + " +" + nbRealisesNonPrevus);
        } else {
            txtActesNb.setText("");
        }
    }

    /**
     * Builds the tasks counter in the same way as refreshActes. It needs a visible task block but
     * does not check planPreviInfo.
     */
    private void refreshTaches() {
        if (mode == DetailPlanningUsagerPagerAdapter.MODE_USAGER || layoutTache.getVisibility() != View.VISIBLE) {
            return;
        }
        String clePlanPlanningAppliExt = "-1";

        if (planning != null) {
            clePlanPlanningAppliExt = planning.getClePlanPlanningAppliExt();
        }

        List<CheckableTacheItem> prevuTacheList = new ArrayList<>();
        List<CheckableTacheItem> nonPrevuList = new ArrayList<>();
        ClassFicheMissionNatureAideDataSource tacheDataSource = new ClassFicheMissionNatureAideDataSource();
        tacheDataSource.open();
        // getAllTachesList fills the two lists passed in, splitting the tasks into planned and
        // unplanned for the external key.
        tacheDataSource.getAllTachesList(clePlanPlanningAppliExt, prevuTacheList, nonPrevuList);
        tacheDataSource.close();

        int nbRealises = 0;
        int nbPrevus = prevuTacheList.size();
        for (CheckableTacheItem task : prevuTacheList) {
            if (task.isDone()) {
                nbRealises++;
            }
        }
        int nbRealisesNonPrevus = 0;
        for (CheckableTacheItem task : nonPrevuList) {
            if (task.isDone()) {
                nbRealisesNonPrevus++;
            }
        }

        // Example: no tasks for the key gives "0/0 +0".
        txtTacheNb.setText(nbRealises + "/" + nbPrevus + " +" + nbRealisesNonPrevus);
    }

    @OnClick(R.id.blocMiniForm)
    public void onBlockMiniformClick() {
        // The null check on the server id comes before the comparison; otherwise unboxing a null
        // id in "> 0" would throw. The same guard protects the other usager screens.
        if (usager != null && usager.getIdUsagerServeur() != null && usager.getIdUsagerServeur() > 0) {
            Bundle objectBundle = MiniFormModelInputListActivity.createBundleForCleUsager(usager.getCleUsager(), usager.getIdUsagerServeur());
            // Opens the miniform input list for this usager at the next fragment level.
            ActivityUtility.showFragmentWithBundle(objectBundle, (AppCompatActivity) getActivity(), MiniFormModelInputListActivity.class, MiniFormModelInputListActivityFragment.class, false, true, fragmentLevel + 1, true);
        }
    }

    @OnClick(R.id.ll_bloc_famille)
    public void onBtFamilleIntervExtClick() {
        if (usager != null && usager.getIdUsagerServeur() != null && usager.getIdUsagerServeur() > 0) {
            // The bundle carries both the local usager key and the server id.
            Bundle objectBundle = FamilleIntervExtActivity.createBundleForCleUsager(usager.getCleUsager(), usager.getIdUsagerServeur());
            ActivityUtility.showFragmentWithBundle(objectBundle, (AppCompatActivity) getActivity(), FamilleIntervExtActivity.class, FamilleIntervExtFragment.class, false, true, fragmentLevel + 1, true);
        }
    }

    @OnClick(R.id.blocTransmissionCiblee)
    public void onTransmissionCibleeClick() {
        // Opening the transmissions needs a usager with a positive server id.
        if (usager != null && usager.getIdUsagerServeur() != null && usager.getIdUsagerServeur() > 0) {
            ClassTransmissionCibleeDataSource tcDs = new ClassTransmissionCibleeDataSource();
            tcDs.open();
            // Marks every closed transmission of the usager as seen before the screen opens. The
            // return value is the number of rows it changed.
            int nbClotureVu = tcDs.setAllClotureVuForUsager(usager.getIdUsagerServeur());
            tcDs.close();

            // The recount runs only when something changed, so the badges match the new state when
            // the user comes back.
            if (nbClotureVu > 0)
                refreshTc();

            Bundle objectbunble = new Bundle();
            // The transmissions screen reads the usager only from the "idUsagerServeur" key.
            objectbunble.putLong("idUsagerServeur",  usager.getIdUsagerServeur());
            ActivityUtility.showFragmentWithBundle(objectbunble, (AppCompatActivity) getActivity(), ActivityTransmissionCiblee.class, FragmentTransmissionCiblee.class, false, true, fragmentLevel + 1, true);
        }
    }

    @OnClick(R.id.blocDossierDeSoin)
    public void onBtDossierDuSoinClick() {
        if (usager != null && usager.getIdUsagerServeur() != null && usager.getIdUsagerServeur() > 0) {
            // The care file also needs the usager's ArcadFiche id, besides the two keys the other
            // screens use.
            Bundle objectBundle = ActivityDossierOptions.createBundleForCleUsager(usager.getCleUsager(), usager.getIdUsagerServeur(), usager.getIdArcadFiche());
            ActivityUtility.showFragmentWithBundle(objectBundle, (AppCompatActivity) getActivity(), ActivityDossierOptions.class, FragmentDossierOptions.class, false, true, fragmentLevel + 1, true);
        }
    }



    @OnClick(R.id.ll_bloc_planning_beneficiaire)
    public void onPlanningClick() {
        if (usager != null && usager.getIdUsagerServeur() != null && usager.getIdUsagerServeur() > 0) {
            Bundle objectbunble = new Bundle();
            // The calendar screen reads the "TypePlanning" key to show the beneficiary's own
            // planning.
            objectbunble.putString("TypePlanning", "Beneficiaire");
            objectbunble.putLong("idUsagerServeur",  usager.getIdUsagerServeur());
            String libelleNomPrenom = usager.getNomPrenomLibelle();
            // A null or empty name falls back to "Inconnu", so the calendar title is never blank.
            if (libelleNomPrenom == null || libelleNomPrenom.length() <= 0) {
                libelleNomPrenom = "Inconnu";
            }
            objectbunble.putString("Title", libelleNomPrenom);
            ActivityUtility.showFragmentWithBundle(objectbunble, (AppCompatActivity) getActivity(), ActivityCalendar.class, FragmentPlanning.class, false, true, fragmentLevel + 1, true);
        }
    }

    /**
     * Toucher sur le raccourci d'édition du commentaire : onglet "Details"
     */
    @OnClick(R.id.blocCommentaire)
    public void onEditCommentsClick() {

        Log.v("etchetag", LOG_TAG + " onBtEditCommentsClick ");
        // The block is only visible when planPreviInfo exists, so this branch only logs and
        // returns.
        if (planPreviInfo == null) {
            Log.e("etchetag", LOG_TAG + " btEditComments click : planPrevi null --> should not happen");
            return;
        }
        // The comment editor is keyed by the planning key of the slot.
        Bundle objectBundle = ActivityEditComments.createBundle(planPreviInfo.getClePlanning());
        ActivityUtility.showFragmentWithBundle(objectBundle, (AppCompatActivity) getActivity(), ActivityEditComments.class, FragmentEditComments.class, false, true, fragmentLevel + 1, true);
    }


    /**
     * Toucher sur le raccourci d'édition des compléments : onglet "Details"
     */
    @OnClick(R.id.blocComplement)
    public void onEditComplementClick() {
        // Complements are keyed by the external planning key, so a missing planning or an empty
        // key opens nothing.
        if (planning == null || TextUtils.isEmpty(planning.getClePlanPlanningAppliExt())) {
            return;
        }
        Bundle lObjectBundle = ActivitySaisiesComplementaires.createBundleForIdSaisiesComplementaires(planning.getClePlanPlanningAppliExt());
        ActivityUtility.showFragmentWithBundle(lObjectBundle, (AppCompatActivity) getActivity(), ActivitySaisiesComplementaires.class, FragmentSaisiesComplementaires.class, false, true, fragmentLevel + 1, true);
    }

    /**
     * Toucher sur le raccourci d'affichage des actes : onglet "Details"
     */
    @OnClick(R.id.blocActes)
    public void onBtActesClick() {
        // The acts screen is keyed by the slot's planning key.
        if (planPreviInfo == null) {
            return;
        }

        Bundle bundle = ActivityActes.createBundleForPlanning(planPreviInfo.getClePlanning());
        ActivityUtility.showFragmentWithBundle(bundle, (AppCompatActivity) getActivity(), ActivityActes.class, ActesFragment.class, false, true, fragmentLevel + 1, true);
    }

    /**
     * Toucher sur le raccourci d'affichage des taches : onglet "Details"
     */
    @OnClick(R.id.blocTache)
    public void onTachesClick() {
        // Tasks are keyed by the external planning key of the attached planning.
        if (planning == null)
            return;

        // The bundle carries this fragment's own level, while the screen itself opens at
        // fragmentLevel + 1.
        Bundle bundle = TacheListActivityFragment.createBundleForPlanning(planning.getClePlanPlanningAppliExt(), fragmentLevel);
        ActivityUtility.showFragmentWithBundle(bundle, (AppCompatActivity) getActivity(), TacheActivity.class, TacheListActivityFragment.class, false, true, fragmentLevel + 1, true);
    }

    @OnClick(R.id.blocDomeCalendar)
    public void onDomeCalendarClick() {
        // The option is read again at click time, so an entry that is disabled in Parameters opens
        // nothing.
        if (!parameters.isShowDomeCalendrier()) {
            return;
        }
        showDomeModule(DomeModule.AGENDA);
    }

    @OnClick(R.id.blocDomeLifeBook)
    public void onDomeCahierDeVieClick() {
        if (!parameters.isShowDomeCahierDeVie()) {
            return;
        }
        showDomeModule(DomeModule.CAHIER_DE_VIE);
    }

    @OnClick(R.id.blocDomeDocuments)
    public void onDomeDocumentsClick() {
        if (!parameters.isShowDomeDocuments()) {
            return;
        }
        // A Dome screen needs a non-empty usager key, the same guard showDomeModule applies.
        if (usager == null || TextUtils.isEmpty(usager.getCleUsager())) {
            return;
        }
        Bundle objectBundle = DomeDocumentActivity.createBundleForCleUsagerAndModule(usager.getCleUsager(), usager.getNom(), usager.getPrenom(), usager.getIdUsagerServeur(), usager.getIdDome());
        ActivityUtility.showFragmentWithBundle(objectBundle, (AppCompatActivity) getActivity(), DomeDocumentActivity.class, DomeDocumentFragment.class, false, true, fragmentLevel + 1, true);
    }

    @OnClick(R.id.blocDomeContacts)
    public void onDomeContactsClick() {
        if (!parameters.isShowDomeContacts()) {
            return;
        }
        showDomeModule(DomeModule.CONTACTS);
    }

    @OnClick(R.id.blocDomeAutonomie)
    public void onDomeAutonomyClick() {
        if (!parameters.isShowDomeAutonomie()) {
            return;
        }
        showDomeModule(DomeModule.AUTONOMIE);
    }

    @OnClick(R.id.blocDomeGrilleReperage)
    public void onDomeGrilleReperageClick() {
        if (!parameters.isShowDomeGrilleReperage()) {
            return;
        }
        showDomeModule(DomeModule.GRILLE_DE_REPERAGE);
    }

    @OnClick(R.id.blocDomeEquipement)
    public void onDomeEquipementClick() {
        if (!parameters.isShowDomeEquipements()) {
            return;
        }
        showDomeModule(DomeModule.EQUIPEMENT);
    }

    @OnClick(R.id.blocDomeCourse)
    public void onDomeCourseClick() {
        if (!parameters.isShowDomeParcoursVie()) {
            return;
        }
        showDomeModule(DomeModule.PARCOURS_DE_VIE);
    }

    @OnClick(R.id.blocEvaluationSimplifie)
    public void onDomeEvaluationSimplifie() {
        if (!parameters.isShowDomeEvaluationSimplifie()) {
            return;
        }
        showDomeModule(DomeModule.EVALUATION_SIMPLIFIE);
    }

    /**
     * Opens the Dome screen for the given module with the usager key, server id and Dome id. It
     * does nothing when there is no usager key.
     */
    private void showDomeModule(DomeModule module) {
        if (usager == null || TextUtils.isEmpty(usager.getCleUsager())) {
            return;
        }
        Bundle bundle = DomeActivity.createBundleForCleUsagerAndModule(usager.getCleUsager(), module, usager.getIdUsagerServeur(), usager.getIdDome());

        // Unlike the other navigations in this fragment, the last argument passed here is false.
        ActivityUtility.showFragmentWithBundle(bundle, (AppCompatActivity) getActivity(), DomeActivity.class, DomeFragment.class, false, true, fragmentLevel + 1, false);
    }

    @SuppressWarnings("unused")
    @OnClick(2131362067)
    @Optional
    public void onTitleClick() {
        ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
    }


    @OnClick(R.id.blocFicheMission)
    public void onFicheMissionClick() {
        if (usager != null && usager.getIdUsagerServeur() != null && usager.getIdUsagerServeur() > 0) {
            // The mission sheet list is keyed by the usager's local key and server id.
            Bundle objectbundle = FicheMissionListeActivity.createBundleForIdFicheMissionList(usager.getCleUsager(), usager.getIdUsagerServeur());
            ActivityUtility.showFragmentWithBundle(objectbundle, (AppCompatActivity) getActivity(), FicheMissionListeActivity.class, FicheMissionListeActivityFragment.class, false, true, fragmentLevel + 1, true);
        }
    }

    /**
     * Opens the act history. Local data is used when the last successful sync for this usager is
     * recent; otherwise a REST call refreshes it first.
     */
    @OnClick(R.id.blocActesHistorique)
    public void onActesHistoriquesClick() {
        if (parameters == null) {
            parameters = Parameters.getInstance();
        }

        // A service code and a positive server id are both required. Without them the click only
        // logs.
        if (TextUtils.isEmpty(parameters.getCodeService()) || usager == null || usager.getIdUsagerServeur() == null || usager.getIdUsagerServeur() <= 0) {
            Log.e("etchetag", " code service est null ou cle usager est null ");
        } else {

            // Last-sync values are kept per usager key in the "usagerActesSynchroTimestamp"
            // preferences, and -1 means no sync was recorded.
            SharedPreferences mSharedPreference = getContext().getSharedPreferences("usagerActesSynchroTimestamp", Context.MODE_PRIVATE);
            long lastSyncTimestamp = mSharedPreference.getLong(usager.getCleUsager(), -1);

            // Example: a stored 10000 and a current 12000 give 2000 < 3600, so the local history
            // opens. A current 14000 gives 4000, so a new call is made. A stored -1 always makes a
            // new call.
            if (lastSyncTimestamp != -1 && (DateUtility.getNowTimestamp() - lastSyncTimestamp) < SEC_BETWEEN_SYNC ) {
                Log.v("etchetag", LOG_TAG + "/ less than one hour for usager " + usager.getCleUsager());
                Bundle bundle = ActesHistoriquesActivity.createBundleForActesHistoriques(usager.getCleUsager(), usager.getIdUsagerServeur());
                ActivityUtility.showFragmentWithBundle(bundle, (AppCompatActivity) getActivity(), ActesHistoriquesActivity.class, ActesHistoriquesActivityFragment.class, false, true, fragmentLevel + 1, true);
            } else {
                Call<List<ClassActeHistorique>> call = restService.getDomatelRestApi().getListeActesHistoriques(usager.getIdUsagerServeur(), 0);

                // The listener is set anew on each click and captures this call, so cancelling the
                // dialog cancels this request. onFailure then sees isCanceled() and shows no
                // error.
                if (acteHistoriqueProgressDialog != null) {
                    acteHistoriqueProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            if (call != null) {
                                call.cancel();
                            }
                        }
                    });

                    acteHistoriqueProgressDialog.show();
                }
                // The request runs asynchronously; nothing below runs until a callback arrives.
                call.enqueue(new Callback<List<ClassActeHistorique>>() {

                    @Override
                    public void onResponse(Call<List<ClassActeHistorique>> call, Response<List<ClassActeHistorique>> response) {
                        // Once the fragment is detached there is no activity, so the response is
                        // dropped without touching dialogs or storage.
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (acteHistoriqueProgressDialog != null && acteHistoriqueProgressDialog.isShowing()) {
                                            acteHistoriqueProgressDialog.dismiss();
                                        }
                                    }
                                }
                        );
                        if (response.isSuccessful()) {
                            // A successful response with a null body only dismisses the dialog and
                            // opens nothing.
                            if (response.body() != null) {
                                SharedPreferences sharedPreferences = getContext().getSharedPreferences("usagerActesSynchroTimestamp", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                // The sync time is written only on success with a body. A failed
                                // or error call leaves the old value, so the next click tries
                                // again.
                                editor.putLong(usager.getCleUsager(), DateUtility.getNowTimestamp());
                                editor.apply();

                                ClassActeHistoriqueDataSource acteHistoriqueDataSource = new ClassActeHistoriqueDataSource();
                                acteHistoriqueDataSource.open();
                                // All stored rows for the usager are deleted before the received
                                // ones are inserted, so the local history matches the server list.
                                // An empty list leaves no rows but still opens the screen.
                                acteHistoriqueDataSource.deleteForUsager(usager.getIdUsagerServeur());
                                for (ClassActeHistorique acteHistorique : response.body()) {
                                    acteHistoriqueDataSource.insertOrReplace(acteHistorique);
                                }
                                acteHistoriqueDataSource.close();
                                Bundle bundle = ActesHistoriquesActivity.createBundleForActesHistoriques(usager.getCleUsager(), usager.getIdUsagerServeur());
                                ActivityUtility.showFragmentWithBundle(bundle, (AppCompatActivity) getActivity(), ActesHistoriquesActivity.class, ActesHistoriquesActivityFragment.class, false, true, fragmentLevel + 1, true);
                            }
                        } else {
                            // 404 means the server does not know the usager; any other error code
                            // is shown as a server error with its number.
                            if (response.code() != 404) {
                                getActivity().runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                alertBuilder.setTitle("Synthèse des actes")
                                                        .setMessage("Erreur serveur (" + response.code() + ")")
                                                        .setPositiveButton("OK", null)
                                                        .show();
                                            }
                                        });
                            } else {
                                getActivity().runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                alertBuilder.setTitle("Synthèse des actes")
                                                        .setMessage("Usager introuvable.")
                                                        .setPositiveButton("OK", null)
                                                        .show();
                                            }
                                        });
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<ClassActeHistorique>> call, Throwable t) {
                        // Network failure or cancellation, with the same detached-fragment check
                        // as onResponse.
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (acteHistoriqueProgressDialog != null && acteHistoriqueProgressDialog.isShowing()) {
                                            acteHistoriqueProgressDialog.dismiss();
                                        }
                                        // No error dialog after a cancel made by the user.
                                        if (!call.isCanceled()) {
                                            alertBuilder.setTitle("Synthèse des actes")
                                                    .setMessage("Erreur réseaux.")
                                                    .setPositiveButton("OK", null)
                                                    .show();
                                        }
                                    }
                                });
                        Log.e("etchetag", LOG_TAG + "/error " + t.getMessage());
                    }
                });
            }
        }
    }

    @OnClick(R.id.blocTachesHistorique)
    public void onTachesHistoriquesClick() {
        if (parameters == null) {
            parameters = Parameters.getInstance();
        }

        // Same preconditions as the act history: a service code and a positive server id.
        if (TextUtils.isEmpty(parameters.getCodeService()) || usager == null || usager.getIdUsagerServeur() == null || usager.getIdUsagerServeur() <= 0) {
            Log.e("etchetag", " code service est null ou cle usager est null ");
        } else {

            // The task sync time has its own "usagerTachesSynchroTimestamp" preferences, so act
            // and task histories expire independently.
            SharedPreferences mSharedPreference = getContext().getSharedPreferences("usagerTachesSynchroTimestamp", Context.MODE_PRIVATE);
            long lastSyncTimestamp = mSharedPreference.getLong(usager.getCleUsager(), -1);

            // Example: a stored -1 always makes a call, and a difference of 3600 or more also
            // makes a call.
            if (lastSyncTimestamp != -1 && (DateUtility.getNowTimestamp() - lastSyncTimestamp) < SEC_BETWEEN_SYNC ) {
                Log.v("etchetag", LOG_TAG + "/ less than one hour for usager " + usager.getCleUsager());
                Bundle bundle = TachesHistoriquesActivity.createBundleForTachesHistoriques(usager.getCleUsager(), usager.getIdUsagerServeur());
                ActivityUtility.showFragmentWithBundle(bundle, (AppCompatActivity) getActivity(), TachesHistoriquesActivity.class, TachesHistoriquesActivityFragment.class, false, true, fragmentLevel + 1, true);
            } else {
                Call<List<ClassTacheHistorique>> call = restService.getDomatelRestApi().getListeTachesHistoriques(usager.getIdUsagerServeur(), 0);

                if (tacheHistoriqueProgressDialog != null) {
                    // This call is captured, so the cancel button of the task dialog aborts it.
                    tacheHistoriqueProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            if (call != null) {
                                call.cancel();
                            }
                        }
                    });

                    tacheHistoriqueProgressDialog.show();
                }
                call.enqueue(new Callback<List<ClassTacheHistorique>>() {

                    @Override
                    public void onResponse(Call<List<ClassTacheHistorique>> call, Response<List<ClassTacheHistorique>> response) {
                        // The response is ignored once the fragment has no activity.
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(
                                () -> {
                                    if (tacheHistoriqueProgressDialog != null && tacheHistoriqueProgressDialog.isShowing()) {
                                        tacheHistoriqueProgressDialog.dismiss();
                                    }
                                }
                        );
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // The timestamp is written only on success with a non-null body.
                                SharedPreferences sharedPreferences = getContext().getSharedPreferences("usagerTachesSynchroTimestamp", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putLong(usager.getCleUsager(), DateUtility.getNowTimestamp());
                                editor.apply();

                                ClassTacheHistoriqueDataSource tacheHistoriqueDataSource = new ClassTacheHistoriqueDataSource();
                                tacheHistoriqueDataSource.open();
                                // Existing task rows for the usager are replaced by the server
                                // list before the screen opens.
                                tacheHistoriqueDataSource.deleteForUsager(usager.getIdUsagerServeur());
                                for (ClassTacheHistorique tacheHistorique : response.body()) {
                                    tacheHistoriqueDataSource.insertOrReplace(tacheHistorique);
                                }
                                tacheHistoriqueDataSource.close();
                                Bundle bundle = TachesHistoriquesActivity.createBundleForTachesHistoriques(usager.getCleUsager(), usager.getIdUsagerServeur());
                                ActivityUtility.showFragmentWithBundle(bundle, (AppCompatActivity) getActivity(), TachesHistoriquesActivity.class, TachesHistoriquesActivityFragment.class, false, true, fragmentLevel + 1, true);
                            }
                        } else {
                            // 404 gives "Usager introuvable."; other codes give the server error
                            // message.
                            if (response.code() != 404) {
                                getActivity().runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                alertBuilder.setTitle("Synthèse des tâches")
                                                        .setMessage("Erreur serveur (" + response.code() + ")")
                                                        .setPositiveButton("OK", null)
                                                        .show();
                                            }
                                        });
                            } else {
                                getActivity().runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                alertBuilder.setTitle("Synthèse des tâches")
                                                        .setMessage("Usager introuvable.")
                                                        .setPositiveButton("OK", null)
                                                        .show();
                                            }
                                        });
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<ClassTacheHistorique>> call, Throwable t) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(
                                () -> {
                                    if (tacheHistoriqueProgressDialog != null && tacheHistoriqueProgressDialog.isShowing()) {
                                        tacheHistoriqueProgressDialog.dismiss();
                                    }
                                    // A cancelled call dismisses the dialog silently; any other
                                    // failure shows the network error.
                                    if (!call.isCanceled()) {
                                        alertBuilder.setTitle("Synthèse des tâches")
                                                .setMessage("Erreur réseaux.")
                                                .setPositiveButton("OK", null)
                                                .show();
                                    }
                                });
                        Log.e("etchetag", LOG_TAG + "/error " + t.getMessage());
                    }
                });
            }
        }
    }

    /**
     * Called by the pager with new data. The objects are stored first, then hideViews runs before
     * the three refreshes, because each refresh reads the visibility that hideViews sets.
     */
    @Override
    public void update(PlanPreviInfo planPreviInfo, ClassPlanning planning, ClassUsager usager) {
        this.planning = planning;
        this.planPreviInfo = planPreviInfo;
        this.usager = usager;

        hideViews();
        refreshTc();
        refreshActes();
        refreshTaches();
    }
}
