/*
 * A status banner view that inflates its layout, then redraws itself about every five seconds from
 * local data sources and shared Parameters. Each refresh checks the stored permission flag and the
 * server status first. It then picks one state to show: a running tournée, an intervention in
 * progress, a delayed or upcoming planned intervention, or nothing scheduled. The drawing methods
 * leave the shown plan-previ key, planning key, tournée, usager and status in fields, and onClick
 * reads these to choose which detail screen to open. The same refresh also raises notification
 * dialogs and checks the downloaded logo; startRefresh and stopRefresh start and stop the ticking.
 */
package com.obtabex.etchetag.View.CustomViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.ClassPlanPrevi;
import com.obtabex.etchetag.Model.ClassPlanPreviDataSource;
import com.obtabex.etchetag.Model.ClassPlanPreviLog;
import com.obtabex.etchetag.Model.ClassPlanPreviLogDataSource;
import com.obtabex.etchetag.Model.ClassPlanning;
import com.obtabex.etchetag.Model.ClassPlanningDataSource;
import com.obtabex.etchetag.Model.ClassTournee;
import com.obtabex.etchetag.Model.ClassTourneeDataSource;
import com.obtabex.etchetag.Model.ClassUsager;
import com.obtabex.etchetag.Model.ClassUsagerDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Model.PlanPreviInfo;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.ServicesAndReceivers.AlerteFinPlanningService;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.ImageDownloadUtility;
import com.obtabex.etchetag.View.AcceptPlanning.ActivityAcceptPlanning;
import com.obtabex.etchetag.View.AcceptPlanning.FragmentAcceptPlanning;
import com.obtabex.etchetag.View.ActivityExpediteur;
import com.obtabex.etchetag.View.FragmentExpediteur;
import com.obtabex.etchetag.View.PlannindDetail.ActivityDetailsPlanning;
import com.obtabex.etchetag.View.PlannindDetail.DetailPlanningFragment;
import com.obtabex.etchetag.View.PortageRepas.ActivityPortageRepasDetail;
import com.obtabex.etchetag.View.PortageRepas.FragmentPortageRepasDetail;
import com.obtabex.etchetag.View.Tournee.ActivityTourneeDetail;
import com.obtabex.etchetag.View.Tournee.FragmentTourneeDetail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Every drawing method writes its results into shared fields, and click handling reads them back,
 * so a click acts on whatever the latest refresh displayed.
 */
public class ViewBandeauEtat extends LinearLayout implements View.OnClickListener {
    private final static String LOG_TAG = ViewBandeauEtat.class.getSimpleName();

    /**
     * Key of the plan previ shown; -1 means none, and onClick treats only positive values as a
     * plan previ to open.
     */
    private long clePlanPreviEnCours = -1;
    /**
     * External key of the planning shown; null means no planning in progress is displayed.
     */
    private String clePlanningEnCours = null;
    /**
     * Usager found by the last drawing method; the map click passes it to the map screen as is.
     */
    private ClassUsager currentUsager;
    /**
     * Tournée found by the last drawing method; onClick uses it to open tournée or meal-delivery
     * detail screens.
     */
    private ClassTournee tourneeInfos = null;
    // Temps de raffraichissement de l'affichage pour ne pas le figer !
    private static final int TIME_TO_REFRESH = 5 * 1000;
    /**
     * Set when a logo download is started or seen in progress, so the logo listener fires once on
     * the next successful status instead of on every refresh.
     */
    private boolean downloadingLogo = false;

    /**
     * Scan modes copied from Parameters at each refresh and passed to the plan previ lookups.
     */
    private boolean modeTournee = false;
    private boolean modePortageRepas = false;

    private int idSerrure;
    /**
     * Set only when the constructing context is a FragmentActivity; checkForDataPopup returns
     * early when it is null.
     */
    private FragmentActivity mContext;

    /**
     * Reset to NONE at the start of each refresh and set by the drawing method that runs; the
     * status tap forwards it to the plan previ view.
     */
    private StatusPlanning status = StatusPlanning.NONE;

    @BindView(R.id.rl_information)
    RelativeLayout rlInformation;

    @BindView(R.id.blocEtat)
    RelativeLayout blocEtat;
    @BindView(R.id.rlTimeBloc)
    RelativeLayout mrlTimeBloc;

    @BindView(R.id.rl_etat)
    RelativeLayout rlEtat;

    @BindView(R.id.tv_Etat)
    TextView tvEtat;
    @BindView(R.id.tv_DateEtat)
    TextView tvDateEtat;

    @BindView(R.id.tv_tourneeEnCoursDepuis)
    TextView tvTourneeEnCoursDepuis;
    @BindView(R.id.tv_TourneeHeureDepart)
    TextView tvTourneeHeureDepart;
    @BindView(R.id.tv_TourneeVisitDetails)
    TextView tvTourneeVisitDetails;

