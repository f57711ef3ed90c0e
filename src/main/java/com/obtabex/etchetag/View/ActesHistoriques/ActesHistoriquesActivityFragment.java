/*
 * Shows one user's history of acts over a chosen number of days, as a list grouped by day and a
 * seven-day board of circular indicators. On creation it reads the user key and server id, loads
 * the acts cached in the local data source, groups them into daily ActesJournaux and draws the
 * week board; no request is sent at this point. refreshData fetches the period from the REST
 * service, replaces the stored acts, records the sync time, then runs the same load, group and
 * draw sequence. retrieveData fills listeActesHistoriques, refreshList turns it into
 * listeActesJournaux, and both the adapter and initWeekBoard read that list, so the three must run
 * in this order.
 */
package com.obtabex.etchetag.View.ActesHistoriques;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.obtabex.etchetag.Model.ClassActeHistorique;
import com.obtabex.etchetag.Model.ClassActeHistoriqueDataSource;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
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

public class ActesHistoriquesActivityFragment extends Fragment  implements PopupMenu.OnMenuItemClickListener
{
    private final static String LOG_TAG = ActesHistoriquesActivityFragment.class.getSimpleName();

    @BindView(R.id.tvUsager) TextView tvUsager;
    @BindView(R.id.rvListeActes) RecyclerView rvListeActes;
    @BindView(R.id.weekBoardLayout) LinearLayout weekBoardLayout;

    @BindView(R.id.tvSync) TextView tvSync;
    /**
     * Present only in layouts that contain the button; the popup anchored on it is built only on
     * tablets.
     */
    @BindView(R.id.nbDaysFilter) @Nullable ImageButton ibFilterDays;

    /**
     * Name of the preferences file that holds, under each cleUsager key, the time of that user's
     * last successful sync.
     */
    public static final String USAGER_ACTES_SYNC_TIMESTAMP="usagerActesSynchroTimestamp";

    private Long idUsagerServeur;
    private String cleUsager;
    @Nullable PopupMenu popupNbDaysFilter;
    /**
     * Number of days requested from the server: 7 on each new view, then 7, 15 or 30 from the
     * period menu.
     */
    private int duree;

    private List<ClassActeHistorique> listeActesHistoriques;
    /**
     * One entry per day, in the order of listeActesHistoriques; shared by the adapter and the week
     * board.
     */
    private List<ActesJournaux> listeActesJournaux;

    private ProgressDialog acteHistoriqueProgressDialog;
    /**
     * Created in initProgressDialog; every empty-result and error path of the request uses it.
     */
    private AlertDialog.Builder alertBuilder;
    /**
     * Passed to closeFragmentLevel whenever the fragment must go away.
     */
    private int fragmentLevel;

