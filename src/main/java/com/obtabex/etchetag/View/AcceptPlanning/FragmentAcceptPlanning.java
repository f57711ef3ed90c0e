/*
 * Lists newly received planning entries so the employee can mark some as refused, then records
 * each entry as accepted or refused and queues the results for upload. onCreateView reads the
 * navigation bundle, wires the buttons, loads the new entries and builds one row item per entry.
 * Row clicks toggle the refused flag held in itemList, which the click handler, the accept button
 * and the validation loop all share. Pressing the accept button counts refusals, asks for
 * confirmation when there is at least one, validates every item in list order and finally leaves
 * the screen through exit().
 */
package com.obtabex.etchetag.View.AcceptPlanning;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.ClassPlanPrevi;
import com.obtabex.etchetag.Model.ClassPlanPreviAcquittement;
import com.obtabex.etchetag.Model.ClassPlanPreviDataSource;
import com.obtabex.etchetag.Model.ClassPlanPreviLog;
import com.obtabex.etchetag.Model.ClassPlanPreviLogDataSource;
import com.obtabex.etchetag.Model.ClassUploadDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.View.ActivityCalendar;
import com.obtabex.etchetag.View.Adapters.AdapterAcceptPlanning;
import com.obtabex.etchetag.View.FragmentPlanning;

import java.util.ArrayList;
import java.util.List;

/**
 * *********************************************************
 * UI ET
 * Fragment d'acceptation ou de refus des nouvelles interventions du planning
 *********************************************************
 */
