/*
 * Draws a ring-shaped progress indicator with an optional centred text label. Attributes from the
 * layout set the colors, stroke widths, text and animation duration, and initPaint then builds the
 * three Paint objects from them. onSizeChanged computes the square zone the ring is drawn in and,
 * through updateTextBound, sizes the text to fit inside the ring. onDraw draws the full background
 * ring, the progress arc from the top and the text. setPercent stores the clamped target in
 * mPercent, while mCurrentPercent is what gets drawn, either set at once or stepped by a
 * ValueAnimator that reports to onAnimationUpdate.
 */
package com.obtabex.etchetag.View.CustomViews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.obtabex.etchetag.R;

/**
 * CircularProgressBar
 *
 * Widget progress bar circulaire
 */
public class CircularProgressBar extends View implements ValueAnimator.AnimatorUpdateListener{
    private boolean mTextVisible = true;
    private boolean mProgressVisible = true;
    private int mAnimationDuration = 0;
    /**
     * Default until the constructor runs. getString there replaces it, with null when the
     * attribute is absent, and the drawing code treats null as no text.
     */
    private String mTextValue = "+100";
    private Paint mProgressPaint,mProgressBackgroundPaint,mTextPaint;

    private int mProgressColor = Color.BLUE;
    private int mProgressBackgroundColor = Color.GRAY;
    private int mProgressStrokeWidth = 10;
    private int mProgressBackgroundStrokeWidth = 10;

    private int mTextColor = Color.GRAY;
    /**
     * Replaced by updateTextBound on each size change or setText call, so 20 only applies until
     * then.
     */
    private float mTextSize = 20;

    private Rect mTextBound;

    /**
     * mPercent is the clamped target from setPercent. mCurrentPercent is the value onDraw actually
     * draws, and it lags behind while an animation runs.
     */
    private int mPercent = 0;
    private int mCurrentPercent = 0;

    /**
     * Built in onSizeChanged; onDraw draws both arcs inside it.
     */
    private RectF mDrawableProgressZone;

    private ValueAnimator mAnimator;

    public CircularProgressBar(Context context, AttributeSet attrs){
        super(context,attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CircularProgressBar,
                0, 0
        );

        // The finally block recycles the TypedArray even if reading an attribute throws.
        try {
            mTextVisible = a.getBoolean(R.styleable.CircularProgressBar_text_visible, true);
            mProgressColor = a.getColor(R.styleable.CircularProgressBar_progress_color, Color.RED);
            mProgressBackgroundColor = a.getColor(R.styleable.CircularProgressBar_progress_background_color, Color.GRAY);
            mProgressStrokeWidth = a.getDimensionPixelSize(R.styleable.CircularProgressBar_progress_stroke_width,10);
            mProgressBackgroundStrokeWidth = a.getDimensionPixelSize(R.styleable.CircularProgressBar_progress_background_stroke_width,10);
            mTextColor = a.getColor(R.styleable.CircularProgressBar_text_color,Color.GRAY);
            mAnimationDuration = a.getInt(R.styleable.CircularProgressBar_animation_duration,0);
            mTextValue = a.getString(R.styleable.CircularProgressBar_text_value);
        } finally {
            a.recycle();
        }
        initPaint();
    }

    public void showText(){
        setTextVisible(true);
    }

    public void hideText(){
        setTextVisible(false);
    }

    public void setTextVisible(boolean visible){
        mTextVisible = visible;
        this.invalidate();
    }

    public void setText(String value){
        mTextValue = value;
        // The text size is recomputed for the new string. Before the first layout, getWidth and
        // getHeight are 0, so the size drops to 0 until onSizeChanged runs.
        updateTextBound(getWidth(),getHeight());
        this.invalidate();
    }

    public int getPercent() {
        return mPercent;
    }

    public void setPercent(int percent) {
        // on peut pas mettre plus de 100 et moins de 0
        this.mPercent = Math.max(0,Math.min(100,percent));
        // A running animation is cancelled so that two animators never both write mCurrentPercent.
        if(this.mAnimator != null){
            this.mAnimator.cancel();
        }

        if(mAnimationDuration > 0){
            // Each new value animates from 0 up to the target, not from the previous value.
            this.mAnimator = ValueAnimator.ofInt(0,mPercent);
            this.mAnimator.setInterpolator(new DecelerateInterpolator());
            this.mAnimator.setDuration(mAnimationDuration);
            this.mAnimator.addUpdateListener(this);
            mAnimator.start();
        }else{
            // Without an animation duration, the drawn value jumps straight to the target.
            this.mCurrentPercent = this.mPercent;
        }
        this.invalidate();
    }

    public void hideProgress(){
        setProgressVisible(false);
    }
    public void showProgress(){
        setProgressVisible(true);
    }

