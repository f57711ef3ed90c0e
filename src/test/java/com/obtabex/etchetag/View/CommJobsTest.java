/*
 * Drives the app's communication screens under Robolectric against a local Backend that runs on a
 * per-test temporary folder. It checks what each screen shows and what reaches the platform's
 * endpoints. Each test starts with an enrolled device, the "base" and "comm" fixtures imported,
 * call and phone permissions granted and an in-memory call log provider registered. Screens are
 * reached as a user would reach them: helpers lay the window out 6000 px tall, find a shown
 * TextView by its exact text, click it or its list row, and build the activity it started. Uploads
 * are checked by running the device's jobs until the Backend has received a matching element.
 */
package com.obtabex.etchetag.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obtabex.etchetag.DeviceRuntime;
import com.obtabex.etchetag.Model.ClassMessageDataSource;
import com.obtabex.etchetag.Model.ClassSms;
import com.obtabex.etchetag.Model.ClassSmsDataSource;
import com.obtabex.etchetag.Model.Dome.DomeModule;
import com.obtabex.etchetag.Model.Dome.DomeNotificationDataSource;
import com.obtabex.etchetag.Model.JsonRecup;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;
import com.obtabex.etchetag.ServicesAndReceivers.LocationService;
import com.obtabex.etchetag.TestHost;
import com.obtabex.etchetag.View.Beneficiaire.ActivityBeneficiaireListe;
import com.obtabex.etchetag.View.BeneficiaireDetail.UsagerDetailActivity;
import com.obtabex.etchetag.View.Communication.ActivityCommunication;
import com.obtabex.etchetag.View.DeclareIntervention.ActivityDeclareIntervention;
import com.obtabex.etchetag.View.Dome.DomeActivity;
import com.obtabex.etchetag.View.DomeDocument.DomeDocumentActivity;
import com.obtabex.etchetag.View.DomeJournal.JournalDomeActivity;
import com.obtabex.etchetag.View.FamilleIntervenantExterneUsager.FamilleIntervExtActivity;
import com.obtabex.etchetag.View.Home.ActivityHOME;
import com.obtabex.etchetag.View.Message.ActivityMessagerie;
import com.obtabex.etchetag.View.PlannindDetail.ActivityDetailsPlanning;
import com.obtabex.etchetag.View.PlannindDetail.DetailPlanningFragment;
import com.obtabex.etchetag.View.SalarieList.ActivitySalarieListe;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stub.backend.Backend;

/** The communication jobs, each started where its user starts it. */
@RunWith(RobolectricTestRunner.class)
public class CommJobsTest {

    @Rule
    public final TestRule host = TestHost.rule();
    /**
     * Each test gets an empty folder; the Backend is started on its root and domeAgency writes the
     * served documents under it.
     */
    @Rule
    public final TemporaryFolder data = new TemporaryFolder();

    /**
     * Started anew in enrolled and stopped in stop; uploaded reads the requests it received, and
     * its url is pushed as the agency's Dôme address.
     */
    private Backend backend;
    /**
     * Runs the JobSchedulerService jobs; tests wait on it with jobsEnded and runUntil so uploads
     * are actually performed before the Backend is inspected.
     */
    private DeviceRuntime device;

