/*
 * Runs a fixed sequence of purges over local tables. Each helper opens its own data source, makes
 * one purge call, logs the count and closes it. doInBackground records the run and reads retention
 * durations in months from Parameters. It wraps each purge in its own try/catch, so a failure is
 * only logged and the next purge still runs, and checks isCancelled between most steps to stop
 * early. Which user purge runs depends on the all-users sync flag and the sector sync option.
 * Every return is false, so a completed run reaches the listener with pNeedReschedule true.
 */
package com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService;

import android.content.Context;
import android.util.Log;

import com.obtabex.etchetag.Model.ClassAbsenceDataSource;
import com.obtabex.etchetag.Model.ClassActeHistoriqueDataSource;
import com.obtabex.etchetag.Model.ClassActesDataSource;
import com.obtabex.etchetag.Model.ClassConstanteValeurDataSource;
import com.obtabex.etchetag.Model.ClassFamilleUsagerDataSource;
import com.obtabex.etchetag.Model.ClassIntervExtUsagerDataSource;
import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassJobDataSource;
import com.obtabex.etchetag.Model.ClassLocationDataSource;
import com.obtabex.etchetag.Model.ClassMessageDataSource;
import com.obtabex.etchetag.Model.ClassMiniFormModelInputDataSource;
import com.obtabex.etchetag.Model.ClassPlanDeSoinDataSource;
import com.obtabex.etchetag.Model.ClassPlanPreviDataSource;
import com.obtabex.etchetag.Model.ClassPlanningDataSource;
import com.obtabex.etchetag.Model.ClassSecteur;
import com.obtabex.etchetag.Model.ClassSecteurDataSource;
import com.obtabex.etchetag.Model.ClassSmsDataSource;
import com.obtabex.etchetag.Model.ClassTourneeDataSource;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeDarDataSource;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeDataSource;
import com.obtabex.etchetag.Model.ClassUsagerDataSource;
import com.obtabex.etchetag.Model.ClassZipDataSource;
import com.obtabex.etchetag.Model.Parameters;

import java.util.List;

public class AsyncJobDataPurge extends AsyncJob {

    private final static String LOG_TAG = AsyncJobDataPurge.class.getSimpleName();

    public AsyncJobDataPurge(Context vContext) {
        super(vContext);
    }

