/*
 * Shows the journey list for one day held in currentDate. It reads that day's planning entries
 * from ClassPlanningDataSource, wraps each in a TrajetListItem and adds up kilometres and minutes
 * into two totals. The previous and next buttons move the day by one and rebuild the list, and
 * onResume and refreshFragment rebuild it too. Row clicks and adapter callbacks open detail or
 * complementary-entry screens one fragment level deeper, add a return trip after the latest
 * planning, or edit a duration and then schedule a JSON upload job. The starting day and level
 * come from intent extras on phones and from fragment arguments on tablets.
 */
package com.obtabex.etchetag.View;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.ClassPlanning;
import com.obtabex.etchetag.Model.ClassPlanningDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.StringUtility;
import com.obtabex.etchetag.View.Adapters.AdapterTrajetList;
import com.obtabex.etchetag.View.Complement.ActivitySaisiesComplementaires;
import com.obtabex.etchetag.View.Complement.FragmentSaisiesComplementaires;
import com.obtabex.etchetag.View.Dialog.DialogNumericInput;
import com.obtabex.etchetag.View.PlannindDetail.ActivityDetailsPlanning;
import com.obtabex.etchetag.View.PlannindDetail.DetailPlanningFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Listens for row clicks and for the adapter's three row actions, and implements
 * RefreshableFragment so ActivityUtility can ask it to reload or tell it that a child screen
 * closed.
 */
public class FragmentTrajet extends Fragment implements AdapterView.OnItemClickListener, AdapterTrajetList.OnAddTrajetRetourClick, AdapterTrajetList.OnEditTrajetDurationClick, AdapterTrajetList.OnBlocSaisiesClick, ActivityUtility.RefreshableFragment {

    private final static String LOG_TAG = FragmentTrajet.class.getSimpleName();

