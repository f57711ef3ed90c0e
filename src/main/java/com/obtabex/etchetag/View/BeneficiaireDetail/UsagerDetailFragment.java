/*
 * Shows one beneficiary: a header with name and birth date, a tabbed pager of sub-fragments, and a
 * block for manually declaring an intervention start. onCreateView resolves the beneficiary from
 * intent extras on phones or from arguments on tablets, and it closes its own level if none is
 * found. refreshScanHeader loads in-progress plannings, visible reasons and activities, and these
 * decide whether the scan button shows. A click chains an optional activity dialog into the reason
 * dialog. Its positive callback records the start, queues an upload job and redraws the header.
 * The pager refreshes on resume and whenever a sub-fragment closes.
 */
package com.obtabex.etchetag.View.BeneficiaireDetail;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.google.android.material.tabs.TabLayout;
import com.obtabex.etchetag.Model.ClassActivite;
import com.obtabex.etchetag.Model.ClassActiviteDataSource;
import com.obtabex.etchetag.Model.ClassAgence;
import com.obtabex.etchetag.Model.ClassAgenceDataSource;
import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassManualScanType;
import com.obtabex.etchetag.Model.ClassManualScanTypeDataSource;
import com.obtabex.etchetag.Model.ClassPECDataSource;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.ClassPlanning;
import com.obtabex.etchetag.Model.ClassPlanningDataSource;
import com.obtabex.etchetag.Model.ClassSalarie;
import com.obtabex.etchetag.Model.ClassUsager;
import com.obtabex.etchetag.Model.ClassUsagerDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.View.DetailPlanningUsagerSubFragments.DetailPlanningUsagerPagerAdapter;
import com.obtabex.etchetag.View.Dialog.ActiviteSelectorDialogFragment;
import com.obtabex.etchetag.View.Dialog.DetailPlanningScanDialogFragment;
import com.obtabex.etchetag.View.Message.ActivityMessagerie;
import com.obtabex.etchetag.View.Message.FragmentMessage;

import java.util.List;

public class UsagerDetailFragment extends Fragment implements DetailPlanningScanDialogFragment.NoticeDialogListener, ActivityUtility.RefreshableFragment, ActiviteSelectorDialogFragment.ActiviteSelectorListener {

    private static final String LOG_TAG = UsagerDetailFragment.class.getSimpleName();

    /**
     * These two identify the beneficiary, and either one is enough. Both are read from the bundle
     * and passed on to the message screen and to the manual start declaration.
     */
    private String cleUsager = null;
    private Long idUsagerServeur = 0L;
    private ClassUsager usager;
    /**
     * Depth of this fragment in the navigation stack. It stays 0 when the bundle has no
     * "fragment_level". The message screen is opened one level deeper, and closing uses this same
     * level.
     */
    private int fragmentLevel;

    @BindView(R.id.usagerSubFragbmentContainer)
    ViewPager mViewPager;

    @BindView(R.id.usagerSubFragbmentSlidingTabs)
    TabLayout mTabs;

    private DetailPlanningUsagerPagerAdapter mUsagerPagerAdapter;

    @BindView(R.id.btScan)
    ImageButton btScan;

    @BindView(R.id.blocScanManuel)
    RelativeLayout layoutBlocScanManuel;

    @BindView(R.id.tvEnCoursWarning)
    TextView tvEnCours;

    @BindView(R.id.tvLibelleScan)
    TextView tvLibelleScan;

    @BindView(R.id.birthday)
    TextView tvBirthDay;

    @BindView(R.id.title)
    TextView titre;

    /**
     * Activity picked in the selector dialog. onNextClick sets it and onCancelClick clears it. It
     * goes into declareManualStartOfIntervention when a reason is confirmed.
     */
    private ClassActivite mSelectedActivite = null;

    /**
     * Visible reasons for declaration type 1. The list is reloaded on each refreshScanHeader call.
     * When it is null or empty, onBtScanClick refuses manual declaration with a toast.
     */
    private List<ClassManualScanType> mListeManualScanType = null;

