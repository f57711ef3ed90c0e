package com.obtabex.etchetag.View.Adapters;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obtabex.etchetag.Model.PlanPreviInfo;
import com.obtabex.etchetag.View.FilterableFragment;
import com.obtabex.etchetag.View.FragmentCalendarDayView;
import com.obtabex.etchetag.View.FragmentCalendarMonthView;

import java.util.GregorianCalendar;

/**
 * A {@link FragmentStatePagerAdapter} that returns a fragment representing
 * a month of the calendar.
 */
public class CalendarMonthPagerAdapter extends FragmentStatePagerAdapter implements FragmentCalendarDayView.OnCalendarDayItemClickListener{
    /**
     * Position 25 (NB_MONTH / 2) is the current month, so positions 0..49 map to month offsets
     * -25..+24.
     */
    final int NB_MONTH = 50;

    private int mFilter = 0;
    private boolean showTrajet = false;
    private int fragmentLevel = -1;
    private String TypePlanning = null;
    private Long idUsagerServeur = 0L;

    private String clePlanPreviSelected = null;

    /**
     * Contains information about which fragments were instantiated.
     */
    private final SparseArray<FragmentCalendarMonthView> fragmentMap;

    public CalendarMonthPagerAdapter(FragmentManager fragmentManager, String TypePlanning, Long idUsagerServeur) {
        super(fragmentManager);
        this.TypePlanning = TypePlanning;
        this.idUsagerServeur = idUsagerServeur;
        this.fragmentMap = new SparseArray<>();
    }

    @Override
    public Fragment getItem(int i) {
        if (i < 0)
            return null;
        if (i > this.getCount())
            return null;
        // Offset from the current month, e.g. position 20 gives -5 and position 49 gives +24.
        int decalage = i - (NB_MONTH / 2);
        Bundle args = new Bundle();
        args.putInt("FragmentMonthDelta", decalage);
        args.putString("TypePlanning", TypePlanning);
        args.putLong("idUsagerServeur", idUsagerServeur);
        FragmentCalendarMonthView frag = FragmentCalendarMonthView.getNewInstance(mFilter, showTrajet, fragmentLevel);
        // New fragments receive the current selection so it is kept on pages created after it was
        // chosen.
        frag.setPlanPreviSelected(clePlanPreviSelected);
        frag.setOnPlanPreviItemClickListener(this);
        frag.setFragmentLevel(fragmentLevel);
        frag.setArguments(args);
        // Tracked so selection changes can reach every live page; destroyItem removes the entry
        // again.
        fragmentMap.put(i, frag);

        return frag;
    }

    @Override
    public int getCount() {
        // 25 months of past and 25 months of future around the current month
        return NB_MONTH;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "OBJECT " + (position + 1);
    }

    // BEGIN CALENDAR

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FragmentCalendarMonthView frag = (FragmentCalendarMonthView) super.instantiateItem(container, position);
        // Pages restored from saved state bypass getItem, so register them here as well.
        frag.setOnPlanPreviItemClickListener(this);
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
        int decalage = position - (NB_MONTH / 2);
        // Adding months rolls the year and clamps the day, e.g. 31 January plus one month gives
        // the last day of February.
        cal.add(GregorianCalendar.MONTH, decalage);
        return cal;
    }

    // END CALENDAR


    /**
     * Gets the fragment at the given index.
     *
     * @param index the index of the fragment to return.
     * @return the <code>FragmentCalendarMonthView</code> at the given <code>index</code>.
     */
    public FragmentCalendarMonthView getFragmentAtPosition(int index) {
        // Returns null for a position not currently instantiated.
        return fragmentMap.get(index);
    }

    // Propagates the selected plan to every instantiated month fragment
    public void setPlanPreviSelected(String clePlanPrevi) {
        // Stored so fragments built later by getItem also receive it.
        clePlanPreviSelected = clePlanPrevi;
        for(int iFragment = 0; iFragment < fragmentMap.size(); iFragment++) {
            FragmentCalendarMonthView frag = fragmentMap.valueAt(iFragment);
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

    /**
     * If the fragment is of type FilterableFragment: refresh it.
     */
    @Override
    public int getItemPosition(Object object) {
        if (object instanceof FilterableFragment) {
            FilterableFragment fil = (FilterableFragment) object;

            fil.setFilter(mFilter, showTrajet);
        }
        // POSITION_NONE makes the pager destroy and rebuild every page, so getItem recreates them
        // with the current filter and selection.
        return POSITION_NONE;
    }

    // Called when a plan is clicked in one of the month fragments
    @Override
    public void onPlanPreviClick(PlanPreviInfo PlanPreviInfo) {
        // Assumes a non-null PlanPreviInfo.
        clePlanPreviSelected = PlanPreviInfo.clePlanPrevi;
        for(int iFragment = 0; iFragment < fragmentMap.size(); iFragment++) {
            FragmentCalendarMonthView frag = fragmentMap.valueAt(iFragment);
            frag.setPlanPreviSelected(clePlanPreviSelected);
        }
    }
}