    @Override
    protected Boolean doInBackground(ClassJob... classJobs) {

        Log.v("etchetag",LOG_TAG+" / doInBackground");

        //get the job from the passed parameter (unique element)
        mJobTypeString="Data purge job";
        // Only the first argument is read; the caller must pass at least one job.
        mJob = classJobs[0];

        //update last ececution
        ClassJobDataSource lJobDS = new ClassJobDataSource();
        lJobDS.open();
        // Written before any cancel check, so a run stopped early still updates its last execution
        // time.
        lJobDS.setLastExecutionTime(mJob.getJobType());
        lJobDS.close();

        if(isCancelled()){
            // Once an AsyncTask is cancelled, onCancelled runs instead of onPostExecute, so this
            // false ends the work early and is never passed to the listener.
            return false;
        }

        //get input parameters of our job
        Parameters lParams = Parameters.getInstance();
        // The month counts are passed unchanged to each data source's purge call; the age cutoff
        // is computed there.
        int nbMonthToKeepPlanning = lParams.getDureeConservationPlanning();
        int nbMonthToKeepSMS = lParams.getDureeConservationMessage();
        int nbMonthToKeepMessages = lParams.getDureeConservationMessage();
        int nbMonthToKeepUsager = lParams.getDureeConservationUsager();
        int nbMonthToKeepMiniformIput = lParams.getDureeConservationMiniformInput();

        //purge old tables
        //Miniform input
        try {
            purgeMiniformInput(nbMonthToKeepMiniformIput);
        } catch (Exception e) {
            Log.e("etchetag", LOG_TAG + " purgeMiniformInput failed." + e);
        }

        //thenb plan prevu/plan prévi
        try {
            purgePlanPrevi(nbMonthToKeepPlanning);
        } catch (Exception e) {
            Log.e("etchetag",LOG_TAG + " purgePlanPrevi failed." + e);
        }

        if(isCancelled()){
            return false;
        }

        // Plan prévis and plannings are purged before the orphan cleanups below (complements,
        // zips, acte associations), so rows left without a planning by this step are removed in
        // the same run.
        try {
            purgePlanning(nbMonthToKeepPlanning);
        } catch (Exception e) {
            Log.e("etchetag",LOG_TAG + " purgePlanning failed." + e);
        }

        if(isCancelled()){
            return false;
        }

        try {
            //Purge des complement planning as qui ne sont pas relié à un planning existant
            purgeComplementPlanningAs();
        } catch (Exception e) {
            Log.e("etchetag",LOG_TAG + " purgeComplementPlanningAs failed." + e);
        }

        if(isCancelled()){
            return false;
        }

        try {
            //Purge des fichers zip qui ne sont pas relié à un planning, ou un message ou un autre zip
            purgeZip();
        } catch (Exception e) {
            Log.e("etchetag",LOG_TAG + " purgeZip failed." + e);
        }

        if(isCancelled()){
            return false;
        }

        try {
            //Purge des associations d'actes qui ne sont pas relié à un planning ou un planPrevi
            purgeActesAssociation();
        } catch (Exception e) {
            Log.e("etchetag",LOG_TAG + " purgeActesAssociation failed." + e);
        }

        if(isCancelled()){
            return false;
        }

        try {
            //Purge des tournees
            purgeTournees(nbMonthToKeepPlanning);
        } catch (Exception e) {
            Log.e("etchetag",LOG_TAG + " purgeTournees failed." + e);
        }

        if(isCancelled()){
            return false;
        }

        try {
            //Purge des absences
            purgeAbsences(nbMonthToKeepPlanning);
        } catch (Exception e) {
            Log.e("etchetag",LOG_TAG + " purgeAbsences failed." + e);
        }


        if(isCancelled()){
            return false;
        }
        //purge location table
        try {
            purgeLocation();
        }
        catch (Exception e){
            Log.e("etchetag",LOG_TAG + " purgeLocation failed " + e);
        }

        if(isCancelled()){
            return false;
        }

        //purge usagers inactifs
        int synchroSecteur = lParams.getSynchroSecteurUsager();
        // With all-users sync off and an option other than these two, purgeUsagerInActif runs here
        // and purgeUsager runs later as well. With sync on and SECTEUR_OPTIONS_ALL,
        // purgeUsagerInActif is called both here and in the matching case.
        if (synchroSecteur != Parameters.SECTEUR_OPTIONS_SECTEUR_SALARIE && synchroSecteur != Parameters.SECTEUR_OPTIONS_CUSTOM_LIST) {
            try {
                // Sector modes 1 and 2 decide on this purge in the switch below.
                purgeUsagerInActif(nbMonthToKeepUsager);
            }
            catch (Exception e){
                Log.e("etchetag",LOG_TAG + " purgeUsager In Actif failed " + e);
            }
        }

        if(isCancelled()){
            return false;
        }

        // Si tout les usagers accessible
        if (lParams.isSynchroAllUsagerEnable()) {
            // An option value that matches no case purges no users in this block.
            switch (synchroSecteur) {
                // #0 Tout les usagers (dans tout les secteurs)
                case Parameters.SECTEUR_OPTIONS_ALL:
                    try {
                        purgeUsagerInActif(nbMonthToKeepUsager);
                    } catch (Exception e) {
                        Log.e("etchetag", LOG_TAG + " purgeUsager In Actif failed " + e);
                    }
                    break;

                // #1 Seuls les usagers du secteur du salarié
                // si plus aucun usager n'est dans le secteur du salarié, les usagers inactifs sont purgés
                case Parameters.SECTEUR_OPTIONS_SECTEUR_SALARIE:
                    final ClassSecteurDataSource secteurDS = new ClassSecteurDataSource();
                    secteurDS.open();
                    // The employee's current sector gives the server id that is used to list its
                    // users.
                    ClassSecteur secteur = secteurDS.getSecteurCurrentSalarie();
                    List<String> listIdUsagerCheck = secteurDS.getAllIdUsagerFromSecteur(secteur.getIdSecteurServeur());
                    secteurDS.close();

                    // Inactive users are purged only when the employee's sector no longer holds
                    // any user.
                    if(listIdUsagerCheck.isEmpty()){
                        try {
                            purgeUsagerInActif(nbMonthToKeepUsager);
                        }
                        catch (Exception e){
                            Log.e("etchetag",LOG_TAG + " purgeUsager In Actif failed " + e);
                        }
                    }
                    break;

                // #2 Les usagers des secteurs choisit
                case Parameters.SECTEUR_OPTIONS_CUSTOM_LIST:
                    final ClassSecteurDataSource secteurDSCustom = new ClassSecteurDataSource();
                    secteurDSCustom.open();
                    // All the sectors chosen in the custom list are read first, then their users
                    // in one query.
                    List<String> listIdsSecteurs = secteurDSCustom.getAllIdSecteurSalarieCustomList();
                    List<String> listIdUsager = secteurDSCustom.getAllIdUsagerFromListSecteurs(listIdsSecteurs);
                    secteurDSCustom.close();

                    // As in case 1, the purge runs only if none of the chosen sectors holds a
                    // user.
                    if(listIdUsager.isEmpty()){
                        try {
                            purgeUsagerInActif(nbMonthToKeepUsager);
                        }
                        catch (Exception e){
                            Log.e("etchetag",LOG_TAG + " purgeUsager In Actif failed " + e);
                        }
                    }
                    break;
            }
        } else {
            try {
                // Without all-users sync, purgeUsager is used instead of the inactive-only purge.
                purgeUsager(nbMonthToKeepUsager);
            }
            catch (Exception e){
                Log.e("etchetag",LOG_TAG + " purgeUsager failed " + e);
            }
        }

        if(isCancelled()){
            return false;
        }

        //purge constante/valeur à 0 qui n'existent plus dans la table complement planning
        try {
            // Runs after the plannings and complement purges above, since it targets values no
            // longer present in the complement planning table.
            purgeConstanteValeur();
        }
        catch (Exception e){
            Log.e("etchetag",LOG_TAG + " purgeConstanteValeur failed " + e);
        }

        if(isCancelled()){
            return false;
        }
        //purge des plans de soin et de leur données  d'exécution
        try {
            // Removes care plans together with their execution data.
            purgePlanDeSoin();
        } catch (Exception e) {
            Log.e("etchetag",LOG_TAG + " purgePlanDeSoin failed." + e);
        }

        if(isCancelled()){
            return false;
        }
        //purge messages
        try {
            // Messages keep getDureeConservationMessage months, read above.
            purgeMessages(nbMonthToKeepMessages);
        } catch (Exception e) {
            Log.e("etchetag",LOG_TAG + " purgeMessage failed." + e);
        }

        if(isCancelled()){
            return false;
        }

        //purge SMS
        try {
            // Uses nbMonthToKeepSMS, which reads the same parameter as the messages.
            purgeSMS(nbMonthToKeepSMS);
        } catch (Exception e) {
            Log.e("etchetag",LOG_TAG + " purgeSMS failed." + e);
        }

        if(isCancelled()){
            return false;
        }

        try {
            // Each of these purges takes no duration; which rows go is decided inside the data
            // source.
            purgeFamilleUsager();
        }
        catch (Exception e){
            Log.e("etchetag",LOG_TAG + " purgeFamilleUsager failed." + e);
        }

        if(isCancelled()){
            return false;
        }

        try {
            purgeIntervExt();
        }
        catch (Exception e){
            Log.e("etchetag",LOG_TAG + " purgeIntervExt failed." + e);
        }

        if(isCancelled()){
            return false;
        }

        try {
            // After this cancel check, the remaining three purges run with no further checks.
            purgeActeHistorique();
        }
        catch (Exception e){
            Log.e("etchetag",LOG_TAG + " purgeActeHistorique failed." + e);
        }

        //purge des dar et des tc
        try {
            // DAR rows are purged before the targeted transmissions, each in its own try so one
            // failure does not skip the other.
            purgeDar();
        } catch (Exception e) {
            Log.e("etchetag",LOG_TAG + " purgeDar failed." + e);
        }

        try {
            purgeTc();
        } catch (Exception e) {
            Log.e("etchetag",LOG_TAG + " purgeTc failed." + e);
        }

        // Even a full run returns false, so the base class always asks the listener to reschedule
        // this job.
        return false;
    }

