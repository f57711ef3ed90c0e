/*
 * Drives the mission-sheet, mini-form list and mini-form input screens under Robolectric, on the
 * enrolled phone, fixtures, backend and job runtime that the CareHost rule builds before each test
 * and stops after it. Screens are reached either through CareHost.fromVisit, which clicks one
 * block of a started visit's actions tab, or through an Intent built in the test. They are then
 * driven by clicks, menu items and dialog buttons. Results are checked on views, on the Intents
 * the screens start, on the local database through the data sources, or on the requests the
 * backend recorded. The helpers row, askPhoto and takePhoto lay out RecyclerView rows and answer
 * the camera request, so that zone rows can be filled.
 */
package com.obtabex.etchetag.View;

import static com.obtabex.etchetag.View.CareHost.click;
import static com.obtabex.etchetag.View.CareHost.open;
import static com.obtabex.etchetag.View.CareHost.valider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtabex.etchetag.Model.ClassFicheMission;
import com.obtabex.etchetag.Model.ClassFicheMissionDataSource;
import com.obtabex.etchetag.Model.ClassMiniFormModelInputDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.TestHost;
import com.obtabex.etchetag.View.MiniForm.MiniFormModelInputActivity;
import com.obtabex.etchetag.View.FicheMission.ActivityFicheMission;
import com.obtabex.etchetag.View.FicheMissionListe.FicheMissionListeActivity;
import com.obtabex.etchetag.View.FicheMissionWebView.ActivityParametresLibres;
import com.obtabex.etchetag.View.MiniForm.MiniFormModelInputListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Mission sheets, mini forms list and filling a mini form. */
@RunWith(RobolectricTestRunner.class)
public class CareMissionMiniFormJobsTest {

    /**
     * A JUnit rule, so each test gets its own temporary data directory, backend and job runtime;
     * the tests reach the backend's records and the job waits through this field.
     */
    @Rule
    public final CareHost host = new CareHost();

