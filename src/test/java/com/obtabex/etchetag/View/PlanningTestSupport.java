/*
 * Opens activities under Robolectric with the intent their callers would build, follows one screen
 * to the next, answers dialogs, reads views and reaches private fields by reflection. open adds
 * the fragment_level extra and delegates to start, which builds the activity through resume,
 * drains the main looper and fails if the activity is finishing. follow takes the next intent the
 * previous activity started and hands it to start. Most UI steps drain the main looper afterwards
 * so posted work and dialogs are in place before a test looks, and the database helpers open a
 * ClassPlanningDataSource per call and close it in finally.
 */
package com.obtabex.etchetag.View;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Parcelable;

import com.obtabex.etchetag.Model.ClassPlanning;
import com.obtabex.etchetag.Model.ClassPlanningDataSource;
import com.obtabex.etchetag.TestHost;
import com.obtabex.etchetag.View.DeclareIntervention.ActivityDeclareIntervention;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.view.View;
import android.widget.AdapterView;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.math.BigInteger;

/** Planning tests: screens opened as their callers open them, and the intent the NFC reader gives. */
public final class PlanningTestSupport {

    private PlanningTestSupport() {
    }

    /** Opens a screen as ActivityUtility.showFragmentWithBundle does on a phone (extras + fragment_level). */
    public static <T extends Activity> T open(Class<T> type, Bundle extras) {
        // fragment_level 0 is set before the caller's extras, so extras carrying their own
        // fragment_level override it.
        Intent intent = new Intent(TestHost.app(), type).putExtra("fragment_level", 0);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return start(type, intent);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Drained after setup so work posted during creation has run before the finishing check.
        ShadowLooper.idleMainLooper();
        assertFalse(type.getSimpleName() + " closed", activity.isFinishing());
        return activity;
    }

    /** Opens the screen that {@code from} started last, with the intent it gave. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // screen is followed once and a second call gets the next one or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        // The negated comparison makes the assertion fail, with the class actually started as its
        // message, whenever that class is not the expected one.
        assertFalse(next.getComponent().getClassName(), !expected.getName().equals(next.getComponent().getClassName()));
        return start(expected, next);
    }

    /**
     * The intent ActivityModel's reader callback gives ActivityDeclareIntervention for a tag: its
     * UID (hex) and, when text is given, one NDEF text record ("cle:civilite:nom:prenom").
     */
    public static Intent tagIntent(String uidHex, String text) {
        // BigInteger.toByteArray gives the UID bytes: "04A1B2C3000101" stays 7 bytes because 0x04
        // has its top bit clear, but a leading 00 pair would be dropped and a first byte of 0x80
        // or more would gain a zero byte in front.
        Tag tag = Tag.createMockTag(new BigInteger(uidHex, 16).toByteArray(), new int[0], new Bundle[0], 0L);
        Intent intent = new Intent(TestHost.app(), ActivityDeclareIntervention.class)
                .setAction(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_ID, tag.getId())
                .putExtra(NfcAdapter.EXTRA_TAG, tag);
        if (text != null) {
            NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("fr", text));
            intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{message});
        }
        return intent;
    }

    /** The page of today (delta 0) among the pages of the calendar's pager. */
    public static Fragment today(FragmentActivity activity, Class<? extends Fragment> page) {
        return page(activity, page, 0);
    }

    public static Fragment page(FragmentActivity activity, Class<? extends Fragment> page, int delta) {
        // Looks through the child fragments of every top-level fragment, matching the page class
        // and its ARG_OBJECT argument; the argument's key is read from the class's static
        // ARG_OBJECT field through field, so today is the page whose value is 0.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment p : f.getChildFragmentManager().getFragments()) {
                if (page.isInstance(p) && p.getArguments().getInt(PlanningTestSupport.<String>field(page, "ARG_OBJECT")) == delta) {
                    return p;
                }
            }
        }
        throw new AssertionError("no page " + page.getSimpleName() + " " + delta);
    }

    /** Clicks a button of the dialog shown last (DialogInterface.BUTTON_POSITIVE, ...). */
    public static void answer(int which) {
        // Drained first so the dialog the last click posted is showing; only an androidx
        // AlertDialog works here, since another dialog type makes the cast throw.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The first view of that class under root. */
    public static <V extends View> V find(View root, Class<V> type) {
        // Depth-first with the parent before its children, so the first match in pre-order wins,
        // and null comes back when nothing matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                V found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The visit declared last (ClassPlanningDataSource.getLastPlanning). */
    public static ClassPlanning lastPlanning() {
        ClassPlanningDataSource plannings = new ClassPlanningDataSource();
        plannings.open();
        try {
            return plannings.getLastPlanning();
        } finally {
            plannings.close();
        }
    }

    /** The visit declared for that planned visit, or null. */
    public static ClassPlanning planningOf(long clePlanPrevi) {
        ClassPlanningDataSource plannings = new ClassPlanningDataSource();
        plannings.open();
        try {
            return plannings.getPlanningByPlanPrevi(clePlanPrevi);
        } finally {
            plannings.close();
        }
    }

    public static String text(Activity activity, int id) {
        return text(activity.findViewById(android.R.id.content), id);
    }

    /** A field the screen keeps for itself (a popup it shows, a dialog it opened). */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            // Walks from the class up through its superclasses so inherited private fields are
            // found; when owner is itself a Class, the field is read as static with a null
            // receiver.
            for (Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass(); c != null; c = c.getSuperclass()) {
                for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                    if (f.getName().equals(name)) {
                        f.setAccessible(true);
                        return (T) f.get(owner instanceof Class ? null : owner);
                    }
                }
            }
            throw new NoSuchFieldException(name);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void set(Object owner, String name, Object value) {
        try {
            // Unlike field, this looks only at fields declared by the object's own class, so an
            // inherited field gives an AssertionError.
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Number of rows of a list or grid. */
    public static int rows(View root, int id) {
        // Counts the adapter's items, not the rows on screen, so off-screen items count too.
        return ((AdapterView<?>) root.findViewById(id)).getAdapter().getCount();
    }
}
