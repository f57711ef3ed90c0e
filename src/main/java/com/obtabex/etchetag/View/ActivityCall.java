/*
 * Shows a call screen with the number from the num extra, the matching repertory name and an
 * on-screen keyboard loaded from R.xml.hexkbd. onKey routes the keyboard's codes. Digit and star
 * keys open the dialler prefilled with that character. The pick-up and hang-up codes each send a
 * headset-hook media button broadcast, and hang-up also finishes the screen. The static fa field
 * refers to the latest instance created.
 */
package com.obtabex.etchetag.View;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassRepertory;
import com.obtabex.etchetag.Model.ClassRepertoryDataSource;
import com.obtabex.etchetag.R;

public class ActivityCall extends ActivityModel implements KeyboardView.OnKeyboardActionListener {
    /**
     * onKey compares the keyboard's primary codes against these constants. The digit and star
     * values are the character codes of '0' to '9' and '*'. The two negative values mark the
     * pick-up and hang-up keys.
     */
    public static final int CODE_DECROCHE = -3;
    public static final int CODE_RACCROCHE = -2;
    public static final int CODE_1 = 49;
    public static final int CODE_2 = 50;
    public static final int CODE_3 = 51;
    public static final int CODE_4 = 52;
    public static final int CODE_5 = 53;
    public static final int CODE_6 = 54;
    public static final int CODE_7 = 55;
    public static final int CODE_8 = 56;
    public static final int CODE_9 = 57;
    public static final int CODE_STAR = 42;
    public static final int CODE_0 = 48;
    private static final String LOG_TAG = ActivityCall.class.getSimpleName();

    /**
     * Set to this in each onCreate, so it refers to the most recently created call screen.
     */
    public static Activity fa;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.call);
        ActivityCall.fa = this;

        // Config actionBar
        ActionBar actionBar = this.getSupportActionBar();

        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#222222")));

        // Recherche du numero appelant dans le repertoire

        final String num = getIntent().getStringExtra("num");

        ClassRepertory calledPhone = null;

        // The repertory is queried only when a number was given, and the data source is opened and
        // closed around that single lookup.
        if (num != null) {
            ClassRepertoryDataSource repertoryDataSource = new ClassRepertoryDataSource();
            repertoryDataSource.open();

            calledPhone = repertoryDataSource.getRepertoryByNumber(num);

            repertoryDataSource.close();
        }

        // Gestion Nom du caller
        String RepertoryName = "Numéro inconnu";
        // With no match, or no number, the name stays "Numéro inconnu". A match shows the last
        // name, a space, then the first name.
        if (calledPhone != null) {
            RepertoryName = calledPhone.getNom() + " " + calledPhone.getPrenom();
        }

        // Initialisation numero
        String NumCall = "Inconnu";
        if (num != null) {
            NumCall = num;
        }
        TextView phoneNumber = (TextView) findViewById(R.id.phone);
        phoneNumber.setText(NumCall);

        // Affectation du nom
        TextView CallName = (TextView) findViewById(R.id.repertoryName);
        CallName.setText(RepertoryName);

        Keyboard mKeyboard = new Keyboard(this, R.xml.hexkbd);
        KeyboardView mKeyboardView = (KeyboardView) this.findViewById(R.id.keyboardview);

        mKeyboardView.setKeyboard(mKeyboard);

        // Turns off the popup that enlarges a pressed key.
        mKeyboardView.setPreviewEnabled(false);

        // From here on, key presses on this keyboard reach onKey below.
        mKeyboardView.setOnKeyboardActionListener(this);


    }


    /**
     * Sends only an ACTION_UP headset-hook event as an ordered broadcast with no required
     * permission. raccrocher sends the identical event, so whether it answers or ends a call is up
     * to the receivers.
     */
    private void decrocher() {
        Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        i.putExtra(Intent.EXTRA_KEY_EVENT, up);
        sendOrderedBroadcast(i, null);
    }

    private void raccrocher() {
        Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        i.putExtra(Intent.EXTRA_KEY_EVENT, up);
        sendOrderedBroadcast(i, null);

        // Unlike decrocher, this method closes the screen after sending the broadcast.
        finish();
    }


    /*

     Redefinition du Keyboard

     */

    private void sendKeyToCall(int keyCode) {
        // ACTION_DIAL only opens the dialler with the key's character filled in; nothing is
        // called. For example, KEYCODE_1 (8) becomes "tel:1".
        String numberToDial = "tel:" + new KeyEvent(KeyEvent.ACTION_DOWN, keyCode).getNumber();
        // Each press starts a separate ACTION_DIAL intent holding only that one character, not the
        // digits pressed before it.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(numberToDial)));

    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {


        Log.v("etchetag", LOG_TAG + "Key pressed " + primaryCode);

        // Each key passes the KeyEvent key code of its character (KEYCODE_0..9 = 7..16, STAR = 17).
        // Codes without a case are ignored.
        switch (primaryCode) {

            case CODE_0: {
                sendKeyToCall(KeyEvent.KEYCODE_0);
                break;
            }
            case CODE_1: {

                sendKeyToCall(KeyEvent.KEYCODE_1);
                break;
            }
            case CODE_2: {
                sendKeyToCall(KeyEvent.KEYCODE_2);
                break;
            }

            case CODE_3: {
                sendKeyToCall(KeyEvent.KEYCODE_3);
                break;
            }
            case CODE_4: {
                sendKeyToCall(KeyEvent.KEYCODE_4);
                break;
            }
            case CODE_5: {
                sendKeyToCall(KeyEvent.KEYCODE_5);
                break;
            }
            case CODE_6: {
                sendKeyToCall(KeyEvent.KEYCODE_6);
                break;
            }
            case CODE_7: {
                sendKeyToCall(KeyEvent.KEYCODE_7);
                break;
            }
            case CODE_8: {
                sendKeyToCall(KeyEvent.KEYCODE_8);
                break;
            }

            case CODE_9: {
                sendKeyToCall(KeyEvent.KEYCODE_9);
                break;
            }
            case CODE_STAR: {
                sendKeyToCall(KeyEvent.KEYCODE_STAR);
                break;
            }
            // Both hook codes send the same broadcast. Only the hang-up code also finishes the
            // activity.
            case CODE_DECROCHE: {
                decrocher();

                break;
            }


            case CODE_RACCROCHE:
                raccrocher();
                break;

        }
    }

    /**
     * OnKeyboardActionListener requires the remaining callbacks, and they do nothing. onKey alone
     * reacts to the keyboard.
     */
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    public void onText(CharSequence text) {
    }

    public void swipeLeft() {
    }

    public void swipeRight() {
    }

    public void swipeDown() {
    }

    public void swipeUp() {
    }

}
