/*
 * Drives planning screens against a local Backend started on a temporary folder, then checks what
 * that server received. setUp writes the planning fixture into the folder before starting the
 * server, enrols the device against it and imports only the base fixture locally. A DeviceRuntime
 * built on JobSchedulerService is stepped by runUntil, with a limit of 60000, until sent finds the
 * expected row among backend.received for an endpoint. tearDown drains the main looper, then stops
 * the runtime and then the server.
 */
package com.obtabex.etchetag.View;

import static com.obtabex.etchetag.View.PlanningTestSupport.answer;
import static com.obtabex.etchetag.View.PlanningTestSupport.click;
import static com.obtabex.etchetag.View.PlanningTestSupport.follow;
import static com.obtabex.etchetag.View.PlanningTestSupport.open;
import static com.obtabex.etchetag.View.PlanningTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alamkanak.weekview.WeekViewEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obtabex.etchetag.DeviceRuntime;
import com.obtabex.etchetag.Model.ClassSerrure;
import com.obtabex.etchetag.Model.ClassSerrureDataSource;
import com.obtabex.etchetag.Model.JsonRecup;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;
import com.obtabex.etchetag.TestHost;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.View.AcceptPlanning.ActivityAcceptPlanning;
import com.obtabex.etchetag.View.PlannindDetail.ActivityDetailsPlanning;
import com.obtabex.etchetag.View.PlannindDetail.DetailPlanningFragment;
import com.obtabex.etchetag.View.SerrureConnectee.ActivitySerrureConnectee;
import com.obtabex.etchetag.View.Tournee.ActivityTournee;
import com.obtabex.etchetag.View.Tournee.ActivityTourneeDetail;
import com.obtabex.etchetag.View.Tournee.FragmentTournee;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.List;

import stub.backend.Backend;

/** The planning jobs that talk to the backend stand-in (and its lock bridge). */
@RunWith(RobolectricTestRunner.class)
public class PlanningServerJobsTest {

    @Rule
    public final TestRule host = TestHost.rule();
    /**
     * TemporaryFolder gives each test a fresh folder that is deleted afterwards, and setUp starts
     * a new Backend on it, so server state never carries over between tests.
     */
    @Rule
    public final TemporaryFolder data = new TemporaryFolder();
    private Backend backend;
    private DeviceRuntime device;

    @Before
    public void setUp() throws Exception {
        // the server knows the planning fixture (its visits, rounds and lock)
        Files.write(new File(data.getRoot(), "planning.json").toPath(), TestHost.fixtureText("planning").getBytes(StandardCharsets.UTF_8));
        // The server is started only after the file is written, so it finds planning.json in its
        // folder.
        backend = Backend.start(data.getRoot());
        device = new DeviceRuntime(JobSchedulerService.class);
        TestHost.enrol(backend, null);
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Only the base fixture is local: the planning lives on the server, and tests that need
        // its visits on the device import it themselves.
        TestHost.importFixture("base");
    }

    @After
    public void tearDown() {
        ShadowLooper.idleMainLooper();
        device.stop();
        backend.stop();
    }

    /** A beneficiary's planning, fetched from the server by the refresh of her calendar. */
    @Test
    public void beneficiaryPlanningFetched() {
        Bundle extras = new Bundle();   // DetailPlanningUsagerDetailActionSubFragment.onPlanningClick
        extras.putString("TypePlanning", "Beneficiaire");
        extras.putLong("idUsagerServeur", 101);
        extras.putString("Title", "Martin Jeanne");
        ActivityCalendar calendar = open(ActivityCalendar.class, extras);
        assertEquals(1, PlanningTestSupport.rows(dayPage(calendar), R.id.listPlanPrevi));   // 5001
        // The refresh is the menu action; runUntil polls the private dateRefreshPlanningBenef
        // field through reflection, and String.valueOf turns a still-null field into "null", which
        // fails the dd/MM pattern instead of throwing.
        shadowOf(calendar).clickMenuItem(R.id.action_refresh);
        // the refresh date the action bar shows ("Mis à jour le dd/MM") once the server's files are in
        assertTrue(device.runUntil(() -> String.valueOf(PlanningTestSupport.<String>field(calendar, "dateRefreshPlanningBenef")).matches("\\d\\d/\\d\\d"), 60000));
        assertEquals(2, PlanningTestSupport.rows(dayPage(calendar), R.id.listPlanPrevi));   // + the meal visit 5201 the server has
    }

