/*
 * Exercises the rules applied when a visit is declared, both from an NFC tag scan
 * (ActivityDeclareIntervention) and by hand from the planning detail screen. Each test starts from
 * an enrolled device with the base and planning fixtures. It then pushes server parameters through
 * params before scanning, since the rules are switched on by those parameters. The helpers act as
 * a user would: scan starts the declaration screen from a tag intent and lets the candidates
 * dialog lay out, choose picks a row and validates it, and last and PlanningTestSupport.planningOf
 * read back what was stored. The auto-closure test also runs the closure job itself through run,
 * which turns the main looper until the AsyncTask finishes.
 */
package com.obtabex.etchetag.View.DeclareIntervention;

import static com.obtabex.etchetag.View.PlanningTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassPlanning;
import com.obtabex.etchetag.Model.ClassPlanningDataSource;
import com.obtabex.etchetag.Model.JsonRecup;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.AsyncJobClotureAuto;
import com.obtabex.etchetag.TestHost;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.View.PlannindDetail.ActivityDetailsPlanning;
import com.obtabex.etchetag.View.PlanningTestSupport;
import com.obtabex.etchetag.View.PlannindDetail.DetailPlanningFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

/**
 * The rules the visit declarations rest on (NFC: ActivityDeclareIntervention; by hand:
 * DetailPlanningFragment). Mme Moreau (U00000104) has a visit that began 20 min ago (5401) and one
 * in 10 min (5402); M. Girard's visit in 10 min (5501) belongs to a round whose first visit began
 * 40 min ago.
 */
@RunWith(RobolectricTestRunner.class)
public class DeclarationRulesTest {

    /**
     * Tag uids scanned by the tests; per the assertions below, MOREAU leads to visits 5401 and
     * 5402 and GIRARD to visit 5501.
     */
    private static final String MOREAU = "04A1B2C3000104";
    private static final String GIRARD = "04A1B2C3000105";

    @Rule
    public final TestRule host = TestHost.rule();

    @Before
    public void setUp() {
        TestHost.enrol();
        TestHost.importFixture("base");
        TestHost.importFixture("planning");
    }

    /** Candidates: the visit whose window holds now; between two visits farther than the interval, the user chooses. */
    @Test
    public void candidateVisitChoice() {
        assertEquals("Planning prévu", status(scan(MOREAU)));   // 5401 taken without asking
        assertNull(ShadowDialog.getLatestDialog());

        // With a 5 minute selection interval, 5401 (begun 20 min ago) and 5402 (in 10 min) are
        // both offered, so the dialog lists 2 rows and the user picks. Position 1 turns out to be
        // 5402, as the stored planning checked below shows.
        params("{\"interval_selection_plan_previ\": \"5\"}");
        ActivityDeclareIntervention scan = scan(MOREAU);
        assertEquals(2, candidates().getAdapter().getItemCount());
        choose(1);
        assertEquals("Planning prévu", status(scan));
        // OK declares the chosen visit; a non-null planningOf(5402) shows that the user's choice
        // was declared, not the default 5401.
        click(scan.findViewById(R.id.btOk));
        assertNotNull(PlanningTestSupport.planningOf(5402));
    }

    /** Early start refused for a visit (by NFC and by hand), not for a round's visit once its round has begun. */
    @Test
    public void earlyStartRefusedOutsideTheRoundWindow() {
        // With early start forbidden and its delay set to 5, declaring 5402, due in 10 min, is
        // refused with a toast and nothing new is stored.
        params("{\"interdit_demarrage_en_avance\": \"1\", \"delai_interdit_demarrage_en_avance\": \"5\", \"interval_selection_plan_previ\": \"5\"}");
        ActivityDeclareIntervention scan = scan(MOREAU);
        choose(1);   // 5402, in 10 min
        click(scan.findViewById(R.id.btOk));
        assertEquals("Interdit de démarrer l'intervention avant le début prévisionnel", ShadowToast.getTextOfLatestToast());
        assertEquals(4901, last().getClePlanPrevi());   // nothing declared since yesterday's visit

        // The same refusal must hold by hand: the detail screen for 5402 is built from
        // DetailPlanningFragment's own bundle factory, and its scan button runs the check.
        ActivityDetailsPlanning detail = Robolectric.buildActivity(ActivityDetailsPlanning.class,
                new Intent().putExtras(DetailPlanningFragment.createBundleWithClePlanPrevi(5402))).setup().get();
        // Cleared so that the next assertion reads a toast raised by the detail screen, not the
        // one left by the NFC attempt.
        ShadowToast.reset();
        click(detail.findViewById(R.id.btScan));
        assertEquals("Interdit de démarrer l'intervention avant le début prévisionnel", ShadowToast.getTextOfLatestToast());

        click(scan(GIRARD).findViewById(R.id.btOk));   // 5501, in 10 min, but its round began 40 min ago
        assertNotNull(PlanningTestSupport.planningOf(5501));
    }

