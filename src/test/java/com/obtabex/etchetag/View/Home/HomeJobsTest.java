/*
 * Drives the home screen and the screens reached from it as a user would, on an enrolled device
 * with fixtures imported per test. Screens opened through open register their ActivityController
 * in the static SCREENS list. After every test, closeAll pauses, stops and destroys them in
 * reverse order, so timers of one test do not run into the next. opened reports what the last
 * click started (an activity, an intent action, a dialog or nothing) and clears dialogs, so each
 * click is read on its own; waitFor and settle turn the main looper for asynchronous work. Nested
 * helpers handle the code lock dialog, while kioskAfter feeds window events to the kiosk service
 * and ndefTag builds NFC tags.
 */
package com.obtabex.etchetag.View.Home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ActivityManager;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.accessibility.AccessibilityEvent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obtabex.etchetag.Events.NewMessageEvent;
import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassMessage;
import com.obtabex.etchetag.Model.ClassMessageDataSource;
import com.obtabex.etchetag.Model.ClassParameters;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.DeviceRuntime;
import com.obtabex.etchetag.Mqtt.MessageModel.MqttMessageFactory;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;
import com.obtabex.etchetag.ServicesAndReceivers.ScreenOnOffReceiver;
import com.obtabex.etchetag.TestHost;
import com.obtabex.etchetag.WindowChangeDetectingService;
import com.obtabex.etchetag.View.ActivityExpediteur;
import com.obtabex.etchetag.View.ActivityReseauDetail;
import com.obtabex.etchetag.View.ActivityWifi;
import com.obtabex.etchetag.View.Beneficiaire.FragmentBeneficiaireList;
import com.obtabex.etchetag.View.CarteProfessionnelle.ActivityCarteProfessionnelleNew;
import com.obtabex.etchetag.View.Configuration.ActivityConfiguration;
import com.obtabex.etchetag.View.Configuration.FragmentConfiguration;
import com.obtabex.etchetag.View.DeclareIntervention.ActivityDeclareIntervention;
import com.obtabex.etchetag.View.FragmentWifi;
import com.obtabex.etchetag.View.LockScreen.CodeLockUrgentCallFragment;
import com.obtabex.etchetag.View.Parametres.ActivityParametres;
import com.obtabex.etchetag.View.Reseau.ActivityReseau;
import com.obtabex.etchetag.View.Reseau.FragmentReseau;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWifiManager;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Jobs of the home screen and of the screens it leads to, started as the user starts them. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Rule
    public final TestRule host = TestHost.rule();

    /**
     * Controllers of the screens opened during a test; static because the static helpers add to
     * it, and emptied by closeAll after each test.
     */
    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();

    @Before
    public void noWifiInRange() {
        // Robolectric's WifiManager has no scan results (null) where a device has an empty list
        WifiManager wifi = (WifiManager) TestHost.app().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(new ArrayList<>());
    }

    @After
    public void closeScreens() {
        closeAll();
    }

    /** the screens opened are closed as the system would, so that their timers stop */
    static void closeAll() {
        // Walking backwards destroys the last opened screens first, the order in which a back
        // stack unwinds.
        for (int i = SCREENS.size() - 1; i >= 0; i--) {
            try {
                SCREENS.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished by the app itself
            }
        }
        SCREENS.clear();
        // Idled so that work posted by the destroy callbacks runs before the next test starts.
        ShadowLooper.idleMainLooper();
    }

    /** opens a screen as the system does for its intent (create, start, resume) */
    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(TestHost.app(), screen));
    }

    /**
     * Opens with a given intent, most often one another screen started, so that the new screen
     * gets exactly its caller's extras.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Added to SCREENS before setup, so closeAll can still reach the controller when setup
        // throws.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        SCREENS.add(controller);
        return controller.setup().get();
    }

    /** enrolled device with the base data, two custom functions and a visit in progress; home from the launcher */
    static ActivityHOME startHome() {
        // The fixtures are imported before the home screen is created, so its first resume already
        // reads them.
        TestHost.enrol();
        TestHost.importFixture("base");
        TestHost.importFixture("home");
        ActivityHOME home = open(ActivityHOME.class);
        opened(home); // permission and device-admin prompts of the start
        while (shadowOf(home).getNextStartedActivity() != null) {
            // idem
        }
        return home;
    }

    /** the tile at this position of the grid, scrolled into view */
    static View tile(RecyclerView grid, int position) {
        // A RecyclerView binds only rows that are on screen. Scrolling, idling and a forced layout
        // make sure a holder exists for this position, otherwise findViewHolderForAdapterPosition
        // would return null.
        grid.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** what the last click opened: activity class, action (+ data), dialog or nothing ("-") */
    static String opened(Activity activity) {
        // Idles first so that the click's posted work has started its activity or shown its
        // dialog.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String result = "-";
        if (intent != null) {
            // An explicit intent is reported by its bare class name, the regex stripping the
            // package; an implicit one by its action, followed by a space and its data when it has
            // any.
            result = intent.getComponent() != null ? intent.getComponent().getShortClassName().replaceAll(".*\\.", "")
                    : intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "");
        } else if (dialog != null && dialog.isShowing()) {
            result = "dialog";
        }
        // Dismissing any dialog and resetting the shadow makes the next call see only what the
        // next click opens.
        if (dialog != null) {
            dialog.dismiss();
        }
        ShadowDialog.reset();
        return result;
    }

    /** turns the main looper while the app's threads work, until the condition holds */
    @SuppressWarnings("unchecked")
    static void waitFor(BooleanSupplier condition) {
        // The assertion fails the test when runUntil returns false, 15000 being its limit.
        assertTrue(new DeviceRuntime(new Class[0]).runUntil(condition, 15000));
    }

    /**
     * Clicks, then idles so the click's effects, including started activities, are visible to the
     * caller.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeGridOpensEachFunctionAndTheFooterItsScreens() {
        // An outside app with a launcher activity is registered. In the expected list below, the
        // custom Agenda function then reports that app's Main activity.
        ComponentName agenda = new ComponentName("com.example.agenda", "com.example.agenda.Main");
        ShadowPackageManager packages = shadowOf(TestHost.app().getPackageManager());
        packages.addActivityIfNotPresent(agenda);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(agenda, launcher);
        ActivityHOME home = startHome();
        RecyclerView grid = home.findViewById(R.id.gridview_buttons);
        List<String> tiles = new ArrayList<>();
        // Every tile must be enabled on this enrolled device. Each click is read through opened,
        // which clears its dialog before the next tile is clicked.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View tile = tile(grid, i).findViewById(R.id.blocLine);
            assertTrue(tile.isEnabled());
            tile.performClick();
            tiles.add(((TextView) tile.findViewById(R.id.nameButton)).getText() + ": " + opened(home));
        }
        // sorted by index (the custom functions have 0 and 99), each name opens its screen
        assertEquals("[Agenda: Main, Planning: ActivityCalendar, Bénéficiaires: ActivityBeneficiaireListe, "
                + "Communication: ActivityCommunication, Messages: ActivityExpediteur, Urgence: ActivityDati, "
                + "Me rappeler: dialog, Historique: ActivityHistorique, Trajets: ActivityTrajet, Tournées: ActivityTournee, "
                + "Configuration: ActivityConfiguration, Journal TC: ActivityJournalTransmissionCiblee, "
                + "Mini Forms: MiniFormModelInputListActivity, Journal Dôme: JournalDomeActivity, "
                + "Portage Repas: ActivityPortageRepas, Guidage vocal: -, Appeler: android.intent.action.DIAL, "
                + "Daxium: android.intent.action.VIEW daxium://home, "
                + "Intranet: android.intent.action.VIEW https://intranet.example/aide%20page]", tiles.toString());

        // The footer blocks: the progress block, the parameters block and the Bluetooth block each
        // start their own activity.
        click(home, R.id.Rlprogresslayout);
        assertEquals("ActivityInterventation", opened(home));
        click(home, R.id.parameter_layout);
        assertEquals("ActivityParametres", opened(home));
        click(home, R.id.rl_bloc_bluetooth);
        assertEquals("ActivityConfiguration", opened(home));
    }

    @Test
    public void tilesAreGreyedOutUnlessEnrolledActiveAndPermitted() {
        TestHost.enrol();
        TestHost.importFixture("base");
        // Three variants, each with at least one condition failing. Variant 0 has the server
        // status deactivated. Variant 1 is active but has permissions denied. Variant 2 is
        // deactivated with the telephone not configured. In each one only Configuration stays
        // enabled, and the drawer list is disabled.
        for (int variant = 0; variant < 3; variant++) {
            Parameters.getInstance().setStatusOnServer(variant == 1 ? ClassParameters.SERVER_STATUS_ACTIVE : ClassParameters.SERVER_STATUS_DESACTIVE);
            Parameters.getInstance().setStatusTelephone(variant == 2 ? ClassParameters.TELEPHONE_STATUS_NON_PARAMETRE : ClassParameters.TELEPHONE_STATUS_PARAMETRE);
            // commit, not apply, so the preference is written before the home screen below reads
            // it.
            PreferenceManager.getDefaultSharedPreferences(TestHost.app()).edit().putBoolean("PERMISSIONS_DENIED", variant == 1).commit();
            // A new home screen per variant reads the flags afresh; the earlier ones stay in
            // SCREENS until closeAll.
            ActivityHOME home = open(ActivityHOME.class);
            RecyclerView grid = home.findViewById(R.id.gridview_buttons);
            List<String> enabled = new ArrayList<>();
            for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
                View tile = tile(grid, i).findViewById(R.id.blocLine);
                if (tile.isEnabled()) {
                    enabled.add(((TextView) tile.findViewById(R.id.nameButton)).getText().toString());
                }
            }
            assertEquals("variant " + variant, Collections.singletonList("Configuration"), enabled);
            assertFalse(((ListView) home.findViewById(R.id.navLV)).isEnabled());
        }
    }

    @Test
    public void countersReachTheirTilesAfterTheirEvents() {
        ActivityHOME home = startHome();
        RecyclerView grid = home.findViewById(R.id.gridview_buttons);
        // Position 4 of the sorted grid is Messages (see the order in the grid test). The test
        // first waits for its badge to be INVISIBLE, with no message in store.
        TextView messages = tile(grid, 4).findViewById(R.id.notifButton);
        waitFor(() -> messages.getVisibility() == View.INVISIBLE);

        // A message is stored directly and NewMessageEvent is posted on the EventBus. The badge
        // must then show 1 with no resume of the screen, so the count is reloaded on the event.
        ClassMessage message = new ClassMessage(TestHost.EMPLOYEE_KEY, "Autre", "Passez à l'agence", null, "", "", "", false);
        message.setCleMessageWs("9100");
        ClassMessageDataSource messageDataSource = new ClassMessageDataSource();
        messageDataSource.open();
        messageDataSource.insert(message, true);
        messageDataSource.close();
        EventBus.getDefault().post(new NewMessageEvent());
        waitFor(() -> messages.getVisibility() == View.VISIBLE && "1".equals(messages.getText().toString()));
    }

    @Test
    public void sideDrawerOpensTheScreensAndTheCustomFunctions() {
        ActivityHOME home = startHome();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        click(home, R.id.ivDrawer);
        // The drawer opens with an animation: the loop moves the looper clock 50 ms at a time for
        // 1 s in all and lets the drawer compute its scroll each step.
        for (int i = 0; i < 20; i++) { // the drawer slides in
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        ListView rows = home.findViewById(R.id.navLV);
        assertEquals("Bernard Claire", text(home, R.id.tvNom));
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Rows are built straight from the adapter, not taken from the ListView, so every row
            // can be clicked whether or not it is on screen.
            View row = rows.getAdapter().getView(i, null, rows);
            row.findViewById(R.id.rlfull).performClick();
            opened.add(((TextView) row.findViewById(R.id.tvName)).getText() + ": " + opened(home));
        }
        // The drawer holds the grid's entries in the same order, less Urgence. In this test no
        // outside app is registered, and Agenda shows a dialog instead of opening one.
        assertEquals("[Agenda: dialog, Planning: ActivityCalendar, Bénéficiaires: ActivityBeneficiaireListe, "
                + "Communication: ActivityCommunication, Messages: ActivityExpediteur, Me rappeler: dialog, "
                + "Historique: ActivityHistorique, Trajets: ActivityTrajet, Tournées: ActivityTournee, "
                + "Configuration: ActivityConfiguration, Journal TC: ActivityJournalTransmissionCiblee, "
                + "Mini Forms: MiniFormModelInputListActivity, Journal Dôme: JournalDomeActivity, "
                + "Portage Repas: ActivityPortageRepas, Guidage vocal: -, Appeler: android.intent.action.DIAL, "
                + "Daxium: android.intent.action.VIEW daxium://home, "
                + "Intranet: android.intent.action.VIEW https://intranet.example/aide%20page]", opened.toString());
        click(home, R.id.Rlparameter);
        assertEquals("ActivityParametres", opened(home));
    }

    @Test
    public void bannerShowsTheVisitInProgressAndOpensIt() {
        ActivityHOME home = startHome();
        // The banner is filled asynchronously from the visit in progress of the home fixture, so
        // the test waits for its state text first.
        waitFor(() -> "En cours".equals(text(home, R.id.tv_Etat)));
        assertTrue(text(home, R.id.tv_Name).contains("Dubois"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.digital_chronometer).getVisibility());
        // The state block opens the visit's detail with the key PL-H1 among its extras; the time
        // block and the state bloc both pass 5002 in theirs.
        click(home, R.id.rl_etat);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals("ActivityDetailsPlanning", detail.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        assertTrue(detail.getExtras().toString().contains("PL-H1"));
        click(home, R.id.rlTimeBloc);
        assertTrue(shadowOf(home).getNextStartedActivity().getExtras().toString().contains("5002"));
        click(home, R.id.blocEtat);
        assertTrue(shadowOf(home).getNextStartedActivity().getExtras().toString().contains("5002"));
    }

    @Test
    public void headerShowsBatteryAndPendingUploads() {
        ActivityHOME home = startHome();
        // A battery broadcast at 45% while discharging must update both the header text and the
        // level stored in Parameters.
        home.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        ShadowLooper.idleMainLooper();
        assertEquals("45%", text(home, R.id.battery_percent));
        assertEquals(45, Parameters.getInstance().getBatterie());
        // MQTT is down: the pending-upload dot is lit
        waitFor(() -> home.findViewById(R.id.network_notification).getVisibility() == View.VISIBLE);
    }

    @Test
    public void networkScreenCountsPendingUploadsAndShowsTheirRows() {
        ActivityHOME home = startHome();
        // The message is stored before the network screen opens. The message line then counts one
        // untransmitted item, and the planning line has nothing to send.
        ClassMessage message = new ClassMessage(TestHost.EMPLOYEE_KEY, "Autre", "Retard de 10 minutes", null, "", "", "", false);
        ClassMessageDataSource messages = new ClassMessageDataSource();
        messages.open();
        messages.insert(message, false);
        messages.close();
        click(home, R.id.networkStatus);
        // The intent the home screen started is replayed through open, so the network screen gets
        // its caller's extras.
        Intent toNetwork = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityReseau.class.getName(), toNetwork.getComponent().getClassName());
        ActivityReseau network = open(ActivityReseau.class, toNetwork);
        assertEquals("1 messages non transmis", text(network, R.id.tv_message_sync));
        assertEquals("Aucun élément à transmettre", text(network, R.id.tv_planning_sync));
        assertTrue(text(network, R.id.tv_info).startsWith("1 "));
        // MQTT being down in tests, the reconnect block is shown.
        assertEquals(View.VISIBLE, network.findViewById(R.id.ll_mqtt_reconnect).getVisibility());
        // The detail button asks for list type 2, passed as a string extra, and the detail screen
        // lists the one pending message.
        click(network, R.id.bt_show_message_detail);
        Intent toDetail = shadowOf(network).getNextStartedActivity();
        assertEquals("2", toDetail.getStringExtra(ActivityReseauDetail.CLE_TYPE_RESEAU_DETAIL));
        ActivityReseauDetail detail = open(ActivityReseauDetail.class, toDetail);
        ListView rows = detail.findViewById(R.id.lv_reseau_element_list);
        assertEquals(1, rows.getAdapter().getCount());
    }

    @Test
    public void configurationSetsVolumesNfcAndWifiNetworks() {
        ActivityHOME home = startHome();
        // Position 10 of the grid is Configuration (see the order in the grid test).
        tile(home.findViewById(R.id.gridview_buttons), 10).findViewById(R.id.blocLine).performClick();
        ActivityConfiguration config = open(ActivityConfiguration.class,
                shadowOf(home).getNextStartedActivity());
        AudioManager audio = (AudioManager) config.getSystemService(Context.AUDIO_SERVICE);
        SeekBar media = config.findViewById(R.id.seekbar_son_media);
        // Moving the media seek bar must set the music stream volume at once, with no extra
        // confirmation.
        media.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The NFC switch turns reader mode off. The preference is read with true as default, so
        // false proves it was written.
        click(config, R.id.switch_nfc);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(config).getBoolean("NFC_READER_MODE", true));

        // Wi-Fi networks: one saved and in range, one in range only
        WifiManager wifi = (WifiManager) config.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The saved network's SSID is quoted, as WifiConfiguration stores it, while scan results
        // carry it bare. The list must still show two rows, not three.
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"Bureau\"";
        saved.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wifi.addNetwork(saved);
        ScanResult bureau = new ScanResult();
        bureau.SSID = "Bureau";
        bureau.capabilities = "[WPA2-PSK-CCMP]";
        bureau.level = -50;
        ScanResult cafe = new ScanResult();
        cafe.SSID = "Cafe";
        cafe.capabilities = "[ESS]";
        cafe.level = -70;
        ShadowWifiManager shadowWifi = shadowOf(wifi);
        shadowWifi.setScanResults(java.util.Arrays.asList(bureau, cafe));
        click(config, R.id.rl_bloc_wifi);
        ActivityWifi wifiScreen = open(ActivityWifi.class, shadowOf(config).getNextStartedActivity());
        ListView networks = wifiScreen.findViewById(R.id.lv_list_wifi_config);
        assertEquals(2, networks.getAdapter().getCount());
        // connect to the open network in range, then forget the saved one
        networks.performItemClick(null, 1, 0);
        // Position 1 is the open network: confirming adds its configuration beside the saved one,
        // which makes 2.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, wifi.getConfiguredNetworks().size());
        // Position 0 is the saved network; the neutral button forgets it, leaving only the open
        // network configured.
        networks.performItemClick(null, 0, 0);
        answer(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("[\"Cafe\"]", wifi.getConfiguredNetworks().stream().map(c -> c.SSID).collect(Collectors.toList()).toString());
        // The Wi-Fi switch must turn the radio off.
        click(config, R.id.switch_wifi);
        assertFalse(wifi.isWifiEnabled());
    }

    /** presses a button of the dialog on screen */
    static void answer(int button) {
        // Idles before the click so the dialog is on screen and after it so the button's work
        // runs; the latest dialog must be an appcompat AlertDialog.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void parametersShowTheRegistrationAndUnlockItsFieldsWithTheAdminPassword() {
        ActivityHOME home = startHome();
        click(home, R.id.parameter_layout);
        ActivityParametres parametres = open(ActivityParametres.class,
                shadowOf(home).getNextStartedActivity());
        // The parameters screen shows the registration made at enrolment, and the identifier field
        // stays read-only until the admin password is given.
        assertEquals("Paramétré", text(parametres, R.id.txt_message));
        assertEquals(TestHost.EMPLOYEE_KEY, text(parametres, R.id.txtIdentifier));
        assertEquals("Bernard Claire", text(parametres, R.id.tv_nom_salarie));
        assertFalse(parametres.findViewById(R.id.txtIdentifier).isEnabled());
        // A wrong password, then the admin one: only the second enables the identifier field, and
        // the save button is visible afterwards.
        for (String password : new String[]{"0000", "1612012"}) {
            click(parametres, R.id.btModify);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((TextView) dialog.findViewById(R.id.et_password)).setText(password);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(password.equals("1612012"), parametres.findViewById(R.id.txtIdentifier).isEnabled());
        }
        assertEquals(View.VISIBLE, parametres.findViewById(R.id.btSave).getVisibility());
        // advanced parameters after 8 taps on the name
        for (int i = 0; i < 8; i++) {
            click(parametres, R.id.tv_nom_salarie);
        }
        assertNotNull(parametres.getFragmentManager().findFragmentByTag(""));
    }

    @Test
    public void codeLockUnlocksWithTheRightCodeAndScreenOffLocksAgain() {
        TestHost.enrol();
        TestHost.importFixture("base");
        TestHost.importFixture("home_lock");
        // A lock code is set before the home screen is created, so the code lock dialog is up from
        // the start.
        Parameters.getInstance().setCodeVerrouillage("1234");
        ActivityHOME home = open(ActivityHOME.class);
        // CodeLockView idles when built, so the dialog fragment is attached before shown() looks
        // for it.
        CodeLockView lock = new CodeLockView(home);
        assertTrue(lock.shown());
        lock.type("1234", null);
        assertFalse(lock.shown());
        assertTrue(Parameters.getInstance().isLogged());

        // A screen-off broadcast logs the user out, and a new home screen asks for the code again.
        new ScreenOnOffReceiver().onReceive(home, new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(Parameters.getInstance().isLogged());
        ActivityHOME again = open(ActivityHOME.class);
        CodeLockView relock = new CodeLockView(again);
        assertTrue(relock.shown());
        // urgent-call list and change of code
        relock.click(R.id.btUrgence);
        List<Fragment> shown = again.getSupportFragmentManager().getFragments();
        // The urgent-call dialog is the last fragment added. Its list holds one entry, and its
        // title button closes it before the code change.
        Dialog urgent = ((CodeLockUrgentCallFragment) shown.get(shown.size() - 1)).getDialog();
        assertEquals(1, ((RecyclerView) urgent.findViewById(R.id.rvUrgence)).getAdapter().getItemCount());
        urgent.findViewById(R.id.btTitle).performClick();
        ShadowLooper.idleMainLooper();
        // Typing the current code with a new one in both new-code fields unlocks the screen and
        // stores the new code.
        relock.type("1234", "5678");
        assertFalse(relock.shown());
        assertEquals("5678", Parameters.getInstance().getCodeVerrouillage());
    }

    @Test
    public void codeLockBlocksThirtySecondsAfterThreeWrongCodes() {
        TestHost.enrol();
        TestHost.importFixture("base");
        TestHost.importFixture("home_lock");
        Parameters.getInstance().setCodeVerrouillage("1234");
        ActivityHOME home = open(ActivityHOME.class);
        CodeLockView lock = new CodeLockView(home);
        // Each wrong code lowers the remaining attempts from 3: 2 are left after the first and 0
        // after the third.
        lock.type("1111", null);
        assertEquals("Mauvais code saisi. 2 tentatives restantes.", lock.error());
        lock.type("2222", null);
        lock.type("3333", null);
        assertEquals("Mauvais code saisi. 0 tentatives restantes.", lock.error());
        // Once the attempts are spent, even the right code is refused during the 30 s block.
        lock.type("1234", null);
        assertTrue(lock.shown());
        assertEquals("Nombre de tentatives dépassé, veuillez attendre 30 secondes", lock.error());
        // the right code typed 31 s after the last wrong one is taken
        home.onCodeLockTyped("1234", false, "", "", 3, System.currentTimeMillis() - 31000);
        ShadowLooper.idleMainLooper();
        assertFalse(lock.shown());
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletOpensScreensSideBySideByLevelAndClosesThemByLevel() {
        ActivityHOME home = startHome();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("fragment_accueil"));
        RecyclerView grid = home.findViewById(R.id.gridview_buttons);
        List<String> tiles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            tiles.add(((TextView) tile(grid, i).findViewById(R.id.nameButton)).getText().toString());
        }
        assertEquals("[Planning, Bénéficiaires, Communication, Messages, Urgence, Me rappeler]", tiles.toString());
        // the Bluetooth block opens the configuration at level 0, beside the home panel
        click(home, R.id.rl_bloc_bluetooth);
        // On a tablet no activity is started; the configuration is added as a fragment tagged
        // fragment_level_0.
        assertNull(shadowOf(home).getNextStartedActivity());
        Fragment level0 = home.getSupportFragmentManager().findFragmentByTag("fragment_level_0");
        assertTrue(level0 instanceof FragmentConfiguration);
        // Opening Wi-Fi from level 0 adds it at level 1 and marks the Wi-Fi block selected. Its
        // title button then removes level 1 and clears that selection.
        level0.getView().findViewById(R.id.rl_bloc_wifi).performClick();
        ShadowLooper.idleMainLooper();
        Fragment level1 = home.getSupportFragmentManager().findFragmentByTag("fragment_level_1");
        assertTrue(level1 instanceof FragmentWifi);
        assertTrue(level0.getView().findViewById(R.id.rl_bloc_wifi).isSelected());
        level1.getView().findViewById(R.id.btTitle).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("fragment_level_1"));
        assertFalse(level0.getView().findViewById(R.id.rl_bloc_wifi).isSelected());
        // the network block opens its screen at level 0 in place of the configuration
        click(home, R.id.networkStatus);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("fragment_level_0") instanceof FragmentReseau);
        // The home logo removes the level 0 panel and leaves the home panel alone.
        click(home, R.id.btHomeLogo);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("fragment_level_0"));
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-large-land")
    public void tabletBeneficiariesShowTheFirstDetailBesideTheListAndSettle() {
        ActivityHOME home = startHome();
        tile(home.findViewById(R.id.gridview_buttons), 1).findViewById(R.id.blocLine).performClick();
        // settle runs the looper one task at a time with a bound, so a screen that keeps posting
        // work makes the test fail instead of running on.
        settle();
        FragmentBeneficiaireList list = (FragmentBeneficiaireList) home.getSupportFragmentManager().findFragmentByTag("fragment_level_0");
        Fragment detail = home.getSupportFragmentManager().findFragmentByTag("fragment_level_1");
        assertEquals("U000102", detail.getArguments().getString("cleUsager"));
        RecyclerView rows = list.getView().findViewById(R.id.liste);
        // The list is laid out by hand at 1000 × 2000 px, so row 3 has a view holder to click.
        rows.layout(0, 0, 1000, 2000);
        rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.rl_row_beneficiare).performClick();
        settle();
        detail = home.getSupportFragmentManager().findFragmentByTag("fragment_level_1");
        assertEquals("U000103", detail.getArguments().getString("cleUsager"));
        ((SearchView) list.getView().findViewById(R.id.searchView)).setQuery("Mart", false);
        settle();
        assertEquals(2, list.mBeneficiareAdapter.getItemCount());
        assertEquals("U000101", home.getSupportFragmentManager().findFragmentByTag("fragment_level_1").getArguments().getString("cleUsager"));
    }

    /** runs the main looper's tasks one by one, a bounded number of them, and checks that it went idle */
    private static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000 && !main.isIdle(); i++) {
            main.runOneTask();
        }
        assertTrue("the main looper never went idle", main.isIdle());
    }

    @Test
    public void everyHomeAreaActivityOpensWithTheExtrasItsCallersGive() {
        // a new device opens the enrolment screen; the others are reached once enrolled
        assertFalse(open(ActivityLaunchConfiguration.class).isFinishing());
        TestHost.enrol();
        TestHost.importFixture("base");
        // Each row pairs a screen with the fragment level to pass, or null for none. A non-null
        // level also adds the network-detail bundle of type 2 to that screen's intent, whatever
        // the screen.
        Object[][] screens = {
                {ActivityParametres.class, null},
                {ActivityConfiguration.class, 0},
                {ActivityReseau.class, 0},
                {ActivityReseauDetail.class, 1},
                {ActivityWifi.class, 1},
                {ActivityCarteProfessionnelleNew.class, null},
        };
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends AppCompatActivity> c = (Class<? extends AppCompatActivity>) screen[0];
            Intent intent = new Intent(TestHost.app(), c);
            if (screen[1] != null) {
                intent.putExtras(ActivityReseauDetail.createBundleForTypeReseauDetail(2)).putExtra("fragment_level", (Integer) screen[1]);
            }
            AppCompatActivity activity = open(c, intent);
            // Each screen must stay open and have its content view in place.
            assertFalse(c.getSimpleName(), activity.isFinishing());
            assertNotNull(c.getSimpleName(), activity.findViewById(android.R.id.content));
        }
    }

    @Test
    public void kioskLockBringsHomeBackUnlessHomeIsFreed() {
        TestHost.enrol();
        TestHost.importFixture("base");
        TestHost.importFixture("home_kiosk");
        // setupService creates the accessibility service; kioskAfter then feeds it window changes
        // by package name.
        WindowChangeDetectingService kiosk = Robolectric.setupService(WindowChangeDetectingService.class);
        // Under the home_kiosk fixture, bringing the settings app to the front brings the home
        // screen back, while the dialer and this app itself do not.
        assertEquals("ActivityHOME", kioskAfter(kiosk, "com.android.settings"));
        assertEquals("-", kioskAfter(kiosk, "com.android.dialer"));
        assertEquals("-", kioskAfter(kiosk, "com.obtabex.etchetag"));
        // W4: the home brought back is the one already there, not a new one on top
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, TestHost.app().getPackageManager()
                .resolveActivity(new Intent(TestHost.app(), ActivityHOME.class), 0).activityInfo.launchMode);

        // Freeing the home screen from the parameters screen stops the kiosk from bringing it
        // back; a screen-off broadcast makes it do so again.
        click(open(ActivityParametres.class), R.id.btFreeHome);
        assertEquals("-", kioskAfter(kiosk, "com.android.settings"));
        new ScreenOnOffReceiver().onReceive(TestHost.app(), new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals("ActivityHOME", kioskAfter(kiosk, "com.android.settings"));
    }

    /** the screen the kiosk service brings up when this package comes to the front */
    private static String kioskAfter(WindowChangeDetectingService kiosk, String foreground) {
        // Drains earlier starts, so the intent read after the event is the one the service
        // started.
        while (shadowOf(TestHost.app()).getNextStartedActivity() != null) {
            // what the screens opened before
        }
        // A window-state change naming the foreground package is the event the service is fed.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(foreground);
        kiosk.onAccessibilityEvent(event);
        Intent started = shadowOf(TestHost.app()).getNextStartedActivity();
        return started == null ? "-" : started.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void nfcTagsReachTheVisitOrTheRegistrationInReaderModeAndForegroundDispatch() {
        // The package manager reports NFC before the home screen is created, so the screen's NFC
        // handling applies from its start.
        shadowOf(TestHost.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ActivityHOME home = startHome();
        // Raw tag id; the declaration intent must carry the same bytes as EXTRA_ID.
        byte[] uid = HexFormat.of().parseHex("04A1B2C3000101");
        // An NDEF message of a URI record and a text record holding an empty JSON object; such a
        // message leads to the parameters screen rather than to a visit.
        NdefMessage registration = new NdefMessage(NdefRecord.createUri("dmp://PS"), NdefRecord.createTextRecord("fr", "{}"));
        // reader mode (the default): the tag comes through the screen's reader callback
        ShadowNfcAdapter reader = shadowOf(NfcAdapter.getDefaultAdapter(home));
        assertTrue(reader.isInReaderMode());
        // A plain NFC-A tag with only an id leads to the declaration screen.
        reader.dispatchTagDiscovered(Tag.createMockTag(uid, new int[]{TagTechnology.NFC_A}, new Bundle[]{new Bundle()}, 0));
        Intent visit = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityDeclareIntervention.class.getName(), visit.getComponent().getClassName());
        assertArrayEquals(uid, visit.getByteArrayExtra(NfcAdapter.EXTRA_ID));
        // An NDEF tag carrying the registration message leads to the parameters screen instead.
        reader.dispatchTagDiscovered(ndefTag(uid, registration));
        assertEquals(ActivityParametres.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // foreground dispatch: the system hands the tag to the screen on top through onNewIntent
        PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("NFC_READER_MODE", false).commit();
        ActivityController<ActivityReseau> network = Robolectric.buildActivity(ActivityReseau.class).setup();
        SCREENS.add(network);
        assertEquals(network.get(), shadowOf(NfcAdapter.getDefaultAdapter(home)).getEnabledActivity());
        // Both routes hold here too: an intent with a tag id starts the declaration, and an intent
        // with NDEF messages starts the parameters screen.
        network.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, uid));
        assertEquals(ActivityDeclareIntervention.class.getName(), shadowOf(network.get()).getNextStartedActivity().getComponent().getClassName());
        network.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{registration}));
        assertEquals(ActivityParametres.class.getName(), shadowOf(network.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** an NDEF tag holding this message, read through a tag service as the NFC stack gives it */
    private static Tag ndefTag(byte[] uid, NdefMessage message) {
        // A dynamic proxy implements INfcTag: ndefRead returns the message, boolean methods return
        // true, int methods 0, and all others null.
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[]{INfcTag.class},
                (proxy, method, args) -> method.getName().equals("ndefRead") ? message
                        : method.getReturnType() == boolean.class ? true : method.getReturnType() == int.class ? 0 : null);
        Bundle extras = new Bundle();
        // The message is also put in the tag's NDEF tech extras, next to what the proxy returns
        // from ndefRead.
        extras.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
        Tag tag = new Tag(uid, new int[]{TagTechnology.NDEF}, new Bundle[]{extras}, 1, 0, service);
        tag.setConnectedTechnology(TagTechnology.NDEF); // what Ndef.connect() does on a device (not Robolectric's)
        return tag;
    }

    @Test
    public void updateBannerNewSmsPopupAndJobSchedulerKeepAlive() {
        ActivityHOME home = startHome();
        // keep-alive: each resume restarts the job scheduler when it is not running and schedules job 6
        startedJobs();
        // After draining, a pause and resume with no running scheduler service first starts
        // ACTION_EXECUTE, then schedules job 6.
        SCREENS.get(0).pause().resume();
        assertEquals("[ACTION_EXECUTE, ACTION_SCHEDULE 6]", startedJobs());
        // Once ActivityManager lists the scheduler service as running, a resume only schedules job
        // 6.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(home, JobSchedulerService.class);
        shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        SCREENS.get(0).pause().resume();
        assertEquals("[ACTION_SCHEDULE 6]", startedJobs());

        // a new version pushed by the server (MQTT .../version): the banner shows its download
        MqttMessageFactory.createMqttMessage("tel/" + TestHost.ACK_ID + "/version",
                new MqttMessage("{\"type\":2,\"version\":172}".getBytes())).performAction(home);
        // The message on the version topic, built with the ack id, is acted on by the home screen,
        // and the download banner appears asynchronously.
        waitFor(() -> home.findViewById(R.id.apkDownloadStatus).getVisibility() == View.VISIBLE);
        assertTrue(text(home, R.id.text_status).startsWith("Téléchargement en cours..."));

        // a new SMS: the popup's "Voir" opens the list of SMS senders
        home.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{HexFormat.of().parseHex(
                "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07")}));
        // The broadcast carries a raw SMS PDU; the positive button of the popup opens the sender
        // list with TypeListe set to SMS.
        answer(AlertDialog.BUTTON_POSITIVE);
        Intent senders = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityExpediteur.class.getName(), senders.getComponent().getClassName());
        assertEquals("SMS", senders.getStringExtra("TypeListe"));
    }

    /** the job scheduler intents started since the last call: action and job type */
    private static String startedJobs() {
        // Drains every started service and keeps only the scheduler's, each reported as its action
        // plus the job type when a JOB extra is present.
        List<String> jobs = new ArrayList<>();
        for (Intent i; (i = shadowOf(TestHost.app()).getNextStartedService()) != null; ) {
            if (JobSchedulerService.class.getName().equals(i.getComponent().getClassName())) {
                ClassJob job = (ClassJob) i.getSerializableExtra("JOB");
                jobs.add(i.getAction() + (job == null ? "" : " " + job.getJobType()));
            }
        }
        return jobs.toString();
    }

    /** the code lock dialog of an ActivityModel screen, used as the user does */
    static final class CodeLockView {
        /**
         * The screen whose fragment manager holds the code lock dialog; every call below looks the
         * dialog up afresh.
         */
        private final AppCompatActivity activity;

        CodeLockView(AppCompatActivity activity) {
            this.activity = activity;
            ShadowLooper.idleMainLooper();
        }

        /**
         * First CodeLockDialogFragment among the screen's fragments, or null when none is
         * attached.
         */
        private com.obtabex.etchetag.View.LockScreen.CodeLockDialogFragment dialog() {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof com.obtabex.etchetag.View.LockScreen.CodeLockDialogFragment) {
                    return (com.obtabex.etchetag.View.LockScreen.CodeLockDialogFragment) f;
                }
            }
            return null;
        }

        boolean shown() {
            // Counts as shown only when the fragment exists, has a dialog and that dialog is on
            // screen; a dismissed dialog counts as not shown.
            return dialog() != null && dialog().getDialog() != null && dialog().getDialog().isShowing();
        }

        void click(int id) {
            dialog().getDialog().findViewById(id).performClick();
            ShadowLooper.idleMainLooper();
        }

        /**
         * With a new code, the checkbox is clicked first and both new-code fields get the same
         * value. The current code is typed next and the dialog is validated.
         */
        void type(String code, String newCode) {
            Dialog d = dialog().getDialog();
            if (newCode != null) {
                d.findViewById(R.id.checkBoxNouveauCode).performClick();
                ((TextView) d.findViewById(R.id.editNouveauCodeDeverrouillage)).setText(newCode);
                ((TextView) d.findViewById(R.id.editNouveauCodeDeverrouillageConfirm)).setText(newCode);
            }
            ((TextView) d.findViewById(R.id.editCodeDeverrouillage)).setText(code);
            click(R.id.btValider);
        }

        String error() {
            // The dialog's error line, read after a validation.
            return ((TextView) dialog().getDialog().findViewById(R.id.tvErrorMessage)).getText().toString();
        }

    }
}
