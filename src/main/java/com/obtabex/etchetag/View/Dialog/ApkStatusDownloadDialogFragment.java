/*
 * Asks the user whether to install a downloaded update now or later, and for how long to postpone
 * it. "Installer" reports an install request to the NoticeDialogListener. "Plus tard" reports a
 * delay as a Calendar field constant plus an amount, read from four radio buttons. The overridden
 * show and onDismiss stop this instance from being shown again while it is already up.
 */
package com.obtabex.etchetag.View.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.obtabex.etchetag.R;

import java.util.Calendar;

public class ApkStatusDownloadDialogFragment extends DialogFragment {
    /* Callbacks for the host of this dialog fragment.
     * Each method passes the DialogFragment in case the host needs to query it. */
    public interface NoticeDialogListener {
        void onApkStatusDownloadDialogInstallClick(ApkStatusDownloadDialogFragment dialog);
        void onApkStatusDownloadDialogDelayedClick(ApkStatusDownloadDialogFragment dialog, int delayType, int delayAmount);
    }

    /**
     * Package-visible and may stay null; both button handlers skip the callback in that case.
     */
    NoticeDialogListener mListener = null;
    private RadioButton radioOneDay;
    private RadioButton radioOneHour;
    private RadioButton radioFiveMinutes;
    private RadioButton radioOneMinute;

    /**
     * True from show until onDismiss; while it is true, further show calls on this instance return
     * without doing anything.
     */
    private boolean shown = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SimpleDialog);
        // Get the layout inflater
        Activity activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View v = inflater.inflate(R.layout.dialog_apk_status_download, null);
        radioOneDay = v.findViewById(R.id.radio_un_jour);
        radioOneHour = v.findViewById(R.id.radio_une_heure);
        radioFiveMinutes = v.findViewById(R.id.radio_cinq_minutes);
        radioOneMinute = v.findViewById(R.id.radio_une_minute);

        builder.setView(v)
                // Add action buttons
                .setIcon(R.drawable.ic_action_download)
                .setPositiveButton("Installer", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Send the positive button event back to the listener
                        if (mListener != null) {
                            mListener.onApkStatusDownloadDialogInstallClick(ApkStatusDownloadDialogFragment.this);

                        }
                    }
                })
                .setNegativeButton("Plus tard", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (mListener != null) {
                            // Together the two values describe one delay: five minutes gives
                            // (MINUTE, 5), one minute (MINUTE, 1), one hour (HOUR_OF_DAY, 1) and
                            // one day (DAY_OF_YEAR, 1).
                            mListener.onApkStatusDownloadDialogDelayedClick(ApkStatusDownloadDialogFragment.this,
                                    getRadioTypeSelected(), getRadioAmountSelected());
                        }
                    }
                });

        builder.setTitle("Mise à jour de Nomaplan disponible");

        return builder.create();
    }

    public void setNoticeDialogListener(NoticeDialogListener Listener){
        mListener = Listener;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (shown)
            return;

        super.show(manager, tag);
        shown = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Resetting the flag before the base class handles the dismissal lets the same instance be
        // shown again later.
        shown = false;
        super.onDismiss(dialog);
    }

    /**
     * Only the five-minute choice changes the amount; one minute, one hour, one day and no
     * selection all give 1, and the unit comes from getRadioTypeSelected.
     */
    public int getRadioAmountSelected(){
        if (radioFiveMinutes != null && radioFiveMinutes.isChecked()){
            return 5;
        } else {
            return 1;
        }
    }
    /**
     * Falls back to MINUTE when no radio is checked or the views were never created, which
     * together with an amount of 1 makes a one-minute delay.
     */
    public int getRadioTypeSelected(){
        if (radioFiveMinutes != null && radioFiveMinutes.isChecked()){
            return Calendar.MINUTE;
        }

        if (radioOneMinute != null && radioOneMinute.isChecked()){
            return Calendar.MINUTE;
        }

        if (radioOneDay != null && radioOneDay.isChecked()){
            return Calendar.DAY_OF_YEAR;
        }

        if (radioOneHour != null && radioOneHour.isChecked()){
            return Calendar.HOUR_OF_DAY;
        }

        return Calendar.MINUTE;
    }
}
