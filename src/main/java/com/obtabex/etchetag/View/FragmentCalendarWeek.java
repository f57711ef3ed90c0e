/*
 * Shows a swipeable week calendar: a ViewPager of NB_ITEM_DISPLAYED week pages opened on the
 * middle page, a title with the week's Monday and Sunday dates, and a footer with planned and
 * worked hours. The field week holds a date in the week now shown. onPageSelected replaces it from
 * the pager adapter, and refreshCalendarTitle and refreshHoursDatas both read it, so it must be
 * updated before they run. Filter, trip and level values from getNewInstance or setFilter are kept
 * in fields, given to the adapter when it is built, and forwarded straight to it afterwards. The
 * previous and next buttons move the pager one page, which runs the same page-selected path.
 */
package com.obtabex.etchetag.View;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtabex.etchetag.Model.ClassPlanPrevi;
import com.obtabex.etchetag.Model.ClassPlanPreviDataSource;
import com.obtabex.etchetag.Model.ClassPlanningDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.View.Adapters.CalendarWeekPagerAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class FragmentCalendarWeek extends Fragment
        implements ActivityUtility.RefreshableFragment, ViewPager.OnPageChangeListener, FilterableFragment {

    private static final String LOG_TAG = FragmentCalendarWeek.class.getSimpleName();
    /**
     * Number of week pages in the pager; the pager opens on page 104 / 2 = 52, leaving 52 pages
     * before it and 51 after it.
     */
    public static final int NB_ITEM_DISPLAYED = 104;
    private CalendarWeekPagerAdapter mCalendarWeekPagerAdapter;
    private TextView tvHeuresPlanifiees;
    private TextView tvHeuresEffectuees;
    private TextView title;
    /**
     * Date inside the displayed week, replaced on every page change and read by both the title and
     * the hours refresh.
     */
    private GregorianCalendar week;
    private ViewPager mViewPager;
    private ImageButton mBtPrevious;
    private ImageButton mBtNext;
    private int mFilter = 0;
    private boolean showTrajet = false;
    private int fragmentLevel = -1;
    private String TypePlanning = null;
    private Long idUsagerServeur = 0L;
    private ClassPlanPrevi defaultPlanPrevi = null;
    @BindView(R.id.footer) View mFooter;

    /**
     * Values are written straight into fields, not into the argument bundle; onCreateView hands
     * them to the pager adapter, while TypePlanning, idUsagerServeur and fragment_level come from
     * getArguments instead.
     */
    public static FragmentCalendarWeek getNewInstance( int filter, int fragmentLevel, boolean showTrajet, ClassPlanPrevi defaultPlanPrevi ) {
        FragmentCalendarWeek fragment = new FragmentCalendarWeek();
        fragment.mFilter = filter;
        fragment.showTrajet = showTrajet;
        fragment.fragmentLevel = fragmentLevel;
        fragment.defaultPlanPrevi = defaultPlanPrevi;
        return fragment;
    }

    public FragmentCalendarWeek() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_calendar_week, container, false);
        ButterKnife.bind( this, rootView );

        week = (GregorianCalendar) GregorianCalendar.getInstance();
        Bundle args = getArguments();

        if (args != null) {
            if( args.getString("TypePlanning") != null )
                TypePlanning = args.getString("TypePlanning");
            // getLong yields 0 when the key is missing, so the default 0L stays unless a positive
            // id was given.
            if( args.getLong("idUsagerServeur") > 0 )
                idUsagerServeur = args.getLong("idUsagerServeur");
            // An explicit fragment_level argument overrides the level passed to getNewInstance.
            if( args.containsKey("fragment_level") )
                fragmentLevel = args.getInt("fragment_level");
        }
        week = (GregorianCalendar) GregorianCalendar.getInstance();
        mCalendarWeekPagerAdapter = new CalendarWeekPagerAdapter( getChildFragmentManager(), TypePlanning, idUsagerServeur );
        mCalendarWeekPagerAdapter.setFilter( mFilter, showTrajet );
        mCalendarWeekPagerAdapter.setFragmentLevel(fragmentLevel);
        // Preselects the given plan entry, by its key string, in the pager pages.
        if( defaultPlanPrevi != null )
            mCalendarWeekPagerAdapter.setPlanPreviSelected( defaultPlanPrevi.getClePlanPreviString() );

        mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
        mViewPager.setAdapter(mCalendarWeekPagerAdapter);
        // Opening on the middle page lets the user swipe in both directions; with 104 pages this
        // is page 52.
        mViewPager.setCurrentItem( NB_ITEM_DISPLAYED / 2 );
        mViewPager.setOnPageChangeListener(this);

        // empêche le parent d'intercepter les événements tactiles pendant un geste sur le calendrier
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch( View v, MotionEvent event ) {
                // ACTION_DOWN stops ancestors from taking over the gesture and ACTION_UP gives it
                // back; returning false leaves the event to the ViewPager's own swipe handling.
                switch (event.getAction() ) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });

        title = (TextView) rootView.findViewById(R.id.title);
        tvHeuresPlanifiees = (TextView) rootView.findViewById(R.id.heuresPlanifiees);
        tvHeuresEffectuees = (TextView) rootView.findViewById(R.id.heuresEffectuees);

        // Both refreshes read week and the text views found just above, so they must run after
        // those are assigned.
        refreshCalendarTitle();
        refreshHoursDatas();

        mBtPrevious = (ImageButton) rootView.findViewById(R.id.btPrevious);
        mBtNext = (ImageButton) rootView.findViewById(R.id.btNext);

        mBtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNextWeek();
            }
        });

        mBtPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                setPreviousWeek();
            }
        });

        return rootView;
    }

    private void refreshHoursDatas() {
        Activity activity = getActivity();
        // Without an attached activity nothing is queried or shown, and the footer keeps its
        // previous state.
        if( activity == null ) {
            Log.e( "etchetag" , LOG_TAG + " / refreshHoursDatas - Activity null: should not happen");
            return;
        }

        Parameters parameters = Parameters.getInstance();
        // The setting decides whether the footer appears at all; when it is off, no database query
        // runs.
        if( parameters.getAffichHeuresTotalPlanifiees() ) {
            mFooter.setVisibility(View.VISIBLE);
            ClassPlanPreviDataSource pp = new ClassPlanPreviDataSource();
            // Each data source is opened for its single weekly total and closed right after the
            // query.
            pp.open();
            int totalPlanifie = pp.getPlanPreviCumulForWeek(week, parameters.getIdentifier(), TypePlanning, idUsagerServeur, showTrajet);
            pp.close();

            // Totals are in minutes: 135 gives 135 / 60 = 2 and 135 % 60 = 15, shown as 02h15;
            // past 99 hours %02d just prints more digits, such as 100h05.
            int nbHeuresPlanifiees = totalPlanifie / 60;
            int nbMinutesPlanifiees = totalPlanifie % 60;

            ClassPlanningDataSource p = new ClassPlanningDataSource();
            p.open();
            int totalEffectue = p.getPlanningCumulForWeek( week, showTrajet );
            p.close();

            int nbHeuresEffectuees = totalEffectue / 60;
            int nbMinutesEffectuees = totalEffectue % 60;

            String strHeuresPlanifiees = String.format(Locale.FRANCE, "H. planifiées: %02dh%02d", nbHeuresPlanifiees, nbMinutesPlanifiees );
            String strHeuresEffectuees = String.format(Locale.FRANCE, "H. effectuées: %02dh%02d", nbHeuresEffectuees, nbMinutesEffectuees );

            tvHeuresEffectuees.setText(strHeuresEffectuees);
            tvHeuresPlanifiees.setText(strHeuresPlanifiees);
        } else
            mFooter.setVisibility(View.GONE);
    }


    /* Affiche le titre du calendrier */
    @SuppressLint("SimpleDateFormat")
    private void refreshCalendarTitle() {
        DateFormat dateFormat = new SimpleDateFormat("dd/MM");
        dateFormat.setTimeZone(DateUtility.getTimeZone());
        // Clones are moved to Monday and Sunday so that week itself keeps the date the pages and
        // hours rely on.
        GregorianCalendar dateDebut = (GregorianCalendar) week.clone();
        GregorianCalendar dateFin = (GregorianCalendar) week.clone();
        dateDebut.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        dateFin.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        String strDateDebut = dateFormat.format(dateDebut.getTime());
        String strDateFin = dateFormat.format(dateFin.getTime());

        title.setText("Du " + strDateDebut + " au " + strDateFin);
    }

    /**
     * Moves one page without animation; the pager then calls onPageSelected, which updates week,
     * title and hours. ViewPager clamps the index, so on the first page nothing moves.
     */
    public void setPreviousWeek() {
        int previous = mViewPager.getCurrentItem() - 1;
        mViewPager.setCurrentItem(previous, false);
    }

    /**
     * Same path as setPreviousWeek in the other direction; on the last page the clamped index
     * leaves the page unchanged.
     */
    public void setNextWeek() {
        int next = mViewPager.getCurrentItem() + 1;
        mViewPager.setCurrentItem(next, false);
    }

    @Override
    public void onPageSelected( int position ){
        FragmentCalendarWeekView fcwv;
        // The adapter maps the page index to its week date; this has to come before the title and
        // hours refresh below, which read week.
        week = mCalendarWeekPagerAdapter.getDateForPosition( position );

        fcwv = mCalendarWeekPagerAdapter.getFragmentAtPosition( position );

        // The newly shown page drops any selection and closes its popup; the adapter may return
        // null when it holds no fragment for that index.
        if( fcwv != null)
            fcwv.deselect();
        refreshCalendarTitle();
        refreshHoursDatas();
    }

    /* Implémentation de l'interface FilterableFragment */
    @Override
    public void setFilter( int filter, boolean showTrajet ) {
        // Values are kept even before the view exists so onCreateView can pass them on; once the
        // adapter exists it is updated and the footer recomputed, since the trip flag is part of
        // both weekly totals.
        mFilter = filter;
        this.showTrajet = showTrajet;
        if( mCalendarWeekPagerAdapter != null ) {
            mCalendarWeekPagerAdapter.setFilter( mFilter, this.showTrajet);
            refreshHoursDatas();
        }
    }

    @Override
    public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged( int state ) {}

    @Override
    public void onSubFragmentClosed() {
        // Clears the selected entry key in the pager adapter; does nothing before the view has
        // been created.
        if( mCalendarWeekPagerAdapter != null )
            mCalendarWeekPagerAdapter.setPlanPreviSelected( null );
    }

    /* Implémentation de l'interface RefreshableFragment */
    @Override
    public void refreshFragment() {
        // Recomputes the footer totals, then makes the pager rebuild its pages from the data.
        refreshHoursDatas();
        if( mCalendarWeekPagerAdapter != null )
            mCalendarWeekPagerAdapter.notifyDataSetChanged();
    }

}