    /** No end before the minimum duration, by NFC and by hand. */
    @Test
    public void minimumDurationBeforeTheEnd() {
        // Minimum duration of 10 min enabled. The first scan starts 5401. The second scan, right
        // after, offers the end (radioFin checked) and is refused because far less than 10 min
        // have passed.
        params("{\"active_duree_min_planning\": \"1\", \"duree_min_planning\": \"10\"}");
        click(scan(MOREAU).findViewById(R.id.btOk));
        ActivityDeclareIntervention scan = scan(MOREAU);
        assertTrue(((RadioButton) scan.findViewById(R.id.radioFin)).isChecked());
        click(scan.findViewById(R.id.btOk));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Attention horodatage de fin impossible"));

        // By hand, ending 5401 from the detail screen first asks for a reason. The first radio
        // option is picked and validated, then the same refusal toast appears, and the stored
        // visit still has no end date.
        ActivityDetailsPlanning detail = Robolectric.buildActivity(ActivityDetailsPlanning.class,
                new Intent().putExtras(DetailPlanningFragment.createBundleWithClePlanPrevi(5401))).setup().get();
        click(detail.findViewById(R.id.btScan));
        // Lets the reasons dialog show before it is fetched as the latest dialog.
        ShadowLooper.idleMainLooper();
        Dialog reasons = ShadowDialog.getLatestDialog();
        ((RadioGroup) reasons.findViewById(R.id.radio_group)).getChildAt(0).performClick();
        reasons.findViewById(R.id.btValider).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Attention horodatage de fin impossible"));
        assertNull(last().getDateFin());
    }