    /**
     * Displayable activities for the current employee. When the list is non-empty, the user must
     * choose an activity before a reason.
     */
    private List<ClassActivite> mListeActivite = null;

    private boolean modeTournee = false;

    public UsagerDetailFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(
                R.layout.fragment_usager_detail, container, false);

        // Binding
        ButterKnife.bind(this, rootView);

        // On récupère le lien vers l'activité hote
        AppCompatActivity activity = (AppCompatActivity)getActivity();

        Bundle objectBundle;
        // On phones the input comes from the host activity's intent extras. On tablets it comes
        // from the fragment's own arguments, and the header band is tinted with the "beneficiaire"
        // display color, the same color the activity gives its action bar.
        if(!ActivityUtility.isTablet(activity)) {
            objectBundle = activity.getIntent().getExtras();
        } else {
            objectBundle = this.getArguments();
            RelativeLayout mbandeau = (RelativeLayout) rootView.findViewById(R.id.bandeau);
            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            displayFunctionsDataSource.open();
            int icolor=displayFunctionsDataSource.getDisplayFunctionByName("beneficiaire").getColor();
            displayFunctionsDataSource.close();
            mbandeau.setBackgroundColor(icolor);
        }

        /*********************************************************************
         * Champs passés en paramètre
         */
        cleUsager = null;
        if(objectBundle != null) {
            cleUsager = objectBundle.getString("cleUsager");
            // getLong returns 0 when the key is absent. The lookup below treats 0 as "no server
            // id" and falls back to the key.
            idUsagerServeur = objectBundle.getLong("idUsagerServeur");
            if(objectBundle.containsKey("fragment_level")) {
                fragmentLevel = objectBundle.getInt("fragment_level");
            }
        }

        // On récupère l'usager
        {
            ClassUsagerDataSource datasourceusager = new ClassUsagerDataSource();
            datasourceusager.open();
            // A positive server id takes precedence. For example, id 42 with a key present looks
            // up by id only. Only when the id is 0 or null is the beneficiary looked up by key,
            // and in that case its own server id is copied back for the planning, declaration and
            // financer queries.
            if((idUsagerServeur != null) && (idUsagerServeur > 0L)) {
                usager = datasourceusager.getUsagerByIdUsagerServeur(idUsagerServeur);
            } else if(!TextUtils.isEmpty(cleUsager)) {
                usager = datasourceusager.getUsagerByCleUsager(cleUsager);
                // Opened with the key only: the server id comes from the beneficiary itself
                if((usager != null) && (usager.getIdUsagerServeur() != null)) {
                    idUsagerServeur = usager.getIdUsagerServeur();
                }
            }
            datasourceusager.close();

            // The header, pager and scan block all read usager. The fragment therefore closes its
            // own level and returns the bare view before any of them is initialized. This leaves
            // mUsagerPagerAdapter null.
            if(usager == null) {
                // L'usager est obligatoire
                Log.e("etchetag", LOG_TAG + " / onCreateView : usager not found --> should not happen");
                ActivityUtility.closeFragmentLevel(activity, fragmentLevel, fragmentLevel);
                // On court-circuite le reste avec un return
                return rootView;
            }
        }

        // On enable la fragment au niveau de l'action bar
        this.setHasOptionsMenu(true);

        // On initialise le pager
        initViewPager();

        // Initialisation du header
        initHeader();

        // Et des variables liées à l'activité en cours
        refreshScanHeader();


        /**
         * Largeur fragment tablette
         */
        ActivityUtility.setFragmentRootViewWidth(rootView, getActivity(), 2);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // This runs only for items the host activity did not consume. The activity handles only
        // home, so the message item arrives here.
        final int id = item.getItemId();

        // Bouton message
        if (id == R.id.action_message) {
            onMessageClicked();
            return true;
        }

