/*
 * Lists the planning entries of one day, the day being today shifted by the FragmentDayDelta
 * argument; each page of the day pager is one instance. The list is loaded from
 * ClassPlanPreviDataSource in onResume and again whenever setFilter runs after the view exists.
 * The filter chooses between every entry of the day and only those matching a cutoff set
 * getNbDaysFilterNew days back. Filter, trajet flag and level come from getNewInstance and are
 * kept across recreation through the saved state. Tapping an entry opens its planning detail one
 * level deeper and then notifies an optional listener; the trajet button opens the route screen
 * for the same day.
 */
package com.obtabex.etchetag.View;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obtabex.etchetag.Model.ClassPlanPreviDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Model.PlanPreviInfo;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.View.Adapters.AdapterPlanPreviList;
import com.obtabex.etchetag.View.PlannindDetail.ActivityDetailsPlanning;
import com.obtabex.etchetag.View.PlannindDetail.DetailPlanningFragment;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class FragmentCalendarDayView extends Fragment implements AdapterView.OnItemClickListener, FilterableFragment {

    /**
     * Argument key holding the day offset from today.
     */
    public static final String ARG_OBJECT = "FragmentDayDelta";
    private static final String LOG_TAG = FragmentCalendarDayView.class.getSimpleName();
    private GregorianCalendar day;
    private AdapterPlanPreviList adapterListPlanPrevi;
    private Button btTrajet;

    private int mFilter = 0;
    private boolean showTrajet = false;
    /**
     * Detail screens open at fragmentLevel+1, so the default of -1 opens them at level 0.
     */
    private int fragmentLevel = -1;

    private String TypePlanning = null;
    /**
     * Stays null unless the arguments carry a positive id, and is passed to the queries as is.
     */
    private Long idUsagerServeur=null;

    public interface OnCalendarDayItemClickListener {
        public void onPlanPreviClick(PlanPreviInfo planPrevi);
    }

    private OnCalendarDayItemClickListener mOnPlanPreviItemClickListener = null;

    /**
     * Kept so a selection made before onCreateView still reaches the adapter once it is created.
     */
    private String clePlanPreviSelected = null;

    /**
     * Values go into fields rather than arguments; onSaveInstanceState and onCreate carry them
     * through recreation by the system.
     */
    public static FragmentCalendarDayView getNewInstance(int filter, boolean showTrajet, int level) {
        FragmentCalendarDayView fragment = new FragmentCalendarDayView();
        fragment.mFilter = filter;
        fragment.showTrajet = showTrajet;
        fragment.fragmentLevel = level;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved values win, and the current field values act as defaults for missing keys.
        if (savedInstanceState != null) {
            mFilter = savedInstanceState.getInt("mFilter", mFilter);
            showTrajet = savedInstanceState.getBoolean("showTrajet", showTrajet);
            fragmentLevel = savedInstanceState.getInt("fragmentLevel", fragmentLevel);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mFilter", mFilter);
        outState.putBoolean("showTrajet", showTrajet);
        outState.putInt("fragmentLevel", fragmentLevel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_calendar_day_view, container, false);

        Bundle args = getArguments();
        // The base date is the moment the view is built, so the offset is counted from that day.
        day = (GregorianCalendar) GregorianCalendar.getInstance();

        if(args != null) {
            // Offset in days from today
            int decalage = args.getInt(ARG_OBJECT);
            // An offset of -2 gives two days before today; add also carries across year
            // boundaries.
            day.add(GregorianCalendar.DAY_OF_YEAR, decalage);
            if(args.getString("TypePlanning")!=null){
                TypePlanning = args.getString("TypePlanning") ;
            }
            // The 0 default means a missing id leaves idUsagerServeur null.
            if(args.getLong("idUsagerServeur",0)>0){
                idUsagerServeur = args.getLong("idUsagerServeur") ;
            }

            Log.v("etchetag", "args "+args);
        }

        ListView listPlanPrevi = (ListView) rootView.findViewById(R.id.listPlanPrevi);
        adapterListPlanPrevi = new AdapterPlanPreviList(getActivity());
        adapterListPlanPrevi.setPlanPreviSelected(clePlanPreviSelected);
        listPlanPrevi.setAdapter(adapterListPlanPrevi);
        listPlanPrevi.setOnItemClickListener(this);
        btTrajet=(Button)rootView.findViewById(R.id.btTrajets);
        btTrajet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtTrajetClick(v);
            }
        });

        return rootView;
    }

    public void setOnPlanPreviItemClickListener(OnCalendarDayItemClickListener listener) {
        mOnPlanPreviItemClickListener = listener;
    }

    public void setPlanPreviInfoSelected(String clePlanPreviSelected) {
        this.clePlanPreviSelected = clePlanPreviSelected;
        if(adapterListPlanPrevi != null)
            adapterListPlanPrevi.setPlanPreviSelected(clePlanPreviSelected);
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshPlanPreviList();
    }

    private void refreshPlanPreviList() {
        Activity activity = getActivity();

        if(activity == null) {
            Log.e("etchetag", LOG_TAG +" / refreshHoursDatas - Activity null: should not happen");
            return;
        }

        Parameters parameters = Parameters.getInstance();

        ClassPlanPreviDataSource pp = new ClassPlanPreviDataSource();
        pp.open();
        List<PlanPreviInfo> listPlanPreviInfo = new ArrayList<PlanPreviInfo>();

        // Any filter value other than these two leaves the list empty.
        switch(mFilter) {
            case FragmentPlanning.FILTER_NEW:
                GregorianCalendar laDateRecup  = new GregorianCalendar();
                // With getNbDaysFilterNew at 7 the cutoff is the current time minus 7 days.
                laDateRecup.add(GregorianCalendar.DAY_OF_YEAR, parameters.getNbDaysFilterNew() * -1);
                listPlanPreviInfo = pp.getPlanPreviInfoByDateAndDateRecup(day, laDateRecup, parameters.getIdentifier(), TypePlanning, idUsagerServeur, showTrajet);
                break;
            case FragmentPlanning.FILTER_ALL:
                listPlanPreviInfo = pp.getPlanPreviInfoByDate(day, parameters.getIdentifier(), TypePlanning, idUsagerServeur, showTrajet);
                break;
        }

        pp.close();

        // The day goes to the adapter with the list.
        adapterListPlanPrevi.setListPlanPreviInfo(listPlanPreviInfo,day);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PlanPreviInfo planPrevi = (PlanPreviInfo) adapterListPlanPrevi.getItem(position);

        if (planPrevi == null)
            return;

        // Planning notes and absences open nothing and do not notify the listener.
        if(planPrevi.isMentionPlanning()) {
            // Do nothing on this kind of record
            return;
        }

        if(planPrevi.estAbsence()) {
            return;
        }

        Bundle objectBundle;
        // A positive plan key opens the detail by that key; otherwise the planning key is used,
        // and with neither nothing opens.
        if(planPrevi.getClePlanPrevi()>0){
            objectBundle = DetailPlanningFragment.createBundleWithClePlanPrevi(planPrevi.getClePlanPrevi());
        }
        else{
            if(planPrevi.getClePlanning()==null){
                return;
            }
            objectBundle = DetailPlanningFragment.createBundleWithClePlanning(planPrevi.getClePlanning());
        }

        // The detail screen is stacked one level below this page.
        ActivityUtility.showFragmentWithBundle(objectBundle, (AppCompatActivity)getActivity(), ActivityDetailsPlanning.class, DetailPlanningFragment.class, false, true, fragmentLevel+1, true);

        // The listener is told only after the detail screen was requested.
        if (mOnPlanPreviItemClickListener != null) {
            mOnPlanPreviItemClickListener.onPlanPreviClick(planPrevi);
        }
    }

    @Override
    public void setFilter(int filter, boolean showTrajet) {
        // The list is reloaded immediately with the new filter once it exists; a page without
        // its view yet loads it in onResume.
        this.mFilter = filter;
        this.showTrajet = showTrajet;
        // A page whose view is not built yet loads its list later in onResume.
        if (adapterListPlanPrevi != null)
            refreshPlanPreviList();
    }

    /**
     * Launch Trajet Activity
     *
     */
    public void onBtTrajetClick(View v) {
        Log.v("etchetag", LOG_TAG + " onBtTrajetClick");
        Bundle objectBundle = new Bundle();

        // The route screen receives this page's day as a string built by DateUtility.
        objectBundle.putString("dateTournee", DateUtility.getStringFromGregorianCalendar(day));
        ActivityUtility.showFragmentWithBundle(objectBundle, (AppCompatActivity)getActivity(), ActivityTrajet.class, FragmentTrajet.class, false, true,fragmentLevel+1, true);
        return;
    }

}
