/*
 * Builds the card for the employee's current planned intervention and the list of the day's
 * planned visits below it. onCreateView binds the ButterKnife fields, looks up the remaining
 * views, wires listeners and then calls setData before setTitleBar. That order matters because
 * setData fills clePlanPreviEnCours, which the title reads. setData loads the current plan, its
 * usager and, for portage-repas plans, the open tour, then classifies the card as ongoing, delayed
 * or upcoming and fills the list through setListViewData. onResume runs setData again, and onClick
 * reuses the key, planning key, status and usager it stored to open the detail, status and map
 * screens.
 */
package com.obtabex.etchetag.View.DayInterventationList;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.obtabex.etchetag.Model.ClassPlanPrevi;
import com.obtabex.etchetag.Model.ClassPlanPreviDataSource;
import com.obtabex.etchetag.Model.ClassPlanning;
import com.obtabex.etchetag.Model.ClassSalarie;
import com.obtabex.etchetag.Model.ClassSalarieDataSource;
import com.obtabex.etchetag.Model.ClassTournee;
import com.obtabex.etchetag.Model.ClassTourneeDataSource;
import com.obtabex.etchetag.Model.ClassUsager;
import com.obtabex.etchetag.Model.ClassUsagerDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Model.PlanPreviInfo;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.View.Adapters.AdapterInterventionPlanPreviList;
import com.obtabex.etchetag.View.CustomViews.ViewBandeauEtat;
import com.obtabex.etchetag.View.PlannindDetail.ActivityDetailsPlanning;
import com.obtabex.etchetag.View.PlannindDetail.DetailPlanningFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FragmentInterventation extends Fragment implements View.OnClickListener {

    //region DATA MEMBERS
    @BindView(R.id.tvTitle)
    @Nullable
    TextView tv_Title;

    private static final String LOG_TAG = FragmentInterventation.class.getSimpleName();

    private TextView mtv_Address;
    private TextView mtv_Name;
    private TextView mtv_Duration;
    private TextView mtv_Time;
    private TextView mtv_DateEtat;
    private TextView mtv_date;
    private TextView mtv_birthday;
    private TextView mtv_Etat;
    private RelativeLayout mrl_birthday;
    private RelativeLayout mrl_information;
    private RelativeLayout mrl_map;
    private RelativeLayout mrl_etat;
    private RelativeLayout mrlTimeBloc;
    private RelativeLayout mRlprogresslayout;
    private ListView mlvplanning;
    private TextView mtxtProgressStatus;
    private ProgressBar mprogressBarStatus;
    private RelativeLayout mblocEtat;
    private View mviewline;


    /**
     * Shown only for portage-repas plans, holding the count from getValueComplementPP.
     */
    @BindView(R.id.pdr_bloc)
    View pdrLayout;

    @BindView(R.id.tv_bonjour)
    TextView tvBonjour;

    @BindView(R.id.tv_aurevoir)
    TextView tvAuRevoir;

    @BindView(R.id.tv_NbRepas)
    TextView tvPdr;

    /**
     * Recreated on every setData call, so each resume rebuilds the list from fresh data.
     */
    private AdapterInterventionPlanPreviList adapterInterventionListPlan;
    private boolean modeTournee = false;
    private boolean modePortageRepas = false;
    /**
     * Can be set through setPlanPreviInfoSelected before the view exists; setData hands it to each
     * new adapter.
     */
    private String  clePlanPreviSelected = null;
    /**
     * Stays -1 until setData finds a current plan starting today; setTitleBar treats -1 as "no
     * tour".
     */
    private long    clePlanPreviEnCours = -1;

    /**
     * Non-null only when the current plan already has a started planning; passed on when the
     * status block is tapped.
     */
    private String  clePlanningEnCours = null;
    /**
     * Stays NONE until setData classifies the current plan as ONGOING, DELAYED or NEXT.
     */
    private ViewBandeauEtat.StatusPlanning status = ViewBandeauEtat.StatusPlanning.NONE;

    /**
     * Usager of the current plan, or null when none is found; passed as is to the map screens.
     */
    private ClassUsager myu;

    //endregion

    //region LIFE CYCLE

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intervention_details, container, false);

        // Must run before findViewByID and setData, which use tvBonjour, tvAuRevoir, tvPdr and
        // pdrLayout.
        ButterKnife.bind(this, view);

        findViewByID(view);
        setOnClickListener();
        // Called before setTitleBar because the title is chosen from clePlanPreviEnCours, which
        // only setData assigns.
        setData();
        setTitleBar();

        if( ActivityUtility.isTablet(getActivity()) ) {
            ActivityUtility.setFragmentRootViewWidth( view, getActivity(), 1);
        }
        return view;
    }

    private void setTitleBar() {
        if( tv_Title == null) return;
        tv_Title.setText("Interventions");

        // For example, with no same-day plan the key is still -1 and the title reads
        // "Interventions"; with plan key 57 it reads "Tournées".
        if( clePlanPreviEnCours == -1 ) {
            tv_Title.setText( "Interventions" );
        }
        else {
            tv_Title.setText( "Tournées" );
        }
    }

    @OnClick(R.id.ivBack)
    @Optional
    public void onBackClick() {
        // @Optional lets layouts without ivBack bind without failing.
        ActivityUtility.closeFragmentLevel( (AppCompatActivity)getActivity(), 0, 0);
    }

    private void setListViewData() {
        GregorianCalendar currentDate = new GregorianCalendar();
        // Uses DateUtility's time zone so that "today" follows the app's zone rather than the
        // device default.
        currentDate.setTimeZone(DateUtility.getTimeZone());
        List<PlanPreviInfo> lstPlanPreviy;

        Parameters parameters = Parameters.getInstance();
        ClassPlanPreviDataSource pp = new ClassPlanPreviDataSource();
        pp.open();
        // Both trailing flags are passed as false here, unlike setData, which passes the scan
        // modes from Parameters.
        lstPlanPreviy = pp.getPlanPreviInfoByDateNew(currentDate, parameters.getIdentifier(), false, false);
        pp.close();

        // The greeting is only rewritten when there are entries; with an empty list tvBonjour
        // keeps the visibility setData gave it.
        if(lstPlanPreviy.size() != 0){
            ClassSalarieDataSource salarieDataSource = new ClassSalarieDataSource();
            salarieDataSource.open();
            ClassSalarie leMe = salarieDataSource.getSalarieByCle(parameters.getIdentifier());
            salarieDataSource.close();

            // When no employee record matches the identifier, the greeting is hidden instead of
            // showing a blank first name.
            if( leMe == null ) {
                tvBonjour.setVisibility(View.GONE);
            }
            else {
                tvBonjour.setText( "Bonjour " + leMe.getPrenom() + ", voici vos prochaines interventions prévues" );
            }
        }

        adapterInterventionListPlan.setListPlanPreviInfo(lstPlanPreviy, currentDate);
        // With exactly one entry, the list and its separator are hidden, although the adapter is
        // still attached below.
        if(lstPlanPreviy.size() == 1){
            mviewline.setVisibility(View.GONE);
            mlvplanning.setVisibility(View.GONE);
        }
        mlvplanning.setAdapter(adapterInterventionListPlan);
    }


    /**
     * Safe to call before onCreateView: with no adapter yet, the key is only stored and setData
     * applies it later.
     */
    public void setPlanPreviInfoSelected( String clePlanPrevi ) {
        clePlanPreviSelected = clePlanPrevi;
        if( adapterInterventionListPlan != null) {
            adapterInterventionListPlan.setPlanPreviSelected( clePlanPreviSelected );
        }
    }

    private void setData() {

        ClassPlanPrevi currentPlanPrevi = null;
        ClassPlanPreviDataSource planPreviDataSource = new ClassPlanPreviDataSource();
        planPreviDataSource.open();

        adapterInterventionListPlan = new AdapterInterventionPlanPreviList(getActivity());
        adapterInterventionListPlan.setPlanPreviSelected(clePlanPreviSelected);

        Parameters parameters = Parameters.getInstance();

        // Kept in fields so the scan modes used for the lookup below stay available after setData
        // returns.
        modeTournee = parameters.getTourneeModeScan();
        modePortageRepas = parameters.getPortageRepasModeScan();

        currentPlanPrevi = planPreviDataSource.getCurrentPlanPrevi(parameters.getIdentifier(), modeTournee, modePortageRepas);
        planPreviDataSource.close();

        // The card is shown only when a current plan exists and starts on today's calendar day;
        // otherwise the else branch shows only the goodbye text.
        if( (currentPlanPrevi != null) && DateUtility.areInTheSameDay(currentPlanPrevi.getDateDebCalendar(), DateUtility.getNowCalendar()) ) {
            tvAuRevoir.setVisibility(View.GONE);
            mblocEtat.setVisibility(View.VISIBLE);
            tvBonjour.setVisibility(View.VISIBLE);
            mlvplanning.setVisibility(View.VISIBLE);
            mviewline.setVisibility(View.VISIBLE);
            clePlanPreviEnCours = currentPlanPrevi.getClePlanPrevi();
            adapterInterventionListPlan.setCurrentPlanPrevi( clePlanPreviEnCours );

            ClassUsagerDataSource myusource = new ClassUsagerDataSource();
            myusource.open();

            myu =  myusource.getUsagerByIdUsagerServeur(currentPlanPrevi.getIdUsagerServeur());
            myusource.close();
            int color = 0;
            if( myu != null) {
                if (myu.getDateNaissance() != null) {
                    // An age of 0 hides the row, so a birth date less than a year ago is treated
                    // like a missing one.
                    if (DateUtility.getAge(DateUtility.getDateNew(myu.getDateNaissance())) != 0) {
                        mrl_birthday.setVisibility(View.VISIBLE);
                        mtv_birthday.setText("Age : " + DateUtility.getAge(DateUtility.getDateNew(myu.getDateNaissance())) + " ans");
                    }else
                        mrl_birthday.setVisibility(View.GONE);
                }
                else
                    mrl_birthday.setVisibility(View.GONE);

                // Employee-hours entries show a fixed name, no map row, and the intervention type
                // in place of the address, or nothing when the type is empty.
                if( currentPlanPrevi.isHeureSalarie() ) {
                    mtv_DateEtat.setText(" " + currentPlanPrevi.getReadableShortDateDebut() );

                    mtv_Time.setText(currentPlanPrevi.getReadableTimeDebutNew());
                    mtv_Name.setText( "Heures salariés" );

                    mrl_map.setVisibility(View.GONE);

                    if (TextUtils.isEmpty(currentPlanPrevi.getTypeIntervention())) {
                        mtv_Address.setVisibility(View.GONE);
                    } else {
                        mtv_Address.setVisibility(View.VISIBLE);
                        mtv_Address.setText(currentPlanPrevi.getTypeIntervention());
                    }

                    Date datestart = DateUtility.getDateFromString(currentPlanPrevi.getDateDeb());

                    Date currentTime = Calendar.getInstance().getTime();

                    // When the start Date and the current Date have the same getDay() value, the
                    // short date is replaced by the "Aujourd'hui" label.
                    if (currentTime.getDay() == datestart.getDay())
                        mtv_DateEtat.setText("Aujourd'hui, prévue à :");

                }
                else {
                    mtv_DateEtat.setText( " " + currentPlanPrevi.getReadableShortDateDebut() );

                    mtv_Time.setText(currentPlanPrevi.getReadableTimeDebutNew());

                    mtv_Name.setText(myu.getNomPrenomLibelle());

                    mtv_Address.setText( myu.getAdresse1() + "\n" + myu.getVille() );
                    // The address is always written but shown only when the afficheAdresse
                    // parameter is on.
                    mtv_Address.setVisibility(parameters.getAfficheAdresse() ? View.VISIBLE : View.GONE);

                    Date datestart = DateUtility.getDateFromString(currentPlanPrevi.getDateDeb());
                    Date currentTime = Calendar.getInstance().getTime();

                    if (currentTime.getDay() == datestart.getDay())
                        mtv_DateEtat.setText("Aujourd'hui, prévue à :");

                }
            }else {

                mrl_birthday.setVisibility(View.GONE);
                mtv_DateEtat.setText("A venir");

                mtv_DateEtat.setText( " " + currentPlanPrevi.getReadableShortDateDebut() );
                // color is still 0 here; each branch of the status block below sets the final
                // colour of these two texts.
                mtv_DateEtat.setTextColor(color);

                mtv_Time.setText(currentPlanPrevi.getReadableTimeDebutNew());
                mtv_Time.setTextColor(color);

                mtv_Name.setText("Inconnu (" + currentPlanPrevi.getIdUsagerServeur() + ")");
                mtv_Address.setVisibility(View.GONE);
            }

            // Duration is in seconds: 5400 gives 90 minutes and goes through
            // convertSecondToHHMMtring, while 1800 gives "Durée : 30 min". A duration of 0 leaves
            // the view's visibility as the layout set it.
            if (currentPlanPrevi.getDuration() != 0){
                mtv_Duration.setVisibility(View.VISIBLE);
                int totalDuration = currentPlanPrevi.getDuration();
                long minutes = TimeUnit.SECONDS.toMinutes(totalDuration);
                // toMinutes truncates, so 3599 seconds gives 59 and still uses the minutes form.
                if(minutes > 59){
                    String durationStr =  DateUtility.convertSecondToHHMMtring(totalDuration);
                    mtv_Duration.setText("Durée : " + durationStr);
                }else
                    mtv_Duration.setText("Durée : " +  minutes + " min");
            }

            ClassPlanning currentPlanning = currentPlanPrevi.getPlanning();
            boolean pdrStarted = false;
            // For portage-repas plans, pdrStarted is true only when the open generic TYPE_REPAS
            // tour has this plan's tour key; such a plan is then not marked late below.
            if(currentPlanPrevi.isPlanningPortageRepas()){
                ClassTourneeDataSource tourneeDataSource = new ClassTourneeDataSource();
                tourneeDataSource.open();
                ClassTournee tournee = tourneeDataSource.getOpenedGenericTourneeByTypes(new int[]{ClassTournee.TYPE_REPAS});
                tourneeDataSource.close();
                pdrStarted = tournee != null && currentPlanPrevi.getCleTournee() == tournee.getCleTournee();
            }

            // Priority order: an existing planning means ONGOING, then DELAYED when shallBeStarted
            // holds and the meal tour isn't running, and NEXT otherwise.
            if( currentPlanning != null ){
                color = getActivity().getResources().getColor(R.color.tangerine);
                mtv_DateEtat.setTextColor(color);
                mtv_DateEtat.setText("Prestation débutée à");
                mtv_Time.setTextColor(color);
                mtv_Time.setText(currentPlanning.getReadableStartTime());

                GradientDrawable bgShape = (GradientDrawable)getActivity().getResources().getDrawable(R.drawable.status_background);
                bgShape.setColor(color);
                // The stroke is 4 px wide in the same colour as the fill, so the badge shows as a
                // single solid colour.
                bgShape.setStroke(4, color);
                mrl_etat.setBackground(bgShape);

                mtv_Etat.setText("En cours");

                status = ViewBandeauEtat.StatusPlanning.ONGOING;
                // Stored for the rl_etat click, which passes it to the plan view together with the
                // status.
                clePlanningEnCours = currentPlanning.getClePlanPlanningAppliExt();
            }
            else if( currentPlanPrevi.shallBeStarted() && !pdrStarted) {
                color = getActivity().getResources().getColor(R.color.red_status_planning);
                mtv_DateEtat.setTextColor(color);
                mtv_Time.setTextColor(color);

                GradientDrawable bgShape = (GradientDrawable)getActivity().getResources().getDrawable(R.drawable.status_background);
                bgShape.setColor(color);
                bgShape.setStroke(4, color);
                mrl_etat.setBackground(bgShape);

                mtv_Etat.setText("En retard");

                status = ViewBandeauEtat.StatusPlanning.DELAYED;
            }
            else {
                color = getActivity().getResources().getColor(R.color.blue_status_planning);

                mtv_DateEtat.setTextColor(color);

                mtv_Time.setTextColor(color);

                GradientDrawable bgShape = (GradientDrawable)getActivity().getResources().getDrawable(R.drawable.status_background);
                bgShape.setColor(color);
                bgShape.setStroke(4, color);
                mrl_etat.setBackground(bgShape);

                mtv_Etat.setText("A venir");
                status = ViewBandeauEtat.StatusPlanning.NEXT;

            }

            if( currentPlanPrevi.isPlanningPortageRepas() ) {
                ClassPlanPreviDataSource ppDataSource = new ClassPlanPreviDataSource();
                ppDataSource.open();
                int nbRepas = ppDataSource.getValueComplementPP(currentPlanPrevi.getClePlanPrevi());
                ppDataSource.close();

                // A negative count leaves tvPdr's current text unchanged while the block is still
                // shown.
                if(nbRepas >= 0)
                    tvPdr.setText(String.valueOf(nbRepas));

                pdrLayout.setVisibility(View.VISIBLE);
            }
            else {
                pdrLayout.setVisibility(View.GONE);
            }

            // An empty comment hides the info row; a non-empty one shows it only if operational
            // comments are enabled, and otherwise its visibility is left unchanged.
            if (TextUtils.isEmpty(currentPlanPrevi.getCommentaire())) {
                mrl_information.setVisibility(View.GONE);
            } else {
                if (parameters.getAfficheCommentairesOperationnels())
                    mrl_information.setVisibility(View.VISIBLE);
            }

            // The list is only filled when a same-day current plan exists.
            setListViewData();
        }
        else{
            mblocEtat.setVisibility(View.GONE);
            tvBonjour.setVisibility(View.GONE);
            mlvplanning.setVisibility(View.GONE);
            mviewline.setVisibility(View.GONE);
            tvAuRevoir.setVisibility(View.VISIBLE);
        }
    }


    private void findViewByID(View view) {
        mtv_Address = (TextView)view.findViewById(R.id.tv_Address);
        mtv_Name = (TextView)view.findViewById(R.id.tv_Name);
        mtv_Duration = (TextView)view.findViewById(R.id.tv_Duration);
        mtv_Time = (TextView)view.findViewById(R.id.tv_Time);
        mtv_DateEtat = (TextView)view.findViewById(R.id.tv_DateEtat);
        mtv_birthday = (TextView)view.findViewById(R.id.tv_birthday);
        mtv_Etat = (TextView)view.findViewById(R.id.tv_Etat);
        mblocEtat = (RelativeLayout)view.findViewById(R.id.blocEtat);
        mrl_birthday = (RelativeLayout)view.findViewById(R.id.rl_birthday);
        mrl_information = (RelativeLayout)view.findViewById(R.id.rl_information);
        mrl_map = (RelativeLayout)view.findViewById(R.id.rl_map);
        mrl_etat = (RelativeLayout)view.findViewById(R.id.rl_etat);
        mrlTimeBloc = (RelativeLayout)view.findViewById(R.id.rlTimeBloc);

        //List view
        mlvplanning = (ListView)view.findViewById(R.id.lvplanning);
        mviewline = view.findViewById(R.id.viewline);

        // These views exist only in the tablet layout; on phones the fields stay null and
        // Rlprogresslayout has no listener.
        if (ActivityUtility.isTablet(getActivity())){
            mtv_date = (TextView) view.findViewById(R.id.tv_date);
            mtv_date.setText(DateUtility.getCurrentFrenchTimeAndDate());

            //Progress status views
            mRlprogresslayout  = (RelativeLayout) view.findViewById(R.id.Rlprogresslayout);
            mRlprogresslayout.setOnClickListener(this);
            mprogressBarStatus = (ProgressBar) view.findViewById(R.id.progressBarStatus);
            mtxtProgressStatus = (TextView) view.findViewById(R.id.txtProgressStatus);

            ActivityUtility.progressCount(mprogressBarStatus,mtxtProgressStatus);
        }
    }

    private void setOnClickListener() {
        mtv_Address.setOnClickListener(this);
        mtv_Name.setOnClickListener(this);
        mtv_Duration.setOnClickListener(this);
        mtv_Time.setOnClickListener(this);
        mtv_DateEtat.setOnClickListener(this);
        mtv_birthday.setOnClickListener(this);
        mblocEtat.setOnClickListener(this);
        mrl_birthday.setOnClickListener(this);
        mrl_information.setOnClickListener(this);
        mrl_map.setOnClickListener(this);
        mrl_etat.setOnClickListener(this);
        mrlTimeBloc.setOnClickListener(this);

        Parameters parameters = Parameters.getInstance();
        // The map row is hidden only when the map, navigation and voice guidance are all off; its
        // listener is set in both cases.
        if( parameters.getAfficheCarte() == false && parameters.getAfficheNavigation() == false && parameters.isGuidageVocalActive() == false ) {
            mrl_map.setVisibility(View.GONE);
            mrl_map.setOnClickListener(this);
        }
        else {
            mrl_map.setVisibility(View.VISIBLE);
            mrl_map.setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        // Refreshes the card and list on every resume; on first display this runs after the call
        // already made in onCreateView.
        setData();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.Rlprogresslayout:
                // Tapping the tablet progress block reopens this list inside
                // ActivityInterventation.
                ActivityUtility.showFragmentWithBundle( null, (AppCompatActivity)getActivity(), ActivityInterventation.class, FragmentInterventation.class, false, true, 0, false );
                break;

            case R.id.rlTimeBloc:
                Bundle objectBundle  = new Bundle();
                // Uses the current plan key, which is still -1 when setData found no plan for
                // today.
                objectBundle = DetailPlanningFragment.createBundleWithClePlanPrevi(clePlanPreviEnCours);
                ActivityUtility.showFragmentWithBundle(objectBundle, (AppCompatActivity)getActivity(), ActivityDetailsPlanning.class, DetailPlanningFragment.class, false, true, 0, true);
                break;

            case R.id.rl_etat:
                // Passes the state setData computed, so the opened view matches the status badge
                // shown on the card.
                ActivityUtility.shownPhonePlanPreviView(getActivity(), clePlanPreviEnCours, clePlanningEnCours, status, ActivityUtility.isTablet(getActivity()));
                break;

            case R.id.rl_map:
                if( ActivityUtility.isTablet(getActivity()) ){
                    // myu may be null when the usager was unknown.
                    ActivityUtility.shownTabletMapView( (AppCompatActivity)getActivity(), myu);
                }
                else {
                    ActivityUtility.shownPhoneMapView( (AppCompatActivity)getActivity(), myu);
                }

                break;

            default:
                break;
        }

    }
    //endregion

}
