/*
 * Smoke-tests the communication-area screens. The device is enrolled and the base and comm
 * fixtures are imported first. Each activity is then built through Robolectric with the extras its
 * callers put in their intents. The test asserts that no screen finishes itself while it is
 * created and resumed. The open helper builds every intent the same way, and the bundles are
 * prepared once and handed to it in turn.
 */
package com.obtabex.etchetag.View;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;

import com.obtabex.etchetag.Model.Dome.DomeModule;
import com.obtabex.etchetag.TestHost;
import com.obtabex.etchetag.View.Beneficiaire.ActivityBeneficiaireListe;
import com.obtabex.etchetag.View.BeneficiaireDetail.UsagerDetailActivity;
import com.obtabex.etchetag.View.Communication.ActivityCommunication;
import com.obtabex.etchetag.View.Dome.DomeActivity;
import com.obtabex.etchetag.View.DomeDocument.DomeDocumentActivity;
import com.obtabex.etchetag.View.DomeJournal.JournalDomeActivity;
import com.obtabex.etchetag.View.FamilleIntervenantExterneUsager.FamilleIntervExtActivity;
import com.obtabex.etchetag.View.Message.ActivityMessagerie;
import com.obtabex.etchetag.View.SalarieList.ActivitySalarieListe;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Every communication screen of the manifest opens with the extras its callers give. */
@RunWith(RobolectricTestRunner.class)
public class CommScreensTest {

    @Rule
    public final TestRule host = TestHost.rule();

    @Test
    public void everyCommunicationScreenOpensWithItsCallersExtras() {
        // Order matters here: every screen below is opened only after enrolment and both fixture
        // imports, so each one reads the same prepared data.
        TestHost.enrol();
        TestHost.importFixture("base");
        TestHost.importFixture("comm");
        ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1); // an SMS subscription for the DATI screen

        // Extras of a message thread with a colleague: the sender key, the display name, the
        // server id as a long and a false fromApo flag, in the shape the messaging screen receives
        // them.
        Bundle colleague = new Bundle();
        colleague.putString("expediteurTrue", "SAL0051");
        colleague.putString("expediteur", "Lucas Petit");
        colleague.putLong("expediteurId", 5101);
        colleague.putBoolean("fromApo", false);
        // An SMS thread is keyed by the phone number alone, plus a display name; unlike the
        // colleague bundle it carries no server id.
        Bundle sms = new Bundle();
        sms.putString("expediteurTrue", "0612345678");
        sms.putString("expediteur", "Durand");
        // Extras for the beneficiary detail screen: the local key as a string and the server id as
        // a long.
        Bundle martin = new Bundle();
        martin.putString("cleUsager", "U000101");
        martin.putLong("idUsagerServeur", 101);
        Bundle call = new Bundle();
        call.putString("num", "0612345678");

        // Screens given null extras get only the fragment_level extra that open always adds.
        open(ActivityCommunication.class, null);
        // The sender list is opened twice, once for each list type, so both values it is given
        // under CLE_TYPE_LISTE are exercised.
        open(ActivityExpediteur.class, type("Messages"));
        open(ActivityExpediteur.class, type("SMS"));
        open(ActivityMessagerie.class, colleague);
        open(ActivitySms.class, sms);
        open(ActivitySalarieListe.class, null);
        open(ActivityRepertoire.class, null);
        open(ActivityJournal.class, null);
        open(ActivityHistoriqueAbsence.class, null);
        open(ActivityDati.class, null);
        open(ActivityCall.class, call);
        open(ActivityBeneficiaireListe.class, null);
        open(UsagerDetailActivity.class, martin);
        // These three screens build their extras through their own static factories, so the keys
        // stay the ones those factories write.
        open(FamilleIntervExtActivity.class, FamilleIntervExtActivity.createBundleForCleUsager("U000101", 101L));
        open(JournalDomeActivity.class, null);
        open(DomeActivity.class, DomeActivity.createBundleForCleUsagerAndModule("U000101", DomeModule.AGENDA, 101L, 0));
        open(DomeDocumentActivity.class, DomeDocumentActivity.createBundleForCleUsagerAndModule("U000101", "Martin", "Jeanne", 101L, 0));
    }

    /**
     * Extras for the sender list: only the list type, stored under
     * ActivityExpediteur.CLE_TYPE_LISTE.
     */
    private static Bundle type(String typeListe) {
        Bundle b = new Bundle();
        b.putString(ActivityExpediteur.CLE_TYPE_LISTE, typeListe);
        return b;
    }

    /**
     * fragment_level 0 is put before the given extras, so a bundle that carries its own
     * fragment_level overrides it.
     */
    private static void open(Class<? extends Activity> type, Bundle extras) {
        Intent intent = new Intent(TestHost.app(), type).putExtra("fragment_level", 0);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // setup() takes the activity through create, start, post-create, resume and visible. The
        // main looper is then idled so posted work, such as a finish() posted from a callback, has
        // run before isFinishing is checked.
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(type.getSimpleName() + " closed itself", screen.isFinishing());
    }
}
