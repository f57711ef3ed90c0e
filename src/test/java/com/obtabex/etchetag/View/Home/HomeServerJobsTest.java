/*
 * Runs the home area's server-facing jobs end to end under Robolectric: first enrolment with its
 * QR acknowledgement, syncing a call-back request, MQTT reconnection, re-enrolment from an NFC
 * parameter tag, data recovery with the application update, the professional card images, and the
 * key banner. Before each test, setUp writes the "base" fixture into a new temporary folder and
 * starts Backend on that folder. DeviceRuntime then drives the background work and polls a
 * condition until it holds or its timeout expires. Screens are opened through the HomeJobsTest
 * helpers, and checks read views, toasts, started intents and the requests Backend recorded.
 * tearDown closes the opened activities, then stops the runtime and then the backend.
 */
package com.obtabex.etchetag.View.Home;

import static com.obtabex.etchetag.View.Home.HomeJobsTest.click;
import static com.obtabex.etchetag.View.Home.HomeJobsTest.open;
import static com.obtabex.etchetag.View.Home.HomeJobsTest.text;
import static com.obtabex.etchetag.View.Home.HomeJobsTest.tile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.os.Parcelable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.obtabex.etchetag.DeviceRuntime;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Mqtt.MQTTConnectionService;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.TestHost;
import com.obtabex.etchetag.View.ActivityModel;
import com.obtabex.etchetag.View.CarteProfessionnelle.ActivityCarteProfessionnelleNew;
import com.obtabex.etchetag.View.Parametres.ActivityParametres;
import com.obtabex.etchetag.View.Reseau.ActivityReseau;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import stub.backend.Backend;

/** Jobs of the home area that talk to the server (backend stand-in) and the MQTT broker. */
@RunWith(RobolectricTestRunner.class)
public class HomeServerJobsTest {

    @Rule
    public final TestRule host = TestHost.rule();
    /**
     * A fresh folder for every test holds what Backend reads and serves, so one test's files,
     * uploads or apk never leak into another.
     */
    @Rule
    public final TemporaryFolder data = new TemporaryFolder();

    private Backend backend;
    private DeviceRuntime device;