    @Test
    public void missionSheetWithTasksContactsAndFreeParameterPage() {
        // fromVisit has already waited for the list's Intent and for the jobs the visit screens
        // started, so the list opens on loaded data.
        FicheMissionListeActivity sheets = open(FicheMissionListeActivity.class, host.fromVisit("PL5001", R.id.blocFicheMission));
        ViewGroup cards = sheets.findViewById(R.id.ficheMissionList);
        ViewGroup card = cards.getChildAt(0).findViewById(R.id.containerLayout);
        assertEquals("Aide à la toilette", ((TextView) card.getChildAt(0)).getText().toString());
        click(card.getChildAt(0));
        // The zero timeout gives the app no extra time: the card click is expected to have started
        // the sheet by the time it returns.
        ActivityFicheMission sheet = open(ActivityFicheMission.class, host.next(sheets, 0));
        assertEquals("Toilette", ((TextView) ((ViewGroup) sheet.findViewById(R.id.natureList)).getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());

        View contact = ((ViewGroup) sheet.findViewById(R.id.contactLayout)).getChildAt(0);
        click(contact.findViewById(R.id.ibCall));
        // The shadow only records the call Intent; CareHost granted CALL_PHONE before the test, so
        // the screen is not held back by a permission request.
        Intent call = shadowOf(sheet).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:0611111111"), call.getData());

        click(sheet.findViewById(R.id.parametreLibre));
        ActivityParametresLibres page = open(ActivityParametresLibres.class, host.next(sheet, 0));
        WebView web = page.findViewById(R.id.webview);
        // The free-parameter page is checked on the HTML it handed to loadDataWithBaseURL, not on
        // rendered text.
        assertEquals("<p>Clé chez la gardienne</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void missionSheetWithoutBeneficiaryServerIdIsStored() {
        // a sheet the server sends without idUsagerServeur is kept under its key, with its aid
        TestHost.importFixture("care-sheet-no-user-id");
        // Each data source is opened just for the read and closed before asserting; a missing
        // sheet 702 gives null and fails the test at the next line.
        ClassFicheMissionDataSource sheets = new ClassFicheMissionDataSource();
        sheets.open();
        ClassFicheMission sheet = sheets.getFicheMissionByCle(702);
        sheets.close();
        assertEquals("Aide aux courses", sheet.getObjetAideList().get(0).getLibelle());
    }

    @Test
    public void miniFormsOfABeneficiaryFilterAndDownload() {
        MiniFormModelInputListActivity list = open(MiniFormModelInputListActivity.class, host.fromVisit("PL5001", R.id.blocMiniForm));
        // CareHost.page takes page 0 from the pager adapter, because the pages share view ids and
        // a lookup on the activity could return another page's list.
        RecyclerView enCours = CareHost.page(list, R.id.miniformContainer, 0).findViewById(R.id.rvMiniFormInputList);
        assertEquals(1, enCours.getAdapter().getItemCount());
        // enCours keeps the same adapter, so the counts 1 then 0 show the filter changing that
        // adapter's data rather than replacing the page.
        shadowOf(list).clickMenuItem(R.id.filtre_nouveaux);
        assertEquals(0, enCours.getAdapter().getItemCount());
        // Back to the all filter, so position 0 again holds the existing input that is clicked at
        // the end.
        shadowOf(list).clickMenuItem(R.id.filtre_tous);

        shadowOf(list).clickMenuItem(R.id.action_charger_3_mois);
        // Polls the database for up to 30 seconds while the job runtime runs the download; a
        // timeout returns false and fails here.
        assertTrue(host.runUntil(() -> stored(5502)));

        click(enCours.findViewHolderForAdapterPosition(0).itemView);
        Intent input = host.next(list, 0);
        // The extra defaults to false when absent, so the test also fails if the flag is not sent.
        assertTrue(input.getBooleanExtra("isDisplayMode", false));
    }

    @Test
    public void miniFormsListLeftWhileTheirDownloadRuns() {
        // A controller is kept so the test can drive the list down to destroy while its download
        // is still pending.
        ActivityController<MiniFormModelInputListActivity> list = Robolectric.buildActivity(MiniFormModelInputListActivity.class,
                host.fromVisit("PL5001", R.id.blocMiniForm)).setup();
        shadowOf(list.get()).clickMenuItem(R.id.action_charger_3_mois);
        list.pause().stop().destroy();
        // The wait ends once the backend has recorded the request, which proves the request left
        // after the screen was destroyed.
        assertTrue(host.runUntil(() -> host.backend.calls().contains("GET api/v3/miniform-model-input")));
        // left before the answer; it then reaches the detached fragment
        long end = System.currentTimeMillis() + 1000;
        // The result is ignored: the condition is a one-second wall-clock deadline that only keeps
        // the runtime delivering work, so a crash when the answer reaches the detached fragment
        // fails the test.
        host.runUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void fillingAMiniFormWithEveryZoneTypeIsSentWithItsAck() throws Exception {
        // as the home function "miniform" opens the list, then "add": category and model
        MiniFormModelInputListActivity list = open(MiniFormModelInputListActivity.class,
                new Intent(TestHost.app(), MiniFormModelInputListActivity.class).putExtra("fragment_level", 0));
        // The add item opens a category and model choice; idling lets the dialog show before
        // valider presses its positive button.
        shadowOf(list).clickMenuItem(R.id.add_miniform_input);
        ShadowLooper.idleMainLooper();
        valider();
        MiniFormModelInputActivity form = open(MiniFormModelInputActivity.class, host.next(list, 0));

        // nothing filled yet: refused
        click(form.findViewById(R.id.btValider));
        // The toast text is compared exactly, including its punctuation.
        assertEquals("Validation impossible. Certains champs du formulaire sont mal renseignés", ShadowToast.getTextOfLatestToast());

        click(form.findViewById(R.id.usagerLayout));
        Dialog usagers = ShadowDialog.getLatestDialog();
        // by name, under their initials: D Dubois, L Lefebvre, M Martin
        click(row(usagers.findViewById(R.id.liste), 5).findViewById(R.id.rl_row_beneficiare));
        assertEquals("Martin Jeanne", ((TextView) form.findViewById(R.id.tvUsager)).getText().toString());

        RecyclerView zones = form.findViewById(R.id.rvListeZones);
        ((EditText) row(zones, 0).findViewById(R.id.edit_value)).setText("Fatiguée");
        ((EditText) row(zones, 1).findViewById(R.id.edit_value)).setText("62");
        // Zones 2 and 3 each open a picker dialog that one valider confirms.
        click(row(zones, 2).findViewById(R.id.bt_picker));
        valider();
        click(row(zones, 3).findViewById(R.id.bt_picker));
        valider();
        click(row(zones, 4).findViewById(R.id.bt_picker));
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2100, 0, 1);
        valider();
        // Zone 4 needs a second valider: the first answers the date dialog and the second answers
        // the dialog that is latest after it.
        valider();
        ((Spinner) row(zones, 5).findViewById(R.id.spinner_select)).setSelection(2);
        // The returned row is unused; the call only scrolls and lays out the list again after the
        // selection.
        row(zones, 5);
        ((ViewGroup) row(zones, 6).findViewById(R.id.lyt_checkboxes)).getChildAt(0).performClick();
        // The photo row must show a preview that opens a dialog when it is tapped; the test then
        // dismisses that dialog.
        takePhoto(form, row(zones, 7));
        click(row(zones, 7).findViewById(R.id.iv_photo_preview));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("Prévenir l'agence si besoin", ((TextView) row(zones, 8).findViewById(R.id.tv_label)).getText().toString());

        // the signature is required
        click(form.findViewById(R.id.btValider));
        // Every zone is now valid, so the only refusal left is the missing signature.
        assertEquals("Veuillez ajouter votre signature.", ShadowToast.getTextOfLatestToast());
        click(form.findViewById(R.id.ib_signature));
        CareHost.sign(ShadowDialog.getLatestDialog());
        // the start's upload ends first: one under way skips a new one of its type until its next run
        assertTrue(host.jobsEnded());
        click(form.findViewById(R.id.btValider));

        // Waits up to 30 seconds for exactly one acknowledgement; a second ack would also keep the
        // condition false.
        assertTrue(host.runUntil(() -> host.backend.received("api/v3/miniform-model-input-ack").size() == 1));
        String sent = host.backend.received("api/v3/miniform-model-input").get(0).toString();
        // Substring checks on the first body sent: the server id of the chosen beneficiary, each
        // typed or picked value, and the starts of the photo and signature values.
        for (String value : new String[]{"\"idUsagerServeur\":101", "Fatiguée", "62", "01/01/2100", "Triste", "Pansement", "\"value\":\"/9j/", "\"signature\":\"iVBOR"}) {
            assertTrue(value, sent.contains(value));
        }
    }

    /** A photo the camera returns after the form was re-created shows in its row. */
    @Test
    public void photoReturnedToARecreatedFormIsKept() throws Exception {
        MiniFormModelInputListActivity list = open(MiniFormModelInputListActivity.class,
                new Intent(TestHost.app(), MiniFormModelInputListActivity.class).putExtra("fragment_level", 0));
        shadowOf(list).clickMenuItem(R.id.add_miniform_input);
        ShadowLooper.idleMainLooper();
        valider();
        // A controller is kept so the form can be saved and destroyed while the camera request is
        // outstanding.
        ActivityController<MiniFormModelInputActivity> form = Robolectric.buildActivity(MiniFormModelInputActivity.class, host.next(list, 0)).setup();
        Intent shot = askPhoto(form.get(), row(form.get().findViewById(R.id.rvListeZones), 7));
        Bundle saved = new Bundle();
        // The state is saved after pause and before stop, then the instance is destroyed, as on a
        // re-creation.
        form.pause().saveInstanceState(saved).stop().destroy();
        // The new instance gets the same Intent and the saved bundle, so it must restore the
        // pending photo request itself.
        MiniFormModelInputActivity again = Robolectric.buildActivity(MiniFormModelInputActivity.class, form.getIntent()).setup(saved).get();
        // The result answers the request made by the destroyed instance; the preview at zone 7
        // becomes visible only if the restored form knows where the picture was written.
        shadowOf(again).receiveResult(shot, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, row(again.findViewById(R.id.rvListeZones), 7).findViewById(R.id.iv_photo_preview).getVisibility());
    }

    /** The camera app writes a picture where the form asked, and returns. */
    private static void takePhoto(MiniFormModelInputActivity form, View photoRow) throws Exception {
        // The same flow as askPhoto, with RESULT_OK delivered at once to the same instance.
        shadowOf(form).receiveResult(askPhoto(form, photoRow), Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
    }

    /** The form asks the camera app for a photo; the app writes a picture where the form asked. */
    private static Intent askPhoto(MiniFormModelInputActivity form, View photoRow) throws Exception {
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        // Registers a camera activity with an ACTION_IMAGE_CAPTURE filter in the shadow package
        // manager, so the form's capture Intent resolves when the button is clicked.
        shadowOf(form.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(form.getPackageManager()).addIntentFilterForActivity(camera, capture);
        click(photoRow.findViewById(R.id.ib_take_photo));
        Intent shot = shadowOf(form).getNextStartedActivity();
        // A 64 by 48 bitmap, written as JPEG at quality 90, gives the form real image bytes to
        // read back.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // the file behind the EXTRA_OUTPUT uri the form gave
        File[] pictures = form.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // Uses the first file in the pictures directory; an empty directory makes the index throw,
        // and with several files the first one listed is taken.
        try (OutputStream out = new FileOutputStream(pictures[0])) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return shot;
    }

    /** The row at a position, brought into the laid-out part of the list. */
    private static View row(RecyclerView list, int position) {
        // Scrolling alone does not bind the holder: the idle, an exact 480 by 800 measure and the
        // layout make the RecyclerView create the holder for that position.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // A position left unbound gives a null holder, and this line then throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * True once an input with this server id is in the database; used as a polling condition, so
     * it opens and closes its data source on each call.
     */
    private static boolean stored(long idServer) {
        ClassMiniFormModelInputDataSource ds = new ClassMiniFormModelInputDataSource();
        ds.open();
        boolean found = ds.getByIdServer(idServer) != null;
        ds.close();
        return found;
    }
}
