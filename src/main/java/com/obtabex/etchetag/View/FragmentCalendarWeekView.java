/*
 * Shows one week of planning as a grid: a header row of day labels above a GridView filled by
 * AdapterCalendarWeek for the week offset given in the arguments. Tapping an item opens a
 * CalendarPopupWindow at the item's centre and remembers its key; when the popup closes, that key
 * goes to the registered click listener if the popup was tapped inside, otherwise the adapter
 * drops the pre-selection. Filter, level and selected key come from getNewInstance, survive
 * recreation through the saved-state bundle and are handed to the adapter and popup in
 * onCreateView.
 */
package com.obtabex.etchetag.View;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obtabex.etchetag.Model.PlanPreviInfo;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.Adapters.AdapterCalendarWeek;
import com.obtabex.etchetag.View.CustomViews.CalendarPopupWindow;
import com.obtabex.etchetag.View.CustomViews.CalendarWeekEventListener;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class FragmentCalendarWeekView extends Fragment
						implements CalendarWeekEventListener, PopupWindow.OnDismissListener, FilterableFragment {

	/**
	 * Argument key for the signed number of weeks this page is shifted from the current date.
	 */
	public static final String ARG_OBJECT = "FragmentWeekDelta";
	private CalendarPopupWindow calendarPopupWindow;
	private AdapterCalendarWeek adapter;
	private GridView gridView;
	private GregorianCalendar week;
	private View rootView;
	/**
	 * Eight header cells: one blank cell followed by the seven days from Monday to Sunday.
	 */
	private static final String[] calendarHeaderDays = { "", "LUN", "MAR", "MER", "JEU", "VEN", "SAM", "DIM" };
	private ScrollView scrollView;
	private OnCalendarWeekItemClickListener mOnCalendarWeekItemClickListener = null;
	private int mFilter = 0;
	private boolean showTrajet = false;
	private int fragmentLevel = -1;
	private String TypePlanning = null;
	private Long idUsagerServeur = null;
	/**
	 * Key of the last tapped entry, held until the popup closes; separate from
	 * clePlanPreviSelected, the confirmed selection given to the adapter.
	 */
	private String clePlanPreviPreSelected = null;

	private String clePlanPreviSelected = null;

	public static FragmentCalendarWeekView getNewInstance( int filter, int fragmentLevel, boolean showTrajet, String clePlanPreviSelected ) {
		FragmentCalendarWeekView fragment = new FragmentCalendarWeekView();
		fragment.mFilter = filter;
		fragment.showTrajet = showTrajet;
		fragment.fragmentLevel = fragmentLevel;
		fragment.clePlanPreviSelected = clePlanPreviSelected;
		return fragment;
	}

	/**
	 * Clears the adapter's highlight and closes an open popup; the null checks allow calls before
	 * the view is built.
	 */
	public void deselect() {
		if( adapter != null )
			adapter.deselect();
		if( calendarPopupWindow != null )
			calendarPopupWindow.dismiss();
	}


	/* Cycle de vie */
	public FragmentCalendarWeekView() {}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// On recreation the saved values replace those set by getNewInstance, which are plain
		// fields rather than arguments.
		if( savedInstanceState != null ) {
			mFilter = savedInstanceState.getInt( "mFilter", mFilter );
			showTrajet = savedInstanceState.getBoolean( "showTrajet", showTrajet );
			fragmentLevel = savedInstanceState.getInt( "fragmentLevel", fragmentLevel );
			clePlanPreviSelected = savedInstanceState.getString( "clePlanPreviSelected", clePlanPreviSelected );
		}
	}

	@Override
	public void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );
		outState.putInt( "mFilter", mFilter );
		outState.putBoolean( "showTrajet", showTrajet );
		outState.putInt( "fragmentLevel", fragmentLevel );
		outState.putString( "clePlanPreviSelected", clePlanPreviSelected );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		rootView = inflater.inflate(R.layout.fragment_calendar_week_view, container, false);

		week = (GregorianCalendar) GregorianCalendar.getInstance();
		Bundle args = getArguments();

        if( args != null ){
			// getInt yields 0 when the key is missing, so the page then shows the current week; an
			// offset of -2 moves it two weeks back.
			int decalage = args.getInt(ARG_OBJECT);
            week.add( Calendar.WEEK_OF_YEAR, decalage );

			if( args.getString("TypePlanning") != null )
				TypePlanning = args.getString("TypePlanning");

			if( args.getLong("idUsagerServeur", 0) > 0 )
				idUsagerServeur = args.getLong("idUsagerServeur");
		}

		AppCompatActivity activity = ((AppCompatActivity)getActivity());

		calendarPopupWindow = new CalendarPopupWindow( activity );
		calendarPopupWindow.setFragmentLevel( fragmentLevel );
		calendarPopupWindow.setOnDismissListener( this );


        GridView gridViewHeader = (GridView) rootView.findViewById(R.id.gridview_header);

        ArrayAdapter<String> mArrayAdapter =
                new ArrayAdapter<>(getActivity(),
                        R.layout.calendar_header_item,
                        R.id.libelle, calendarHeaderDays);
        gridViewHeader.setAdapter(mArrayAdapter);


        // The adapter needs the shifted week and the selected key, so it is built only after the
        // arguments are read; the stored filter is applied right after.
        adapter = new AdapterCalendarWeek(getActivity(), week, TypePlanning, idUsagerServeur, clePlanPreviSelected);
		adapter.setFilter( mFilter, showTrajet );
		adapter.setCalendarWeekEventListener(this);

        gridView = (GridView) rootView.findViewById(R.id.grid_view_week );

		gridView.setAdapter(adapter);

		//pour supprimer la scrollBar verticale
		gridView.setVerticalScrollBarEnabled(false);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the day data on every resume, not only when the view is created.
		adapter.refreshDays();
		scrollView = (ScrollView) rootView.findViewById(R.id.scroll );

		// Posted so the scroll runs after layout; 224 dp becomes 448 px at density 2. Any failure,
		// such as the fragment being detached by the time this runs, is swallowed.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				try {
					// Défilement initial de 224 dp
					float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 224, getResources().getDisplayMetrics());
					scrollView.scrollTo(0, (int) px);
				} catch (Exception e) {
				}
			}
		});
	}

	/* callback du CalendarWeekEventListener */
	@Override
	public void onCalendarWeekItemClicked( PlanPreviInfo ppi, View v ) {
		// The popup is anchored at the centre of the tapped view on screen: a view at (100, 400)
		// sized 80 by 60 gives (140, 430). A null ppi keeps the previous pre-selected key.
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		if( ppi != null )
			clePlanPreviPreSelected = ppi.clePlanPrevi;
		calendarPopupWindow.showPlanPreviInfoAtPosition( rootView, location[0] + (v.getWidth() / 2), location[1] + v.getHeight() / 2, ppi );
	}


	@Override
	public void onDismiss() {
		// A tap inside the popup confirms the pre-selected key to the listener; any other
		// dismissal cancels the adapter's pre-selection.
		if( calendarPopupWindow.hasBeenClickedInside() ) {
			if( mOnCalendarWeekItemClickListener != null )
				mOnCalendarWeekItemClickListener.onPlanPreviClick(clePlanPreviPreSelected);
		}
		else
			adapter.cancelPreSelection();
	}

	public interface OnCalendarWeekItemClickListener {
		void onPlanPreviClick(String clePlanPrevi);
	}

	public void setOnCalendarWeekItemClickListener( OnCalendarWeekItemClickListener listener ) {
		this.mOnCalendarWeekItemClickListener = listener;
	}

	/**
	 * Makes the key the confirmed selection and forgets any pending one; the adapter is created in
	 * onCreateView, so this must be called after it.
	 */
	public void setPlanPreviSelected( String clePlanPreviSelected  ) {
		this.clePlanPreviSelected = clePlanPreviSelected;
		clePlanPreviPreSelected = null;

		adapter.setPlanPreviSelected( this.clePlanPreviSelected );
	}

	/* Implémentation de l'interface FilterableFragment */
	@Override
	public void setFilter( int filter, boolean showTrajet ) {
		// Stored for onCreateView and saved state, and pushed to the adapter only once it exists.
		mFilter = filter;
		this.showTrajet = showTrajet;
		if( adapter != null )
			adapter.setFilter( mFilter, this.showTrajet );
	}
}
