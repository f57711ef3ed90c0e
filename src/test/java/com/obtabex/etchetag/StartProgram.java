package com.obtabex.etchetag;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.View.Home.ActivityHOME;
import com.obtabex.etchetag.View.Home.ActivityLaunchConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The program as tools/start.sh starts it (not a test: surefire and /work/test.sh run *Test
 * classes only): the launcher activity of the manifest under Robolectric, on a device whose
 * platform is the backend stand-in running as a program. Prints what the first screen shows and
 * saves a PNG of it; with start.enrol=true it enrols the phone (the QR value comes from the
 * backend's operator page), waits for the data download and prints/saves the home screen.
 * System properties: start.url (backend, default http://127.0.0.1:8765/), start.enrol,
 * start.salarie, start.service (default: the employee and service of fixtures/base.json),
 * start.out (folder of the PNGs, default target/start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartProgram {

    @Test
    public void start() throws Exception {
        String url = System.getProperty("start.url", "http://127.0.0.1:8765/");
        File out = new File(System.getProperty("start.out", "target/start"));
        out.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        AndroidKeyStoreStandIn.install();
        // the user accepts the permissions the app asks for
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        DeviceRuntime device = new DeviceRuntime();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo main = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setComponent(new ComponentName(app, main.activityInfo.name));
        try {
            Activity screen = open(launcher, device);
            show(screen, new File(out, "first-screen.png"));
            if (Boolean.getBoolean("start.enrol")) {
                enrol(screen, url, out, device);
            }
        } finally {
            device.stop();
        }
    }

    /** Enrolment as the user does it, then the home screen once the data is downloaded. */
    private static void enrol(Activity screen, String url, File out, DeviceRuntime device) throws Exception {
        assertTrue("a new device opens the enrolment screen", screen instanceof ActivityLaunchConfiguration);
        ((EditText) screen.findViewById(R.id.et_launch_platform_url)).setText(url);
        ((EditText) screen.findViewById(R.id.et_launch_identifier)).setText(System.getProperty("start.salarie", TestHost.EMPLOYEE_KEY));
        ((EditText) screen.findViewById(R.id.et_launch_service)).setText(System.getProperty("start.service", TestHost.SERVICE_CODE));
        screen.findViewById(R.id.bt_launch_register).performClick();
        System.out.println("\n== Enregistrer");

        Intent[] scan = new Intent[1];
        assertTrue("QR code scanner", device.runUntil(() -> (scan[0] = started(screen, CaptureActivity.class)) != null, 120000));
        String qr = read(url + "admin/qr/" + Parameters.getInstance().getAckId());
        System.out.println("\n== QR code scanné : " + qr);
        shadowOf(screen).receiveResult(scan[0], Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, qr));

        Intent[] home = new Intent[1];
        assertTrue("home screen after the data download", device.runUntil(() -> {
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null && ActivityHOME.class.getName().equals(next.getComponent().getClassName())) {
                home[0] = next;
            }
            return home[0] != null;
        }, 180000));
        Activity homeScreen = open(home[0], device);
        device.runUntil(() -> false, 3000);
        show(homeScreen, new File(out, "home.png"));
    }

    /** Starts an activity as Android does: one that finishes in onCreate hands on to the next screen (first launch). */
    private static Activity open(Intent intent, DeviceRuntime device) throws ClassNotFoundException {
        while (true) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
            Activity activity = controller.get();
            if (!activity.isFinishing()) {
                controller.start().postCreate(null).resume().visible();
                device.step();
                return activity;
            }
            intent = shadowOf(activity).getNextStartedActivity();
            assertNotNull(activity.getClass().getSimpleName() + " finished without a next screen", intent);
        }
    }

    /** The activity started for a result of that class, if any (permission requests are passed over). */
    private static Intent started(Activity activity, Class<?> target) {
        for (ShadowActivity.IntentForResult s; (s = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (s.intent.getComponent() != null && target.getName().equals(s.intent.getComponent().getClassName())) {
                return s.intent;
            }
        }
        return null;
    }

    /** Prints the visible texts of the screen and saves a PNG of it. */
    private static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        System.out.println("\n== " + activity.getClass().getSimpleName() + " (" + png.getName() + ")");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream o = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
                text = "[" + ((EditText) view).getHint() + "]";
            }
            if (text.toString().trim().length() > 0) {
                System.out.println("  " + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }
}
