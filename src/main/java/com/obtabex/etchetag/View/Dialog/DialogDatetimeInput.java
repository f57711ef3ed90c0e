/*
 * Builds an AlertDialog with a calendar for picking one date and hands the chosen date to a
 * DialogDatetimeInputListener when the user confirms. setDateSelected stores a default date, and
 * onCreateDialog selects it once it has found the calendar view. setMax and setMin change the
 * calendar's bounds through that view, so they must be called after onCreateDialog. An empty title
 * falls back to a default string resource.
 */
package com.obtabex.etchetag.View.Dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.obtabex.etchetag.R;

import java.util.Calendar;
import java.util.Date;

public class DialogDatetimeInput extends DialogFragment {
    private String title;
    private DialogDatetimeInputListener mListener = null;
    /**
     * Defaults to the moment this object is made; it is selected in the calendar when
     * onCreateDialog runs.
     */
    private Date mDefaultDate = new Date();
    private MaterialCalendarView mCalendarView;
    // Calendar
    private Calendar maxDate, minDate;
    public void setDialogDatetimeInputListener(DialogDatetimeInputListener listener) {
        mListener = listener;
    }

    public interface DialogDatetimeInputListener {
        void onDialogDatetimeInputPositiveClick(DialogDatetimeInput dialog, Date d);
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        Activity activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_datetime_input, null);
        retrieveGraphicalElements(v);
        // Order matters: the calendar view has to be found before the default date can be selected
        // on it.
        initGraphicalElements();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.SimpleDialog);
        if (TextUtils.isEmpty(title))
            builder.setTitle(activity.getResources()
                    .getString(R.string.dialog_datetime_input_default_title));
        else
            builder.setTitle(this.title);
        builder.setPositiveButton(R.string.valider, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Send the positive button event back to the listener
                if (mListener != null) {
                    // With no listener, Valider only closes the dialog. If no day is selected, the
                    // current time at the click is sent instead.
                    CalendarDay selectedCalendarDay = mCalendarView.getSelectedDate();
                    Date selectedDate = new Date();
                    if (selectedCalendarDay != null) selectedDate = selectedCalendarDay.getDate();
                    mListener.onDialogDatetimeInputPositiveClick(DialogDatetimeInput.this, selectedDate);
                }
            }
        });
        builder.setNegativeButton(R.string.annuler, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Annuler closes the dialog without telling the listener.
                dialog.dismiss();
            }
        });
        builder.setView(v);

        return builder.create();
    }

    /**
     * Before onCreateDialog this only changes the stored default; after it, the calendar selection
     * is updated as well.
     */
    public void setDateSelected(Date date) {
        mDefaultDate = date;
        if (mCalendarView != null)
            mCalendarView.setDateSelected(date, true);
    }

    public void setMax(Calendar cal) {
        // state().edit() gathers the bound change and commit() applies it to the calendar.
        mCalendarView.state().edit()
                .setMaximumDate(cal)
                .commit();
    }

    public void setMin(Calendar cal) {
        mCalendarView.state().edit()
                .setMinimumDate(cal)
                .commit();
    }

    private void initGraphicalElements() {
        if (mCalendarView != null)
            mCalendarView.setDateSelected(mDefaultDate, true);
    }

    private void retrieveGraphicalElements(View container) {
        mCalendarView = container.findViewById(R.id.calendarView);
    }
}
