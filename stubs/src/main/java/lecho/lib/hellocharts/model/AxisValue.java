// Stand-in for hellocharts (lecho.lib.hellocharts): only the members etchetag calls.
package lecho.lib.hellocharts.model;

/**
 * A labelled position on an axis, in chart units.
 */
public class AxisValue {

    private final float value;

    public AxisValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
