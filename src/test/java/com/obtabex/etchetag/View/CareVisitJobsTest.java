/*
 * Tests what a care worker records from a visit: acts, tasks, act and task histories, extra
 * entries, the nursing care plan and vitals. Each screen is opened from the visit's intent through
 * CareHost, and the test checks the UI together with the stored local rows or the requests the
 * test backend recorded. Some tests rebuild a screen with Robolectric's recreate to check that
 * lists and open dialogs survive it. Two tests drive the visit screen's lifecycle or stop the
 * backend while an acts-history request is in flight. Local results are read through the Model
 * data sources, each opened and closed around one query.
 */
package com.obtabex.etchetag.View;

import static com.obtabex.etchetag.View.CareHost.click;
import static com.obtabex.etchetag.View.CareHost.edit;
import static com.obtabex.etchetag.View.CareHost.open;
import static com.obtabex.etchetag.View.CareHost.valider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obtabex.etchetag.Model.ClassActes;
import com.obtabex.etchetag.Model.ClassActesDataSource;
import com.obtabex.etchetag.Model.ClassConstante;
import com.obtabex.etchetag.Model.ClassConstanteDataSource;
import com.obtabex.etchetag.Model.ClassFicheMissionNatureAideDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.TestHost;
import com.obtabex.etchetag.View.ActesHistoriques.ActesHistoriquesActivity;
import com.obtabex.etchetag.View.Actes.ActivityActes;
import com.obtabex.etchetag.View.Complement.ActivitySaisiesComplementaires;
import com.obtabex.etchetag.View.Constante.ActivityConstanteGraphique;
import com.obtabex.etchetag.View.DossierDeSoins.ActivityDossierOptions;
import com.obtabex.etchetag.View.DossierInfirmier.ActivityDossierInfirmier;
import com.obtabex.etchetag.View.PlannindDetail.ActivityDetailsPlanning;
import com.obtabex.etchetag.View.PlannindDetail.DetailPlanningFragment;
import com.obtabex.etchetag.View.Tache.CheckableTacheItem;
import com.obtabex.etchetag.View.Tache.TacheActivity;
import com.obtabex.etchetag.View.TachesHistoriques.TachesHistoriquesActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kankan.wheel.widget.WheelView;

/** What the worker records during a visit, opened from the visit's actions tab. */
@RunWith(RobolectricTestRunner.class)
public class CareVisitJobsTest {

    @Rule
    public final CareHost host = new CareHost();

    @Test
    public void actsOfAVisit() {
        // Opened from the acts block of visit PL5001. The first pager page holds the planned acts.
        ActivityActes acts = open(ActivityActes.class, host.fromVisit("PL5001", R.id.blocActes));
        TabLayout tabs = acts.findViewById(R.id.slidingTabs);
        assertEquals("Prévus", tabs.getTabAt(0).getText());
        assertEquals("Non prévus", tabs.getTabAt(1).getText());

        // one activity group, expanded: its header, then "toilette" (done at the start) and "repas";
        // a click on each checks "repas" and unchecks "toilette"
        RecyclerView list = CareHost.page(acts, R.id.fragmentViewPager, 0).findViewById(R.id.rvActesList);
        assertEquals(3, list.getAdapter().getItemCount());
        // Rows 1 and 2 are the two acts after the header. Each is expected checked exactly when
        // its label starts with "Aide", and each click toggles it.
        for (int row = 1; row <= 2; row++) {
            CheckedTextView acte = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.cb_acte);
            assertEquals(acte.getText().toString().startsWith("Aide"), acte.isChecked());
            click(list.findViewHolderForAdapterPosition(row).itemView);
        }
        // Only act 302 is stored as done after the two toggles.
        assertEquals("[302]", done());

        // The summary menu item starts the acts history, carrying beneficiary server id 101.
        shadowOf(acts).clickMenuItem(R.id.synthese);
        Intent history = shadowOf(acts).getNextStartedActivity();
        assertEquals(ActesHistoriquesActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(101L, history.getLongExtra("idUsagerServeur", 0));
    }

    @Test
    public void actsOfAVisitAfterTheScreenIsRecreated() {
        // The activity is recreated right after setup, so the pager fragment and its adapter are
        // rebuilt. Idling the looper lets the rebuilt list load before its rows are read.
        ActivityActes acts = Robolectric.buildActivity(ActivityActes.class, host.fromVisit("PL5001", R.id.blocActes)).setup().recreate().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = CareHost.page(acts, R.id.fragmentViewPager, 0).findViewById(R.id.rvActesList);
        assertEquals(3, list.getAdapter().getItemCount());
        click(list.findViewHolderForAdapterPosition(1).itemView);
        click(list.findViewHolderForAdapterPosition(2).itemView);
        assertEquals("[302]", done());
    }

