/*
 * Supplies the pages of a ViewPager for a planning entry or for a user. It shows one, two or three
 * fragments, chosen by getCount from the mode and the PlanPreviInfo. getCount drives getPageTitle
 * and getItem, so both follow any change in the data. When notifyDataSetChanged runs,
 * getItemPosition either forces every page to be rebuilt, if the page count changed since the last
 * notify, or pushes the current data into each existing page through UpdatableViewPagerFragment.
 * The setters only store new data; the caller must then call notifyDataSetChanged for the pages to
 * see it.
 */
package com.obtabex.etchetag.View.DetailPlanningUsagerSubFragments;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obtabex.etchetag.Model.ClassPlanning;
import com.obtabex.etchetag.Model.ClassUsager;
import com.obtabex.etchetag.Model.PlanPreviInfo;

public class DetailPlanningUsagerPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Implemented by page fragments that can refresh themselves in place with new data, so they
     * need not be recreated.
     */
    interface UpdatableViewPagerFragment {
        void update(PlanPreviInfo planPreviInfo, ClassPlanning planning, ClassUsager usager);
    }

    /**
     * Indexed as in three-page mode; with fewer pages, getPageTitle shifts the index to skip the
     * first title(s).
     */
    final String TITLES[] = {"Général", "Informations", "Détails / Actions"};

    /**
     * Planning mode uses mPlanPreviInfo and mPlanning; user mode passes only the user and level to
     * the pages.
     */
    static final int MODE_PLANNING = 1;
    static final int MODE_USAGER = 2;

    int mode;

    private static final int PAGE_COUNT = 3;
    int mFragmentLevel;
    ClassUsager mUsager;
    ClassPlanning mPlanning;
    PlanPreviInfo mPlanPreviInfo;
    // Page count of the layout currently shown by the pager.
    private int mLayoutCount;

    private DetailPlanningUsagerPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    private DetailPlanningUsagerPagerAdapter(FragmentManager fm, ClassUsager usager, int fragmentLevel) {
        super(fm);
        mFragmentLevel = fragmentLevel;
        mUsager = usager;
    }
    /* Construit l'adapter */
    public static DetailPlanningUsagerPagerAdapter newInstance(FragmentManager fm, ClassPlanning planning, PlanPreviInfo planPreviInfo, ClassUsager usager, int fragmentLevel) {
        // Fields are set directly because the private constructor stores only the FragmentManager.
        DetailPlanningUsagerPagerAdapter adapter = new DetailPlanningUsagerPagerAdapter(fm);
        adapter.mUsager = usager;
        adapter.mFragmentLevel = fragmentLevel;
        adapter.mPlanPreviInfo = planPreviInfo;
        adapter.mPlanning = planning;
        adapter.mode = MODE_PLANNING;
        // Must come after mode and mPlanPreviInfo are set, since getCount reads both.
        adapter.mLayoutCount = adapter.getCount();

        return adapter;
    }
    /* Construit l'adapter */
    public static DetailPlanningUsagerPagerAdapter newInstance(FragmentManager fm, ClassUsager usager, int fragmentLevel) {
        DetailPlanningUsagerPagerAdapter adapter = new DetailPlanningUsagerPagerAdapter(fm);
        adapter.mUsager = usager;
        adapter.mFragmentLevel = fragmentLevel;
        adapter.mode = MODE_USAGER;
        // In user mode getCount is always 3.
        adapter.mLayoutCount = adapter.getCount();

        return adapter;
    }

    /**
     * Three pages unless in planning mode with a PlanPreviInfo that is neither standard nor meal
     * delivery; then 2 pages if isHeureSalarie() is true, otherwise 1. A null PlanPreviInfo gives
     * 3.
     */
    @Override
    public int getCount() {

        if(mode == MODE_PLANNING){
            PlanPreviInfo planPreviInfo = mPlanPreviInfo ;
            if (planPreviInfo != null
                    && !planPreviInfo.isPlanningStandard()
                    && !planPreviInfo.isPlanningPortageRepas()){
                return planPreviInfo.isHeureSalarie() ? 2 : 1;
            }
        }
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Example: with 2 pages, position 0 gives TITLES[1] "Informations" and position 1 gives
        // TITLES[2] "Détails / Actions"; with 1 page the title is always "Informations".
        if (getCount() == 1){
            return TITLES[1];

        }
        else if (getCount() == 2) {
            return TITLES[position + 1];

        } else {
            return TITLES[position];
        }

    }

    @Override
    public Fragment getItem(int position) {

        // The one-page and two-page layouts occur only in planning mode, so the planning overloads
        // of newInstance are used.
        if (getCount() == 1){
            return DetailPlanningUsagerInformationsSubFragment.newInstance(mPlanPreviInfo, mPlanning, mUsager, mFragmentLevel);
        }

        if (getCount() == 2) {
            if (position == 0) {
                return DetailPlanningUsagerInformationsSubFragment.newInstance(mPlanPreviInfo, mPlanning, mUsager, mFragmentLevel);
            }
            if (position == 1) {
                return DetailPlanningUsagerDetailActionSubFragment.newInstance(mPlanPreviInfo, mPlanning, mUsager, mFragmentLevel);
            }
        }

        // Three-page layout; the boolean passed to the general page is true only in user mode.
        switch (position) {
            case 0:
                return DetailPlanningUsagerGeneralSubFragment.newInstance(mUsager, mFragmentLevel, mode == MODE_USAGER);
            case 1:
                if(mode == MODE_USAGER)
                    return DetailPlanningUsagerInformationsSubFragment.newInstance(mUsager, mFragmentLevel);
                else
                    return DetailPlanningUsagerInformationsSubFragment.newInstance(mPlanPreviInfo, mPlanning, mUsager, mFragmentLevel);
            case 2:
                if(mode == MODE_USAGER)
                    return DetailPlanningUsagerDetailActionSubFragment.newInstance(mUsager, mFragmentLevel);
                else
                    return DetailPlanningUsagerDetailActionSubFragment.newInstance(mPlanPreviInfo, mPlanning, mUsager, mFragmentLevel);

        }
        // Reached only for a position outside the page count.
        return null;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE tells the ViewPager to drop this page so getItem builds a new one, needed
        // because a fragment at a given position may now be of another type.
        if (getCount() != mLayoutCount) {
            return POSITION_NONE;
        }
        // A page that does not implement the interface causes a ClassCastException, which is
        // logged, and the page stays as it is; a null object passes the cast and is skipped.
        try {
            UpdatableViewPagerFragment UpdatableVPF = (UpdatableViewPagerFragment) object;
            if (UpdatableVPF != null) {
                UpdatableVPF.update(mPlanPreviInfo, mPlanning,mUsager);
            }
        }
        catch (ClassCastException e){
            Log.e("etchetag"," Error on casting UpdatableViewPagerFragment");
        }

        // The base adapter answers POSITION_UNCHANGED, so pages are kept and updated rather than
        // recreated. When the page count changes, all pages are rebuilt instead.
        return super.getItemPosition(object);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Recorded only after super returns, because super.notifyDataSetChanged calls
        // getItemPosition, which must compare the new count against the previous one.
        mLayoutCount = getCount();
    }

    /**
     * Stores the value only; pages see it after the next notifyDataSetChanged.
     */
    public void setUsager(ClassUsager usager){
        mUsager = usager;

    }
    public void setPlanPreviInfo(PlanPreviInfo planPreviInfo){
        mPlanPreviInfo = planPreviInfo;
    }
    public void setPlanning(ClassPlanning planning){
        mPlanning = planning;
    }

}
