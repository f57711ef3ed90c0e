/*
 * Checks the rules the care screens and models enforce: edit time limits on extra entries,
 * mini-form zone validation by type, requirement and date range, the need for at least one data,
 * action or result entry in a targeted transmission, the survival of the entry dialog across
 * re-creation and resume, and the closing of a transmission. Some tests drive the screens through
 * the CareHost helpers; others call the models and data sources directly. Each test starts from
 * the fixtures the CareHost rule loads, and the helpers at the end read counts and ids back from
 * the database.
 */
package com.obtabex.etchetag.View;

import static com.obtabex.etchetag.View.CareHost.click;
import static com.obtabex.etchetag.View.CareHost.edit;
import static com.obtabex.etchetag.View.CareHost.open;
import static com.obtabex.etchetag.View.CareHost.valider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obtabex.etchetag.Model.ClassMiniFormModelDataSource;
import com.obtabex.etchetag.Model.ClassMiniFormZone;
import com.obtabex.etchetag.Model.ClassMiniFormZoneInput;
import com.obtabex.etchetag.Model.ClassTransmissionCiblee;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeDarDataSource;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.TestHost;
import com.obtabex.etchetag.View.Complement.ActivitySaisiesComplementaires;
import com.obtabex.etchetag.View.TransmissionCibleeDarOptions.ActivityTransmissionCibleeDarOptions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The rules the care-records jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CareRulesTest {

    /**
     * The rule gives each test its own fixtures, backend and job runtime, and stops them after it.
     */
    @Rule
    public final CareHost host = new CareHost();

    /**
     * Visit of M. Dubois ended 90 minutes ago: "Temps de courses" may be edited for 120 minutes
     * after the end, "Nombre de repas" for the agency's 60 minutes only.
     */
    @Test
    public void extraEntriesCanBeEditedOnlyWithinTheirTimeLimit() {
        ActivitySaisiesComplementaires screen = open(ActivitySaisiesComplementaires.class, new Intent(TestHost.app(),
                ActivitySaisiesComplementaires.class).putExtras(ActivitySaisiesComplementaires.createBundleForIdSaisiesComplementaires("PL5002"))
                .putExtra("fragment_level", 1));
        ListView list = screen.findViewById(R.id.current_planning);
        // Row positions come from the fixture's ordering of PL5002's entries; the title of the
        // dialog shown tells an editable entry (its name) from a refusal.
        edit(list, 3);
        assertEquals("Temps de courses", title());
        // Dismissed so that the next title() reads the dialog opened by the second tap.
        ShadowDialog.getLatestDialog().dismiss();
        edit(list, 1);
        assertEquals("Durée de modification dépassée", title());
    }

    @Test
    public void zonesOfAMiniFormAreValidatedByTypeRequirementAndDateRange() {
        // Builds one input per zone of model 41 without any screen, so isValid is tested on the
        // model alone.
        ClassMiniFormModelDataSource ds = new ClassMiniFormModelDataSource();
        ds.open();
        List<ClassMiniFormZoneInput> zones = new ArrayList<>();
        for (ClassMiniFormZone zone : ds.get(41).getZoneList()) {
            zones.add(new ClassMiniFormZoneInput(zone));
        }
        ds.close();
        // required text and select, optional others, information: empty form
        assertEquals("[false, true, true, true, true, false, true, true, true]", valid(zones));

        zones.get(0).setValue("RAS");
        zones.get(5).setItemSelection(zones.get(5).getItemInputList().get(1), true);
        zones.get(2).setValue("01/01/2100");          // "Date" must not be after today
        zones.get(4).setValue("01/01/2000 10:00");    // "Prochain passage" must not be before now
        // Zones 0 and 5 now pass, while zones 2 and 4 fail on their date range alone, which shows
        // an optional zone is checked once it holds a value.
        assertEquals("[true, true, false, true, false, true, true, true, true]", valid(zones));
        zones.get(2).setValue("01/01/2000");
        zones.get(4).setValue("01/01/2100 10:00");
        // With dates on the allowed side of today and now, all nine zones pass.
        assertEquals("[true, true, true, true, true, true, true, true, true]", valid(zones));
    }

    @Test
    public void aTransmissionNeedsAtLeastOneOfDataActionsResults() {
        // Opens the entry screen for target CIB2, beneficiary server id 102 and activity 11.
        Intent caller = new Intent(TestHost.app(), ActivityTransmissionCibleeDarOptions.class).putExtra("cleCible", "CIB2")
                .putExtra("idUsagerServeur", 102L).putExtra("activiteIdServer", 11L).putExtra("fragment_level", 2);
        ActivityTransmissionCibleeDarOptions screen = open(ActivityTransmissionCibleeDarOptions.class, caller);
        click(screen.findViewById(R.id.bt_valider_dar));
        // The expected toast starts with a space and is compared exactly; no transmission is
        // stored for 102 after the refusal.
        assertEquals(" Veuillez saisir des données, des actions, des résultats valides", ShadowToast.getTextOfLatestToast());
        assertEquals(0, transmissionsOf(102));

        // Only the result entry is filled, to show that one of the three is enough.
        click(screen.findViewById(R.id.ib_modyfier_resultat));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dar_input)).setText("Douche faite");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.bt_valider_dar_input));
        click(screen.findViewById(R.id.bt_valider_dar));
        assertEquals(1, transmissionsOf(102));
        ClassTransmissionCibleeDataSource tcs = new ClassTransmissionCibleeDataSource();
        tcs.open();
        // Reads back the single transmission of beneficiary 102 in the all-activities mode and
        // checks the beneficiary key stored with it.
        ClassTransmissionCiblee tc = tcs.getTransmissionCibleeListForIdUsagerServeur(102L, ClassTransmissionCiblee.ModeAffichage.MODE_TC_TOUTE_ACTIVITE).get(0);
        tcs.close();
        assertEquals("U000102", tc.getCleUsager());
        ClassTransmissionCibleeDarDataSource dars = new ClassTransmissionCibleeDarDataSource();
        dars.open();
        // The result dialog is the only one filled, so exactly one entry is saved and its type is
        // checked as R.
        assertEquals("R", dars.getDarListForTcId(tc.getId()).get(0).getTypeTrans());
        assertEquals(1, dars.getDarListForTcId(tc.getId()).size());
        dars.close();
    }

    @Test
    public void aDarDialogRestoredAfterProcessDeathStillTakesTheText() {
        Intent caller = new Intent(TestHost.app(), ActivityTransmissionCibleeDarOptions.class).putExtra("cleCible", "CIB2")
                .putExtra("idUsagerServeur", 102L).putExtra("activiteIdServer", 11L).putExtra("fragment_level", 2);
        ActivityController<ActivityTransmissionCibleeDarOptions> screen = Robolectric.buildActivity(ActivityTransmissionCibleeDarOptions.class, caller).setup();
        click(screen.get().findViewById(R.id.ib_modyfier_resultat));
        Bundle saved = new Bundle();
        // The state is saved while the entry dialog is open, then the instance is destroyed, as
        // after process death.
        screen.pause().stop().saveInstanceState(saved).destroy();
        // Rebuilt from the same caller Intent and the saved bundle; the idle lets the restored
        // dialog show.
        ActivityTransmissionCibleeDarOptions restored = Robolectric.buildActivity(ActivityTransmissionCibleeDarOptions.class, caller).setup(saved).get();
        ShadowLooper.idleMainLooper();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dar_input)).setText("Douche faite");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.bt_valider_dar_input));
        // The text typed in the restored dialog must reach the summary of the new instance, not of
        // the destroyed one.
        assertEquals("Douche faite", ((TextView) restored.findViewById(R.id.tv_resume_resultat)).getText().toString());
    }

    /** A prefilled D/A/R text edited, then the screen left and resumed, keeps the edit. */
    @Test
    public void anEditedDarTextIsKeptWhenTheScreenIsLeftAndResumed() {
        Intent caller = new Intent(TestHost.app(), ActivityTransmissionCibleeDarOptions.class).putExtra("cleCible", "CIB2")
                .putExtra("idUsagerServeur", 102L).putExtra("activiteIdServer", 11L).putExtra("fragment_level", 2);
        ActivityController<ActivityTransmissionCibleeDarOptions> screen = Robolectric.buildActivity(ActivityTransmissionCibleeDarOptions.class, caller).setup();
        click(screen.get().findViewById(R.id.ib_modyfier_resultat));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dar_input)).setText("Douche faite");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.bt_valider_dar_input));
        // The dialog is reopened over a text that is already filled in, then edited without
        // validating it yet.
        click(screen.get().findViewById(R.id.ib_modyfier_resultat));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dar_input)).setText("Douche et repas faits");
        // The same instance goes through stop and restart with the dialog open; the validation
        // after resume must keep the second text.
        screen.pause().stop().restart().start().resume();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.bt_valider_dar_input));
        assertEquals("Douche et repas faits", ((TextView) screen.get().findViewById(R.id.tv_resume_resultat)).getText().toString());
    }

    @Test
    public void aClosedTransmissionTakesNoMoreDarAndCannotBeClosedAgain() {
        // The transmission with server id 9101 is looked up by its local id, which the detail
        // screen expects.
        long id = tc9101();
        // With modeAction false the detail is read-only: the close item is hidden and the
        // add-entry button is gone.
        Intent readOnly = new Intent(TestHost.app(), ActivityTransmissionCibleeDetail.class).putExtra("idTc", id)
                .putExtra("modeAction", false).putExtra("fragment_level", 1);
        ActivityTransmissionCibleeDetail journal = open(ActivityTransmissionCibleeDetail.class, readOnly);
        assertFalse(shadowOf(journal).getOptionsMenu().findItem(R.id.action_cloturer).isVisible());
        assertEquals(View.GONE, journal.findViewById(R.id.bt_ajout_dar).getVisibility());

        // Without the modeAction extra, the close item is visible; closing it and confirming hides
        // the item and the add-entry button, as on the read-only view.
        ActivityTransmissionCibleeDetail detail = open(ActivityTransmissionCibleeDetail.class,
                new Intent(TestHost.app(), ActivityTransmissionCibleeDetail.class).putExtra("idTc", id).putExtra("fragment_level", 1));
        assertTrue(shadowOf(detail).getOptionsMenu().findItem(R.id.action_cloturer).isVisible());
        shadowOf(detail).clickMenuItem(R.id.action_cloturer);
        valider();
        assertFalse(shadowOf(detail).getOptionsMenu().findItem(R.id.action_cloturer).isVisible());
        assertEquals(View.GONE, detail.findViewById(R.id.bt_ajout_dar).getVisibility());

        ClassTransmissionCibleeDataSource tcs = new ClassTransmissionCibleeDataSource();
        tcs.open();
        ClassTransmissionCiblee closed = tcs.getTransmissionCibleeByServerId(9101L);
        tcs.close();
        // The closed transmission is also marked as seen, and the closer's name is stored.
        assertTrue(closed.getEstCloture() && closed.isClotureVu());
        assertEquals("Bernard", closed.getNomCloture());
    }

    /**
     * Reads the title of the latest dialog through the appcompat id; a dialog without that view
     * makes this throw.
     */
    private static String title() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /**
     * Gives isValid for each zone, in order, as a list string such as "[true, false]", which the
     * assertions compare whole.
     */
    private static String valid(List<ClassMiniFormZoneInput> zones) {
        List<Boolean> result = new ArrayList<>();
        for (ClassMiniFormZoneInput zone : zones) {
            result.add(zone.isValid());
        }
        return result.toString();
    }

    /**
     * Counts the transmissions stored for a beneficiary server id, passing an empty string as the
     * second argument.
     */
    private static long transmissionsOf(long idUsagerServeur) {
        ClassTransmissionCibleeDataSource tcs = new ClassTransmissionCibleeDataSource();
        tcs.open();
        long n = tcs.countTcForUsager(idUsagerServeur, "");
        tcs.close();
        return n;
    }

    /**
     * Maps server id 9101 to its local id; a missing transmission makes this throw.
     */
    private static long tc9101() {
        ClassTransmissionCibleeDataSource tcs = new ClassTransmissionCibleeDataSource();
        tcs.open();
        long id = tcs.getTransmissionCibleeByServerId(9101L).getId();
        tcs.close();
        return id;
    }
}
