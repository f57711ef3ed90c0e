/*
 * Home button that calls its listener only after being held for three seconds. On press, onTouch
 * records the press time, swaps the icon and title for a progress wheel and posts StartDatiCount.
 * StartDatiCount reposts itself on the same Handler and redraws the wheel from the elapsed time.
 * Once three seconds have passed, it calls mListener once and stops. Releasing or cancelling the
 * touch earlier removes the pending runnable and restores the icon and title.
 */
package com.obtabex.etchetag.View.CustomViews;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.obtabex.etchetag.Utils.DateUtility;

public class ViewHomeButtonDati extends ViewHomeButton implements View.OnTouchListener {

    private final Handler handlerRefreshDati = new Handler();
    private final ProgressWheel progressWheel;
    /**
     * Plain taps do nothing here; in this class mListener is reached only through the hold
     * countdown.
     */
    @Override
    public void onClick(View v) {
    }

    private long lastDown;

    public ViewHomeButtonDati(Context context, int ressourceImage, String functionName, String label, int backgroundColor) {
        super(context,ressourceImage,functionName,label,backgroundColor);

        progressWheel = new ProgressWheel(context,null);
        progressWheel.setVisibility(View.INVISIBLE);
        progressWheel.setTextSize(42);
        progressWheel.setTextColor(Color.WHITE);
        progressWheel.setBarColor(Color.WHITE);
        addView(progressWheel);
        setOnTouchListener(this);
        this.setBackgroundColor(backgroundColor);
    }

    private final Runnable StartDatiCount = new Runnable() {
        // Last whole second shown; starting at 3 makes the first tick of the first press, at
        // second 0, differ and set the label to "3".
        private long lastPwValue = 3;
        @Override
        public void run() {
            long val = DateUtility.getNowTimestampMs()-lastDown;
            if (val<3000) {
                //animate progress wheel
                if (lastPwValue != (val/1000) ) {
                    lastPwValue = (val/1000);
                    progressWheel.setText(String.valueOf(3 - lastPwValue));
                    progressWheel.setProgress(360);
                } else
                    progressWheel.setProgress((int) (360*(val%1000)/1000));
                    // Runs after either branch above, so the wheel is redrawn on every looper pass
                    // until three seconds elapse or the touch ends.
                    handlerRefreshDati.postDelayed(this,0);
            } else {
                if (mListener!=null)
                    mListener.onHomeButtonClick(ViewHomeButtonDati.this);
                progressWheel.setProgress(360);
                progressWheel.setText(String.valueOf(0));
                handlerRefreshDati.removeCallbacks(this);
            }
        }
    };

    /**
     * Returning false leaves the event unconsumed, so the view's normal touch handling still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastDown = DateUtility.getNowTimestampMs();
            setDatiEncours();
            handlerRefreshDati.postDelayed(StartDatiCount,10);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            handlerRefreshDati.removeCallbacks(StartDatiCount);
            setDatiFinished();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            handlerRefreshDati.removeCallbacks(StartDatiCount);
            setDatiFinished();
        }
        return false;
    }

    private void setDatiEncours() {
        if (mTitleTextView != null) {
            mTitleTextView.setVisibility(View.INVISIBLE);
        }
        mIconView.setVisibility(View.INVISIBLE);
        progressWheel.setVisibility(View.VISIBLE);
    }
    private void setDatiFinished() {
        if (mTitleTextView != null) {
            mTitleTextView.setVisibility(View.VISIBLE);
        }
        mIconView.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.INVISIBLE);
    }
}