    @Test
    public void tasksOfAVisit() {
        TacheActivity tasks = open(TacheActivity.class, host.fromVisit("PL5001", R.id.blocTache));
        // the mission sheet's "Toilette" is planned, "Ménage" of the same activity is not
        RecyclerView planned = CareHost.page(tasks, R.id.tacheContainer, 0).findViewById(R.id.rvTacheList);
        CheckedTextView toilette = planned.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_tache);
        assertEquals("Toilette", toilette.getText().toString());
        // The click on the checkbox must mark the planned task done in storage. getAllTachesList
        // refills both lists for PL5001 in place.
        click(toilette);
        List<CheckableTacheItem> prevues = new ArrayList<>(), nonPrevues = new ArrayList<>();
        ClassFicheMissionNatureAideDataSource ds = new ClassFicheMissionNatureAideDataSource();
        ds.open();
        ds.getAllTachesList("PL5001", prevues, nonPrevues);
        ds.close();
        assertTrue(prevues.get(0).isDone());
        assertEquals("Ménage", nonPrevues.get(0).getTache().getNature());

        shadowOf(tasks).clickMenuItem(R.id.synthese);
        assertEquals(TachesHistoriquesActivity.class.getName(), shadowOf(tasks).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tasksOfAVisitAfterTheScreenIsRecreated() {
        // This is the same check as tasksOfAVisit, run on a TacheActivity rebuilt by recreate
        // before the planned task is checked.
        TacheActivity tasks = Robolectric.buildActivity(TacheActivity.class, host.fromVisit("PL5001", R.id.blocTache)).setup().recreate().get();
        ShadowLooper.idleMainLooper();
        RecyclerView planned = CareHost.page(tasks, R.id.tacheContainer, 0).findViewById(R.id.rvTacheList);
        click(planned.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_tache));
        List<CheckableTacheItem> prevues = new ArrayList<>();
        ClassFicheMissionNatureAideDataSource ds = new ClassFicheMissionNatureAideDataSource();
        ds.open();
        ds.getAllTachesList("PL5001", prevues, new ArrayList<>());
        ds.close();
        assertTrue(prevues.get(0).isDone());
    }

    @Test
    public void actsAndTasksHistoriesFromTheServer() {
        Intent acts = host.fromVisit("PL5001", R.id.blocActesHistorique);
        ActesHistoriquesActivity history = open(ActesHistoriquesActivity.class, acts);
        assertTrue(todayShown(history));
        shadowOf(history).clickMenuItem(R.id.action_15_jours);
        // Switching to 15 days must send a second GET to the acts-history path, the first coming
        // from the screen opening.
        assertTrue(host.runUntil(() -> calls("GET api/v3/acte-historique/usager") == 2));

        Intent tasks = host.fromVisit("PL5001", R.id.blocTachesHistorique);
        assertTrue(todayShown(open(TachesHistoriquesActivity.class, tasks)));
        // The task history makes a single GET for its default view.
        assertEquals(1, calls("GET api/v3/tache-historique/usager"));
    }

    @Test
    public void visitLeftWhileItsActsHistoryLoads() {
        // The visit is set up, its acts-history block is clicked, and it is then paused, stopped
        // and destroyed before the answer arrives.
        ActivityController<ActivityDetailsPlanning> visit = Robolectric.buildActivity(ActivityDetailsPlanning.class, visit("PL5001")).setup();
        visit.get().findViewById(R.id.blocActesHistorique).performClick();
        visit.pause().stop().destroy();
        assertTrue(host.runUntil(() -> calls("GET api/v3/acte-historique/usager") == 1));
        // left before the answer; it then reaches the detached fragment
        long end = System.currentTimeMillis() + 1000;
        host.runUntil(() -> System.currentTimeMillis() > end);
        // The destroyed visit must not start a history screen.
        assertNull(shadowOf(visit.get()).getNextStartedActivity());
    }

