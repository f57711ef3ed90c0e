/*
 * Opens each planning screen once under Robolectric with the extras its callers pass, after
 * enrolment and the base and planning fixtures are in place. Every open goes through
 * PlanningTestSupport, which builds the activity up to resume, drains the main looper and fails
 * when the screen is finishing, so a screen that rejects its extras fails this single test.
 * ActivityDeclareIntervention alone is started from the intent an NFC tag read gives.
 */
package com.obtabex.etchetag.View;

import static com.obtabex.etchetag.View.PlanningTestSupport.open;
import static com.obtabex.etchetag.View.PlanningTestSupport.start;
import static com.obtabex.etchetag.View.PlanningTestSupport.tagIntent;

import android.os.Bundle;

import com.obtabex.etchetag.TestHost;
import com.obtabex.etchetag.View.AcceptPlanning.ActivityAcceptPlanning;
import com.obtabex.etchetag.View.DayInterventationList.ActivityInterventation;
import com.obtabex.etchetag.View.DeclareIntervention.ActivityDeclareIntervention;
import com.obtabex.etchetag.View.Historique.ActivityHistorique;
import com.obtabex.etchetag.View.PlannindDetail.ActivityDetailsPlanning;
import com.obtabex.etchetag.View.PlannindDetail.DetailPlanningFragment;
import com.obtabex.etchetag.View.PortageRepas.ActivityPortageRepas;
import com.obtabex.etchetag.View.PortageRepas.ActivityPortageRepasDetail;
import com.obtabex.etchetag.View.SerrureConnectee.ActivitySerrureConnectee;
import com.obtabex.etchetag.View.SerrureConnectee.FragmentSerrureConnectee;
import com.obtabex.etchetag.View.Tournee.ActivityTournee;
import com.obtabex.etchetag.View.Tournee.ActivityTourneeDetail;
import com.obtabex.etchetag.View.Tournee.FragmentTourneeDetail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every planning screen of the manifest opens with the extras its callers give. */
@RunWith(RobolectricTestRunner.class)
public class PlanningScreensTest {

    @Rule
    public final TestRule host = TestHost.rule();

    @Test
    public void everyPlanningScreenOpensWithItsCallersExtras() {
        TestHost.enrol();
        // The ids used below (visit 5001, rounds 7001 and 7002, beneficiary 101 and lock 1) point
        // at rows these fixtures are expected to hold.
        TestHost.importFixture("base");
        TestHost.importFixture("planning");

        Bundle benef = new Bundle();   // DetailPlanningUsagerDetailActionSubFragment.onPlanningClick
        benef.putString("TypePlanning", "Beneficiaire");
        benef.putLong("idUsagerServeur", 101);
        benef.putString("Title", "Mme Martin Jeanne");
        Bundle map = new Bundle();     // DetailPlanningUsagerGeneralSubFragment.onBtMapClick
        map.putCharSequence("cleUsager", "U000101");
        map.putLong("idUsagerServeur", 101);
        map.putInt("modeNavigation", 0);
        Bundle accept = new Bundle();  // FragmentPlanning.launchAccepPlanning
        accept.putBoolean("NAV_TO_PLANNING", true);

        // The calendar opens twice: with no extras for the user's own planning, then with the
        // beneficiary bundle (TypePlanning Beneficiaire, user 101).
        open(ActivityCalendar.class, null);
        open(ActivityCalendar.class, benef);
        // Screens that offer a bundle helper get their extras from it, so a renamed key follows
        // here without edits.
        open(ActivityDetailsPlanning.class, DetailPlanningFragment.createBundleWithClePlanPrevi(5001));
        open(ActivityInterventation.class, null);
        open(ActivityAcceptPlanning.class, accept);
        open(ActivityHistorique.class, null);
        open(ActivityTrajet.class, null);
        open(ActivityTournee.class, null);
        open(ActivityTourneeDetail.class, FragmentTourneeDetail.createBundleWithCleTournee(7001));
        open(ActivityPortageRepas.class, null);
        open(ActivityPortageRepasDetail.class, FragmentTourneeDetail.createBundleWithCleTournee(7002));
        open(ActivityMap.class, map);
        open(ActivityEditComments.class, ActivityEditComments.createBundle("R-0001"));
        open(ActivityDemandeAbsence.class, null);
        open(ActivitySerrureConnectee.class, FragmentSerrureConnectee.createBundleWithIdSerrure(1));
        // start rather than open: the tag intent already names its activity and carries the
        // NDEF-discovered action, the UID and the tag, with no NDEF message because text is null,
        // and it gets no fragment_level.
        start(ActivityDeclareIntervention.class, tagIntent("04A1B2C3000101", null));
    }
}
