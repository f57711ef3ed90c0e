package com.obtabex.etchetag.View;

/**
 * This interface should be implemented by any fragment that wants to implement the menu filter
 * It's used by the activity of the calling Fragment to send filtering information
 *
 */
public interface FilterableFragment {
    /**
     * Receives the selected filter code and the trajet display flag.
     */
    public void setFilter(int filter, boolean showTrajet);

    public void onResume();
}