    @Before
    public void enrolled() throws Exception {
        // The Backend must exist before enrolment because enrol is handed it.
        backend = Backend.start(data.getRoot());
        device = new DeviceRuntime(JobSchedulerService.class);
        TestHost.enrol(backend, null);
        // The "comm" fixture is imported after "base"; tests read the first MESSAGE of each
        // separately, so both sets must be present.
        TestHost.importFixture("base");
        TestHost.importFixture("comm");
        // READ_CALL_LOG is granted here for every test; callLogFilledOnceItsPermissionIsGranted
        // denies it again to exercise the prompt.
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE);
        // Registering the provider runs its onCreate, which replaces the static in-memory
        // database, so each test starts with an empty calls table.
        Robolectric.setupContentProvider(CallLogStandIn.class, CallLog.AUTHORITY);
    }

    @After
    public void stop() {
        // The provider's database is static and is only closed here, so a test that never ran
        // enrolled would fail here on a null db.
        CallLogStandIn.db.close();
        // The DeviceRuntime is stopped before the Backend, so no job is left sending to a Backend
        // that has already stopped.
        device.stop();
        backend.stop();
    }

    /** The hub's counter (missed call + unread SMS + 2 unacknowledged messages) and its screens. */
    @Test
    public void communicationHubCountsAndOpensItsScreens() {
        // One new missed call, counted once by the home badge and once by the call log button.
        addCall("0612345678", CallLog.Calls.MISSED_TYPE, 1);
        addSms("0699000001", "Bonjour");
        // The home screen is built only after the call and SMS exist, so its first count can
        // include them.
        ActivityHOME home = home();
        // Polled rather than asserted once, because the count may only settle after the screen has
        // been set up.
        waitFor(() -> "4".equals(badge(home, "Communication")));

        Activity hub = open(home, "Communication", ActivityCommunication.class);
        assertEquals("1", badge(hub, "Journal d'appel"));
        assertEquals("1", badge(hub, "SMS"));
        assertEquals("2", badge(hub, "Messages"));
        // The directory button has no visible counter, and badge turns a hidden counter into an
        // empty string.
        assertEquals("", badge(hub, "Répertoire"));
        // Each open clicks the same hub again; nextScreen drains the hub's started intents in
        // order, so the screens are checked one at a time.
        open(hub, "Répertoire", ActivityRepertoire.class);
        open(hub, "Journal d'appel", ActivityJournal.class);
        // One senders screen serves both lists; only the TypeListe extra tells the SMS list from
        // the Messages list.
        assertEquals("SMS", open(hub, "SMS", ActivityExpediteur.class).getIntent().getStringExtra("TypeListe"));
        assertEquals("Messages", open(hub, "Messages", ActivityExpediteur.class).getIntent().getStringExtra("TypeListe"));
        open(hub, "Absences", ActivityHistoriqueAbsence.class);
    }

    /** The "Messages" senders, a conversation read, acknowledged and answered; both reach the platform. */
    @Test
    public void messagesReadAcknowledgeAndSend() {
        ActivityHOME home = home();
        Activity senders = open(home, "Messages", ActivityExpediteur.class);
        // The agency's row leads to its conversation; row and open match the label exactly, so the
        // text must equal the fixture's sender name.
        Activity conversation = open(senders, "Agence Paris Est", ActivityMessagerie.class);
        View unacknowledged = row(conversation, "Réunion d'équipe jeudi à 14h.");
        // Ticking the message's status box is the user's acknowledgement; the view is kept to
        // check afterwards that the box was locked.
        unacknowledged.findViewById(R.id.cb_status).performClick();
        // the start's upload ends first: one under way skips a new one of its type until its next run
        assertTrue(device.jobsEnded(30000));
        ((EditText) conversation.findViewById(R.id.Corps)).setText("Bien reçu, je serai là.");
        conversation.findViewById(R.id.bt_send).performClick();

        // Once acknowledged, the status box is disabled, so an acknowledgement cannot be
        // withdrawn.
        assertFalse(unacknowledged.findViewById(R.id.cb_status).isEnabled());
        // The sent text must show as a row in the conversation before any upload happens.
        label(conversation, "Bien reçu, je serai là.");

        // The acknowledgement goes to the ack endpoint keyed by clemessagews 9101, and the reply
        // goes to the message endpoint; runUntil keeps running jobs for up to 60 s until both are
        // found.
        assertTrue(device.runUntil(() -> uploaded("api/v3/message/ack", "clemessagews", "9101") != null
                && uploaded("api/v3/message", "corpsMessage", "Bien reçu, je serai là.") != null, 60000));
        // The reply is uploaded with the conversation's sender as its expediteur.
        assertEquals("Agence Paris Est", uploaded("api/v3/message", "corpsMessage", "Bien reçu, je serai là.").get("expediteur").getAsString());
    }

    /** Messages received in one batch, an unread one then a read one; the new-message flag stays up for the unread one. */
    @Test
    public void receivedUnreadThenReadMessageKeepsTheNewMessageFlag() throws Exception {
        Parameters.getInstance().setMessageUpdated(false); // the fixtures' "Nouveaux messages" popup already seen
        // The first "comm" message is copied under a new key, 9104, with a new body, so it arrives
        // as a message the app has not stored yet.
        JSONObject unread = new JSONObject(TestHost.fixtureText("comm")).getJSONArray("MESSAGE").getJSONObject(0)
                .put("cleMessageWs", "9104").put("corpsMessage", "Formation lundi à 9h.");
        // The first "base" message is reused with key 9003 as the read one of the batch.
        JSONObject read = new JSONObject(TestHost.fixtureText("base")).getJSONArray("MESSAGE").getJSONObject(0)
                .put("cleMessageWs", "9003");
        // Both messages arrive in one recupAll call, the unread one first, so the read one is
        // processed last.
        JsonRecup.recupAll(new JSONObject().put("MESSAGE", new JSONArray().put(unread).put(read)).toString(), TestHost.app());
        // A positive getMessageUpdate is the flag that stays up; if the read message reset it, the
        // value would drop to zero or below.
        assertTrue("new-message flag cleared by the read message", Parameters.getInstance().getMessageUpdate() > 0);
    }

    /** "+" in the senders list, the employee list searched, a message to that colleague. */
    @Test
    public void newMessageToAColleague() {
        Activity senders = open(home(), "Messages", ActivityExpediteur.class);
        // The "+" menu item starts the employee list; it is built from the started intent, not
        // through open, because the trigger is a menu item rather than a label.
        shadowOf(senders).clickMenuItem(R.id.action_add);
        Activity colleagues = Robolectric.buildActivity(ActivitySalarieListe.class, shadowOf(senders).getNextStartedActivity()).setup().get();
        ((SearchView) colleagues.findViewById(R.id.searchView)).setQuery("Pet", false);
        assertNull(shows(colleagues, "Moreau Emma"));
        // Picking the colleague opens a conversation addressed to that employee.
        Activity conversation = open(colleagues, "Petit Lucas", ActivityMessagerie.class);
        // the start's upload ends first: one under way skips a new one of its type until its next run
        assertTrue(device.jobsEnded(30000));
        ((EditText) conversation.findViewById(R.id.Corps)).setText("Oui pour samedi.");
        conversation.findViewById(R.id.bt_send).performClick();

        // Found by its body text among all message uploads.
        assertTrue(device.runUntil(() -> uploaded("api/v3/message", "corpsMessage", "Oui pour samedi.") != null, 60000));
        JsonObject sent = uploaded("api/v3/message", "corpsMessage", "Oui pour samedi.");
        // The upload carries both the colleague's local key and the server id, which lets the
        // platform route it to that employee.
        assertEquals("SAL0051", sent.get("cleSalarie").getAsString());
        assertEquals(5101, sent.get("idSalarieServeur").getAsInt());
    }

    /** Rules of the message senders: a sender's mark follows its standard messages not acknowledged; no message at all gives one "AGENCE" row. */
    @Test
    public void unacknowledgedCountsAndTheNoMessageRow() {
        // Built through a controller, not open, so that pause and resume can later refresh the
        // list in place.
        ActivityController<ActivityExpediteur> senders = Robolectric.buildActivity(ActivityExpediteur.class,
                new Intent(TestHost.app(), ActivityExpediteur.class).putExtra("TypeListe", "Messages").putExtra("fragment_level", 0)).setup();
        // The hasNonAck mark is visible while the sender has standard messages that are not
        // acknowledged.
        assertEquals(View.VISIBLE, row(senders.get(), "Lucas Petit").findViewById(R.id.hasNonAck).getVisibility());
        Activity conversation = open(senders.get(), "Lucas Petit", ActivityMessagerie.class);
        // Acknowledging that sender's only unacknowledged message should clear its mark.
        row(conversation, "Peux-tu me remplacer samedi ?").findViewById(R.id.cb_status).performClick();
        // The list is only re-read on resume, so the screen is paused and resumed to see the
        // acknowledgement.
        senders.pause().resume();
        assertEquals(View.INVISIBLE, row(senders.get(), "Lucas Petit").findViewById(R.id.hasNonAck).getVisibility());
        // The agency still has unacknowledged messages, so its mark stays visible.
        assertEquals(View.VISIBLE, row(senders.get(), "Agence Paris Est").findViewById(R.id.hasNonAck).getVisibility());

        ClassMessageDataSource messages = new ClassMessageDataSource();
        messages.open();
        // All stored messages are removed, which leaves the list with nothing to show.
        messages.deleteAll();
        messages.close();
        // After this resume the list is empty and must fall back to its single "AGENCE" row.
        senders.pause().resume();
        View none = row(senders.get(), "AGENCE");
        // The fallback row has an empty message text and the fixed date "01/01".
        assertEquals("", ((TextView) none.findViewById(R.id.textMessage)).getText().toString());
        assertEquals("01/01", ((TextView) none.findViewById(R.id.textDate)).getText().toString());
    }

    /** The hub's SMS senders (named from the directory), a thread read, Up back to the SMS senders. */
    @Test
    public void smsSendersThenThread() {
        // The SMS comes from the number that the directory holds, so the senders list must show
        // the contact's name rather than the number.
        addSms("0612345678", "Je passe demain matin.");
        Activity hub = open(home(), "Communication", ActivityCommunication.class);
        Activity senders = open(hub, "SMS", ActivityExpediteur.class);
        Activity thread = open(senders, "Durand", ActivitySms.class);
        // The thread is opened with the raw number in expediteurTrue, even though its row showed a
        // name.
        assertEquals("0612345678", thread.getIntent().getStringExtra("expediteurTrue"));
        label(thread, "Je passe demain matin.");
        // Opening the thread marks its SMS read, so the unread count falls from 1 to 0.
        assertEquals(0, unreadSms());

        // The Up button is pressed through the menu; the intent it starts must reopen the SMS
        // senders, not the Messages list.
        shadowOf(thread).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(thread).getNextStartedActivity();
        assertEquals("SMS", up.getStringExtra(ActivityExpediteur.CLE_TYPE_LISTE));
        // The rebuilt senders screen still names the sender from the directory.
        label(Robolectric.buildActivity(ActivityExpediteur.class, up).setup().get(), "Durand");
    }

    /** An SMS received while the home screen is up is stored unread and announced; "Voir" opens the SMS senders. */
    @Test
    public void incomingSmsStoredAndAnnounced() {
        ActivityHOME home = home();
        // UCS-2 is 2 bytes per character, so the 11 characters of the text give 22 bytes.
        byte[] text = "Appelez-moi".getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // SMS-DELIVER from 0612345678, UCS-2 text
        pdu.write(new byte[]{0x00, 0x04, 0x0A, (byte) 0x81, 0x60, 0x21, 0x43, 0x65, (byte) 0x87, 0x00, 0x08,
                0x62, 0x21, 0x51, 0x21, 0x00, 0x00, 0x00, (byte) text.length}, 0, 19);
        // The encoded text follows the 19 header bytes; the header's final byte, taken from
        // text.length, holds that 22.
        pdu.write(text, 0, text.length);
        // Sent as the system's SMS_RECEIVED broadcast, with the PDU array and the "3gpp" format a
        // receiver reads.
        home.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp"));
        // Lets the receiver and whatever it posts to the main thread run before the checks.
        ShadowLooper.idleMainLooper();

        // The received SMS is stored with one unread row in the app's own SMS table.
        assertEquals(1, unreadSms());
        // Confirming the "new SMS" popup is what starts the SMS senders screen.
        confirm("Nouveaux SMS reçus");
        Intent next = nextScreen(home);
        assertEquals("SMS", next.getStringExtra(ActivityExpediteur.CLE_TYPE_LISTE));
        Activity senders = Robolectric.buildActivity(ActivityExpediteur.class, next).setup().get();
        // The new SMS is the text shown on the sender's row, under the name the directory gives
        // its number.
        assertEquals("Appelez-moi", ((TextView) row(senders, "Durand").findViewById(R.id.textMessage)).getText().toString());
    }

    /** The directory searched, a contact called after confirmation. */
    @Test
    public void directorySearchAndCall() {
        Activity hub = open(home(), "Communication", ActivityCommunication.class);
        Activity directory = open(hub, "Répertoire", ActivityRepertoire.class);
        ((SearchView) directory.findViewById(R.id.searchView)).setQuery("Dur", false);
        // The agency label is matched exactly, trailing space included, since find compares the
        // whole text.
        assertNull(shows(directory, "Agence Paris Est "));
        click(directory, "Durand Sophie");
        // The confirmation shows the number that is about to be called.
        confirm("Etes vous sûr d'appeler le 0612345678 ?");
        // The call intent has no component, which nextScreen would skip, so it is read with
        // getNextStartedActivity directly.
        Intent call = shadowOf(directory).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Accepts the number written either after "tel:" or after "tel:/".
        assertTrue(call.getDataString().matches("tel:/?0612345678"));
    }

    /** Rule of the directory: with "appels_bloques" pushed by the platform, a tap on a contact offers no call. */
    @Test
    public void callsBlockedByTheParameters() {
        // The parameter is pushed before the screen is built, so the screen sees it from the
        // start.
        Parameters.getInstance().setPushParameters("{\"appels_bloques\": \"1\"}");
        Activity directory = Robolectric.buildActivity(ActivityRepertoire.class,
                new Intent(TestHost.app(), ActivityRepertoire.class).putExtra("fragment_level", 1)).setup().get();
        click(directory, "Durand Sophie");
        // With calls blocked, no confirmation dialog appears.
        assertNull(dialog("Etes vous sûr d'appeler"));
        assertNull(nextScreen(directory));
    }

    /** The call log, names from the directory or the phone, new missed calls in bold then marked seen. */
    @Test
    public void callLogNamesAndMissedCallsSeen() {
        addCall("0612345678", CallLog.Calls.MISSED_TYPE, 1);
        // A known number that was already seen, and a number that the directory lacks.
        addCall("0698765432", CallLog.Calls.INCOMING_TYPE, 0);
        Activity hub = open(home(), "Communication", ActivityCommunication.class);
        Activity log = open(hub, "Journal d'appel", ActivityJournal.class);
        // The missed call, which was new, is named from the directory and drawn with one
        // StyleSpan, which is how the bold is checked.
        CharSequence missed = label(log, "Durand").getText();
        assertEquals(1, ((Spanned) missed).getSpans(0, missed.length(), StyleSpan.class).length);
        // A number known to neither the directory nor the phone shows as "Inconnu".
        label(log, "Inconnu");
        // Queries the provider directly for rows still flagged NEW = 1; displaying the log must
        // have cleared the missed call's flag.
        try (Cursor stillNew = TestHost.app().getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
                CallLog.Calls.NEW + " = 1", null, null)) {
            assertEquals(0, stillNew.getCount());
        }
    }

    /** The call log asked without its permission: granted at that first prompt, the screen opens again with the calls. */
    @Test
    public void callLogFilledOnceItsPermissionIsGranted() {
        addCall("0612345678", CallLog.Calls.MISSED_TYPE, 1);
        // Only this permission is withdrawn, so the log screen has to request it when it opens.
        shadowOf(TestHost.app()).denyPermissions(Manifest.permission.READ_CALL_LOG);
        Activity log = open(open(home(), "Communication", ActivityCommunication.class), "Journal d'appel", ActivityJournal.class);
        // Without the permission the list stays empty.
        assertNull(shows(log, "Durand"));
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        // Replays the system's answer with the request code of the screen's last permission
        // request, so the screen's own handler runs.
        log.onRequestPermissionsResult(shadowOf(log).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CALL_LOG}, new int[]{PackageManager.PERMISSION_GRANTED});
        // On a grant the screen starts itself again; nextScreen skips the permission request
        // intent, which has no component.
        Intent again = nextScreen(log);
        assertEquals(ActivityJournal.class.getName(), again.getComponent().getClassName());
        label(Robolectric.buildActivity(ActivityJournal.class, again).setup().get(), "Durand");
    }

    /** Urgence held 3 s then confirmed: alert SMS to both numbers, location asked, screen back until held closed. */
    @Test
    public void emergencyAlert() {
        // a phone with an SMS subscription (Robolectric has no SMS service to ask for it)
        ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
        ActivityController<ActivityHOME> home = Robolectric.buildActivity(ActivityHOME.class).setup();
        // The touch goes to the label's parent, which is the button that holds the press.
        View urgence = (View) label(home.get(), "Urgence").getParent();
        // Only ACTION_DOWN is sent, so the button counts as held while the countdown runs.
        urgence.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowLooper.idleMainLooper(); // the 3 s countdown
        confirm("Etes vous sûr de vouloir lancer l'appel DATI ?");
        // The confirmation starts the Dati screen, and its setup sends the first alert SMS.
        Intent started = nextScreen(home.get());
        assertEquals(ActivityDati.class.getName(), started.getComponent().getClassName());
        ActivityController<ActivityDati> dati = Robolectric.buildActivity(ActivityDati.class, started).setup();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // The first alert SMS goes out as soon as the screen is set up.
        assertEquals("0611000001", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        // The second number is only sent after a delay; idling 2 s of main-looper time releases
        // it.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("0611000002", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        // Both the second SMS's parts and their concatenation are checked, because the text is
        // sent as a multipart message.
        assertEquals("DATI EN COURS pour Mme Claire Bernard, agence : AG075 Agence Paris Est https://mobile.example",
                String.join("", sms.getLastSentMultipartTextMessageParams().getParts()));
        // Other services may have been started first; the loop skips them until LocationService,
        // so a run that never starts it would stop here on a null intent.
        Intent location = shadowOf(TestHost.app()).getNextStartedService();
        while (!LocationService.class.getName().equals(location.getComponent().getClassName())) {
            location = shadowOf(TestHost.app()).getNextStartedService();
        }
        // The location request is tagged "datiStart".
        assertEquals("datiStart", location.getStringExtra("id"));

        // left without ending the alert: the home screen brings it back, without a second SMS
        dati.pause().stop();
        // Resuming home while the alert is still running must start the Dati screen again.
        home.pause().resume();
        assertEquals(ActivityDati.class.getName(), nextScreen(home.get()).getComponent().getClassName());
        // Clears the record so that the next check only sees what the rebuilt screen sends.
        sms.clearLastSentMultipartTextMessageParams();
        // Built from the first intent, the screen must not send the alert SMS a second time.
        ActivityDati again = Robolectric.buildActivity(ActivityDati.class, started).setup().get();
        assertNull(sms.getLastSentMultipartTextMessageParams());
        // Ending the alert takes a held press on the close icon, like starting it does.
        again.findViewById(R.id.picto_close_dati).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowLooper.idleMainLooper(); // held 3 s
        assertTrue(again.isFinishing());
        // The running flag is cleared, so the home screen stops bringing the alert back.
        assertFalse(Parameters.getInstance().getDatiEnCours());
    }

    /** On a phone without an SMS subscription, the Dati screen says the alert SMS was not sent. */
    @Test
    public void alertSmsThatCannotBeSentIsToldToTheUser() {
        // the shared manager back to no subscription (emergencyAlert gives it one)
        ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", SubscriptionManager.DEFAULT_SUBSCRIPTION_ID);
        // Built with no intent extras; its setup tries to send the alert and fails for lack of a
        // subscription.
        Robolectric.buildActivity(ActivityDati.class).setup();
        assertEquals("Impossible d'envoyer le SMS d'alerte.", ShadowToast.getTextOfLatestToast());
    }

    /** Beneficiaries searched, filtered on "new" (a new family contact), one opened with its tabs. */
    @Test
    public void beneficiaryListSearchNewFilterAndDetail() {
        Activity list = open(home(), "Bénéficiaires", ActivityBeneficiaireListe.class);
        // The search field lives in the options menu's action view rather than in the layout.
        SearchView search = (SearchView) shadowOf(list).getOptionsMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("Dub", false);
        // Filtering may finish after setQuery returns, so the result is polled.
        waitFor(() -> shows(list, "M. Dubois Pierre") != null);
        assertNull(shows(list, "Mme Martin Jeanne"));
        // The query is cleared first, so the "new" filter alone decides the rows.
        search.setQuery("", false);
        // The "new" filter keeps only beneficiaries with a new family contact.
        shadowOf(list).clickMenuItem(R.id.filtre_nouveaux);
        waitFor(() -> shows(list, "Mme Martin Jeanne") != null);
        assertNull(shows(list, "M. Dubois Pierre"));

        Activity detail = open(list, "Mme Martin Jeanne", UsagerDetailActivity.class);
        // The tab strip id is spelled as in the layout.
        TabLayout tabs = detail.findViewById(R.id.usagerSubFragbmentSlidingTabs);
        assertEquals("Général", tabs.getTabAt(0).getText().toString());
        label(detail, "Mme Martin Jeanne");
    }

    /** From a beneficiary's detail, a manual start of visit and a message to the agency reach the platform. */
    @Test
    public void beneficiaryManualStartAndMessageToAgency() {
        // Opened with both the key and the server id, as from the list.
        Activity detail = martin();
        startVisit(detail);
        // After a manual start, the scan button is hidden while the visit runs.
        assertEquals(View.GONE, detail.findViewById(R.id.btScan).getVisibility());

        // The detail's message action addresses the agency.
        shadowOf(detail).clickMenuItem(R.id.action_message);
        Intent toAgency = nextScreen(detail);
        // The extra is trimmed before comparison, so padding around "AGENCE" does not matter.
        assertEquals("AGENCE", toAgency.getStringExtra("expediteur").trim());
        Activity conversation = Robolectric.buildActivity(ActivityMessagerie.class, toAgency).setup().get();
        ((EditText) conversation.findViewById(R.id.Corps)).setText("Mme Martin n'a plus de gants.");
        conversation.findViewById(R.id.bt_send).performClick();

        // Both uploads must reach the Backend: the planning start for beneficiary U000101 and the
        // message.
        assertTrue(device.runUntil(() -> uploaded("api/v3/planning", "cleUsager", "U000101") != null
                && uploaded("api/v3/message", "corpsMessage", "Mme Martin n'a plus de gants.") != null, 60000));
        // The reason chosen in the start dialog is uploaded as libelle_exception_start.
        assertEquals("Oubli du badge", uploaded("api/v3/planning", "cleUsager", "U000101").get("libelle_exception_start").getAsString());
        // The message carries the beneficiary's server id, 101, which the detail passed on.
        assertEquals(101, uploaded("api/v3/message", "corpsMessage", "Mme Martin n'a plus de gants.").get("idUsagerServeur").getAsInt());
    }

    /** A detail opened with the beneficiary's key only knows the visit started there as hers. */
    @Test
    public void beneficiaryOpenedByKeyOnlySeesHerVisitInProgress() {
        // Unlike martin, the intent carries no idUsagerServeur, only the key.
        Activity detail = Robolectric.buildActivity(UsagerDetailActivity.class, new Intent(TestHost.app(), UsagerDetailActivity.class)
                .putExtra("cleUsager", "U000101").putExtra("fragment_level", 1)).setup().get();
        startVisit(detail);
        // The warning shows that the running visit is recognised as this beneficiary's.
        assertEquals(detail.getString(R.string.fragment_beneficiaire_libelle_en_cours_warning),
                ((TextView) detail.findViewById(R.id.tvEnCoursWarning)).getText().toString());
    }

    /** The "Famille et intervenants extérieurs" block of a beneficiary; family phones callable, external ones shown only. */
    @Test
    public void familyAndExternalContacts() {
        Activity detail = martin();
        ((TabLayout) detail.findViewById(R.id.usagerSubFragbmentSlidingTabs)).getTabAt(2).select();
        Activity contacts = open(detail, "Famille et intervenants extérieurs", FamilleIntervExtActivity.class);
        TabLayout tabs = contacts.findViewById(R.id.tb_famille_interv_ext);
        assertEquals("Famille", tabs.getTabAt(0).getText().toString());
        assertEquals("Intervenant externe", tabs.getTabAt(1).getText().toString());
        ((View) label(contacts, "0644556677").getParent()).findViewById(R.id.iv_apel_portable).performClick();
        confirm("Etes vous sûr de vouloir appeler le 0644556677 ?");
        // This URI is compared exactly, with no slash after "tel:", unlike the directory call.
        assertEquals("tel:0644556677", shadowOf(contacts).getNextStartedActivity().getDataString());

        tabs.getTabAt(1).select();
        View external = (View) label(contacts, "0655667788").getParent();
        // External contacts keep their number shown, but their call icon is GONE.
        assertEquals(View.GONE, external.findViewById(R.id.iv_apel_portable).getVisibility());
    }

    /** Rules of the family and external contacts: family contacts hidden, external phones hidden, by the platform's parameters. */
    @Test
    public void contactVisibilityRules() {
        // Both values are "0": the first removes the family tab, the second hides external phones.
        Parameters.getInstance().setPushParameters("{\"affiche_contact_famille\": \"0\", \"affiche_tel_contact_interv_ext\": \"0\"}");
        Intent intent = new Intent(TestHost.app(), FamilleIntervExtActivity.class)
                .putExtras(FamilleIntervExtActivity.createBundleForCleUsager("U000101", 101L)).putExtra("fragment_level", 2);
        Activity contacts = Robolectric.buildActivity(FamilleIntervExtActivity.class, intent).setup().get();
        TabLayout tabs = contacts.findViewById(R.id.tb_famille_interv_ext);
        // Only the external tab remains, so it is now at index 0.
        assertEquals(1, tabs.getTabCount());
        assertEquals("Intervenant externe", tabs.getTabAt(0).getText().toString());
        // The external contact's name is still listed.
        label(contacts, "Roux");
        // Its phone and the family contact must not appear anywhere.
        assertNull(shows(contacts, "0655667788"));
        assertNull(shows(contacts, "Paul"));
    }

    /** The "Journal Dôme" (unread count, "new only"), a notification opening its module's Dôme page. */
    @Test
    @Config(qualifiers = "h1200dp-normal") // a tall phone: the whole home grid on screen
    public void domeJournalOpensTheModulePage() throws Exception {
        // Switches the agency to Dôme and places a document before the home screen reads it.
        domeAgency();
        ActivityHOME home = home();
        // One unread notification shows as "1" on the Journal Dôme button.
        waitFor(() -> "1".equals(badge(home, "Journal Dôme")));
        Activity journal = open(home, "Journal Dôme", JournalDomeActivity.class);
        label(journal, "Cahier de vie complété");
        // The "new only" box hides the notifications that are already read.
        journal.findViewById(R.id.cbNouveaux).performClick();
        assertNull(shows(journal, "Cahier de vie complété"));

        // Opening a notification opens its module's page on the Dôme screen.
        Activity page = open(journal, "Nouveau rendez-vous", DomeActivity.class);
        WebView web = page.findViewById(R.id.wvDome);
        // The page loads once the connection returns, so its url is polled.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The loaded url starts with the Backend's address, then carries a token, the beneficiary
        // id and the Calendar page.
        assertTrue(shadowOf(web).getLastLoadedUrl().matches("\\Q" + backend.url() + "\\E/?#!/home\\?token=\\w+&benefId=\\d+&page=Calendar.*"));
        DomeNotificationDataSource notifications = new DomeNotificationDataSource();
        notifications.open();
        // Opening the notification marked it read, which leaves no unread notification.
        assertEquals(0, notifications.countUnreadNotification());
        notifications.close();
    }

    /** A Dôme page left while it connects: back on it, the wait is gone and the page loaded. */
    @Test
    public void domePageLeftWhileConnectingIsLoadedOnReturn() throws Exception {
        domeAgency();
        // Not set up fully: create, start and resume, then the connecting wait dialog is taken as
        // the latest dialog shown.
        ActivityController<DomeActivity> page = Robolectric.buildActivity(DomeActivity.class, new Intent(TestHost.app(), DomeActivity.class)
                .putExtras(DomeActivity.createBundleForCleUsagerAndModule("U000101", DomeModule.AGENDA, 101L, 0))).create().start().resume();
        Dialog wait = ShadowDialog.getLatestDialog();
        // Leaves the screen while the connection is still pending.
        page.pause().stop();
        // The wait must close even though the screen is stopped.
        waitFor(() -> !wait.isShowing());
        page.start().resume();
        // On return the page has a loaded url, so the result of the earlier connection was not
        // lost.
        assertNotNull(shadowOf((WebView) page.get().findViewById(R.id.wvDome)).getLastLoadedUrl());
    }

    /** A beneficiary's Dôme documents listed and one opened; a failed download closes the wait and says so. */
    @Test
    public void domeDocumentsOpenedAndFailedDownload() throws Exception {
        domeAgency();
        Activity detail = martin();
        ((TabLayout) detail.findViewById(R.id.usagerSubFragbmentSlidingTabs)).getTabAt(2).select();
        Activity documents = open(detail, "Documents", DomeDocumentActivity.class);
        // Documents are fetched from the Backend, so the list is polled.
        waitFor(() -> shows(documents, "compte-rendu.pdf") != null);
        click(documents, "compte-rendu.pdf");
        // A one-element array lets the lambda store the intent it found.
        Intent[] viewer = new Intent[1];
        waitFor(() -> (viewer[0] = shadowOf(documents).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        assertEquals("application/pdf", viewer[0].getType());
        // The download is saved under the app's files folder in "dome/", with the same bytes as
        // the served file.
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(new File(documents.getFilesDir(), "dome/compte-rendu.pdf").toPath())));

        // Removing the served file makes the next download fail.
        assertTrue(new File(data.getRoot(), "dome/U000101/compte-rendu.pdf").delete());
        click(documents, "compte-rendu.pdf");
        // The failure is announced in a dialog.
        waitFor(() -> dialog("Le document n'a pas pu être téléchargé.") != null);
        // No ProgressDialog may still be showing once the failure is announced.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
    }

    /** An employee-hours entry has no beneficiary: a tap on its Dôme documents opens nothing. */
    @Test
    public void domeDocumentsOfAnEntryWithoutBeneficiaryOpenNothing() throws Exception {
        domeAgency();
        // The first base planning entry is reused under key 5005, with typePlanning 4 and no
        // beneficiary: an empty key and server id 0.
        JSONObject hours = new JSONObject(TestHost.fixtureText("base")).getJSONArray("PLANNING").getJSONObject(0)
                .put("clePlanPrevi", 5005).put("typePlanning", 4).put("cleUsager", "").put("idUsagerServeur", 0);
        JsonRecup.recupAll(new JSONObject().put("PLANNING", new JSONArray().put(hours)).toString(), TestHost.app());
        Activity detail = Robolectric.buildActivity(ActivityDetailsPlanning.class, new Intent(TestHost.app(), ActivityDetailsPlanning.class)
                .putExtras(DetailPlanningFragment.createBundleWithClePlanPrevi(5005)).putExtra("fragment_level", 0)).setup().get();
        click(detail, "Documents");
        // Nothing is started, not even a screen with an empty beneficiary.
        assertNull(nextScreen(detail));
    }

    /** A badge with an unreadable key, the beneficiary picked among today's candidates. */
    @Test
    public void unknownBadgeBeneficiaryPicker() {
        Activity declare = Robolectric.buildActivity(ActivityDeclareIntervention.class,
                PlanningTestSupport.tagIntent("04FFEEDD000999", "X12:M:Inconnu:Badge")).setup().get();
        // Throws rather than returning null when the picker is absent.
        Dialog picker = dialogTitled("Badge non reconnu");
        View candidates = picker.getWindow().getDecorView();
        Button validate = candidates.findViewById(R.id.btValidate);
        // Validation stays disabled until a candidate is chosen.
        assertFalse(validate.isEnabled());
        // find is used on the dialog's view because label only searches the activity's window.
        tap(find(candidates, "Martin Jeanne"));
        assertEquals("Continuer", validate.getText().toString());
        validate.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(picker.isShowing());
        // The chosen beneficiary becomes the one on the declaration.
        assertTrue(((TextView) declare.findViewById(R.id.txtUsager)).getText().toString().contains("Martin"));
    }

    /** The network detail rows of visits waiting to be sent name the beneficiary of a running visit. */
    @Test
    public void networkDetailRowsNameTheRunningVisit() {
        // The visit is started first, so a pending row exists for it.
        startVisit(martin());
        // The bundle factory selects the list type shown by the screen.
        Activity rows = Robolectric.buildActivity(ActivityReseauDetail.class, new Intent(TestHost.app(), ActivityReseauDetail.class)
                .putExtras(ActivityReseauDetail.createBundleForTypeReseauDetail(1)).putExtra("fragment_level", 1)).setup().get();
        label(rows, "Début intervention chez Martin Jeanne");
    }

    // ---------------------------------------------------------------- helpers

    /** The manual start of a visit from a beneficiary's detail, with the reason "Oubli du badge". */
    static void startVisit(Activity detail) {
        // Opens the start declaration dialog, then idles so that it shows.
        detail.findViewById(R.id.btScan).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog is found by its title text among the dialogs shown.
        View declaration = dialogTitled("Déclaration début d'intervention").getWindow().getDecorView();
        // Choosing the reason selects it, and the validate button then confirms.
        find(declaration, "Oubli du badge").performClick();
        declaration.findViewById(R.id.btValider).performClick();
        // Lets whatever the validation posts run before the caller checks.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Unlike dialog, matches any visible text in the window, not only the message, and fails
     * instead of returning null.
     */
    static Dialog dialogTitled(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && find(d.getWindow().getDecorView(), title) != null) return d;
        }
        throw new AssertionError("no dialog " + title);
    }

    /** The agency as the platform sends it with Dôme on (the stand-in's url), and Mme Martin's documents there. */
    private void domeAgency() throws Exception {
        // The first base agency, with Dôme on and its address set to the Backend, is imported
        // again in place of the old one.
        JSONObject agence = new JSONObject(TestHost.fixtureText("base")).getJSONArray("AGENCE").getJSONObject(0)
                .put("isDome", 1).put("urlDome", backend.url());
        JsonRecup.recupAll(new JSONObject().put("AGENCE", new JSONArray().put(agence)).toString(), TestHost.app());
        File folder = new File(data.getRoot(), "dome/U000101");
        // mkdirs returns false if the folder exists, so this may only run once per test.
        assertTrue(folder.mkdirs());
        // The served file is these 8 ASCII bytes, which the documents test reads back.
        Files.write(new File(folder, "compte-rendu.pdf").toPath(), "%PDF-1.4".getBytes(StandardCharsets.UTF_8));
    }

    static ActivityHOME home() {
        // setup runs create, start, post-create, resume and visible, so the screen is ready to be
        // read.
        return Robolectric.buildActivity(ActivityHOME.class).setup().get();
    }

    /** Mme Martin's detail, as her row in the beneficiary list opens it. */
    static Activity martin() {
        // Carries the key, the server id and fragment_level 1.
        return Robolectric.buildActivity(UsagerDetailActivity.class, new Intent(TestHost.app(), UsagerDetailActivity.class)
                .putExtra("cleUsager", "U000101").putExtra("idUsagerServeur", 101L).putExtra("fragment_level", 1)).setup().get();
    }

    static int unreadSms() {
        // Reads the app's own SMS table, not the phone's.
        ClassSmsDataSource sms = new ClassSmsDataSource(TestHost.app());
        sms.open();
        int n = sms.getNotReadSmsNumber();
        sms.close();
        return n;
    }

    /** The element of an upload (its "json" array) whose field has this value, or null. */
    private JsonObject uploaded(String endpoint, String field, String value) {
        // Every request received at the endpoint must carry a "json" array; the first element
        // whose field, read as a string, equals the value is returned.
        for (JsonObject request : backend.received(endpoint)) {
            for (JsonElement e : request.getAsJsonArray("json")) {
                JsonElement f = e.getAsJsonObject().get(field);
                if (f != null && value.equals(f.getAsString())) return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The list row (direct child of its list) showing this text. */
    static View row(Activity in, String text) {
        View v = label(in, text);
        // Climbs from the label to the child of the nearest AdapterView; text outside a list would
        // climb past the views and fail.
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Clicks the view showing this text and opens (create/start/resume) the screen it starts. */
    static <T extends Activity> T open(Activity from, String text, Class<T> expected) {
        click(from, text);
        Intent next = nextScreen(from);
        // Fails with the label if the click started nothing.
        assertNotNull("nothing started by " + text, next);
        // Checks the class before building, so a wrong screen fails here instead of being built.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T screen = Robolectric.buildActivity(expected, next).setup().get();
        // Runs what the new screen posted during setup.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The next screen this activity started (permission requests left aside), or null. */
    static Intent nextScreen(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Intents without a component, such as the permission request, are skipped; any other
        // implicit intent is skipped in the same way.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    /** The shown dialog whose message starts so, or null. */
    static AlertDialog dialog(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only the standard message view counts, so a dialog with a custom layout is never
            // matched here.
            TextView m = d.findViewById(android.R.id.message);
            // Matched by prefix, so callers may pass the start of a longer message; the match is
            // cast to the appcompat AlertDialog.
            if (d.isShowing() && m != null && m.getText().toString().startsWith(message)) return (AlertDialog) d;
        }
        return null;
    }

    /** Presses the positive button of the dialog showing this message. */
    static void confirm(String message) {
        AlertDialog d = dialog(message);
        // A missing dialog fails with its message rather than with a null pointer.
        assertNotNull("no dialog " + message, d);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the button's handler and what it posts run.
        ShadowLooper.idleMainLooper();
    }

    /** performClick on the clickable view holding this text (as the user's tap). */
    static void click(Activity in, String text) {
        tap(label(in, text));
    }

    /** performClick on the clickable view (or list row) holding this view. */
    static void tap(View v) {
        // Climbs to the first ancestor with a click listener, or stops at a list row.
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        // A list row has no listener of its own; it is clicked through its list with its position
        // and item id, as a tap on a row would be.
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        // Runs the click's effects before the caller looks.
        ShadowLooper.idleMainLooper();
    }

    /** The TextView showing this text, after a tall layout so that every list row exists. */
    static TextView label(Activity in, String text) {
        // Fails with the text if nothing shows it; shows returns null instead, for negative
        // checks.
        TextView found = shows(in, text);
        assertNotNull("no view shows " + text, found);
        return found;
    }

    static TextView shows(Activity in, String text) {
        // Pending main-thread work runs first, so the window is up to date.
        ShadowLooper.idleMainLooper();
        View decor = in.getWindow().getDecorView();
        // An exact 1080 by 6000 pixel measure makes the lists lay out rows beyond a normal screen
        // height.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 6000);
        return find(decor, text);
    }

    private static TextView find(View v, String text) {
        // Only an exact, full text match on a shown view counts, so hidden views and longer texts
        // are ignored.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            // Depth first in child order, so the first match in layout order wins.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The counter shown on the home/hub button with this label. */
    static String badge(Activity in, String text) {
        TextView b = badgeView(in, text);
        // A hidden counter reads as an empty string, however its text is set.
        return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
    }

    private static TextView badgeView(Activity in, String text) {
        // The counter is a sibling of the label inside the button.
        View button = (View) label(in, text).getParent();
        TextView b = button.findViewById(R.id.notifButton);
        // Home buttons use notifButton and the communication button uses
        // tv_communication_notification; with neither, badge fails on null.
        return b != null ? b : (TextView) button.findViewById(R.id.tv_communication_notification);
    }

    static void waitFor(java.util.function.BooleanSupplier condition) {
        // Gives up after 30 s of wall time.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round runs main-thread work, then sleeps 20 ms so that background threads such
            // as Backend replies can progress.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Turns an interrupt into a failed test.
                throw new AssertionError(e);
            }
        }
    }

    static void addSms(String number, String text) {
        ClassSmsDataSource sms = new ClassSmsDataSource(TestHost.app());
        sms.open();
        ClassSms s = new ClassSms();
        s.setDate("20260101 10:00");
        s.setNum(number);
        s.setTexte(text);
        // "0" marks the SMS unread, which feeds the unread counts.
        s.setLu("0");
        sms.insert(s);
        sms.close();
    }

    static void addCall(String number, int type, int isNew) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.TYPE, type);
        // 1 marks the call as not yet seen, which the call log screen clears once shown.
        v.put(CallLog.Calls.NEW, isNew);
        // Stamped with the current time, so that calls keep the order in which they were added.
        v.put(CallLog.Calls.DATE, System.currentTimeMillis());
        TestHost.app().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    /** The phone's call log (a provider Robolectric has not): one table, the columns the app reads. */
    public static class CallLogStandIn extends ContentProvider {
        /**
         * Shared so that stop, which has no provider instance, can close it.
         */
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives a database held only in memory.
            db = SQLiteDatabase.create(null);
            // The columns are the only ones stored; insert, query and update go to this one table
            // whatever the Uri says.
            db.execSQL("create table calls (_id integer primary key, number text, date integer, type integer,"
                    + " new integer, is_read integer, name text, numberlabel text)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The Uri is ignored; grouping and having are never applied.
            return db.query("calls", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the uri with the new row id appended; SQLiteDatabase.insert gives -1 when
            // the insert fails.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("calls", null, values)));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("calls", values, selection, args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("calls", selection, args);
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is given for any Uri.
            return null;
        }
    }
}
