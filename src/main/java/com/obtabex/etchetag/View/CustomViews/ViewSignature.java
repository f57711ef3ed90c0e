package com.obtabex.etchetag.View.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewSignature
 *
 * Zone de signature : le tracé du doigt est dessiné en noir sur fond blanc. Le listener est
 * prévenu au premier contact après création ou effacement (onSignatureStarted). Le dessin est lu
 * par SignatureDialogFragment à travers le cache de dessin de la vue.
 */
public class ViewSignature extends View {
    private static final float STROKE_WIDTH = 5f;
    private static final float TOUCH_TOLERANCE = 2f;

    public interface ViewSignatureEventListener {
        void onSignatureStarted();
    }

    private final Paint mPaint = new Paint();
    private final Path mPath = new Path();
    private float mLastX;
    private float mLastY;
    private boolean mIsEmpty = true;
    private ViewSignatureEventListener mEventListener = null;

    public ViewSignature(Context context) {
        this(context, null);
    }

    public ViewSignature(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(STROKE_WIDTH);

        setBackgroundColor(Color.WHITE);
    }

    public void setEventListener(ViewSignatureEventListener vListener) {
        mEventListener = vListener;
    }

    /**
     * Efface le tracé ; le prochain contact préviendra de nouveau le listener.
     */
    public void clear() {
        mPath.reset();
        mIsEmpty = true;
        destroyDrawingCache();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mIsEmpty) {
                    mIsEmpty = false;
                    if (mEventListener != null) {
                        mEventListener.onSignatureStarted();
                    }
                }
                mPath.moveTo(x, y);
                // un simple point est aussi une trace
                mPath.lineTo(x + 0.1f, y + 0.1f);
                mLastX = x;
                mLastY = y;
                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                lineTo(x, y);
                break;

            default:
                return false;
        }

        destroyDrawingCache();
        invalidate();
        return true;
    }

    private void lineTo(float x, float y) {
        if (Math.abs(x - mLastX) >= TOUCH_TOLERANCE || Math.abs(y - mLastY) >= TOUCH_TOLERANCE) {
            mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
            mLastX = x;
            mLastY = y;
        }
    }
}
