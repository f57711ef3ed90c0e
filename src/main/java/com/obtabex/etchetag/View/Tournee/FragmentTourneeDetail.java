package com.obtabex.etchetag.View.Tournee;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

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
import com.obtabex.etchetag.View.Adapters.AdapterVisiteList;
import com.obtabex.etchetag.View.PlannindDetail.ActivityDetailsPlanning;
import com.obtabex.etchetag.View.PlannindDetail.DetailPlanningFragment;

import java.util.List;
import java.util.ListIterator;

/**
 * Detail screen of one tournee, identified by cleTournee. It shows its label, its status, the
 * single action for that status (start, finish or reopen) and its visits. The confirmation
 * dialog's valider button calls back into onClick here.
 */
public class FragmentTourneeDetail extends Fragment implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener, ActivityUtility.RefreshableFragment {
    //-----------------------------------------------------------------------------------------------
    //  -------------------------------------> Variables
    //-----------------------------------------------------------------------------------------------

    //-------------------------------------> Statiques -------------------------------------
    public final static String BUNDLE_CLE_TOURNEE = "bundle_cle_tournee";
    private static final String LOG_TAG = FragmentTourneeDetail.class.getSimpleName();

    //-------------------------------------> Vues --------------------------------------
    private Button btTitle;

    //-------------------------------------> Globales -------------------------------------
    private int fragmentLevel = -1;
    /**
     * A value of -1 means no tournee. Any negative key closes the fragment and skips all loading.
     */
    private long cleTournee = -1;
    private ClassTournee tourneeInfos = null;
    private AdapterVisiteList adapterVisiteList = null;
    private List<PlanPreviInfo> planPreviList;
    /**
     * This value comes from getTourneeModeScan and is reloaded on every refresh. It decides
     * whether starting the tournee also starts its visits, and it hides the reopen action.
     */
    private boolean modeTournee = false;

    //-------------------------------------> Habillage et affichage --------------------------------------
    private TextView tvLibelle = null;
    private TextView tvStatus = null;
    private LinearLayout lytActionTournee = null;
    private TextView tvActionTourneeLibelle = null;
    private ListView lvVisites = null;

    /**
     * This field is overwritten for each visit in declareStartTournee, so after the loop it holds
     * the activity of the last visit.
     */
    private ClassActivite mActivite = null ;

    //-----------------------------------------------------------------------------------------------
    //  -------------------------------------> Initialisation
    //-----------------------------------------------------------------------------------------------

    // ---------------------------------------------> Bundle to Fragment

    /**
     * Création d'un bundle contenant un identifiant de tournee
     *
     * @param vCleTournee : la clé de la tournee à afficher
     * @return le bundle chargé.
     */
    public static Bundle createBundleWithCleTournee(long vCleTournee) {
        // onCreateView reads this key from getArguments only on tablets. A negative key closes the
        // fragment.
        Bundle bundle = new Bundle();
        bundle.putLong(BUNDLE_CLE_TOURNEE, vCleTournee);
        return bundle;
    }

    //--> onCreate