    @Before
    public void setUp() throws Exception {
        // Backend.start receives the data root, so base.json is written before the start call, as
        // UTF-8 text taken from the "base" fixture.
        Files.write(new File(data.getRoot(), "base.json").toPath(), TestHost.fixtureText("base").getBytes(StandardCharsets.UTF_8));
        backend = Backend.start(data.getRoot());
        device = new DeviceRuntime();
        // Phone-state and camera permissions are granted up front, so enrolment and the QR scanner
        // never stop on a runtime permission request.
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        // Gives the Wi-Fi manager a defined, empty list of scan results for any code that reads
        // it.
        shadowOf((android.net.wifi.WifiManager) TestHost.app().getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
    }

    @After
    public void tearDown() {
        // Activities close while the runtime and backend are still up; the runtime stops before
        // the backend, so its jobs end before the server they call goes away.
        HomeJobsTest.closeAll();
        device.stop();
        backend.stop();
    }

    /** an enrolled phone known to the server, with its key */
    private void enrolAgainstTheServer() {
        TestHost.enrol(backend, "127.0.0.1");
    }

    @Test
    public void firstStartEnrolsThePhoneThenShowsTheHomeGrid() {
        // a new device: the launcher's home finishes at once and opens the enrolment screen
        ActivityHOME first = Robolectric.buildActivity(ActivityHOME.class).create().get();
        // With no enrolment stored, the launcher's ActivityHOME finishes inside create(), and the
        // intent it started is handed to open() to build the enrolment screen.
        assertTrue(first.isFinishing());
        ActivityLaunchConfiguration screen = open(ActivityLaunchConfiguration.class, shadowOf(first).getNextStartedActivity());
        ((TextView) screen.findViewById(R.id.et_launch_platform_url)).setText(backend.url());
        ((TextView) screen.findViewById(R.id.et_launch_service)).setText(TestHost.SERVICE_CODE);

        // a mistyped employee key: the server refuses, its message is shown and the button comes back
        ((TextView) screen.findViewById(R.id.et_launch_identifier)).setText("SAL9999");
        click(screen, R.id.bt_launch_register);
        // The register button is enabled again once the refused request has ended; that is the
        // signal polled here, for at most 60 s.
        assertTrue(device.runUntil(() -> screen.findViewById(R.id.bt_launch_register).isEnabled(), 60000));
        assertEquals("Enregistrement échoué", text(screen, R.id.tv_launch_status));
        assertEquals("Salarié inconnu : SAL9999", text(screen, R.id.tv_launch_detail));

        ((TextView) screen.findViewById(R.id.et_launch_identifier)).setText(TestHost.EMPLOYEE_KEY);
        click(screen, R.id.bt_launch_register);
        // A one-element array lets the lambda pass out the scanner intent it finds, because a
        // lambda can only capture effectively final locals.
        Intent[] scan = new Intent[1];
        assertTrue(device.runUntil(() -> (scan[0] = scanner(screen)) != null, 60000));
        // the QR code scanned is delivered as the scanner's result
        shadowOf(screen).receiveResult(scan[0], Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, backend.qrValue(Parameters.getInstance().getAckId())));
        // Every poll adds the current detail text; the LinkedHashSet keeps each distinct step
        // once, in the order first seen, so a step shown only briefly is still caught, and the set
        // is printed if the check fails.
        Set<String> steps = new LinkedHashSet<>();
        assertTrue(device.runUntil(() -> {
            steps.add(text(screen, R.id.tv_launch_detail));
            return screen.isFinishing();
        }, 90000));
        // W8: the MQTT acknowledgement moves the progress on to the download
        assertTrue(steps.toString(), steps.contains("5) Téléchargement des fichiers"));

        // Once enrolment finishes, the next activity it started must be ActivityHOME. This time
        // home stays open, and its grid holds 17 tiles with the first one enabled.
        Intent toHome = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityHOME.class.getName(), toHome.getComponent().getClassName());
        ActivityHOME home = open(ActivityHOME.class, toHome);
        assertFalse(home.isFinishing());
        RecyclerView grid = home.findViewById(R.id.gridview_buttons);
        assertEquals(17, grid.getAdapter().getItemCount());
        assertTrue(tile(grid, 0).findViewById(R.id.blocLine).isEnabled());
        // The phone began with no data, so this name can only come from the files downloaded
        // during enrolment.
        assertEquals("Bernard Claire", ActivityModel.getNomSalarie());
    }

    @Test
    public void callBackRequestAndPendingMessagesReachTheServerOnSynchro() {
        enrolAgainstTheServer();
        TestHost.importFixture("base");
        ActivityHOME home = open(ActivityHOME.class);
        // The tile at index 5 asks for confirmation; the positive answer queues the message that
        // the sync below must carry, which is checked for "DemRappel" and "4201".
        tile(home.findViewById(R.id.gridview_buttons), 5).findViewById(R.id.blocLine).performClick();
        HomeJobsTest.answer(AlertDialog.BUTTON_POSITIVE);

        click(home, R.id.networkStatus);
        ActivityReseau network = open(ActivityReseau.class, shadowOf(home).getNextStartedActivity());
        click(network, R.id.btsynchro);
        // Waits until Backend has recorded at least one body posted to api/v3/message; the first
        // one must hold the call-back request.
        assertTrue(device.runUntil(() -> !backend.received("api/v3/message").isEmpty(), 60000));
        JsonObject sent = backend.received("api/v3/message").get(0);
        assertTrue(sent.toString(), sent.toString().contains("DemRappel") && sent.toString().contains("4201"));

        // MQTT reconnection from the screen reports its result
        click(network, R.id.tv_reconnect_mqtt);
        // Reconnection counts as done when the service singleton exists, reports connected, and
        // the latest dialog is no longer showing.
        assertTrue(device.runUntil(() -> MQTTConnectionService.getInstance() != null && MQTTConnectionService.getInstance().isConnected()
                && !ShadowDialog.getLatestDialog().isShowing(), 60000));
        assertTrue(device.runUntil(() -> text(network, R.id.tv_mqtt_status).endsWith(": connecté"), 10000));
        // nothing pending and MQTT up: the header's pending-upload dot goes out
        assertTrue(device.runUntil(() -> home.findViewById(R.id.network_notification).getVisibility() == View.INVISIBLE, 15000));
    }

    @Test
    public void registrationTagReEnrolsThePhoneFromTheParameters() throws Exception {
        enrolAgainstTheServer();
        TestHost.importFixture("base");
        // The parameter payload carries the employee key under CSA, the backend URL under URL and
        // the service code under CSE, the same values the first test typed by hand.
        String json = "{\"CSA\":\"" + TestHost.EMPLOYEE_KEY + "\",\"URL\":\"" + backend.url() + "\",\"CSE\":\"" + TestHost.SERVICE_CODE + "\"}";
        open(ActivityHOME.class); // the home screen keeps the MQTT service running
        assertTrue(device.runUntil(() -> MQTTConnectionService.getInstance() != null && MQTTConnectionService.getInstance().isConnected(), 60000));
        // The tag holds a URI record followed by a French text record carrying the JSON. It is
        // delivered the way the system delivers a discovered NDEF tag, as an
        // ACTION_NDEF_DISCOVERED intent addressed to ActivityParametres.
        NdefMessage tag = new NdefMessage(NdefRecord.createUri("dmp://PS"), NdefRecord.createTextRecord("fr", json));
        Intent seen = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setClass(TestHost.app(), ActivityParametres.class)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{tag});
        ActivityParametres parametres = open(ActivityParametres.class, seen);
        // already enrolled: the wipe is confirmed first (the Play services status may show its own dialog)
        AlertDialog confirm = null;
        // Keeps the last AlertDialog among all the dialogs shown and skips other dialog types; if
        // none was shown, confirm stays null and the click throws.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            confirm = shown instanceof AlertDialog ? (AlertDialog) shown : confirm;
        }
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] scan = new Intent[1];
        assertTrue(device.runUntil(() -> (scan[0] = scanner(parametres)) != null, 60000));
        int ackId = Parameters.getInstance().getAckId();
        // Re-enrolment must assign a new positive ack id, different from the fixture's
        // TestHost.ACK_ID, and the QR value is built for that new id.
        assertTrue(ackId != TestHost.ACK_ID && ackId > 0);
        assertEquals("2) Scan du QRCode", text(parametres, R.id.txt_message_detail));
        shadowOf(parametres).receiveResult(scan[0], Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, backend.qrValue(ackId)));
        assertTrue(device.runUntil(() -> "Paramétré".equals(text(parametres, R.id.txt_message)), 60000));
        assertEquals(String.valueOf(ackId), text(parametres, R.id.txt_ack_id));
    }

    @Test
    public void parametersRecoverTheDataAndDownloadTheApplicationUpdate() throws Exception {
        // These bytes go to files/apk/std/e.apk in the data root, and the downloaded file is
        // compared with them byte for byte, so they need not form a real package.
        byte[] apk = "PK-not-really-an-apk".getBytes(StandardCharsets.UTF_8);
        File apkFile = new File(data.getRoot(), "files/apk/std/e.apk");
        // mkdirs returns true only when it creates the directories, which always holds in a fresh
        // folder.
        assertTrue(apkFile.getParentFile().mkdirs());
        Files.write(apkFile.toPath(), apk);
        enrolAgainstTheServer();
        ActivityParametres parametres = open(ActivityParametres.class);
        // Nothing has been imported yet, so the name is still the "Inconnu" default.
        assertEquals("Inconnu", ActivityModel.getNomSalarie());

        // forced data recovery: the server lists the files again, the download job imports them
        click(parametres, R.id.btrecup);
        // Two conditions are polled in turn: first the toast that ends the recovery, then the
        // employee name read from the imported data.
        assertTrue(device.runUntil(() -> "Recupération terminée correctement".equals(ShadowToast.getTextOfLatestToast()), 60000));
        assertTrue(device.runUntil(() -> "Bernard Claire".equals(ActivityModel.getNomSalarie()), 60000));

        // application update: the apk is downloaded, then the installer is asked to open it
        click(parametres, R.id.btmaj);
        Intent[] install = new Intent[1];
        // Each poll consumes one started intent and keeps the first with the apk MIME type;
        // intents started earlier are discarded.
        assertTrue(device.runUntil(() -> (install[0] = shadowOf(parametres).getNextStartedActivity()) != null
                && "application/vnd.android.package-archive".equals(install[0].getType()), 60000));
        // The installer receives a URI under the app's file provider authority, and the file in
        // the external download folder must match the served bytes.
        assertEquals("com.obtabex.etchetag.Utils.GenericFileProvider", install[0].getData().getAuthority());
        assertArrayEquals(apk, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "download/e.apk").toPath()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the images are decoded as on a device
    public void professionalCardShowsTheCardAndThePhotoFetchedFromTheServer() throws Exception {
        File files = new File(data.getRoot(), "files");
        assertTrue(files.mkdirs());
        for (String image : new String[]{"carte.png", "photo.png"}) {
            // getResourceAsStream returns null for a missing fixture, and Files.copy then fails,
            // so a missing image stops the test here.
            try (InputStream in = getClass().getResourceAsStream("/fixtures/home_card/" + image)) {
                Files.copy(in, new File(files, image).toPath());
            }
        }
        enrolAgainstTheServer();
        TestHost.importFixture("base");
        TestHost.importFixture("home_card");
        ActivityHOME home = open(ActivityHOME.class);
        click(home, R.id.logoImage);
        ActivityCarteProfessionnelleNew card = open(ActivityCarteProfessionnelleNew.class, shadowOf(home).getNextStartedActivity());
        assertEquals("Bernard", text(card, R.id.tvNomSalarie));
        ImageView background = card.findViewById(R.id.ivCarteProfessionnelleBg);
        ImageView photo = card.findViewById(R.id.ivPhotoIdentite);
        // The photo's first drawable is kept so the poll can tell the fetched photo from whatever
        // was shown at start; NATIVE graphics lets the PNGs decode into real drawables.
        Drawable placeholder = photo.getDrawable();
        assertTrue(device.runUntil(() -> background.getDrawable() != null && photo.getDrawable() != null && photo.getDrawable() != placeholder, 30000));
        // Both the card and the photo must have been requested by POST; the list of recorded calls
        // is the failure message.
        assertTrue(backend.calls().toString(), backend.calls().containsAll(Arrays.asList("POST api/v3/carte", "POST api/v3/photo-salarie")));
    }

    @Test
    public void v3KeyBannerGetsTheKeyFromTheServerThenHides() {
        // A null second argument leaves the phone enrolled against the backend URL but without its
        // key.
        TestHost.enrol(backend.url(), null);
        backend.addDevice(TestHost.ACK_ID, TestHost.IMEI); // known to the server, its key not yet on the phone
        TestHost.importFixture("base");
        ActivityHOME home = open(ActivityHOME.class);
        View banner = home.findViewById(R.id.v3UpdateStatus);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner is visible right after opening and must be gone within 30 s, after the phone
        // has called register-update.
        assertTrue(device.runUntil(() -> banner.getVisibility() == View.GONE, 30000));
        assertTrue(backend.calls().contains("POST api/v3/phone/register-update"));
    }

    /** the QR code scanner the screen started for a result, if any */
    private static Intent scanner(Activity screen) {
        // Drains the queue of activities started for a result until one targets CaptureActivity.
        // Intents passed over are lost to later calls, and null comes back once the queue is
        // empty, so runUntil simply asks again.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            if (started.intent.getComponent() != null
                    && CaptureActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                return started.intent;
            }
        }
        return null;
    }
}
