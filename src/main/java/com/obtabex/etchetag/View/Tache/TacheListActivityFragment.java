/*
 * Shows the tasks of one planning in a two-page pager, with planned tasks on the first page and
 * unplanned ones on the second, and saves check changes to storage. onCreateView reads a planning
 * key from the bundle (intent extras on phones, fragment arguments on tablets), loads that
 * planning and fills the two lists the pages display. Each page reports a toggled task through
 * onTacheToPlanning, which writes the new state and, on success, flags the level below for
 * refresh. The synthese menu item or button opens the history screen one level deeper, built from
 * the loaded planning.
 */
package com.obtabex.etchetag.View.Tache;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.google.android.material.tabs.TabLayout;
import com.obtabex.etchetag.Model.ClassFicheMissionNatureAideDataSource;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.ClassPlanning;
import com.obtabex.etchetag.Model.ClassPlanningDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.View.TachesHistoriques.TachesHistoriquesActivity;
import com.obtabex.etchetag.View.TachesHistoriques.TachesHistoriquesActivityFragment;

import java.util.ArrayList;
import java.util.List;

public class TacheListActivityFragment extends Fragment implements TacheListSubFragment.OnTacheToPlanning {

    @BindView(R.id.tacheContainer)
    ViewPager mViewPager;
    @BindView(R.id.tacheStatusTabs)
    @Nullable
    TabLayout mTabs;

    TacheFragmentPagerAdapter mPageAdapter;

    /**
     * Filled by initLists and handed by reference to the page fragments, so the pages and this
     * fragment share the same item objects and a page's toggle changes these entries directly.
     */
    List<CheckableTacheItem> prevuTacheList = new ArrayList<CheckableTacheItem>();
    List<CheckableTacheItem> nonPrevuList = new ArrayList<CheckableTacheItem>();

    private static final String LOG_TAG = TacheListActivityFragment.class.getSimpleName();
    private static final String CLE_PLANNING = "CLEAPPLIEXT";
    /**
     * Null until initLists finds the planning; onTacheToPlanning ignores toggles while it stays
     * null.
     */
    private ClassPlanning planning = null;
    /**
     * Navigation depth read from the bundle, or -1 when absent; used to close this level on
     * errors, open history at level+1 and refresh level-1.
     */
    private int fragmentLevel = -1;

    /**
     * Builds the bundle that onCreateView reads; its keys must match the ones read there.
     */
    static public Bundle createBundleForPlanning( String clePlanning, int fragmentLevel)
    {
        Bundle b = new Bundle();
        b.putString(CLE_PLANNING,clePlanning);
        b.putInt( "fragment_level", fragmentLevel);
        return b;
    }


    /**
     * FragmentStatePagerAdapter may destroy and re-create pages, and a re-created page takes its
     * list back from this fragment in its own onCreate.
     */
    class TacheFragmentPagerAdapter extends FragmentStatePagerAdapter {
        final int FRAGMENT_COUNT = 2;
        final String[] TITLES = {  "Prévues",  "Non prévues" };

        public TacheFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f;
            // Position 0 gets the planned list; any other position gets the unplanned list.
            if ( position == 0) {
                f = TacheListSubFragment.newInstance( position, prevuTacheList,
                        TacheListActivityFragment.this);
            } else {
                f = TacheListSubFragment.newInstance( position, nonPrevuList,
                        TacheListActivityFragment.this);
            }
            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Also gives the tab labels once setupWithViewPager links the tabs to the pager.
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return FRAGMENT_COUNT;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_tache_list, container, false);
        ButterKnife.bind(this, rootView);

