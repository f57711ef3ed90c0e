/*
 * Drives the targeted-transmission screens of beneficiary server id 101 under Robolectric: the
 * beneficiary's list and its three-month reload, the detail with its DAR rows, adding a DAR and
 * closing, a new transmission with a signature, and the journal with its period and search
 * filters. Screens are chained by taking the intent the previous screen started (host.next) and
 * opening it, so each step runs with the extras the app built. Background work is awaited with
 * host.runUntil, and server effects are checked against the bodies host.backend recorded for each
 * API path. Two helpers query the local database to map server ids and count unread transmissions.
 */
package com.obtabex.etchetag.View;

import static com.obtabex.etchetag.View.CareHost.click;
import static com.obtabex.etchetag.View.CareHost.open;
import static com.obtabex.etchetag.View.CareHost.valider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.obtabex.etchetag.Model.ClassTransmissionCibleeDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.TestHost;
import com.obtabex.etchetag.View.JournalTransmissionCiblee.ActivityJournalTransmissionCiblee;
import com.obtabex.etchetag.View.TransmissionCiblee.ActivityTransmissionCiblee;
import com.obtabex.etchetag.View.TransmissionCibleeDarOptions.ActivityTransmissionCibleeDarOptions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Targeted transmissions of a beneficiary, their detail, new ones, the journal. */
@RunWith(RobolectricTestRunner.class)
public class CareTransmissionJobsTest {

    @Rule
    public final CareHost host = new CareHost();

    @Test
    public void transmissionsOfABeneficiaryLoadOlderOnesAndOpenTheDetail() {
        // The intent comes from host.fromVisit with visit key PL5001 and the transmission block's
        // id. Before the older ones are loaded, the list shows a single transmission.
        ActivityTransmissionCiblee list = open(ActivityTransmissionCiblee.class, host.fromVisit("PL5001", R.id.blocTransmissionCiblee));
        ListView rows = list.findViewById(R.id.liste_transmissions);
        assertEquals(1, rows.getCount());
        shadowOf(list).clickMenuItem(R.id.action_charger_3_mois);
        // the older (closed) transmission comes with its DARs through the zip job; the waiting ring closes on the list
        assertTrue(host.runUntil(() -> rows.getCount() == 2 && !ShadowDialog.getLatestDialog().isShowing()));

        // openRow returns the intent the Hygiène row started. Its idTc must equal the local id of
        // server transmission 9102, which tcId looks up.
        Intent intent = openRow(list, "Hygiène");
        assertEquals(ActivityTransmissionCibleeDetail.class.getName(), intent.getComponent().getClassName());
        assertEquals(tcId(9102), intent.getLongExtra("idTc", 0));
        ActivityTransmissionCibleeDetail detail = open(ActivityTransmissionCibleeDetail.class, intent);
        ListView dars = detail.findViewById(R.id.liste_dar);
        assertEquals(2, dars.getCount());
        StringBuilder infos = new StringBuilder();
        // Only rows laid out as children of the ListView are read, so both DARs must be on screen.
        // The '|' after each text makes each contains check match the full end of an entry.
        for (int i = 0; i < dars.getChildCount(); i++) {
            infos.append(((TextView) dars.getChildAt(i).findViewById(R.id.textViewInfoDAR)).getText()).append('|');
        }
        assertTrue(infos.toString(), infos.toString().contains("Refuse la douche|") && infos.toString().contains("Accepte la toilette au lavabo|"));
    }

