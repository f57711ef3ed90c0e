// Stand-in for kankan.wheel (Android wheel widget): only the members etchetag calls.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * A vertical picker wheel: the items of its adapter are drawn one under the other, the current
 * one in the middle band. The user drags or flings the wheel (or taps an item above or below the
 * band); when it comes to rest the nearest item becomes the current one. Scrolling listeners are
 * told when a drag starts and when the wheel has settled.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int DEFAULT_TEXT_SIZE_SP = 24;
    private static final int ITEM_PADDING_DP = 8;
    private static final int SIDE_PADDING_DP = 14;
    private static final int SNAP_DURATION_MS = 200;
    private static final int ANIMATION_DURATION_MS = 300;
    /** Item texts measured at most to size the wheel's width. */
    private static final int MAX_MEASURED_ITEMS = 2000;

    private static final int COLOR_CURRENT_TEXT = 0xFF212121;
    private static final int COLOR_OTHER_TEXT = 0xFF616161;
    private static final int COLOR_BAND = 0x1F000000;
    private static final int COLOR_BAND_LINE = 0xFF9E9E9E;

    private WheelViewAdapter viewAdapter;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private int currentItem = 0;

    /** Scroll position in pixels: item i sits in the middle band when position == i * itemHeight. */
    private float position = 0;

    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandPaint = new Paint();
    private final Paint linePaint = new Paint();

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private float downY;
    private float lastTouchY;
    /** A user drag is under way. */
    private boolean isDragging = false;
    /** The listeners were told that scrolling started and not yet that it finished. */
    private boolean isScrollingPerformed = false;
    /** The scroller runs a fling; a snap onto the nearest item follows it. */
    private boolean isFlinging = false;
    /** The scroller runs a programmatic animation towards an already chosen current item. */
    private boolean isAnimatingToItem = false;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        textPaint.setTextAlign(Paint.Align.CENTER);
        bandPaint.setColor(COLOR_BAND);
        bandPaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(COLOR_BAND_LINE);
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    // ---------------------------------------------------------------- members used by the app

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        stopScroller();
        isDragging = false;
        currentItem = clampItem(currentItem);
        position = currentItem * getItemHeight();
        requestLayout();
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Index outside the items is brought back to the first or the last item. Animated, the wheel
     * turns to the item; the current item is the new one at once either way.
     */
    public void setCurrentItem(int index, boolean animated) {
        // With no items this stub stores the index as given (a negative one becomes 0) and moves
        // nothing, while the kankan wheel returns at once and keeps its current item.
        if (getItemsCount() == 0) {
            currentItem = Math.max(0, index);
            return;
        }
        // This stub clamps an index outside the items to the nearest end, so 7 with 5 items gives
        // item 4 and -2 gives item 0; the kankan wheel, when not cyclic, ignores such an index and
        // keeps its current item.
        index = clampItem(index);
        int itemHeight = getItemHeight();
        currentItem = index;
        // An animated turn here tells the scrolling listeners nothing: isScrollingPerformed stays
        // false, so settle() reports no finish. The kankan wheel runs the same turn through its
        // scroller, and its listeners hear that scrolling started and finished.
        if (animated && !isDragging) {
            stopScroller();
            isFlinging = false;
            isAnimatingToItem = true;
            int from = Math.round(position);
            scroller.startScroll(0, from, 0, index * itemHeight - from, ANIMATION_DURATION_MS);
            postInvalidateOnAnimation();
        } else {
            if (!isDragging) stopScroller();
            position = index * itemHeight;
            invalidate();
        }
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        // This stub skips null and a listener it already holds, while the kankan wheel adds every
        // listener as given, so one added twice is told twice.
        if (listener != null && !scrollingListeners.contains(listener)) scrollingListeners.add(listener);
    }

    // ---------------------------------------------------------------- scrolling

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private int clampItem(int index) {
        int count = getItemsCount();
        if (count <= 0) return 0;
        return Math.max(0, Math.min(count - 1, index));
    }

    private float getTextSizePx() {
        int sp = DEFAULT_TEXT_SIZE_SP;
        if (viewAdapter instanceof AbstractWheelTextAdapter) sp = ((AbstractWheelTextAdapter) viewAdapter).getTextSize();
        return sp * getResources().getDisplayMetrics().scaledDensity;
    }

    private int getItemHeight() {
        float padding = ITEM_PADDING_DP * getResources().getDisplayMetrics().density;
        return Math.max(1, (int) (getTextSizePx() * 1.25f + 2 * padding));
    }

    private void stopScroller() {
        if (!scroller.isFinished()) scroller.forceFinished(true);
        isAnimatingToItem = false;
        isFlinging = false;
    }

    /** Moves the wheel; while the user scrolls the current item follows the middle band. */
    private void moveTo(float newPosition) {
        int itemHeight = getItemHeight();
        float max = Math.max(0, (getItemsCount() - 1) * itemHeight);
        position = Math.max(0, Math.min(max, newPosition));
        if (!isAnimatingToItem) currentItem = clampItem(Math.round(position / itemHeight));
        invalidate();
    }

    private void notifyScrollingStarted() {
        if (isScrollingPerformed) return;
        isScrollingPerformed = true;
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    private void notifyScrollingFinished() {
        if (!isScrollingPerformed) return;
        isScrollingPerformed = false;
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    /** Turns the wheel onto the nearest item; the scrolling ends once it gets there. */
    private void snapToNearestItem() {
        int itemHeight = getItemHeight();
        int target = clampItem(Math.round(position / itemHeight));
        int from = Math.round(position);
        int distance = target * itemHeight - from;
        isFlinging = false;
        isAnimatingToItem = false;
        if (distance == 0) {
            settle();
            return;
        }
        scroller.startScroll(0, from, 0, distance, SNAP_DURATION_MS);
        postInvalidateOnAnimation();
    }

    private void settle() {
        isAnimatingToItem = false;
        position = currentItem * getItemHeight();
        invalidate();
        notifyScrollingFinished();
    }

    @Override
    public void computeScroll() {
        if (!scroller.computeScrollOffset()) return;
        moveTo(scroller.getCurrY());
        if (!scroller.isFinished()) {
            postInvalidateOnAnimation();
        } else if (isFlinging) {
            snapToNearestItem();
        } else {
            settle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) return false;

        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (!scroller.isFinished()) {
                    if (isAnimatingToItem) {
                        // A turn to a chosen item ends at once on that item.
                        stopScroller();
                        settle();
                    } else {
                        // The user catches the wheel moving after a drag: the drag carries on.
                        stopScroller();
                        if (isScrollingPerformed) isDragging = true;
                    }
                }
                downY = event.getY();
                lastTouchY = downY;
                return true;

            case MotionEvent.ACTION_MOVE: {
                float y = event.getY();
                if (!isDragging && Math.abs(y - downY) > touchSlop) {
                    isDragging = true;
                    notifyScrollingStarted();
                }
                if (isDragging) {
                    moveTo(position - (y - lastTouchY));
                }
                lastTouchY = y;
                return true;
            }

            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    isDragging = false;
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        int itemHeight = getItemHeight();
                        isFlinging = true;
                        scroller.fling(0, Math.round(position), 0, (int) -velocity, 0, 0, 0,
                                Math.max(0, (getItemsCount() - 1) * itemHeight));
                        postInvalidateOnAnimation();
                    } else {
                        snapToNearestItem();
                    }
                } else {
                    // A tap above or below the middle band turns the wheel onto the tapped item.
                    int offset = Math.round((event.getY() - getHeight() / 2f) / getItemHeight());
                    int target = clampItem(currentItem + offset);
                    if (target != currentItem) {
                        notifyScrollingStarted();
                        currentItem = target;
                        int from = Math.round(position);
                        isFlinging = false;
                        isAnimatingToItem = true;
                        scroller.startScroll(0, from, 0, target * getItemHeight() - from, SNAP_DURATION_MS);
                        postInvalidateOnAnimation();
                    }
                    performClick();
                }
                recycleVelocityTracker();
                return true;

            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    isDragging = false;
                    snapToNearestItem();
                }
                recycleVelocityTracker();
                return true;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    // ---------------------------------------------------------------- layout and drawing

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.setTextSize(getTextSizePx());
        float maxTextWidth = 0;
        int count = Math.min(getItemsCount(), MAX_MEASURED_ITEMS);
        for (int i = 0; i < count; i++) {
            CharSequence text = viewAdapter.getItemText(i);
            if (text != null) maxTextWidth = Math.max(maxTextWidth, textPaint.measureText(text, 0, text.length()));
        }
        float sidePadding = SIDE_PADDING_DP * getResources().getDisplayMetrics().density;
        int desiredWidth = (int) Math.ceil(maxTextWidth + 2 * sidePadding) + getPaddingLeft() + getPaddingRight();
        int desiredHeight = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(resolveSize(Math.max(desiredWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(desiredHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        float centerY = (top + bottom) / 2f;
        float centerX = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
        float halfHeight = Math.max(1f, (bottom - top) / 2f);

        // middle band of the current item
        canvas.drawRect(getPaddingLeft(), centerY - itemHeight / 2f, getWidth() - getPaddingRight(), centerY + itemHeight / 2f, bandPaint);
        canvas.drawLine(getPaddingLeft(), centerY - itemHeight / 2f, getWidth() - getPaddingRight(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(getPaddingLeft(), centerY + itemHeight / 2f, getWidth() - getPaddingRight(), centerY + itemHeight / 2f, linePaint);

        int count = getItemsCount();
        if (count == 0) return;

        textPaint.setTextSize(getTextSizePx());
        float textOffset = -(textPaint.ascent() + textPaint.descent()) / 2f;
        int first = Math.max(0, (int) Math.floor((position - halfHeight) / itemHeight) - 1);
        int last = Math.min(count - 1, (int) Math.ceil((position + halfHeight) / itemHeight) + 1);
        int middleItem = clampItem(Math.round(position / itemHeight));

        canvas.save();
        canvas.clipRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), bottom);
        for (int i = first; i <= last; i++) {
            // This stub draws each item as its text from getItemText, faded by distance from the
            // middle band. The kankan wheel lays out the views its adapter returns for the items
            // and draws them with shadows at the top and bottom.
            CharSequence text = viewAdapter.getItemText(i);
            if (TextUtils.isEmpty(text)) continue;
            float y = centerY + (i * itemHeight - position);
            float distance = Math.min(1f, Math.abs(y - centerY) / halfHeight);
            textPaint.setColor(i == middleItem ? COLOR_CURRENT_TEXT : COLOR_OTHER_TEXT);
            textPaint.setAlpha((int) (255 * Math.max(0.15f, 1f - 0.85f * distance)));
            canvas.drawText(text, 0, text.length(), centerX, y + textOffset, textPaint);
        }
        canvas.restore();
    }
}
