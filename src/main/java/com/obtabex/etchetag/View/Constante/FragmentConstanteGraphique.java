/*
 * Shows, for one user identified by a server id and a key, every stored measurement type as a pair
 * of pages: a list pager and a graph pager kept on the same index, with a row of page dots under
 * them. On creation it reads the ids, then refreshData either reuses local data that is still
 * fresh or starts a background fetch behind a progress dialog, and initData rebuilds both pagers
 * from the local database. The filter spinner and menu items change the time offset and value
 * count that initData and the list pages read. Values typed into the input dialog are stored
 * locally with an author name, and a send job is scheduled.
 */
package com.obtabex.etchetag.View.Constante;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obtabex.etchetag.Model.ClassConstante;
import com.obtabex.etchetag.Model.ClassConstanteDataSource;
import com.obtabex.etchetag.Model.ClassConstanteValeur;
import com.obtabex.etchetag.Model.ClassConstanteValeurDataSource;
import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassSalarie;
import com.obtabex.etchetag.Model.ClassSalarieDataSource;
import com.obtabex.etchetag.Model.ClassUsager;
import com.obtabex.etchetag.Model.ClassUsagerDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;
import com.obtabex.etchetag.Tasks.AsyncTaskRecuperationDossierInfirmier;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.View.DossierInfirmier.ActivityDossierInfirmier;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for four collaborators: the list dialog, the linked page fragments, the
 * value input dialog and the fetch task. Their callbacks all lead back into the pagers or into
 * initData.
 */