    private ImageButton btNext;
    private ImageButton btPrevious;
    private TextView tvDate;
    private TextView tvTotalDuration;
    private TextView tvTotalKm;
    private Button btTitle;
    private AdapterTrajetList adapterTrajetList;
    private GregorianCalendar currentDate;
    private ListView lvTrajet;
    /**
     * Stays -1 unless the bundle supplies "fragment_level"; child screens open at fragmentLevel +
     * 1 and the title button closes this level.
     */
    private int fragmentLevel = -1;
    private View navigationBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_trajet, container, false);

        Activity activity = getActivity();
        Bundle objectBundle;

        // On phones the values come from the hosting activity's intent extras, on tablets from
        // this fragment's arguments.
        if (!ActivityUtility.isTablet(activity)) {
            objectBundle = activity.getIntent().getExtras();
        }
        else {
            objectBundle = getArguments();
        }


        if ((objectBundle!= null) && (objectBundle.containsKey("fragment_level"))) {
            fragmentLevel = objectBundle.getInt("fragment_level", -1);
        }

        // The time zone is set before setTime so the day fields are computed in the app's zone,
        // not the device default.
        currentDate = new GregorianCalendar();
        currentDate.setTimeZone(DateUtility.getTimeZone());
        // The day view passes the day it shows; without it the list starts at today.
        if ((objectBundle != null) && (objectBundle.getString("dateTournee") != null)) {
            Date dateTournee = DateUtility.getDateFromString(objectBundle.getString("dateTournee"));
            if (dateTournee != null) {
                currentDate.setTime(dateTournee);
            }
        }

        retrieveGraphicalElements(rootView);

        initListeners();

        // The navigation bar is looked up by id and may be absent, so it is styled only when
        // found: a drawable on tablets, a plain colour on phones.
        if (navigationBar != null) {
            if (ActivityUtility.isTablet(activity)) {
                navigationBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.shadow_trajet_color_bg));
            }
            else {
                navigationBar.setBackgroundColor(activity.getResources().getColor(R.color.planning));
            }
        }

        adapterTrajetList = new AdapterTrajetList(getActivity());

        // All three row callbacks are registered before the adapter is attached, so no row action
        // can fire without a listener.
        adapterTrajetList.setOnAddTrajetRetourClick(this);
        adapterTrajetList.setOnEditTrajetDurationClick(this);
        adapterTrajetList.setOnBlocSaisiesClick(this);

        lvTrajet.setAdapter(adapterTrajetList);
        lvTrajet.setOnItemClickListener(this);

        // The title button exists only in some layouts; its label is the "trajet" display
        // function's label with "< " in front, and the data source is opened and closed around
        // that one lookup.
        if (btTitle != null) {
            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            displayFunctionsDataSource.open();
            String lTitle = "< " + displayFunctionsDataSource.getDisplayFunctionByName("trajet").getLibelle();
            displayFunctionsDataSource.close();
            btTitle.setText(lTitle);
        }

        ActivityUtility.setFragmentRootViewWidth(rootView, getActivity(), 2);

        return rootView;
    }


    private void initListeners() {
        if (btTitle != null) {
            btTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes from this fragment's own level, passed as both bounds.
                    ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
                }
            });
        }

        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtNextClick();
            }
        });

        btPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtPreviousClick();
            }
        });
    }


    private void retrieveGraphicalElements(View rootView) {
        lvTrajet = (ListView)rootView.findViewById(R.id.listTrajet);
        btTitle = (Button)rootView.findViewById(R.id.btTitle);
        btNext = (ImageButton)rootView.findViewById(R.id.btNext);
        btPrevious = (ImageButton)rootView.findViewById(R.id.btPrevious);
        tvDate = (TextView)rootView.findViewById(R.id.tvDateTrajet);
        tvTotalDuration = (TextView)rootView.findViewById(R.id.tvTotalDuree);
        tvTotalKm = (TextView)rootView.findViewById(R.id.tvTotalKm);
        navigationBar = rootView.findViewById(R.id.trajetNavigationBar);
    }


    /**
     * Rebuilds the list and both totals for currentDate; it is the single reload path used by
     * resume, day navigation, the return-trip action, duration edits and refreshFragment.
     */
    private void refreshTrajetList() {
        Activity activity = getActivity();
        // Returns early when the fragment is detached, since getActivity() is needed below for
        // resource strings.
        if (activity == null) {
            Log.e("etchetag", LOG_TAG + " / refreshTrajetList - Activity null: should not happen");
            return;
        }

        // Falls back to today in the app's time zone if no date has been set.
        if (currentDate == null) {
            currentDate = new GregorianCalendar();
            currentDate.setTimeZone(DateUtility.getTimeZone());
        }
        tvDate.setText(DateUtility.getReadableDateStringFromGregorianCalendar(currentDate));

        ClassPlanningDataSource planningDataSource = new ClassPlanningDataSource();
        planningDataSource.open();

        List<ClassPlanning> listPlanning = planningDataSource.getPlanningListForDate(currentDate);

        // The most recent planning is read so the row with the same key can be flagged as the last
        // one when its TrajetListItem is built.
        ClassPlanning lastPlanning = planningDataSource.getLastPlanning();

        planningDataSource.close();

        long totalDuree = 0;
        double totalKm = 0;

        List<TrajetListItem> trajetListItemsList = new ArrayList<>();

        String cleLastPlanning = null;
        if (lastPlanning != null) {
            cleLastPlanning = lastPlanning.getClePlanPlanningAppliExt();
        }

        for (ClassPlanning planning : listPlanning) {
            if (planning != null) {

                String clePlanning = planning.getClePlanPlanningAppliExt();
                // A null row key never matches, and a null cleLastPlanning makes equals return
                // false, so no row is flagged when there is no last planning.
                boolean isLastPlanning = (clePlanning != null) && clePlanning.equals(cleLastPlanning);

                TrajetListItem item = TrajetListItem.getTrajetListItemFromClassPlanning(planning, isLastPlanning);

                // Each row adds its own travel figures plus those of its linked next and previous
                // entries.
                totalDuree += item.getTotalDuration() + item.getTotalDurationNext() + item.getTotalDurationPrevious();
                totalKm += item.getTotalKm() + item.getTotalKmNext() + item.getTotalKmPrevious();

                // The planning's own duration, and each linked entry's below, is divided by 60 and
                // floored at 0 before it is added; for example 5400 adds 90, and a negative
                // duration adds nothing.
                totalDuree += Math.max(0, planning.getDuration() / 60);

                if (item.getLinkedPlanningNext() != null) {
                    totalDuree += Math.max(0, item.getLinkedPlanningNext().getDuration() / 60);
                }

                if (item.getLinkedPlanningPrevious() != null) {
                    totalDuree += Math.max(0, item.getLinkedPlanningPrevious().getDuration() / 60);
                }

                trajetListItemsList.add(item);
            }
        }

        adapterTrajetList.setListeTrajetItem(trajetListItemsList);
        // The adapter gets a new list on every refresh, so rows from the previous day never stay
        // shown.
        adapterTrajetList.notifyDataSetChanged();

        // %05.1f pads to five characters with zeros and one decimal, so 12.34 km shows as "012.3".
        tvTotalKm.setText(String.format("%s: %05.1f Km", getActivity().getResources().getString(R.string.fragment_trajet_total_km), totalKm));

        tvTotalDuration.setText(String.format("%s: %s", getActivity().getResources().getString(R.string.fragment_trajet_total_duree), StringUtility.getStringFromDurationInMinutes(totalDuree)));
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made in child screens before this one returns
        // to the foreground.
        refreshTrajetList();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.v("etchetag", LOG_TAG + " onItemClick " + position);

        if (adapterTrajetList != null) {
            Object itemObject = adapterTrajetList.getItem(position);
            // Only TrajetListItem rows open details; any other item type the adapter returns is
            // ignored.
            if (itemObject instanceof TrajetListItem) {
                TrajetListItem item = (TrajetListItem) adapterTrajetList.getItem(position);
                ClassPlanning planning = item.getPlanning();

                if (planning != null) {
                    if (planning.getClePlanPlanningAppliExt() != null) {

                        // The selected key highlights the row while its details are open;
                        // onSubFragmentClosed clears it.
                        adapterTrajetList.setClePlanPlanningSelected(planning.getClePlanPlanningAppliExt());
                        adapterTrajetList.notifyDataSetChanged();

                        Log.v("etchetag", LOG_TAG + " onItemClick: cleAppliExt = " + planning.getClePlanPlanningAppliExt());

                        Bundle objectBundle = new Bundle();

                        objectBundle = DetailPlanningFragment.createBundleWithClePlanning(planning.getClePlanPlanningAppliExt());

                        // Details open one level deeper than this fragment, keyed by the
                        // planning's external key.
                        ActivityUtility.showFragmentWithBundle(objectBundle, (AppCompatActivity) getActivity(), ActivityDetailsPlanning.class, DetailPlanningFragment.class, false, true, fragmentLevel + 1, true);
                    }
                }
            }
        }
    }


    private void onBtNextClick() {
        if (currentDate == null) {
            currentDate = new GregorianCalendar();
            currentDate.setTimeZone(DateUtility.getTimeZone());
        }
        // DAY_OF_YEAR addition carries into the next year, so 31 December plus one day gives 1
        // January.
        currentDate.add(GregorianCalendar.DAY_OF_YEAR, 1);
        refreshTrajetList();
    }


    private void onBtPreviousClick() {
        if (currentDate == null) {
            currentDate = new GregorianCalendar();
            currentDate.setTimeZone(DateUtility.getTimeZone());
        }
        currentDate.add(GregorianCalendar.DAY_OF_YEAR, -1);
        refreshTrajetList();
    }


    /**
     * Adds a return trip only when the latest planning exists, has no linked next entry and is
     * horodatable; otherwise nothing is created, but the list is still reloaded.
     */
    private void ajouterRetourDomicile() {
        Parameters parameters = Parameters.getInstance();

        ClassPlanningDataSource planningDataSource = new ClassPlanningDataSource();
        planningDataSource.open();

        ClassPlanning lastPlanning = planningDataSource.getLastPlanning();

        if ((lastPlanning != null) && (lastPlanning.getLinkedClePlanningNext() == null)) {
            if (lastPlanning.isHorodatable()) {
                // The new return trip is tagged with the identifier from the Parameters singleton.
                planningDataSource.createTrajetRetourFromPlanning(lastPlanning, null, parameters.getIdentifier());
            }
        }

        planningDataSource.close();

        refreshTrajetList();
    }


    @Override
    public void onAddTrajetRetourClick() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.SimpleDialog);
        alertDialogBuilder.setMessage(R.string.fragment_trajet_confirmation_retour_domicile);
        alertDialogBuilder.setTitle(R.string.fragment_trajet_titre_retour_domicile);
        alertDialogBuilder.setPositiveButton(R.string.valider, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ajouterRetourDomicile();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.annuler, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.create().show();
    }


    @Override
    public void onEditTrajetDurationClick(String clePlanningAppliExt, long initialDuration, boolean trajetRetour) {

        if (clePlanningAppliExt == null) {
            return;
        }

        ClassPlanningDataSource lPlanningDS = new ClassPlanningDataSource();
        lPlanningDS.open();
        // The starting value is read back from storage for this key rather than taken from the
        // caller; the flag is inverted so a return trip reads a different duration from an
        // outbound one.
        int lDuree = lPlanningDS.getDurationForCleAppliExt(clePlanningAppliExt, !trajetRetour);
        lPlanningDS.close();

        DialogNumericInput dialogNumericInput = new DialogNumericInput();
        dialogNumericInput.setTitle("Saisie de la nouvelle durée");
        // Input is limited to 0 to 600 in time mode, shown as hours and minutes.
        dialogNumericInput.setMaxValue(600);
        dialogNumericInput.setMinValue(0);
        dialogNumericInput.setUnite("m");
        dialogNumericInput.setInitialValue(lDuree);
        dialogNumericInput.setSeparateur("h");
        dialogNumericInput.setIsTime(true);
        dialogNumericInput.setHasSignature(false);

        dialogNumericInput.setDialogNumericInputListener(new DialogNumericInput.DialogNumericInputListener() {
            @Override
            public void onDialogNumericInputPositiveClick(double newValue) {
                ClassPlanningDataSource planningDataSource = new ClassPlanningDataSource();
                planningDataSource.open();

                // The dialog value is cast to int, so 90.7 is stored as 90, and the same inverted
                // flag picks which duration to write.
                planningDataSource.updateDurationForCleAppliExt(clePlanningAppliExt, (int) newValue, !trajetRetour);

                planningDataSource.close();

                // Once the new duration is saved, an upload job is scheduled in update mode and
                // the list is reloaded to show the new totals.
                ClassJob lJob = new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1);
                JobSchedulerService.schedule(lJob, JobSchedulerService.SCHEDULE_MODE_UPDATE, getActivity());

                refreshTrajetList();
            }
        });

        // The dialog is shown with an empty fragment tag on the activity's support fragment
        // manager.
        dialogNumericInput.show(getActivity().getSupportFragmentManager(), "");
    }


    @Override
    public void onSubFragmentClosed() {

        if (adapterTrajetList != null) {
            adapterTrajetList.setClePlanPlanningSelected(null);
        }
    }


    @Override
    public void refreshFragment() {
        refreshTrajetList();
    }


    @Override
    public void onBlocSaisiesClick(String vClePlanPlanningAppliExt) {
        // TextUtils.isEmpty covers both null and "", so neither opens the complementary-entry
        // screen.
        if (TextUtils.isEmpty(vClePlanPlanningAppliExt)) {
            return;
        }

        Bundle lObjectBundle = ActivitySaisiesComplementaires.createBundleForIdSaisiesComplementaires(vClePlanPlanningAppliExt);
        // The complementary-entry screen opens one level deeper, keyed by the planning's external
        // key.
        ActivityUtility.showFragmentWithBundle(lObjectBundle, (AppCompatActivity) getActivity(), ActivitySaisiesComplementaires.class, FragmentSaisiesComplementaires.class, false, true, fragmentLevel + 1, true);
    }
}
