/*
 * Shows a month calendar as a ViewPager of month pages from CalendarMonthPagerAdapter, with a
 * title naming the displayed month and an optional footer of planned and worked hour totals.
 * onCreateView reads the planning type, user id and level from the arguments. It configures the
 * adapter with the filter and default selection, and starts the pager on its middle position.
 * Every page change, whether by swipe or by the previous/next buttons, goes through
 * onPageSelected, which takes the month from the adapter and redraws the title and the footer. The
 * host uses setFilter, refreshFragment and onSubFragmentClosed to push new filters, reload data or
 * clear the selection.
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
import com.obtabex.etchetag.View.Adapters.CalendarMonthPagerAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

public class FragmentCalendarMonth extends Fragment implements ActivityUtility.RefreshableFragment, ViewPager.OnPageChangeListener, FilterableFragment {

    /**
     * Used to choose the pager's starting page: 50 / 2 = 25, which leaves positions on both sides
     * for earlier and later months.
     */
    public static final int NB_ITEM_DISPLAYED = 50;

    private static final String LOG_TAG = FragmentCalendarMonth.class.getSimpleName();

    private TextView title, tvHeuresPlanifiees, tvHeuresEffectuees;

    @BindView(R.id.footer) View mFooter;

    /**
     * Month read by the title and the footer totals; it starts as the current date and is then
     * replaced by the adapter's date for each selected page.
     */
    private GregorianCalendar month;

    private CalendarMonthPagerAdapter mCalendarMonthPagerAdapter;
    private ViewPager mViewPager;

    private ClassPlanPrevi defaultPlanPrevi = null;
    private int mFilter = 0;
    private boolean showTrajet = false;
    private int fragmentLevel = -1;
    private String TypePlanning = null;
    /**
     * Stays 0 unless a positive id is found in the arguments.
     */
    private Long idUsagerServeur = 0L;
    private ImageButton mBtNext;
    private ImageButton mBtPrevious;

    /**
     * Filter, trajet flag, level and default plan are set directly on the fields. An explicit
     * fragment_level argument read in onCreateView replaces the level given here.
     */
    public static FragmentCalendarMonth getNewInstance(int filter, int fragmentLevel, boolean showTrajet, ClassPlanPrevi defaultPlanPrevi) {
        FragmentCalendarMonth newFragment = new FragmentCalendarMonth();

        newFragment.mFilter = filter;
        newFragment.showTrajet = showTrajet;
        newFragment.fragmentLevel = fragmentLevel;
        newFragment.defaultPlanPrevi = defaultPlanPrevi;

        return newFragment;
    }

    public FragmentCalendarMonth() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_calendar_month, container, false);
        ButterKnife.bind(this, rootView);

        Bundle extras = getArguments();
        if (extras != null) {
            if (extras.getString("TypePlanning") != null) {
                TypePlanning = extras.getString("TypePlanning");
            }
            // getLong returns 0 for a missing key, so only a positive id replaces the default.
            if (extras.getLong("idUsagerServeur") > 0) {
                idUsagerServeur = extras.getLong("idUsagerServeur");
            }
            if(extras.containsKey("fragment_level")) {
                fragmentLevel = extras.getInt("fragment_level");
            }
        }

        title = (TextView) rootView.findViewById(R.id.title);

        tvHeuresPlanifiees = (TextView) rootView.findViewById(R.id.heuresPlanifiees);
        tvHeuresEffectuees = (TextView) rootView.findViewById(R.id.heuresEffectuees);

        // The adapter is fully configured here, with type, user id, filter, level and any
        // preselected plan, before it is attached to the pager below.
        mCalendarMonthPagerAdapter = new CalendarMonthPagerAdapter(getChildFragmentManager(), TypePlanning, idUsagerServeur);
        mCalendarMonthPagerAdapter.setFilter(this.mFilter, this.showTrajet);
        mCalendarMonthPagerAdapter.setFragmentLevel(fragmentLevel);

        if(this.defaultPlanPrevi != null) {
            mCalendarMonthPagerAdapter.setPlanPreviSelected(defaultPlanPrevi.getClePlanPreviString());
        }

        mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
        mViewPager.setAdapter(mCalendarMonthPagerAdapter);
        // initialisation au milieu des NB_ITEM_DISPLAYED positions
        mViewPager.setCurrentItem(NB_ITEM_DISPLAYED / 2);
        mViewPager.setOnPageChangeListener(this);

        // On touch down the parent is asked not to intercept, so an enclosing scrolling view
        // cannot take over the swipe, and on touch up it may intercept again. Returning false
        // still lets the pager handle the event itself.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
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

        // The title and footer are first drawn for the current date; the next page selection
        // replaces month with the adapter's date.
        month = (GregorianCalendar) GregorianCalendar.getInstance();
        refreshCalendarTitle();
        refreshHoursDatas();

        mBtPrevious = (ImageButton) rootView.findViewById(R.id.btPrevious);
        mBtNext = (ImageButton) rootView.findViewById(R.id.btNext);

        mBtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNextMonth();
            }
        });

        mBtPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPreviousMonth();
            }
        });

        return rootView;
    }

    private void refreshCalendarTitle() {
        // Set the zone date du titre selon le mois à afficher
        DateFormat dateFormat = new SimpleDateFormat("MMMM yyyy");
        dateFormat.setTimeZone(DateUtility.getTimeZone());
        String strTitle = dateFormat.format(month.getTime());
        title.setText(strTitle.toUpperCase(Locale.FRANCE));
    }

    /**
     * Called from onCreateView, page changes, setFilter and refreshFragment. It returns early when
     * the fragment has no activity. Otherwise the footer is hidden, or it is shown with both
     * monthly totals.
     */
    private void refreshHoursDatas() {
        Activity activity = getActivity();
        if (activity == null) {
            Log.e("etchetag", LOG_TAG + " / refreshHoursDatas - Activity null: should not happen");
            return;
        }

        Parameters parameters = Parameters.getInstance();
        // affichage ou non du footer selon preferences
        if(parameters.getAffichHeuresTotalPlanifiees()) {
            mFooter.setVisibility(View.VISIBLE);
            // Calcul des heures totales de planifications pour le mois
            ClassPlanPreviDataSource pp = new ClassPlanPreviDataSource();
            pp.open();
            int totalPlanifie = pp.getPlanPreviCumulForMonth(month, parameters.getIdentifier(), TypePlanning, idUsagerServeur, showTrajet);
            pp.close();
            // Totals are split as minutes into hours and minutes, e.g. 135 gives 2 and 15, shown
            // as "02h15".
            int nbHeuresPlanifiees = totalPlanifie/60;
            int nbMinutesPlanifiees = totalPlanifie%60;

            // Calcul des heures totales effectuées pour le mois
            ClassPlanningDataSource p = new ClassPlanningDataSource();
            p.open();
            int totalEffectue = p.getPlanningCumulForMonth(month, showTrajet);
            p.close();
            int nbHeuresEffectuees = totalEffectue/60;
            int nbMinutesEffectuees = totalEffectue%60;

            // Affichage dans les 2 textview du footer
            String strHeuresPlanifiees = String.format(Locale.FRANCE, "H. planifiées: %02dh%02d", nbHeuresPlanifiees, nbMinutesPlanifiees);
            String strHeuresEffectuees = String.format(Locale.FRANCE, "H. effectuées: %02dh%02d", nbHeuresEffectuees, nbMinutesEffectuees);
            tvHeuresEffectuees.setText(strHeuresEffectuees);
            tvHeuresPlanifiees.setText(strHeuresPlanifiees);
        } else {
            mFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Affichage du mois précédent
     */
    public void setPreviousMonth() {
        // Switches without smooth scrolling. The resulting page selection reaches onPageSelected,
        // which updates month, the title and the footer.
        int previous = mViewPager.getCurrentItem()-1;
        mViewPager.setCurrentItem(previous, false);
    }

    /**
     * Affichage du mois suivant
     */
    public void setNextMonth() {
        int next = mViewPager.getCurrentItem()+1;
        mViewPager.setCurrentItem(next, false);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int pos) {
        // The month is taken from the adapter for this position rather than counted here, so the
        // title and totals match the page shown.
        month = mCalendarMonthPagerAdapter.getDateForPosition(pos);
        refreshCalendarTitle();
        refreshHoursDatas();

    }


    @Override
    public void setFilter(int pFilter, boolean pShowTrajet) {
        // Values are kept even before the view exists; onCreateView then passes them to the new
        // adapter, and the footer is recomputed only once the adapter exists.
        this.showTrajet = pShowTrajet;
        this.mFilter = pFilter;
        if (mCalendarMonthPagerAdapter != null) {
            mCalendarMonthPagerAdapter.setFilter(this.mFilter, this.showTrajet);
            refreshHoursDatas();
        }
    }

    @Override
    public void onSubFragmentClosed() {
        if (mCalendarMonthPagerAdapter != null) {
            // Once a sub-screen closes, the highlighted plan is cleared in the adapter.
            mCalendarMonthPagerAdapter.setPlanPreviSelected(null);
        }
    }

    @Override
    public void refreshFragment() {
        // Reloads the footer totals and asks the pager adapter to refresh its pages.
        refreshHoursDatas();
        if (mCalendarMonthPagerAdapter != null) {
            mCalendarMonthPagerAdapter.notifyDataSetChanged();
        }
    }
}
