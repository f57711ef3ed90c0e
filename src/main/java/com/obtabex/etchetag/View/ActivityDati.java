/*
 * Shows the alert screen raised while a DATI is in progress, sends the alert SMS once, and lets
 * the user close the screen only by holding the close picture for three seconds. onCreate marks
 * the DATI as running in the shared Parameters singleton, and sends the SMS only if that flag was
 * not already set, so a relaunch while running does not resend it. The close picture's touch
 * listener posts and removes the StartDatiCount runnable on customHandler, and that runnable reads
 * lastDown to drive the countdown on the progress wheel. When the countdown completes, the
 * runnable clears the running flag and finishes the activity; onCreate also asks LocationService
 * to start DATI tracking.
 */
package com.obtabex.etchetag.View;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.obtabex.etchetag.Model.ClassAgence;
import com.obtabex.etchetag.Model.ClassAgenceDataSource;
import com.obtabex.etchetag.Model.ClassSalarie;
import com.obtabex.etchetag.Model.ClassSalarieDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.ServicesAndReceivers.LocationService;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.View.CustomViews.ProgressWheel;

import java.util.ArrayList;

public class ActivityDati
        extends ActivityModel {
    private static final String LOG_TAG = ActivityDati.class.getSimpleName();
    public static final int MAX_SMS_SIZE = 160;
    private Parameters parameters;

    private ProgressWheel pw;

    /**
     * Logs the result code of the SMS_SENT broadcast fired through the sent PendingIntent below;
     * RESULT_OK is logged as success, any other code as failure, and nothing else is done with it.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.v("sms", intent.toString());
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Log.v("sms", "All good");
                    break;
                default:
                    Log.v("sms", "All bad");
                    break;
            }
        }
    };

    @SuppressLint("UnspecifiedImmutableFlag")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dati);
        // Grab a reference to the Parameters instance

        parameters = Parameters.getInstance();

        // Update Parameters pour propagation a l'ensemble de l'appli
        boolean datiAlreadyStarted = parameters.getDatiEnCours();
        // The previous value is read before the flag is set to true, so datiAlreadyStarted tells
        // whether the DATI was already flagged as running when this screen opened.
        parameters.setDatiEnCours(true);

        // Tablets are locked to landscape, other devices to portrait.
        if (ActivityUtility.isTablet(this) == true) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        pw = (ProgressWheel) findViewById(R.id.pw_spinner_in_dati);
        // et on l'anime
        pw.spin();

        ImageView closebutton = (ImageView) findViewById(R.id.picto_close_dati);
        closebutton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Holding the close button for three seconds closes the screen
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The press time goes into lastDown and the runnable is posted with no delay,
                    // so the countdown starts at once from the 3 that setCloseEncours writes.
                    lastDown = DateUtility.getNowTimestampMs();
                    setCloseEncours();
                    customHandler.postDelayed(StartDatiCount, 0);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Releasing before three seconds removes the pending tick, so the countdown
                    // stops short of finish and setCloseFinished restores the button and the idle
                    // spinning wheel.
                    customHandler.removeCallbacks(StartDatiCount);
                    setCloseFinished();
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    customHandler.removeCallbacks(StartDatiCount);
                    setCloseFinished();
                }
                // Returning true consumes the gesture, so the later UP and CANCEL events of the
                // same touch also reach this listener.
                return true;
            }

        });

        ActionBar actionBar = getSupportActionBar();

        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ff0000")));
        actionBar.hide();
        try {
            // The SMS is sent only on the first launch of the DATI; any exception while loading
            // the employee and agency or sending is caught below and reported by a toast.
            if (!datiAlreadyStarted) {
                Log.v("etchetag", LOG_TAG + " /  Envoi SMS Dati");

                ClassSalarieDataSource dataSourceSalarie = new ClassSalarieDataSource();

                dataSourceSalarie.open();
                // The employee is looked up by the identifier held in Parameters, and each data
                // source is closed right after its single query.
                ClassSalarie salarie = dataSourceSalarie.getSalarieByCle(parameters
                        .getIdentifier());
                dataSourceSalarie.close();
                ClassAgenceDataSource agenceDataSource = new ClassAgenceDataSource();

                agenceDataSource.open();
                ClassAgence agence = agenceDataSource.getMyAgence();
                agenceDataSource.close();

                // The civility is used only when not empty, otherwise the text holds an extra
                // space before the first name; the agency service code and name follow the
                // employee name.
                String textToSend = "DATI EN COURS pour "
                        + (TextUtils.isEmpty(salarie.getCivilite()) ? "" : salarie.getCivilite())
                        + " " + salarie.getPrenom() + " " + salarie.getNom() + ", agence : "
                        + agence.getCodeService() + " " + agence.getNom() + " https://mobile.example";
                String SENT = "SMS_SENT";
                // The receiver is registered before any send so it can receive the SMS_SENT
                // result.
                this.registerReceiver(mReceiver, new IntentFilter(SENT));

                PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
                        new Intent(SENT), 0);
                // The same one-element list of sent intents is passed for both recipients.
                ArrayList<PendingIntent> mPendingIntent = new ArrayList<PendingIntent>();
                mPendingIntent.add(sentPI);
                if (!TextUtils.isEmpty(parameters.getDatiCallNumber())) {
                    SmsManager smsManager = SmsManager.getDefault();
                    // divideMessage splits a text too long for one SMS into parts sent as a single
                    // multipart message; an empty first number skips this send without affecting
                    // the second.
                    ArrayList<String> smsParts = smsManager.divideMessage(textToSend);
                    smsManager.sendMultipartTextMessage(parameters.getDatiCallNumber(), null,
                            smsParts, mPendingIntent, null);
                }
                if (!TextUtils.isEmpty(parameters.getDatiCallNumber2())) {

                    Handler handler = new Handler();
                    // The second send runs one second later on this thread's looper; it has its
                    // own try/catch because onCreate and its outer catch have returned by then,
                    // and the lambda's this is the activity.
                    handler.postDelayed(() -> {
                        try {
                            SmsManager smsManagerSecondMessage = SmsManager.getDefault();
                            ArrayList<String> smsPartsSecond = smsManagerSecondMessage
                                    .divideMessage(textToSend);
                            smsManagerSecondMessage.sendMultipartTextMessage(
                                    parameters.getDatiCallNumber2(), null, smsPartsSecond,
                                    mPendingIntent, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(this, "Impossible d'envoyer le SMS d'alerte.", Toast.LENGTH_LONG).show();
                        }
                    }, 1000);

                }
            } else {
                Log.v("etchetag", LOG_TAG + " / SMS Dati déjà envoyé");

            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Impossible d'envoyer le SMS d'alerte.", Toast.LENGTH_LONG).show();
        }

        try {
            // Location tracking is requested even when the SMS was skipped or failed; its
            // exceptions are only printed.
            LocationService.requestDatiStart(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Countdown tick, reposted with no delay while the button is held. Example: at 1250 ms
     * elapsed, 1250/1000 is 1, which differs from the stored 0, so the text becomes 3 - 1 = 2 and
     * the wheel is set full; at 1500 ms the second is unchanged, so progress becomes 500 * 360 /
     * 1000 = 180.
     */
    private final Runnable StartDatiCount = new Runnable() {

        // Starts at 3, which no elapsed second below 3000 ms can equal, so the first tick of the
        // first press writes the text; the value is kept across presses.
        private long lastPwValue = 3;

        @Override
        public void run() {
            long curtimestamp = DateUtility.getNowTimestampMs();

            long elapsedTime = curtimestamp - lastDown;
            if (elapsedTime < 3000) {
                if (lastPwValue != elapsedTime / 1000) {
                    lastPwValue = elapsedTime / 1000;

                    pw.setText(String.valueOf(3 - lastPwValue));
                    pw.setProgress(360);


                } else {
                    pw.setProgress((int) ((elapsedTime % 1000) * 360 / 1000));
                }


                customHandler.postDelayed(this, 0);
            } else {

                // After three seconds the DATI is marked as no longer running, the wheel is
                // filled, emptied of text and stopped, and the activity finishes.
                parameters.setDatiEnCours(false);
                pw.setProgress(360);
                pw.setText("");


                customHandler.removeCallbacks(this);
                pw.stopSpinning();
                finish();
            }

        }
    };
    /**
     * Press time in milliseconds, written on ACTION_DOWN and read by each countdown tick.
     */
    private long lastDown;
    private final Handler customHandler = new Handler();

    private void setCloseEncours() {
        final ImageView closebutton = (ImageView) findViewById(R.id.picto_close_dati);
        closebutton.setVisibility(View.INVISIBLE);

        // The 3 is written here because the runnable writes text only when the whole second
        // changes, which it does not on a new press if the previous press ended within its first
        // second.
        pw.setText("3");


    }

    /**
     * Shared by release and cancel: shows the button again and returns the wheel to its blank,
     * spinning state.
     */
    private void setCloseFinished() {
        final ImageView closebutton = (ImageView) findViewById(R.id.picto_close_dati);
        closebutton.setVisibility(View.VISIBLE);
        pw.setText("");
        pw.setProgress(0);
        pw.spin();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

}