    /**
     * Code à exécuter quand le fragment est appelé. Initialise la vue à partir du xml associé.
     * Récupère les arguments que l'on a chargé de la liste. (Description de la tournee souhaitée)
     * <p>
     * Ne pas oublier de return la vue, crème ou non !!
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View rootView;
        Bundle objectBundle;

        //--> Chargement de la vue
        rootView = inflater.inflate(R.layout.fragment_tournee_detail, container, false);

        AppCompatActivity activity = (AppCompatActivity) getActivity();

        //--> Récupération des agruments de la vue
        if (!ActivityUtility.isTablet(activity)) {
            objectBundle = this.getActivity().getIntent().getExtras();
        } else {
            objectBundle = this.getArguments();

            //---------- Chargement du traitement du la ligne bandeau en haut de la page ----------
            RelativeLayout mbandeau = rootView.findViewById(R.id.bandeau);
            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            displayFunctionsDataSource.open();
            // The bandeau colour comes from the display function named "tournee". The data source
            // is closed only after the colour is read.
            int icolor = displayFunctionsDataSource.getDisplayFunctionByName("tournee").getColor();
            mbandeau.setBackgroundDrawable(new ColorDrawable(icolor));
            displayFunctionsDataSource.close();
            //----------------------------------------
        }

        // A missing key leaves its default of -1, for both fragmentLevel and cleTournee.
        if (objectBundle != null) {
            if (objectBundle.containsKey("fragment_level")) {
                fragmentLevel = objectBundle.getInt("fragment_level");
            }

            if (objectBundle.containsKey(BUNDLE_CLE_TOURNEE)) {
                cleTournee = objectBundle.getLong(BUNDLE_CLE_TOURNEE);
            }
        }

        //--> Check de la clé de tournee
        if (cleTournee < 0) {
            //Pas de tournee, on sort de ce fragment;
            Log.e("etchetag", LOG_TAG + " / onCreateView : cleTournee is null or empty --> close fragment");
            // Execution goes on after the close request. The views are still bound and returned,
            // and refreshTourneeInfos returns at once because cleTournee is negative.
            ActivityUtility.closeFragmentLevel(activity, fragmentLevel, fragmentLevel);
        }

        //--> Association du graphique
        retrieveGraphicalElements(rootView);

        //--> Initialisation des listeners
        initListeners();

        //--> Chargement des affichages de la tournee
        refreshTourneeInfos();

        //--> Set the fragment root view width
        ActivityUtility.setFragmentRootViewWidth(rootView, this.getActivity(), 2);

        //--> Return the fragment view
        return rootView;
    }

    /**
     * Association des différents éléments de la vue
     *
     * @param rootView : la vue principale du composant
     */
    private void retrieveGraphicalElements(View rootView) {
        btTitle = rootView.findViewById(R.id.btTitle);

        this.tvLibelle = rootView.findViewById(R.id.libelleTournee);
        this.tvStatus = rootView.findViewById(R.id.statusTournee);
        this.tvActionTourneeLibelle = rootView.findViewById(R.id.actionTourneeLibelle);
        this.lytActionTournee = rootView.findViewById(R.id.actionTournee);
        this.lvVisites = rootView.findViewById(R.id.listVisites);
    }

    /**
     * Set des différents listeners des éléments de ce fragment
     */
    private void initListeners() {
        //Close the fragment
        if (btTitle != null) {
            btTitle.setOnClickListener((v) -> {
                AppCompatActivity activity = (AppCompatActivity) this.getActivity();
                // The same level is passed as both bounds, so only this fragment's level is
                // closed.
                ActivityUtility.closeFragmentLevel(activity, fragmentLevel, fragmentLevel);
            });
        }

        //Action de la tournee
        if (this.lytActionTournee != null) {
            this.lytActionTournee.setOnClickListener(v -> {
                this.onActionTourneeClick();
            });
        }
    }