public class FragmentConstanteGraphique extends Fragment
        implements DialogConstanteList.ListViewItemSelectedListener,
                LinkableViewPagerFragment.LinkableFragmentOnItemSelectedListener,
                DialogConstanteValueInput.DialogConstanteValueInputListener,
                AsyncTaskRecuperationDossierInfirmier.OnRecuperationDossierInfirmierCompletedListener {
    private final static String LOG_TAG = FragmentConstanteGraphique.class.getSimpleName();
    /**
     * Stays -1 unless the bundle supplies a level. Every close call passes this value as both
     * arguments of closeFragmentLevel.
     */
    private int fragmentLevel = -1;
    /**
     * A boxed Long, so null means the bundle did not carry it. onCreateView also rejects zero and
     * negative values.
     */
    private Long mIdUsagerServeur;
    private String mCleUsager;
    private String idArcadFiche;
    private View rootView;
    private AlertDialog exitAlert;
    private ProgressDialog progressDialog;
    /**
     * Non-null exactly while a fetch is running. refreshData treats it as a busy flag, and both
     * completion callbacks reset it to null.
     */
    private AsyncTaskRecuperationDossierInfirmier mDossierInfirmierRetrieveAsyncTask = null;

    private ImageButton ibShowList;
    private ImageButton ibRefresh;
    private ImageButton ibAdd;

    private TextView tvLastUpdate;
    private LinearLayout dotsLayout;
    private ImageView[] dots;
    /**
     * Mirrors the list adapter's page count after each initData. The add actions and the dot loops
     * depend on it, so with no measurement types the add button does nothing.
     */
    private int dotsCount = 0;

    private Spinner spinnerFiltre;

    private Button btTitle;

    private ViewPager vpList;
    private ViewPager vpGraph;

    private LinkViewPagerAdapter mListAdapter;
    private LinkViewPagerAdapter mGraphAdapter;

    /**
     * Shared by both adapters and the list dialog, and rebuilt on every initData. Index i is page
     * i in both pagers.
     */
    private List<CoupleConstanteValue>    mDataList;
    private ClassConstanteValeurDataSource mConstanteValeurDS;

    /**
     * These defaults are the same values filterChanged sets for position 0: no time offset and
     * five values per type.
     */
    private long mTimestampOffset = 0;
    private int  mConstantesNb = 5;

    private AppCompatActivity mContext;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_constante_graphique, container, false);
        mContext = (AppCompatActivity) getActivity();
        // Without a host activity, the bare layout is returned and nothing is bound or fetched.
        if (mContext == null) {
            return rootView;
        }

        // After re-creation the value dialog comes back by tag with no listener. Reattaching here
        // lets its value reach this fragment again.
        DialogConstanteValueInput lValueInput = (DialogConstanteValueInput) mContext.getSupportFragmentManager().findFragmentByTag(DialogConstanteValueInput.TAG);
        if (lValueInput != null) {
            lValueInput.setListener(this);
        }

        Bundle objectBundle;
        // On a phone the ids come from the hosting activity's intent extras. On a tablet they come
        // from this fragment's arguments.
        if (!ActivityUtility.isTablet(getActivity())) {
            objectBundle = getActivity().getIntent().getExtras();
        }
        else {
            objectBundle = getArguments();
        }

        if (objectBundle != null) {
            if (objectBundle.containsKey("fragment_level")) {
                fragmentLevel = objectBundle.getInt("fragment_level", -1);
            }

            if (objectBundle.containsKey(ActivityDossierInfirmier.ID_USAGER_SERVEUR)) {
                mIdUsagerServeur = objectBundle.getLong(ActivityDossierInfirmier.ID_USAGER_SERVEUR);
            }
            if (objectBundle.containsKey(ActivityDossierInfirmier.CLE_USAGER)) {
                mCleUsager = objectBundle.getString(ActivityDossierInfirmier.CLE_USAGER);
            }

            if (objectBundle.containsKey(ActivityDossierInfirmier.ID_ARCAD_FICHE)) {
                idArcadFiche = objectBundle.getString(ActivityDossierInfirmier.ID_ARCAD_FICHE);
            }
        }

        // The user key and a positive server id are both required for every query below. If either
        // is missing, the fragment closes its own level instead of showing an empty screen.
        if ((mCleUsager == null) || (mIdUsagerServeur == null) || (mIdUsagerServeur <= 0)) {
            Log.e("etchetag", LOG_TAG + " / onCreateView: cleUsager is null in bundle --> should not happen ");
            ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
            return rootView;
        }

        // Enables onCreateOptionsMenu, which inflates the filter and action items into the toolbar
        // set up in retrieveGraphicalElements.
        setHasOptionsMenu(true);

        // Lie les étiquettes graphiques à leur objet réel depuis le XML
        retrieveGraphicalElements(rootView);
        initListeners();

        // The true first flag makes a cancelled progress dialog close the fragment, because at
        // this point nothing has been shown yet.
        refreshData(true, false);

        ActivityUtility.setFragmentRootViewWidth(rootView,getActivity(),1);

        return rootView;
    }

    @Override
    public void onPause(){
        super.onPause();
        // Both dialogs are closed when the fragment is paused. A running fetch keeps going, and
        // its callback nulls the progress dialog when it finishes.
        if (progressDialog != null &&
            progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (exitAlert != null &&
            exitAlert.isShowing()) {
            exitAlert.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The task is not cancelled here. Removing the listener stops its completion callback from
        // touching this destroyed fragment's views.
        if (mDossierInfirmierRetrieveAsyncTask != null) {
            mDossierInfirmierRetrieveAsyncTask.setOnRecuperationDossierInfirmierCompletedListener(null);
        }

    }

    @Override
    public void onResume(){
        super.onResume();
    }

    // Verifie s'il y a besoin de MAJ les constantes (appel webservice)
    private void refreshData(boolean isFirstRefresh, boolean isForceRefresh) {
        Context context = getActivity();
        if (context == null) {
            return;
        }

        Parameters parameters = Parameters.getInstance();

        // Récupère l'usager
        ClassUsagerDataSource DS_usager = new ClassUsagerDataSource();
        DS_usager.open();
        ClassUsager lUsager = DS_usager.getUsagerByIdUsagerServeur(mIdUsagerServeur);
        DS_usager.close();

        // With no local row for this server id there is no refresh date to compare, so the method
        // returns without loading any data.
        if (lUsager == null) {
            return;
        }

        // Refresh en cours ?
        if (mDossierInfirmierRetrieveAsyncTask != null) {
            return;
        }

        // Refresh effectué depuis moins de x min ?
        if (! isForceRefresh) {
            long lastConstantesRefreshDate = lUsager.getConstantesRefreshDate();
            // The validity setting is multiplied by 60000, so it is counted in minutes. For
            // example, 15 gives 900000 ms: if the last refresh was 600000 ms ago, local data is
            // used and no request is sent.
            long minDurationForRefresh = parameters.getDureeValiditeConstantes() * 60000L;
            if (DateUtility.getNowTimestampMs() - lastConstantesRefreshDate < minDurationForRefresh) {
                updateUpdateTime();
                initData();
                return;
            }
        }

        // Progress dialog
        if (progressDialog == null ||
            !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Chargement des données");
            progressDialog.setMessage("Chargement en cours...");
            progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Annuler",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // cancel() runs the cancel listener below before the field is cleared.
                            progressDialog = null;
                        }
                    });
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancels the running fetch. On the first refresh no data has been
                        // displayed yet, so the fragment level is closed.
                        if (mDossierInfirmierRetrieveAsyncTask != null) {
                            mDossierInfirmierRetrieveAsyncTask.cancel(true);
                        }
                        if (isFirstRefresh) {
                            ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
                        }
                    }
                });

            progressDialog.show();
        }

        // Refresh du dossier infirmier
        mDossierInfirmierRetrieveAsyncTask = new AsyncTaskRecuperationDossierInfirmier(getActivity(),this,mCleUsager, mIdUsagerServeur, idArcadFiche);
        mDossierInfirmierRetrieveAsyncTask.setNeedConstantesRefresh(true);
        mDossierInfirmierRetrieveAsyncTask.setNeedDossierInfirmierRefresh(false);
        mDossierInfirmierRetrieveAsyncTask.execute();
    }

    /**
     * Reloads every measurement type and its filtered values from the local database. It then
     * replaces both pager adapters, rebuilds the dots and re-links the pagers. It runs after a
     * fetch, after a filter change and after a value is added.
     */
    private void initData() {
        // The views exist only after retrieveGraphicalElements has run, so earlier calls do
        // nothing.
        if ((vpList == null) ||
            (vpGraph == null) ||
            (TextUtils.isEmpty(mCleUsager))) {
            return;
        }

        mConstanteValeurDS = new ClassConstanteValeurDataSource();
        mDataList =  new ArrayList<CoupleConstanteValue>();

        // The page is read before the adapters are replaced, so that the user can stay on the same
        // measurement type after a reload.
        int lPagePosition = vpList.getCurrentItem();

        ClassConstanteDataSource lConstanteDS = new ClassConstanteDataSource();
        lConstanteDS.open();

        mConstanteValeurDS.open();
        // Builds one couple per type, in the order getAllConstante returns them. The current
        // offset and count limit how many values each list gets.
        for (ClassConstante iConstante : lConstanteDS.getAllConstante()) {
            List<ClassConstanteValeur> generatedValues = mConstanteValeurDS.getConstanteValeurFromIdConstanteForUsagerWithFilter(
                                                                            iConstante.getId(),
                                                                            mIdUsagerServeur,
                                                                            mTimestampOffset, mConstantesNb);
            mDataList.add(new CoupleConstanteValue(iConstante, generatedValues));
        }
        mConstanteValeurDS.close();
        lConstanteDS.close();

        // Both adapters wrap the same list and use the child fragment manager. They differ only in
        // mode, so page i is always the same type in both pagers.
        mListAdapter = new LinkViewPagerAdapter(getChildFragmentManager(), LinkViewPagerAdapter.MODE_LIST, mDataList);
        mGraphAdapter = new LinkViewPagerAdapter(getChildFragmentManager(),LinkViewPagerAdapter.MODE_GRAPH, mDataList);

        vpGraph.setAdapter(mGraphAdapter);
        vpList.setAdapter(mListAdapter);

        //Construction des dots de pagination
        dotsCount = mListAdapter.getCount();
        dots = new ImageView[dotsCount];
        // Old dots are removed first, so the row never holds more dots than there are pages.
        dotsLayout.removeAllViewsInLayout();

        for(int i = 0; i < dotsCount; i++){
            dots[i] = newDotInstance(getActivity());
            dotsLayout.addView(dots[i]);
        }

        if (dotsCount > 0) {
            // Only the first dot is highlighted here. The page change listeners recolour the dots
            // when the page moves.
            dots[0].setColorFilter(getResources().getColor(R.color.darkpurple));
        }



        // The listeners are cleared before re-linking. Otherwise each reload would add another
        // pair, and every page change would run all of them.
        vpList.clearOnPageChangeListeners();
        vpGraph.clearOnPageChangeListeners();
        linkPagerAndGraph(vpList, vpGraph);

        // The remembered page is restored only if it still exists. For example, page 3 with 5
        // types is kept, which also makes the link listener move the graph pager and the dots.
        // Page 6 would stay at the adapter's default.
        if ( lPagePosition < mListAdapter.getCount()) {
            vpList.setCurrentItem(lPagePosition);
        }
    }

    /**
     * Reads the user row again so that the label shows the date stored by the latest fetch.
     */
    private void updateUpdateTime() {
        ClassUsagerDataSource DS_usager = new ClassUsagerDataSource();
        DS_usager.open();
        ClassUsager lUsager = DS_usager.getUsagerByIdUsagerServeur(mIdUsagerServeur);
        DS_usager.close();

        if (lUsager == null) {
            return;
        }

        long lastConstantesRefreshDate = lUsager.getConstantesRefreshDate();

        if (tvLastUpdate != null) {
            // A stored date of 1000000 or less is shown as never fetched.
            if (lastConstantesRefreshDate > 1000000) {
                // The readable date-time string is split at spaces. The first part goes after "le"
                // and the second after "à".
                String[] lSplitString = DateUtility.getReadableDatetimeFormatFromTimestamp(lastConstantesRefreshDate).split(" ");
                tvLastUpdate.setText("Données mises à jour le " + lSplitString[0] + " à " + lSplitString[1]);
            } else {
                tvLastUpdate.setText("Données jamais récupérées");
            }
        }
    }

    /**
     * Besides finding the views, makes the layout's toolbar the activity's support action bar,
     * with the up arrow. The options menu is inflated into that toolbar.
     */
    private void retrieveGraphicalElements(View rootView) {
        btTitle             = (Button) rootView.findViewById(R.id.btTitle);
        tvLastUpdate        = (TextView) rootView.findViewById(R.id.tv_date_maj);
        vpList              = (ViewPager) rootView.findViewById(R.id.viewpager);
        vpGraph             = (ViewPager) rootView.findViewById(R.id.vp_graph);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        if (toolbar != null) {
            mContext.setSupportActionBar(toolbar);
            ActionBar actionBar = mContext.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        ibShowList          = (ImageButton) rootView.findViewById(R.id.ib_show_list);
        dotsLayout          = (LinearLayout) rootView.findViewById(R.id.viewPagerCountDots);
        spinnerFiltre       = (Spinner) rootView.findViewById(R.id.spiner_filter);
        ibRefresh           = (ImageButton) rootView.findViewById(R.id.ib_refresh);
        ibAdd               = (ImageButton) rootView.findViewById(R.id.ib_ajouter_constante);

    }

    private void initListeners() {
        if (btTitle != null) {
            btTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the title closes this fragment's level.
                    ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
                }
            });
        }

        refreshToolBarMenu();

        if (ibShowList != null) {
            ibShowList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows all couples in a list dialog. The picked item comes back through this
                    // fragment's listener methods.
                    DialogConstanteList lDialog = DialogConstanteList.newInstance(4, mDataList);

                    lDialog.setOnItemClickListener(FragmentConstanteGraphique.this);
                    lDialog.show(getFragmentManager(), "");
                }
            });
        }
    }

    @Nullable
    private static ImageView newDotInstance(@Nullable Context vContext) {
        if (vContext == null) {
            return null;
        }

        ImageView result = new ImageView(vContext);
        result.setLayoutParams(new LinearLayout.LayoutParams(20,10));
        result.setImageResource(R.drawable.shape_round);
        result.setColorFilter(vContext.getResources().getColor(R.color.dark));
        return result;
    }

    /**
     * Runs from initListeners and again from onCreateOptionsMenu. Each call replaces the listeners
     * and the spinner adapter.
     */
    private void refreshToolBarMenu() {
        if (ibAdd != null) {
            ibAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current list page indexes mDataList, so the dialog opens for the
                    // measurement type on screen. Its result comes back in addConstanteValue.
                    if (dotsCount > 0) {
                        DialogConstanteValueInput lDialog = DialogConstanteValueInput.newDialogInstance(
                                mDataList.get(vpList.getCurrentItem()).mConstante,
                                FragmentConstanteGraphique.this
                        );
                        lDialog.show(getActivity().getSupportFragmentManager(), DialogConstanteValueInput.TAG);
                    }
                }
            });
        }

        if (spinnerFiltre != null) {
            // The spinner position is the filter index that filterChanged expects, from 0 to 3,
            // taken from the constante_filter array.
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, getResources().getStringArray(R.array.constante_filter));
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerFiltre.setAdapter(spinnerArrayAdapter);
            spinnerFiltre.getBackground().setColorFilter(ContextCompat.getColor(mContext, R.color.white), PorterDuff.Mode.SRC_ATOP);
            spinnerFiltre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Calls that arrive before initData has built the data source, list and
                    // adapters are ignored by the guard in filterChanged.
                    filterChanged(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        if (ibRefresh != null) {
            ibRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("etchetag", " ibRefresh clicked");
                    // A forced, non-first refresh: the freshness check is skipped, and cancelling
                    // keeps the fragment open.
                    refreshData(false, true);
                }
            });
        }
    }

    /**
     * Converts a filter position into the offset and count that initData and the list pages read.
     * Positions outside the array, or calls made before the first initData, change nothing.
     */
    private void filterChanged(int position) {
        if ((position >= 0) &&
            (position < getResources().getStringArray(R.array.constante_filter).length) &&
            (mConstanteValeurDS != null) &&
            (mDataList != null) &&
            (mGraphAdapter != null) &&
            (mListAdapter != null)) {

            // Positions 1 to 3 start from the current timestamp with a count of 0. Only position 0
            // limits the count, to five values.
            mTimestampOffset = DateUtility.getNowTimestampNew();;
            mConstantesNb = 0;
            switch (position) {
                case 0 : // 5 last
                    mTimestampOffset = 0;
                    mConstantesNb = 5;
                    break;
                case 1 : // 7 jours
                    // Seven days as 3600*24*7 = 604800 units before now. Case 2 subtracts 2592000
                    // for thirty days.
                    mTimestampOffset -= 3600 * 24 * 7;
                    break;
                case 2: //30 jours
                    mTimestampOffset -= 3600 * 24 * 30;
                    break;
                case 3 : // tout
                    mTimestampOffset = 0;
                    break;
            }
            // The new offset and count take effect only through this reload.
            initData();

        }
        else {
            Log.v("etchetag", LOG_TAG + "  ");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu items repeat the toolbar buttons. They are handled in onOptionsItemSelected.
        inflater.inflate(R.menu.actionbar_menu_dossiergraphique, menu);
        refreshToolBarMenu();
    }

    /**
     * A state-saving pager adapter that builds list pages or graph pages over the shared couples,
     * and remembers which page fragment is currently the primary one.
     */
    public class LinkViewPagerAdapter extends FragmentStatePagerAdapter {
        public static final int MODE_LIST = 0;
        public static final int MODE_GRAPH = 1;
        List<CoupleConstanteValue> mConstanteData;
        int mode = 0;
        /**
         * Null until the pager first calls setPrimaryItem. select() calls methods on it directly.
         */
        private LinkableViewPagerFragment mCurrentFragment;

        public LinkViewPagerAdapter(FragmentManager fm, int mode, List<CoupleConstanteValue> vConstanteData) {
            super(fm);
            mConstanteData = vConstanteData;
            this.mode = mode;
        }

        public LinkableViewPagerFragment getCurrentFragment() {
            return mCurrentFragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (getCurrentFragment() != object) {
                // The pager passes the fragment it is displaying. Keeping it here lets select()
                // reach the visible page of the other pager.
                mCurrentFragment = ((LinkableViewPagerFragment) object);

            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            LinkableViewPagerFragment result ;

            if (mode == MODE_GRAPH) {
                // Graph pages get only their couple. List pages also get the user id and the
                // offset and count current at the moment the page is created.
                result = ConstanteChartFragment.newInstance(position, mConstanteData.get(position));
            }
            else {
                result = ConstanteListFragment.newInstance(position, mConstanteData.get(position), mIdUsagerServeur, mTimestampOffset, mConstantesNb);
            }

            if (result != null) {
                // Each page reports its selections to the outer fragment, which forwards them to
                // the other pager.
                result.setLinkableFragmentOnItemSelectedListener((FragmentConstanteGraphique.this));
            }

            return result;
        }

        @Override
        public int getCount() {
            // A missing list gives zero pages, and so zero dots.
            return (mConstanteData == null) ? 0 : mConstanteData.size();
        }

    }

    /**
     * Add and refresh do the same as the toolbar buttons. Each filter item uses its menu order as
     * the filter position, so that order has to match the spinner array indexes 0 to 3.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("onOptionsItemSelected","yes");
        int position = -1;
        switch (item.getItemId()) {
            case R.id.ib_ajouter_constante:
                if (dotsCount > 0) {
                    DialogConstanteValueInput lDialog = DialogConstanteValueInput.newDialogInstance(
                            mDataList.get(vpList.getCurrentItem()).mConstante,
                            FragmentConstanteGraphique.this
                    );
                    lDialog.show(getActivity().getSupportFragmentManager(), DialogConstanteValueInput.TAG);
                }
                return true;

            case R.id.ib_refresh:
                refreshData(false, true);
                return true;

            case R.id.constant_filter_5:
                position = item.getOrder();
                break;
            case R.id.constant_filter_7:
                position = item.getOrder();
                break;
            case R.id.constant_filter_30:
                position = item.getOrder();
                break;
            case R.id.constant_filter_all:
                position = item.getOrder();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        if (position != -1) {
            filterChanged(position);
        }

        // Toggles the check mark on the item that was handled.
        item.setChecked(!item.isChecked());

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void select(int indexItem, int direction) {
        if (direction == 0) {
            // on passe de la gauche à la droite donc de la liste au graph
            mGraphAdapter.getCurrentFragment().selected(indexItem);
        }
        else {
            mListAdapter.getCurrentFragment().selected(indexItem);
        }
    }

    @Override
    public void selectPage(int position) {
        // Only the list pager is moved. Its page listener then moves the graph pager and the dots.
        vpList.setCurrentItem(position, true);
    }

    /**
     * One measurement type together with the values loaded for it under the current filter.
     */
    public class CoupleConstanteValue {
        public ClassConstante mConstante;
        public List<ClassConstanteValeur> mValues;

        public CoupleConstanteValue(ClassConstante vClassConstante, List<ClassConstanteValeur> vValue) {
            mConstante = vClassConstante;
            mValues = vValue;
        }
    }

    /**
     * Each listener copies the new position to the other pager. The inequality check stops the
     * echo: when the list moves to page 2, the graph is set to 2, and the graph's listener then
     * finds the list already on 2 and does nothing. The dots are recoloured once.
     */
    private void linkPagerAndGraph(ViewPager viewPager, ViewPager viewGraph) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (viewGraph.getCurrentItem() != position) {
                    viewGraph.setCurrentItem(position, true);

                    for (int i = 0; i < dotsCount; i++) {
                        if (position != i) {
                            dots[i].setColorFilter(getActivity().getResources().getColor(R.color.dark));
                        }
                        else {
                            dots[i].setColorFilter(getActivity().getResources().getColor(R.color.darkpurple));
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewGraph.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (viewPager.getCurrentItem() != position) {
                    viewPager.setCurrentItem(position, true);

                    for (int i = 0; i < dotsCount; i++) {
                        if (position != i) {
                            dots[i].setColorFilter(getActivity().getResources().getColor(R.color.dark));
                        }
                        else {
                            dots[i].setColorFilter(getActivity().getResources().getColor(R.color.darkpurple));
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void addConstanteValue(ClassConstanteValeur vValue) {
        Parameters parameters = Parameters.getInstance();

        vValue.setCleUsager(mCleUsager);
        vValue.setIdUsagerServeur(mIdUsagerServeur);

        ClassSalarieDataSource dataSourceSalarie = new ClassSalarieDataSource();
        dataSourceSalarie.open();
        ClassSalarie salarie = dataSourceSalarie.getSalarieByCle(parameters.getIdentifier());
        dataSourceSalarie.close();

        // The author stays "Inconnu" when no employee matches. A missing first or last name
        // becomes empty, so a last name alone still produces that name followed by a space.
        String nomPrenom = "Inconnu";
        if (salarie != null) {
            String nom = salarie.getNom();
            String prenom = salarie.getPrenom();

            if (nom == null) {
                nom = "";
            }
            if (prenom == null) {
                prenom = "";
            }

            nomPrenom = nom + " " + prenom;
        }
        vValue.setAuteur(nomPrenom);

        // Created here if initData never ran, for example when the fetch has not yet finished.
        if (mConstanteValeurDS == null) {
            mConstanteValeurDS = new ClassConstanteValeurDataSource();
        }

        mConstanteValeurDS.open();
        long result = mConstanteValeurDS.insert(vValue);
        mConstanteValeurDS.close();

        // An insert result of -1 is treated as failure: it is only logged, with no reload and no
        // send job.
        if (result == -1) {
            Log.v("etchetag", " Insertion ClassConstanteValeur échouée.");
        }
        else {
            initData();
            ClassJob lJob = new ClassJob(ClassJob.JOB_TYPE_SEND_CONSTANTE_VALUE,true, 1);
            JobSchedulerService.schedule(lJob, JobSchedulerService.SCHEDULE_MODE_UPDATE, mContext);
        }
    }

    /* AsyncTaskRecuperationDossierInfirmier.OnRecuperationDossierInfirmierCompletedListener  */

    @Override
    public void onTaskCompletedWithoutErrors() {
        // The busy flag is cleared first, so the refresh button can start a new fetch.
        mDossierInfirmierRetrieveAsyncTask = null;

        if (progressDialog != null) {
            // Any exception from dismissing the dialog is ignored, so the reload below still runs.
            try { progressDialog.dismiss();} catch (Exception e) {}
            progressDialog = null;
        }
        updateUpdateTime();
        //Mise à jour des informations locales à partir de la récupération des constantes
        initData();
    }

    @Override
    public void onTaskCompletedWithErrors(AsyncTaskRecuperationDossierInfirmier.ErrorCode responseCode, String errorMessage) {
        mDossierInfirmierRetrieveAsyncTask = null;

        if (progressDialog != null &&
            progressDialog.isShowing()) {
            try { progressDialog.dismiss();} catch (Exception e) {}
            progressDialog = null;
        }

        Log.v("etchetag", " code retour " + responseCode.intValue);

        Context context = getActivity();
        // With no activity, the alert cannot be built, so only the task and dialog state are
        // reset.
        if (context == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SimpleDialog);
        builder
                .setMessage(errorMessage + " (" + responseCode.intValue + ")")
                .setTitle("Récupération des données impossible");

        if (responseCode == AsyncTaskRecuperationDossierInfirmier.ErrorCode.SERVER_ERROR) {
            builder
                    .setPositiveButton("SORTIR", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            exitAlert.dismiss();
                            ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
                        }
                    });
            builder.setCancelable(false);
        }
        exitAlert = builder.create();
        exitAlert.show();
        // Even after a failed fetch, the label and the pagers show whatever the local database
        // already holds.
        updateUpdateTime();
        //Mise à jour des informations locales à partir de la récupération des constantes
        initData();
    }
}
