package com.obtabex.etchetag.View.Adapters;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obtabex.etchetag.View.FilterableFragment;
import com.obtabex.etchetag.View.FragmentCalendarWeekView;

import java.util.GregorianCalendar;

/**
 * A {@link FragmentStatePagerAdapter} that returns a fragment representing
 * a week of the calendar.
 */
public class CalendarWeekPagerAdapter extends FragmentStatePagerAdapter implements FragmentCalendarWeekView.OnCalendarWeekItemClickListener {

    /**
     * Position 52 is the current week, so positions 0..103 map to week offsets -52..+51.
     */
    final int NB_WEEKS = 104; // 52 weeks for 2 years

    private int mFilter = 0;
    private boolean showTrajet = false;
    private int fragmentLevel = -1;
    private String TypePlanning = null;
    private Long idUsagerServeur = 0L;
    private String clePlanPreviSelected = null;
    /**
     * Contains information about which fragments were instantiated.
     */
    private final SparseArray<FragmentCalendarWeekView> fragmentMap;

    public CalendarWeekPagerAdapter(FragmentManager fragmentManager, String TypePlanning, Long idUsagerServeur) {
        super(fragmentManager);
        this.TypePlanning = TypePlanning;
        this.idUsagerServeur = idUsagerServeur;
        this.fragmentMap = new SparseArray<>();
    }

    @Override
    public Fragment getItem(int i) {
        // Offset from the current week, e.g. position 50 gives -2 and position 103 gives +51.
        int decalage = i - (NB_WEEKS / 2);
        Bundle args = new Bundle();
        args.putInt("FragmentWeekDelta", decalage);
        args.putString("TypePlanning", TypePlanning);
        args.putLong("idUsagerServeur", idUsagerServeur);
        // The filter, level and selected plan are fixed into each fragment when it is created.
        FragmentCalendarWeekView frag = FragmentCalendarWeekView.getNewInstance(mFilter, fragmentLevel, showTrajet, clePlanPreviSelected);
        frag.setArguments(args);
        frag.setOnCalendarWeekItemClickListener(this);
        // Tracked so selection changes can reach every live page; destroyItem removes the entry
        // again.
        fragmentMap.put(i, frag);

        return frag;
    }

    @Override
    public int getCount() {
        // One year of weeks in the past and one year in the future
        return NB_WEEKS;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "OBJECT " + (position + 1);
    }

    // BEGIN CALENDAR
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FragmentCalendarWeekView frag = (FragmentCalendarWeekView) super.instantiateItem(container, position);
        frag.setOnCalendarWeekItemClickListener(this);
        fragmentMap.put(position, frag);
        return frag;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Keeps fragmentMap limited to fragments the pager still holds.
        fragmentMap.remove(position);
    }

    public GregorianCalendar getDateForPosition(int position) {
        GregorianCalendar cal = (GregorianCalendar)GregorianCalendar.getInstance();
        int decalage = position - (NB_WEEKS / 2);
        // Whole weeks are added, so the weekday is kept and the year rolls over when needed.
        cal.add(GregorianCalendar.WEEK_OF_YEAR, decalage);
        return cal;
    }
    // END CALENDAR

    /**
     * Gets the fragment at the given index.
     *
     * @param index the index of the fragment to return.
     * @return the <code>FragmentCalendarWeekView</code> at the given <code>index</code>.
     */
    public FragmentCalendarWeekView getFragmentAtPosition(int index) {
        // Returns null for a position not currently instantiated.
        return fragmentMap.get(index);
    }

    /**
     * If the fragment is of type FilterableFragment: refresh it.
     */
    @Override
    public int getItemPosition(Object object) {
        if (object instanceof FilterableFragment) {
            FilterableFragment fil = (FilterableFragment) object;

            fil.setFilter(mFilter, showTrajet);
            // instead, we could just return POSITION_NONE
            // but then it will recreate all fragments.
        }
        // Existing pages are kept and only refiltered in place, so they are not rebuilt by
        // getItem.
        return super.getItemPosition(object);
    }

    // Propagates the selected plan to every instantiated week fragment
    public void setPlanPreviSelected(String clePlanPrevi) {
        // Stored so fragments built later by getItem also receive it.
        clePlanPreviSelected = clePlanPrevi;
        for(int iFragment = 0; iFragment < fragmentMap.size(); iFragment++) {
            FragmentCalendarWeekView frag = fragmentMap.valueAt(iFragment);
            frag.setPlanPreviSelected(clePlanPrevi);
        }
    }

    public void setFilter(int filterScope, boolean filterEtapes) {
        mFilter = filterScope;
        showTrajet = filterEtapes;
        // Makes the pager call getItemPosition for every live fragment.
        notifyDataSetChanged();
    }

    public void setFragmentLevel(int newLevel) {
        // Only fragments created after this call receive the new level.
        fragmentLevel = newLevel;
    }

    @Override
    public void onPlanPreviClick(String clePlanPrevi) {
        clePlanPreviSelected = clePlanPrevi;
        for(int iFragment = 0; iFragment < fragmentMap.size(); iFragment++) {
            FragmentCalendarWeekView frag = fragmentMap.valueAt(iFragment);
            frag.setPlanPreviSelected(clePlanPreviSelected);
        }
    }
}
