package com.obtabex.etchetag.View.CustomViews;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * <p>Abstract IHomeButton class.</p>
 */
public abstract class IHomeButton extends RelativeLayout implements View.OnClickListener
{
    /**
     * <p>Constructor for IHomeButton.</p>
     *
     * @param context a {@link android.content.Context} object.
     */
    public IHomeButton(Context context)
    {
        // Only a Context constructor is provided. A subclass inflated from XML must add its own
        // (Context, AttributeSet) constructor and can pass only the context up.
        super(context);
    }

    /**
     * <p>Abstract setDoubleWidth method.</p>
     */
    public abstract void setDoubleWidth(boolean doubleWidth);

    /**
     * <p>Abstract configueForSlidingMenu method.</p>
     *
     * @param configureSlidingMenu a boolean.
     */
    public abstract void configueForSlidingMenu(boolean configureSlidingMenu);
}
