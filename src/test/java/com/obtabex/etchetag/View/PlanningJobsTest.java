/*
 * Drives the planning screens that work from data already on the phone: calendar views and
 * filters, visit detail, change history, NFC declarations, today's interventions, trips, meal
 * rounds, the beneficiary map and visit comments. Every test starts enrolled with the "base"
 * fixture imported. Most then import "planning", whose visits, rounds and history rows the counts
 * below depend on. Screens are opened through PlanningTestSupport, and private fields of a screen
 * are read or set by name where it offers no accessor. Work posted to the main looper is flushed
 * with ShadowLooper.idleMainLooper() before each check. startedServices and loadedEvents are
 * helpers for the tests above them.
 */
package com.obtabex.etchetag.View;

import static com.obtabex.etchetag.View.PlanningTestSupport.answer;
import static com.obtabex.etchetag.View.PlanningTestSupport.click;
import static com.obtabex.etchetag.View.PlanningTestSupport.field;
import static com.obtabex.etchetag.View.PlanningTestSupport.follow;
import static com.obtabex.etchetag.View.PlanningTestSupport.lastPlanning;
import static com.obtabex.etchetag.View.PlanningTestSupport.open;
import static com.obtabex.etchetag.View.PlanningTestSupport.planningOf;
import static com.obtabex.etchetag.View.PlanningTestSupport.rows;
import static com.obtabex.etchetag.View.PlanningTestSupport.start;
import static com.obtabex.etchetag.View.PlanningTestSupport.tagIntent;
import static com.obtabex.etchetag.View.PlanningTestSupport.text;
import static com.obtabex.etchetag.View.PlanningTestSupport.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.alamkanak.weekview.WeekViewEvent;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.tabs.TabLayout;
import com.obtabex.etchetag.Model.ClassPlanningDataSource;
import com.obtabex.etchetag.Model.ClassTourneeDataSource;
import com.obtabex.etchetag.Model.DatabaseManager;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.ServicesAndReceivers.LocationService;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.GoogleMapDirectionJSONParser;
import com.obtabex.etchetag.View.DayInterventationList.ActivityInterventation;
import com.obtabex.etchetag.View.DayInterventationList.FragmentInterventation;
import com.obtabex.etchetag.View.DeclareIntervention.ActivityDeclareIntervention;
import com.obtabex.etchetag.View.PortageRepas.ActivityPortageRepas;
import com.obtabex.etchetag.View.PortageRepas.ActivityPortageRepasDetail;
import com.obtabex.etchetag.View.PortageRepas.FragmentPortageRepas;
import com.obtabex.etchetag.View.Tournee.FragmentTourneeDetail;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.TestHost;
import com.obtabex.etchetag.View.Historique.ActivityHistorique;
import com.obtabex.etchetag.View.Home.ActivityHOME;
import com.obtabex.etchetag.View.Message.ActivityMessagerie;
import com.obtabex.etchetag.View.PlannindDetail.ActivityDetailsPlanning;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kankan.wheel.widget.WheelView;

/** The planning jobs that stay on the phone, each as its user runs it. */
@RunWith(RobolectricTestRunner.class)
public class PlanningJobsTest {

    @Rule
    public final TestRule host = TestHost.rule();

    @Before
    public void setUp() {
        // Every test begins from this enrolled state with the base fixture; a test imports
        // "planning" on top of it when it needs more data.
        TestHost.enrol();
        TestHost.importFixture("base");
    }