        mPageAdapter = new TacheFragmentPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPageAdapter);

        // The tab strip is optional in the layout, so it is linked only when present.
        if (mTabs != null) {
            mTabs.setupWithViewPager(mViewPager);
        }



        Bundle objectBundle;
        // On phones the key comes from the hosting activity's intent; on tablets it comes from the
        // fragment arguments, and the banner is also colored from the display setting named
        // beneficiaire.
        if (!ActivityUtility.isTablet(getActivity())) {
            objectBundle = getActivity().getIntent().getExtras();
        }else {
            objectBundle = getArguments();

            RelativeLayout mbandeau = (RelativeLayout) rootView.findViewById(R.id.bandeau);

            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            displayFunctionsDataSource.open();

            int icolor = displayFunctionsDataSource.getDisplayFunctionByName("beneficiaire").getColor();
            mbandeau.setBackgroundDrawable(new ColorDrawable(icolor));
            displayFunctionsDataSource.close();

        }


        // With no bundle at all no view is returned, unlike the missing-key case below, which
        // closes the level and still returns the inflated view.
        if ( objectBundle == null ) return null;

        String clePlanPlanningAppliExt = null;
        if ( objectBundle != null ) {
            if ( objectBundle.containsKey( "fragment_level" )) {
                fragmentLevel = objectBundle.getInt("fragment_level",-1);
            }
            if ( objectBundle.containsKey( CLE_PLANNING )) {
                clePlanPlanningAppliExt = objectBundle.getString(CLE_PLANNING);
            }
        }


        if ( clePlanPlanningAppliExt == null) {
            Log.e("etchetag", LOG_TAG + " / onCreateView: clePlanPlanningAppliExt is null in bundle --> should not happen " );
            ActivityUtility.closeFragmentLevel((AppCompatActivity)getActivity(),fragmentLevel,fragmentLevel);
            return rootView;
        }



        // Fills the shared lists before the child pages create their views, which read them.
        initLists(clePlanPlanningAppliExt);

        setHasOptionsMenu( true);

        // forcer la largeur du fragment dans le conteneur (niveau 2)
        ActivityUtility.setFragmentRootViewWidth(rootView,getActivity(), 2);

        return rootView;
    }

    private void initLists(String clePlaningAppliExt) {

        // retrouver le planning en cours à partir de l'id externe
        ClassPlanningDataSource planningDataSource = new ClassPlanningDataSource();
        planningDataSource.open();
        planning = planningDataSource.getPlanningByClePlanningAppliExt( clePlaningAppliExt);
        planningDataSource.close();

        if ( planning == null) {
            Log.e( "etchetag", " Can't find planning in progress. ");
            ActivityUtility.closeFragmentLevel((AppCompatActivity)getActivity(),fragmentLevel,fragmentLevel);
            return;
        }

        ClassFicheMissionNatureAideDataSource tacheDataSource = new ClassFicheMissionNatureAideDataSource();
        tacheDataSource.open();
        // Passes both lists to be filled; they are the same objects the pages already hold.
        tacheDataSource.getAllTachesList( planning.getClePlanPlanningAppliExt(), prevuTacheList, nonPrevuList);
        tacheDataSource.close();



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if ( item.getItemId() == R.id.synthese ) {

           createFragmentTask();
        }

        // Returning false lets the menu event go on to other handlers even after the history
        // screen is opened.
        return false;
    }

    @OnClick(R.id.ibSynthese)
    @Optional
    public void onSyntheseClick() {
        createFragmentTask();
    }

    private void createFragmentTask() {
        // créer le fragment suivant dans le niveau +1
        Bundle b = TachesHistoriquesActivity.createBundleForTachesHistoriques(planning.getCleUsager(),
                planning.getIdUsagerServeur());

        // Opens the history fragment at fragmentLevel+1; planning must already be loaded, because
        // its user keys build the bundle.
        ActivityUtility.showFragmentWithBundle( b, ((AppCompatActivity) getActivity()),
                TachesHistoriquesActivity.class, TachesHistoriquesActivityFragment.class, false, true, fragmentLevel+1, true );
    }

    // check / uncheck fiche mission natures
    @Override
    public void onTacheToPlanning( long cleNature, boolean newState) {
        // Toggles are dropped when no planning is loaded or the nature key is negative.
        if ( planning == null || cleNature < 0) {
            Log.v("etchetag", " error onTacheToPlanning" );
            return;
        }

        ClassFicheMissionNatureAideDataSource ficheMissionNatureAideDs = new ClassFicheMissionNatureAideDataSource();
        ficheMissionNatureAideDs.open();

        boolean isOk = ficheMissionNatureAideDs.doTacheForPlanning(cleNature,planning.getClePlanPlanningAppliExt(), newState);
        ficheMissionNatureAideDs.close();

        // Only a successful write marks the previous level for refresh (level 1 when this is level
        // 2); after a failed write the checkbox keeps the state the user set.
        if ( isOk )
            ActivityUtility.needFragmentRefresh(fragmentLevel-1, (AppCompatActivity)getActivity());

        Log.v("etchetag", " onTacheToPlanning " + isOk );
        return;
    }
}
