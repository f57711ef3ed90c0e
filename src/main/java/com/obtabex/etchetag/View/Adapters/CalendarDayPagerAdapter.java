/*
 * Pages through 120 calendar days, with position 60 being today, creating one
 * FragmentCalendarDayView per page with its day offset, planning type and user id as arguments.
 * fragmentMap tracks the live pages: entries are added in getItem and instantiateItem and removed
 * in destroyItem. Because of that map, a selection set from outside or clicked in any page is
 * pushed to every live page, and new pages receive the current selection when created. setFilter
 * stores the filter and forces every page to be recreated.
 */
package com.obtabex.etchetag.View.Adapters;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obtabex.etchetag.Model.PlanPreviInfo;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.View.FilterableFragment;
import com.obtabex.etchetag.View.FragmentCalendarDayView;

import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarDayPagerAdapter extends FragmentStatePagerAdapter implements FragmentCalendarDayView.OnCalendarDayItemClickListener {

	/**
	 * Keyed by pager position and holding only pages that are currently instantiated.
	 */
	private final SparseArray<FragmentCalendarDayView> fragmentMap;
	private int mFilter=0;
	private boolean showTrajet = false;
	private int fragmentLevel = -1;

    private String TypePlanning=null;
	private Long idUsagerServeur=0L;
	private String clePlanPreviSelected = null;
    
    public CalendarDayPagerAdapter(FragmentManager fm, String TypePlanning, Long idUsagerServeur) {
        super(fm);
		// Setting the default locale changes it for the whole process, not only for this adapter.
		Locale.setDefault(Locale.FRENCH);
		this.TypePlanning=TypePlanning;
		this.idUsagerServeur=idUsagerServeur;
		this.fragmentMap = new SparseArray<FragmentCalendarDayView>();
    }
	
	@Override
	public Fragment  getItem(int i) {
		int decalage;
		// Exemple pour i=0      => decalage=-60 jours
		// Exemple pour i=60     => decalage=0 jours
		// Exemple pour i=119    => decalage=59 jours
		decalage = i-60;
		Bundle args = new Bundle();
		args.putInt("FragmentDayDelta", decalage);
        args.putString("TypePlanning", this.TypePlanning);
		args.putLong("idUsagerServeur", this.idUsagerServeur);
		// The filter, showTrajet and level are fixed at creation; later setFilter calls reach
		// existing pages through getItemPosition.
		FragmentCalendarDayView fragment = FragmentCalendarDayView.getNewInstance(mFilter, showTrajet, fragmentLevel);
		fragment.setPlanPreviInfoSelected(clePlanPreviSelected);
		fragment.setOnPlanPreviItemClickListener(this);
		fragment.setArguments(args);
		fragmentMap.put(i, fragment);
		return fragment;
	}

	@Override
	public int getCount() {
		// 120 pages map to day offsets -60 through +59 around today.
		return 120;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles are numbered from 1, so position 0 is "OBJECT 1".
		return "OBJECT " + (position + 1);
	}

    @Override
    public int getItemPosition(Object object) {
        if(object instanceof FilterableFragment){
            ((FilterableFragment) object).setFilter(mFilter, showTrajet);
        }
        // Force every page to be recreated so the new filter applies
        return POSITION_NONE;

    }

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		FragmentCalendarDayView fragment = (FragmentCalendarDayView) super.instantiateItem(container, position);
		// Pages restored from saved state bypass getItem, so they are registered here as well.
		fragment.setOnPlanPreviItemClickListener(this);
		fragmentMap.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		fragmentMap.remove(position);
	}
	
	// Retourne la date pour une position (position 60 => aujourd'hui, position 0 => aujourd'hui-60 jours, position 119 => aujourd'hui+59 jours)
	public GregorianCalendar getDateForPosition(int position) {
		// Starts from the current date and time and moves only the day; adding to DAY_OF_YEAR
		// rolls over month and year, so position 61 is tomorrow.
		GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance();
		int decalage = position-60;
		cal.add(GregorianCalendar.DAY_OF_YEAR, decalage);
		return cal;
	}
	
	// Retourne la position dans cet adapter en fonction de la date
	public int getPositionForDate(GregorianCalendar date) {
		GregorianCalendar today = (GregorianCalendar) GregorianCalendar.getInstance();
		// The result is not clamped, so a date beyond the 120-day range gives a position outside
		// 0..119.
		long decalage = DateUtility.getGregorianCalendarDaysBetween(date, today);
		return (int)decalage+60;
	}
	
	public FragmentCalendarDayView getFragmentAtPosition(int i) {
		// Returns null for a position whose page is not currently instantiated.
		return fragmentMap.get(i);
	}

	public void setPlanPreviSelected(String planPreviInfoCle) {
		this.clePlanPreviSelected = planPreviInfoCle;
		// Only live pages are updated; pages created later read clePlanPreviSelected in getItem.
		for (int i=0; i<fragmentMap.size(); i++) {
			FragmentCalendarDayView fcdv = fragmentMap.valueAt(i);
			fcdv.setPlanPreviInfoSelected(planPreviInfoCle);
		}
		
	}

	public void setFilter(int i, boolean showTrajet) {
		this.mFilter = i;
		this.showTrajet = showTrajet;
        // notifyDataSetChanged makes the pager call getItemPosition for each page, which applies
        // the filter and returns POSITION_NONE.
        notifyDataSetChanged();
	}

	public void setFragmentLevel(int fragmentLevel) {
		// Only pages created after this call receive the new level.
		this.fragmentLevel = fragmentLevel;
	}

	@Override
	public void onPlanPreviClick(PlanPreviInfo planPreviInfo) {
		// A null click clears the selection on every live page.
		if (planPreviInfo != null)
			clePlanPreviSelected = planPreviInfo.clePlanPrevi;
		else
			clePlanPreviSelected = null;
		for (int i=0; i<fragmentMap.size(); i++) {
			FragmentCalendarDayView fcdv = fragmentMap.valueAt(i);
			fcdv.setPlanPreviInfoSelected(clePlanPreviSelected);
		}
	}

}
