/*
 * Shows one user's task history grouped by day, both as a scrollable list and as a seven-column
 * board for the last week. The user key and server id come from the intent extras on phones or
 * from the fragment arguments on tablets. When they are valid, the fragment loads local rows,
 * groups them by date, fills the list and then the board, in that order, because each step reads
 * what the previous one built. A refresh asks the server for the chosen number of days, replaces
 * the user's local rows, records the sync time and reruns the same three steps.
 */
package com.obtabex.etchetag.View.TachesHistoriques;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.ClassTacheHistorique;
import com.obtabex.etchetag.Model.ClassTacheHistoriqueDataSource;
import com.obtabex.etchetag.Model.ClassUsager;
import com.obtabex.etchetag.Model.ClassUsagerDataSource;
import com.obtabex.etchetag.Model.DomatelRest.DomatelRestService;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.View.CustomViews.CircularProgressBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Affiche la synthèse des tâches d'un usager.
 *
 * @see Fragment
 */
public class TachesHistoriquesActivityFragment extends Fragment implements
        PopupMenu.OnMenuItemClickListener {

    /**
     * Log.
     */
    private static final String LOG_TAG = TachesHistoriquesActivityFragment.class.getSimpleName();

    /**
     * Name of the preferences file that stores, under each user key, the time of the last
     * successful sync. refreshList reads it, with -1 meaning never synced.
     */
    public static final String USAGER_TACHES_SYNC_TIMESTAMP = "usagerTachesSynchroTimestamp";
    private String cleUsager;
    private Long idUsagerServeur;
    /**
     * Local rows for the user, reloaded by retrieveData and grouped by refreshList.
     */
    private List<ClassTacheHistorique> listeTachesHistoriques;
    private ProgressDialog tacheHistoriqueProgressDialog;
    /**
     * Number of days requested from the server. Each new view starts at 7, and the menu sets it to
     * 7, 15 or 30.
     */
    private int duree;
    /**
     * Shared across instances and created anew by initProgressDialog, which refreshData calls
     * before enqueuing the call whose callbacks use it.
     */
    private static AlertDialog.Builder alertBuilder;
    /**
     * One entry per date, built by refreshList in the order of the local rows and read by
     * initWeekBoard and the list adapter.
     */
    private List<TachesJournaux> listeTachesJournaux;
    @Nullable
    PopupMenu popupNbDaysFilter;
    /**
     * Level passed as both arguments to closeFragmentLevel when this detail closes; it is read
     * from the bundle when present.
     */
    private int fragmentLevel;
    @BindView(R.id.tvUsager)
    TextView tvUsager;
    @BindView(R.id.tvSync)
    TextView tvSync;
    @BindView(R.id.weekBoardLayout)
    LinearLayout weekBoardLayout;
    @BindView(R.id.rvListeTaches)
    RecyclerView rvListeTaches;
    @BindView(R.id.nbDaysFilter)
    @Nullable
    ImageButton ibFilterDays;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle objectBundle;

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_taches_historiques, container, false);
        ButterKnife.bind(this, rootView);

        // On phones the activity's extras carry the user. On tablets the fragment arguments carry
        // it, and the header strip is tinted with the colour stored for "planning".
        if (!ActivityUtility.isTablet(getActivity())) {
            objectBundle = getActivity().getIntent().getExtras();
        } else {
            objectBundle = getArguments();

            //Mofification de la couleur de l'action bar.
            int iColor;
            RelativeLayout bandeau = rootView.findViewById(R.id.bandeau);
            ClassParametersDisplayFunctionsDataSource parametersFunctionDisplayDataSource = new ClassParametersDisplayFunctionsDataSource();
            parametersFunctionDisplayDataSource.open();

            iColor = parametersFunctionDisplayDataSource.getDisplayFunctionByName("planning").getColor();
            bandeau.setBackgroundDrawable(new ColorDrawable(iColor));
            parametersFunctionDisplayDataSource.close();
        }

        if (objectBundle != null) {
            // Each value is read only when its key exists, so a missing key leaves its field at 0
            // or null.
            if (objectBundle.containsKey("fragment_level")) {
                fragmentLevel = objectBundle.getInt("fragment_level", -1);
            }
            if (objectBundle.containsKey(TachesHistoriquesActivity.CLE_USAGER)) {
                cleUsager = objectBundle.getString(TachesHistoriquesActivity.CLE_USAGER);
            }
            if (objectBundle.containsKey(TachesHistoriquesActivity.ID_USAGER_SERVEUR)) {
                idUsagerServeur = objectBundle.getLong(TachesHistoriquesActivity.ID_USAGER_SERVEUR);
            }
        }

        setHasOptionsMenu(true);

        duree = 7;

        // The days-filter popup exists only on tablets, anchored to the filter button. Its choices
        // go through onMenuItemClick to the same handler as the options menu.
        if (ActivityUtility.isTablet(getContext())) {
            popupNbDaysFilter = new PopupMenu(getActivity(), ibFilterDays);
            MenuInflater mInflater = popupNbDaysFilter.getMenuInflater();
            mInflater.inflate(R.menu.menu_number_days, popupNbDaysFilter.getMenu());

            popupNbDaysFilter.setOnMenuItemClickListener(this);
        }

        // Needs a non-empty key and a positive id; otherwise the detail is closed. The next calls
        // must run in this order: refreshList reads the rows that retrieveData loads, and
        // initWeekBoard reads the day groups that refreshList builds.
        if (!TextUtils.isEmpty(cleUsager) && idUsagerServeur != null && idUsagerServeur > 0) {

            initUsager();

            retrieveData();

            refreshList();

            initWeekBoard();

            ActivityUtility.setFragmentRootViewWidth(rootView, getActivity(), 2);

            return rootView;
        } else {
            // Erreur bizarre.
            // fermeture du détails.
            ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
        }

        return rootView;
    }

    /**
     * Fills the seven columns of weekBoardLayout, with column 6 as today and column 0 as six days
     * ago; each column is headed by the upper-case first letter of its weekday. Day groups are
     * matched in list order starting with the newest. A group fills a column only when its date is
     * exactly 6 - i days old, and only then does the walk move to the next group, so a group that
     * fits no column holds back all later ones. Columns without a match hide their progress
     * circle.
     */
    private void initWeekBoard() {

        View iColumn;
        // Null when refreshList has not built any groups, for example when retrieveData returned
        // null.
        if (listeTachesJournaux == null) {
            Log.e("etchetag", "Cas anormal");
            return;
        }

        int indexTacheJournaux = 0;
        for (int i = 6; i >= 0; i--) {

            final int finalIndexTacheJournaux = indexTacheJournaux;
            TachesJournaux iTachesJournaux = null;
            if (indexTacheJournaux < listeTachesJournaux.size()) {
                iTachesJournaux = listeTachesJournaux.get(indexTacheJournaux);
            }

            iColumn = weekBoardLayout.getChildAt(i);

            TextView iWeekText = (TextView) ((ViewGroup) iColumn).getChildAt(0);
            Calendar calendar = Calendar.getInstance();
            // Shifts today back by 6 - i days, so i = 4 gives two days ago.
            calendar.add(Calendar.DAY_OF_YEAR, i - 6);
            iWeekText.setText(DateUtility.getDayOftheWeek(calendar.getTime()).toUpperCase().substring(0, 1));

            if ((iTachesJournaux != null) && (DateUtility.hasBeenDays(iTachesJournaux.getTimestamp()) == (6 - i))) {
                CircularProgressBar iCircularPb = (CircularProgressBar) ((ViewGroup) iColumn).getChildAt(1);

                iCircularPb.setVisibility(View.VISIBLE);

                // The circle's text counts tasks done without being planned, padded to two digits:
                // 2 such tasks show "+02".
                if (iTachesJournaux.getListeRealiseNonPrevu().size() != 0) {
                    iCircularPb.showText();
                    iCircularPb.setText("+" + new DecimalFormat("00").format(iTachesJournaux.getListeRealiseNonPrevu().size()));
                } else {
                    iCircularPb.hideText();
                }

                // Progress is the integer percentage of planned tasks that were done: 3 done out
                // of 4 planned gives 300 / 4 = 75. With no planned tasks the progress ring is
                // hidden.
                int nbPrevus = iTachesJournaux.getListeNonRealise().size() + iTachesJournaux.getListeRealisePrevu().size();

                if (nbPrevus != 0) {
                    iCircularPb.showProgress();
                    iCircularPb.setPercent((iTachesJournaux.getListeRealisePrevu().size() * 100) / nbPrevus);
                } else {
                    iCircularPb.hideProgress();
                }
                // Tapping the circle scrolls the list to the group's index, which is its position
                // in the list handed to the adapter. The index is copied to a final local because
                // the loop counter keeps changing.
                iCircularPb.setOnClickListener(view ->
                        ((LinearLayoutManager) rvListeTaches.getLayoutManager()).scrollToPositionWithOffset(finalIndexTacheJournaux, 0));

                indexTacheJournaux++;
            } else {
                ((ViewGroup) iColumn).getChildAt(1).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Affiche le filtre du nombre de jours.
     */
    @Optional
    @OnClick(R.id.nbDaysFilter)
    public void onNbDaysClick() {
        // The popup is null on phones, so a click here does nothing there.
        if (popupNbDaysFilter != null) {
            popupNbDaysFilter.show();
        }
    }


    /**
     * Permet de créer un menu optionnel à l'écran.
     *
     * @param menu     : L'instance du menu d'options où les éléments sont cliquables.
     * @param inflater: Objet qui va "instancier" le menu dans la vue.
     */
    @Override /* Préciser que les méthodes remplacent la méthode de base */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inclut tous les éléments du menu définis dans le fichier xml "menu_taches_historiques.xml"
        // aux items du menu.
        inflater.inflate(R.menu.menu_taches_historiques, menu);

        // Appel de la méthode générique pour créer un menu optionnel
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Permet de gérer les clics sur les éléments du menu.
     *
     * @param item: Élément du menu sur lequel on a cliqué.
     * @return vrai si le clic a été traité.
     */
    @Override /* Préciser que la méthode remplacent la méthode de base */
    public boolean onOptionsItemSelected(MenuItem item) {

        // Gérer les clics sur les items
        switch (item.getItemId()) {
            // Refresh keeps the current period. Each period item marks itself checked, stores its
            // day count and fetches again.
            case R.id.action_refresh:
                refreshData();
                return true;
            case R.id.action_7_jours:
                item.setChecked(true);
                duree = 7;
                refreshData();
                return true;
            case R.id.action_15_jours:
                item.setChecked(true);
                duree = 15;
                refreshData();
                return true;
            case R.id.action_30_jours:
                item.setChecked(true);
                duree = 30;
                refreshData();
                return true;
        }

        // Les autres éléments ne sont pas traités ici.
        return false;
    }

    /**
     * Fetches the history for the current period and user from the server. The progress dialog is
     * cancelable, and cancelling it cancels the call, so the failure callback can recognise it and
     * skip the error alert. On success with a body, it stamps the sync time, replaces the user's
     * local rows and rebuilds the list and board; an empty body still rebuilds them and also shows
     * a no-data alert. When the service code or user key is empty, it only writes a log entry.
     */
    @Optional
    @OnClick(R.id.refresh)
    public void refreshData() {
        Parameters parameters = Parameters.getInstance();

        if (!TextUtils.isEmpty(parameters.getCodeService()) && !TextUtils.isEmpty(cleUsager)) {
            // Builds the dialog on first use only, and builds a fresh alert builder on every call.
            initProgressDialog();

            DomatelRestService domatelRestService = new DomatelRestService(parameters, getContext().getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE));
            final Call<List<ClassTacheHistorique>> call = domatelRestService.getDomatelRestApi().getListeTachesHistoriques(idUsagerServeur, duree);

            if (tacheHistoriqueProgressDialog != null) {
                tacheHistoriqueProgressDialog.setOnCancelListener(dialogInterface -> {
                    if (call != null) {
                        call.cancel();
                    }
                });
                tacheHistoriqueProgressDialog.show();
            }

            call.enqueue(new Callback<List<ClassTacheHistorique>>() {
                @Override
                public void onResponse(Call<List<ClassTacheHistorique>> call2, final Response<List<ClassTacheHistorique>> response) {

                    // Dialog changes are posted to the UI thread through the activity.
                    getActivity().runOnUiThread(() -> {
                        if ((tacheHistoriqueProgressDialog != null) && (tacheHistoriqueProgressDialog.isShowing())) {
                            tacheHistoriqueProgressDialog.dismiss();
                        }
                    });

                    int code = response.code();
                    if (response.isSuccessful()) {
                        List<ClassTacheHistorique> listTacheHistoriquesToUpdate = response.body();
                        if (listTacheHistoriquesToUpdate != null) {
                            // The time is saved under the user key before the rebuild below, so
                            // refreshList shows it right away.
                            SharedPreferences mSharedPreference = getContext().getSharedPreferences(USAGER_TACHES_SYNC_TIMESTAMP, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = mSharedPreference.edit();
                            editor.putLong(cleUsager, DateUtility.getNowTimestamp());
                            editor.apply();

                            ClassTacheHistoriqueDataSource tacheHistoriqueDS = new ClassTacheHistoriqueDataSource();
                            tacheHistoriqueDS.open();
                            // Deleting the user's rows first makes the stored set match the server
                            // answer instead of adding to it.
                            tacheHistoriqueDS.deleteForUsager(idUsagerServeur);
                            for (ClassTacheHistorique tacheHistorique : response.body()) {
                                tacheHistoriqueDS.insertOrReplace(tacheHistorique);
                            }
                            tacheHistoriqueDS.close();
                            if (response.body().isEmpty()) {
                                getActivity().runOnUiThread(() -> {
                                    alertBuilder.setTitle("Synthèse des tâches")
                                            .setMessage("Aucune données sur cette période.")
                                            .setPositiveButton("OK", null)
                                            .show();
                                });
                            }
                            // Reloads, regroups and redraws in the required order so the list and
                            // board reflect the new rows.
                            retrieveData();
                            refreshList();
                            initWeekBoard();
                        }
                    } else {
                        // A 404 is shown as an unknown user; any other non-success code is shown
                        // as a server error with its number.
                        if (code != 404) {
                            getActivity().runOnUiThread(() -> {
                                alertBuilder.setTitle("Synthèse des tâches")
                                        .setMessage("Erreur serveur (" + response.code() + ")")
                                        .setPositiveButton("OK", null)
                                        .show();
                            });
                        } else {
                            getActivity().runOnUiThread(() -> {
                                alertBuilder.setTitle("Synthèse des tâches")
                                        .setMessage("Usager introuvable.")
                                        .setPositiveButton("OK", null)
                                        .show();
                            });
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<ClassTacheHistorique>> call2, Throwable ex) {

                    getActivity().runOnUiThread(() -> {
                        if ((tacheHistoriqueProgressDialog != null) && (tacheHistoriqueProgressDialog.isShowing())) {
                            tacheHistoriqueProgressDialog.dismiss();
                        }
                        // A cancelled call also ends here, and this check keeps the user's own
                        // cancel from raising a network-error alert.
                        if (!call2.isCanceled()) {
                            alertBuilder.setTitle("Synthèse des tâches")
                                    .setMessage("Erreur réseaux.")
                                    .setPositiveButton("OK", null)
                                    .show();
                        }
                    });
                    Log.e("etchetag", LOG_TAG + "/" + ex.getMessage());
                }
            });
        } else {
            Log.e("etchetag", "Code service est null ou cle usager est null ");
        }
    }

    /**
     * Looks up the local user by server id and shows the user's name. If the id is not positive,
     * the key is empty or no user is found, the detail level is closed instead.
     */
    private void initUsager() {
        ClassUsagerDataSource usagerDataSource;
        ClassUsager currentUsager;

        if (!TextUtils.isEmpty(cleUsager) && idUsagerServeur > 0) {
            usagerDataSource = new ClassUsagerDataSource();
            usagerDataSource.open();
            currentUsager = usagerDataSource.getUsagerByIdUsagerServeur(idUsagerServeur);
            usagerDataSource.close();

            if (currentUsager == null) {
                // fermeture du détails => applatissement du stackLayout.
                ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
            } else {
                tvUsager.setText(currentUsager.getNomPrenomLibelle());
            }
        } else {
            // fermeture du détails => applatissement du stackLayout.
            ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
        }
    }

    /**
     * Permet de récupérer les données locales.
     */
    private void retrieveData() {

        // Opens the store only for this read and keeps the result for refreshList.
        ClassTacheHistoriqueDataSource dataSource = new ClassTacheHistoriqueDataSource();
        dataSource.open();

        listeTachesHistoriques = dataSource.getTacheListForUsager(idUsagerServeur);

        dataSource.close();
    }

    /**
     * Permet d'initialiser la fenêtre de chargement.
     */
    private void initProgressDialog() {
        // The dialog is built once and reused across refreshes. Its Cancel button cancels the
        // dialog, which fires the cancel listener set in refreshData.
        if (tacheHistoriqueProgressDialog == null) {
            tacheHistoriqueProgressDialog = new ProgressDialog(getActivity(), R.style.SimpleDialog);

            //initialisation de la fenêtre de chargement.
            tacheHistoriqueProgressDialog.setTitle("Synthèse des tâches");
            tacheHistoriqueProgressDialog.setMessage("En cours de chargement");
            tacheHistoriqueProgressDialog.setCancelable(true);
            tacheHistoriqueProgressDialog.setCanceledOnTouchOutside(false);
            tacheHistoriqueProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Annuler", (dialog, which) -> {
                dialog.cancel();
            });
        }
        // A new builder is made on every call, bound to the current activity.
        alertBuilder = new AlertDialog.Builder(getActivity(), R.style.SimpleDialog);
    }

    /**
     * Shows the last sync time, then splits the local rows into one TachesJournaux per date and
     * hands them to a new adapter. Rows are grouped by runs of equal getDate values, so the
     * grouping depends on the data source returning rows ordered by date. Two separate runs of the
     * same date would make two groups.
     */
    private void refreshList() {
        if (listeTachesHistoriques == null) { // Bug
            return;
        }

        long lastSyncTimestamp;
        SharedPreferences mSharedPreference = getContext().getSharedPreferences(USAGER_TACHES_SYNC_TIMESTAMP, Context.MODE_PRIVATE);
        lastSyncTimestamp = mSharedPreference.getLong(cleUsager, -1);

        // -1 is the default for a user never synced, and it shows "//".
        if (lastSyncTimestamp == -1) {
            tvSync.setText("//");
        } else {
            tvSync.setText("Synchronisé le " + DateUtility.getReadableDateStringFromTimestamp(lastSyncTimestamp) + " à " + DateUtility.getReadableTimeStringFromTimestamp(lastSyncTimestamp * 1000));
        }

        List<ClassTacheHistorique> prevuNonRealiseList = new ArrayList();
        List<ClassTacheHistorique> prevuRealiseList = new ArrayList();
        List<ClassTacheHistorique> nonPrevuRealiseList = new ArrayList();

        ClassTacheHistorique previTachesHisto = null;

        listeTachesJournaux = new ArrayList<>();
        for (ClassTacheHistorique iTachesHisto : listeTachesHistoriques) {
            // changement de jour : on clôt la journée précédente
            if (previTachesHisto != null) {
                // When the date changes, the previous day is closed with the lists gathered so far
                // and fresh lists are started. The constructor keeps the list references, so
                // reusing the old lists would mix days.
                if (previTachesHisto.getDate() != iTachesHisto.getDate()) {
                    listeTachesJournaux.add(new TachesJournaux(previTachesHisto.getDate(), prevuRealiseList, nonPrevuRealiseList, prevuNonRealiseList));

                    prevuNonRealiseList = new ArrayList();
                    prevuRealiseList = new ArrayList();
                    nonPrevuRealiseList = new ArrayList();
                }
            }
            // Each row goes into exactly one list according to its done and planned flags. A row
            // that is neither done nor planned is only logged and left out of every group.
            if (iTachesHisto.isRealise()) {
                if (iTachesHisto.isPrevu()) {
                    prevuRealiseList.add(iTachesHisto);
                } else {
                    nonPrevuRealiseList.add(iTachesHisto);
                }
            } else {
                if (iTachesHisto.isPrevu()) {
                    prevuNonRealiseList.add(iTachesHisto);
                } else {
                    Log.e("etchetag", LOG_TAG + "/Cas anormal taches non réalisés non prévus");
                }
            }
            previTachesHisto = iTachesHisto;
        }

        // Closes the last day, which no date change triggers. An empty row list yields no groups.
        if (previTachesHisto != null) {
            listeTachesJournaux.add(new TachesJournaux(previTachesHisto.getDate(), prevuRealiseList, nonPrevuRealiseList, prevuNonRealiseList));
        }

        // A new layout manager and adapter are set on each call, so a refresh rebuilds the list
        // from scratch.
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvListeTaches.setLayoutManager(layoutManager);
        TachesJournauxAdapter adapter = new TachesJournauxAdapter(listeTachesJournaux, getActivity());
        rvListeTaches.setAdapter(adapter);

    }

    /**
     * Permet de fermer le détail.
     */
    @Optional
    @OnClick(R.id.tvTitle)
    public void onTitleClick() {
        // fermeture du détails => applatissement du stackLayout.
        ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
    }

    /**
     * Routes popup filter choices through onOptionsItemSelected so both menus share one handler.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return this.onOptionsItemSelected(menuItem);
    }


    /**
     * One day of history: the date value shared by its rows, plus its tasks split into done and
     * planned, done but unplanned, and planned but not done.
     */
    class TachesJournaux {
        List<ClassTacheHistorique> listeRealisePrevu;
        List<ClassTacheHistorique> listeRealiseNonPrevu;
        List<ClassTacheHistorique> listeNonRealise;
        long timestamp;

        public TachesJournaux(long timestamp, List<ClassTacheHistorique> listeRealisePrevu,
                              List<ClassTacheHistorique> listeRealiseNonPrevu, List<ClassTacheHistorique> listeNonRealise) {
            this.timestamp = timestamp;
            this.listeRealisePrevu = listeRealisePrevu;
            this.listeRealiseNonPrevu = listeRealiseNonPrevu;
            this.listeNonRealise = listeNonRealise;
        }

        public List<ClassTacheHistorique> getListeRealisePrevu() {
            return listeRealisePrevu;
        }

        public List<ClassTacheHistorique> getListeRealiseNonPrevu() {
            return listeRealiseNonPrevu;
        }

        public List<ClassTacheHistorique> getListeNonRealise() {
            return listeNonRealise;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

}