    public void setProgressVisible(boolean visible){
        this.mProgressVisible = visible;
        this.invalidate();
    }
    /**
     * The paints take the colors and widths the fields hold at this call; onDraw does not read
     * those fields again.
     */
    private void initPaint(){
        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setColor(mProgressColor);
        mProgressPaint.setStrokeWidth(mProgressStrokeWidth);

        mProgressBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressBackgroundPaint.setStyle(Paint.Style.STROKE);
        mProgressBackgroundPaint.setColor(mProgressBackgroundColor);
        mProgressBackgroundPaint.setStrokeWidth(mProgressBackgroundStrokeWidth);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int drawableWidth =
                w
                - getPaddingRight()- getPaddingLeft();
        int drawableHeight =
                h
                        - getPaddingTop() - getPaddingBottom();
        int drawableCenterX = getPaddingLeft() + (drawableWidth/2);
        int drawableCenterY = getPaddingTop() + (drawableHeight/2);

        // The ring path runs through the middle of the stroke, so the widest stroke is taken off
        // the diameter to keep half of it on each side inside the view. Example: a 200x200 view
        // with padding 10 and strokes of 10 gives a centre of 100, d = 170 and a zone from 15 to
        // 185.
        int maxStrokeWidth = Math.max(
                mProgressStrokeWidth,
                mProgressBackgroundStrokeWidth);
        int maxWidth = (w - getPaddingRight() - (maxStrokeWidth) - getPaddingLeft());
        int maxHeight = (h - getPaddingTop() - (maxStrokeWidth) - getPaddingBottom());
        int d = Math.min(maxWidth,maxHeight);
        mDrawableProgressZone  = new RectF(
                drawableCenterX - (d/2),
                drawableCenterY-(d/2),
                drawableCenterX + (d/2),
                drawableCenterY +(d/2));

        updateTextBound(w,h);
    }

    private void updateTextBound(int w, int h){
        int maxStrokeWidth = Math.max(
                mProgressStrokeWidth,
                mProgressBackgroundStrokeWidth);

        int maxWidth = Math.max(
                0,
                (w
                        - getPaddingRight()
                        - (maxStrokeWidth)
                        - getPaddingLeft()));
        int maxHeight = Math.max(0, (h
                - getPaddingTop()
                - (maxStrokeWidth)
                - getPaddingBottom()));
        int d = Math.min(maxWidth,maxHeight);
        // This is the side of the square that fits inside the inner circle of the ring: the
        // diameter minus the stroke, times sin 45°. Example: with d = 170 and a stroke of 10, 160
        // × 0.7071 ≈ 113.1 px, which is first used as the text size.
        float textWidth = (float) Math.max(0,(d-maxStrokeWidth) *
                Math.sin(Math.PI/4));
        mTextSize =
                textWidth;
        mTextPaint.setTextSize(mTextSize);
        mTextBound = new Rect();
        if(!TextUtils.isEmpty(mTextValue)) {
            mTextPaint.getTextBounds(mTextValue, 0, mTextValue.length(), mTextBound);
            // If the text is wider than that square, the size is scaled by the width ratio and the
            // text is measured again. Example: a width of 150 against 113.1 gives a ratio of about
            // 0.754 and a size of about 85.3.
            if(mTextBound.width() > textWidth){
                float ratio = (textWidth)/((float) mTextBound.width());
                mTextSize *=ratio;
                mTextPaint.setTextSize(mTextSize);
                mTextPaint.getTextBounds(mTextValue, 0, mTextValue.length(), mTextBound);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is a full 360° circle. The progress arc is skipped when the target
        // mPercent is 0; otherwise it draws the animated mCurrentPercent.
        if(mProgressVisible) {
            //draw Background
            canvas.drawArc(mDrawableProgressZone,270,360,false,mProgressBackgroundPaint);

            // draw progress
            if(mPercent > 0) {
                //We ensure the value is in the valid range.
                int percent = Math.max(0, Math.min(100, this.mCurrentPercent));
                // Integer math truncates: 33 % gives 11880 / 100 = 118°. Canvas angles run
                // clockwise from 3 o'clock, so starting at 270° makes the progress grow clockwise
                // from the top.
                int angle = (percent * 360) / 100;
                canvas.drawArc(mDrawableProgressZone,270,angle,false,mProgressPaint);
            }
        }

        // draw text
        if(mTextVisible) {
            if (!TextUtils.isEmpty(mTextValue)) {
                int drawableHeight =
                        getHeight()
                                - getPaddingTop() - getPaddingBottom();
                int drawableWidth =
                        getWidth()
                                - getPaddingLeft() - getPaddingRight();
                int drawableCenterY = getPaddingTop() + (drawableHeight / 2);
                int drawableCenterX = getPaddingLeft() + (drawableWidth / 2);
                // The text is centred with the bounds measured in updateTextBound: x moves left by
                // half the text width, and the baseline moves down by half the text height.
                canvas.drawText(mTextValue, drawableCenterX - mTextBound.width()/2, drawableCenterY + (mTextBound.height())/2, mTextPaint);
            }
        }

    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int animatedValue;
        // A value that cannot be read as an int leaves the drawn percent unchanged.
        try {
            animatedValue = (int) valueAnimator.getAnimatedValue();
        }catch (Exception ex){
            // ignore invalid animated values
            return;
        }
        this.mCurrentPercent = animatedValue;
        this.invalidate();
    }
}
