/*
 * Shows one day of the planning in a ViewPager of day pages, with a title for the current date and
 * an optional footer of planned and done time totals for that day. onCreateView reads
 * TypePlanning, idUsagerServeur and fragment_level from the arguments. It picks the start day from
 * defaultPlanPrevi if one was set, otherwise today, and opens the pager on that plan's position or
 * on the middle page. Page selection, the previous/next buttons and setFilter update the shared
 * day, filter and showTrajet fields and recompute title and totals. setDefaultPlanPrevi and
 * setFragmentLevel only take effect if called before the view is created.
 */
package com.obtabex.etchetag.View;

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
import com.obtabex.etchetag.View.Adapters.CalendarDayPagerAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

public class FragmentCalendarDay extends Fragment implements ActivityUtility.RefreshableFragment, ViewPager.OnPageChangeListener, FilterableFragment {

    private static final String LOG_TAG = FragmentCalendarDay.class.getSimpleName();
    /**
     * 120 pages; half of it, 60, is the start page when no plan is preselected, leaving room to
     * swipe both ways.
     */
    public static final int NB_ITEM_DISPLAYED = 4*30;

    /**
     * Null until onCreateView runs, which refreshHoursDatas checks before querying.
     */
    private GregorianCalendar day;

    private ViewPager mViewPager;
    private ImageButton mBtNext;
    private ImageButton mBtPrevious;

    private CalendarDayPagerAdapter mCalendarDayPagerAdapter;

    private TextView title;
    private TextView tvHeuresPlanifiees;
    private TextView tvHeuresEffectuees;
    /**
     * Filled by ButterKnife.bind in onCreateView; the other views are looked up by hand in
     * retrieveGraphicalElements.
     */
    @BindView(R.id.footer) View mFooter;

    /**
     * When set, this gives both the day shown first and the plan highlighted in the pager.
     */
    private ClassPlanPrevi defaultPlanPrevi = null;
    private int mFilter = 0;
    private boolean showTrajet = false;
    private int fragmentLevel;

    private String TypePlanning = null;
    /**
     * Only a positive idUsagerServeur argument replaces 0; otherwise 0 is passed to the adapter
     * and the planned-hours query as is.
     */
    private Long idUsagerServeur=0L;