    @Test
    public void actsHistoryNetworkErrorAfterAnotherVisitClosed() {
        // A second visit, PL5002, is built and fully destroyed first, and then the backend is
        // stopped. The first visit's history click must still show the network error.
        ActivityDetailsPlanning visit = open(ActivityDetailsPlanning.class, visit("PL5001"));
        Robolectric.buildActivity(ActivityDetailsPlanning.class, visit("PL5002")).setup().pause().stop().destroy();
        host.backend.stop();
        click(visit.findViewById(R.id.blocActesHistorique));
        assertTrue(host.runUntil(() -> {
            // The latest dialog may not be the error yet, so a missing message view means the test
            // keeps waiting.
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            return message != null && "Erreur réseaux.".equals(message.getText().toString());
        }));
    }

    @Test
    public void extraEntriesOfAVisitReachTheServer() {
        ActivitySaisiesComplementaires screen = open(ActivitySaisiesComplementaires.class, host.fromVisit("PL5001", R.id.blocComplement));
        ListView list = screen.findViewById(R.id.current_planning);
        // rows by label: Boisson (list + number of glasses), Nombre de repas, Observation (text, then signature), Temps de courses
        edit(list, 1);
        // Wheels are set by item index, not by value, and valider confirms the open dialog.
        wheel(R.id.wvPartieEntiere, 2);
        valider();
        edit(list, 0);
        wheel(R.id.wvListeItem, 1);
        wheel(R.id.wvSubPartieEntiere, 3);
        valider();
        edit(list, 3);
        wheel(R.id.wvPartieEntiere, 1);
        valider();
        edit(list, 2);
        // Observation's text goes into the first EditText in the dialog's view tree. Validating it
        // brings up the signature dialog, which CareHost.sign receives.
        CareHost.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("RAS");
        valider();
        CareHost.sign(ShadowDialog.getLatestDialog());

        // host.upload starts the send, and the test waits for at least one complement post.
        host.upload();
        assertTrue(host.runUntil(() -> host.backend.received("api/v3/complement").size() > 0));
        String sent = host.backend.received("api/v3/complement").get(0).get("json").toString();
        // Each fragment is matched as raw text in the posted json field, so key order and the
        // integer form of valFloat matter. Item 2 on the meal wheel gives 2, item 3 on the glass
        // wheel gives 3 for list entry 632, and item 1 on the shopping-time wheel gives 60.
        for (String value : new String[]{"61,\"planningClePlanningAppliExt\":\"PL5001\",\"valFloat\":2,", "\"complementListeId\":632,\"valFloat\":3,",
                "62,\"planningClePlanningAppliExt\":\"PL5001\",\"valFloat\":60,", "\"signaturePath\":\"iVBOR", "\"valString\":\"RAS\""}) {
            assertTrue(value, sent.contains(value));
        }
    }