    /** The own planning by day / week / month, refresh after a sync, trip filter, message to the agency. */
    @Test
    public void ownPlanningCalendar() {
        ActivityCalendar calendar = open(ActivityCalendar.class, null);
        // The base fixture alone gives today's day list three rows.
        assertEquals(3, rows(today(calendar, FragmentCalendarDayView.class).getView(), R.id.listPlanPrevi));

        TestHost.importFixture("planning");
        // The refresh menu item reloads the list after the planning import; idling the looper lets
        // the reload finish, which takes the count from 3 to 8.
        shadowOf(calendar).clickMenuItem(R.id.action_refresh);
        ShadowLooper.idleMainLooper();
        assertEquals(8, rows(today(calendar, FragmentCalendarDayView.class).getView(), R.id.listPlanPrevi));

        calendar.findViewById(R.id.bt_filter).performClick();   // the popup (androidx) shows the filters
        // The filter popup is a private field of the fragment in fragmentContainerRoot.
        // performIdentifierAction fires the trip filter as a menu tap would, adding one row (8 to
        // 9).
        PopupMenu filters = field(calendar.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerRoot), "popupMenuFilter");
        filters.getMenu().performIdentifierAction(R.id.filtre_trajet, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(9, rows(today(calendar, FragmentCalendarDayView.class).getView(), R.id.listPlanPrevi));

        calendar.findViewById(R.id.btWeek).performClick();
        ShadowLooper.idleMainLooper();
        // Each view counts today's entries in its own widget: the week grid shows 8 and the month
        // list shows 9.
        assertEquals(8, rows(today(calendar, FragmentCalendarWeekView.class).getView(), R.id.grid_view_week));
        calendar.findViewById(R.id.btMonth).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(9, rows(today(calendar, FragmentCalendarMonthView.class).getView(), R.id.listPlanPrevi));

        shadowOf(calendar).clickMenuItem(R.id.action_message);
        Intent message = shadowOf(calendar).getNextStartedActivity();
        assertEquals(ActivityMessagerie.class.getName(), message.getComponent().getClassName());
        // The agency message opens the messaging screen with a sender extra that starts with
        // "AGENCE".
        assertTrue(message.getStringExtra("expediteur").startsWith("AGENCE"));
    }

    /** Month and day pages attached to the calendar before their view exists take the filter without failing. */
    @Test
    public void calendarPagesFilteredBeforeTheirView() {
        ActivityCalendar calendar = open(ActivityCalendar.class, null);
        FragmentCalendarMonthView page = FragmentCalendarMonthView.getNewInstance(FragmentPlanning.FILTER_ALL, false, 0);
        FragmentCalendarDayView dayPage = FragmentCalendarDayView.getNewInstance(FragmentPlanning.FILTER_ALL, false, 0);
        // Both pages are held at CREATED, so their views are never built; commitNow applies this
        // at once. setFilter must then cope with a missing view, and the test passes if nothing
        // throws.
        calendar.getSupportFragmentManager().beginTransaction().add(page, "month").add(dayPage, "day")
                .setMaxLifecycle(page, Lifecycle.State.CREATED).setMaxLifecycle(dayPage, Lifecycle.State.CREATED).commitNow();
        page.setFilter(FragmentPlanning.FILTER_NEW, true);
        dayPage.setFilter(FragmentPlanning.FILTER_NEW, true);
    }

    /** A visit of the calendar opens its detail with its three tabs. */
    @Test
    public void visitDetailFromTheCalendar() {
        ActivityCalendar calendar = open(ActivityCalendar.class, null);
        ListView day = today(calendar, FragmentCalendarDayView.class).getView().findViewById(R.id.listPlanPrevi);
        // Clicks the row at position 1, passing the view the adapter builds for it together with
        // position and id 1.
        day.performItemClick(day.getAdapter().getView(1, null, day), 1, 1);
        ActivityDetailsPlanning detail = follow(calendar, ActivityDetailsPlanning.class);
        assertEquals("M. Dubois Pierre", ((TextView) detail.findViewById(R.id.txtUsagerNomPrenom)).getText().toString());
        assertEquals(3, ((TabLayout) detail.findViewById(R.id.planningSubFragbmentSlidingTabs)).getTabCount());
    }

    /** The planning change history, day by day then by month. */
    @Test
    public void planningHistoryDayAndMonth() {
        TestHost.importFixture("planning");
        ActivityHistorique history = open(ActivityHistorique.class, null);
        // The full history shows 9 rows; bt_fld narrows the list to the following day.
        assertEquals(9, rows(history.findViewById(android.R.id.content), R.id.listhist));
        history.findViewById(R.id.bt_fld).performClick();
        assertEquals(2, rows(history.findViewById(android.R.id.content), R.id.listhist));  // tomorrow: 5004 (+ the list header)

        // The period spinner is the action view of an options-menu item; selecting index 1
        // switches to the month view, which must show at least as many rows as the nine seen at
        // first.
        Spinner filter = (Spinner) shadowOf(history).getOptionsMenu().findItem(R.id.menu_spinner).getActionView();
        filter.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertTrue(rows(history.findViewById(android.R.id.content), R.id.listhist) >= 9);
    }

