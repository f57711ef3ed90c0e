/*
 * Feeds a numeric wheel whose items are multiples of a step, from 0 up to maxValue rounded down to
 * a multiple of that step.
 */
package com.obtabex.etchetag.View.Adapters;

import android.content.Context;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class WheelDistanceAdapter extends NumericWheelAdapter {
    private final int step;

    public WheelDistanceAdapter(final Context context, final int maxValue, final int step) {
        // Integer division: with maxValue 1020 and step 50 the indices run 0 to 20 and the last
        // value shown is 1000. A step of 0 throws ArithmeticException.
        super(context, 0, maxValue / step);
        this.step = step;
    }

    @Override
    public CharSequence getItemText(final int index) {
        if (index >= 0 && index < getItemsCount()) {
            final int itemValue = step * index;
            return Integer.toString(itemValue);
        }
        return null;
    }
}
