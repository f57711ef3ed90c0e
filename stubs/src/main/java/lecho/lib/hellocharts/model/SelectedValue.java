// Stand-in for hellocharts (lecho.lib.hellocharts): only the members etchetag calls.
package lecho.lib.hellocharts.model;

/**
 * Which value of a chart is selected: a line and a point index on it.
 */
public class SelectedValue {

    public enum SelectedValueType {
        LINE
    }

    private final int firstIndex;
    private final int secondIndex;
    private final SelectedValueType type;

    public SelectedValue(int firstIndex, int secondIndex, SelectedValueType type) {
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
        this.type = type;
    }

    /** Index of the line. */
    public int getFirstIndex() {
        return firstIndex;
    }

    /** Index of the point on the line. */
    public int getSecondIndex() {
        return secondIndex;
    }
}
