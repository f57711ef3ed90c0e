package com.obtabex.etchetag.View.PortageRepas;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.alamkanak.weekview.DateTimeInterpreter;
import com.alamkanak.weekview.MonthLoader;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.obtabex.etchetag.Events.TourneeDataRecupEvent;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.ClassTournee;
import com.obtabex.etchetag.Model.ClassTourneeDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Tasks.AsyncTourneeRecup;
import com.obtabex.etchetag.Utils.ActivityUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment de visualisation de portage de repas via un agenda
 */
public class FragmentPortageRepas extends Fragment implements ActivityUtility.RefreshableFragment, MonthLoader.MonthChangeListener, WeekView.EventClickListener {

    private static final String LOG_TAG = FragmentPortageRepas.class.getSimpleName();
    private static final int DAY_START_HOUR = 7;

    // Public so that FragmentTournee_ViewBinding, in another package, can bind them too.
    @BindView(R.id.weekView) public WeekView mWeekView;
    @BindView(R.id.btWeek) public Button btWeek;
    @BindView(R.id.btDay) public Button btDay;
    @BindView(R.id.btThreeDays) public Button btThreeDays;
    @BindView(R.id.btTitle) @Nullable public Button btTitle;

    /** Type de tournée affiché (6 : portage de repas), fonction d'affichage, écran de détail et
     *  textes du chargement ; FragmentTournee les donne pour les tournées. */
    private final int typeTournee;
    private final String fonction;
    private final Class<?> detailActivity;
    private final Class<?> detailFragment;
    private final String titreChargement;
    private final String messageChargement;

    public FragmentPortageRepas() {
        this(ClassTournee.TYPE_REPAS, "portageRepas", ActivityPortageRepasDetail.class, FragmentPortageRepasDetail.class,
                "Portage de repas", "En cours de chargement des portages de repas");
    }

    protected FragmentPortageRepas(int typeTournee, String fonction, Class<?> detailActivity, Class<?> detailFragment,
                                   String titreChargement, String messageChargement) {
        this.typeTournee = typeTournee;
        this.fonction = fonction;
        this.detailActivity = detailActivity;
        this.detailFragment = detailFragment;
        this.titreChargement = titreChargement;
        this.messageChargement = messageChargement;
    }

    List<WeekViewEvent> mEventsList = new ArrayList<>();
    /**
     * Static, so it is shared by every instance of this fragment. It holds the (year, month) pairs
     * whose load has already been started. Only the presence of a key is checked, and the stored
     * value is not read here. The map is cleared in onStart and onStop, so each start fetches its
     * months again.
     */
    private static final HashMap<Pair<Integer, Integer>, Boolean> chargementsList = new HashMap<>();
    private ProgressDialog loadingDialog;