        // Sinon rien à faire
        return false;
    }


    /***********************************************************************
     * Spécificité du header
     */

    private void initHeader() {

        /************************************************************************************************
         * Le nom du bénéficiaire
         ************************************************************************************************/
        String libelleNomPrenom = usager.getCivilite() + " " + usager.getNomPrenomLibelle();
        if(libelleNomPrenom == null || libelleNomPrenom.length() <= 0) {
            libelleNomPrenom = "Inconnu";
        }
        if(titre != null) {
            titre.setText(libelleNomPrenom);
        }

        // Anniversaire
        if (usager.getDateNaissance() != null) {
            tvBirthDay.setVisibility(View.VISIBLE);
            // Date and age both derive from the same birth timestamp, giving text such as "Né(e)
            // le <date> - 34 ans". With no stored birth date, the line is removed from the layout
            // with GONE rather than left blank.
            tvBirthDay.setText("Né(e) le " + DateUtility.getReadableDateStringFromTimestampTimeZone(usager.getDateNaissance()) + " - " + DateUtility.getAgeFromBirthdayTimestamp(usager.getDateNaissance()) + " ans");
        } else {
            tvBirthDay.setVisibility(View.GONE);
        }
    }

    @Optional
    @OnClick(R.id.action_message)
    public void onMessageClicked() {

        // Builds the message screen's input. The sender is a placeholder employee named "AGENCE"
        // with no key. The beneficiary key and server id are added only when set (non-empty key,
        // id above 0), so the message screen receives whichever identifier is known.
        Bundle objectbunble = new Bundle();
        // L'expéditeur est l'agence
        ClassSalarie agence = new ClassSalarie();
        agence.setNom("AGENCE");
        agence.setPrenom("");
        agence.setCleSalarie(null);
        objectbunble.putString("expediteurTrue", null);

        objectbunble.putString("expediteur", agence.getLibelleNomPrenom());

        if(!TextUtils.isEmpty(cleUsager)) { objectbunble.putString("cleUsager", cleUsager); }
        if((idUsagerServeur != null) && (idUsagerServeur > 0L)) {
            objectbunble.putLong("idUsagerServeur", idUsagerServeur);
        }
        objectbunble.putBoolean("fromApo", true);

        try {
            // Opens FragmentMessage inside ActivityMessagerie, one level below this fragment.
            // Launch failures are only logged, so a failed open leaves this screen as it was.
            ActivityUtility.showFragmentWithBundle(
                    objectbunble,
                    (AppCompatActivity) getActivity(),
                    ActivityMessagerie.class,
                    FragmentMessage.class,
                    false,
                    true,
                    fragmentLevel + 1,
                    true);
        } catch (ActivityNotFoundException anfe) {
            Log.i("etchetag",
                    "activity ActivityMessagerie not found");
        } catch(Exception ex) {
            Log.i("etchetag",
                    "activity ActivityMessagerie launch exception", ex);
        }
    }


    /**********************************************************************************************************************************
     *                  Gestion du scan
     **********************************************************************************************************************************/

    @OnClick(R.id.btScan)
    public void onBtScanClick() {

        /** Mode de déclaration: l'activité puis le motif */
        if ((mListeManualScanType != null) && (mListeManualScanType.size() > 0)) {
            // A reason list is required on both paths. When activities exist, the activity dialog
            // opens first and its onNextClick then opens the reason dialog. Otherwise the reason
            // dialog opens directly.
            if ((mListeActivite != null) && (mListeActivite.size() > 0)) {
                showAcitiviteSelector();
            } else {
                showManualScanTypeSelector();
            }
        } else {
            Toast.makeText(getActivity(), "Déclaration manuelle impossible. Aucun motif de paramétré.",
                    Toast.LENGTH_LONG).show();

        }
    }

    // Affichage du choix de l'activité
    private void showAcitiviteSelector() {

        ActiviteSelectorDialogFragment activiteSelectorDialogFragment = new ActiviteSelectorDialogFragment();
        activiteSelectorDialogFragment.setActiviteList(mListeActivite);
        // This fragment receives onNextClick or onCancelClick, which set or clear
        // mSelectedActivite before any reason is chosen.
        activiteSelectorDialogFragment.setActiviteSelectorListener(this);
        activiteSelectorDialogFragment.show(getActivity().getSupportFragmentManager(), "choixActivite");
    }

    // Affichage du choix du motif de l'intervention
    private void showManualScanTypeSelector() {

        // On affiche la liste des motifs pour le scan
        if ((mListeManualScanType != null) && (mListeManualScanType.size() > 0)) {

            // On affiche un dialog de sélection d'un motif
            DetailPlanningScanDialogFragment dialog = new DetailPlanningScanDialogFragment();
            // The dialog offers the reasons loaded for declaration type 1 and is marked as not
            // started. Its positive and negative callbacks return to this fragment.
            dialog.setManualScanTypeList(mListeManualScanType);
            dialog.setNoticeDialogListener(this);
            dialog.setInterventionStarted(false);
            dialog.show(getActivity().getSupportFragmentManager(), "declareIntervention");
        } else {
            Toast.makeText(getActivity(), "Déclaration manuelle impossible. Aucun motif de paramètré.",
                    Toast.LENGTH_LONG).show();

        }
    }

    /**
     * usager must already be resolved. The adapter is built for that beneficiary and this level on
     * the child fragment manager, so its pages are owned by this fragment. The tabs then follow
     * the pager's pages.
     */
    private void initViewPager() {
        // On créé la viewpager et on l'intégre à l'activité
        mUsagerPagerAdapter = DetailPlanningUsagerPagerAdapter.newInstance(getChildFragmentManager(), usager, fragmentLevel);
        mViewPager.setAdapter(mUsagerPagerAdapter);

        // Tabs
        mTabs.setupWithViewPager(mViewPager);

    }

    /**
     * When the title is clicked, this is the equivalent of pressing "back"
     */
    @Optional
    @OnClick(R.id.title)
    public void onTitleClick() {
        // Closes this fragment's own level, the same call used when no beneficiary is found.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActivityUtility.closeFragmentLevel(activity, fragmentLevel, fragmentLevel);
    }


    /**
     * Runs on creation and after each manual declaration. It reads from three data sources,
     * opening and closing each around its reads, and then sets the scan block's visibility,
     * warning and label.
     */
    private void refreshScanHeader() {
        Parameters parameters = Parameters.getInstance();

        // On déclare toujours un début d'intervention
        int typeDeclaration = 1;

        ClassPlanning lPlanningEnCoursForUsager;
        ClassPlanning lPlanningEnCoursForAnyUsager;
        {
            // On charge l'éventuel planning en cours pour l'usager
            ClassPlanningDataSource pds = new ClassPlanningDataSource();
            pds.open();
            // The beneficiary's own in-progress planning and the latest in-progress planning of
            // any beneficiary decide which warning is shown further down.
            lPlanningEnCoursForUsager = pds.getPlanningEnCoursForIdUsagerServeur(idUsagerServeur, parameters.getIdentifier());
            // On charge le planning en cours pour toute intervention
            lPlanningEnCoursForAnyUsager = pds.getLastPlanningEnCours();
            pds.close();
        }

        // On charge la liste des motifs pour nous:
        // On charge le nombre de motif ayant le scan activé
        int nbScanManuelDebut;
        {
            ClassManualScanTypeDataSource manualds = new ClassManualScanTypeDataSource();
            manualds.open();

            // Pour debut d'intervention
            nbScanManuelDebut = manualds.getManualScanTypeVisibleCountForType(ClassManualScanType.SCAN_TYPE_DEBUT);
            mListeManualScanType = manualds.getManualScanTypeListVisibleForType(typeDeclaration);
            manualds.close();
        }

        // On charge la liste des activités pour le salarié en cours
        {
            // On charge la liste des activités
            ClassActiviteDataSource lds = new ClassActiviteDataSource();
            lds.open();
            mListeActivite = lds.getDisplayableSalarieActiviteList();
            lds.close();
        }

        // On vérifie que le scan manuel est bien actif et que l'on a au moins un motif d'intervention paramétré
        if(!parameters.getManualScanDebutActive() || (nbScanManuelDebut <= 0)) {
            // On cache le bloc scan manuel
            layoutBlocScanManuel.setVisibility(View.GONE);
            btScan.setEnabled(false);
        }
        else {
            // On affiche le bloc scan manuel
            layoutBlocScanManuel.setVisibility(View.VISIBLE);

            // Si une intervention est en cours pour l'usager on cache le bouton scan
            if(lPlanningEnCoursForUsager != null) {
                // Precedence is: this beneficiary's ongoing intervention first, then one for any
                // other beneficiary, then the free case. Both busy cases show a warning, an orange
                // forbidden label, and a hidden, disabled button.
                tvEnCours.setVisibility(View.VISIBLE);
                tvEnCours.setText(getActivity().getResources()
                        .getString(R.string.fragment_beneficiaire_libelle_en_cours_warning));
                // On indique que le scan est interdit
                tvLibelleScan.setText(getActivity().getResources()
                        .getString(R.string.fragment_beneficiaire_scan_libelle_interdit));
                tvLibelleScan.setTextColor(getActivity().getResources()
                        .getColor(R.color.orange));
                btScan.setEnabled(false);
                btScan.setVisibility(View.GONE);
            // Sinon si une autre intervention est en cours, on indique qu'un scan de début est interdit
            } else if(lPlanningEnCoursForAnyUsager != null) {
                tvEnCours.setVisibility(View.VISIBLE);
                tvEnCours.setText(getActivity().getResources()
                        .getString(R.string.fragment_beneficiaire_libelle_en_cours_other_warning));
                // On indique que le scan est interdit
                tvLibelleScan.setText(getActivity().getResources()
                        .getString(R.string.fragment_beneficiaire_scan_libelle_interdit));
                tvLibelleScan.setTextColor(getActivity().getResources()
                        .getColor(R.color.orange));
                btScan.setEnabled(false);
                btScan.setVisibility(View.GONE);
            } else {
                tvEnCours.setVisibility(View.GONE);
                tvEnCours.setText("");
                // Even with nothing in progress, the button appears only when
                // getShowScanBeneficiary is true. Otherwise both the label and the button are
                // removed.
                if (parameters.getShowScanBeneficiary()) {
                    // On indique que le scan est autorisé
                    tvLibelleScan.setText(getActivity().getResources()
                            .getString(R.string.fragment_beneficiaire_scan_libelle));
                    tvLibelleScan.setTextColor(getActivity().getResources()
                            .getColor(R.color.planning));
                    btScan.setEnabled(true);
                    btScan.setVisibility(View.VISIBLE);
                } else {
                    // On cache la possibilité d'ajouter un scan de l'intervention
                    tvLibelleScan.setVisibility(View.GONE);
                    btScan.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Runs when the reason dialog is confirmed with an optional signature path. The chosen reason,
     * the dialog comment, the selected activity and the signature all go into one manual start
     * declaration.
     */
    @Override
    public void onScanDialogPositiveClick(DetailPlanningScanDialogFragment dialog, String signaturePath) {

        Parameters parameters = Parameters.getInstance();

        ClassManualScanType manualScanType = dialog.getManualScanTypeSelected();

        ClassPlanningDataSource pds = new ClassPlanningDataSource();

        modeTournee = parameters.getTourneeModeScan();

        // Lors d'un nouveau scan on ferme les autres interventions
        pds.open();
        // Runs on the same open data source before the new start is recorded. The source stays
        // open until the declaration below is done.
        pds.closeOtherIntervention(parameters.getIdentifier());

        // On charge la méthode de gestion des activités
        ClassAgence agence;
        {
            ClassAgenceDataSource ads = new ClassAgenceDataSource();
            ads.open();
            agence = ads.getMyAgence();
            ads.close();
        }

        ClassAgence.MethodeGestionComplement methodeGestionComplement;
        // Without an agency, the method falls back to getFromInt(-1). Only a method value of 2 or
        // more sets the complement flag in the declaration. For example, value 1 gives false and 3
        // gives true.
        if(agence == null) {
            methodeGestionComplement = ClassAgence.MethodeGestionComplement.getFromInt(-1);
        } else {
            methodeGestionComplement = agence.getMethodGestionComplement();
        }
        final int lMethodeGestionComplement = methodeGestionComplement.intValue;

        // On déclare ouverture du scan manuel
        pds.declareManualStartOfIntervention(-1L,
                cleUsager,
                idUsagerServeur,
                dialog.getCommentaireScan(),
                parameters.getIdentifier(),
                manualScanType,
                signaturePath,
                getActivity(),
                parameters.getActesPrecoches(),
                false,
                lMethodeGestionComplement >= 2 ? true : false,
                mSelectedActivite);
        // Closed only after declareManualStartOfIntervention, which used this source.
        pds.close();

        // On signale que le fragment doit se rafraichir
        ActivityUtility.needFragmentRefresh(fragmentLevel, (AppCompatActivity) getActivity());


        // On planifie le job
        ClassJob lJob = new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1);
        // After the declaration is stored, a JSON upload job is queued through the scheduler in
        // update mode.
        JobSchedulerService.schedule(lJob, JobSchedulerService.SCHEDULE_MODE_UPDATE, getActivity());



        Toast.makeText(getActivity(), "Déclaration manuelle effectuée",
                Toast.LENGTH_LONG).show();

        // Reloads plannings, reasons and activities so the scan block reflects the declaration
        // just recorded.
        refreshScanHeader();

        // The financer notice appears only when this parameter enables it and ClassPECDataSource
        // flags the beneficiary's server id.
        if(parameters.getUtilTgFinanceurPopup()) {
            boolean utilTgFinanceur;
            {
                ClassPECDataSource pecds = new ClassPECDataSource();
                pecds.open();
                utilTgFinanceur = pecds.isUtilTgFinanceurForIdUsagerServeur(idUsagerServeur);
                pecds.close();
            }
            if(utilTgFinanceur) {
                showDialogUtilTgFinanceur();
            }
        }
    }

    private void showDialogUtilTgFinanceur() {

        // On créé la boîte de dialogue
        // BEGIN DIALOG NOTIFY "FINANCEUR"
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SimpleDialog);

        builder.setMessage("Ce bénéficiaire est lié à un organisme Financeur, cette disposition requiert un pointage spécifique demandé par votre structure")
                .setTitle("Organisme financeur");

        // With a null listener, OK simply dismisses the notice.
        builder.setPositiveButton(R.string.ok, null);

        // On affiche le dialog
        AlertDialog dialog = builder.create();
        dialog.show();
        // END DIALOG NOTIFY "FINANCEUR"
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, for example on returning from messaging, the pager is
        // told its data changed.
        refreshFragment();
    }

    @Override
    public void onScanDialogNegativeClick(DetailPlanningScanDialogFragment dialog) {

    }


    @Override
    public void onSubFragmentClosed() {
        // Called when a sub-fragment closes, so the pager pages reload.
        refreshFragment();
    }

    @Override
    public void refreshFragment() {
        // The adapter is null when onCreateView returned early for a missing beneficiary. In that
        // case a refresh does nothing.
        if (mUsagerPagerAdapter != null) {
            mUsagerPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNextClick(ActiviteSelectorDialogFragment dialog, ClassActivite activite) {
        // The stored activity is used only if a reason is then confirmed in
        // onScanDialogPositiveClick.
        mSelectedActivite = activite;
        Log.v("etchetag", LOG_TAG + " OnNextClick -- Activite selectionnée: " + activite);

        // Et maintenant on affiche la liste des motifs pour que l'utilisateur choississe le motif
        showManualScanTypeSelector();
    }

    @Override
    public void onCancelClick(ActiviteSelectorDialogFragment dialog) {
        // Cancelling clears the activity and opens no reason dialog, so the next scan click starts
        // again from the activity choice.
        mSelectedActivite = null;
    }
}
