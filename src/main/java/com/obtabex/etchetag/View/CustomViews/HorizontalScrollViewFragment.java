package com.obtabex.etchetag.View.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * <p>HorizontalScrollViewFragment class.</p>
 */
public class HorizontalScrollViewFragment extends HorizontalScrollView
{
    private boolean scrollToMax = false;
    private int lastHorizontalScrollRange = 0;
    private boolean scrollEnabled = true;

    /**
     * <p>Constructor for HorizontalScrollViewFragment.</p>
     *
     * @param context a {@link android.content.Context} object.
     */
    public HorizontalScrollViewFragment(Context context)
    {
        super(context);
    }

    /**
     * <p>Constructor for HorizontalScrollViewFragment.</p>
     *
     * @param context a {@link android.content.Context} object.
     * @param attrs a {@link android.util.AttributeSet} object.
     */
    public HorizontalScrollViewFragment(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * <p>Constructor for HorizontalScrollViewFragment.</p>
     *
     * @param context a {@link android.content.Context} object.
     * @param attrs a {@link android.util.AttributeSet} object.
     * @param defStyle a int.
     */
    public HorizontalScrollViewFragment(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * <p>Scrolls to the right end, also after the next layout that widens the content.</p>
     */
    public void scrollToMax(boolean scrollEnabled)
    {
    	this.scrollEnabled = scrollEnabled;

        // Space left on the right is range minus extent minus offset. Example: range 1200, extent
        // 400 and offset 500 leave 300, so the scroll goes to 1200 - 400 = 800.
        int rightSpaceAvailable = computeHorizontalScrollRange() - computeHorizontalScrollExtent() - computeHorizontalScrollOffset();
        if (rightSpaceAvailable > 0)
            smoothScrollTo(computeHorizontalScrollRange() - computeHorizontalScrollExtent(), 0);
        // The flag is set even when no scroll happened now, so the next layout that widens the
        // content still scrolls to the end.
        scrollToMax = true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // When scrolling is disabled, touches are never intercepted and stay with the children.
        return super.onInterceptTouchEvent(ev) && scrollEnabled;
    }


    /** {@inheritDoc} */
    @Override
    protected void onLayout (boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        int currentHorizontalScrollRange = computeHorizontalScrollRange();

        // This fires only when the range grew since the previous layout. The flag is cleared, so
        // each scrollToMax call yields at most one scroll here.
        if (scrollToMax && currentHorizontalScrollRange > lastHorizontalScrollRange)
        {
            int horizontalScrollExtent = computeHorizontalScrollExtent();

            scrollToMax = false;
            smoothScrollTo(currentHorizontalScrollRange - horizontalScrollExtent, 0);
        }

        // The range is recorded on every layout, including those that do not scroll, so growth is
        // always measured from the last layout.
        lastHorizontalScrollRange = currentHorizontalScrollRange;
    }
}
