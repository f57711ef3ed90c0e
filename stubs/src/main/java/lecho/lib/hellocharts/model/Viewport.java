// Stand-in for hellocharts (lecho.lib.hellocharts): only the members etchetag calls.
package lecho.lib.hellocharts.model;

/**
 * A rectangle of the chart in chart units: left/right on the x axis, top (the higher value) and
 * bottom on the y axis.
 */
public class Viewport {

    public float left;
    public float top;
    public float right;
    public float bottom;

    public Viewport() {
    }

    public Viewport(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public Viewport(Viewport viewport) {
        if (viewport != null) {
            this.left = viewport.left;
            this.top = viewport.top;
            this.right = viewport.right;
            this.bottom = viewport.bottom;
        }
    }

    public float width() {
        return right - left;
    }

    public float height() {
        return top - bottom;
    }
}
