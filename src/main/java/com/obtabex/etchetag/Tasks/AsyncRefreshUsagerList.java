/*
 * Goes through the beneficiary list items off the main thread. For each item still marked
 * isLoading, it works out whether the item should show a general notification and whether it has
 * new targeted transmissions, using four data sources opened once for the whole pass. Parameters
 * decides which checks apply: the external intervenant, family contact and targeted transmission
 * checks are each skipped when their setting is off. After each index it publishes progress, and
 * onProgressUpdate asks the adapter to redraw that row on the main thread.
 */
package com.obtabex.etchetag.Tasks;

import android.os.AsyncTask;

import com.obtabex.etchetag.Model.ClassFamilleUsagerDataSource;
import com.obtabex.etchetag.Model.ClassIntervExtUsagerDataSource;
import com.obtabex.etchetag.Model.ClassTransmissionCiblee;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeCibleDataSource;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.View.Beneficiaire.BeneficiareListAdapter;
import com.obtabex.etchetag.View.Beneficiaire.FragmentBeneficiaireList;

import java.util.ArrayList;
import java.util.List;

/*
 * Refreshes usager list
 * Sets notifications if new event
 */
public class AsyncRefreshUsagerList extends AsyncTask<Void, Integer, Void> {

    // parameters
    private final Parameters parameters;
    // indexes of the items with notifications
    private final List<Integer> changeList = new ArrayList<>();
    // adapter linked to the list view
    private final BeneficiareListAdapter listAdapter;
    private final List<FragmentBeneficiaireList.BeneficiaireListItem> usagerList;

    /**
     * Keeps the list reference passed in; doInBackground changes the items in that list directly.
     */
    public AsyncRefreshUsagerList(BeneficiareListAdapter vListAdapter, List<FragmentBeneficiaireList.BeneficiaireListItem> usagerList, Parameters vParameters) {
        listAdapter = vListAdapter;
        this.usagerList = usagerList;
        parameters = vParameters;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // A null or empty list returns before any data source is opened, so there is nothing to
        // close.
        if ((usagerList == null)||(usagerList.size()==0)) return null;

        boolean checkIntervenantExt = parameters.isIntervExtVisible();
        boolean checkFamilleUsager = parameters.isContactFamilleVisible();
        boolean checkTc = parameters.getTCActive();
        ClassTransmissionCiblee.ModeAffichage modeAffichage = parameters.getModeAffichageTC();

        ClassTransmissionCibleeDataSource tcDs = new ClassTransmissionCibleeDataSource();
        ClassIntervExtUsagerDataSource iexDs = new ClassIntervExtUsagerDataSource();
        ClassFamilleUsagerDataSource fuDs = new ClassFamilleUsagerDataSource();
        ClassTransmissionCibleeCibleDataSource tccDs = new ClassTransmissionCibleeCibleDataSource();

        tcDs.open();
        tccDs.open();
        iexDs.open();
        fuDs.open();

        // The targeted transmission filter depends only on the display mode, so it is built once
        // and reused for every item.
        String tcWhere = tccDs.getCibleSelectionQuery(modeAffichage);

        for (int i = 0; i < usagerList.size(); i++) {

            // Stops early when the adapter is missing or no longer alive, or when the task is
            // cancelled. Using break rather than return still reaches the close calls after the
            // loop.
            if (listAdapter == null || !listAdapter.isAlive() || this.isCancelled()) break;
            FragmentBeneficiaireList.BeneficiaireListItem item = usagerList.get(i);

            if (item.usager != null) {
                // Only items still marked isLoading are computed, and clearing the flag first
                // means a later run skips them. The notification flags are only ever set to true
                // here, never cleared.
                if (item.isLoading) {
                    // sets isLoading to false
                    item.isLoading = false;
                    boolean has_notif = false;

                    // usager, external intervenant or family updates
                    if (item.usager.isModified()
                            || (checkIntervenantExt && iexDs.hasShowNotifForUsager(item.usager.getIdUsagerServeur()))
                            || (checkFamilleUsager && fuDs.hasShowNotifiForUsager(item.usager.getIdUsagerServeur()))) {
                        // A modified usager counts on its own. The external and family tables are
                        // queried only when enabled, and || stops at the first true check.
                        item.hasNotif = true;
                        has_notif = true;
                    }
                    // transmissions ciblees updates
                    if (checkTc && tcDs.hasModifiedTranmissionCiblee(item.usager.getIdUsagerServeur(), tcWhere)) {
                        item.hasNewTransmissionCiblee = true;
                        has_notif = true;
                    }

                    // add notification
                    if (has_notif) {
                        // An item flagged by both blocks is still added to changeList only once.
                        changeList.add(i);
                    }
                }
            }

            // notify item changed
            publishProgress(i);
        }

        iexDs.close();
        fuDs.close();
        tcDs.close();
        tccDs.close();

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listAdapter != null && listAdapter.isAlive()) {
            // values[0] is the item index given to publishProgress; every processed index arrives
            // here, changed or not. The alive check is repeated because this runs later on the
            // main thread.
            listAdapter.notifyItemChanged(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // nothing to do
    }
}