    /** Niveau d'ouverture de ce fragment (par défaut mis à -1) */
    private int fragmentLevel = -1;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_portage_repas, container, false);

        //On lie les Views grâce à ButterKnife
        ButterKnife.bind(this, rootView);

        //On signale que ce Fragment a un menu
        setHasOptionsMenu(true);

        //Si ce n'est pas une tablette, on récupère le Bundle de l'Activity
        //Sinon celui du Fragment
        final Bundle objectBundle;
        // On a phone the fragment has its own activity and reads the intent extras. On a tablet it
        // is embedded and reads its arguments.
        if(!ActivityUtility.isTablet(getActivity())) {
            objectBundle = getActivity().getIntent().getExtras();
        }else {
            objectBundle = getArguments();
            RelativeLayout mbandeau = (RelativeLayout) rootView.findViewById(R.id.bandeau);

            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            displayFunctionsDataSource.open();

            int icolor = displayFunctionsDataSource.getDisplayFunctionByName(fonction).getColor();
            mbandeau.setBackgroundDrawable(new ColorDrawable(icolor));
            displayFunctionsDataSource.close();
        }

        //Si le bundle récupéré n'est pas vide on récupère le niveau du fragment s'il est indiqué
        if (objectBundle != null && objectBundle.containsKey("fragment_level")) {
            this.fragmentLevel = objectBundle.getInt("fragment_level");
        }

        // Insertion du nom de la fonction de l'application
        if (btTitle != null) {
            final ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            displayFunctionsDataSource.open();
            final String lTitle = "< " + displayFunctionsDataSource.getDisplayFunctionByName(fonction).getLibelle();
            displayFunctionsDataSource.close();
            btTitle.setText(lTitle);
        }

        ActivityUtility.setFragmentRootViewWidth(rootView, getActivity(),2);

        //Affichage par défaut en mode 'jour'
        onDayViewClick();

        //On donne au calendrier le listener du FragmentPortageRepas
        mWeekView.setMonthChangeListener(this);
        // On défini le click listener sur les évènements
        mWeekView.setOnEventClickListener(this);

        //Pendant l'appui sur le calendrier, le parent ne doit pas intercepter le toucher
        mWeekView.setOnTouchListener((v, event) -> {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
            return false;
        });

        return rootView;
    }

    @Override
    public void onStart(){
        super.onStart();

        // 'Clear' le conteneur d'évènements et celui des chargements
        chargementsList.clear();
        mEventsList.clear();
        this.refreshFragment();

        /* Sur une tablette, on ouvre le portage de repas en cours ou, à défaut, le premier de la date du jour */
        if(ActivityUtility.isTablet(getActivity())) {
            final ClassTourneeDataSource lTourneeDS = new ClassTourneeDataSource();
            lTourneeDS.open();
            ClassTournee lRepas;

            // Vérification dans un premier temps si il y a un service ouvert, sinon vérification si il y a un premier repas sur la date du jour
            lRepas = lTourneeDS.getOpenedGenericTourneeByTypes(new int[] {typeTournee});
            // The same type is passed to AsyncTourneeRecup. If no service is currently open, the
            // first one of the day is used instead.
            if (lRepas == null)
                lRepas = lTourneeDS.getFirstGenericTounreeOfTodayByType(new int[] {typeTournee});

            lTourneeDS.close();

            if (lRepas != null) {

                final Bundle subBundle = new Bundle();
                subBundle.putLong("bundle_cle_tournee", lRepas.getCleTournee());

                // The detail is opened one level below this fragment.
                ActivityUtility.showFragmentWithBundle(subBundle, (AppCompatActivity) getActivity(), detailActivity, detailFragment, false, true, this.fragmentLevel + 1, true);
            }
        }

        // enregistrement de l'instance courante avec EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cleared here too, so a stopped fragment keeps no events or load markers for its next
        // start.
        mEventsList.clear();
        chargementsList.clear();

        // désenregistrement de l'instance courante avec EventBus
        EventBus.getDefault().unregister(this);

        // Fermeture de la ProgressBar : le résultat ne sera plus reçu, le mois sera rechargé au prochain démarrage
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.today:
                mWeekView.goToToday();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Action du clic sur la flèche menant à retourner au fragment précédent
     */
    @Optional
    @OnClick(R.id.btTitle)
    public void onClick() {
        /* Le fragment de niveau 1 n'est pas fermé */

        if(this.fragmentLevel != 1) {
            final AppCompatActivity activity = (AppCompatActivity) getActivity();
            ActivityUtility.closeFragmentLevel(activity, this.fragmentLevel, this.fragmentLevel);
        }
    }

    /**
     * Action du clic sur le bouton 'aujourd'hui'
     */
    @Optional
    @OnClick(R.id.btToday)
    public void onTodayClick() {
        mWeekView.goToToday();
    }

    /**
     * Action du clic sur le bouton 'semaine'
     */
    @OnClick(R.id.btWeek)
    public void onWeekViewClick() {
        btWeek.setSelected(true);
        btDay.setSelected(false);
        btThreeDays.setSelected(false);
        mWeekView.setNumberOfVisibleDays(7);
        setupDateTimeInterpreter(true);
        // Every mode change scrolls back to DAY_START_HOUR (7).
        mWeekView.goToHour(DAY_START_HOUR);
    }

    /**
     * Action du clic sur le bouton '3j'
     */
    @OnClick(R.id.btThreeDays)
    public void onThreeDaysViewClick() {
        btThreeDays.setSelected(true);
        btDay.setSelected(false);
        btWeek.setSelected(false);
        mWeekView.setNumberOfVisibleDays(3);
        setupDateTimeInterpreter(false);
        mWeekView.goToHour(DAY_START_HOUR);
    }

    /**
     * Action du clic sur le bouton 'jour'
     */
    @OnClick(R.id.btDay)
    public void onDayViewClick() {
        btDay.setSelected(true);
        btWeek.setSelected(false);
        btThreeDays.setSelected(false);
        mWeekView.setNumberOfVisibleDays(1);
        setupDateTimeInterpreter(false);
        mWeekView.goToHour(DAY_START_HOUR);
    }

    private boolean eventMatches(WeekViewEvent event, int year, int month) {
        // WeekView passes a 1-based month, while Calendar.MONTH is 0-based, hence the "- 1". For
        // example, newMonth 3 matches Calendar.MONTH 2 (March). Only the end time is compared, so
        // an event that crosses a month boundary is returned for the month it ends in.
        return (event.getEndTime().get(Calendar.YEAR) == year && event.getEndTime().get(Calendar.MONTH) == month - 1);
    }

    @Override
    public List<? extends WeekViewEvent> onMonthChange(final int newYear, final int newMonth) {
        //On vérifie que l'utilisateur n'a pas déjà formulé une demande pour l'intervalle sélectionné
        if(!chargementsList.containsKey(new Pair<Integer, Integer>(newYear, newMonth))){
            //Si ce n'est pas le cas on sauvegarde cette nouvelle demande dans la liste de recherche
            chargementsList.put(new Pair<Integer, Integer>(newYear, newMonth), false);

            //Création de la ProgressBar de chargement
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialog(getActivity());
            }
            loadingDialog.setTitle(titreChargement);
            loadingDialog.setMessage(messageChargement);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            // Cancelling only closes the dialog. The month stays in chargementsList, so it is not
            // requested again until the next onStart.
            loadingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Annuler", (dialog, which) -> {
                dialog.cancel();
            });
            loadingDialog.show();

            //On lance la recherche dans BDD et on affiche le tout dans l'agenda
            new AsyncTourneeRecup().execute(newYear, newMonth, typeTournee);
        }

        //On effectue une boucle pour comparer les termes de la liste des événements à la date demandée
        List<WeekViewEvent> matchedEvents = new ArrayList<>();
        for (WeekViewEvent event : mEventsList) {
            if (eventMatches(event, newYear, newMonth)) {
                matchedEvents.add(event);
            }
        }

        return matchedEvents;
    }

    /**
     * Fin de la recherche dans la BDD d'une liste de Tournees de l'agenda
     * @param events conteneur des ClassTournee
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onReceiveTourneeDataRecupEvent(TourneeDataRecupEvent events){
        //Fermeture de la ProgressBar
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // The dialog is dismissed before this check, so an empty or null result still closes it.
        if(events == null || events.weekViewEventList.isEmpty()){
            return;
        }

        //Lancement de l'affichage dans l'agenda le la liste des Tournee (converties en temps)
        mEventsList.addAll(events.weekViewEventList);
        // This triggers onMonthChange again. The month is already in chargementsList, so the call
        // only filters mEventsList and starts no new load.
        mWeekView.notifyDatasetChanged();
    }

    /**
     * Action du clic sur une tournée de l'agenda
     * @param event tournée
     * @param eventRect tournée du calendrier
     */
    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {
        /*
        On sélectionne l'évènement cliqué puis on ouvre le détail de la tournée
        en passant son identifiant dans le Bundle.
         */
        mWeekView.setSelectedEvent(event);

        // The event stays selected, but no detail is opened without a positive id.
        if(event.getId() <= 0){
            Log.e("etchetag", "Event without id. Should not happen!");
            return;
        }

        final Bundle objectBundle = new Bundle();
        objectBundle.putLong("bundle_cle_tournee", event.getId());

        ActivityUtility.showFragmentWithBundle(objectBundle, (AppCompatActivity) getActivity(),
                detailActivity, detailFragment, false, true, this.fragmentLevel + 1, true);
    }

    /**
     * With shortDate set, only the first letter of the weekday is kept. In an English locale,
     * Monday 3 March shows as "M 3/3" in week mode and "MON 3/3" in the other modes.
     */
    private void setupDateTimeInterpreter(final boolean shortDate) {
        mWeekView.setDateTimeInterpreter(new DateTimeInterpreter() {
            @Override
            public String interpretDate(Calendar date) {
                SimpleDateFormat weekdayNameFormat = new SimpleDateFormat("EEE", Locale.getDefault());
                String weekday = weekdayNameFormat.format(date.getTime());
                SimpleDateFormat format = new SimpleDateFormat(" d/M", Locale.getDefault());

                // En affichage court, on ne garde que la première lettre du jour.
                if (shortDate)
                    weekday = String.valueOf(weekday.charAt(0));
                return weekday.toUpperCase() + format.format(date.getTime());
            }

            @Override
            public String interpretTime(int hour) {
                // For example, 7 is shown as "7 h".
                return hour + " h";
            }
        });
    }

    @Override
    public void onSubFragmentClosed() {
        this.refreshFragment();
    }

    @Override
    public void refreshFragment() {
        Calendar cal=mWeekView.getFirstVisibleDay();
        if (cal==null)
            cal= Calendar.getInstance();

        mWeekView.notifyDatasetChanged();
    }
}