    /**
     * Chargement des informations de la tournee et mise à jour de l'affichage
     */
    private void refreshTourneeInfos() {

        //--> Chargmeent des informations de la tournee en cours
        if (cleTournee < 0) {
            // Without a valid key nothing is loaded, and the views keep their layout defaults.
            return;
        }

        FragmentActivity activity = getActivity();
        // Resources and the adapter need an activity. When the fragment is detached, nothing is
        // refreshed.
        if (activity == null) {
            return;
        }

        //--> Chargement du parameters app
        Parameters parameters = Parameters.getInstance();
        modeTournee = parameters.getTourneeModeScan();

        //Chargement des infos de la tournee
        ClassTourneeDataSource tourneeDataSource = new ClassTourneeDataSource();
        tourneeDataSource.open();
        tourneeInfos = tourneeDataSource.getTourneeFromCleTournee(cleTournee);
        tourneeDataSource.close();

        // Verifications
        if (tourneeInfos == null) {
            //On sort de ce fragment;
            Log.e("etchetag", LOG_TAG + " / onCreateView : tournee not found --> close fragment");
            // Nothing closes the fragment here. The views keep what they showed before, and the
            // visit list is not reloaded.
            return;
        }

        //Status de la tournee en cours
        int tourneeStatus = tourneeInfos.getStatus();

        //--> Mise à jour de l'affichage
        //Libellé de la tournee
        if (tvLibelle != null) {
            tvLibelle.setText(tourneeInfos.getLibelle());


            // Status 1 shows the label in orange and status 2 in green. Status 0 and any other
            // value show it in dark.
            if (tourneeStatus != ClassTournee.STATUS_NOT_STARTED) {
                switch (tourneeStatus) {
                    case ClassTournee.STATUS_STARTED:
                        tvLibelle.setTextColor(activity.getResources().getColor(R.color.orange));
                        break;
                    case ClassTournee.STATUS_ENDED:
                        tvLibelle.setTextColor(activity.getResources().getColor(R.color.green));
                        break;
                    default:
                        tvLibelle.setTextColor(activity.getResources().getColor(R.color.dark));
                        break;
                }
            } else {
                tvLibelle.setTextColor(activity.getResources().getColor(R.color.dark));
            }
        }

        //Libellé du status de la tournee
        if (tvStatus != null) {
            String zText;

            // Only statuses 0, 1 and 2 set the text. Any other value leaves the previous text in
            // place.
            switch (tourneeStatus) {
                case ClassTournee.STATUS_NOT_STARTED:
                    tvStatus.setTextColor(activity.getResources().getColor(R.color.dark));

                    // Html.fromHtml renders the b tags as bold. The date and time are concatenated
                    // as they are, giving for example "Début prévu le <b>date</b> à <b>time</b>".
                    zText = "Début prévu le <b>";
                    zText += tourneeInfos.getDebutTheoriqueReadableDateString();
                    zText += "</b> à <b>";
                    zText += tourneeInfos.getDebutTheoriqueReadableTimeString();
                    zText += "</b>";

                    tvStatus.setText(Html.fromHtml(zText));
                    break;

                case ClassTournee.STATUS_STARTED:
                    tvStatus.setTextColor(activity.getResources().getColor(R.color.dark));

                    String debutReelDate, debutReelTime;
                    debutReelDate = tourneeInfos.getDebutReelReadableDateString();
                    debutReelTime = tourneeInfos.getDebutReelReadableTimeString();

                    // Only the word Démarrée is orange, through an inline font tag. The rest uses
                    // the dark text colour.
                    zText = "<font color=\"#FF7E00\">Démarrée</font> le <b>";
                    zText += debutReelDate;
                    zText += "</b> à <b>";
                    zText += debutReelTime;
                    zText += "</b>";

                    tvStatus.setText(Html.fromHtml(zText));
                    break;

                case ClassTournee.STATUS_ENDED:
                    tvStatus.setTextColor(activity.getResources().getColor(R.color.green));

                    zText = "Terminée";
                    tvStatus.setText(Html.fromHtml(zText));
                    break;
            }
        }

        //Status de gestion de la tournee
        if (lytActionTournee != null) {
            // The action is visible while the tournee is started. Before the start it is visible
            // only if couldBeStarted. After the end it is visible only if couldBeReOpened and scan
            // mode is off. Any other status leaves the visibility unchanged.
            switch (tourneeStatus) {
                case ClassTournee.STATUS_NOT_STARTED:
                    if (tourneeInfos.couldBeStarted()) {
                        lytActionTournee.setVisibility(View.VISIBLE);
                    } else {
                        lytActionTournee.setVisibility(View.GONE);
                    }
                    break;
                case ClassTournee.STATUS_STARTED:
                    lytActionTournee.setVisibility(View.VISIBLE);
                    break;

                case ClassTournee.STATUS_ENDED:
                    if (tourneeInfos.couldBeReOpened() && !modeTournee) {
                        lytActionTournee.setVisibility(View.VISIBLE);
                    } else {
                        lytActionTournee.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        //Libellé de l'action de la tournee
        if (tvActionTourneeLibelle != null) {
            // The label matches what onActionTourneeClick does for the same status.
            switch (tourneeStatus) {
                case ClassTournee.STATUS_NOT_STARTED:
                    tvActionTourneeLibelle.setText("Démarrer tournée");
                    break;
                case ClassTournee.STATUS_STARTED:
                    tvActionTourneeLibelle.setText("Terminer tournée");
                    break;

                case ClassTournee.STATUS_ENDED:
                    tvActionTourneeLibelle.setText("Reprendre tournée");
                    break;
            }
        }

        //--> Chargement des visites de la tournee
        if (lvVisites != null) {
            ClassPlanPreviDataSource planPreviDataSource = new ClassPlanPreviDataSource();

            planPreviDataSource.open();
            // The visits are reloaded on every refresh, filtered by tournee key and user
            // identifier. declareStartTournee later iterates this same list.
            planPreviList = planPreviDataSource.getPlanPreviInfoByCleTournee(cleTournee, parameters.getIdentifier());
            planPreviDataSource.close();

            // The adapter and the item listener are created once per fragment instance. Later
            // refreshes only push new data into the same adapter.
            if (adapterVisiteList == null) {
                adapterVisiteList = new AdapterVisiteList(activity);
                lvVisites.setOnItemClickListener(this);
                lvVisites.setAdapter(adapterVisiteList);
            }
            adapterVisiteList.setTournee(tourneeInfos, planPreviList, modeTournee);
        }

    }

    /**
     * On relance le remplissage des données
     */
    @Override
    public void onResume() {
        super.onResume();
        // This reload catches status and visit changes made while the visit detail was open.
        refreshTourneeInfos();
    }

    //-----------------------------------------------------------------------------------------------
    //  -------------------------------------> Traitement principaux
    //-----------------------------------------------------------------------------------------------

    //------------------------------------------------------
    //------------ Action sur la tournee -------------------
    //------------------------------------------------------
    private void onActionTourneeClick() {

        // tourneeInfos stays null when the last load found no tournee.
        if (tourneeInfos == null) {
            return;
        }

        String zTitre;
        String zMessage;

        // grantToApply picks the dialog. When true, valider routes to this.onClick, which applies
        // the action for the current status. When false, "Confirmer" closes the currently open
        // tournee of the checked type instead.
        boolean grantToApply = false;

        int tourneeStatus = tourneeInfos.getStatus();
        switch (tourneeStatus) {
            case ClassTournee.STATUS_NOT_STARTED:
                zTitre = "Démarrer la tournée";

                if (tourneeInfos.couldBeStarted()) {
                    ClassTourneeDataSource tourneeDataSource = new ClassTourneeDataSource();
                    tourneeDataSource.open();
                    // The check uses this tournee's own type. If one of that type is already open,
                    // the dialog offers to close it rather than start this one.
                    boolean enCours = tourneeDataSource.checkOpenedTourneeByTypes(tourneeInfos.getTypeTournee());
                    tourneeDataSource.close();

                    Log.v("etchetag", "en cours : " + enCours);

                    if (enCours) {
                        zTitre = "Démarrer la tournée";
                        zMessage = "Vous avez déjà une tournée en cours, " +
                                "vous devez la fermer avant de pouvoir en démarrer une nouvelle. Souhaitez-vous confirmer sa fermeture ?";

                    } else {
                        zTitre = "Démarrer la tournée";
                        zMessage = "Démarrer la tournée '" + tourneeInfos.getLibelle() + "' ?";
                        grantToApply = true;
                    }

                } else {
                    zTitre = "Démarrer la tournée";
                    // Only a dismiss button is shown: this dialog must not close another tournee.
                    zMessage = "La tournée '" + tourneeInfos.getLibelle() + "' ne peux pas être démarrée aujourd'hui";
                    new AlertDialog.Builder(getActivity(), R.style.SimpleDialog).setMessage(zMessage).setTitle(zTitre)
                            .setNegativeButton(R.string.annuler, null).create().show();
                    return;
                }

                break;

            case ClassTournee.STATUS_STARTED:
                zTitre = "Terminer la tournée";
                zMessage = "Terminer la tournée '" + tourneeInfos.getLibelle() + "' ?";
                grantToApply = true;
                break;

            case ClassTournee.STATUS_ENDED:
                zTitre = "Reprendre la tournée";
                zMessage = "Reprendre la tournée  '" + tourneeInfos.getLibelle() + "' ?";

                ClassTourneeDataSource tourneeDataSource = new ClassTourneeDataSource();
                tourneeDataSource.open();

                // Reopening checks only for an open tournee of type 0. This matches the type set
                // passed to reOpenGenericTourneeByCleTourneeAndTypes in onClick.
                ClassTournee tourneeEnCours = tourneeDataSource.getOpenedGenericTourneeByTypes(new int[]{ClassTournee.TYPE_TOURNEE});
                tourneeDataSource.close();

                if (tourneeEnCours == null) {
                    grantToApply = true;
                } else {
                    zMessage = "Vous avez déjà une tournée en cours, " +
                            "vous devez la fermer avant de pouvoir en démarrer une nouvelle.Souhaitez-vous confirmer sa fermeture ?";
                }
                break;

            default:
                // With an unknown status, no dialog is shown.
                return;
        }

        final int typeEnCours = tourneeStatus == ClassTournee.STATUS_NOT_STARTED ? tourneeInfos.getTypeTournee() : ClassTournee.TYPE_TOURNEE;

        //---------- On crée la boite de dialogue ----------
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity(), R.style.SimpleDialog);

        adb.setMessage(zMessage).setTitle(zTitre);
        if (grantToApply) {
            adb.setPositiveButton(R.string.valider, this)
                    .setNegativeButton(R.string.annuler, null);
        } else {
            // This listener looks up the open tournee of the checked type again at click time. It closes it,
            // queues its upload and schedules the job, then refreshes. It never starts or reopens
            // this tournee, so the action must be pressed again.
            adb.setPositiveButton("Confirmer", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {


                    Parameters parameters = Parameters.getInstance();

                    ClassTourneeDataSource tourneeDataSource = new ClassTourneeDataSource();
                    tourneeDataSource.open();
                    ClassTournee tourneeEnCours = tourneeDataSource.getOpenedGenericTourneeByTypes(new int[]{typeEnCours});
                    // A key of 0 or below counts as no open tournee. The toast shows either way.
                    if (tourneeEnCours != null && tourneeEnCours.getCleTournee() > 0) {
                        tourneeDataSource.closeGenericTourneeByCleTourneeAndType(tourneeEnCours.getCleTournee(), parameters.getIdentifier(), modeTournee, tourneeEnCours.getTypeTournee());
                    }

                    Toast.makeText(getContext(), "Tournée en cours terminée", Toast.LENGTH_SHORT).show();
                    tourneeDataSource.close();

                    //Mise à jour des informations de la tournee
                    ClassUploadDataSource uploadDataSource = new ClassUploadDataSource();
                    uploadDataSource.open();
                    // This upload entry carries the closed tournee's key, not cleTournee.
                    if (tourneeEnCours != null) {
                        uploadDataSource.add(ClassUpload.DATATYPE_TOURNEE_REALISEE, tourneeEnCours.getCleTournee());
                    }
                    uploadDataSource.close();

                    ///On joue le job scheduler pour uploader les données
                    ClassJob lJob = new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1);
                    // These job values are the same as in onClick. The upload runs through
                    // JobSchedulerService, not inline.
                    JobSchedulerService.schedule(lJob, JobSchedulerService.SCHEDULE_MODE_UPDATE, getContext());

                    //On relance l'affichage de la tournee
                    refreshTourneeInfos();
                }
            })
                    .setNegativeButton("Annuler", null);
        }

        //---------- On crée la boite de dialogue ----------
        AlertDialog dialog = adb.create();
        //---------- On affiche la boite de dialogue ----------
        dialog.show();
    }