    /** A visit started then ended by hand, with its reason and comment; it reaches api/v3/planning. */
    @Test
    public void manualDeclarationReachesTheServer() {
        TestHost.importFixture("planning");
        // Visit 5401 is in the planning fixture; its visible scan button is where a declaration by
        // hand starts.
        ActivityDetailsPlanning detail = open(ActivityDetailsPlanning.class, DetailPlanningFragment.createBundleWithClePlanPrevi(5401));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btScan).getVisibility());
        // Two declarations: the first starts the visit and keeps the reason's comment, the second
        // ends it with no comment, moving the status label from started to done.
        declare(detail, "Badge oublié chez moi");
        assertEquals("Démarré à :", text(detail, R.id.txtLibelleStatus));
        declare(detail, null);
        assertEquals("Réalisé :", text(detail, R.id.txtLibelleStatus));

        // sent keeps the last row naming dateFin, so a row sent later for this visit replaces an
        // earlier one; the start comment must still be in that last row.
        assertTrue(device.runUntil(() -> sent("api/v3/planning", "dateFin") != null, 60000));
        JsonObject visit = sent("api/v3/planning", "dateFin");
        assertEquals("5401", visit.get("clePlanPrevi").getAsString());
        assertEquals("Badge oublié chez moi", visit.get("commentaire_start").getAsString());
    }

    /** A new visit is shown for acceptance when the planning opens; refused, the refusal reaches the server. */
    @Test
    public void newPlanningRefusedAndAcknowledged() {
        // Tomorrow in the app's time zone, as yyyyMMdd, keeps visit 5005 in the future whatever
        // day the test runs.
        GregorianCalendar tomorrow = new GregorianCalendar(DateUtility.getTimeZone());
        tomorrow.add(GregorianCalendar.DAY_OF_YEAR, 1);
        String day = DateUtility.getStringFromGregorianCalendarAndFormat(tomorrow, "yyyyMMdd");
        // The agency parameters and the single new visit 5005 go in through the app's JSON import
        // with no planning fixture, so the acceptance list holds exactly this visit.
        JsonRecup.recupAll("{\"PARAMS_AGENCE\": {\"nb_jour_refus\": \"3\", \"nb_jour_refus_limite\": \"5\", \"nb_jour_affiche\": \"7\"},"
                + " \"PLANNING\": [{\"clePlanPrevi\": 5005, \"cleUsager\": \"U000102\", \"idUsagerServeur\": 102, \"cleSalarie\": \"SAL0042\","
                + " \"idSalarieServeur\": 4201, \"dateDeb\": \"" + day + " 18:00\", \"dateFin\": \"" + day + " 19:00\", \"commentaire\": \"\","
                + " \"estSupprime\": 0, \"typePlanning\": 0, \"typeIntervention\": \"Aide à domicile\", \"codeIntervention\": 1,"
                + " \"version\": 1, \"idActivite\": 0, \"order\": 1, \"listComplement\": []}]}", TestHost.app());
        // Built directly rather than with open, which would fail if the calendar finishes while
        // handing over to the acceptance screen.
        ActivityCalendar calendar = Robolectric.buildActivity(ActivityCalendar.class).setup().get();   // gives way to the acceptance
        ActivityAcceptPlanning accept = follow(calendar, ActivityAcceptPlanning.class);
        ListView visits = accept.findViewById(R.id.listplan);
        assertEquals(1, visits.getAdapter().getCount());
        // Clicking the only row selects it; btaccept then asks to confirm refusing the selected
        // visit, and the positive answer makes the acceptance screen start the calendar again.
        visits.performItemClick(visits.getAdapter().getView(0, null, visits), 0, 0);
        accept.findViewById(R.id.btaccept).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);   // "Confirmez vous le refus de 1 intervention(s) ?"
        // The ack endpoint may hold several rows for 5005; since sent returns the last one, the
        // poll waits until that row carries 3, past the arrival value 1.
        follow(accept, ActivityCalendar.class);

        // acknowledged on arrival (value 1), then refused by the user (value 3)
        assertTrue(device.runUntil(() -> sent("api/v3/planprevi/ack", "5005") != null
                && sent("api/v3/planprevi/ack", "5005").get("value").getAsInt() == 3, 60000));
    }

    /** The round agenda (rounds only), its detail: start, finish, reopen; the round reaches the server. */
    @Test
    public void roundStartedFinishedReopened() {
        TestHost.importFixture("planning");
        ActivityTournee agenda = open(ActivityTournee.class, null);
        // The agenda's first fragment is the week view, and PlanningJobsTest.loadedEvents gives
        // the events it loaded.
        FragmentTournee weekView = (FragmentTournee) agenda.getSupportFragmentManager().getFragments().get(0);
        List<WeekViewEvent> events = PlanningJobsTest.loadedEvents(weekView);
        assertEquals(1, events.size());   // the round, not the meal round
        // An event click with an empty rectangle makes the agenda start the round detail, which
        // follow then opens.
        weekView.onEventClick(events.get(0), new RectF());
        ActivityTourneeDetail detail = follow(agenda, ActivityTourneeDetail.class);
        assertEquals("Tournée du matin", text(detail, R.id.libelleTournee));
        // Each press of the action button is confirmed, and the label then names the next action:
        // finish after starting, reopen after finishing, finish again after reopening.
        for (String next : new String[]{"Terminer tournée", "Reprendre tournée", "Terminer tournée"}) {
            detail.findViewById(R.id.actionTournee).performClick();
            answer(DialogInterface.BUTTON_POSITIVE);
            assertEquals(next, text(detail, R.id.actionTourneeLibelle));
        }
        ListView visits = detail.findViewById(R.id.listVisites);
        // The first visit row opens its planning detail, checked through the beneficiary's name.
        visits.performItemClick(visits.getAdapter().getView(0, null, visits), 0, 0);
        assertEquals("Mme Lefebvre Marie", text(follow(detail, ActivityDetailsPlanning.class), R.id.txtUsagerNomPrenom));

        assertTrue(device.runUntil(() -> sent("api/v3/tournee-realisee", "dateDeb") != null, 60000));
        // The last row with dateDeb must name round 7001 (server id 71), service AG075 and
        // employee SAL0042 (4201); the keys are matched as substrings of the row's compact JSON.
        String round = sent("api/v3/tournee-realisee", "dateDeb").toString();   // which round, of which employee
        for (String key : new String[]{"\"cleTournee\":7001", "\"idServer\":71", "\"codeService\":\"AG075\"", "\"cleSalarie\":\"SAL0042\"", "\"idSalarieServeur\":4201"}) {
            assertTrue(round, round.contains(key));
        }
    }

    /** An absence request from the absences of the communication screen, sent as a message, kept in the history. */
    @Test
    public void absenceRequestSentAsMessage() {
        ActivityHistoriqueAbsence history = open(ActivityHistoriqueAbsence.class, null);
        assertEquals(0, PlanningTestSupport.rows(history.findViewById(android.R.id.content), R.id.listViewHistAbsence));
        shadowOf(history).clickMenuItem(R.id.action_add);
        ActivityDemandeAbsence request = follow(history, ActivityDemandeAbsence.class);
        ((EditText) request.findViewById(R.id.editTextCom)).setText("Rendez-vous médical");
        // Sending finishes the request screen at once, while delivery to api/v3/message happens
        // later, so the server side is polled.
        request.findViewById(R.id.bt_envoyer).performClick();
        assertTrue(request.isFinishing());

        assertTrue(device.runUntil(() -> sent("api/v3/message", "Rendez-vous médical") != null, 60000));
        // A new history screen is opened because the first one was filled before the request
        // existed.
        ActivityHistoriqueAbsence again = open(ActivityHistoriqueAbsence.class, null);
        assertEquals(1, PlanningTestSupport.rows(again.findViewById(android.R.id.content), R.id.listViewHistAbsence));
    }

    /** The lock of the beneficiary: bridge unreachable, then its state, unlocked through the bridge. */
    @Test
    public void connectedLock() {
        TestHost.importFixture("planning");
        // The beneficiary of visit 5002 has the lock with nukId 880001 locally.
        ActivityDetailsPlanning detail = open(ActivityDetailsPlanning.class, DetailPlanningFragment.createBundleWithClePlanPrevi(5002));
        detail.findViewById(R.id.icSmartLock).performClick();
        ActivitySerrureConnectee lock = follow(detail, ActivitySerrureConnectee.class);
        assertTrue(device.runUntil(() -> text(lock, R.id.txtInfo).startsWith("Impossible de se connecter"), 60000));   // port 0

        ClassSerrureDataSource locks = new ClassSerrureDataSource();   // the next sync gives the bridge's port
        locks.open();
        ClassSerrure serrure = locks.getByNukid(880001);
        // The local lock row now points at the Backend's port, where the lock bridge answers, and
        // a second press opens a new lock screen on it.
        serrure.setPort(String.valueOf(backend.port()));
        locks.update(serrure);
        locks.close();
        detail.findViewById(R.id.icSmartLock).performClick();
        ActivitySerrureConnectee lock2 = follow(detail, ActivitySerrureConnectee.class);
        assertTrue(device.runUntil(() -> lock2.findViewById(R.id.ic_lock).getVisibility() == View.VISIBLE, 60000));
        lock2.findViewById(R.id.unlockButton).performClick();
        // The unlock must reach the bridge, which then reports 3 (unlocked) for 880001, and the
        // screen must show the unlocked icon.
        assertTrue(device.runUntil(() -> backend.lockState(880001) == 3 && lock2.findViewById(R.id.ic_unlock).getVisibility() == View.VISIBLE, 60000));
    }

    private static View dayPage(ActivityCalendar calendar) {
        return PlanningTestSupport.today(calendar, FragmentCalendarDayView.class).getView();
    }

    /** Picks the first reason of the scan dialog, writes the comment when asked, validates. */
    private static void declare(ActivityDetailsPlanning detail, String comment) {
        click(detail.findViewById(R.id.btScan));
        // The click may post the reasons dialog, so the looper is drained before the latest dialog
        // is taken.
        ShadowLooper.idleMainLooper();
        Dialog reasons = ShadowDialog.getLatestDialog();
        ((RadioGroup) reasons.findViewById(R.id.radio_group)).getChildAt(0).performClick();
        if (comment != null) {
            ((EditText) reasons.findViewById(R.id.edit_text_autre)).setText(comment);
        }
        reasons.findViewById(R.id.btValider).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The last row the server got on that endpoint whose text holds {@code part}, or null. */
    private JsonObject sent(String endpoint, String part) {
        JsonObject found = null;
        for (JsonObject post : backend.received(endpoint)) {
            JsonArray rows = new JsonArray();
            // A post is either a wrapper whose json member is an array of rows, or a row itself;
            // both cases become a list of rows.
            if (post.has("json") && post.get("json").isJsonArray()) {
                rows = post.getAsJsonArray("json");
            } else {
                rows.add(post);
            }
            for (JsonElement row : rows) {
                // Each matching row replaces found, so the result is the last match in order of
                // receipt, or null when no row's JSON text contains part.
                found = row.toString().contains(part) ? row.getAsJsonObject() : found;
            }
        }
        return found;
    }
}