    private void purgeMiniformInput(int nbMonthToKeepMiniformIput){
        ClassMiniFormModelInputDataSource mfInputDS = new ClassMiniFormModelInputDataSource();
        mfInputDS.open();

        // Purges miniform inputs older than the given number of months; no count is returned or
        // logged.
        mfInputDS.purgeMiniformModelInput(nbMonthToKeepMiniformIput);

        mfInputDS.close();
    }

    private void purgeDar(){
        ClassTransmissionCibleeDarDataSource darDataSource = new ClassTransmissionCibleeDarDataSource();
        darDataSource.open();

        // The returned row count is only logged.
        int nbDarPurge = darDataSource.purgeDar();

        Log.v("etchetag",LOG_TAG + " Purge des dars: " + nbDarPurge + " supprimées");

        darDataSource.close();
    }

    private void purgeTc(){
        ClassTransmissionCibleeDataSource tcDataSource = new ClassTransmissionCibleeDataSource();
        tcDataSource.open();

        int nbTcPurge = tcDataSource.purgeTransmissionCiblee();
        Log.v("etchetag",LOG_TAG + " Purge des tc: " + nbTcPurge + " supprimées");

        tcDataSource.close();
    }

    private void purgeActeHistorique(){
        ClassActeHistoriqueDataSource acteHistoriqueDataSource = new ClassActeHistoriqueDataSource();
        acteHistoriqueDataSource.open();

        // Takes no duration; the rows to delete are chosen inside the data source.
        final int nbActesHistoriques = acteHistoriqueDataSource.purgeActesHistoriques();

        Log.v("etchetag",LOG_TAG + " Purge des actes historiques: " + nbActesHistoriques + " supprimées");

        acteHistoriqueDataSource.close();
    }