    //-------------------------------------> Events --------------------------------------

    // -------- Gestion du click sur le bouton ok de la POP UP ----------
    @Override
    public void onClick(DialogInterface dialog, int which) {

        //--> Controle de la validité de la tournee
        if (tourneeInfos == null) {
            // This listener is registered only when grantToApply was true. The status is read
            // again here from tourneeInfos at click time.
            return;
        }

        //--> Parcours de la tournee
        ClassTourneeDataSource tourneeDataSource;

        // pds stays open through declareStartTournee, so every visit uses the same connection.
        ClassPlanningDataSource pds = new ClassPlanningDataSource();
        tourneeDataSource = new ClassTourneeDataSource();

        //On ouvre les DAO
        pds.open();
        tourneeDataSource.open();

        ClassAgenceDataSource agenceDataSource = new ClassAgenceDataSource();
        agenceDataSource.open();
        ClassAgence agence = agenceDataSource.getMyAgence();
        agenceDataSource.close();

        ClassAgence.MethodeGestionComplement lMethodeGestionComplement = null;
        if (agence == null) {
            // Without an agence, the complement method comes from getFromInt(-1).
            lMethodeGestionComplement = ClassAgence.MethodeGestionComplement.getFromInt(-1);
        } else {
            lMethodeGestionComplement = agence.getMethodGestionComplement();
        }

        int tourneeStatus = tourneeInfos.getStatus();
        switch (tourneeStatus) {
            case ClassTournee.STATUS_NOT_STARTED:
                // The open-tournee check is repeated because another tournee may have started
                // since the dialog was built.
                boolean enCours = tourneeDataSource.checkOpenedTourneeByTypes(tourneeInfos.getTypeTournee());

                if (enCours) {
                    Toast.makeText(getActivity(), "Vous avez déjà une Tournée en cours", Toast.LENGTH_LONG).show();
                } else {
                    tourneeDataSource.startGenericTournee(cleTournee);

                    //Partie du code pour les visites
                    if (modeTournee) { // c'est le seul mode pour lequel on ouvre toutes les visites de meme niveau de la tournee.
                        // Acces à la liste de planPreviInfos
                        Log.v("etchetag", LOG_TAG + " Not Started modeTournee : " + modeTournee);
                        // Visits are started together with the tournee only in scan mode.
                        // Otherwise they are left as they are.
                        declareStartTournee(planPreviList, pds, lMethodeGestionComplement, modeTournee);
                    }
                }
                break;

            case ClassTournee.STATUS_STARTED:

                Parameters parameters = Parameters.getInstance();

                Log.v("etchetag", LOG_TAG + " Started modeTournee : 2");

                //On clot la tournee
                tourneeDataSource.closeGenericTourneeByCleTourneeAndType(cleTournee,
                        parameters.getIdentifier(), modeTournee, tourneeInfos.getTypeTournee());

                break;

            case ClassTournee.STATUS_ENDED:
                // Reopening uses the type set {0}, the same one the dialog checked.
                tourneeDataSource.reOpenGenericTourneeByCleTourneeAndTypes(cleTournee, new int[]{ClassTournee.TYPE_TOURNEE});
                break;
        }

        //On clot la connexion vers la BDD
        tourneeDataSource.close();
        pds.close();

        //Mise à jour des informations de la tournee
        ClassUploadDataSource uploadDataSource = new ClassUploadDataSource();
        uploadDataSource.open();
        // An upload entry is queued for every status, including when the start was refused because
        // a tournee was already open.
        uploadDataSource.add(ClassUpload.DATATYPE_TOURNEE_REALISEE, cleTournee);
        uploadDataSource.close();

        ///On joue le job scheduler pour uploader les données
        ClassJob lJob = new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1);
        JobSchedulerService.schedule(lJob, JobSchedulerService.SCHEDULE_MODE_UPDATE, getContext());


