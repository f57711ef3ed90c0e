/*
 * Shows one month page: a header row of weekday labels, a grid of days filled by
 * AdapterCalendarMonth and, below it, the list of plan entries for the selected day. The month is
 * the first day of the current month shifted by the ARG_OBJECT argument; the planning type and
 * user id also come from the arguments. Tapping a day marks it in the grid adapter and reloads the
 * list from ClassPlanPreviDataSource according to the filter. Tapping a list entry opens the
 * planning detail screen one level deeper and then informs the optional listener.
 */
package com.obtabex.etchetag.View;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obtabex.etchetag.Model.ClassPlanPreviDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Model.PlanPreviInfo;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.View.Adapters.AdapterCalendarMonth;
import com.obtabex.etchetag.View.Adapters.AdapterPlanPreviList;
import com.obtabex.etchetag.View.PlannindDetail.ActivityDetailsPlanning;
import com.obtabex.etchetag.View.PlannindDetail.DetailPlanningFragment;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class FragmentCalendarMonthView extends Fragment implements FilterableFragment {

    private static final String LOG_TAG = FragmentCalendarMonthView.class.getSimpleName();

    /**
     * Argument key for the month offset from the current month, e.g. -1 for the previous month; a
     * missing key gives 0, the current month.
     */
    public static final String ARG_OBJECT = "FragmentMonthDelta";

    private AdapterPlanPreviList adapterListPlanPrevi = null;
    private AdapterCalendarMonth adapter = null;
    private GregorianCalendar month;
    private int mFilter = 0;
    private boolean showTrajet = false;
    private int fragmentLevel = -1;
    private String TypePlanning = null;
    /**
     * Stays null when no positive user id is given, and is passed as is to the grid adapter and to
     * the queries.
     */
    private Long idUsagerServeur = null;
    private FragmentCalendarDayView.OnCalendarDayItemClickListener mOnPlanPreviItemClickListener = null;

    /**
     * Kept here so that a selection set before the list adapter exists is applied in onCreateView.
     */
    private String clePlanPreviSelected = null;



    /**
     * Seven labels for the header grid, starting on Monday.
     */
    private static final String[] calendarHeaderDays = {
            "LUN", "MAR", "MER", "JEU", "VEN", "SAM", "DIM"
    };

    /**
     * Planning type, user id and month offset are not set here; they are read from the arguments
     * in onCreateView.
     */
    public static FragmentCalendarMonthView getNewInstance(int pFilter, boolean pShowTrajet, int pFragmentLevel) {
        FragmentCalendarMonthView newFragment = new FragmentCalendarMonthView();

        newFragment.mFilter = pFilter;
        newFragment.showTrajet = pShowTrajet;
        newFragment.fragmentLevel = pFragmentLevel;

        return newFragment;
    }


    public FragmentCalendarMonthView() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_calendar_month_view, container, false);

        this.month = (GregorianCalendar) GregorianCalendar.getInstance();
        // The day is set to 1 before adding months so the result is the first of the target month;
        // from the 31st, adding one month would otherwise clamp to the last day of a shorter
        // month.
        this.month.set(GregorianCalendar.DAY_OF_MONTH, 1);

        // décalage du mois et filtres passés en paramètre
        Bundle extras = getArguments();
        if (extras != null) {
            int decalage = extras.getInt(ARG_OBJECT);
            month.add(GregorianCalendar.MONTH, decalage);

            if (extras.getString("TypePlanning") != null) {
                TypePlanning = extras.getString("TypePlanning");
            }

            if (extras.getLong("idUsagerServeur", 0) > 0) {
                idUsagerServeur = extras.getLong("idUsagerServeur");
            }

        }

        GridView gridViewHeader = (GridView) rootView.findViewById(R.id.gridviewheader);

        ArrayAdapter<String> headerAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.calendar_header_item, R.id.libelle, calendarHeaderDays);

        gridViewHeader.setAdapter(headerAdapter);

        // Récupération de toutes les infos
        adapter = new AdapterCalendarMonth(getActivity(), month, TypePlanning, mFilter, showTrajet, idUsagerServeur);

        GridView gridview = (GridView) rootView.findViewById(R.id.gridview);
        gridview.setAdapter(adapter);

        ListView listPlanPrevi = (ListView) rootView.findViewById(R.id.listPlanPrevi);
        adapterListPlanPrevi = new AdapterPlanPreviList(getActivity());

        adapterListPlanPrevi.setPlanPreviSelected(clePlanPreviSelected);
        listPlanPrevi.setAdapter(adapterListPlanPrevi);

        listPlanPrevi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListPlanPreviClick(parent, view, position, id);
            }

        });

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onCalendarItemClick(parent, v, position, id);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on each resume so that entries changed while the fragment was
        // hidden are shown.
        refreshListPlanPrevi();
    }

    /**
     * The detail screen is opened at this level plus one.
     */
    public void setFragmentLevel (int pNewLevel) {
        this.fragmentLevel = pNewLevel;

    }

    public void setPlanPreviSelected(String pClePlanPreviSelected) {
        this.clePlanPreviSelected = pClePlanPreviSelected;
        if(this.adapterListPlanPrevi != null) {
            this.adapterListPlanPrevi.setPlanPreviSelected(this.clePlanPreviSelected);
        }
    }

    public void setOnPlanPreviItemClickListener(FragmentCalendarDayView.OnCalendarDayItemClickListener pOnPlanPreviItemClickListener) {
        this.mOnPlanPreviItemClickListener = pOnPlanPreviItemClickListener;
    }



    public void onListPlanPreviClick(AdapterView<?> parent, View view, int position, long id) {
        // Null rows and mention-only rows open nothing. Otherwise clePlanPrevi is used when
        // positive, and clePlanning otherwise. If neither exists, nothing opens and the listener
        // is not called.
        PlanPreviInfo planPrevi = (PlanPreviInfo) adapterListPlanPrevi.getItem(position);
        if (planPrevi == null) { return; }

        if (planPrevi.isMentionPlanning()) {
            return;
        }

        Bundle objectBundle;

        // lancement de l'écran de détail du planning
        if(planPrevi.getClePlanPrevi() > 0){
            objectBundle = DetailPlanningFragment.createBundleWithClePlanPrevi(planPrevi.getClePlanPrevi());
        }
        else {
            if(planPrevi.getClePlanning() == null) { return; }
            objectBundle = DetailPlanningFragment.createBundleWithClePlanning(planPrevi.getClePlanning());
        }

        // The host activity must be an AppCompatActivity for this cast; the listener is notified
        // only after the detail screen is requested.
        ActivityUtility.showFragmentWithBundle(objectBundle, (AppCompatActivity) getActivity(),
                ActivityDetailsPlanning.class, DetailPlanningFragment.class, false, true, fragmentLevel+1, true);

        if(mOnPlanPreviItemClickListener != null) {
            mOnPlanPreviItemClickListener.onPlanPreviClick(planPrevi);
        }
    }

    public void onCalendarItemClick(AdapterView<?> parent, View v, int position, long id) {

        // Marks the tapped cell first, so the reload reads the newly selected day from the
        // adapter.
        adapter.setSelected(position, v);
        refreshListPlanPrevi();
    }

    /**
     * Rafraichissement de l'affichage de la liste des Planifications du jour sélectionné dans le calendrier
     */
    public void refreshListPlanPrevi() {
        Activity activity = getActivity();
        if (activity == null) {
            Log.e("etchetag", LOG_TAG + " / refreshHoursDatas - Activity null: should not happen");
            return;
        }

        Parameters parameters = Parameters.getInstance();

        // Without a selected day the list is left unchanged.
        GregorianCalendar date = adapter.getSelectedDay();
        if (date == null) {
            return;
        }



        List<PlanPreviInfo> listPlanPreviInfo = new ArrayList<>();
        ClassPlanPreviDataSource pp = new ClassPlanPreviDataSource();

        pp.open();
        // Any other filter value leaves the list empty, and that empty list is still handed to the
        // adapter, which clears the shown entries.
        switch (mFilter) {
            case FragmentPlanning.FILTER_ALL:
                listPlanPreviInfo = pp.getPlanPreviInfoByDate(date, parameters.getIdentifier(), TypePlanning, idUsagerServeur, showTrajet);
                break;
            case FragmentPlanning.FILTER_NEW: // récupérations des nouveaux depuis X jours
                GregorianCalendar laDateRecup = new GregorianCalendar();
                // Cutoff is now minus getNbDaysFilterNew days, e.g. 7 keeps only entries retrieved
                // within the last week.
                laDateRecup.add(GregorianCalendar.DAY_OF_YEAR, (parameters.getNbDaysFilterNew() * -1));
                listPlanPreviInfo = pp.getPlanPreviInfoByDateAndDateRecup(date, laDateRecup, parameters.getIdentifier(), TypePlanning, idUsagerServeur, showTrajet);
                break;
        }
        pp.close();

        adapterListPlanPrevi.setListPlanPreviInfo(listPlanPreviInfo, date);
    }

    @Override
    public void setFilter(int pFilter, boolean pShowTrajet) {
        this.mFilter = pFilter;
        this.showTrajet = pShowTrajet;
        // Before onCreateView the adapter is null, so values are only stored and are used when the
        // adapter is built.
        if (adapter != null) {
            adapter.setFilter(this.mFilter, showTrajet);
            this.refreshListPlanPrevi();
        }
    }


}
