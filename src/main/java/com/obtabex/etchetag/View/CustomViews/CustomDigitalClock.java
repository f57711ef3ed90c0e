/*
 * Shows the current time and a capitalised weekday and date in two TextViews inside a
 * RelativeLayout, with the time aligned to the right. initClock builds and sizes the two views,
 * with a different layout on tablets. onAttachedToWindow starts a Handler ticker that refreshes
 * both texts at once and then on each whole second of uptime, and onDetachedFromWindow stops it.
 * The time comes from DateUtility.getNowTimestampMs through mCalendar, while the date line formats
 * new Date() in a time zone obtained from DateUtility.
 */
package com.obtabex.etchetag.View.CustomViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.res.ResourcesCompat;

import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Custom view pour afficher l'heure et la date du jour
 */
public class CustomDigitalClock extends RelativeLayout {
    private TextView tvDate;
    private TextView tvHeure;

    Calendar mCalendar;
    private final static String mFormat = "k:mm"; //24 hours

    /**
     * Static, so it is shared by every instance. Only the AttributeSet constructor sets it, and
     * while it is null the ticker falls back to DateUtility.getTimeZone().
     */
    private static TimeZone timeZone;
    private Handler mHandler;
    private Runnable mTicker;
    private boolean mTickerStopped = false;

    @RequiresApi(api = Build.VERSION_CODES.O)
    public CustomDigitalClock(Context context){
        super(context);
        initClock(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public CustomDigitalClock(Context context, AttributeSet attrs){
        super(context,attrs);
        initClock(context);
        timeZone = DateUtility.getTimeZone();
    }

    @SuppressLint("WrongConstant")
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void initClock(Context context){
        Typeface font = ResourcesCompat.getFont(context, R.font.roboto_regular);
        // On tablets both texts are 22 sp with default colors. Other devices get a 17 sp date and
        // a bold 20 sp time, both in a fixed text color.
        if(ActivityUtility.isTablet(context)){
            tvHeure = new TextView(context);
            tvHeure.setLayoutParams(new LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));

            tvHeure.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
            tvHeure.setTypeface(font);
            tvDate = new TextView(context);
            tvDate.setLayoutParams(new LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
            tvDate.setTypeface(font);

            LayoutParams params = (LayoutParams) tvHeure.getLayoutParams();
            // Only the time view gets an alignment rule, so the date keeps the top left corner and
            // the time sits at the right edge. setMargins takes pixels, so the right margin is 15
            // px here and 26 px on other devices.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.setMargins(0,0,15,0);
            tvHeure.setLayoutParams(params);

            addView(tvHeure);
            addView(tvDate);

            if(mCalendar == null) {
                mCalendar = Calendar.getInstance();
            }
        } else {
            tvDate = new TextView(context);
            tvDate.setLayoutParams(new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            tvDate.setTextColor(Color.parseColor("#424c4a"));
            tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tvDate.setTypeface(font);
            tvDate.setGravity(Gravity.START);

            tvHeure = new TextView(context);
            tvHeure.setLayoutParams(new LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            tvHeure.setTextColor(Color.parseColor("#424c4a"));
            tvHeure.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tvHeure.setTypeface(font, Typeface.BOLD);

            LayoutParams params = (LayoutParams) tvHeure.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.setMargins(0, 0, 26, 0);
            tvHeure.setLayoutParams(params);

            addView(tvDate);
            addView(tvHeure);

            if (mCalendar == null) {
                mCalendar = Calendar.getInstance();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Cleared before the ticker is built, so a view that is detached and then attached again
        // starts ticking anew.
        mTickerStopped = false;
        super.onAttachedToWindow();
        // The Handler is bound to the looper of the thread that attaches the view, and every tick
        // runs there.
        mHandler = new Handler();

        mTicker = new Runnable() {
            @Override
            public void run() {
                // A detach removes any posted tick; a tick that still runs after a detach returns
                // here and does not post again.
                if (mTickerStopped) return;
                mCalendar.setTimeInMillis(DateUtility.getNowTimestampMs());

                if (tvHeure != null) {
                    tvHeure.setText(DateFormat.format(mFormat, mCalendar));
                }
                if (tvDate != null) {
                    // A new formatter is built at each tick, and it writes the weekday name in the
                    // default locale.
                    SimpleDateFormat sdf_date_jour = new SimpleDateFormat("EEEE dd/MM");
                    sdf_date_jour.setTimeZone(timeZone != null ? timeZone : DateUtility.getTimeZone());
                    String current_date_jour = sdf_date_jour.format(new Date());
                    // Only the first letter is made upper case and the rest lower case, so a
                    // weekday such as lundi becomes Lundi.
                    current_date_jour = current_date_jour.substring(0, 1).toUpperCase() + current_date_jour.substring(1).toLowerCase();
                    tvDate.setText(current_date_jour + "   ");
                }
                invalidate();
                long now = SystemClock.uptimeMillis();
                // Aligns ticks on whole seconds of uptime: now = 12345 gives 12345 + 655 = 13000.
                // When now is already a multiple of 1000, the next tick comes one second later.
                long next = now + (1000 - now % 1000);
                mHandler.postAtTime(mTicker, next);
            }
        };
        // The first run fills both texts at once instead of waiting for the next second, and it
        // posts the following tick.
        mTicker.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The flag covers a tick that is already running, and removeCallbacks drops the one still
        // queued.
        mTickerStopped = true;
        if (mHandler != null) {
            mHandler.removeCallbacks(mTicker);
        }
    }
}