    /** Declaring by NFC: badge UID, text record of a badge the phone does not know, unknown badge. */
    @Test
    public void nfcDeclarations() {
        TestHost.importFixture("planning");
        // Turns on the position stamp for NFC declarations, then clears the record of started
        // services so startedServices() later sees only the ones started by these declarations.
        Parameters.getInstance().setPushParameters("{\"pos_gps_horodatage_nfc\": \"1\"}");
        shadowOf(TestHost.app()).clearStartedServices();

        // Mme Moreau's badge: her visit under way is chosen and started, with a position stamp
        ActivityDeclareIntervention scan = start(ActivityDeclareIntervention.class, tagIntent("04A1B2C3000104", null));
        assertEquals("Planning prévu", text(scan, R.id.planprevi_status));
        click(scan.findViewById(R.id.btOk));
        assertTrue(scan.isFinishing());
        assertNotNull(planningOf(5401));
        // LocationService is expected here because of the position-stamp parameter set above.
        assertTrue(startedServices().contains(LocationService.class.getName()));

        // a new badge with M. Girard's text record: his round visit, and the round starts with it
        scan = start(ActivityDeclareIntervention.class, tagIntent("0A0B0C0D", "U00000105:M.:Girard:Paul"));
        assertEquals("M. Girard Paul", text(scan, R.id.txtUsager));
        click(scan.findViewById(R.id.btOk));
        assertNotNull(planningOf(5501));
        ClassTourneeDataSource rounds = new ClassTourneeDataSource();
        rounds.open();
        // Declaring the round visit must leave round 7001 as the opened generic round of type 0.
        assertEquals(7001, rounds.getOpenedGenericTourneeByTypes(new int[]{0}).getCleTournee());
        rounds.close();

        // an unreadable text: unknown beneficiary, asked to the server by UID; unplanned, so an activity is required
        scan = start(ActivityDeclareIntervention.class, tagIntent("0A0B0C0E", "???"));
        assertEquals(View.VISIBLE, scan.findViewById(R.id.warningArea).getVisibility());
        assertEquals("Planning non prévu", text(scan, R.id.planprevi_status));
        click(scan.findViewById(R.id.btOk));
        // Without a chosen activity the declaration is refused: the button stays enabled and the
        // screen stays open.
        assertTrue(scan.findViewById(R.id.btOk).isEnabled() && !scan.isFinishing());   // refused: no activity chosen
        ((Spinner) scan.findViewById(R.id.spActivite)).setSelection(2, false);   // "Garde de nuit"
        ShadowLooper.idleMainLooper();
        click(scan.findViewById(R.id.btOk));
        assertTrue(scan.isFinishing());
        ClassPlanningDataSource plannings = new ClassPlanningDataSource();
        plannings.open();
        // The lookup uses the UID in lower case, while the badge was scanned as 0A0B0C0E. The
        // stored activity id 62 comes from spinner entry 2.
        assertEquals(Long.valueOf(62), plannings.getLastPlanningStartedWithUID("0a0b0c0e", TestHost.EMPLOYEE_KEY).getIdActivite());
        plannings.close();
    }

    /** Today's interventions: the meal visit of the started meal round, with its meals. */
    @Test
    public void todaysInterventionsWithMealCount() {
        TestHost.importFixture("planning");
        // Round 7002 is started first, so today's meal visit belongs to a round that is under way.
        ActivityPortageRepasDetail round = open(ActivityPortageRepasDetail.class, FragmentTourneeDetail.createBundleWithCleTournee(7002));
        round.findViewById(R.id.actionTournee).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);

