/*
 * Shows a planning screen whose body is a day, week or month calendar child swapped into
 * fragmentContainer, and forwards filter, trajet display, resume and refresh calls to whichever
 * child is current. On view creation it reads TypePlanning, idUsagerServeur and fragment_level
 * from its arguments, loads the matching usager and counts plans awaiting acceptance. On a tablet
 * at level 0 with nothing pending, it either opens the in-progress planning's detail or keeps a
 * default plan for the children. For a beneficiary planning, the refresh button shows a blocking
 * progress dialog and runs AsyncTaskRecuperationPlanningBeneficiaire. When that succeeds and zips
 * remain, a download job is scheduled and a Timer polls through handlerRefreshStatus every five
 * seconds until none are left. The dialog then closes, the child is refreshed and the update date
 * is stored.
 */
package com.obtabex.etchetag.View;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.ClassPlanPrevi;
import com.obtabex.etchetag.Model.ClassPlanPreviDataSource;
import com.obtabex.etchetag.Model.ClassPlanPreviLog;
import com.obtabex.etchetag.Model.ClassPlanPreviLogDataSource;
import com.obtabex.etchetag.Model.ClassPlanning;
import com.obtabex.etchetag.Model.ClassPlanningDataSource;
import com.obtabex.etchetag.Model.ClassSalarie;
import com.obtabex.etchetag.Model.ClassUsager;
import com.obtabex.etchetag.Model.ClassUsagerDataSource;
import com.obtabex.etchetag.Model.ClassZipDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;
import com.obtabex.etchetag.Tasks.AsyncTaskRecuperationPlanningBeneficiaire;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.View.AcceptPlanning.ActivityAcceptPlanning;
import com.obtabex.etchetag.View.AcceptPlanning.FragmentAcceptPlanning;
import com.obtabex.etchetag.View.Message.ActivityMessagerie;
import com.obtabex.etchetag.View.Message.FragmentMessage;
import com.obtabex.etchetag.View.PlannindDetail.ActivityDetailsPlanning;
import com.obtabex.etchetag.View.PlannindDetail.DetailPlanningFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentPlanning extends Fragment implements ActivityUtility.RefreshableFragment, AsyncTaskRecuperationPlanningBeneficiaire.OnRecuperationPlanningBeneficiaireCompletedListener, PopupMenu.OnMenuItemClickListener {

    private static final String LOG_TAG = FragmentPlanning.class.getSimpleName();

    /**
     * Filter codes passed to the child through setFilter; onCreateView resets mFilter to
     * FILTER_ALL each time the view is built, so a chosen filter does not survive view recreation.
     */
    public static final int FILTER_ALL = 0;
    public static final int FILTER_NEW = 1;

    private int mFilter;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment; the Timer task uses it to run runnableRefreshStatus there instead of on the
     * Timer's own thread.
     */
    public final Handler handlerRefreshStatus = new Handler();
    private Button btWeek;
    private Button btDay;
    private Button btMonth;
    private Button btTitle;
    private ImageButton btRefresh;
    private ImageButton btFilter;
    private RelativeLayout blcMaj;
    private TextView textMaj;
    /**
     * Assigned by launchRingDialog and never set back to null by closeRingDialog;
     * runnableRefreshStatus treats null as meaning no download has been started.
     */
    private ProgressDialog ringProgressDialog = null;
    /**
     * At most one timer is alive, because startRingDialogRefresh cancels any previous one before
     * creating a new one.
     */
    private Timer mTimer;
    /**
     * Set only on a tablet at level 0 with no pending acceptance and no in-progress planning;
     * handed to each new child and opened by showDetailPlanningDefault.
     */
    private ClassPlanPrevi defaultPlanPrevi = null;
    private PopupMenu popupMenuFilter;
    private boolean showTrajet = false;
    /**
     * Stays -1 unless the arguments contain fragment_level; screens opened from here use
     * fragmentLevel + 1.
     */
    private int fragmentLevel = -1;
    /**
     * Both references point to the same current child and are replaced together on each day, week
     * or month switch.
     */
    private FilterableFragment mFilterableFragment;
    private ActivityUtility.RefreshableFragment mRefreshableFragment;
    /**
     * A non-null value puts the screen in beneficiary mode: the update block is shown, and the
     * message and filter buttons are hidden.
     */
    private String TypePlanning = null;
    /**
     * Stays 0 when absent from the arguments; launchRingDialog does nothing for values of 0 or
     * below.
     */
    private Long idUsagerServeur = 0l;
    private ClassUsager usager = null;
    @BindView(R.id.ibMessage)
    @Nullable
    ImageButton ibMessage;

    public boolean isShowTrajet() {
        return showTrajet;
    }

    /**
     * With no child yet, the value is only stored and used when the next child is built; otherwise
     * it is pushed at once together with the current filter.
     */
    public void setShowTrajet(boolean showTrajet) {
        this.showTrajet = showTrajet;
        if (mFilterableFragment != null) {
            mFilterableFragment.setFilter(mFilter, this.showTrajet);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View rootView = inflater.inflate(R.layout.fragment_calendar_tabbed, container, false);
        ClassPlanPreviDataSource pps;
        int icolor;
        // Only ibMessage and its click handler come from ButterKnife; the other views are looked
        // up in retrieveGraphicalElements.
        ButterKnife.bind(this, rootView);

        mFilter = FILTER_ALL;
        Bundle args = getArguments();
       if (args!= null)
       {
           if (args.getString("TypePlanning")!=null)
           {
               TypePlanning = args.getString("TypePlanning");
           }
           // getLong returns 0 for a missing key, so this single test both checks presence and
           // ignores an explicit 0.
           if (args.getLong("idUsagerServeur")!=0) {
               idUsagerServeur = args.getLong("idUsagerServeur");
           }
           if (args.containsKey("fragment_level"))
           {
               fragmentLevel = args.getInt("fragment_level");
           }
       }
        ClassUsagerDataSource usagerDataSource = new ClassUsagerDataSource();
        usagerDataSource.open();
        // The result may be null; the two planning-date methods return early in that case.
        usager = usagerDataSource.getUsagerByIdUsagerServeur(idUsagerServeur);
        usagerDataSource.close();


        Parameters parameters = Parameters.getInstance();

        // Must run before the tablet check below, since that check and onResume read
        // nbAckPlanning.
        checkAcceptPlanning();

        // Pending acceptances block the automatic detail opening; onResume opens the acceptance
        // screen instead.
        if ((nbAckPlanning <= 0) && (ActivityUtility.isTablet(getActivity())) && (fragmentLevel == 0)){
            boolean modeTournee = parameters.getTourneeModeScan();
            boolean modePortageRepas = parameters.getPortageRepasModeScan();

            ClassPlanningDataSource planningDataSource = new ClassPlanningDataSource();
            planningDataSource.open();
            ClassPlanning planningEnCours = planningDataSource.getLastPlanningEnCours();
            planningDataSource.close();

            // An in-progress planning wins: its detail opens and defaultPlanPrevi stays null, so
            // showDetailPlanningDefault does not open a second detail.
            if (planningEnCours != null) {
                Bundle objectBundle = DetailPlanningFragment.createBundleWithClePlanning(planningEnCours.getClePlanPlanningAppliExt());
                ActivityUtility.showFragmentWithBundle(objectBundle, (AppCompatActivity) getActivity(), ActivityDetailsPlanning.class, DetailPlanningFragment.class, false, true, fragmentLevel + 1, true);
            }
            else {
                pps = new ClassPlanPreviDataSource();
                pps.open();
                // The current plan is looked up for the identifier and both scan modes; it may be
                // null, in which case no default detail is shown.
                defaultPlanPrevi = pps.getCurrentPlanPrevi(parameters.getIdentifier(), modeTournee, modePortageRepas);
                pps.close();
            }

            RelativeLayout mbandeau = rootView.findViewById(R.id.bandeau);

            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            displayFunctionsDataSource.open();
            icolor  = displayFunctionsDataSource.getDisplayFunctionByName("planning").getColor();
            mbandeau.setBackgroundDrawable(new ColorDrawable(icolor));
            displayFunctionsDataSource.close();

        }

        // Views are fetched before listeners are attached; missing ones stay null and are skipped
        // there. setDayFragment below uses btDay, btWeek and btMonth without checks, so the layout
        // must contain them.
        retrieveGraphicalElements(rootView);
        initListeners();
        if (btTitle != null) {
            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            displayFunctionsDataSource.open();
            // The title gets a leading "< " before the planning libelle, for example "< Planning";
            // a click on it closes this fragment level.
            String lTitle = "< " +displayFunctionsDataSource.getDisplayFunctionByName("planning").getLibelle();
            displayFunctionsDataSource.close();
            btTitle.setText(lTitle);
        }
        // The day view is the starting child; setDayFragment only returns early if btDay is
        // already selected.
        setDayFragment();
        // Shows the stored update date without contacting the server.
        refreshPlanningBeneficiaireDate();
        setHasOptionsMenu(true);
        ActivityUtility.setFragmentRootViewWidth(rootView, getActivity(), 2);
        return rootView;
    }

    /**
     * Computed only when the view is created; onResume reads it but does not recount.
     */
    private int nbAckPlanning = 0;
    /**
     * A null list from the data source counts as zero pending plans.
     */
    private void checkAcceptPlanning(){
        // Compte les nouveaux plannings en attente d'acceptation
        nbAckPlanning = 0;
        ClassPlanPreviLogDataSource pplDataSource = new ClassPlanPreviLogDataSource();
        pplDataSource.open();
        List<ClassPlanPreviLog> lstNewPlanPrevi = pplDataSource.getNewPlanPrevi();
        if (lstNewPlanPrevi != null) {
            nbAckPlanning = lstNewPlanPrevi.size();
        }
        pplDataSource.close();
    }
    /**
     * Adds NAV_TO_PLANNING to the fragment's own arguments bundle when there is one, changing it
     * in place. The acceptance screen always opens at level 0.
     */
    private void launchAccepPlanning() {
        Bundle bundle = this.getArguments();
        if(bundle == null)
            bundle = new Bundle();
        bundle.putBoolean("NAV_TO_PLANNING", true);
        ActivityUtility.showFragmentWithBundle(bundle, (AppCompatActivity) getActivity(), ActivityAcceptPlanning.class, FragmentAcceptPlanning.class, true, true, 0, true);
    }
    @OnClick(R.id.ibMessage)
    @Optional
    public void onMessageClick(){

        Bundle objectbunble = new Bundle();
        ClassSalarie agence = new ClassSalarie();
        agence.setNom("AGENCE");
        agence.setPrenom("");
        agence.setCleSalarie(null);
        objectbunble.putString("expediteurTrue", null);
        objectbunble.putString("expediteur", agence.getLibelleNomPrenom());
        objectbunble.putBoolean("fromApo", true);
        try {
            ActivityUtility.showFragmentWithBundle(objectbunble, (AppCompatActivity) getActivity(), ActivityMessagerie.class, FragmentMessage.class, false, true, fragmentLevel + 1, true);
        } catch (ActivityNotFoundException e) {
            Log.i("etchetag", "activity ActivityMessagerie not found");
        } catch (Exception e) {
            Log.i("etchetag", "activity ActivityMessagerie launch exception", e);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        closeRingDialog();
    }

    @Override
    public void onDestroy() {
        stopRingDialogRefresh();
        handlerRefreshStatus.removeCallbacks(runnableRefreshStatus);
        super.onDestroy();
    }

    /**
     * Formats now as dd/MM in the DateUtility time zone (5 March gives "05/03") and stores it for
     * the usager. It then redisplays the date; with no usager nothing is written.
     */
    private void updatePlanningBeneficiaireDate() {
        if (usager == null)
            return;
        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM");
        dateFormat.setTimeZone(DateUtility.getTimeZone());
        String daterefresh = dateFormat.format(now);
        ClassUsagerDataSource usagerDataSource = new ClassUsagerDataSource();
        usagerDataSource.open();
        usagerDataSource.updateDatePlanning(daterefresh, usager);
        usagerDataSource.close();
        refreshPlanningBeneficiaireDate();
    }

    /**
     * Passes the stored date to an ActivityCalendar host and, when the layout has textMaj, shows
     * it there; a null or empty date appears as "--/--".
     */
    private void refreshPlanningBeneficiaireDate(){
        if (usager == null)
            return;
        String dateRefresh = usager.getDatePlanning();
        FragmentActivity activity = getActivity();
        if (activity instanceof ActivityCalendar) {
            ActivityCalendar activityCalendar = (ActivityCalendar) activity;
            activityCalendar.refreshDateMajPlanningBeneficiaire(dateRefresh);
        }
        if (textMaj == null)
            return;
        if (TextUtils.isEmpty(dateRefresh)){
            textMaj.setText("Maj le : --/--");
        }
        else{
            textMaj.setText("Maj le : " + dateRefresh);
        }
    }


    /**
     * Each listener is attached only when its view exists in the layout.
     */
    private void initListeners() {
        if (btWeek != null) {
            btWeek.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setWeekFragment();

                }
            });
        }
        if (btMonth != null) {
            btMonth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMonthFragment();

                }
            });
        }
        if (btDay != null) {
            btDay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDayFragment();

                }
            });
        }
        // blcMaj is only made visible in beneficiary mode, but the refresh listener is attached
        // whenever blcMaj exists, and btRefresh is assumed present with it.
        if (blcMaj != null) {
            if (TypePlanning != null) {
                blcMaj.setVisibility(View.VISIBLE);
                ibMessage.setVisibility(View.GONE);
            }
            btRefresh.setOnClickListener( new View.OnClickListener() {

                                                     @Override
                                                     public void onClick(View view) {

                                                             // The dialog and server task start before the child
                                                             // refresh. With idUsagerServeur at 0 or below,
                                                             // launchRingDialog returns at once and only the
                                                             // child is refreshed.
                                                             launchRingDialog();
                                                             refreshFragment();


                                                     }

                                                 });
        }
        if (btTitle != null) {
            btTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtility.closeFragmentLevel((AppCompatActivity) FragmentPlanning.this.getActivity(), fragmentLevel, fragmentLevel);
                }
            });
        }
        if (btFilter != null) {
            // The filter popup is built once, outside beneficiary mode; its item clicks go to
            // onMenuItemClick.
            if (TypePlanning != null) {
                btFilter.setVisibility(View.GONE);
            } else {
                popupMenuFilter = new PopupMenu(getActivity(), btFilter);
                popupMenuFilter.setOnMenuItemClickListener(this);
                MenuInflater inflater = popupMenuFilter.getMenuInflater();
                inflater.inflate(R.menu.action_filter_planning, popupMenuFilter.getMenu());
                btFilter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (popupMenuFilter != null) {
                            popupMenuFilter.show();
                        }
                    }
                });
            }
        }
    }

    /**
     * The first check runs 5000 ms after the call, then every 5000 ms; the TimerTask runs on the
     * Timer thread, so it only posts to the handler.
     */
    private void startRingDialogRefresh() {

        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handlerRefreshStatus.post(runnableRefreshStatus);
            }
        }, 5000, 5000);

    }

    /**
     * Setting mTimer to null lets the next start create a fresh Timer, since a cancelled one
     * cannot schedule again.
     */
    private void stopRingDialogRefresh() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    /**
     * Dismisses the dialog but keeps the reference, then stops polling.
     */
    private void closeRingDialog() {
        if (ringProgressDialog != null) {
            ringProgressDialog.dismiss();
        }
        stopRingDialogRefresh();

    }

    /**
     * Back and outside touches cannot close the dialog. The Annuler button only dismisses the
     * dialog; the task started below keeps running and its callbacks still arrive here.
     */
    public void launchRingDialog() {
        if (idUsagerServeur <= 0)
            return;
        ringProgressDialog = new ProgressDialog(getActivity());
        ringProgressDialog.setCancelable(false); // set cancelable to false
        ringProgressDialog.setMessage("Téléchargement du planning bénéficiaire ..."); // set message
        ringProgressDialog.setTitle("Veuillez Patienter ...");
        ringProgressDialog.setCanceledOnTouchOutside(false);

        ringProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Annuler", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        ringProgressDialog.show(); // show progress dialog
        AsyncTaskRecuperationPlanningBeneficiaire asyncTaskRecuperationPlanningBeneficiaire = new AsyncTaskRecuperationPlanningBeneficiaire(idUsagerServeur,getContext());
        // This fragment receives the result through onTaskCompletedWithoutErrors or
        // onTaskCompletedWithErrors.
        asyncTaskRecuperationPlanningBeneficiaire.setRecuperationPlanningBeneficiaireCompletedListener((FragmentPlanning.this));
        asyncTaskRecuperationPlanningBeneficiaire.execute();
    }

    private void retrieveGraphicalElements(View rootView) {
        btWeek = rootView.findViewById(R.id.btWeek);
        btDay = rootView.findViewById(R.id.btDay);
        btMonth = rootView.findViewById(R.id.btMonth);
        btTitle = rootView.findViewById(R.id.btTitle);
        btRefresh = rootView.findViewById(R.id.bt_refresh);
        btFilter = rootView.findViewById(R.id.bt_filter);
        blcMaj = rootView.findViewById(R.id.blcMaj);
        textMaj = rootView.findViewById(R.id.textMaj);
    }

    /**
     * Runs after every view switch, so on a tablet with a default plan each switch opens that
     * plan's detail again at fragmentLevel + 1.
     */
    private void showDetailPlanningDefault() {
        if (ActivityUtility.isTablet(getActivity()) && (defaultPlanPrevi != null)) {
            Bundle objectBundle = DetailPlanningFragment.createBundleWithClePlanPrevi(defaultPlanPrevi.getClePlanPrevi());
            ActivityUtility.showFragmentWithBundle(objectBundle, (AppCompatActivity) getActivity(), ActivityDetailsPlanning.class, DetailPlanningFragment.class, false, true, fragmentLevel + 1, true);
        }
    }

    //============================================ Gestion du Fragment par jour ====================================
    public void setDayFragment() {
        if (btDay.isSelected()) return;
        btMonth.setSelected(false);
        btWeek.setSelected(false);
        btDay.setSelected(true);

        FragmentCalendarDay fragment = new FragmentCalendarDay();
        fragment.setDefaultPlanPrevi(defaultPlanPrevi);
        fragment.setFragmentLevel(fragmentLevel);
        fragment.setFilter(mFilter,showTrajet);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Bundle data = new Bundle();
        data.putString("TypePlanning", TypePlanning);
        data.putLong("idUsagerServeur", idUsagerServeur);
        fragment.setArguments(data);
        // Both delegates are updated before the commit, so filter and refresh calls reach the new
        // child right away.
        mFilterableFragment = fragment;
        mRefreshableFragment = fragment;
        // replace removes the previous child from the container; commit schedules the change
        // instead of applying it at once.
        ft.replace(R.id.fragmentContainer, fragment);
        ft.commit();
        showDetailPlanningDefault();
    }

    //============================================ Gestion du Fragment par semaine ====================================
    public void setWeekFragment() {
        if (btWeek.isSelected()) return;

        btMonth.setSelected(false);
        btWeek.setSelected(true);
        btDay.setSelected(false);

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        FragmentCalendarWeek fragment = FragmentCalendarWeek.getNewInstance(mFilter, fragmentLevel, showTrajet, defaultPlanPrevi);
        Bundle data = new Bundle();
        data.putString("TypePlanning", TypePlanning);
        data.putLong("idUsagerServeur", idUsagerServeur);
        fragment.setArguments(data);
        mFilterableFragment = fragment;
        mRefreshableFragment = fragment;
        ft.replace(R.id.fragmentContainer, fragment);
        ft.commit();
        showDetailPlanningDefault();
    }



    //============================================ Gestion du Fragment par mois ====================================
    public void setMonthFragment() {
        if (btMonth.isSelected()) return;

        btMonth.setSelected(true);
        btWeek.setSelected(false);
        btDay.setSelected(false);

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        FragmentCalendarMonth fragment = FragmentCalendarMonth.getNewInstance(mFilter, fragmentLevel, showTrajet, defaultPlanPrevi);
        Bundle data = new Bundle();
        data.putString("TypePlanning", TypePlanning);
        data.putLong("idUsagerServeur", idUsagerServeur);
        fragment.setArguments(data);
        mFilterableFragment = fragment;
        mRefreshableFragment = fragment;
        ft.replace(R.id.fragmentContainer, fragment);
        ft.commit();
        showDetailPlanningDefault();
    }

    //============================================ Gestion du Filtre ====================================
    public void setFilter(int filter) {
        mFilter = filter;
        if (mFilterableFragment != null) {
            Log.v("etchetag", " setFilter ok");
            mFilterableFragment.setFilter(mFilter, showTrajet);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Same handling as the popup: the two filters are checked when chosen, while trajet flips
        // its own checked state and passes the new state on. Unknown items go to the superclass.
        switch (item.getItemId()) {
            case R.id.filtre_nouveaux:
                setFilter(FILTER_NEW);
                item.setChecked(true);
                return true;
            case R.id.filtre_tous:
                setFilter(FILTER_ALL);
                item.setChecked(true);
                return true;
            case R.id.filtre_trajet:
                item.setChecked(!item.isChecked());
                setShowTrajet(item.isChecked());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While nbAckPlanning stays positive, every resume opens the acceptance screen again,
        // before the resume is forwarded to the current child.
        if (nbAckPlanning > 0) {
            launchAccepPlanning();
        }
        if (mFilterableFragment != null) {
            mFilterableFragment.onResume();
        }
    }

    @Override
    public void onSubFragmentClosed() {
        if (mRefreshableFragment != null) {
            mRefreshableFragment.onSubFragmentClosed();
        }
    }

    @Override
    public void refreshFragment() {
        if (mRefreshableFragment != null) {
            mRefreshableFragment.refreshFragment();
        }
    }


    @Override
    public void onTaskCompletedWithoutErrors() {

        int nbZipsEnCours = 0;
        Log.v("etchetag", LOG_TAG +" Récupérationde la liste des zips planning bénéf OK");
        //S'il ne reste aucun zip à télécharger, on clos la fenêtre d'attente;
        //sinon on planifie leur téléchargement et on surveille la fin
        ClassZipDataSource zipsource = new ClassZipDataSource();
        zipsource.open();
        nbZipsEnCours = zipsource.getZipToDownloadCount();
        zipsource.close();
        if (nbZipsEnCours <= 0) {
            closeRingDialog();
            updatePlanningBeneficiaireDate();
        } else {
            ClassJob lJob = new ClassJob(ClassJob.JOB_TYPE_JSON_DOWNLOAD, false, 1);
            JobSchedulerService.schedule(lJob, JobSchedulerService.SCHEDULE_MODE_UPDATE, getActivity());
            startRingDialogRefresh();
        }
    }

    @Override
    public void onTaskCompletedWithErrors() {
        if (ringProgressDialog != null) {
            ringProgressDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SimpleDialog);
        builder.setMessage("Impossible de récupérer les données de planning");
        builder.setNegativeButton(R.string.ok, null);
        AlertDialog dialog = builder.create();
        dialog.show();
        Log.e("etchetag", LOG_TAG+" Récupérationde la liste des zips planning bénéf KO");
    }

    /**
     * Runs on the handler's thread every five seconds. If the count is still above zero, nothing
     * changes and the timer tries again later. Any exception is logged and the timer keeps
     * running.
     */
    public final Runnable runnableRefreshStatus = new Runnable() {
        @Override
        public void run() {
            try {
                // Without a dialog, one refresh of the child is enough and polling stops.
                if (ringProgressDialog == null) {
                    stopRingDialogRefresh();
                    refreshFragment();
                } else {
                    ClassZipDataSource zipsource = new ClassZipDataSource();
                    zipsource.open();
                    int nbZipsEnCours = zipsource.getZipToDownloadCount();
                    zipsource.close();
                    if (nbZipsEnCours <= 0) {
                        Log.v("etchetag", LOG_TAG +" / planningBeneficiaire: plus de fichiers à télécharger");
                        closeRingDialog();
                        refreshFragment();
                        //met à jour la date de refresh du planning bénéficiaire
                        updatePlanningBeneficiaireDate();

                    }
                }
            } catch (Exception e) {
                Log.v("etchetag", "progress dialog catch : " + e);
            }

        }
    };

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.filtre_nouveaux:
                setFilter(FILTER_NEW);
                item.setChecked(true);
                return true;
            case R.id.filtre_tous:
                setFilter(FILTER_ALL);
                item.setChecked(true);
                return true;
            case R.id.filtre_trajet:
                item.setChecked(!item.isChecked());
                setShowTrajet(item.isChecked());
                return true;
            default:
                return false;
        }
    }
}
