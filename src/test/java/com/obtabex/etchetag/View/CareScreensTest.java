/*
 * Opens each care-record screen with the extras its callers would pass and fails if any screen
 * finishes itself at once. Three local ids are read first from the data sources, and each source
 * is closed again before any screen opens. The ids and the beneficiary keys are then packed into
 * bundles, built by the screens' own bundle builders where those exist and by hand otherwise. A
 * null bundle opens a screen with the fragment level alone.
 */
package com.obtabex.etchetag.View;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obtabex.etchetag.Model.ClassFicheMissionDataSource;
import com.obtabex.etchetag.Model.ClassMiniFormModelInputDataSource;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeDataSource;
import com.obtabex.etchetag.TestHost;
import com.obtabex.etchetag.View.ActesHistoriques.ActesHistoriquesActivity;
import com.obtabex.etchetag.View.Actes.ActivityActes;
import com.obtabex.etchetag.View.Complement.ActivitySaisiesComplementaires;
import com.obtabex.etchetag.View.Constante.ActivityConstanteGraphique;
import com.obtabex.etchetag.View.DossierDeSoins.ActivityDossierOptions;
import com.obtabex.etchetag.View.DossierInfirmier.ActivityDossierInfirmier;
import com.obtabex.etchetag.View.FicheMission.ActivityFicheMission;
import com.obtabex.etchetag.View.FicheMissionListe.FicheMissionListeActivity;
import com.obtabex.etchetag.View.FicheMissionWebView.ActivityParametresLibres;
import com.obtabex.etchetag.View.JournalTransmissionCiblee.ActivityJournalTransmissionCiblee;
import com.obtabex.etchetag.View.MiniForm.MiniFormModelInputActivity;
import com.obtabex.etchetag.View.MiniForm.MiniFormModelInputListActivity;
import com.obtabex.etchetag.View.Tache.TacheActivity;
import com.obtabex.etchetag.View.Tache.TacheListActivityFragment;
import com.obtabex.etchetag.View.TachesHistoriques.TachesHistoriquesActivity;
import com.obtabex.etchetag.View.TransmissionCiblee.ActivityTransmissionCiblee;
import com.obtabex.etchetag.View.TransmissionCibleeDarOptions.ActivityTransmissionCibleeDarOptions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every care-records screen of the manifest opens with the extras its callers give. */
@RunWith(RobolectricTestRunner.class)
public class CareScreensTest {

    /**
     * JUnit applies this rule around the test method. The test itself only reaches CareHost
     * through its static open.
     */
    @Rule
    public final CareHost host = new CareHost();

    @Test
    public void everyCareScreenOpensWithItsCallersExtras() {
        ClassTransmissionCibleeDataSource tcs = new ClassTransmissionCibleeDataSource();
        ClassFicheMissionDataSource sheets = new ClassFicheMissionDataSource();
        ClassMiniFormModelInputDataSource inputs = new ClassMiniFormModelInputDataSource();
        tcs.open();
        sheets.open();
        inputs.open();
        // Screens take local row ids, so the transmission with server id 9101, the mission sheet
        // with key 701 and the input with server id 5501 are turned into local ids here.
        long idTc = tcs.getTransmissionCibleeByServerId(9101L).getId();
        long idSheet = sheets.getFicheMissionByCle(701).getId();
        long idInput = inputs.getByIdServer(5501L).getId();
        tcs.close();
        sheets.close();
        inputs.close();

        // This one bundle is passed unchanged to both the options screen and the vitals chart.
        Bundle usager = ActivityDossierOptions.createBundleForCleUsager("U000101", 101L, null);
        Bundle tc = new Bundle();        // FragmentTransmissionCiblee row, journal card (read only)
        tc.putLong("idTc", idTc);
        Bundle benef = new Bundle();     // visit actions, FragmentTransmissionCiblee.onBtAddClick
        benef.putString("cleUsager", "U000101");
        benef.putLong("idUsagerServeur", 101);
        // The copy constructor keeps the beneficiary key and server id, and the target key and
        // activity server id are added on top.
        Bundle cible = new Bundle(benef); // FragmentTransmissionCibleeChoixCible.onCibleClick
        cible.putString("cleCible", "CIB1");
        cible.putLong("activiteIdServer", 11);

        open(ActivityActes.class, ActivityActes.createBundleForPlanning("PL5001"));
        open(TacheActivity.class, TacheListActivityFragment.createBundleForPlanning("PL5001", 0));
        open(ActesHistoriquesActivity.class, ActesHistoriquesActivity.createBundleForActesHistoriques("U000101", 101L));
        open(TachesHistoriquesActivity.class, TachesHistoriquesActivity.createBundleForTachesHistoriques("U000101", 101L));
        open(ActivitySaisiesComplementaires.class, ActivitySaisiesComplementaires.createBundleForIdSaisiesComplementaires("PL5001"));
        open(ActivityDossierOptions.class, usager);
        open(ActivityDossierInfirmier.class, ActivityDossierInfirmier.createBundleForCleUsager("U000101", 101L, null));
        open(ActivityConstanteGraphique.class, usager);
        open(ActivityTransmissionCiblee.class, benef);
        open(ActivityTransmissionCibleeDetail.class, tc);
        open(ActivityTransmissionCibleeChoixCible.class, benef);
        open(ActivityTransmissionCibleeDarOptions.class, cible);
        // No extras beyond the fragment level. The mini-form list below is likewise opened once
        // bare and once for the beneficiary.
        open(ActivityJournalTransmissionCiblee.class, null);
        open(FicheMissionListeActivity.class, FicheMissionListeActivity.createBundleForIdFicheMissionList("U000101", 101L));
        open(ActivityFicheMission.class, ActivityFicheMission.createBundleForIdFicheMission(idSheet));
        open(ActivityParametresLibres.class, ActivityParametresLibres.createBundleForWebViewFicheMission("<p>Clé chez la gardienne</p>"));
        open(MiniFormModelInputListActivity.class, null);
        open(MiniFormModelInputListActivity.class, MiniFormModelInputListActivity.createBundleForCleUsager("U000101", 101L));
        // The input screen is opened twice: once with 41 and the beneficiary, and once with the
        // stored input id looked up above.
        open(MiniFormModelInputActivity.class, MiniFormModelInputActivity.createBundleForCleUsager(41, "U000101", 101L));
        open(MiniFormModelInputActivity.class, MiniFormModelInputActivity.createBundleForInput(idInput, "U000101", 101L));
    }

    /**
     * Builds an explicit intent and sets fragment_level 1 before the extras. A bundle carrying its
     * own fragment_level would therefore override it.
     */
    private static void open(Class<? extends Activity> screen, Bundle extras) {
        Intent intent = new Intent(TestHost.app(), screen).putExtra("fragment_level", 1);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // The screen's simple name goes into the failure message, so a screen that finishes itself
        // on launch is named in the report.
        assertFalse(screen.getSimpleName() + " closed", CareHost.open(screen, intent).isFinishing());
    }
}
