/*
 * Displays the time elapsed since a start timestamp as hours:minutes:seconds, updated every
 * second. A Timer thread only posts mTicker to a Handler, so the text is built and set on the
 * thread that created the view. startChronometerFromTimestamp, stopChronometer and detaching from
 * the window start and stop that timer.
 */
package com.obtabex.etchetag.View.CustomViews;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obtabex.etchetag.Utils.DateUtility;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>DigitalChronometer class.</p>
 */
public class DigitalChronometer extends TextView {

	/**
	 * Epoch milliseconds that elapsed time is measured from. It is read on each tick, so changing
	 * it while the timer runs takes effect at the next second.
	 */
	private long startTimestamp = 0;
	private int tickCount = 0;

	private Handler mHandler;

	private Timer mTimer;

	private Runnable mTicker;


/**
 * <p>Constructor for DigitalChronometer.</p>
 *
 * @param context a {@link android.content.Context} object.
 */
public DigitalChronometer(Context context) {
		super(context);
		initRunnable();
	}

	/**
	 * <p>Constructor for DigitalChronometer.</p>
	 *
	 * @param context a {@link android.content.Context} object.
	 * @param attrs a {@link android.util.AttributeSet} object.
	 */
	public DigitalChronometer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRunnable();
	}

	private void initRunnable(){
		mHandler = new Handler();

		mTicker = new Runnable() {
			public void run() {

				long currentTimestamp = DateUtility.getNowTimestampMs();

				// Clamped at zero, so a start in the future shows 00:00:00. Example: 3,725,000 ms
				// gives 5 s, 2 min and 1 h, i.e. 01:02:05. Hours are not wrapped, so 100 hours
				// shows 100:00:00.
				long  timeInMilliseconds = Math.max(currentTimestamp - startTimestamp, 0);

				int secs = (int) (timeInMilliseconds / 1000) % 60;
				int mins = (int) (timeInMilliseconds / (1000 * 60)) % 60;
				int hours   = (int) (timeInMilliseconds / (1000 * 60 * 60));

				String strTime = String.format(Locale.FRANCE, "%02d:%02d:%02d", hours, mins, secs);

				tickCount++;

				setText(strTime);

				invalidate();
			}
		};
	}

	/**
	 * <p>startChronometerFromTimestamp.</p>
	 */
	public void startChronometerFromTimestamp(long timestamp) {
		startTimestamp = timestamp;

		// A second call only moves the start; the running timer keeps going.
		if (mTimer != null)
			return;

		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								mHandler.post(mTicker);
							}
						},
						0, 1000);
	}

	/**
	 * <p>stopChronometer.</p>
	 */
	public void stopChronometer () {
		if (mTimer != null) {
			mTimer.cancel();
			// Cleared so a later start can create a new Timer, since a cancelled Timer cannot be
			// rescheduled.
			mTimer = null;
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/** {@inheritDoc} */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopChronometer();
	}
}
