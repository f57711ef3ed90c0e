package com.obtabex.etchetag.View.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Circular progress wheel with a text in its centre (DATI countdown).
 * setProgress takes an angle from 0 to 360; spin() turns a short arc until stopSpinning().
 */
public class ProgressWheel extends View {

    private static final int SPIN_ARC = 90;      // length of the turning arc, degrees
    private static final int SPIN_STEP = 8;      // degrees per frame while spinning

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircleBounds = new RectF();
    private final Rect mTextBounds = new Rect();

    private int mProgress = 0;
    private boolean mIsSpinning = false;
    private String mText = "";

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);

        float density = getResources().getDisplayMetrics().density;

        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(6 * density);
        mBarPaint.setStrokeCap(Paint.Cap.ROUND);
        mBarPaint.setColor(Color.WHITE);

        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(6 * density);
        mRimPaint.setColor(Color.argb(60, 255, 255, 255));

        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float stroke = mBarPaint.getStrokeWidth();
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2;
        mCircleBounds.set(left + stroke, top + stroke, left + size - stroke, top + size - stroke);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(mCircleBounds, 360, 360, false, mRimPaint);
        if (mIsSpinning) {
            canvas.drawArc(mCircleBounds, mProgress - 90, SPIN_ARC, false, mBarPaint);
        } else {
            canvas.drawArc(mCircleBounds, -90, mProgress, false, mBarPaint);
        }

        if (mText != null && mText.length() > 0) {
            mTextPaint.getTextBounds(mText, 0, mText.length(), mTextBounds);
            canvas.drawText(mText, mCircleBounds.centerX(), mCircleBounds.centerY() + mTextBounds.height() / 2f, mTextPaint);
        }

        if (mIsSpinning) {
            mProgress = (mProgress + SPIN_STEP) % 360;
            postInvalidateOnAnimation();
        }
    }

    /**
     * @param progress angle of the bar, 0 to 360; stops the spinning
     */
    public void setProgress(int progress) {
        mIsSpinning = false;
        mProgress = Math.max(0, Math.min(360, progress));
        invalidate();
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        invalidate();
    }

    public void setBarColor(int color) {
        mBarPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    /**
     * @param textSize size in pixels
     */
    public void setTextSize(int textSize) {
        mTextPaint.setTextSize(textSize);
        invalidate();
    }

    /**
     * Turns an arc until stopSpinning() or setProgress().
     */
    public void spin() {
        mIsSpinning = true;
        invalidate();
    }

    public void stopSpinning() {
        mIsSpinning = false;
        mProgress = 0;
        invalidate();
    }
}