    @BindView(R.id.digital_chronometer)
    DigitalChronometer digitalChronometer;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.tv_Time)
    TextView tvTime;
    @BindView(R.id.tv_Duration)
    TextView tvDuration;
    @BindView(R.id.rl_map)
    RelativeLayout rlMap;
    @BindView(R.id.tv_Name)
    TextView tvName;
    @BindView(R.id.tv_Address)
    TextView tvAddress;

    @BindView(R.id.tv_PortageRepasNbRepas)
    TextView tvPortageRepasNbRepas;

    @BindView(R.id.rl_birthday)
    RelativeLayout rlBirthday;
    @BindView(R.id.tv_birthday)
    TextView tvBirthday;

    @BindView(R.id.tv_TourneeNbVisites)
    TextView tvTourneeNbVisites;

    private OnBandeauEtatClickListener mListener;

    /**
     * Static, so all banner instances share the zone last read from DateUtility;
     * setPlanningEnCours parses start dates with it.
     */
    private static TimeZone timeZone;

    /**
     * The Timer runs on a background thread and only posts mTicker to mHandler, so every view
     * change happens on the handler's thread.
     */
    private Timer mTimer;
    private final Handler mHandler;
    private final Runnable mTicker;

    /**
     * Dialogs for planning, message and SMS notices are built once by initDialogs; the
     * end-of-intervention dialog is built anew by checkForDataPopup each time it shows.
     */
    private AlertDialog nouveauPlanningDialog = null;
    private AlertDialog nouveauMessageDialog = null;
    private AlertDialog nouveauSmsDialog = null;
    private AlertDialog nouveauAlertefinplanningDialog = null;

    public ViewBandeauEtat(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The activity and time zone are captured only for a FragmentActivity context; the dialogs
        // and resource lookups below all go through mContext.
        if(context instanceof FragmentActivity) {
            mContext = (FragmentActivity) context;
            timeZone = DateUtility.getTimeZone();
        }

        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bandeau_etat_new, this);
        ButterKnife.bind(this);
        initListeners();
        // Dialogs are built here once; checkForDataPopup only shows them later.
        initDialogs();

        // The Handler is tied to the looper of the thread that builds the view, normally the UI
        // thread, which is where refresh then runs.
        mHandler = new Handler();
        // Any exception thrown by refresh is logged and dropped, so one bad record cannot stop the
        // following ticks.
        mTicker = () -> {
                    try {
                        refresh();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("etchetag", LOG_TAG + " / refresh exception: " + e.getMessage());
                    }
                };
    }

    /**
     * The delay of 0 gives an immediate first refresh, then one every TIME_TO_REFRESH ms (5000).
     * The null check stops a second call from scheduling a second timer.
     */
    public void startRefresh() {
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.post(mTicker);
                }
            }, 0, TIME_TO_REFRESH);
        }
    }

    /**
     * Setting the timer to null lets a later startRefresh schedule again. The chronometer is
     * stopped here too, because it keeps its own ticking apart from the timer.
     */
    public void stopRefresh() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        digitalChronometer.stopChronometer();
    }

    /**
     * The listener receives the keys shown at tap time through the default branch of onClick.
     */
    public void setOnBandeauEtatClickListener(com.obtabex.etchetag.View.CustomViews.ViewBandeauEtat.OnBandeauEtatClickListener bandeauListener) {
        mListener = bandeauListener;
    }

    /**
     * The null check on blocEtat guards against a binding that found no views. The map block gets
     * its listener later, in setVisibilityVisibleElementsBandeau.
     */
    private void initListeners() {
        if(blocEtat != null) {
            blocEtat.setOnClickListener(this);
            rlEtat.setOnClickListener(this);
            mrlTimeBloc.setOnClickListener(this);
            tvTourneeVisitDetails.setOnClickListener(this);
        }
    }

    public void refreshAckPlanning() {
        int nbnews = 0;
        ClassPlanPreviLogDataSource pplDataSource = new ClassPlanPreviLogDataSource();
        pplDataSource.open();
        List<ClassPlanPreviLog> lstNewPlanPrevi = pplDataSource.getNewPlanPrevi();
        if (lstNewPlanPrevi != null) {
            nbnews = lstNewPlanPrevi.size();
        }
        pplDataSource.close();
    }

    /**
     * Draws the "En cours" state for a started planning. It runs the chronometer from the
     * planning's start date, fills the progress bar from the current plan previ's planned
     * duration, then picks one of three layouts: an automatic tournée, an automatic meal round, or
     * a single visit with usager name, address and birthday. A null planning returns before
     * anything changes, so the previous display stays.
     */
    private void setPlanningEnCours(ClassPlanning planningEnCours, boolean modeTournee, boolean modePortageRepas) {
        if(planningEnCours == null) {
            return;
        }
        tvTourneeNbVisites.setVisibility(GONE);
        tvTourneeHeureDepart.setVisibility(GONE);
        tvPortageRepasNbRepas.setVisibility(GONE);
        // Status and the tangerine colour are set before any view changes, and the colour is
        // reused below for the state label and date texts.
        status = StatusPlanning.ONGOING;
        int color = mContext.getResources().getColor(R.color.tangerine);
        setVisibilityVisibleElementsBandeau();
        rlInformation.setVisibility(GONE);
        rlBirthday.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        tvTourneeVisitDetails.setVisibility(GONE);

        GradientDrawable bgShape = (GradientDrawable)mContext.getResources().getDrawable(R.drawable.status_background);
        bgShape.setColor(color);
        bgShape.setStroke(4, color);
        rlEtat.setBackground(bgShape);
        tvEtat.setText("En cours");

        tvTime.setVisibility(GONE);
        // Planning start dates are stored as "yyyyMMdd HH:mm:ss", for example "20240310 14:05:00",
        // and are read in the shared time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        sdf.setTimeZone(timeZone);

        Date deb = null;
        try {
            deb = sdf.parse(planningEnCours.getDateDeb());
        } catch (ParseException e) {
            Log.e("etchetag", LOG_TAG + " / setPlanningEnCours Exception: " + e);
        }
        // When parsing fails, deb stays null, the chronometer is hidden and the elapsed time used
        // below counts as 0.
        if(deb != null) {
            long startTime = deb.getTime();
            digitalChronometer.startChronometerFromTimestamp(startTime);
            digitalChronometer.setVisibility(VISIBLE);
        } else {
            Log.e("etchetag", LOG_TAG + " / setPlanPreviEnCours - dateDeb not well formed, could not compute chronometer");
            digitalChronometer.setVisibility(GONE);
        }
        ClassPlanPrevi currentPlanPrevi = null;
        Parameters parameters = Parameters.getInstance();
        List<PlanPreviInfo> planPreviList = null;
        int totalDuration = 0;
        clePlanPreviEnCours = planningEnCours.getClePlanPrevi();

        // The duration comes from the data source's current plan previ for this identifier and
        // scan modes, fetched again here rather than looked up by the planning's key, and only
        // when that key is positive.
        if(clePlanPreviEnCours > 0) {
            ClassPlanPreviDataSource planPreviDataSource = new ClassPlanPreviDataSource();
            planPreviDataSource.open();
            currentPlanPrevi = planPreviDataSource.getCurrentPlanPrevi(parameters.getIdentifier(), modeTournee, modePortageRepas);

            if(currentPlanPrevi != null) {
                // The list of plan previs in the same tournée later decides whether this visit is
                // drawn as part of a tournée.
                planPreviList = planPreviDataSource.getPlanPreviInfoByCleTournee(currentPlanPrevi.getCleTournee(), Parameters.getInstance().getIdentifier());

                totalDuration = currentPlanPrevi.getDuration();
            }
            planPreviDataSource.close();

            // A plan previ with zero duration, or none found, hides the progress bar.
            if (totalDuration == 0) {
                progressBar.setVisibility(GONE);
            } else {
                // Both values are whole minutes. With a duration of 5430 s and a start 25 min ago,
                // minutes is 90, the elapsed time is 1,500,000 ms, progress is 25 of 90, and the
                // label reads "Durée : " plus the HH:MM form because 90 > 59. Math.max keeps a
                // start in the future at 0.
                long minutes = TimeUnit.SECONDS.toMinutes(totalDuration);
                long minutesMillToSub = TimeUnit.MINUTES.toMillis(minutes);
                long currentTimestamp = DateUtility.getNowTimestampMs();
                long timeInMilliseconds = deb != null ? Math.max(currentTimestamp - deb.getTime(), 0) : 0;
                long totalconsumenin = TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds);
                progressBar.setMax((int) minutes);
                progressBar.setProgress((int) totalconsumenin);
                if (minutes > 59) {
                    String durationStr = DateUtility.convertSecondToHHMMtring(totalDuration);
                    tvDuration.setText("Durée : " + durationStr);
                } else {
                    tvDuration.setText("Durée : " + minutes + " min");
                }
                progressBar.setVisibility(VISIBLE);
            }
        }
        // The opened tournée, of type tournée or meal round, is read each time so the choice below
        // follows the latest local state.
        ClassTourneeDataSource tourneeDataSource = new ClassTourneeDataSource();
        tourneeDataSource.open();
        tourneeInfos = tourneeDataSource.getOpenedGenericTourneeByTypes(new int[]{ClassTournee.TYPE_TOURNEE, ClassTournee.TYPE_REPAS});
        tourneeDataSource.close();

        // An automatic tournée or meal round counts only when the opened tournée has that type and
        // the matching scan mode is on.
        boolean tourneeAutoEnCours = (tourneeInfos != null && tourneeInfos.getTypeTournee() == ClassTournee.TYPE_TOURNEE) && modeTournee;
        boolean repasAutoEnCours = (tourneeInfos != null && tourneeInfos.getTypeTournee() == ClassTournee.TYPE_REPAS) && modePortageRepas;

        // The scanned name is the fallback and is replaced below when an usager record is found.
        String nomPrenom = TextUtils.isEmpty(planningEnCours.getNomPrenomScanne()) ? "Inconnu" : planningEnCours.getNomPrenomScanne();
        String address = "";
        String strEtat = "";
        if (tourneeAutoEnCours) {
            digitalChronometer.setVisibility(View.GONE);
            strEtat = "Tournée actuellement en cours";
            String s = "Débutée à " + tourneeInfos.getDebutReelReadableTimeString();
        } else if (repasAutoEnCours) {
            digitalChronometer.setVisibility(View.GONE);
            strEtat = "Portage de repas actuellement en cours";
            String s = "Débutée à " + tourneeInfos.getDebutReelReadableTimeString();
        } else {
            ClassUsagerDataSource myusource = new ClassUsagerDataSource();
            myusource.open();
            // The server id is preferred when it is positive; otherwise the usager is looked up by
            // its local key.
            if (planningEnCours.getIdUsagerServeur() != null && planningEnCours.getIdUsagerServeur() > 0) {
                currentUsager = myusource.getUsagerByIdUsagerServeur(planningEnCours.getIdUsagerServeur());
            } else {
                    currentUsager = myusource.getUsagerByCleUsager(planningEnCours.getCleUsager());
            }
            myusource.close();

            // For ordinary plannings the name gets its civility prefix and the address fills two
            // lines, shown only when the address setting is on.
            if(currentUsager != null && planningEnCours.getTypePlanning() != ClassPlanPrevi.TYPE_PLANNING_TEMPS_SALARIE) {
                nomPrenom = currentUsager.getCivilite() + " " + currentUsager.getNomPrenomLibelle();
                address = currentUsager.getAdresse1() + "\n" + currentUsager.getVille();
                tvAddress.setVisibility(parameters.getAfficheAdresse() ? VISIBLE : GONE);

                // The birthday row needs a birth date, a start date that falls on the birthday,
                // and a computed age other than 0; getAge returns 0 when parsing fails.
                if(currentUsager.getDateNaissance() != null && planningEnCours.getGregorianDateDeb() != null && currentUsager.isDateMyBirthday(planningEnCours.getGregorianDateDeb())) {
                    if(getAge(getDate(currentUsager.getDateNaissance()))!=0) {
                        rlBirthday.setVisibility(VISIBLE);
                        tvBirthday.setText(getAge(getDate(currentUsager.getDateNaissance())) + " ans");
                    } else {
                        rlBirthday.setVisibility(View.GONE);
                    }
                } else {
                    rlBirthday.setVisibility(View.GONE);
                }
            } else if (planningEnCours.getTypePlanning() == ClassPlanPrevi.TYPE_PLANNING_TEMPS_SALARIE) {
                if (currentUsager != null) {
                    nomPrenom = currentUsager.getCivilite() + " " + currentUsager.getNomPrenomLibelle();
                }
                rlMap.setVisibility(View.GONE);
                if(currentPlanPrevi != null && !TextUtils.isEmpty(currentPlanPrevi.getTypeIntervention()) && !currentPlanPrevi.getTypeIntervention().equals("null")) {
                    tvAddress.setVisibility(View.VISIBLE);
                    address = currentPlanPrevi.getTypeIntervention();
                } else {
                    tvAddress.setVisibility(View.GONE);
                }
            } else {
                rlMap.setVisibility(View.GONE);
            }
            // A null or empty name falls back to "Inconnu".
            if (nomPrenom != null && nomPrenom.length() > 0)  {
            } else {
                nomPrenom = "Inconnu";
            }
        }
        if (!tourneeAutoEnCours) {
            // A visit that belongs to a tournée with planned entries shows the tournée label, its
            // real start time and "Chez :" before the name, and hides the address and map.
            if (tourneeInfos != null && planPreviList != null && planPreviList.size() != 0) {
                tvTourneeVisitDetails.setVisibility(VISIBLE);
                tvTourneeVisitDetails.setText("Tournée : " + tourneeInfos.getLibelle());
                tvTourneeHeureDepart.setVisibility(VISIBLE);
                tvTourneeHeureDepart.setText("Démarée à : " + tourneeInfos.getDebutReelReadableTimeString());
                tvTourneeHeureDepart.setTextColor(mContext.getResources().getColor(R.color.tangerine));
                tvTourneeEnCoursDepuis.setVisibility(VISIBLE);
                tvTourneeEnCoursDepuis.setText("Visite débutée depuis : ");
                tvTourneeEnCoursDepuis.setTextColor(mContext.getResources().getColor(R.color.tangerine));
                digitalChronometer.setTextSize(16);
                tvDateEtat.setVisibility(GONE);
                tvName.setText("Chez : " + nomPrenom);
                tvAddress.setVisibility(GONE);
                rlMap.setVisibility(GONE);
            } else {
                tvTourneeEnCoursDepuis.setVisibility(GONE);
                tvDateEtat.setText("Prestation débutée depuis");
                tvDateEtat.setVisibility(VISIBLE);
                tvDateEtat.setTextColor(color);
                tvName.setText(nomPrenom);
                tvAddress.setText(address);
            }
            // The keys are stored again after drawing. Only a negative plan previ key hides the
            // progress bar and duration.
            clePlanPreviEnCours = planningEnCours.getClePlanPrevi();
            clePlanningEnCours = planningEnCours.getClePlanPlanningAppliExt();
            if(clePlanPreviEnCours < 0) {
                progressBar.setVisibility(GONE);
                tvDuration.setVisibility(GONE);
            } else {
                progressBar.setVisibility(VISIBLE);
                tvDuration.setVisibility(VISIBLE);
            }
        } else {
            // For an automatic tournée or meal round the visit lines are hidden, and
            // tvTourneeNbVisites shows the state text chosen above in the status colour.
            tvDateEtat.setVisibility(GONE);
            tvTourneeNbVisites.setVisibility(VISIBLE);
            tvTourneeNbVisites.setText(strEtat);
            tvTourneeNbVisites.setTextColor(color);
            tvDuration.setVisibility(GONE);
            tvName.setVisibility(GONE);
            tvAddress.setVisibility(GONE);
            progressBar.setVisibility(GONE);
            clePlanPreviEnCours = planningEnCours.getClePlanPrevi();
            clePlanningEnCours = planningEnCours.getClePlanPlanningAppliExt();
            rlMap.setVisibility(GONE);
        }
    }

    /**
     * Takes a time in seconds since the epoch and multiplies it by 1000 before formatting as
     * dd-MM-yyyy in the default zone. For example, 86400 gives "02-01-1970" under UTC.
     */
    private String getDate(long time) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time * 1000);
        String date = DateFormat.format("dd-MM-yyyy", cal).toString();
        return date;
    }

    /**
     * Counts full years from a dd-MM-yyyy date to now: the year difference, less one when this
     * year's birthday has not yet come. Born 15-06-2000 and today 10-06-2024 gives 24 - 1 = 23,
     * because the months match and day 15 > 10. A parse failure returns 0. A future date throws
     * IllegalArgumentException, which this method does not catch.
     */
    private int getAge(String date) {
        Date date1;
        int age = 0;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            date1 = dateFormat.parse(date);
            // Create a calendar object with today date. Calendar is in java.util pakage.
            Calendar now = Calendar.getInstance();

            // Create a calendar object with your birthdate.
            Calendar dob = Calendar.getInstance();
            dob.setTime(date1);
            // Calculate age
            if (dob.after(now)) {
                throw new IllegalArgumentException(
                        "Can't be born in the future");
            }

            int year1 = now.get(Calendar.YEAR);
            int year2 = dob.get(Calendar.YEAR);
            age = year1 - year2;

            int month1 = now.get(Calendar.MONTH);
            int month2 = dob.get(Calendar.MONTH);
            if (month2 > month1) {
                age--;
            } else if (month1 == month2) {
                int day1 = now.get(Calendar.DAY_OF_MONTH);
                int day2 = dob.get(Calendar.DAY_OF_MONTH);
                if (day2 > day1) {
                    age--;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return age;
    }

    /**
     * Draws the red "En retard" state for a plan previ whose start has passed without a planning.
     * It reads the tournée's plan previ list and meal count, the tournée itself and the usager,
     * fills the single-visit texts, then overwrites them with tournée totals when the plan previ
     * belongs to a tournée with entries.
     */
    private void setPlanPreviDelayed(ClassPlanPrevi planPreviRetard) {
        tvTourneeHeureDepart.setVisibility(GONE);
        tvTourneeNbVisites.setVisibility(GONE);
        tvTourneeEnCoursDepuis.setVisibility(GONE);
        tvPortageRepasNbRepas.setVisibility(GONE);
        tvDateEtat.setVisibility(VISIBLE);
        setVisibilityVisibleElementsBandeau();
        status = StatusPlanning.DELAYED;
        int color = mContext.getResources().getColor(R.color.red_status_planning);
        GradientDrawable bgShape = (GradientDrawable)mContext.getResources().getDrawable(R.drawable.status_background);

        bgShape.setColor(color);
        bgShape.setStroke(4, color);
        rlEtat.setBackground(bgShape);

        // No intervention has started, so the chronometer is stopped and hidden.
        digitalChronometer.stopChronometer();
        digitalChronometer.setVisibility(GONE);
        Parameters parameters = Parameters.getInstance();

        List<PlanPreviInfo> planPreviList = null;
        int nbRepas = 0;
        ClassPlanPreviDataSource planPreviDataSource = new ClassPlanPreviDataSource();
        planPreviDataSource.open();
        planPreviList = planPreviDataSource.getPlanPreviInfoByCleTournee(planPreviRetard.getCleTournee(), Parameters.getInstance().getIdentifier());

        // The meal total is computed only when a list came back; otherwise it stays 0.
        if(planPreviList != null)
            nbRepas = planPreviDataSource.getTotalRepasValuesComplementTournee(planPreviList);

        planPreviDataSource.close();

        ClassTourneeDataSource tourneeDataSource = new ClassTourneeDataSource();
        tourneeDataSource.open();
        tourneeInfos = tourneeDataSource.getTourneeFromCleTournee(planPreviRetard.getCleTournee());
        tourneeDataSource.close();

        // An empty comment hides the information block. When a comment exists and the display
        // setting is on, it is shown; with the setting off, the visibility is left as before.
        if(TextUtils.isEmpty(planPreviRetard.getCommentaire())) {
            rlInformation.setVisibility(GONE);
        } else if(parameters.getAfficheCommentairesOperationnels()) {
            rlInformation.setVisibility(VISIBLE);
        }

        progressBar.setVisibility(GONE);
        tvDuration.setVisibility(GONE);

        ClassUsagerDataSource myusource = new ClassUsagerDataSource();
        myusource.open();
        // Unlike the other drawing methods, the usager here is found only by server id.
        currentUsager = myusource.getUsagerByIdUsagerServeur(planPreviRetard.getIdUsagerServeur());
        myusource.close();

        if(currentUsager != null) {
            if (currentUsager.getDateNaissance() != null) {
                // The age is computed twice, once for the test and once for the text, and a 0 age
                // keeps the row hidden.
                if (getAge(getDate(currentUsager.getDateNaissance())) != 0 && currentUsager.isDateMyBirthday(planPreviRetard.getDateDebCalendar())) {
                    rlBirthday.setVisibility(VISIBLE);
                    tvBirthday.setText(getAge(getDate(currentUsager.getDateNaissance())) + " ans");
                } else
                {
                rlBirthday.setVisibility(View.GONE);
                             }
            } else {
                rlBirthday.setVisibility(View.GONE);
            }
            // Visits for an usager show name and address; salaried-hours entries show the fixed
            // label and the intervention type in the address line instead.
            if(!planPreviRetard.isHeureSalarie()) {
                String s = "Retard intervention :\n" + planPreviRetard.getReadableShortDateDebut() + " à " + planPreviRetard.getReadableTimeDebut() + "\n" + currentUsager.getCivilite() + " " + currentUsager.getNomPrenomLibelle();
                tvEtat.setText("En retard");
                tvDateEtat.setText(" " + planPreviRetard.getReadableShortDateDebut());
                tvDateEtat.setTextColor(color);
                tvTime.setText(planPreviRetard.getReadableTimeDebutNew());
                tvTime.setTextColor(color);

                tvName.setText(currentUsager.getNomPrenomLibelle());
                tvAddress.setText(currentUsager.getAdresse1() + "\n" + currentUsager.getVille());
                tvAddress.setVisibility(parameters.getAfficheAdresse() ? VISIBLE : GONE);

            } else {
                String s = "Retard intervention :\n" + planPreviRetard.getReadableShortDateDebut() + " à " + planPreviRetard.getReadableTimeDebut() + "\n" + "Heures salariés";
                tvEtat.setText("En retard");
                tvDateEtat.setText(" " + planPreviRetard.getReadableShortDateDebut());
                tvDateEtat.setTextColor(color);
                tvTime.setText(planPreviRetard.getReadableTimeDebutNew());
                tvTime.setTextColor(color);
                tvName.setText("Heures salariés");
                rlMap.setVisibility(GONE);
                if(!TextUtils.isEmpty(planPreviRetard.getTypeIntervention()) && !planPreviRetard.getTypeIntervention().equals("null")) {
                    tvAddress.setVisibility(View.VISIBLE);
                    tvAddress.setText(planPreviRetard.getTypeIntervention());
                } else {
                    tvAddress.setVisibility(View.GONE);
                }

            }
        } else {
            // With no usager found, the server id is shown in brackets so the entry can still be
            // identified.
            rlBirthday.setVisibility(View.GONE);
            rlMap.setVisibility(GONE);
            String s = "Retard intervention :\n" +planPreviRetard.getReadableShortDateDebut() + " à "+planPreviRetard.getReadableTimeDebut()+"\n" + "Inconnu ( " + planPreviRetard.getIdUsagerServeur() +")";
            tvEtat.setText("En retard");
            tvDateEtat.setText(" "+planPreviRetard.getReadableShortDateDebut());
            tvDateEtat.setTextColor(color);
            tvTime.setText(planPreviRetard.getReadableTimeDebutNew());
            tvTime.setTextColor(color);
            tvName.setText("Inconnu (" + planPreviRetard.getIdUsagerServeur() +")");
            tvAddress.setVisibility(GONE);
        }

        // No planning has started for a delayed plan previ, so only its key is kept for clicks.
        clePlanPreviEnCours = planPreviRetard.getClePlanPrevi();
        clePlanningEnCours = null;

        Date datestart = DateUtility.getDateFromString(planPreviRetard.getDateDeb());
        Date currentTime = Calendar.getInstance().getTime();

        // A plan previ inside a tournée with entries shows the tournée label, its theoretical
        // start, and a visit or delivery count instead of the usager lines.
        if (tourneeInfos != null && (planPreviList != null && planPreviList.size() != 0)) {
            tvTourneeVisitDetails.setVisibility(GONE);
            rlMap.setVisibility(GONE);
            rlInformation.setVisibility(GONE);
            tvName.setText("Tournée : " + tourneeInfos.getLibelle());
            tvTime.setVisibility(VISIBLE);
            tvTime.setText(tourneeInfos.getDebutTheoriqueReadableTimeString());
            tvTime.setTextColor(color);
            tvDateEtat.setVisibility(VISIBLE);
            if(currentTime.getDay() == datestart.getDay()) {
                tvDateEtat.setText("Aujourd'hui, prévue à :");
            }
            tvTourneeNbVisites.setVisibility(VISIBLE);
            tvTourneeNbVisites.setTextColor(color);
            // Meal rounds count deliveries and also show the meal total. A list of size 1 gets the
            // singular wording, and size 0 never reaches here because of the guard above.
            if(tourneeInfos.getTypeTournee() == ClassTournee.TYPE_REPAS) {
                if(planPreviList.size() > 1)
                    tvTourneeNbVisites.setText(planPreviList.size() + " livraisons prévues");
                else
                    tvTourneeNbVisites.setText("Une livraison prévue");
                tvPortageRepasNbRepas.setVisibility(VISIBLE);
                tvPortageRepasNbRepas.setText("Nb de repas à livrer : " + nbRepas + " repas");
                tvPortageRepasNbRepas.setTextColor(color);
            } else {
                tvPortageRepasNbRepas.setVisibility(GONE);
                if(planPreviList.size() > 1)
                    tvTourneeNbVisites.setText(planPreviList.size() + " visites prévues");
                else
                    tvTourneeNbVisites.setText("Une visite prévue");
            }
            // A theoretical duration of 0 hides the duration line.
            if(tourneeInfos.getDureeTheorique() != 0) {
                tvDuration.setVisibility(VISIBLE);
                tvDuration.setTextColor(color);
                tvDuration.setText("Durée : " + tourneeInfos.getReadableDureeTheorique());
            } else {
                tvDuration.setVisibility(GONE);
            }
            tvAddress.setVisibility(GONE);
        } else {
            if(currentTime.getDay() == datestart.getDay()) {
                tvDateEtat.setText("Aujourd'hui, prévue à :");
            }

            // Uses the same minute formatting as setPlanningEnCours. With a duration of 0 the line
            // stays hidden from earlier in this method.
            if(planPreviRetard.getDuration()!=0)
            {
                tvDuration.setVisibility(VISIBLE);
                int totalDuration = planPreviRetard.getDuration();
                long minutes = TimeUnit.SECONDS.toMinutes(totalDuration);
                if (minutes > 59) {
                    String durationStr = DateUtility.convertSecondToHHMMtring(totalDuration);
                    tvDuration.setText("Durée : " + durationStr);
                } else {
                    tvDuration.setText("Durée : " + minutes + " min");
                }
            }

            // The birthday row is set again from the start date alone, without the age test used
            // above.
            if (currentUsager != null && currentUsager.isDateMyBirthday(planPreviRetard.getDateDebCalendar())) {
                rlBirthday.setVisibility(VISIBLE);
            } else {
                rlBirthday.setVisibility(GONE);
            }
        }
    }

    /**
     * Draws an upcoming plan previ. The label colour depends on the day count from DateUtility: a
     * count above 0 uses dark grey with "Dans N jour(s)", otherwise blue with "A venir". For
     * example, 1 gives "Dans 1 jour", 3 gives "Dans 3 jours" and 0 gives "A venir". Tournée
     * membership then overrides the texts as in setPlanPreviDelayed.
     */
    private void setNextPlanPrevi(ClassPlanPrevi nextPlanPrevi) {
        tvTourneeHeureDepart.setVisibility(GONE);
        tvTourneeNbVisites.setVisibility(GONE);
        tvTourneeEnCoursDepuis.setVisibility(GONE);
        tvPortageRepasNbRepas.setVisibility(GONE);
        tvDateEtat.setVisibility(VISIBLE);
        setVisibilityVisibleElementsBandeau();
        progressBar.setVisibility(GONE);

        digitalChronometer.stopChronometer();
        status = StatusPlanning.NEXT;
        // The colour starts at 0 and is set by whichever branch runs; the tournée block below
        // reuses it for the meal count.
        int color = 0;
        Parameters parameters = Parameters.getInstance();

        List<PlanPreviInfo> planPreviList = null;
        int nbRepas = 0;
        ClassPlanPreviDataSource planPreviDataSource = new ClassPlanPreviDataSource();
        planPreviDataSource.open();
        planPreviList = planPreviDataSource.getPlanPreviInfoByCleTournee(nextPlanPrevi.getCleTournee(), Parameters.getInstance().getIdentifier());
        if(planPreviList != null)
            nbRepas = planPreviDataSource.getTotalRepasValuesComplementTournee(planPreviList);
        planPreviDataSource.close();

        ClassTourneeDataSource tourneeDataSource = new ClassTourneeDataSource();
        tourneeDataSource.open();
        tourneeInfos = tourneeDataSource.getTourneeFromCleTournee(nextPlanPrevi.getCleTournee());
        tourneeDataSource.close();

        digitalChronometer.setVisibility(GONE);

        if(TextUtils.isEmpty(nextPlanPrevi.getCommentaire())) {
            rlInformation.setVisibility(GONE);
        } else if(parameters.getAfficheCommentairesOperationnels()) {
            rlInformation.setVisibility(VISIBLE);
        }
        ClassUsagerDataSource myusource = new ClassUsagerDataSource();
        myusource.open();
        // Same lookup order as setPlanningEnCours: the server id when positive, otherwise the
        // local key.
        if(nextPlanPrevi.getIdUsagerServeur() != null && nextPlanPrevi.getIdUsagerServeur() > 0) {
            currentUsager = myusource.getUsagerByIdUsagerServeur(nextPlanPrevi.getIdUsagerServeur());
        } else {
            currentUsager = myusource.getUsagerByCleUsager(nextPlanPrevi.getCleUsager());
        }
        myusource.close();
        if(currentUsager != null) {
            if (currentUsager.getDateNaissance() != null) {
                if (getAge(getDate(currentUsager.getDateNaissance())) != 0 && currentUsager.isDateMyBirthday(nextPlanPrevi.getDateDebCalendar())) {
                    rlBirthday.setVisibility(VISIBLE);
                    tvBirthday.setText(getAge(getDate(currentUsager.getDateNaissance())) + " ans");
                } else {
                    rlBirthday.setVisibility(GONE);
                }
            } else {
                rlBirthday.setVisibility(GONE);
            }
            // Duration starts hidden with a zero text, and only the non-tournée branch at the end
            // can make it visible.
            tvDuration.setText("Durée : 0 min");
            tvDuration.setVisibility(GONE);
            if(nextPlanPrevi.isHeureSalarie()) {
                String s = "Prochaine intervention :\n" + nextPlanPrevi.getReadableShortDateDebut() + " à " + nextPlanPrevi.getReadableTimeDebut() + "\n" + "Heures salariés";
                tvDateEtat.setText(nextPlanPrevi.getReadableShortDateDebut());
                tvTime.setText(nextPlanPrevi.getReadableTimeDebutNew());
                tvName.setText("Heures salariés");
                rlMap.setVisibility(GONE);
                if(!TextUtils.isEmpty(nextPlanPrevi.getTypeIntervention()) && !nextPlanPrevi.getTypeIntervention().equals("null")) {
                    tvAddress.setVisibility(View.VISIBLE);
                    tvAddress.setText(nextPlanPrevi.getTypeIntervention());
                } else {
                    tvAddress.setVisibility(View.GONE);
                }
                Date datestart = DateUtility.getDateFromString(nextPlanPrevi.getDateDeb());
                Date currentTime = Calendar.getInstance().getTime();

                if(currentTime.getDay() == datestart.getDay()) {
                    tvDateEtat.setText("Aujourd'hui, prévue à :");
                }
                // Salaried-hours and usager branches share the same day-count colouring; only the
                // name and address lines differ.
                int intTotaldays = DateUtility.getCountOfDays(currentTime, datestart);
                if (intTotaldays > 0) {
                    color = mContext.getResources().getColor(R.color.darkGrey);

                    GradientDrawable bgShape = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.next_days_status_background);

                    bgShape.setColor(color);
                    bgShape.setStroke(4, color);
                    rlEtat.setBackground(bgShape);

                    if (intTotaldays == 1) {
                        tvEtat.setText("Dans " + intTotaldays + " jour");
                    } else {
                        tvEtat.setText("Dans " + intTotaldays + " jours");
                    }
                    tvDateEtat.setTextColor(color);
                    tvTime.setTextColor(color);
                } else {
                    color = mContext.getResources().getColor(R.color.blue_status_planning);
                    GradientDrawable bgShape = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.status_background);

                    bgShape.setColor(color);
                    bgShape.setStroke(4, color);
                    rlEtat.setBackground(bgShape);

                    tvEtat.setText("A venir");
                    tvDateEtat.setTextColor(color);
                    tvTime.setTextColor(color);
                }
            } else {
                String s = "Prochaine intervention :\n" + nextPlanPrevi.getReadableShortDateDebut() + " à "+nextPlanPrevi.getReadableTimeDebut()+"\n" + currentUsager.getCivilite() + " " + currentUsager.getNomPrenomLibelle();
                tvDateEtat.setText(nextPlanPrevi.getReadableShortDateDebut());
                tvTime.setText(nextPlanPrevi.getReadableTimeDebutNew());
                tvName.setText(currentUsager.getNomPrenomLibelle());

                tvAddress.setText(currentUsager.getAdresse1() + "\n" + currentUsager.getVille());
                tvAddress.setVisibility(parameters.getAfficheAdresse() ? VISIBLE : GONE);
                Date datestart = DateUtility.getDateFromString(nextPlanPrevi.getDateDeb());
                Date currentTime = Calendar.getInstance().getTime();

                if(currentTime.getDay() == datestart.getDay()) {
                    tvDateEtat.setText("Aujourd'hui, prévue à :");
                }
                // A positive count switches to the next-days background drawable, so later days
                // look different from today's.
                int intTotaldays = DateUtility.getCountOfDays(currentTime, datestart);
                if (intTotaldays > 0) {
                    color = mContext.getResources().getColor(R.color.darkGrey);

                    GradientDrawable bgShape = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.next_days_status_background);

                    bgShape.setColor(color);
                    bgShape.setStroke(4, color);
                    rlEtat.setBackground(bgShape);

                    if (intTotaldays == 1) {
                        tvEtat.setText("Dans " + intTotaldays + " jour");
                    } else {
                        tvEtat.setText("Dans " + intTotaldays + " jours");
                    }
                    tvDateEtat.setTextColor(color);
                    tvTime.setTextColor(color);
                } else {
                    color = mContext.getResources().getColor(R.color.blue_status_planning);
                    GradientDrawable bgShape = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.status_background);
                    bgShape.setColor(color);
                    bgShape.setStroke(4, color);
                    rlEtat.setBackground(bgShape);

                    tvEtat.setText("A venir");
                    tvDateEtat.setTextColor(color);
                    tvTime.setTextColor(color);
                }
            }
        } else {
        // With no usager, the label is always blue "A venir", whatever the start date, and the
        // server id is shown in brackets.
        rlBirthday.setVisibility(GONE);
            color = mContext.getResources().getColor(R.color.blue_status_planning);
            GradientDrawable bgShape = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.status_background);
            bgShape.setColor(color);
            bgShape.setStroke(4, color);
            rlEtat.setBackground(bgShape);
            String s = "Prochaine intervention :\n" + nextPlanPrevi.getReadableShortDateDebut() + " à "+nextPlanPrevi.getReadableTimeDebut()+"\n" + "Inconnu (" + nextPlanPrevi.getIdUsagerServeur() + ")";
            tvEtat.setText("A venir");
            tvDateEtat.setText(nextPlanPrevi.getReadableShortDateDebut());
            tvDateEtat.setTextColor(color);
            tvTime.setText(nextPlanPrevi.getReadableTimeDebutNew());
            tvTime.setTextColor(color);
            tvName.setText("Inconnu (" + nextPlanPrevi.getIdUsagerServeur() +")");
            tvAddress.setVisibility(GONE);
        }
        // The upcoming plan previ key is kept for clicks, and the planning key is cleared because
        // nothing has started.
        clePlanPreviEnCours = nextPlanPrevi.getClePlanPrevi();
        clePlanningEnCours = null;


        // Tournée entries replace the name with the tournée label and the time with its
        // theoretical start; tvTime keeps the colour set above.
        if (tourneeInfos != null && (planPreviList != null && planPreviList.size() != 0)) {
            tvTourneeVisitDetails.setVisibility(GONE);
            tvName.setText("Tournée : " + tourneeInfos.getLibelle());
            rlMap.setVisibility(GONE);
            rlInformation.setVisibility(GONE);
            tvTime.setText(tourneeInfos.getDebutTheoriqueReadableTimeString());
            tvTourneeNbVisites.setVisibility(VISIBLE);

            if(tourneeInfos.getTypeTournee() == ClassTournee.TYPE_REPAS) {
                if(planPreviList.size() > 1)
                    tvTourneeNbVisites.setText(planPreviList.size() + " livraisons prévues");
                else
                    tvTourneeNbVisites.setText("Une livraison prévue");
                tvPortageRepasNbRepas.setVisibility(VISIBLE);
                tvPortageRepasNbRepas.setText("Nb de repas à livrer : " + nbRepas + " repas");
                tvPortageRepasNbRepas.setTextColor(color);
            } else {
                tvPortageRepasNbRepas.setVisibility(GONE);
                if(planPreviList.size() > 1)
                    tvTourneeNbVisites.setText(planPreviList.size() + " visites prévues");
                else
                    tvTourneeNbVisites.setText("Une visite prévue");
            }
            if(tourneeInfos.getDureeTheorique() != 0) {
                tvDuration.setVisibility(VISIBLE);
                tvDuration.setText("Durée : " + tourneeInfos.getReadableDureeTheorique());
            } else {
                tvDuration.setVisibility(GONE);
            }
            tvAddress.setVisibility(GONE);
        } else {
            // The birthday row is set again from the start date alone, as in setPlanPreviDelayed.
            if (currentUsager != null && currentUsager.isDateMyBirthday(nextPlanPrevi.getDateDebCalendar())) {
                rlBirthday.setVisibility(VISIBLE);
            } else {
                rlBirthday.setVisibility(GONE);
            }

            if(nextPlanPrevi.getDuration()!=0)
            {
                tvDuration.setVisibility(VISIBLE);
                int totalDuration = nextPlanPrevi.getDuration();
                long minutes = TimeUnit.SECONDS.toMinutes(totalDuration);
                if (minutes > 59) {
                    String durationStr = DateUtility.convertSecondToHHMMtring(totalDuration);
                    tvDuration.setText("Durée : " + durationStr);
                } else {
                    tvDuration.setText("Durée : " + minutes + " min");
                }
            }
        }

    }

    /**
     * Chooses the banner state in a fixed order, and each earlier check returns before the later
     * ones. First comes the stored permission-denied flag, then a server status other than 1. Then
     * the popups, the planning in progress, the current plan previ and the opened tournée are
     * read. A running tournée with no planning in progress comes first, then a planning in
     * progress, then the plan previ. The logo check runs only when no early return happened.
     */
    public void refresh() {
        tvTourneeHeureDepart.setVisibility(GONE);
        tvTourneeNbVisites.setVisibility(GONE);
        tvTourneeEnCoursDepuis.setVisibility(GONE);
        status = StatusPlanning.NONE;

        // The flag is checked only above API 22, the levels with runtime permissions; it is read
        // from default shared preferences under "PERMISSIONS_DENIED".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            boolean arePermissionsRefused = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("PERMISSIONS_DENIED", false);

            if (arePermissionsRefused) {
                int color = mContext.getResources().getColor(R.color.red_status_planning);
                setVisibilityGoneElementsBandeau();

                digitalChronometer.stopChronometer();
                digitalChronometer.setVisibility(GONE);
                rlBirthday.setVisibility(GONE);

                rlInformation.setVisibility(GONE);
                progressBar.setVisibility(GONE);

                tvDateEtat.setText("Votre appareil ne dispose pas de toutes les permissions pour fonctionner correctement. Veuillez contacter votre agence.");

                tvDateEtat.setTextColor(color);
                // Keys are cleared on every blocking state so that a tap cannot open the
                // intervention from an earlier refresh.
                clePlanPreviEnCours = -1;
                clePlanningEnCours = null;
                return;

            }
        }

        Parameters parameters = Parameters.getInstance();
        // A telephone status of 0 is tested first and gives the configuration message. Server
        // statuses 0 and 2 each have their own message, and any other value keeps the previous
        // text.
        if (parameters.getStatusOnServer() != 1) {
            int color = mContext.getResources().getColor(R.color.red_status_planning);
            setVisibilityGoneElementsBandeau();

            digitalChronometer.stopChronometer();
            digitalChronometer.setVisibility(GONE);
            rlBirthday.setVisibility(GONE);

            rlInformation.setVisibility(GONE);
            progressBar.setVisibility(GONE);
            if (parameters.getStatusTelephone() == 0) {
                tvDateEtat.setText("Votre appareil n’est pas encore configuré. Veuillez renseigner la clé métier salarié et votre code service Domatel dans l'écran des paramètres Domatel.");
            } else if (parameters.getStatusOnServer() == 0) {
                tvDateEtat.setText("Aucune licence n’est active. Veuillez contacter votre agence afin qu'elle procède à son activation.");
            } else if (parameters.getStatusOnServer() == 2) {
                tvDateEtat.setText("Votre appareil n’est plus connecté au service. Veuillez contacter votre agence afin qu'elle procède à sa réactivation.");
            }
            tvDateEtat.setTextColor(color);

            clePlanPreviEnCours = -1;
            clePlanningEnCours = null;
            return;
        }
        // Statuses other than 1 have already returned, so popups are checked on every refresh that
        // gets this far.
        if (parameters.getStatusOnServer() == 1) {
            checkForDataPopup();
        }
        modeTournee = parameters.getTourneeModeScan();
        modePortageRepas = parameters.getPortageRepasModeScan();

        ClassPlanningDataSource planningDataSource = new ClassPlanningDataSource();
        planningDataSource.open();
        ClassPlanning planningEnCours = planningDataSource.getLastPlanningEnCours();
        planningDataSource.close();

        // An empty planning key counts the same as none.
        if (planningEnCours != null && !TextUtils.isEmpty(planningEnCours.getClePlanPlanningAppliExt())) {
            clePlanningEnCours = planningEnCours.getClePlanPlanningAppliExt();
        } else {
            clePlanningEnCours = null;
        }

        ClassPlanPreviDataSource planPreviDataSource = new ClassPlanPreviDataSource();
        planPreviDataSource.open();
        ClassPlanPrevi currentPlanPrevi = planPreviDataSource.getCurrentPlanPrevi(parameters.getIdentifier(), modeTournee, modePortageRepas);

        ClassTourneeDataSource tourneeDataSource = new ClassTourneeDataSource();

        // Only a positive plan previ key is kept, so onClick never opens key 0.
        if(currentPlanPrevi != null && currentPlanPrevi.getClePlanPrevi() > 0) {
            clePlanPreviEnCours = currentPlanPrevi.getClePlanPrevi();
        } else {
            clePlanPreviEnCours = -1;
        }
        tourneeDataSource.open();
        ClassTournee tourneeEnCours = tourneeDataSource.getOpenedGenericTourneeByTypes(new int[]{ClassTournee.TYPE_TOURNEE, ClassTournee.TYPE_REPAS});
        tourneeDataSource.close();
        List<PlanPreviInfo> planPreviList = null;
        // The plan previ source stays open until the tournée's list is read, and is closed right
        // after.
        if (tourneeEnCours != null) {
            planPreviList = planPreviDataSource.getPlanPreviInfoByCleTournee(tourneeEnCours.getCleTournee(), Parameters.getInstance().getIdentifier());
        }
        planPreviDataSource.close();
        GregorianCalendar now = new GregorianCalendar();

        GregorianCalendar dateDeb = null;
        GregorianCalendar dateFin = null;
        if (currentPlanPrevi != null) {
            // The calendars are cloned so that widening them does not change the plan previ's own
            // dates. With an amplitude of 15 minutes, 10:00–11:00 becomes 9:45–11:15.
            dateDeb = (GregorianCalendar) currentPlanPrevi.getDateDebCalendar().clone();
            dateFin = (GregorianCalendar) currentPlanPrevi.getDateFinCalendar().clone();
            dateDeb.add(Calendar.MINUTE, - parameters.getDroitsSerrureAmplitude());
            dateFin.add(Calendar.MINUTE, + parameters.getDroitsSerrureAmplitude());
        }

        // A tournée without a planning in progress needs its plan previ list, so a null list falls
        // through to the planning and plan previ checks.
        if (tourneeEnCours != null && planningEnCours == null && planPreviList != null) {
            initStartTournee(tourneeEnCours, planPreviList);
        } else if (planningEnCours != null) {
            setPlanningEnCours(planningEnCours, modeTournee, modePortageRepas);

            if (parameters.getDroitsSerrure() == 1 && (now.before(dateFin) && now.after(dateDeb))) {

            } else {
                if(parameters.getDroitsSerrure() == 1) {

                }
            }
        } else if (currentPlanPrevi != null) {
            ClassPlanning currentPlanning = currentPlanPrevi.getPlanning();
            if (parameters.getDroitsSerrure() == 1 && (now.before(dateFin) && now.after(dateDeb))) {

            } else {
                if(parameters.getDroitsSerrure() == 1) {

                }
            }
            // A plan previ that already has a planning is drawn as in progress. Otherwise
            // shallBeStarted decides between delayed and upcoming.
            if (currentPlanning != null) {
                setPlanningEnCours(currentPlanning, modeTournee, modePortageRepas);
            } else if (currentPlanPrevi.shallBeStarted()) {
                setPlanPreviDelayed(currentPlanPrevi);
            } else {
                setNextPlanPrevi(currentPlanPrevi);
            }
        } else {
            // Nothing is running or scheduled: the detail views are hidden, a blue message is
            // shown and the keys are cleared.
            int color = mContext.getResources().getColor(R.color.blue_status_planning);
            setVisibilityGoneElementsBandeau();

            digitalChronometer.stopChronometer();
            digitalChronometer.setVisibility(GONE);
            rlBirthday.setVisibility(GONE);

            rlInformation.setVisibility(GONE);
            progressBar.setVisibility(GONE);
            tvDateEtat.setText("Aucune intervention de prévue prochainement");
            tvDateEtat.setTextColor(color);
            clePlanPreviEnCours = -1;
            clePlanningEnCours = null;
        }

        checkLogo();
    }

    /**
     * Draws a running tournée. The chronometer counts from the tournée's real start, and the
     * duration line shows ended entries over total, for example 3 ENDED of 5 gives " 3 / 5 visites
     * prévues". It expects a non-null list, which refresh checks before calling.
     */
    private void initStartTournee(ClassTournee tourneeEnCours, List<PlanPreviInfo> planPreviList) {
        tourneeInfos = tourneeEnCours;
        tvTourneeNbVisites.setVisibility(GONE);
        tvPortageRepasNbRepas.setVisibility(GONE);
        tvTourneeVisitDetails.setVisibility(VISIBLE);
        tvTourneeVisitDetails.setText("Tournée : " + tourneeEnCours.getLibelle());

        GradientDrawable bgShape = (GradientDrawable)mContext.getResources().getDrawable(R.drawable.status_background);
        bgShape.setColor(mContext.getResources().getColor(R.color.tangerine));
        bgShape.setStroke(4, mContext.getResources().getColor(R.color.tangerine));
        rlEtat.setBackground(bgShape);
        tvEtat.setText("En cours");
        tvDateEtat.setVisibility(GONE);
        tvTourneeHeureDepart.setVisibility(VISIBLE);
        tvTourneeHeureDepart.setText("Démarée à : " + tourneeEnCours.getDebutReelReadableTimeString());
        tvTourneeHeureDepart.setTextColor(mContext.getResources().getColor(R.color.tangerine));
        tvTourneeEnCoursDepuis.setVisibility(VISIBLE);
        tvTourneeEnCoursDepuis.setText("En cours depuis : ");
        tvTourneeEnCoursDepuis.setTextColor(mContext.getResources().getColor(R.color.tangerine));
        digitalChronometer.startChronometerFromTimestamp(tourneeEnCours.getDebutReel().getTimeInMillis());
        digitalChronometer.setTextSize(16);
        digitalChronometer.setVisibility(VISIBLE);
        int nbPPDone = 0;
        for (int i = 0; i < planPreviList.size(); i++) {
            if(planPreviList.get(i).status == PlanPreviInfo.Status.ENDED) {
                nbPPDone++;
            }
        }
        tvDuration.setVisibility(VISIBLE);
        if(tourneeInfos.getTypeTournee() == ClassTournee.TYPE_REPAS) {
            if(planPreviList.size() > 1)
                tvDuration.setText(" " + nbPPDone + " / " + planPreviList.size() + " livraisons  prévues");
            else
                tvDuration.setText(" " + nbPPDone + " / " + planPreviList.size() + " livraison prévue");
        } else {
            if(planPreviList.size() > 1)
                tvDuration.setText(" " + nbPPDone + " / " + planPreviList.size() + " visites prévues");
            else
                tvDuration.setText(" " + nbPPDone + " / " + planPreviList.size() + " visite prévue");
        }
        tvDuration.setTextColor(mContext.getResources().getColor(R.color.black));
        tvTime.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        rlMap.setVisibility(GONE);
        tvName.setVisibility(GONE);
        tvAddress.setVisibility(GONE);
        rlBirthday.setVisibility(GONE);
        rlInformation.setVisibility(GONE);
    }

    /**
     * Shows at most one notice per call, in priority order: new plannings, then SMS (only when SMS
     * display is enabled), then messages, then the end-of-intervention alert. The counters are
     * read once at the start, so clearing a flag does not change which branch runs on this call.
     */
    public void checkForDataPopup() {
        if(mContext == null)
            return;
        Parameters parameters = Parameters.getInstance();

        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        displayFunctionsDataSource.open();
        boolean lShowSms = displayFunctionsDataSource.isSmsVisible();
        displayFunctionsDataSource.close();

        boolean newPlanning =  parameters.getPlanningUpdate() > 0;
        boolean newMessage = parameters.getMessageUpdate() > 0;
        boolean newSms = lShowSms && (parameters.getSmsUpdate() > 0);
        // The ring value holds a plan previ key; values above 0 mean an end alert is pending for
        // that plan previ.
        boolean newAlerteFinPlanning = parameters.getSonneriePourPlanprevi() > 0;
        
        if (newPlanning) {
            // The flag is cleared before showing, so the next refresh five seconds later does not
            // show the same dialog again.
            parameters.setPlanningUpdated(false);
            nouveauPlanningDialog.show();
        } if (!newPlanning && newSms) {
            parameters.setSmsUpdated(false);
            nouveauSmsDialog.show();
        } if (!newPlanning && newMessage  && !newSms) {
            parameters.setMessageUpdated(false);
            if(nouveauMessageDialog!=null){
                nouveauMessageDialog.show();
                // When reading is compulsory, the cancel button is hidden. getButton returns the
                // button only after show has created the dialog, which is why this comes after
                // show.
                if (parameters.getObligateReadMessage())
                {
                    nouveauMessageDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
                }
                else
                {
                    nouveauMessageDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                }
            }

        }
        Log.v("etchetag", " ViewBandeauEtat " + newAlerteFinPlanning);

        // The end alert is considered only when no other notice is pending.
        if (!newPlanning && !newMessage && !newSms &&newAlerteFinPlanning) {
            AlertDialog.Builder builderAlertePlanning = new AlertDialog.Builder(mContext, R.style.SimpleDialog);

            ClassPlanningDataSource psource = new ClassPlanningDataSource();
            psource.open();
            ClassPlanning planningEnCours = psource.getLastPlanningEnCours();
            psource.close();
            // The alert applies only when the planning in progress belongs to the plan previ that
            // raised it.
            if(planningEnCours != null && planningEnCours.getClePlanPrevi() == parameters.getSonneriePourPlanprevi()) {
                ClassPlanPreviDataSource ppsource = new ClassPlanPreviDataSource();
                ppsource.open();
                ClassPlanPrevi planPreviEnCours = ppsource.getPlanPrevi(planningEnCours.getClePlanPreviString());
                ppsource.close();
                if (planPreviEnCours != null) {
                    Log.v("etchetag", "getAlerteFinPlanning" + parameters.getAlerteFinPlanning());
                    Log.v("etchetag", "getAlerteRappelActive" + parameters.getAlerteRappelActive());

                    // The planned end is the real start plus the duration in seconds. Starting at
                    // 10:00:00 with 1800 s gives 10:30:00; at 10:22:15 diff is 465,000 ms, shown
                    // as "7 min et 45 sec".
                    GregorianCalendar datedebutReel = DateUtility.getGregorianCalendarSecondFromString(planningEnCours.getDateDeb());
                    long fintheorique = datedebutReel.getTimeInMillis() + (planPreviEnCours.getDuration() * 1000L);
                    GregorianCalendar nw = new GregorianCalendar();
                    long diff = fintheorique - nw.getTimeInMillis();
                    Log.v("etchetag", "diff time" + diff);
                    if (diff > 0) {
                        String temps = String.format(Locale.FRANCE, "%d min et %d sec",
                                TimeUnit.MILLISECONDS.toMinutes(diff),
                                TimeUnit.MILLISECONDS.toSeconds(diff) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(diff)));
                        builderAlertePlanning.setMessage("Fin de l'intervention en cours prévue dans " + temps + " ").setTitle("Alerte fin d'intervention");
                        // With reminders off, the alert service is stopped once the remaining time
                        // is announced.
                        if (!parameters.getAlerteRappelActive()){
                             mContext.stopService(new Intent(mContext, AlerteFinPlanningService.class));
                        }
                    } else
                    {
                        if(parameters.getAlerteRappelActive()) {
                            builderAlertePlanning.setMessage("Le temps d’intervention prévu est atteint.").setTitle("Alerte fin d’intervention");
                            mContext.stopService(new Intent(mContext, AlerteFinPlanningService.class));
                        }
                    }

                    builderAlertePlanning.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    Parameters parameters = Parameters.getInstance();


                                }
                            }
                    );
                    nouveauAlertefinplanningDialog = builderAlertePlanning.create();

                    nouveauAlertefinplanningDialog.show();
                }
            }

            // The pending alert is reset to -1 whether or not a dialog was shown, so it is handled
            // at most once.
            parameters.setSonneriePourPlanprevi(-1L);
        }

    }

    /**
     * Builds the three notification dialogs once, from mContext, which must be an
     * AppCompatActivity for the "Voir" actions. The planning dialog cannot be cancelled, and
     * offers "Annuler" only on tablets. The message and SMS dialogs clear their own flag on either
     * button.
     */
    public void initDialogs() {
        AlertDialog.Builder builderPlanning = new AlertDialog.Builder(mContext, R.style.SimpleDialog);
        builderPlanning.setMessage("Nouveaux plannings reçus").setTitle("Nouveaux plannings");
        builderPlanning.setCancelable(false);
        builderPlanning.setPositiveButton("Voir", (dialog, id) -> {
        // Opens the plan acceptance screen with no bundle.
        ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) mContext, ActivityAcceptPlanning.class, FragmentAcceptPlanning.class, false, true, 0, true);
        });
        if (ActivityUtility.isTablet(mContext)) {
            builderPlanning.setNegativeButton("Annuler", null);
        }
        nouveauPlanningDialog =builderPlanning.create();

        AlertDialog.Builder builderMessage = new AlertDialog.Builder(mContext, R.style.SimpleDialog);
        builderMessage.setMessage("Nouveaux messages reçus").setTitle("Nouveaux messages");
        builderMessage.setPositiveButton("Voir", (dialog, id) -> {
        // The "TypeListe" extra tells the sender list which list to show, here "Messages".
        Bundle objectbunble=new Bundle();
        objectbunble.putString("TypeListe","Messages");
        ActivityUtility.showFragmentWithBundle(objectbunble, (AppCompatActivity) mContext, ActivityExpediteur.class, FragmentExpediteur.class, false, true, 0, true);
        Parameters.getInstance().setMessageUpdated(false);
        });
        builderMessage.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Parameters.getInstance().setMessageUpdated(false);
                    }
                }
        );
        nouveauMessageDialog =builderMessage.create();
        nouveauMessageDialog.setCancelable(false);

        AlertDialog.Builder builderSms = new AlertDialog.Builder(mContext, R.style.SimpleDialog);
        builderSms.setMessage("Nouveaux SMS reçus").setTitle("Nouveaux SMS");
        builderSms.setPositiveButton("Voir", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Bundle objectbunble=new Bundle();
                        // Same screen as for messages, with "SMS" as the list type.
                        objectbunble.putString("TypeListe","SMS");
                        ActivityUtility.showFragmentWithBundle(objectbunble, (AppCompatActivity) mContext, ActivityExpediteur.class, FragmentExpediteur.class, false, true, 0, true);
                        Parameters.getInstance().setSmsUpdated(false);
                    }
                }
        );
        builderSms.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Parameters.getInstance().setSmsUpdated(false);
                    }
                }
        );
        nouveauSmsDialog =builderSms.create();
    }

    /**
     * Hides the detail views for the message-only states; callers then hide the chronometer,
     * birthday, information and progress views themselves.
     */
    private void setVisibilityGoneElementsBandeau() {
        tvTime.setVisibility(GONE);
        tvDuration.setVisibility(GONE);
        tvName.setVisibility(GONE);
        tvAddress.setVisibility(GONE);
        rlEtat.setVisibility(GONE);
        rlMap.setVisibility(GONE);
    }

    /**
     * Shows the detail views again. The map block stays hidden only when map, navigation and voice
     * guidance are all off, and it gets the click listener in both cases.
     */
    private void setVisibilityVisibleElementsBandeau() {
        tvTime.setVisibility(VISIBLE);
        tvDuration.setVisibility(VISIBLE);
        tvName.setVisibility(VISIBLE);
        tvAddress.setVisibility(VISIBLE);
        rlEtat.setVisibility(VISIBLE);

        Parameters parameters = Parameters.getInstance();

        if (!parameters.getAfficheCarte() && !parameters.getAfficheNavigation() && !parameters.isGuidageVocalActive()) {
            rlMap.setVisibility(GONE);
            rlMap.setOnClickListener(this);
        } else {
            rlMap.setVisibility(VISIBLE);
            rlMap.setOnClickListener(this);
        }
    }

    /**
     * Gets the keys shown at tap time: -1 and null when nothing is displayed.
     */
    public interface OnBandeauEtatClickListener {
        void onBandeauClick(long clePlanPreviEnCours, String clePlanningEnCours);
    }

    // Implement this listener to get informed when a logo has been downloaded
    public interface OnLogoDownloadListener {
        void onLogoDownloadFinished();
    }
    /**
     * Notified from checkLogo when a download it started or saw running is found complete.
     */
    private OnLogoDownloadListener mLogoDownloadListener;

    public void setOnLogoDownloadListener(OnLogoDownloadListener listener)
    {
        mLogoDownloadListener = listener;
    }

    /**
     * Runs at the end of each full refresh. It skips when the logo name or hash is missing, or
     * when write storage permission is not granted. Otherwise it acts on the file status: a
     * missing, bad or failed file starts a download, an ongoing one is noted, and a success
     * notifies the listener once.
     */
    private void checkLogo() {
        // Download logo if necessary
        Parameters parameters = Parameters.getInstance();
        String urlbase = parameters.getPlatformUrlWithDataPush();

        String logoFilename = parameters.getLogoFilename();
        String logoHash = parameters.getLogoHash();

        if (logoHash == null || logoFilename == null || logoHash.length() <= 0 || logoFilename.length() <= 0) {
            Log.e("etchetag", LOG_TAG + " checkLogo / Logo filename or hash invalid --> should not happen");
            return;
        }

        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        int imageFileStatus = ImageDownloadUtility.getImageFileStatusWithHash(mContext, logoFilename, logoHash);

        switch (imageFileStatus) {
            case ImageDownloadUtility.STATUS_FILE_DOES_NOT_EXIST:
                // The download URL is the platform URL followed by "logo/" and the file name; the
                // last argument differs between a missing file and a bad or failed one.
                ImageDownloadUtility.startDownloadImageFromUrl(mContext, logoFilename, urlbase + "logo/" + logoFilename, true);
                downloadingLogo = true;
                break;

            case ImageDownloadUtility.STATUS_FILE_HASH_INVALID:
            case ImageDownloadUtility.STATUS_FAILED:
                ImageDownloadUtility.startDownloadImageFromUrl(mContext, logoFilename, urlbase + "logo/" + logoFilename, false);
                downloadingLogo = true;
                break;

            case ImageDownloadUtility.STATUS_PAUSED:
            case ImageDownloadUtility.STATUS_PENDING:
            case ImageDownloadUtility.STATUS_RUNNING:
                downloadingLogo = true;
                break;

            case ImageDownloadUtility.STATUS_SUCCESSFUL:
                // The flag is cleared before the callback, so later refreshes that still see
                // success do not notify again.
                if (mLogoDownloadListener != null && downloadingLogo) {
                    downloadingLogo = false;
                    mLogoDownloadListener.onLogoDownloadFinished();
                }
                break;

            default:
                break;
        }
    }

    @SuppressLint("ResourceType")
    @Override
    public void onClick(View v) {
        // Each tappable block picks its target from the fields the last refresh left behind;
        // tourneeInfos keeps its value until a later drawing method assigns it.
        switch (v.getId()) {
            case R.id.rlTimeBloc:
                Bundle objectBundle = new Bundle();
                // The tournée screen wins when a tournée is known and either a plan previ key is
                // set or no planning is in progress. Otherwise the plan previ detail opens, then
                // the planning detail; with neither, the tap does nothing.
                if(tourneeInfos != null && (clePlanPreviEnCours > 0 || clePlanningEnCours == null)) {
                    objectBundle = FragmentTourneeDetail.createBundleWithCleTournee(tourneeInfos.getCleTournee());
                    Class<?> activityClass;
                    Class<?> fragmentClass;

                    // Meal rounds open the meal-delivery detail and other types open the tournée
                    // detail; both get the bundle built by FragmentTourneeDetail.
                    if(tourneeInfos.getTypeTournee() != ClassTournee.TYPE_REPAS) {
                        activityClass = ActivityTourneeDetail.class;
                        fragmentClass = FragmentTourneeDetail.class;
                    } else {
                        activityClass = ActivityPortageRepasDetail.class;
                        fragmentClass = FragmentPortageRepasDetail.class;
                    }
                    ActivityUtility.showFragmentWithBundle(objectBundle, (AppCompatActivity) mContext, activityClass, fragmentClass, false, true, 0, true);

                } else if(clePlanPreviEnCours > 0) {
                    objectBundle = DetailPlanningFragment.createBundleWithClePlanPrevi(clePlanPreviEnCours);
                    ActivityUtility.showFragmentWithBundle(objectBundle, (AppCompatActivity) mContext, ActivityDetailsPlanning.class, DetailPlanningFragment.class, false, true, 0, true);

                } else if (clePlanningEnCours != null) {
                    objectBundle = DetailPlanningFragment.createBundleWithClePlanning(clePlanningEnCours);
                    ActivityUtility.showFragmentWithBundle(objectBundle, (AppCompatActivity) mContext, ActivityDetailsPlanning.class, DetailPlanningFragment.class, false, true, 0, true);

                } else {
                    return;
                }

                break;
            case R.id.rl_etat:
                Bundle objectBundleT = new Bundle();
                if(tourneeInfos != null && (clePlanPreviEnCours > 0 || clePlanningEnCours == null)) {
                    Class<?> activityClass;
                    Class<?> fragmentClass;

                    if(tourneeInfos.getTypeTournee() != ClassTournee.TYPE_REPAS) {
                        activityClass = ActivityTourneeDetail.class;
                        fragmentClass = FragmentTourneeDetail.class;
                    } else {
                        activityClass = ActivityPortageRepasDetail.class;
                        fragmentClass = FragmentPortageRepasDetail.class;
                    }
                    objectBundleT = FragmentTourneeDetail.createBundleWithCleTournee(tourneeInfos.getCleTournee());
                    ActivityUtility.showFragmentWithBundle(objectBundleT, (AppCompatActivity) mContext, activityClass, fragmentClass, false, true, 0, true);
                } else {
                    // Without a tournée to show, both keys and the current status go to the plan
                    // previ view, which gets the tablet flag as well.
                    ActivityUtility.shownPhonePlanPreviView(mContext, clePlanPreviEnCours, clePlanningEnCours, status, ActivityUtility.isTablet(mContext));
                }
                break;
            case R.id.rl_map:
                if (ActivityUtility.isTablet(mContext)) {
                    // The usager passed is the one from the last drawing method and can be null.
                    ActivityUtility.shownTabletMapView((AppCompatActivity) mContext, currentUsager);
                } else {
                    ActivityUtility.shownPhoneMapView((AppCompatActivity) mContext, currentUsager);
                }
                break;
            case R.id.tv_TourneeVisitDetails:
                if(tourneeInfos != null) {
                    Class<?> activityClass;
                    Class<?> fragmentClass;

                    if(tourneeInfos.getTypeTournee() != ClassTournee.TYPE_REPAS) {
                        activityClass = ActivityTourneeDetail.class;
                        fragmentClass = FragmentTourneeDetail.class;
                    } else {
                        activityClass = ActivityPortageRepasDetail.class;
                        fragmentClass = FragmentPortageRepasDetail.class;
                    }
                    objectBundleT = FragmentTourneeDetail.createBundleWithCleTournee(tourneeInfos.getCleTournee());
                    ActivityUtility.showFragmentWithBundle(objectBundleT, (AppCompatActivity) mContext, activityClass, fragmentClass, false, true, 0, true);
                }
                break;
            default:
                // blocEtat: the host shows the detail of the intervention in progress
                if (mListener != null) {
                    // The keys are passed as they stand, including -1 and null when nothing is
                    // shown.
                    mListener.onBandeauClick(clePlanPreviEnCours, clePlanningEnCours);
                }
                break;
        }
    }

    /**
     * Returns true when none of the four notices checkForDataPopup would show is pending. It uses
     * the same tests but clears no flags.
     */
    public boolean hasNoPopup() {
        boolean isEreur = true;

        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        displayFunctionsDataSource.open();
        boolean lShowSms = displayFunctionsDataSource.isSmsVisible();
        displayFunctionsDataSource.close();

        Parameters parameters = Parameters.getInstance();

        boolean newPlanning =  parameters.getPlanningUpdate() > 0;
        boolean newMessage = parameters.getMessageUpdate() > 0;
        boolean newSms = lShowSms && (parameters.getSmsUpdate() > 0);
        boolean newAlerteFinPlanning = parameters.getSonneriePourPlanprevi() > 0;

        if (newPlanning || newMessage || newSms || newAlerteFinPlanning) {
            isEreur = false;
        }
        return isEreur;
    }

    /**
     * State of the banner's last drawing; refresh resets it to NONE and the drawing methods set
     * NEXT, ONGOING or DELAYED.
     */
    public enum StatusPlanning {
        NEXT,
        ONGOING,
        DELAYED,
        ENDED,
        NONE
    }
}
