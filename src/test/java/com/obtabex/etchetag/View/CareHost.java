package com.obtabex.etchetag.View;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.obtabex.etchetag.DeviceRuntime;
import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.JsonImportReturn;
import com.obtabex.etchetag.Model.JsonRecup;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.TestHost;
import com.obtabex.etchetag.View.DetailPlanningUsagerSubFragments.DetailPlanningUsagerDetailActionSubFragment;
import com.obtabex.etchetag.View.PlannindDetail.ActivityDetailsPlanning;
import com.obtabex.etchetag.View.PlannindDetail.DetailPlanningFragment;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stub.backend.Backend;

/**
 * Test host of the care-records jobs: an enrolled phone with fixtures base + care, the backend
 * stand-in serving care.json (platform and care-file service) and care-server.json (server-only
 * data: histories, vitals, care plans, older transmissions and mini forms), and the job services.
 */
public class CareHost extends ExternalResource {

    /** The unreachable address care.json names for the agency's care-file service. */
    private static final String FIXTURE_URL = "http://localhost:9/";

    public Backend backend;
    public DeviceRuntime device;
    private File data;

    @Override
    protected void before() throws Throwable {
        TestHost.reset();
        data = Files.createTempDirectory("care").toFile();
        new File(data, "server").mkdir();
        backend = Backend.start(data);
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        String care = TestHost.fixtureText("care").replace(FIXTURE_URL, backend.url()).replace("\"{{EPOCH}}\"", now);
        Files.write(new File(data, "care.json").toPath(), care.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(data, "server/care-server.json").toPath(),
                TestHost.fixtureText("care-server").replace("\"{{EPOCH}}\"", now).getBytes(StandardCharsets.UTF_8));

        TestHost.enrol(backend, null);
        TestHost.importFixture("base");
        for (JsonImportReturn r : JsonRecup.recupAll(care, TestHost.app())) {
            assertTrue("care.json refused: " + r.getMessage(), r.getEtat());
        }
        // the permissions the app asks for at its first start (the upload job needs READ_PHONE_STATE)
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        device = new DeviceRuntime(JobSchedulerService.class);
    }

    @Override
    protected void after() {
        device.stop();
        backend.stop();
        TestHost.clear();
    }

    /** Opens the visit detail of a started planning and clicks one block of its actions tab. */
    public Intent fromVisit(String clePlanning, int blocId) {
        Intent visit = new Intent(TestHost.app(), ActivityDetailsPlanning.class)
                .putExtras(DetailPlanningFragment.createBundleWithClePlanning(clePlanning)).putExtra("fragment_level", 0);
        ActivityDetailsPlanning detail = open(ActivityDetailsPlanning.class, visit);
        Fragment actions = find(detail.getSupportFragmentManager());
        assertNotNull("visit actions tab", actions);
        actions.getView().findViewById(blocId).performClick();
        Intent next = next(detail, 20000);
        // the jobs the screens started end before the test acts, as they would on a phone
        jobsEnded();
        return next;
    }

    private static Fragment find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            Fragment found = f instanceof DetailPlanningUsagerDetailActionSubFragment ? f : find(f.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static <T extends Activity> T open(Class<T> activity, Intent intent) {
        T a = Robolectric.buildActivity(activity, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** The next activity the screen starts, waiting for the app's tasks (null when none). */
    public Intent next(Activity from, long timeoutMs) {
        device.runUntil(() -> shadowOf(from).peekNextStartedActivity() != null, timeoutMs);
        return shadowOf(from).getNextStartedActivity();
    }

    public boolean runUntil(BooleanSupplier condition) {
        return device.runUntil(condition, 30000);
    }

    /** Waits for the jobs already started (an upload under way) to end. */
    public boolean jobsEnded() {
        return device.jobsEnded(30000);
    }

    /** Runs the upload job as the app schedules it after a change to send. */
    public void upload() {
        JobSchedulerService.schedule(new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1), JobSchedulerService.SCHEDULE_MODE_UPDATE, TestHost.app());
    }

    /** The first view of a class in a view tree (e.g. the EditText a dialog builds in code). */
    public static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws a stroke on the signature dialog and saves it. */
    public static void sign(Dialog dialog) {
        View pad = dialog.findViewById(R.id.signature);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 40, 30, 0));
        click(dialog.findViewById(R.id.btSave));
    }

    /** The view of a page of a ViewPager of fragments (pages share their views' ids). */
    public static View page(Activity screen, int pagerId, int position) {
        ViewPager pager = screen.findViewById(pagerId);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /** The positive button of the dialog shown last (appcompat or framework). */
    public static void valider() {
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
    }

    /** A tap on a row of a list whose rows are handled by an item click listener. */
    public static void edit(ListView list, int row) {
        list.performItemClick(null, row, list.getItemIdAtPosition(row));
        ShadowLooper.idleMainLooper();
    }

    public static void click(View v) {
        assertNotNull(v);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }
}
