/*
 * Shows only the current time in a single TextView, refreshed once per second while the view is
 * attached. initClock builds the view at 36 sp and uses the bold font only on API 26 and above,
 * where Resources.getFont exists. onAttachedToWindow starts a Handler ticker that reads
 * DateUtility.getNowTimestampMs into mCalendar and posts itself again at the next whole second of
 * uptime. onDetachedFromWindow sets the stop flag and removes the queued tick.
 */
package com.obtabex.etchetag.View.CustomViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.DateUtility;

import java.util.Calendar;

/**
 * Only HOUR VIEW
 */
public class CustomDigitalClockv16 extends LinearLayout {
    private TextView tvHeure;

    Calendar mCalendar;
    private final static String mFormat = "k:mm"; //24 hours

    private Handler mHandler;
    private Runnable mTicker;
    private boolean mTickerStopped = false;
    public CustomDigitalClockv16(Context context) {
        super(context);
        initClock(context);
    }

    public CustomDigitalClockv16(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClock(context);
    }

    private void initClock(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        tvHeure = new TextView(context);
        tvHeure.setLayoutParams(new LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        tvHeure.setTextColor(Color.parseColor("#424c4a"));
        tvHeure.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Typeface typeface = context.getResources().getFont(R.font.roboto_bold);
            tvHeure.setTypeface(typeface);
        }

        addView(tvHeure);

        if(mCalendar == null)
            mCalendar = Calendar.getInstance();
    }

    @Override
    protected void onAttachedToWindow() {
        // Reset before the ticker is built, so attaching the view again resumes the updates.
        mTickerStopped = false;
        super.onAttachedToWindow();
        mHandler = new Handler();

        mTicker = new Runnable() {
            @Override
            public void run() {
                // After a detach, a tick that still runs returns here and stops the chain
                // of re-posts.
                if(mTickerStopped) return;
                mCalendar.setTimeInMillis(DateUtility.getNowTimestampMs());

                if (tvHeure != null) {
                    tvHeure.setText(DateFormat.format(mFormat, mCalendar));
                }
                invalidate();
                long now = SystemClock.uptimeMillis();
                // Example: an uptime of 4200 ms schedules the next tick at 5000 ms, on the next
                // whole second.
                long next = now + (1000 - now % 1000);
                mHandler.postAtTime(mTicker, next);
            }
        };
        // Runs once straight away so the time shows without waiting up to a second.
        mTicker.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mTickerStopped=true;
        mHandler.removeCallbacks(mTicker);
    }
}
