// Stand-in for kankan.wheel (Android wheel widget): only the members etchetag calls.
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Base of the text adapters: subclasses give the item count and the text of each item; the wheel
 * draws that text at the adapter's text size (in sp).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    private static final int DEFAULT_TEXT_SIZE = 24;

    protected final Context context;
    private int textSize = DEFAULT_TEXT_SIZE;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    @Override
    public abstract CharSequence getItemText(int index);

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /** Text size in sp, read by the wheel when it draws. */
    public int getTextSize() {
        return textSize;
    }
}