    public FragmentCalendarDay() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_calendar_day, container, false);
        ButterKnife.bind(this, rootView);
        retrieveGraphicalElements(rootView);
        initListeners();

        Bundle args = getArguments();
        if(args != null) {
            if(args.getString("TypePlanning")!=null){
                TypePlanning = args.getString("TypePlanning") ;
            }
            // getLong yields 0 for a missing key, so a missing or non-positive id leaves the
            // default.
            if(args.getLong("idUsagerServeur")>0){
                idUsagerServeur = args.getLong("idUsagerServeur") ;
            }
            if(args.containsKey("fragment_level")) {
                // An argument value overrides any level given earlier through setFragmentLevel.
                fragmentLevel = args.getInt("fragment_level");
            }
        }

        if(null != defaultPlanPrevi && defaultPlanPrevi.getDateDebCalendar() != null)
            day = defaultPlanPrevi.getDateDebCalendar();
        else
            day = (GregorianCalendar) GregorianCalendar.getInstance();

        //Initialise ViewPager
        if(mViewPager != null) {
            mCalendarDayPagerAdapter = new CalendarDayPagerAdapter(getChildFragmentManager(), TypePlanning, idUsagerServeur);
            // Filter values set before the view existed are handed to the new adapter here.
            mCalendarDayPagerAdapter.setFilter(mFilter, showTrajet);
            mCalendarDayPagerAdapter.setFragmentLevel(fragmentLevel);

            int pagerDefaultPageNumber = NB_ITEM_DISPLAYED/2;
            if (null != defaultPlanPrevi) {
                mCalendarDayPagerAdapter.setPlanPreviSelected(defaultPlanPrevi.getClePlanPreviString());
                // The adapter maps the plan's start date to its page, replacing the middle page.
                pagerDefaultPageNumber = mCalendarDayPagerAdapter.getPositionForDate(defaultPlanPrevi.getDateDebCalendar());
            }

            mViewPager.setAdapter(mCalendarDayPagerAdapter);
            // The adapter must be attached before the position is set; the listener is added
            // afterwards, so this first selection does not reach onPageSelected and title and
            // totals are filled by the explicit calls below.
            mViewPager.setCurrentItem(pagerDefaultPageNumber);
            mViewPager.setOnPageChangeListener(this);

            // Block swipe from going to parent
            mViewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();

                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            break;

                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);

                            break;
                    }

                    // Returning false lets the ViewPager still handle the event and scroll.
                    return false;
                }
            });
        }

        refreshCalendarTitle();
        refreshHoursDatas();

        return rootView;
    }


    private void retrieveGraphicalElements(View rootView) {
        mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
        title = (TextView) rootView.findViewById(R.id.title);
        tvHeuresPlanifiees = ((TextView) rootView.findViewById(R.id.heuresPlanifiees));
        tvHeuresEffectuees = ((TextView) rootView.findViewById(R.id.heuresEffectuees));

        mBtPrevious = (ImageButton) rootView.findViewById(R.id.btPrevious);
        mBtNext = (ImageButton) rootView.findViewById(R.id.btNext);

    }

    /**
     * The buttons are optional in the layout, so each listener is attached only if its view was
     * found.
     */
    public void initListeners() {
        if(mBtNext != null) {
            mBtNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNextDay();
                }
            });
        }
        if(mBtPrevious != null) {
            mBtPrevious.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPreviousDay();
                }
            });
        }
    }

    public void setDefaultPlanPrevi(ClassPlanPrevi newDefaultPlanPrevi) {
        defaultPlanPrevi = newDefaultPlanPrevi;
    }

    public void setFragmentLevel(int newFragmentLevel) {
        fragmentLevel = newFragmentLevel;
    }

    /**
     * Recomputes the footer: hidden when the setting is off, otherwise filled with the day's
     * planned total from ClassPlanPreviDataSource and done total from ClassPlanningDataSource,
     * each split into hours and minutes.
     */
    private void refreshHoursDatas() {
        Activity activity = getActivity();

        if(activity == null) {
            Log.e("etchetag", LOG_TAG +" / refreshHoursDatas - Activity null: should not happen");
            return;
        }

        // day and the footer only exist once the view has been created.
        if(day == null) {
            return;
        }

        Parameters parameters = Parameters.getInstance();

        // mFooter comes from a required binding, so it is set once the view exists.
        if(parameters.getAffichHeuresTotalPlanifiees()) {
            mFooter.setVisibility(View.VISIBLE);
            ClassPlanPreviDataSource pp = new ClassPlanPreviDataSource();
            pp.open();
            // The planned total is filtered by user identifier, TypePlanning, idUsagerServeur and
            // showTrajet.
            int totalPlanifie = pp.getPlanPreviCumulForDay(day, parameters.getIdentifier(), TypePlanning, idUsagerServeur, showTrajet);
            pp.close();

            // A total of 135 gives 135/60 = 2 hours and 135%60 = 15 minutes, displayed as "02h15".
            int nbHeuresPlanifiees = totalPlanifie/60;
            int nbMinutesPlanifiees = totalPlanifie%60;

            ClassPlanningDataSource p = new ClassPlanningDataSource();
            p.open();
            // The done total depends only on the day and showTrajet, not on the planning type or
            // user.
            int totalEffectue = p.getPlanningCumulForDay(day, showTrajet);
            p.close();

            int nbHeuresEffectuees = totalEffectue/60;
            int nbMinutesEffectuees = totalEffectue%60;

            // %02d pads to two digits, so 5 hours 3 minutes prints "05h03"; totals above 99 hours
            // print wider.
            String strHeuresPlanifiees = String.format(Locale.FRANCE, "H. planifiées: %02dh%02d", nbHeuresPlanifiees, nbMinutesPlanifiees);
            String strHeuresEffectuees = String.format(Locale.FRANCE, "H. effectuées: %02dh%02d", nbHeuresEffectuees, nbMinutesEffectuees);

            if(tvHeuresEffectuees != null) {
                tvHeuresEffectuees.setText(strHeuresEffectuees);
            }

            if(tvHeuresPlanifiees != null) {
                tvHeuresPlanifiees.setText(strHeuresPlanifiees);
            }
        }
        else {
            mFooter.setVisibility(View.GONE);
        }
    }

    private void refreshCalendarTitle() {
        // Day names follow the device's default locale, while the time zone comes from DateUtility
        // so the shown date matches the other date helpers.
        DateFormat dateFormat = new SimpleDateFormat("EEE dd/MM/yyyy");
        dateFormat.setTimeZone(DateUtility.getTimeZone());

        String strTitle = dateFormat.format(day.getTime());

        if(title != null){
            // The title is upper-cased with French rules, for example "LUN. 12/06/2023" style
            // text.
            title.setText(strTitle.toUpperCase(Locale.FRANCE));
        }
    }

    //Past day callback
    public void setPreviousDay(){
        int previous = mViewPager.getCurrentItem()-1;
        // Jumping without animation still fires onPageSelected when the page changes, which
        // updates day, title and totals.
        mViewPager.setCurrentItem(previous, false);
        // Makes the pager re-query its pages after the jump.
        mViewPager.getAdapter().notifyDataSetChanged();
    }

    //Next day callback
    public void setNextDay(){
        int next = mViewPager.getCurrentItem()+1;
        mViewPager.setCurrentItem(next, false);
        mViewPager.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The adapter turns the page index back into a date, the inverse of getPositionForDate
        // used at start-up.
        day = mCalendarDayPagerAdapter.getDateForPosition(position);
        refreshCalendarTitle();
        refreshHoursDatas();
    }

    @Override
    public void setFilter(int filter, boolean showTrajet){
        // Stored even before the adapter exists, so onCreateView can pass them to the adapter it
        // creates.
        this.mFilter = filter;
        this.showTrajet = showTrajet;
        if(mCalendarDayPagerAdapter != null){
            mCalendarDayPagerAdapter.setFilter(mFilter, showTrajet);
        }
        // Totals depend on showTrajet, so they are recomputed; before the view exists day is null
        // and this returns early.
        refreshHoursDatas();
    }

    @Override
    public void onSubFragmentClosed() {
        if(mCalendarDayPagerAdapter != null) {
            mCalendarDayPagerAdapter.setPlanPreviSelected(null);
        }
    }

    @Override
    public void refreshFragment() {
        refreshHoursDatas();
        if(mCalendarDayPagerAdapter != null) {
            mCalendarDayPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