    @Test
    public void transmissionDetailReadAddADarAndClose() {
        // Alimentation has one DAR not yet read. modified() therefore counts one transmission
        // while the detail is still open.
        ActivityTransmissionCiblee list = open(ActivityTransmissionCiblee.class, host.fromVisit("PL5001", R.id.blocTransmissionCiblee));
        ActivityTransmissionCibleeDetail detail = open(ActivityTransmissionCibleeDetail.class, openRow(list, "Alimentation"));
        ListView dars = detail.findViewById(R.id.liste_dar);
        assertEquals(1, dars.getCount());
        assertEquals(1, modified());

        // The add button starts the DAR options screen, and host.next hands over the intent it
        // built from the detail.
        click(detail.findViewById(R.id.bt_ajout_dar));
        ActivityTransmissionCibleeDarOptions add = open(ActivityTransmissionCibleeDarOptions.class, host.next(detail, 0));
        // The result field is filled from dictionary row 0. The uploaded Info of that DAR must
        // equal "Appétit retrouvé" once trimmed.
        dar(add, R.id.ib_modyfier_resultat, 0, null);
        click(add.findViewById(R.id.bt_valider_dar));
        // The test waits for exactly one DAR post before reading its body.
        assertTrue(host.runUntil(() -> host.backend.received("api/v3/transmission-ciblee-dar").size() == 1));
        assertEquals("Appétit retrouvé", host.backend.received("api/v3/transmission-ciblee-dar").get(0).get("Info").getAsString().trim());
        // an upload under way skips a new one of its type until its next run
        assertTrue(host.jobsEnded());

        // Closing goes through the menu and then a confirmation dialog, and the resulting PATCH
        // must carry EstCloture "1".
        shadowOf(detail).clickMenuItem(R.id.action_cloturer);
        valider();
        assertTrue(host.runUntil(() -> host.backend.received("PATCH api/v3/transmission-ciblee").size() == 1));
        assertEquals("1", host.backend.received("PATCH api/v3/transmission-ciblee").get(0).get("EstCloture").getAsString());
        // leaving the detail marks its DARs read
        shadowOf(detail).clickMenuItem(android.R.id.home);
        // Zero transmissions of beneficiary 101 remain with unread DARs.
        assertEquals(0, modified());
    }

    @Test
    public void newTransmissionWithItsDarsAndSignatureIsSentWithAcks() {
        ActivityTransmissionCiblee list = open(ActivityTransmissionCiblee.class, host.fromVisit("PL5001", R.id.blocTransmissionCiblee));
        // The add menu item starts the target choice screen, which then receives the beneficiary
        // extras.
        shadowOf(list).clickMenuItem(R.id.action_add);
        ActivityTransmissionCibleeChoixCible targets = open(ActivityTransmissionCibleeChoixCible.class, host.next(list, 0));
        // one activity group, expanded: "Alimentation", then "Hygiène"
        RecyclerView cibles = targets.findViewById(R.id.liste_cibles);
        // Position 0 is the group header, so position 1 is the first target, Alimentation, which
        // the next screen must show as its target.
        click(cibles.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.blocCibleItem));
        ActivityTransmissionCibleeDarOptions dar = open(ActivityTransmissionCibleeDarOptions.class, host.next(targets, 0));
        assertEquals("Alimentation", ((TextView) dar.findViewById(R.id.tv_cible)).getText().toString());
        // The data field is picked from dictionary row 0. Passing row -1 with a text makes dar
        // type the action instead, and the result field is left empty.
        dar(dar, R.id.ib_modyfier_donnee, 0, null);
        dar(dar, R.id.ib_modyfier_action, -1, "Collation à 16h");
        // The signature icon opens a dialog that CareHost.sign receives as the latest dialog.
        click(dar.findViewById(R.id.ib_icon_signature));
        CareHost.sign(ShadowDialog.getLatestDialog());
        click(dar.findViewById(R.id.bt_valider_dar));

