/*
 * Shows the acts of one planning entry in two tabs, planned and unplanned. onCreateView reads the
 * planning key and the fragment level, from the activity intent on phones or from the fragment
 * arguments on tablets, and then loads the planning; if the key or the planning is missing, it
 * closes its own fragment level instead. initList loads the activities, then the planned and
 * unplanned acts, and hands both lists to a pager adapter whose pages are ActeListFragment
 * instances. The planning and fragmentLevel fields are shared by the adapter, the title click and
 * the options menu, whose synthese item opens the acts history one level deeper.
 */
package com.obtabex.etchetag.View.Actes;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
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
import com.obtabex.etchetag.Model.ClassActes;
import com.obtabex.etchetag.Model.ClassActesDataSource;
import com.obtabex.etchetag.Model.ClassActivite;
import com.obtabex.etchetag.Model.ClassActiviteDataSource;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.ClassPlanning;
import com.obtabex.etchetag.Model.ClassPlanningDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.View.ActesHistoriques.ActesHistoriquesActivity;
import com.obtabex.etchetag.View.ActesHistoriques.ActesHistoriquesActivityFragment;

import java.util.List;

public class ActesFragment extends Fragment {

    private final static String LOG_TAG = ActesFragment.class.getSimpleName();

    /**
     * Built in initList and stays null when onCreateView returns early, so the pager then has no
     * adapter.
     */
    ActesFragmentPagerAdapter mPageAdapter;

    @BindView(R.id.slidingTabs)
    TabLayout mTabs;

    @BindView(R.id.fragmentViewPager)
    ViewPager mViewPager;

    private ClassPlanning planning = null;