public class FragmentAcceptPlanning extends Fragment
    {
    /**
     * Prefix added to error messages logged under the "etchetag" tag.
     */
    private static final String LOG_TAG = FragmentAcceptPlanning.class.getSimpleName();
    // -----------------------------------
    // Arguments from bundle, or activity
    // -----------------------------------
    public static final String FLAT_NAT_TO_PLANNING = "NAV_TO_PLANNING";
    /**
     * Stays -1 unless the bundle carries "fragment_level". exit() and the title button pass it to
     * close this level, and exit() refreshes the level just below it (for example, level 2
     * refreshes level 1).
     */
    private int fragmentLevel = -1;
    /**
     * When true, exit() opens the planning fragment instead of closing this one; it is set from
     * the FLAT_NAT_TO_PLANNING boolean in the bundle.
     */
    private boolean navToPlanning = false;

    // ------------------------
    // Internal data
    // ------------------------
    private ArrayList<AdapterAcceptPlanning.Item> itemList;
    // -----------------------------------------------------
    // Graphical elements storage (retrieved in onCreateView())
    // -----------------------------------------------------
    private Button btaccept, btTitle;
    private ListView hist;
    private TextView tvRefuserPlanning;
    // -------------------
    // Graphical elements
    // -------------------
    private View rootView;
    // -----------------------------
    // "List Adapters" instances
    // ----------------------------
    private AdapterAcceptPlanning adapterListPlanPrevi;
    // ------------------------------------------------------
    // Fragment Events (life cycle, graphical inputs, etc.)
    // ------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
        super.onCreate(savedInstanceState);

        // -------------------
        // Root view creation
        // -------------------
        rootView = inflater.inflate(R.layout.fragment_accept_planning, container, false);

        // -----------------------------------------------------
        // Retrieve arguments from original activity's "intent"
        // -----------------------------------------------------
        FragmentActivity activity = this.getActivity();
        // The bundle may be null if no datas are passed to the Activity
        Bundle objectBundle = null;
        // On phones the arguments are read from the hosting activity's intent extras; on tablets
        // they are read from the fragment arguments. exit() repeats the same choice.
        if (!ActivityUtility.isTablet(activity)) {
            objectBundle = activity.getIntent().getExtras();
        }
        else {
            objectBundle = getArguments();
        }

        // Without a bundle, fragmentLevel stays -1 and navToPlanning stays false.
        if (objectBundle != null)
            {
            // we retrieve the level of fragment (used to show previous (parent) fragment
            // in case of valid action + used to close current fragment in case of cancel action)
            if (objectBundle.containsKey("fragment_level")) {
                this.fragmentLevel = objectBundle.getInt("fragment_level");
            }
            if (objectBundle.containsKey(FLAT_NAT_TO_PLANNING)) {
                this.navToPlanning = objectBundle.getBoolean(FLAT_NAT_TO_PLANNING);
            }
            }

        // ---------------------------------------------
        // Retrieve grapshical elements and set listeners
        // ---------------------------------------------
        retrieveGraphicalElements(rootView);
        initListeners();

        // Fetches the new planning log entries; the source is closed right away, and later writes
        // open their own sources.
        ClassPlanPreviLogDataSource datasourceplannlog = new ClassPlanPreviLogDataSource();
        datasourceplannlog.open();
        List<ClassPlanPreviLog> planning = datasourceplannlog.getNewPlanPrevi();
        datasourceplannlog.close();

        itemList = new ArrayList<>();
        boolean hasPlanningToRefuse = false;
        for (int i = 0; i < planning.size(); i++)
            {
            ClassPlanPreviLog planPreviLog = planning.get(i);
            String lieu;
            // Employee-hours entries are labelled with their intervention type, and the others
            // with the usager name label.
            if (planPreviLog.isHeureSalarie())
                lieu = "Heure salarié : " + planPreviLog.getTypeIntervention();
            else
                lieu = "Chez " + planPreviLog.getNomPrenomUsagerLibelle();

            // A single entry whose checkok flag is true is enough to offer refusal. For example,
            // flags false, true, false give true, which shows the refusal hint and the "Vu et
            // accepté" label.
            hasPlanningToRefuse = hasPlanningToRefuse || planPreviLog.getCheckokBoolean();

            // Every row starts as not refused, so pressing the button without clicking any row
            // accepts all entries.
            AdapterAcceptPlanning.Item item = new AdapterAcceptPlanning.Item(planPreviLog, lieu, false);
            itemList.add(item);
            }

        if (hasPlanningToRefuse)
            {
            tvRefuserPlanning.setVisibility(View.VISIBLE);
            btaccept.setText("Vu et accepté");
            }
        else
            {
            tvRefuserPlanning.setVisibility(View.INVISIBLE);
            btaccept.setText("Vu");
            }

        // ----------------------------------------------------------------
        // Set this new adapter to the list from XML (used to display rows)
        // ----------------------------------------------------------------
        // Create new adapater
        this.adapterListPlanPrevi = new AdapterAcceptPlanning(getActivity());
        // Set planning items to this new adapter
        adapterListPlanPrevi.setListPlanPreviInfo(itemList);
        // Associate the adapter to the list view
        hist.setAdapter(adapterListPlanPrevi);
        hist.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                // Rejects a click position beyond the item list before indexing it.
                if (position >= itemList.size())
                    {
                    Log.e("etchetag", LOG_TAG + " / Item clicked: position invalid --> should not happen");
                    return;
                    }

                AdapterAcceptPlanning.Item item = itemList.get(position);

                ClassPlanPreviLog planPreviLog = item.planPreviLog;
                if (planPreviLog == null)
                    {
                    Log.e("etchetag", LOG_TAG + " / Item clicked: planPreviLog is null --> should not happen");
                    return;
                    }

                // Entries marked deleted are forced back to not refused. Only entries whose
                // checkok flag is true can be toggled; any other click leaves the item unchanged.
                if (planPreviLog.getEstSupprime()==1)
                    item.refused = false;
                else if (item.planPreviLog.getCheckokBoolean())
                    {
                    item.refused = !item.refused;
                    // After each toggle the modified list is passed to the adapter again, so the
                    // rows follow the new state.
                    adapterListPlanPrevi.setListPlanPreviInfo(itemList);
                    }

                }
            });


        ActivityUtility.setFragmentRootViewWidth(rootView, getActivity(), 2);

        return rootView;
        }

    private void retrieveGraphicalElements(View pView)
        {
        btaccept = (Button)pView.findViewById(R.id.btaccept);
        btTitle = (Button)pView.findViewById(R.id.btTitle);
        hist = (ListView) pView.findViewById(R.id.listplan);
        tvRefuserPlanning = (TextView) pView.findViewById(R.id.tvRefuserPlanning);

        // Version tablette ? On change la couleur du fond dans le bandeau
        if (ActivityUtility.isTablet(getActivity())) {
            // On tablets the banner sits inside the fragment, so it gets the same "planning" color
            // that ActivityAcceptPlanning applies to its action bar.
            RelativeLayout mbandeau = (RelativeLayout) pView.findViewById(R.id.bandeau);
            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            displayFunctionsDataSource.open();
            int icolor = displayFunctionsDataSource.getDisplayFunctionByName("planning").getColor();
            mbandeau.setBackgroundDrawable(new ColorDrawable(icolor));
            displayFunctionsDataSource.close();
            }
        }



    private void initListeners()
        {
        // The title button closes this fragment level without validating any entry.
        if (btTitle!=null)
            btTitle.setOnClickListener(v -> ActivityUtility.closeFragmentLevel((AppCompatActivity)getActivity(), fragmentLevel, fragmentLevel));

        if (btaccept!=null)
            btaccept.setOnClickListener(v -> onBtAcceptClick());
        }

    /**
     * Records one entry as accepted or refused, and skips a null entry. The log data source
     * returns the id whose acknowledgement is uploaded, and the matching planning record gets its
     * refused flag set to 1 or 0. The acknowledgement is read while the log source is still open,
     * which is why that source closes last.
     */
    private void validatePlanning(final ClassPlanPreviLog planPreviLog,
                                  final boolean refuser)
        {
        if (planPreviLog==null)
            return;

        ClassPlanPreviLogDataSource planPreviLogDataSource = new ClassPlanPreviLogDataSource();
        planPreviLogDataSource.open();
        long lIdToAcquit;
        if (refuser)
            lIdToAcquit = planPreviLogDataSource.refusePlanning(planPreviLog);
        else
            lIdToAcquit = planPreviLogDataSource.acceptPlanning(planPreviLog);
        // UPDATE LE PLANPREVI
        ClassPlanPreviDataSource lPPDS = new ClassPlanPreviDataSource();
        lPPDS.open();
        // The planning record is looked up by the log entry's planning key and saved back with
        // only its refused flag changed here.
        ClassPlanPrevi lPlanPrevi = lPPDS.getPlanPrevi(planPreviLog.getClePlanPrevi());
        lPlanPrevi.setEstRefuse(refuser?1:0);
        lPPDS.updatePlanPrevi(lPlanPrevi, false);
        lPPDS.close();
        // UPDATE L'ACQUITE
        ClassPlanPreviAcquittement lAcquit = planPreviLogDataSource.getAcquittementFromPlanPreviLogId(lIdToAcquit);
        ClassUploadDataSource lUploadDS = new ClassUploadDataSource();
        lUploadDS.open();
        // Stores the acknowledgement's upload record before the upload job is scheduled.
        lUploadDS.add(lAcquit.getClassUpload());
        lUploadDS.close();
        planPreviLogDataSource.close();

        // UPLOAD
        if (getContext() != null)
            {
            // One JSON upload job is scheduled per validated entry, and only while the fragment
            // still has a context.
            ClassJob lJob = new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1);
            JobSchedulerService.schedule(lJob, JobSchedulerService.SCHEDULE_MODE_UPDATE, getContext());
            }
        }
        
    /**
     * Counts the refused rows; with 2 refused, the dialog asks to confirm the refusal of 2
     * interventions. Confirming validates the whole list, and cancelling leaves through exit()
     * without validating any entry. With no refusal, the list is validated directly.
     */
    private void onBtAcceptClick()
        {
        int nbRefus = 0;
        for (AdapterAcceptPlanning.Item item : itemList)
            {
            if (item.refused)
                ++nbRefus;
            }

        if (nbRefus > 0)
            {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.SimpleDialog);

            dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            dialogBuilder.setTitle("Refus d'intervention");
            dialogBuilder.setMessage("Confirmez vous le refus de " + nbRefus + " intervention(s) ?");
            dialogBuilder.setPositiveButton(R.string.valider, (dialog, which) -> validatePlanningList());
            dialogBuilder.setNegativeButton(R.string.annuler, (dialog, which) -> exit());
            dialogBuilder.show();
            }
        else
            validatePlanningList();
        }

    /**
     * Either opens the planning fragment in the calendar activity with the same bundle
     * onCreateView read, or closes this level and marks the parent level (fragmentLevel - 1) for
     * refresh.
     */
    private void exit()
        {
        if (this.navToPlanning) {
            // Retrieve arguments from original activity's "intent"
            // -----------------------------------------------------
            // The bundle may be null if no datas are passed to the Activity
            Bundle objectBundle = null;
            if (!ActivityUtility.isTablet(getContext())) {
                objectBundle = getActivity().getIntent().getExtras();
            } else {
                objectBundle = getArguments();
            }
            ActivityUtility.showFragmentWithBundle(objectBundle, (AppCompatActivity) getActivity(), ActivityCalendar.class, FragmentPlanning.class, true, true, 0, true);
        }
        else {
            ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
            ActivityUtility.needFragmentRefresh(fragmentLevel - 1, (AppCompatActivity) getActivity());
        }
    }

    /**
     * Validates every item in list order, accepting those not marked refused, then leaves the
     * screen once, after all writes and job scheduling.
     */
    private void validatePlanningList()
        {
        for (final AdapterAcceptPlanning.Item item : itemList)
            {
            validatePlanning(item.planPreviLog, item.refused);
            }
        exit();
        }

    //---------
    // END OF CLASS
    //---------
    }
