// Stand-in for kankan.wheel (Android wheel widget): only the members etchetag calls.
package kankan.wheel.widget.adapters;

/**
 * Items shown by a WheelView: their number and the text drawn for each of them.
 */
public interface WheelViewAdapter {
    int getItemsCount();

    CharSequence getItemText(int index);
}