    /**
     * Stays -1 when the bundle has no "fragment_level" entry; the value is passed to
     * closeFragmentLevel and to every page fragment.
     */
    private int fragmentLevel = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_actes_tabs, container, false);

        ButterKnife.bind(this, rootView);

        Bundle objectBundle;

        // On a tablet the parameters come from the fragment arguments and the banner is colored
        // here; on a phone they come from the hosting activity's intent.
        if (! ActivityUtility.isTablet(getActivity())) {
            // On prend le passage des paramètres par l'intent et non pas par le fragment
            objectBundle = getActivity().getIntent().getExtras();
        }
        else {
            objectBundle = getArguments();

            RelativeLayout mbandeau = rootView.findViewById(R.id.bandeau);
            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            // The source is opened before the "planning" display function is read and closed right
            // after its color is taken.
            displayFunctionsDataSource.open();

// définir la couleur du bandeau
            int icolor = displayFunctionsDataSource.getDisplayFunctionByName("planning").getColor();
            mbandeau.setBackgroundDrawable(new ColorDrawable(icolor));
            displayFunctionsDataSource.close();
        }

        String clePlanPlanningAppliExt = null;

        // A null bundle leaves the key null, so the fragment closes itself just below.
        if (objectBundle != null) {
            if (objectBundle.containsKey("fragment_level")) {
                fragmentLevel = objectBundle.getInt("fragment_level", -1);
            }
            if (objectBundle.containsKey(ActivityActes.CLE_PLANNING)) {
                clePlanPlanningAppliExt = objectBundle.getString(ActivityActes.CLE_PLANNING);
            }
        }

        // Without a key nothing can be loaded: the fragment logs, asks to close its own level and
        // returns the bare view.
        if (clePlanPlanningAppliExt == null) {
            Log.e("etchetag", LOG_TAG + " / onCreateView: clePlanPlanningAppliExt is null in bundle --> should not happen ");

            ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
            return rootView;
        }

        // Récupérer le planning correspondant à clePlanningAppliExt
        ClassPlanningDataSource planningDataSource = new ClassPlanningDataSource();
        planningDataSource.open();
        // Returns null when no planning matches the key, which the next check handles.
        planning = planningDataSource.getPlanningByClePlanningAppliExt(clePlanPlanningAppliExt);
        planningDataSource.close();

        if (planning == null) {
            Log.e("etchetag", LOG_TAG + " / onCreateView: planning not found for cle " + clePlanPlanningAppliExt);
            ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
            return rootView;
        }

        // Must run after both null checks, because initList and the adapter read keys from
        // planning.
        initList();
        // Needed for onOptionsItemSelected to receive the synthese menu item.
        setHasOptionsMenu(true);

        // Setting the size of the layout
        ActivityUtility.setFragmentRootViewWidth(rootView, getActivity(), 2);

        return rootView;
    }

    private void initList() {
        List<ClassActivite> activitesSalarie;
        List<ClassActes> listeActesPrevus;
        List<ClassActes> listeActesNonPrevus;

        Parameters parameters = Parameters.getInstance();

        ClassActiviteDataSource activiteDataSource = new ClassActiviteDataSource();
        activiteDataSource.open();
        // In MODE_ACTE_TOUTE_ACTIVITE every activity is kept; in any other mode only the
        // activities the employee may display are kept.
        if (parameters.getModeAffichageActes() == ClassActes.ModeAffichage.MODE_ACTE_TOUTE_ACTIVITE) {
            // si MODE_ACTE_TOUTE_ACTIVITE, on peut afficher toutes les activités
            activitesSalarie = activiteDataSource.getAllActivities();
        } else {
            // sinon il faut filtrer sur les activités réservées au salarié
            activitesSalarie = activiteDataSource.getDisplayableSalarieActiviteList();
        }
        // The activity source is closed before the acts source is opened, so only one of them is
        // open at a time.
        activiteDataSource.close();



        ClassActesDataSource actesDataSource = new ClassActesDataSource();
        actesDataSource.open();

        // Planned acts are selected by the forecast plan key and the external planning key.
        listeActesPrevus = actesDataSource.getAllActesPrevus(planning.getClePlanPrevi(), planning.getClePlanPlanningAppliExt());

        // Unplanned acts use the same two keys, filtered by the activity list chosen above, the
        // display mode and the planning's own activity id.
        listeActesNonPrevus = actesDataSource.getAllActesNonPrevu(planning.getClePlanPrevi(), planning.getClePlanPlanningAppliExt(), activitesSalarie, parameters.getModeAffichageActes(), planning.getIdActivite()) ;


        actesDataSource.close();

        // The child fragment manager is used because the pages are nested inside this fragment.
        mPageAdapter = new ActesFragmentPagerAdapter(getChildFragmentManager(), listeActesPrevus, listeActesNonPrevus);
        mViewPager.setAdapter(mPageAdapter);

        // The tab labels come from the adapter's getPageTitle.
        mTabs.setupWithViewPager(mViewPager);
    }

    // Clic sur le titre : ferme le fragment
    @Optional
    @OnClick(R.id.btTitle)
    public void onTitleClick() {
        // The same level is given as both bounds, so only this fragment's level is targeted.
        ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
    }

    /**
     * Two fixed pages: position 0 gets the planned list, and every other position gets the
     * unplanned list.
     */
    class ActesFragmentPagerAdapter extends FragmentStatePagerAdapter {
        final String[] TITLES = {"Prévus",
                "Non prévus"};
        /**
         * The page count follows TITLES, so a third title would create a page that falls into the
         * else branch.
         */
        final int FRAGMENT_COUNT = TITLES.length;

        List<ClassActes> listeActesPrevus;
        List<ClassActes> listeActesNonPrevus;


        ActesFragmentPagerAdapter(FragmentManager fm, List<ClassActes> listPrevus, List<ClassActes> listNonPrevus) {
            super(fm);

            listeActesPrevus = listPrevus;
            listeActesNonPrevus = listNonPrevus;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment newFragment = null;

            if (position == 0) {
                // Each page receives the fragment level, its position, its list, the planning key
                // and the activity id.
                newFragment = ActeListFragment.newInstance(fragmentLevel, position, listeActesPrevus, planning.getClePlanPlanningAppliExt(), planning.getIdActivite());
            } else {
                newFragment = ActeListFragment.newInstance(fragmentLevel, position, listeActesNonPrevus, planning.getClePlanPlanningAppliExt(), planning.getIdActivite());
            }

            return newFragment;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Positions run from 0 to 1 because getCount returns the length of TITLES.
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return FRAGMENT_COUNT;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.synthese) {
            // The bundle is null when the usager key is empty or the server id is not positive.
            Bundle bundle = ActesHistoriquesActivity.createBundleForActesHistoriques(planning.getCleUsager(), planning.getIdUsagerServeur());
            // The history opens at fragmentLevel + 1, one level above this fragment.
            ActivityUtility.showFragmentWithBundle(bundle, (AppCompatActivity) getActivity(), ActesHistoriquesActivity.class,
                    ActesHistoriquesActivityFragment.class, false, true, fragmentLevel + 1, true);
        }
        // Returns false in every case, so the menu event is not marked as consumed here.
        return false;
    }
}