        //On relance l'affichage de la tournee
        refreshTourneeInfos();

        //Reload fragments
        ActivityUtility.needFragmentRefresh(fragmentLevel + 1, (AppCompatActivity) getActivity());
    }

    /**
     * Fonction appelée lors du démarrage d'une tournée, pour démarrer les visites associées
     *
     * @param planPreviList        : liste des visites de la tournee
     * @param pds                  : connexion variable du planning
     * @param lMethodeGestionComplement        : méthode de gestion du complément de l'agence
     * @param vModeTournee         : booleen indiquant si c'est de mode tournee
     */
    public void declareStartTournee(List<PlanPreviInfo> planPreviList,
                                      ClassPlanningDataSource pds,
                                      ClassAgence.MethodeGestionComplement lMethodeGestionComplement,
                                      boolean vModeTournee) {

        // Each visit is started with its zero-based position, 0 for the first and 1 for the
        // second. A null list makes no calls, and neither does an empty one.
        Log.v("etchetag", LOG_TAG + " Liste : " + planPreviList);

        int iteratorPlanPrevi = 0;

        //On déclare chaque visite de la liste comme commencée au même moment que la tournee
        if (planPreviList != null) {
            Parameters parameters = Parameters.getInstance();

            ListIterator<PlanPreviInfo> iterator = planPreviList.listIterator();

            while (iterator.hasNext()) {
                PlanPreviInfo ppi = iterator.next();

                Log.v("etchetag", LOG_TAG + " modeTournee : " + ppi.getClePlanPrevi());
                Log.v("etchetag", LOG_TAG + " modeTournee : " + ppi.status);

                ClassActiviteDataSource activiteDataSource = new ClassActiviteDataSource();
                activiteDataSource.open();
                // The activity is looked up by its server id for each visit, opening and closing
                // the data source each time.
                mActivite = activiteDataSource.getByIdServer(ppi.getIdActivite());
                activiteDataSource.close();

                // The complement flag is true when the agence's intValue is 2 or more: 1 gives
                // false, 2 or 3 gives true. Contiguous hours are checked against each visit's own
                // start date.
                pds.declareStartOfInterventionTourneeAuto(ppi.getClePlanPrevi(), ppi.cleUsager,
                        ppi.getIdUsagerServeur(), parameters.getIdentifier(),
                        getContext(), parameters.getActesPrecoches(),
                        parameters.isHeuresContiguesIntervalActive(ppi.getDateDeb()),
                        lMethodeGestionComplement.intValue >= 2,
                        mActivite, vModeTournee, iteratorPlanPrevi);


                iteratorPlanPrevi++;
            }
        }
    }

    /**
     * Lors du click sur une visite, affichage de son détail
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //Traitement commun entre le mode liste et le mode tournee
        PlanPreviInfo planPrevi = (PlanPreviInfo) adapterVisiteList.getItem(position);

        //Check du parcours
        if (planPrevi == null) {
            // Rows without keys or a positive server user id cannot be clicked, nor can
            // travel-time rows or planning mentions. They neither select nor open a detail.
            return;
        }
        if (planPrevi.clePlanPrevi == null) {
            return;
        }
        if (planPrevi.cleUsager == null) {
            return;
        }
        if (planPrevi.getIdUsagerServeur() <= 0) {
            return;
        }

        if (planPrevi.isTempsDeplacement()) {
            return;
        }
        if (planPrevi.isMentionPlanning()) {
            return;
        }

        //Selection de la visite dans la liste
        if (this.adapterVisiteList != null) {
            // The row is selected before the detail opens. onSubFragmentClosed clears the
            // selection.
            this.adapterVisiteList.setPlanPreviSelected(planPrevi);
        }

        // This empty bundle is replaced right away by createBundleWithClePlanPrevi. The detail
        // opens one level below this fragment.
        Bundle objectBundle = new Bundle();

        //On charge le detail de l'aide à domicile
        objectBundle = DetailPlanningFragment.createBundleWithClePlanPrevi(planPrevi.getClePlanPrevi());

        //On lance l'activité qui va bien pour afficher le détail de l'aide à domcile
        ActivityUtility.showFragmentWithBundle(objectBundle, ((AppCompatActivity) getActivity()),
                ActivityDetailsPlanning.class, DetailPlanningFragment.class,
                false, true, fragmentLevel + 1, true);
    }


    //Callback called when the sub fragment is close
    @Override
    public void onSubFragmentClosed() {
        //On supprime toute selection dans la liste
        if (this.adapterVisiteList != null) {
            this.adapterVisiteList.setPlanPreviSelected(null);
        }
    }

    //Callback called when asked to refresh the fragment
    @Override
    public void refreshFragment() {
        // This is the same reload as onResume.
        refreshTourneeInfos();
    }

}