    /** The same beneficiary is not declared twice within a minute; another one is. */
    @Test
    public void duplicateScanWithinAMinute() {
        // Start and end of 5401 are two declarations in quick succession, and both are accepted.
        // The third scan of the same tag, within a minute of the last declaration, is refused with
        // a toast and its screen stays open.
        click(scan(MOREAU).findViewById(R.id.btOk));
        click(scan(MOREAU).findViewById(R.id.btOk));   // its end
        assertNotNull(last().getDateFin());
        ActivityDeclareIntervention again = scan(MOREAU);
        click(again.findViewById(R.id.btOk));
        assertEquals("Dernière déclaration effectuée il y a moins de 1 min", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        // Another beneficiary's tag is not held back by the one-minute rule, so 5501 is declared.
        click(scan(GIRARD).findViewById(R.id.btOk));
        assertNotNull(PlanningTestSupport.planningOf(5501));
    }

    /** A visit started is closed by the auto-closure job tps_avant_cloture hours after its start, not before. */
    @Test
    public void autoClosureDelay() {
        // tps_avant_cloture counts hours: with 2, the closure job started by the scan must have an
        // initial delay of 7200 s (2 × 3600).
        params("{\"tps_avant_cloture\": \"2\"}");
        // Services started earlier are dropped so that the loop below only sees what this scan
        // starts.
        shadowOf(TestHost.app()).clearStartedServices();
        click(scan(MOREAU).findViewById(R.id.btOk));
        ClassJob closure = null;
        // Drains every started service intent and keeps the last one whose JOB extra has type
        // JOB_TYPE_CLOTURE_AUTO.
        for (Intent i; (i = shadowOf(TestHost.app()).getNextStartedService()) != null; ) {
            ClassJob job = (ClassJob) i.getSerializableExtra("JOB");
            closure = job != null && job.getJobType() == ClassJob.JOB_TYPE_CLOTURE_AUTO ? job : closure;
        }
        assertEquals(7200, closure.getInitialDelay());
        // Run straight away, the job closes nothing: the visit began moments ago, far less than 2
        // hours.
        run(closure);
        assertNull(last().getDateFin());   // too early

        // 5401 is ended first; then a visit begun 90 min ago is imported through JsonRecup the way
        // the server sends it back.
        click(scan(MOREAU).findViewById(R.id.btOk));   // its end
        GregorianCalendar started = new GregorianCalendar(DateUtility.getTimeZone());
        started.add(GregorianCalendar.MINUTE, -90);   // a visit begun 90 min ago, as the server restores it
        JsonRecup.recupAll("{\"PLANNING_REALISE\": [{\"clePlanPlanningAppliExt\": \"R-0002\", \"typePlanning\": 0, \"cleUsager\": \"U000103\","
                + " \"idUsagerServeur\": 103, \"cleSalarie\": \"SAL0042\", \"idSalarieServeur\": 4201, \"dateDeb\": \""
                + DateUtility.getStringFromGregorianCalendarAndFormat(started, "yyyyMMdd HH:mm:ss") + "\"}]}", TestHost.app());
        // Lowering the delay to 1 hour makes the 90-minute-old visit overdue. The job must give it
        // an end equal to its start plus exactly 1 hour, not the current time; the expected value
        // is that start shifted by one hour.
        params("{\"tps_avant_cloture\": \"1\"}");
        run(closure);
        started.add(GregorianCalendar.HOUR, 1);
        ClassPlanningDataSource plannings = new ClassPlanningDataSource();
        plannings.open();
        assertEquals(DateUtility.getStringFromGregorianCalendarAndFormat(started, "yyyyMMdd HH:mm:ss"),
                plannings.getPlanningByClePlanningAppliExt("R-0002").getDateFin());
        plannings.close();
    }

    /**
     * Starts the declaration screen from a tag intent for this uid. It then runs 100 ms of main
     * looper time so the candidates dialog, when there is one, is laid out and its rows have view
     * holders.
     */
    private static ActivityDeclareIntervention scan(String uid) {
        ActivityDeclareIntervention scan = PlanningTestSupport.start(ActivityDeclareIntervention.class, PlanningTestSupport.tagIntent(uid, null));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);   // lays the candidates dialog out
        return scan;
    }

    /**
     * Text of the planprevi_status field; the assertions expect it to read Planning prévu once a
     * planned visit is attached.
     */
    private static String status(ActivityDeclareIntervention scan) {
        return ((android.widget.TextView) scan.findViewById(R.id.planprevi_status)).getText().toString();
    }

    private static RecyclerView candidates() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.planPreviList);
    }

    /**
     * Clicks the card of the row at this adapter position, which needs the rows laid out (see
     * scan). It then validates the dialog and idles so the choice reaches the screen.
     */
    private static void choose(int position) {
        RecyclerView list = candidates();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cv_planprevi).performClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btValidate));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Pushes server parameters as JSON. Asserting the return value keeps a test from going on
     * under parameters that were not accepted.
     */
    private static void params(String json) {
        assertTrue(Parameters.getInstance().setPushParameters(json));
    }

    private static ClassPlanning last() {
        return PlanningTestSupport.lastPlanning();
    }

    /**
     * Runs the auto-closure AsyncTask on a fresh instance and turns the main looper until it
     * reports FINISHED, for at most 10 s of wall time. On timeout it returns without failing, and
     * the caller's assertions report the outcome.
     */
    private static void run(ClassJob classJob) {
        AsyncJobClotureAuto job = new AsyncJobClotureAuto(TestHost.app());
        job.execute(classJob);
        for (long end = System.currentTimeMillis() + 10000; job.getStatus() != AsyncTask.Status.FINISHED && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
    }
}