        // Waiting for both DAR acks comes first. By then exactly one transmission post and one
        // transmission ack must have been sent, and the DAR bodies must hold the picked data, the
        // typed action and the signature field.
        assertTrue(host.runUntil(() -> host.backend.received("api/v3/transmission-ciblee-dar-ack").size() == 2));
        assertEquals(1, host.backend.received("api/v3/transmission-ciblee").size());
        assertEquals(1, host.backend.received("api/v3/transmission-ciblee-ack").size());
        String dars = host.backend.received("api/v3/transmission-ciblee-dar").toString();
        assertTrue(dars.contains("Mange peu") && dars.contains("Collation à 16h") && dars.contains("\"Signature\":\"iVBOR"));
    }

    @Test
    public void journalTodayOrThreeDaysSearchAndReadOnlyDetail() {
        // as the home function "journalTc" opens it
        ActivityJournalTransmissionCiblee journal = open(ActivityJournalTransmissionCiblee.class,
                new Intent(TestHost.app(), ActivityJournalTransmissionCiblee.class).putExtra("fragment_level", 0));
        // Today's filter shows one card, three days shows four, and the query "Dubois" narrows
        // those to three.
        RecyclerView cards = journal.findViewById(R.id.rv_dar_list);
        assertEquals(1, cards.getAdapter().getItemCount());
        shadowOf(journal).clickMenuItem(R.id.action_tc_3_days);
        assertEquals(4, cards.getAdapter().getItemCount());
        SearchView search = (SearchView) shadowOf(journal).getOptionsMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("Dubois", false);
        assertEquals(3, cards.getAdapter().getItemCount());
        // The second query is set before switching back to today, so the single remaining card
        // reflects both the query and the period filter.
        search.setQuery("Martin", false);
        shadowOf(journal).clickMenuItem(R.id.action_tc_today);
        assertEquals(1, cards.getAdapter().getItemCount());

        // Idling the main looper lets the RecyclerView lay out after the filter changes, so
        // position 0 has a view holder to click.
        ShadowLooper.idleMainLooper();
        click(cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cv_tc));
        Intent detail = host.next(journal, 0);
        assertEquals(tcId(9101), detail.getLongExtra("idTc", 0));
        // The default of true means the check fails if the extra is absent. The journal must pass
        // modeAction false explicitly, which makes the detail read only.
        assertFalse(detail.getBooleanExtra("modeAction", true));
    }

    /** Clicks the row of a transmission in the beneficiary's list: the detail it opens. */
    private Intent openRow(Activity list, String cible) {
        // Every laid-out row whose target text matches is clicked, and the loop does not stop at
        // the first match. A target that is not among the visible children clicks nothing.
        ListView rows = list.findViewById(R.id.liste_transmissions);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (cible.equals(((TextView) row.findViewById(R.id.textViewCible)).getText().toString())) {
                click(row.findViewById(R.id.rr_layout_tc_item));
            }
        }
        return host.next(list, 0);
    }

    /** Fills one of data / actions / results: a dictionary entry (row >= 0) or typed text. */
    private static void dar(Activity screen, int button, int row, String text) {
        click(screen.findViewById(button));
        Dialog input = ShadowDialog.getLatestDialog();
        if (row >= 0) {
            ListView dico = input.findViewById(R.id.lv_dico);
            // performItemClick with a null view fires the list's item click listener for that
            // position and its adapter id, as a tap would.
            dico.performItemClick(null, row, dico.getItemIdAtPosition(row));
        } else {
            ((EditText) input.findViewById(R.id.et_dar_input)).setText(text);
        }
        // The input dialog's own validate button applies the picked entry or the typed text to the
        // DAR field.
        click(input.findViewById(R.id.bt_valider_dar_input));
    }

    private static long tcId(long idServer) {
        // Opens a data source of its own around the single lookup, so it can be called between UI
        // steps. Returns the local id that the screens pass as idTc.
        ClassTransmissionCibleeDataSource ds = new ClassTransmissionCibleeDataSource();
        ds.open();
        long id = ds.getTransmissionCibleeByServerId(idServer).getId();
        ds.close();
        return id;
    }

    /** Transmissions of Mme Martin with a DAR not read yet. */
    private static long modified() {
        ClassTransmissionCibleeDataSource ds = new ClassTransmissionCibleeDataSource();
        ds.open();
        // The count is taken for beneficiary server id 101 with an empty second argument.
        long n = ds.countModifiedTransmissionCiblee(101L, "");
        ds.close();
        return n;
    }
}