    @Test
    public void nursingCarePlanFromTheCareFileService() {
        ActivityDossierOptions options = open(ActivityDossierOptions.class, host.fromVisit("PL5001", R.id.blocDossierDeSoin));
        // The nurse-comment block starts the nursing plan screen, which is opened from the options
        // screen's next intent.
        click(options.findViewById(R.id.lyt_commentaire_infirmier));
        ActivityDossierInfirmier plan = open(ActivityDossierInfirmier.class, host.next(options, 0));
        WebView page = plan.findViewById(R.id.wvPlanDeSoin);
        // The WebView gets its HTML asynchronously, so the test waits until loadDataWithBaseURL
        // has been called before comparing the data.
        assertTrue(host.runUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null));
        assertEquals("<p>Surveiller la glycémie</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void vitalsChartListFilterAndNewValueToTheCareFileService() {
        ActivityDossierOptions options = open(ActivityDossierOptions.class, host.fromVisit("PL5001", R.id.blocDossierDeSoin));
        click(options.findViewById(R.id.lyt_constantes));
        ActivityConstanteGraphique vitals = open(ActivityConstanteGraphique.class, host.next(options, 0));
        // the care-file service knows the "Poids" vital, with no value yet
        assertTrue(host.runUntil(() -> ((ViewPager) vitals.findViewById(R.id.viewpager)).getAdapter() != null
                && ((ViewPager) vitals.findViewById(R.id.viewpager)).getAdapter().getCount() == 1));
        ((Spinner) vitals.findViewById(R.id.spiner_filter)).setSelection(1);
        // With the filter on position 1, the add button opens the value dialog for the vital.
        click(vitals.findViewById(R.id.ib_ajouter_constante));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_value)).setText("61.5");
        valider();

        // The typed 61.5 reaches the backend for U000101 formatted with two decimals, as "61.50".
        assertTrue(host.runUntil(() -> host.backend.vitals("U000101").size() == 1));
        assertEquals("61.50", host.backend.vitals("U000101").get(0).get("valeur").getAsString());
    }

    @Test
    public void vitalsScreenAndItsValueDialogRecreated() {
        ActivityDossierOptions options = open(ActivityDossierOptions.class, host.fromVisit("PL5001", R.id.blocDossierDeSoin));
        click(options.findViewById(R.id.lyt_constantes));
        // The controller is kept so the screen can be recreated while the value dialog is open.
        ActivityController<ActivityConstanteGraphique> vitals = Robolectric.buildActivity(ActivityConstanteGraphique.class, host.next(options, 0)).setup();
        assertTrue(host.runUntil(() -> ((ViewPager) vitals.get().findViewById(R.id.viewpager)).getAdapter() != null));
        click(vitals.get().findViewById(R.id.ib_ajouter_constante));
        // After recreation the pager must be rebuilt with its one vital, and a dialog with the
        // value field must still be there to validate.
        vitals.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ViewPager) vitals.get().findViewById(R.id.viewpager)).getAdapter().getCount());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_value)).setText("61.5");
        valider();
        assertTrue(host.runUntil(() -> host.backend.vitals("U000101").size() == 1));
    }

    @Test
    public void aTextVitalIsTypedAsText() throws Exception {
        ActivityDossierOptions options = open(ActivityDossierOptions.class, host.fromVisit("PL5001", R.id.blocDossierDeSoin));
        click(options.findViewById(R.id.lyt_constantes));
        ActivityConstanteGraphique vitals = open(ActivityConstanteGraphique.class, host.next(options, 0));
        assertTrue(host.runUntil(() -> ((ViewPager) vitals.findViewById(R.id.viewpager)).getAdapter() != null));
        ClassConstanteDataSource ds = new ClassConstanteDataSource();
        ds.open();
        // A vital with unit COM25C is inserted locally after the screen has loaded. Its value
        // field must then use the text input class, which masking with TYPE_MASK_CLASS isolates
        // from any flags.
        ds.insertOrReplace(ClassConstante.getFromJson(new JSONObject("{\"idConstante\": 8, \"libelle\": \"Humeur\", \"unite\": \"COM25C\", \"ordre\": 0}")));
        ds.close();
        ((Spinner) vitals.findViewById(R.id.spiner_filter)).setSelection(1);
        click(vitals.findViewById(R.id.ib_ajouter_constante));
        EditText value = ShadowDialog.getLatestDialog().findViewById(R.id.et_value);
        assertEquals(InputType.TYPE_CLASS_TEXT, value.getInputType() & InputType.TYPE_MASK_CLASS);
    }

    /**
     * Builds the visit screen's intent for a planning key, at fragment level 0.
     */
    private static Intent visit(String clePlanning) {
        return new Intent(TestHost.app(), ActivityDetailsPlanning.class)
                .putExtras(DetailPlanningFragment.createBundleWithClePlanning(clePlanning)).putExtra("fragment_level", 0);
    }

    /**
     * Acts on a wheel of the latest dialog, so it must be called while the wanted dialog is the
     * most recent one.
     */
    private static void wheel(int id, int item) {
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(id)).setCurrentItem(item);
    }

    /** Today's column of the week board shows its progress circle. */
    private static boolean todayShown(Activity history) {
        // Child 6 of the board is taken as today's column and its child 1 as the circle, so the
        // board needs at least seven columns.
        ViewGroup board = history.findViewById(R.id.weekBoardLayout);
        return ((ViewGroup) board.getChildAt(6)).getChildAt(1).getVisibility() == View.VISIBLE;
    }

    /**
     * Counts the exact "METHOD path" entries among the calls the backend recorded.
     */
    private int calls(String call) {
        return Collections.frequency(host.backend.calls(), call);
    }

    /**
     * Lists the getClePrestat values of the planned acts of visit 5001/PL5001 that are marked
     * done, in the order the source returns them. A comma goes in only once something follows "["
     * (length > 1), so no done acts gives "[]" and act 302 alone gives "[302]".
     */
    private static String done() {
        ClassActesDataSource ds = new ClassActesDataSource();
        ds.open();
        List<ClassActes> planned = ds.getAllActesPrevus(5001, "PL5001");
        ds.close();
        StringBuilder s = new StringBuilder("[");
        for (ClassActes a : planned) {
            if (a.getDone()) {
                s.append(s.length() > 1 ? "," : "").append(a.getClePrestat());
            }
        }
        return s.append("]").toString();
    }
}
