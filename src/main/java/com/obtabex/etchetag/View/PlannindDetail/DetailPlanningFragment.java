/*
 * Shows one planned or unplanned intervention and lets the employee declare its manual start or
 * end. The key is either a plan-previ number or a planning key, read from the host activity's
 * intent extras on phones and from the fragment arguments on tablets. refreshPlanPreviDatas
 * reloads the plan-previ info, the planning, the activity and the beneficiary, redraws the header
 * through refreshNomPrenomType and refreshHeader, then hands the new objects to the pager adapter.
 * The scan button opens DetailPlanningScanDialogFragment, and its positive callback writes the
 * start or end, arms or stops the end alert, queues an upload job and reloads. Each data source is
 * opened just around its queries and closed right after.
 */
package com.obtabex.etchetag.View.PlannindDetail;

import android.content.ActivityNotFoundException;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindColor;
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
import com.obtabex.etchetag.Model.ClassPlanPrevi;
import com.obtabex.etchetag.Model.ClassPlanPreviDataSource;
import com.obtabex.etchetag.Model.ClassPlanning;
import com.obtabex.etchetag.Model.ClassPlanningDataSource;
import com.obtabex.etchetag.Model.ClassSalarie;
import com.obtabex.etchetag.Model.ClassTournee;
import com.obtabex.etchetag.Model.ClassTourneeDataSource;
import com.obtabex.etchetag.Model.ClassUsager;
import com.obtabex.etchetag.Model.ClassUsagerDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Model.PlanPreviInfo;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.ServicesAndReceivers.AlerteFinPlanningService;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.View.DetailPlanningUsagerSubFragments.DetailPlanningUsagerPagerAdapter;
import com.obtabex.etchetag.View.Dialog.DetailPlanningScanDialogFragment;
import com.obtabex.etchetag.View.Message.ActivityMessagerie;
import com.obtabex.etchetag.View.Message.FragmentMessage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class DetailPlanningFragment extends Fragment implements DetailPlanningScanDialogFragment.NoticeDialogListener, ActivityUtility.RefreshableFragment {

    /**
     * Appended to the shared "etchetag" log tag so this fragment's messages can be told apart.
     */
    private static final String LOG_TAG = DetailPlanningFragment.class.getSimpleName();

    /**
     * Bundle key for the planning key string; it is used only when no positive plan-previ key is
     * given.
     */
    static public final String CLE_CLE_PLANNING = "clePlanning";
    /**
     * Bundle key for the plan-previ number; a value above 0 wins over the planning key in
     * refreshPlanPreviDatas.
     */
    static public final String CLE_CLE_PLAN_PREVI = "clePlanPrevi";

    @BindView(R.id.txtUsagerNomPrenom)
    TextView txtNomPrenom;

    @BindView(R.id.txtType)
    TextView txtTypePlanPreviLabel;

    @BindView(R.id.txtTypeIntervention)
    TextView txtTypePlanPrevi;

    @BindView(R.id.txtDate)
    TextView txtDate;

    @BindView(R.id.txtChez)
    TextView txtChez;

    @BindView(R.id.txtHeuresPrevues)
    TextView txtHeuresPrevues;

    @BindView(R.id.txtHeuresEffectuees)
    TextView txtHeuresEffectuees;

    @BindView(R.id.txtLibelleStatus)
    TextView txtLibelleStatus;

    @BindView(R.id.status)
    View viewStatus;

    @BindView(R.id.btScan)
    ImageButton btScan;

    @BindView(R.id.planningSubFragbmentSlidingTabs)
    TabLayout mTabs;

    @BindView(R.id.planningSubFragbmentContainer)
    ViewPager mViewPager;

    /**
     * Nullable because the message button exists only in some layouts; every use checks for null
     * first.
     */
    @BindView(R.id.ibMessage)
    @Nullable
    ImageButton ibMessage;

    /**
     * Title button present only in some layouts; onCreateView sets its text only when it was
     * bound.
     */
    @BindView(R.id.btTitle)
    @Nullable
    TextView btTitle;

    @BindView(R.id.lytActivite)
    View blocActivite;

    @BindView(R.id.tvActivite)
    TextView tvActivite;

    @BindView(R.id.birthday)
    TextView tvBirthDay;

    /**
     * Status bar colour for an ended intervention; orange marks a started one and blue marks a
     * planned one that has not started.
     */
    @BindColor(R.color.green)
    int green;

    @BindColor(R.color.orange)
    int orange;

    @BindColor(R.color.darkGrey)
    int grey;

    @BindColor(R.color.planning)
    int blue;

    /**
     * Planning key taken from the bundle; null means none was given.
     */
    private String clePlanning = null;
    /**
     * Plan-previ key taken from the bundle; 0 means none was given, because getLong returns 0 for
     * a missing entry.
     */
    private long clePlanPrevi = 0;
    private ClassUsager usager = null;
    /**
     * Last loaded plan info; refreshNomPrenomType and refreshHeader read it and assume it is not
     * null.
     */
    private PlanPreviInfo planPreviInfo = null;
    private ClassPlanning planning = null;
    private Parameters parameters = null;
    private DetailPlanningUsagerPagerAdapter mAdapter;
    private ClassActivite mActivite = null;

    /**
     * Tour scan mode and meal delivery scan mode, read from Parameters; when either is on,
     * refreshHeader hides the scan button for entries that belong to a tour.
     */
    private boolean modeTournee = false;
    private boolean modePortageRepas = false;

    /**
     * Depth of this fragment in the layered fragment stack, passed to ActivityUtility to close
     * this level or to open the messaging screen one level deeper; -1 when no bundle was received.
     */
    private int fragmentLevel;

    /**
     * Builds a bundle that holds only the plan-previ key, in the form onCreateView expects to
     * read.
     */
    public static Bundle createBundleWithClePlanPrevi(long clePlanPrevi) {
        Bundle objectbunble = new Bundle();
        objectbunble.putLong(CLE_CLE_PLAN_PREVI, clePlanPrevi);
        return objectbunble;
    }

    /**
     * Builds a bundle that holds only the planning key; it is used only when the plan-previ key
     * reads as 0.
     */
    public static Bundle createBundleWithClePlanning(String clePlanning) {
        Bundle objectbunble = new Bundle();
        objectbunble.putString(CLE_CLE_PLANNING, clePlanning);
        return objectbunble;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_detail_planning, container, false);

        // Binding must happen before any field view or colour is used below.
        ButterKnife.bind(this, rootView);

        parameters = Parameters.getInstance();

        // Both modes are cached here and read again in onScanDialogPositiveClick, so a settings
        // change made after this point is picked up on the next scan.
        modeTournee =  parameters.getTourneeModeScan();
        modePortageRepas = parameters.getPortageRepasModeScan();

        Bundle objectbunble = null;
        // On phones the fragment fills its own activity and reads the intent extras; on tablets it
        // sits beside other panes and reads its arguments.
        if(!ActivityUtility.isTablet(getActivity())) {
            objectbunble = getActivity().getIntent().getExtras();
        }else{

            objectbunble = getArguments();
            // On tablets the banner takes the colour configured for the "planning" display
            // function.
            RelativeLayout mbandeau = (RelativeLayout) rootView.findViewById(R.id.bandeau);
            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            displayFunctionsDataSource.open();
            int icolor = displayFunctionsDataSource.getDisplayFunctionByName("planning").getColor();
            mbandeau.setBackgroundDrawable(new ColorDrawable(icolor));
            displayFunctionsDataSource.close();
        }

        if (objectbunble != null) {

            // On recupere les parametres
            clePlanPrevi = objectbunble.getLong(CLE_CLE_PLAN_PREVI);
            clePlanning = objectbunble.getString(CLE_CLE_PLANNING);

            // Si on a les parametres de layer on les passe
            if(objectbunble.containsKey("fragment_level"))
                fragmentLevel = objectbunble.getInt("fragment_level");

        } else {

            clePlanPrevi = 0;
            clePlanning = null;
            fragmentLevel = -1;
        }

        // These branches only log; when no key was given, refreshPlanPreviDatas finds no data and
        // closes this level.
        if (clePlanPrevi > 0) {
            Log.v("etchetag", LOG_TAG  + " Cle plan previ donnée");
        } else if(clePlanning!=null&&clePlanning.length()>0) {
            Log.v("etchetag", LOG_TAG  + " Cle planning donnée");
        }
        else {
            Log.v("etchetag", LOG_TAG  + " Aucune clé donnée -> ne devrait pas se produire !");
        }

        if (btTitle != null)
        {
            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            displayFunctionsDataSource.open();
            // Builds the back title from the display function label; for a label "Planning" the
            // text is "< Détails planning".
            String lTitle = "< Détails " + displayFunctionsDataSource.getDisplayFunctionByName("planning").getLibelle().toLowerCase();
            displayFunctionsDataSource.close();
            btTitle.setText(lTitle);
        }

        // The menu is built in onCreateOptionsMenu and only when a beneficiary was loaded.
        setHasOptionsMenu(true);

        // The data load must come before initViewPager so the adapter is built from loaded
        // objects; during this first load mAdapter is still null and the adapter update is
        // skipped.
        refreshPlanPreviDatas();
        initViewPager();

        // On reparametre la largeur
        ActivityUtility.setFragmentRootViewWidth(rootView, getActivity(), 2);

        return rootView;
    }

    @Optional
    @OnClick(R.id.btTitle)
    public void onTitleClick()
    {

        // Closes this fragment's own level, with the same value passed as both bounds.
        ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The message menu appears only for an entry whose beneficiary was found, so
        // onMessageClicked has a beneficiary to address.
        if (usager != null)
            inflater.inflate(R.menu.actionbar_menu_beneficiairedetail, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The menu action goes to the same handler as the message button.
            case R.id.action_message:
                onMessageClicked();
                return true;
            default:
        }
        return false;
    }

    @Optional
    @OnClick(R.id.ibMessage)
    public void onMessageClicked() {

        // Entries that cannot be time-stamped, or whose beneficiary is unknown, have no one to
        // write to.
        if (usager == null)
            return;

        Bundle objectbunble = new Bundle();

        // The sender is shown as "AGENCE": a ClassSalarie with no key is built only to produce its
        // display label.
        ClassSalarie agence = new ClassSalarie();
        agence.setNom("AGENCE");
        agence.setPrenom("");
        agence.setCleSalarie(null);
        objectbunble.putString("expediteurTrue", null);
        objectbunble.putString("expediteur", agence.getLibelleNomPrenom());

        // Only a non-empty local key and a positive server id are passed, so the messaging screen
        // gets only usable identifiers.
        if (!TextUtils.isEmpty(usager.getCleUsager()))
            objectbunble.putString("cleUsager", usager.getCleUsager());

        if (usager.getIdUsagerServeur() != null && usager.getIdUsagerServeur() > 0)
            objectbunble.putLong("idUsagerServeur", usager.getIdUsagerServeur());

        objectbunble.putBoolean("fromApo", true);
        try {

            // Opens the messaging fragment one level above this one; a failure is logged and the
            // detail view stays as it is.
            ActivityUtility.showFragmentWithBundle(objectbunble, (AppCompatActivity) getActivity(),
                    ActivityMessagerie.class, FragmentMessage.class,
                    false, true, fragmentLevel+1, true);

        } catch (ActivityNotFoundException e) {
            Log.i("etchetag", "activity ActivityMessagerie not found");
        } catch (Exception e) {
            Log.i("etchetag", "activity ActivityMessagerie launch exception", e);
        }
    }

    private void initViewPager() {

        // The adapter gets the objects loaded by the first refresh; later refreshes push new
        // objects through its setters.
        mAdapter = DetailPlanningUsagerPagerAdapter.newInstance(getChildFragmentManager(), planning, planPreviInfo, usager, fragmentLevel);
        mViewPager.setAdapter(mAdapter);
        mTabs.setupWithViewPager(mViewPager);

        // With a single page the tabs are useless and are hidden; otherwise the pager opens on the
        // second page, at index 1.
        if (mAdapter.getCount() == 1) {
            mTabs.setVisibility(View.GONE);
        } else {
            mViewPager.setCurrentItem(1);
            mTabs.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the activity block, the name line and the intervention type for three kinds of entry:
     * employee hours, travel, and beneficiary visits. It must run only after planPreviInfo has
     * been loaded.
     */
    private void refreshNomPrenomType() {
        String strText;

        // The activity block is shown only when refreshPlanPreviDatas found an activity for the
        // entry's activity id.
        if (mActivite != null)
        {
            tvActivite.setText(mActivite.getLibelle());
            blocActivite.setVisibility(View.VISIBLE);
        }
        else
        {
            blocActivite.setVisibility(View.GONE);
        }

        // Employee hours have no beneficiary; "Chez" is made invisible but keeps its space, unlike
        // the GONE used for travel.
        if (planPreviInfo.isHeureSalarie()) {
            txtChez.setVisibility(View.INVISIBLE);
            // The literal text "null" is treated like an empty type, so a type of "null" shows as
            // "".
            if (TextUtils.isEmpty(planPreviInfo.typeIntervention) || planPreviInfo.typeIntervention.equals("null"))
                strText = "";
            else
                strText = planPreviInfo.typeIntervention;
            txtTypePlanPrevi.setText(strText);
            txtNomPrenom.setText("Heures salariés");
        } else if (planPreviInfo.isTrajetDomicile() || planPreviInfo.isTempsDeplacement()) {
            txtChez.setVisibility(View.GONE);
            txtNomPrenom.setText("");
            // Travel entries with no type fall back to a fixed label: "Trajet domicile" for home
            // travel and "Temps de déplacement" otherwise.
            if (planPreviInfo.typeIntervention == null || planPreviInfo.typeIntervention.equals("null")) {
                if (planPreviInfo.isTrajetDomicile())
                    strText = "Trajet domicile";
                else
                    strText = "Temps de déplacement";
            } else {
                strText = planPreviInfo.typeIntervention;
            }
            txtTypePlanPrevi.setText(strText);
        } else {
            // A positive server id, or no local beneficiary, takes the name stored on the plan
            // info; otherwise the local beneficiary record supplies it.
            if (planPreviInfo.getIdUsagerServeur() > 0 || usager == null)
            {
                strText = planPreviInfo.getNomPrenomUsagerLibelle();
            }
            else
            {
                strText = usager.getNomPrenomLibelle();
            }

            txtNomPrenom.setText(strText);

            // A tour key of 0 or more hides the type and its label; only a negative key shows
            // them.
            if (planPreviInfo.cleTournee >= 0) {
                txtTypePlanPrevi.setVisibility(View.GONE);
                txtTypePlanPreviLabel.setVisibility(View.GONE);
            } else {
                txtTypePlanPrevi.setVisibility(View.VISIBLE);
                txtTypePlanPreviLabel.setVisibility(View.VISIBLE);
                if (planPreviInfo.typeIntervention == null || planPreviInfo.typeIntervention.equals("null"))
                    strText = "";
                else
                    strText = planPreviInfo.typeIntervention;
                txtTypePlanPrevi.setText(strText);
            }
        }
    }

    /**
     * Checks whether a start or an end may be declared now, then opens the scan dialog with the
     * reasons allowed for that kind of declaration.
     */
    @OnClick(R.id.btScan)
    public void onBtScanClick() {

        if (planPreviInfo == null) {
            // Ce cas ne devrait jamais se produire
            Log.e("etchetag", LOG_TAG + " onBtScanClick : planPrevi is null --> should not happen");
            return;
        }

        DetailPlanningScanDialogFragment dialog;
        List<ClassManualScanType> listeManualScanType;
        ClassManualScanTypeDataSource manualScanTypeDataSource;

        int typeDebutFin;
        boolean verificationOK;
        boolean declarationStartIntervention = false;

        // A started entry can only be ended, a not started entry can only be started, and any
        // other status is refused with a message.
        switch (planPreviInfo.status) {
            case STARTED: {
                verificationOK = true;
                declarationStartIntervention = true;
                break;
            }
            case NOT_STARTED: {

                verificationOK = true;
                declarationStartIntervention = false;

                Calendar pseudoStartTime = Calendar.getInstance();
                Calendar expectedStartTime;
                // For an entry in a tour, the earliest allowed start is the possible window start
                // that the data source computes for the whole tour.
                if (planPreviInfo.cleTournee > 0) {
                    // Pour une tournee, on compare a l'heure de debut possible de la tournee
                    ClassPlanPreviDataSource planPreviDataSource = new ClassPlanPreviDataSource();
                    planPreviDataSource.open();
                    ClassPlanPrevi tempPlanPrevi = planPreviDataSource.getPlanPrevi(planPreviInfo.getClePlanPrevi());
                    ClassPlanPreviDataSource.PlanPreviWindow planPreviWindow = planPreviDataSource.getPossibleTimeIntervalForPlanPrevi(tempPlanPrevi);
                    planPreviDataSource.close();

                    expectedStartTime = DateUtility.getGregorianCalendarFromString(planPreviWindow.dateDebPossible);

                } else {

                    // The planned start is cloned so that moving it back does not change
                    // planPreviInfo. With a start at 9:00 and an allowed advance of 15 minutes,
                    // the limit is 8:45.
                    expectedStartTime = (Calendar) planPreviInfo.getDateDeb().clone();
                    expectedStartTime.add(Calendar.MINUTE, -parameters.getDelaiInterditDemarrageEnAvance());

                }

                // The limit applies only when early starts are forbidden. With a limit of 8:45, a
                // tap at 8:40 is refused and a tap at 8:50 is accepted.
                if (parameters.getInterditDemarrageEnAvance() && expectedStartTime.after(pseudoStartTime)) {
                    verificationOK = false;
                    Toast.makeText(getActivity(), "Interdit de démarrer l'intervention avant le début prévisionnel", Toast.LENGTH_LONG).show();
                }
                break;
            }
            default:
                verificationOK = false;
                Toast.makeText(getActivity(), "Intervention déjà terminée", Toast.LENGTH_LONG).show();
                break;
        }

        // A start declaration lists the start scan types and an end declaration lists the end scan
        // types.
        if (verificationOK) {
            if (!declarationStartIntervention) {
                typeDebutFin = ClassManualScanType.SCAN_TYPE_DEBUT;
            } else {
                typeDebutFin = ClassManualScanType.SCAN_TYPE_FIN;
            }

            // On recupere la liste des types de raison de declaration pour
            // alimenter le dialogue
            manualScanTypeDataSource = new ClassManualScanTypeDataSource();
            manualScanTypeDataSource.open();
            listeManualScanType = manualScanTypeDataSource
                    .getManualScanTypeListVisibleForType(typeDebutFin);
            manualScanTypeDataSource.close();

            // The dialog reports back to this fragment through onScanDialogPositiveClick or
            // onScanDialogNegativeClick.
            dialog = new DetailPlanningScanDialogFragment();
            dialog.setManualScanTypeList(listeManualScanType);
            dialog.setNoticeDialogListener(this);
            dialog.setInterventionStarted(declarationStartIntervention);
            dialog.show(getActivity().getSupportFragmentManager(), "declareIntervention");
        }
    }

    @Override
    public void onScanDialogPositiveClick(DetailPlanningScanDialogFragment detailDialog, String signaturePath) {
        ClassManualScanType manualScanType;
        ClassPlanningDataSource pds;
        GregorianCalendar dateNow;
        SimpleDateFormat formatDate;
        String dateFinStr;

        // On recupere les parametres
        Parameters parameters = Parameters.getInstance();
        modeTournee =  parameters.getTourneeModeScan();
        modePortageRepas = parameters.getPortageRepasModeScan();

        manualScanType = detailDialog.getManualScanTypeSelected();
        pds = new ClassPlanningDataSource();

        ClassAgenceDataSource agenceDataSource = new ClassAgenceDataSource();
        agenceDataSource.open();
        ClassAgence agence = agenceDataSource.getMyAgence();
        agenceDataSource.close();

        // Without an agency the method falls back to getFromInt(-1); only whether its intValue is
        // 2 or more is passed to the declarations.
        ClassAgence.MethodeGestionComplement lMethodeGestionComplement = (agence == null) ? ClassAgence.MethodeGestionComplement.getFromInt(-1)
                : agence.getMethodGestionComplement();

        switch (planPreviInfo.status) {
            case STARTED:
                pds.open();
                dateNow = new GregorianCalendar();
                // The end time is the current time formatted as "yyyyMMdd HH:mm:ss" in the app's
                // time zone.
                formatDate = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
                formatDate.setTimeZone(DateUtility.getTimeZone());
                dateFinStr = formatDate.format(dateNow.getTime());
                // Verification de la durée mimmum du planning
                if (!manualScanType.getPorteClose()
                        && parameters.getActiveDureeMinPlanning()
                        && parameters.getDureeMinPlanning() > 0) {
                    Calendar pseudoStartTime = Calendar
                            .getInstance();
                    pseudoStartTime.add(Calendar.MINUTE,
                            -parameters.getDureeMinPlanning());
                    if (planPreviInfo.dateDebReelle
                            .after(pseudoStartTime)) {
                        Toast.makeText(
                                getActivity(),
                                "Attention horodatage de fin impossible. Vous avez déclaré un début d’intervention il y a moins de "
                                        + parameters
                                        .getDureeMinPlanning()
                                        + " minutes",
                                Toast.LENGTH_LONG).show();
                        // Returning here also skips the reload, the refresh notice and the upload
                        // job below.
                        pds.close();
                        return;
                    }
                }
                // Records the end on the loaded planning, with the dialog comment, the signature
                // path and the time computed above.
                pds.declareEndOfIntervention(planning, detailDialog.getCommentaireScan(), parameters.getIdentifier(), manualScanType, signaturePath, getActivity(), dateFinStr, null, lMethodeGestionComplement.intValue >= 2, true);

                // On desactive l'alerte de fin de planning
                if (!manualScanType.getPorteClose())
                {
                    AlerteFinPlanningService.stop(getContext());
                }

                pds.close();
                break;
            case NOT_STARTED:
                pds.open();
                // On ferme un demarrage d'intervention restant
                pds.closeOtherIntervention(parameters.getIdentifier());

                pds.declareManualStartOfIntervention(planPreviInfo.getClePlanPrevi(), planPreviInfo.cleUsager,
                        planPreviInfo.getIdUsagerServeur(),
                        detailDialog.getCommentaireScan(), parameters.getIdentifier(),
                        manualScanType, signaturePath,
                        getContext(), parameters.getActesPrecoches(), parameters.isHeuresContiguesIntervalActive(planPreviInfo.getDateDeb()), lMethodeGestionComplement.intValue >= 2,
                        mActivite);
                // Refreshes the planning fusion for this employee right after the new start has
                // been written.
                pds.refreshPlanningFusion(parameters.getIdentifier(), getContext());

                pds.close();

                // On peut activer l'alerte si le type de pointage n'est pas "porte Closee"
                if (!manualScanType.getPorteClose())
                {
                    // Arms the end alert with the planned duration and the plan-previ key, except
                    // for "porte close" declarations.
                    AlerteFinPlanningService.planifiAlerte(getActivity(), planPreviInfo.getDureePrevisionnelle(), planPreviInfo.getClePlanPrevi());
                }

                break;
            // An ended entry writes nothing, but the reload and upload below still run.
            case ENDED:
                break;
        }

        // Reload first so this view shows the new status, then tell the other fragment levels to
        // refresh.
        refreshPlanPreviDatas();

        ActivityUtility.needFragmentRefresh(fragmentLevel, (AppCompatActivity) getActivity());

        // Queues a JSON upload job so that the declaration is sent to the server.
        ClassJob lJob = new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1);
        JobSchedulerService.schedule(lJob, JobSchedulerService.SCHEDULE_MODE_UPDATE, getActivity());

        // Avons nous un beneficaire de financeur
        String cleUsager = null;
        Long idUsagerServeur = null;
        if (planning!=null) {
            cleUsager = planning.getCleUsager();
            idUsagerServeur = planning.getIdUsagerServeur();
        } else if (this.planPreviInfo!=null) {
            cleUsager = this.planPreviInfo.cleUsager;
            idUsagerServeur = this.planPreviInfo.getIdUsagerServeur();
        }

        // The funder notice appears only when the option is on, a local key exists and the server
        // id is positive, and only if ClassPECDataSource reports a funder for that id.
        if (cleUsager!=null&&parameters.getUtilTgFinanceurPopup()&&idUsagerServeur!=null&&idUsagerServeur>0) {
            ClassPECDataSource pecDataSource = new ClassPECDataSource();
            pecDataSource.open();
            boolean utilTgFinanceur = pecDataSource.isUtilTgFinanceurForIdUsagerServeur(idUsagerServeur);
            pecDataSource.close();

            if (utilTgFinanceur)
                showDialogUtilTgFinanceur();
        }
    }

    @Override
    public void onScanDialogNegativeClick(DetailPlanningScanDialogFragment dialog) {
        // A cancelled dialog changes nothing stored, but the view is reloaded anyway.
        refreshPlanPreviDatas();
    }

    /**
     * Reloads everything this view shows from the local data sources and redraws it. The
     * plan-previ key is tried first and the planning key second; with neither key, planPreviInfo
     * and planning keep their previous values.
     */
    public void refreshPlanPreviDatas() {
        if (clePlanPrevi > 0) {
            // Source des données pour obtenir les info sur ce planning
            ClassPlanPreviDataSource planPreviDataSource = new ClassPlanPreviDataSource();
            planPreviDataSource.open();
            planPreviInfo = planPreviDataSource.getPlanPreviInfoByClePlanPrevi(clePlanPrevi);
            planPreviDataSource.close();

            ClassPlanningDataSource planningDataSource = new ClassPlanningDataSource();
            planningDataSource.open();
            planning = planningDataSource.getPlanningByPlanPrevi(clePlanPrevi);
            planningDataSource.close();
        } else if (clePlanning != null) {
            // Source des données pour obtenir les info sur ce planning
            ClassPlanPreviDataSource planPreviDataSource = new ClassPlanPreviDataSource();
            planPreviDataSource.open();
            planPreviInfo = planPreviDataSource.getPlanPreviInfoByClePlanning(clePlanning);
            planPreviDataSource.close();

            ClassPlanningDataSource planningDataSource = new ClassPlanningDataSource();
            planningDataSource.open();
            planning = planningDataSource.getPlanningByClePlanningAppliExt(clePlanning);
            planningDataSource.close();
        }

        // Without plan info nothing can be shown, so this level is closed and no view is touched.
        if (planPreviInfo == null) {
            Log.e("etchetag", LOG_TAG + " refreshPlanPreviDatas : planPrevi unknown --> should not happen");

            ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
            return;
        }

        ClassActiviteDataSource activiteDataSource = new ClassActiviteDataSource();
        activiteDataSource.open();
        // Looks up the activity by its server id; a result of null hides the activity block.
        mActivite = activiteDataSource.getByIdServer(planPreviInfo.getIdActivite());
        activiteDataSource.close();

        // Only time-stampable entries get a beneficiary, found by server id when it is positive
        // and by local key otherwise. For other entries the beneficiary is cleared and the message
        // button hidden.
        if (planPreviInfo.isHorodatable()) {
            ClassUsagerDataSource usagerDataSource = new ClassUsagerDataSource();
            usagerDataSource.open();
            if (planPreviInfo.getIdUsagerServeur() > 0)
                usager = usagerDataSource.getUsagerByIdUsagerServeur(planPreviInfo.getIdUsagerServeur());
            else
                usager = usagerDataSource.getUsagerByCleUsager(planPreviInfo.cleUsager);
            usagerDataSource.close();
        } else {
            // Il ni a pas de action à faire sur le planning
            usager = null;

            if (ibMessage != null)
                ibMessage.setVisibility(View.GONE);
        }
        // Both redraws read usager, so they must follow its lookup above.
        refreshNomPrenomType();
        refreshHeader();

        // The adapter is null only during the first load from onCreateView, which runs before
        // initViewPager.
        if (mAdapter != null) {
            mAdapter.setPlanPreviInfo(planPreviInfo);
            mAdapter.setPlanning(planning);
            mAdapter.setUsager(usager);
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Fills the date, the planned and actual times and the status colour, then decides whether the
     * scan button is shown.
     */
    private void refreshHeader() {
        String strStartTime, strEndTime;
        GregorianCalendar startDate;
        // The day name comes from the default locale, and the result is then upper-cased with
        // French rules.
        DateFormat dateFormat = new SimpleDateFormat("EEE dd/MM");
        dateFormat.setTimeZone(DateUtility.getTimeZone());

        // A planned entry is dated by its planned start and an unplanned one by its real start; a
        // missing date shows "-".
        if (planPreviInfo.estPrevu())
            startDate = planPreviInfo.dateDeb;
        else
            startDate = planPreviInfo.dateDebReelle;

        if (startDate == null)
            txtDate.setText("-");
        else {
            String strDate = dateFormat.format(startDate.getTime());
            txtDate.setText(strDate.toUpperCase(Locale.FRANCE));
        }

        Parameters parameters = Parameters.getInstance();
        boolean btScanVisible = false;

        DateFormat dfTime = new SimpleDateFormat("HH'h'mm");
        dfTime.setTimeZone(DateUtility.getTimeZone());

        String strDuration;

        ClassTourneeDataSource tourneeDataSource;
        ClassTournee tournee = null;
        ClassManualScanTypeDataSource manualScanTypeDataSource;
        int nbManualScanType;

        // For a planned entry the button is offered only to end a started one, or to start a not
        // started one that begins today, and only when matching scan types exist and that kind of
        // manual scan is enabled.
        if (planPreviInfo.estPrevu())
        {
            // Intervention prevue
            switch (planPreviInfo.status) {
                case ENDED:
                    strStartTime = dfTime.format(planPreviInfo.dateDeb.getTime());
                    strEndTime = dfTime.format(planPreviInfo.dateFin.getTime());
                    txtHeuresPrevues.setText(strStartTime + " - " + strEndTime);
                    strStartTime = dfTime.format(planPreviInfo.dateDebReelle.getTime());
                    strEndTime = dfTime.format(planPreviInfo.dateFinReelle.getTime());
                    txtHeuresEffectuees.setText(strStartTime + " - " + strEndTime);
                    txtLibelleStatus.setText("Réalisé :");
                    viewStatus.setBackgroundColor(green);
                    btScanVisible = false; // On n'affiche jamais de bouton
                    break;
                case STARTED:
                    strStartTime = planPreviInfo.getStartTimeReel();
                    txtHeuresEffectuees.setText(strStartTime);
                    strDuration = planPreviInfo.getDureePrevisionnelleString();
                    txtHeuresPrevues.setText("Durée : " + strDuration);
                    txtLibelleStatus.setText("Démarré à :");
                    viewStatus.setBackgroundColor(orange);

                    manualScanTypeDataSource = new ClassManualScanTypeDataSource();
                    manualScanTypeDataSource.open();
                    nbManualScanType = manualScanTypeDataSource
                            .getManualScanTypeVisibleCountForType(ClassManualScanType.SCAN_TYPE_FIN);
                    manualScanTypeDataSource.close();

                    // The end button needs at least one visible end scan type and manual end scans
                    // enabled.
                    btScanVisible = (nbManualScanType > 0) && parameters.getManualScanFinActive();

                    break;
                default:
                    strStartTime = dfTime.format(planPreviInfo.dateDeb.getTime());
                    strEndTime = dfTime.format(planPreviInfo.dateFin.getTime());
                    txtHeuresEffectuees.setText(strStartTime + " - " + strEndTime);
                    strDuration = planPreviInfo.getDureePrevisionnelleString();

                    txtHeuresPrevues.setText("Durée : " + strDuration);
                    txtLibelleStatus.setText("Prévu à :");
                    viewStatus.setBackgroundColor(blue);

                    manualScanTypeDataSource = new ClassManualScanTypeDataSource();
                    manualScanTypeDataSource.open();
                    nbManualScanType = manualScanTypeDataSource
                            .getManualScanTypeVisibleCountForType(ClassManualScanType.SCAN_TYPE_DEBUT);
                    manualScanTypeDataSource.close();

                    // A start button also requires that the entry starts on the current day.
                    btScanVisible = planPreviInfo.startOnCurrentDay() && (nbManualScanType > 0) && parameters.getManualScanDebutActive();
                    break;
            }
        }
        else
        {
            // For an unplanned entry only a started one can offer the button; any other status
            // leaves the time fields unchanged and the button hidden.
            switch (planPreviInfo.status) {
                case ENDED:
                    strStartTime = "Non prévu";
                    strEndTime = "";
                    txtHeuresPrevues.setText(strStartTime + strEndTime);
                    strStartTime = dfTime.format(planPreviInfo.dateDebReelle.getTime());
                    strEndTime = dfTime.format(planPreviInfo.dateFinReelle.getTime());
                    txtHeuresEffectuees.setText(strStartTime + " - " + strEndTime);
                    txtLibelleStatus.setText("Réalisé :");
                    viewStatus.setBackgroundColor(green);
                    btScanVisible = false;
                    break;
                case STARTED:
                    strStartTime = planPreviInfo.getStartTimeReel();
                    txtHeuresEffectuees.setText(strStartTime);
                    txtHeuresPrevues.setText("Non prévu");
                    txtLibelleStatus.setText("Démarré à :");
                    viewStatus.setBackgroundColor(orange);

                    manualScanTypeDataSource = new ClassManualScanTypeDataSource();
                    manualScanTypeDataSource.open();
                    nbManualScanType = manualScanTypeDataSource
                            .getManualScanTypeVisibleCountForType(ClassManualScanType.SCAN_TYPE_FIN);
                    manualScanTypeDataSource.close();

                    btScanVisible = (nbManualScanType > 0) && parameters.getManualScanFinActive();
                    break;
                default:
                    break;
            }
        }

        // Ne pas proposer de déclaration de pointage selon l'état de la tournee
        if (planPreviInfo.cleTournee > 0) {
            tourneeDataSource = new ClassTourneeDataSource();
            tourneeDataSource.open();
            tournee = tourneeDataSource.getTourneeFromCleTournee(planPreviInfo.cleTournee);
            tourneeDataSource.close();
        }

        // A tour that is found but not started blocks declarations; an entry with no tour, or with
        // a tour that is not found, is not blocked here.
        if (tournee != null && tournee.getStatus() != ClassTournee.STATUS_STARTED) {
            Log.v("etchetag", "false1 ");
            btScanVisible = false;
        }

        // In tour or meal delivery scan mode, entries that belong to a tour are clocked elsewhere,
        // so the button is hidden.
        if (planPreviInfo.cleTournee > 0 && (modeTournee || modePortageRepas)) {
            Log.v("etchetag", "false2 ");
            btScanVisible = false;
        }

        // A planned entry can be declared only by the employee it is assigned to; a missing
        // employee key also hides the button.
        if (planPreviInfo.estPrevu()) {
            if (planPreviInfo.cleSalarie == null
                    || !planPreviInfo.cleSalarie.equals(parameters.getIdentifier())) {
                btScanVisible = false;
            }
        }

        if (!planPreviInfo.isHorodatable())
        {
            btScanVisible = false;
        }

        if (btScanVisible)
            btScan.setVisibility(View.VISIBLE);
        else
            btScan.setVisibility(View.GONE);

        // Shows the birth date and the age computed from the same timestamp, only when a
        // beneficiary with a birth date was loaded.
        if (usager != null && usager.getDateNaissance() != null) {
            tvBirthDay.setVisibility(View.VISIBLE);
            tvBirthDay.setText("Né(e) le " + DateUtility.getReadableDateStringFromTimestamp(usager.getDateNaissance()) + " - " + DateUtility.getAgeFromBirthdayTimestamp(usager.getDateNaissance()) + " ans");
        } else
            tvBirthDay.setVisibility(View.GONE);
    }

    /**
     * Informative notice about a funder; its OK button has no listener and only closes the dialog.
     */
    private void showDialogUtilTgFinanceur() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SimpleDialog);
        builder.setMessage("Ce bénéficiaire est lié à un organisme Financeur, cette disposition requiert un pointage spécifique demandé par votre structure")
                .setTitle("Organisme financeur");
        builder.setPositiveButton(R.string.ok, null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume so that changes made on other screens, such as in the messaging
        // screen, appear here.
        refreshPlanPreviDatas();
    }

    @Override
    public void onSubFragmentClosed(){
        // Called when a fragment above this one closes, so its changes show up here.
        refreshPlanPreviDatas();
    }

    @Override
    public void refreshFragment(){
        // Lets ActivityUtility ask this level to reload, as onScanDialogPositiveClick does for the
        // other levels.
        refreshPlanPreviDatas();
    }
}