    private void purgeMessages(int nbMonthToKeep){
        final ClassMessageDataSource messageDataSource = new ClassMessageDataSource();
        messageDataSource.open();

        int nbMessagesDeleted = messageDataSource.purgeMessages(nbMonthToKeep);
        Log.v("etchetag",LOG_TAG + " Purge des messages: " + nbMessagesDeleted + " supprimés");

        messageDataSource.close();
    }

    private void purgeSMS(int nbMonthToKeep){
        // Built with null, unlike the other data sources, which take no argument.
        final ClassSmsDataSource smsDataSource = new ClassSmsDataSource(null);
        smsDataSource.open();

        int nbMessagesDeleted = smsDataSource.purgeSMS(nbMonthToKeep);
        Log.v("etchetag",LOG_TAG + " Purge des SMS: " + nbMessagesDeleted + " supprimés");

        smsDataSource.close();
    }

    private void purgeAbsences(int nbMonthToKeep){
        final ClassAbsenceDataSource absenceDataSource = new ClassAbsenceDataSource();
        absenceDataSource.open();

        // Absences use the same month count as plannings.
        int nbAbsencesDeleted = absenceDataSource.purgeAbsences(nbMonthToKeep);
        Log.v("etchetag",LOG_TAG + " Purge des absences: " + nbAbsencesDeleted + " supprimées");

        absenceDataSource.close();
    }

    private void purgeTournees(int nbMonthToKeep){
        //Suppression des tournées ayant plus de x mois
        final ClassTourneeDataSource tourneeDataSource= new ClassTourneeDataSource();
        tourneeDataSource.open();
        // Tournées older than nbMonthToKeep months are deleted; the count is logged.
        int nbTourneeDeleted = tourneeDataSource.purgeTournees(nbMonthToKeep);
        Log.v("etchetag",LOG_TAG + " Purge des tournées: " + nbTourneeDeleted + " supprimées");
        tourneeDataSource.close();
    }

    private void purgePlanPrevi(int nbMonthToKeep){
        final ClassPlanPreviDataSource planPreviDataSource = new ClassPlanPreviDataSource();
        planPreviDataSource.open();

        // Receives the planning duration, so plan prévis and plannings share one cutoff.
        int nbPlanPreviDeleted = planPreviDataSource.purgePlanPrevi(nbMonthToKeep);
        Log.v("etchetag",LOG_TAG + " Purge des planPrevis: " + nbPlanPreviDeleted + " supprimés");

        planPreviDataSource.close();
    }

    private void purgePlanning( int nbMonthToKeep)
    {
        final ClassPlanningDataSource planningDataSource = new ClassPlanningDataSource();
        planningDataSource.open();

        // Returns the number of plannings deleted, which is only logged.
        int nbPlanningDeleted = planningDataSource.purgePlanning(nbMonthToKeep);
        Log.v("etchetag",LOG_TAG + " Purge des plannings: " + nbPlanningDeleted + " supprimés");

        planningDataSource.close();
    }

    private void purgeComplementPlanningAs(){
        final ClassPlanningDataSource planningDataSource = new ClassPlanningDataSource();
        planningDataSource.open();

        // The count is kept so it can be logged after the data source is closed.
        int nbComplementPlanningAsDeleted = planningDataSource.purgeComplementPlanningAs();

        planningDataSource.close();

        Log.v("etchetag",LOG_TAG + " Purge des complementPlanningAs: " + nbComplementPlanningAsDeleted + " supprimés");
    }

    private void purgeActesAssociation(){
        final ClassActesDataSource actesDataSource = new ClassActesDataSource();
        actesDataSource.open();
        // Both association purges share one open data source: planning links first, then
        // plan-prévi links.
        int nbActesPlanningDeleted = actesDataSource.purgeActesPlanning();
        Log.v("etchetag",LOG_TAG + " Purge des actes plannings: " + nbActesPlanningDeleted + " supprimés");
        int nbActesPlanPreviDeleted = actesDataSource.purgeActesPlanPrevi();
        Log.v("etchetag",LOG_TAG + " Purge des actes planPrevi: " + nbActesPlanPreviDeleted + " supprimés");
        actesDataSource.close();
    }