    public ActesHistoriquesActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_actes_historiques, container, false);
        ButterKnife.bind(this, rootView);

        Bundle objectBundle;

        // On phones the parameters come from the host activity's intent extras; on tablets they
        // come from the fragment arguments and the banner takes the color of the "planning"
        // display function.
        if(!ActivityUtility.isTablet(getActivity())) {
            objectBundle = getActivity().getIntent().getExtras();
        }
        else {
            objectBundle = getArguments();


            RelativeLayout mbandeau=(RelativeLayout)rootView.findViewById(R.id.bandeau);

            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            displayFunctionsDataSource.open();
            int icolor = displayFunctionsDataSource.getDisplayFunctionByName("planning").getColor();
            mbandeau.setBackgroundDrawable(new ColorDrawable(icolor));
            displayFunctionsDataSource.close();


        }
        // Absent keys leave the defaults: fragmentLevel 0, and cleUsager and idUsagerServeur null,
        // which the check below rejects.
        if(objectBundle!=null) {
            if (objectBundle.containsKey("fragment_level"))
                this.fragmentLevel=objectBundle.getInt("fragment_level", -1);

            if (objectBundle.containsKey("cleUsager"))
                cleUsager = objectBundle.getString("cleUsager");

            if (objectBundle.containsKey("idUsagerServeur")) {
                idUsagerServeur = objectBundle.getLong("idUsagerServeur");
            }
        }

        setHasOptionsMenu(true);
        duree = 7;

        // The period popup exists only on tablets; on phones the same item ids arrive through the
        // options menu.
        if(ActivityUtility.isTablet(getContext())) {
            popupNbDaysFilter = new PopupMenu(getActivity(), ibFilterDays);
            MenuInflater mInflater = popupNbDaysFilter.getMenuInflater();

            mInflater.inflate(R.menu.menu_number_days, popupNbDaysFilter.getMenu());
            popupNbDaysFilter.setOnMenuItemClickListener(this);
        }
        // Without a user key and a positive server id nothing can be loaded, so the fragment level
        // is closed and the bare view returned; the null test runs before the id is unboxed.
        if (TextUtils.isEmpty(cleUsager) || idUsagerServeur == null || idUsagerServeur <=0) {
            ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(),fragmentLevel,fragmentLevel);
            return rootView;
        }

        // Only stored rows are shown here. initWeekBoard must come after refreshList, which builds
        // the list it reads.
        initUsager();
        retrieveData();
        refreshList();

        initWeekBoard();

        ActivityUtility.setFragmentRootViewWidth(rootView,getActivity(),2);
        return rootView;
    }

    private void initWeekBoard() {

        // Stays null when refreshList returned early because no acts were loaded.
        if(listeActesJournaux==null) {
            Log.e("etchetag", "Cas anormal");
            return;
        }

        int indexActeJournaux=0;

        // Column i shows the day 6 - i days ago: column 6 is today, column 0 six days back.
        // Entries are consumed in list order from today backwards, so the list is expected newest
        // first.
        for(int i=6;i>=0;i--) {
            ActesJournaux iActesJournaux=null;
            if(indexActeJournaux<listeActesJournaux.size()) {
                iActesJournaux = listeActesJournaux.get(indexActeJournaux);
            }
            LinearLayout iColumn=(LinearLayout)weekBoardLayout.getChildAt(i);

            TextView iWeekText=(TextView)iColumn.getChildAt(0);
            Calendar calendar=Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, i-6);

            iWeekText.setText(DateUtility.getDayOftheWeek(calendar.getTime()).toUpperCase().substring(0,1));

            // An entry is drawn only when its age in days matches the column, e.g. an entry from
            // two days ago lands in column 4. Otherwise the indicator is hidden and the same entry
            // is tried on the next, older column.
            if(iActesJournaux!=null && DateUtility.hasBeenDays(iActesJournaux.getTimestamp())==6-i) {
                CircularProgressBar iCircularPb=(CircularProgressBar)iColumn.getChildAt(1);
                iCircularPb.setVisibility(View.VISIBLE);
                if(iActesJournaux.getListeRealiseNonPrevu().size()!=0) {
                    iCircularPb.showText();
                    // Acts done without being planned appear as a two-digit count, e.g. 3 gives
                    // "+03".
                    iCircularPb.setText( "+" + new DecimalFormat("00").format(iActesJournaux.getListeRealiseNonPrevu().size()));
                }
                else
                    iCircularPb.hideText();

                int nbPrevus=iActesJournaux.getListeNonRealise().size()+iActesJournaux.getListeRealisePrevu().size();

                if( nbPrevus != 0) {
                    iCircularPb.showProgress();
                    // Integer division truncates: 2 planned acts done and 1 not done gives 2 * 100
                    // / 3 = 66.
                    iCircularPb.setPercent(iActesJournaux.getListeRealisePrevu().size() * 100 / nbPrevus);
                }
                else
                    iCircularPb.hideProgress();

                // The index of the drawn entry is also its position in the list given to the
                // adapter, so a click scrolls that day to the top.
                final int finalIndexActe = indexActeJournaux;
                iCircularPb.setOnClickListener(view -> {
                    ((LinearLayoutManager) rvListeActes.getLayoutManager()).scrollToPositionWithOffset(finalIndexActe, 0);

                });

                indexActeJournaux += 1;

            }
            else {
                iColumn.getChildAt(1).setVisibility(View.GONE);
            }

        }

    }

    @Optional
    @OnClick(R.id.nbDaysFilter)
    public void onNbDaysClick() {

        if(popupNbDaysFilter!=null) {
            popupNbDaysFilter.show();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Popup items share ids with the options menu, so both go through the same switch.
        return onOptionsItemSelected(menuItem);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_actes_historiques, menu);

        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each period choice checks its item, stores the day count and fetches again; unknown ids
        // return false so the host can handle them.
        switch(item.getItemId()) {
            case R.id.action_refresh:
                refreshData();
                return true;

            case R.id.action_7_jours:
                item.setChecked(true);
                duree=7;
                refreshData();
                return true;

            case R.id.action_15_jours:
                item.setChecked(true);
                duree=15;
                refreshData();
                return true;

            case R.id.action_30_jours:
                item.setChecked(true);
                duree=30;
                refreshData();
                return true;
            default:
                return false;
        }
    }

    @Optional
    @OnClick(R.id.ib_refresh)
    public void refreshData() {
        Parameters parameters = Parameters.getInstance();

        // Without a service code or a user nothing is sent; the check only logs.
        if (TextUtils.isEmpty(parameters.getCodeService())||TextUtils.isEmpty(cleUsager)||idUsagerServeur<=0) {
            Log.e("etchetag", "Code service est null ou cle usager est null "); return; }

        // Must run before the request: it creates alertBuilder, which the callbacks use.
        initProgressDialog();


        // The service is built on each refresh from the current Parameters and the AuthPrefs
        // preferences.
        DomatelRestService restService=new DomatelRestService(parameters, getContext().getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE));


        // Asks for duree days of acts for this server id; the same Call is captured by the cancel
        // listener below.
        final Call<List<ClassActeHistorique>> call = restService.getDomatelRestApi().getListeActesHistoriques(idUsagerServeur, duree);
        if(acteHistoriqueProgressDialog!=null) {
            // Cancelling the dialog, by back or by its "Annuler" button, cancels the request;
            // onFailure then sees isCanceled and shows no error.
            acteHistoriqueProgressDialog.setOnCancelListener(dialogInterface -> {
                if (call != null) {
                    call.cancel();
                }
            });

            acteHistoriqueProgressDialog.show();

        }

        call.enqueue(new Callback<List<ClassActeHistorique>>() {
                         @Override
                         public void onResponse(Call<List<ClassActeHistorique>> call, Response<List<ClassActeHistorique>> response) {
                             // If the fragment is detached while the request runs, the result is
                             // dropped and nothing is stored.
                             if (getActivity() == null) return;
                             getActivity().runOnUiThread(() -> {
                                 if(acteHistoriqueProgressDialog!=null && acteHistoriqueProgressDialog.isShowing()) {
                                     acteHistoriqueProgressDialog.dismiss();
                                 }

                             });


                             if (response.isSuccessful()) {

                                 if (response.body() != null) {
                                     // The sync time is stored under cleUsager before the rows are
                                     // written, and refreshList reads it back.
                                     SharedPreferences sharedPreferences = getContext().getSharedPreferences(USAGER_ACTES_SYNC_TIMESTAMP, Context.MODE_PRIVATE);
                                     SharedPreferences.Editor editor = sharedPreferences.edit();
                                     editor.putLong(cleUsager, DateUtility.getNowTimestamp());
                                     editor.apply();

                                     ClassActeHistoriqueDataSource acteHistoriqueDataSource = new ClassActeHistoriqueDataSource();
                                     acteHistoriqueDataSource.open();
                                     // The user's stored rows are deleted first, so acts absent
                                     // from the response do not remain; the received list replaces
                                     // them.
                                     acteHistoriqueDataSource.deleteForUsager(idUsagerServeur);

                                     for (ClassActeHistorique acteHistorique : response.body()) {
                                         acteHistoriqueDataSource.insertOrReplace(acteHistorique);
                                     }
                                     acteHistoriqueDataSource.close();

                                     // An empty body still clears the stored rows and stamps the
                                     // sync time; the alert only tells the user.
                                     if(response.body().isEmpty()) {
                                         getActivity().runOnUiThread(() -> alertBuilder.setTitle("Synthèse des actes")
                                                 .setMessage("Aucune données sur cette période.")
                                                 .setPositiveButton("OK", null).show());
                                     }
                                     // The display is rebuilt from the stored rows, then the list
                                     // and week board are redrawn in the same order as at
                                     // creation.
                                     retrieveData();

                                     refreshList();

                                     initWeekBoard();
                                 }
                             }
                             else {
                                 // A 404 is shown as an unknown user; any other failure code is
                                 // shown with its number, e.g. "Erreur serveur (500)".
                                 if(response.code()!=404)
                                     getActivity().runOnUiThread(() -> alertBuilder.setTitle("Synthèse des actes")
                                         .setMessage("Erreur serveur (" + response.code() + ")")
                                         .setPositiveButton("OK", null).show());
                                 else
                                     getActivity().runOnUiThread(() -> alertBuilder.setTitle("Synthèse des actes")
                                             .setMessage("Usager introuvable.")
                                             .setPositiveButton("OK", null).show());

                             }
                         }

                         @Override
                         public void onFailure(Call<List<ClassActeHistorique>> call, Throwable t) {
                             if (getActivity() == null) return;

                             getActivity().runOnUiThread(() -> {
                                 if(acteHistoriqueProgressDialog!=null && acteHistoriqueProgressDialog.isShowing()) {
                                     acteHistoriqueProgressDialog.dismiss();
                                 }
                                 if (!call.isCanceled())
                                     alertBuilder.setTitle("Synthèse des actes")
                                             .setMessage("Erreur réseaux.")
                                             .setPositiveButton("OK", null).show();
                             });
                             // Logged for every failure, cancelled requests included.
                             Log.e("etchetag", LOG_TAG + "/" + t.getMessage());
                         }
                     }
        );
    }

    private void initUsager() {

        if (TextUtils.isEmpty(cleUsager)||idUsagerServeur<=0) {

            ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(),fragmentLevel,fragmentLevel);
            return;
        }

       ClassUsagerDataSource usagerDataSource = new ClassUsagerDataSource();
       usagerDataSource.open();
       ClassUsager usager = usagerDataSource.getUsagerByIdUsagerServeur(idUsagerServeur);
       usagerDataSource.close();

        // The name is shown only when the local user table holds this server id; otherwise the
        // fragment level is closed.
        if (usager != null) {
            tvUsager.setText(usager.getNomPrenomLibelle());

            return;
        }

        ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(),fragmentLevel,fragmentLevel);
    }

    private void retrieveData() {
        ClassActeHistoriqueDataSource acteHistoriqueDataSource = new ClassActeHistoriqueDataSource();

        acteHistoriqueDataSource.open();
        // Replaces the whole list with the stored rows for this user; refreshList does nothing
        // while it is null.
        listeActesHistoriques = acteHistoriqueDataSource.getActeListForUsager(idUsagerServeur);
        acteHistoriqueDataSource.close();
    }

    private void initProgressDialog() {

        // The progress dialog is built once and reused across refreshes, keeping the cancel
        // listener set by the latest refreshData; the alert builder is rebuilt on every call.
        if(acteHistoriqueProgressDialog ==null) {

            acteHistoriqueProgressDialog = new ProgressDialog(getActivity(), R.style.SimpleDialog);
            acteHistoriqueProgressDialog.setTitle("Synthèse des actes");
            acteHistoriqueProgressDialog.setMessage("En cours de chargement");
            // Back and the button dismiss it; a touch outside does not.
            acteHistoriqueProgressDialog.setCancelable(true);
            acteHistoriqueProgressDialog.setCanceledOnTouchOutside(false);

            // cancel() fires the cancel listener, which cancels the running request.
            acteHistoriqueProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Annuler", (dialog, which) -> dialog.cancel());
        }
        alertBuilder = new AlertDialog.Builder(getActivity(), R.style.SimpleDialog);

    }

    private void refreshList() {
        if(listeActesHistoriques==null) return;

        SharedPreferences mSharedPreference =  getContext().getSharedPreferences(USAGER_ACTES_SYNC_TIMESTAMP, Context.MODE_PRIVATE);
        // -1 means this user was never synced, shown as "//".
        long lastSyncTimestamp = mSharedPreference.getLong(cleUsager,-1);
        if(lastSyncTimestamp==-1) {
            tvSync.setText("//");
        } else {
            tvSync.setText("Synchronisé le "+ DateUtility.getReadableDateStringFromTimestamp(lastSyncTimestamp) +" à "+DateUtility.getReadableTimeStringFromTimestamp(lastSyncTimestamp*1000));
        }

        ClassActeHistorique previActesHisto=null;

        List<ClassActeHistorique> prevuRealiseList=new ArrayList<>();
        List<ClassActeHistorique> nonPrevuRealiseList= new ArrayList<>();
        List<ClassActeHistorique> prevuNonRealiseList=new ArrayList<>();

        // Group consecutive acts by date into one daily entry
        listeActesJournaux = new ArrayList<>();
        for(ClassActeHistorique iActesHisto:listeActesHistoriques) {

            // A day ends when the date differs from the previous act's, so acts of one date must
            // be adjacent; a date that reappears later forms a second entry.
            if(previActesHisto!=null && previActesHisto.getDate()!=iActesHisto.getDate()) {
                listeActesJournaux.add(new ActesJournaux(previActesHisto.getDate(),prevuRealiseList, nonPrevuRealiseList, prevuNonRealiseList));
                // Fresh lists are needed because the finished entry keeps references to the old
                // ones.
                prevuRealiseList=new ArrayList<>();
                nonPrevuRealiseList= new ArrayList<>();
                prevuNonRealiseList=new ArrayList<>();
            }

            // Acts go to done and planned, done and unplanned, or planned and not done; an act
            // neither done nor planned is logged and left out of every list.
            if(iActesHisto.isRealise()) {
                if(iActesHisto.isPrevu())
                    prevuRealiseList.add(iActesHisto);
                else
                    nonPrevuRealiseList.add(iActesHisto);
            } else
            if(iActesHisto.isPrevu())
                prevuNonRealiseList.add(iActesHisto);
            else
                Log.e("etchetag",LOG_TAG+"/Cas anormal actes non réalisés non prévus");


            previActesHisto=iActesHisto;
        }

        // Closes the last day, which the loop never flushes; an empty act list gives no entries.
        if(previActesHisto!=null) {
            listeActesJournaux.add(new ActesJournaux(previActesHisto.getDate(), prevuRealiseList, nonPrevuRealiseList, prevuNonRealiseList));
        }

        // A new layout manager and adapter replace the old ones on every call.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        this.rvListeActes.setLayoutManager(layoutManager);

        ActesJournauxAdapter adapter = new ActesJournauxAdapter(listeActesJournaux, getActivity());
        this.rvListeActes.setAdapter(adapter);


    }


    @OnClick(R.id.btTitle)
    @Optional
    public void onTitleClick() {
        // The title closes this fragment level, as the failed checks do.
        ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(),fragmentLevel,fragmentLevel);

    }

    /**
     * One day's acts split into three buckets; timestamp is the group's shared date, which
     * initWeekBoard turns into an age in days to pick a column.
     */
    class ActesJournaux {
        long timestamp;
        List<ClassActeHistorique> listeRealisePrevu;
        List<ClassActeHistorique> listeRealiseNonPrevu;
        List<ClassActeHistorique> listeNonRealise;

        public ActesJournaux(long timestamp, List<ClassActeHistorique> listeRealisePrevu, List<ClassActeHistorique> listeRealiseNonPrevu, List<ClassActeHistorique> listeNonRealise) {
            this.timestamp=timestamp;
            this.listeRealisePrevu = listeRealisePrevu;
            this.listeRealiseNonPrevu = listeRealiseNonPrevu;
            this.listeNonRealise = listeNonRealise;
        }

        public List<ClassActeHistorique> getListeRealisePrevu() {
            return listeRealisePrevu;
        }

        public List<ClassActeHistorique> getListeRealiseNonPrevu() {
            return listeRealiseNonPrevu;
        }

        public List<ClassActeHistorique> getListeNonRealise() {
            return listeNonRealise;
        }

        public long getTimestamp() {
            return timestamp;
        }

    }

}