        ActivityInterventation today = open(ActivityInterventation.class, null);
        assertEquals("Martin Jeanne", text(today, R.id.tv_Name));
        assertEquals("2", text(today, R.id.tv_NbRepas));
        assertEquals("A venir", text(today, R.id.tv_Etat));   // its round is under way: not late
        today.findViewById(R.id.rlTimeBloc).performClick();
        assertEquals("Mme Martin Jeanne", text(follow(today, ActivityDetailsPlanning.class), R.id.txtUsagerNomPrenom));
    }

    /** A row of today's interventions drawn leaves no database handle open. */
    @Test
    public void aRowOfTodaysInterventionsDrawnLeavesNoDatabaseHandleOpen() {
        TestHost.importFixture("planning");
        ListView list = open(ActivityInterventation.class, null).findViewById(R.id.lvplanning);
        // mOpenCounter, read by name, counts the database handles currently open. Drawing a row
        // must open and close them in equal numbers, which leaves the counter as it was.
        AtomicInteger opened = field(DatabaseManager.getInstance(), "mOpenCounter");
        int before = opened.get();
        list.getAdapter().getView(0, null, list);
        assertEquals(before, opened.get());
    }

    /** Tablet: the progress block of today's interventions opens them again in their panel. */
    @Test
    @Config(qualifiers = "large")
    public void tabletProgressBlockOfTodaysInterventions() {
        // The large qualifier selects the tablet layout, where today's interventions appear as a
        // fragment tagged fragment_level_0 inside home. setup() runs the activity through its
        // whole start lifecycle.
        ActivityHOME home = Robolectric.buildActivity(ActivityHOME.class).setup().get();
        click(home.findViewById(R.id.Rlprogresslayout));
        Fragment today = home.getSupportFragmentManager().findFragmentByTag("fragment_level_0");
        assertTrue(today instanceof FragmentInterventation);
        // Tapping the same block inside that panel must replace it with a new fragment instance
        // under the same tag.
        click(today.getView().findViewById(R.id.Rlprogresslayout));
        Fragment again = home.getSupportFragmentManager().findFragmentByTag("fragment_level_0");
        assertTrue(again instanceof FragmentInterventation);
        assertNotSame(today, again);
    }

    /** The trips of a day opened from that day of the calendar, return home, its duration edited. */
    @Test
    public void tripsOfAnotherDay() {
        TestHost.importFixture("planning");
        ActivityCalendar calendar = open(ActivityCalendar.class, null);
        // Page -1 is the day before today; its trips button opens that day's trips.
        PlanningTestSupport.page(calendar, FragmentCalendarDayView.class, -1).getView().findViewById(R.id.btTrajets).performClick();
        ActivityTrajet trips = follow(calendar, ActivityTrajet.class);
        GregorianCalendar yesterday = new GregorianCalendar(DateUtility.getTimeZone());
        yesterday.add(GregorianCalendar.DAY_OF_YEAR, -1);
        assertEquals(DateUtility.getReadableDateStringFromGregorianCalendar(yesterday), text(trips, R.id.tvDateTrajet));
        ListView list = trips.findViewById(R.id.listTrajet);
        assertEquals(1, list.getAdapter().getCount());

        // After the return trip is added, the row is built again from the adapter so the check
        // sees the updated trip, not the old view.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btAddTrajetRetour).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.lyt_trajet_retour).getVisibility());
        // The duration dialog opens on the looper; its whole-hours wheel is then set to item 1.
        row.findViewById(R.id.btEditDureeDepart).performClick();
        ShadowLooper.idleMainLooper();
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wvPartieEntiere)).setCurrentItem(1);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Durée totale: 02h05", text(trips, R.id.tvTotalDuree));   // 5 min by default, now 1 h
    }

    /** The meal-round agenda shows the meal rounds; the detail starts and ends the round, with its meals. */
    @Test
    public void mealRoundAgendaAndDetail() {
        TestHost.importFixture("planning");
        ActivityPortageRepas agenda = open(ActivityPortageRepas.class, null);
        // The agenda's first fragment is the week view that holds the meal rounds.
        FragmentPortageRepas weekView = (FragmentPortageRepas) agenda.getSupportFragmentManager().getFragments().get(0);
        List<WeekViewEvent> events = loadedEvents(weekView);
        assertEquals(1, events.size());
        // onEventClick is called directly with an empty rectangle, in place of a tap on the drawn
        // event.
        weekView.onEventClick(events.get(0), new RectF());   // the agenda's tap on the round
        ActivityPortageRepasDetail detail = follow(agenda, ActivityPortageRepasDetail.class);
        assertEquals("Portage midi", text(detail, R.id.libelleTournee));
        assertEquals("Total repas : 2", text(detail, R.id.totalRepas));
        // Each positive answer toggles the round: after the start the label offers to end it, and
        // after the end it offers to resume.
        detail.findViewById(R.id.actionTournee).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Terminer portage repas", text(detail, R.id.actionTourneeLibelle));
        detail.findViewById(R.id.actionTournee).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Reprendre portage repas", text(detail, R.id.actionTourneeLibelle));
    }

    /** The beneficiary on the map, the travel mode, the route the directions service gives. */
    @Test
    public void beneficiaryMap() {
        TestHost.importFixture("planning");
        Bundle extras = new Bundle();   // as DetailPlanningUsagerGeneralSubFragment.onBtNavigationClick
        extras.putCharSequence("cleUsager", "U000101");
        extras.putLong("idUsagerServeur", 101);
        extras.putInt("modeNavigation", 1);
        // modeNavigation starts at 1; beneficiary 101 carries coordinates in the planning fixture,
        // and its marker must sit on them within 1e-6.
        ActivityMap map = open(ActivityMap.class, extras);
        FragmentMap fragment = (FragmentMap) map.getSupportFragmentManager().getFragments().get(0);
        Marker beneficiary = field(fragment, "destinationMarker");
        assertEquals(48.8610, beneficiary.getPosition().latitude, 1e-6);
        assertEquals(2.3795, beneficiary.getPosition().longitude, 1e-6);

        Spinner mode = PlanningTestSupport.find(map.getWindow().getDecorView(), Spinner.class);   // in the action bar
        // Spinner entry 3 gives navigationMode 4.
        mode.setSelection(3);   // "A pied"
        ShadowLooper.idleMainLooper();
        assertEquals(4, (int) PlanningTestSupport.<Integer>field(fragment, "navigationMode"));

        // the position fix (set here: a real fix would send the directions request to Google), then the answer
        PlanningTestSupport.set(fragment, "currentLatLng", new LatLng(48.8535, 2.3780));
        // The parser is given one route with a single 900 m, 660 s leg running from the position
        // set above to the beneficiary, and the screen shows the distance value, 900, in metres.
        fragment.onRetrieveDrivingDirectionCompleted(new GoogleMapDirectionJSONParser("{\"status\": \"OK\", \"routes\": [{\"legs\": [{"
                + "\"distance\": {\"value\": 900, \"text\": \"0,9 km\"}, \"duration\": {\"value\": 660, \"text\": \"11 min\"},"
                + "\"start_location\": {\"lat\": 48.8535, \"lng\": 2.3780}, \"end_location\": {\"lat\": 48.8610, \"lng\": 2.3795},"
                + "\"steps\": []}], \"overview_polyline\": {\"points\": \"_p~iF~ps|U_ulLnnqC\"}}]}"));
        Polyline route = field(fragment, "trackPolyline");
        assertEquals(4, route.getPoints().size());   // position, the two points of the route, beneficiary
        assertEquals("Distance : 900 mètres", text(map, R.id.tvTotalDistance));
    }

    /** The operational comment of a visit under way, edited from its detail. */
    @Test
    public void visitCommentsEdit() {
        TestHost.importFixture("planning");
        // A visit is started by badge first, so lastPlanning() is that visit, and its external key
        // opens the comments screen.
        ActivityDeclareIntervention scan = start(ActivityDeclareIntervention.class, tagIntent("04A1B2C3000104", null));
        click(scan.findViewById(R.id.btOk));
        ActivityEditComments comments = open(ActivityEditComments.class, ActivityEditComments.createBundle(lastPlanning().getClePlanPlanningAppliExt()));
        comments.findViewById(R.id.btModifier).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editComment)).setText("Clés chez la voisine");
        // The positive answer saves the comment, which is then read back both from the stored
        // planning and from the screen.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Clés chez la voisine", lastPlanning().getCommentaireOperationnel());
        assertTrue(text(comments, R.id.tvCommentaireOperationnelValue).contains("Clés chez la voisine"));
    }

    /**
     * Drains Robolectric's queue of started services, so a second call returns only services
     * started after the first.
     */
    static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(TestHost.app()).getNextStartedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /** Waits for the agenda's AsyncTourneeRecup to hand over the rounds of the month. */
    static List<WeekViewEvent> loadedEvents(FragmentPortageRepas agenda) {
        // The returned list is the fragment's own object, filled in place by its loading task. The
        // loop idles the looper and yields until the list is non-empty or 10 s pass, so after a
        // timeout the caller gets an empty list and its size check fails.
        List<WeekViewEvent> events = field(agenda, "mEventsList");
        for (long end = System.currentTimeMillis() + 10000; events.isEmpty() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        return events;
    }
}