    private void purgeZip(){
        final ClassZipDataSource zipDs= new ClassZipDataSource();
        zipDs.open();
        // Removes zips tied to no planning, message or other zip, as noted where it is called.
        int nbZipDeleted = zipDs.purgeZip();
        zipDs.close();
        Log.v("etchetag",LOG_TAG + " Purge des zips : " + nbZipDeleted + " supprimés");
    }
    private void purgeLocation(){
        //suppression des locations GPS
        final ClassLocationDataSource locationDS= new ClassLocationDataSource();
        locationDS.open();
        // Takes no duration, unlike the usager purges.
        int nbLocationDeleted = locationDS.purgeLoacation();
        locationDS.close();
        Log.v("etchetag",LOG_TAG + " Purge des locations : " + nbLocationDeleted + " supprimées ");
    }

    private void purgeUsager(int monthToKeep){
        final ClassUsagerDataSource usagerDS= new ClassUsagerDataSource();
        usagerDS.open();
        // Unlike purgeUsagerInActif below, this calls purgeUsager, used when all-users sync is
        // off.
        int nbUsagerDeleted = usagerDS.purgeUsager(monthToKeep);
        usagerDS.close();
        Log.v("etchetag",LOG_TAG + " Purge des usagers : " + nbUsagerDeleted + " supprimés ");
    }

    private void purgeUsagerInActif(int monthToKeep){
        //Suppromesr usagers qui ne sont pays actif depuis x mois
        final ClassUsagerDataSource usagerDS= new ClassUsagerDataSource();
        usagerDS.open();
        // Deletes users inactive for more than monthToKeep months.
        int nbUsagerDeleted = usagerDS.purgeUsagerInActif(monthToKeep);
        usagerDS.close();
        Log.v("etchetag",LOG_TAG + " Purge des usagers InActif : " + nbUsagerDeleted + " supprimés ");
    }

    private void purgeConstanteValeur(){
        //suppression des valeurs nulles par constante

        final ClassConstanteValeurDataSource constanteValeurDataSource = new ClassConstanteValeurDataSource();
        constanteValeurDataSource.open();
        // Deletes the zero-valued constant values, as noted where it is called.
        int nbConstanteValeurDeleted = constanteValeurDataSource.purgeConstanteValeur();
        constanteValeurDataSource.close();

        Log.v("etchetag",LOG_TAG + " Purge des constanteValeurs : " + nbConstanteValeurDeleted + " supprimées");
    }

    private void purgePlanDeSoin(){
        final ClassPlanDeSoinDataSource planDeSoinDataSource = new ClassPlanDeSoinDataSource();
        planDeSoinDataSource.open();
        // One call removes plans of care; the count covers only what the data source reports.
        int nbPlanDeSoinDeleted = planDeSoinDataSource.purgePlanDeSoin();
        planDeSoinDataSource.close();

        Log.v("etchetag",LOG_TAG + " Purge des plans de soin : " + nbPlanDeSoinDeleted + " supprimés");
    }

    private void purgeFamilleUsager(){
        final ClassFamilleUsagerDataSource familleUsagerDataSource = new ClassFamilleUsagerDataSource();
        familleUsagerDataSource.open();
        // Family links are purged after the user purges above in doInBackground.
        int nbFamilleDeleted = familleUsagerDataSource.purgeFamille();
        familleUsagerDataSource.close();
        Log.v("etchetag",LOG_TAG + " Purge des familles usagers : " + nbFamilleDeleted + " supprimées");
    }

    private void purgeIntervExt(){
        final ClassIntervExtUsagerDataSource intervExtUsagerDataSource = new ClassIntervExtUsagerDataSource();
        intervExtUsagerDataSource.open();
        // External caregivers are purged right after families, before the acte history.
        int nbIntervExt = intervExtUsagerDataSource.purgeIntervExt();
        intervExtUsagerDataSource.close();
        Log.v("etchetag",LOG_TAG + " Purge des intervenants externes : " + nbIntervExt + " supprimés");
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Log.v("etchetag",LOG_TAG + " / onPostExecute");
        // AsyncJob.onPostExecute is marked @CallSuper; it is what hands the job and the reschedule
        // flag to the listener.
        super.onPostExecute(result); //need to call super
    }
}
