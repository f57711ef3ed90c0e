// Stand-in for hellocharts (lecho.lib.hellocharts): only the members etchetag calls.
package lecho.lib.hellocharts.listener;

import lecho.lib.hellocharts.model.PointValue;

/**
 * Told when the user touches a point of a line chart, and when a touch leaves no point selected.
 */
public interface LineChartOnValueSelectListener {
    void onValueSelected(int lineIndex, int pointIndex, PointValue value);

    void onValueDeselected();
}
