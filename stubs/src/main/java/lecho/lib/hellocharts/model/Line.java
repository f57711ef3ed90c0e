// Stand-in for hellocharts (lecho.lib.hellocharts): only the members etchetag calls.
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;

/**
 * A line of a line chart: its points, colour, the colour of the area under it when filled and the
 * darker colour of its selected point, and how its value labels are shown.
 */
public class Line {

    private static final int DEFAULT_COLOR = 0xFF33B5E5;

    private List<PointValue> values;
    private int color = DEFAULT_COLOR;
    private int filledColor = DEFAULT_COLOR;
    private int darkenColor = 0xFF0099CC;
    private boolean cubic = false;
    private boolean filled = false;
    private boolean hasLabelsOnlyForSelected = false;
    private SimpleLineChartValueFormatter formatter = new SimpleLineChartValueFormatter(0);

    public Line(List<PointValue> values) {
        this.values = values == null ? new ArrayList<PointValue>() : values;
    }

    public List<PointValue> getValues() {
        return values;
    }

    /**
     * Only the colour changes here. In hellocharts, setting the colour also derives a darker
     * selected-point colour from it, while this stub leaves darkenColor as it was.
     */
    public Line setColor(int color) {
        this.color = color;
        return this;
    }

    public int getColor() {
        return color;
    }

    public Line setFilledColor(int filledColor) {
        this.filledColor = filledColor;
        return this;
    }

    public int getFilledColor() {
        return filledColor;
    }

    public Line setDarkenColor(int darkenColor) {
        this.darkenColor = darkenColor;
        return this;
    }

    public int getDarkenColor() {
        return darkenColor;
    }

    public Line setCubic(boolean cubic) {
        this.cubic = cubic;
        return this;
    }

    public boolean isCubic() {
        return cubic;
    }

    public Line setFilled(boolean filled) {
        this.filled = filled;
        return this;
    }

    public boolean isFilled() {
        return filled;
    }

    public Line setHasLabelsOnlyForSelected(boolean hasLabelsOnlyForSelected) {
        this.hasLabelsOnlyForSelected = hasLabelsOnlyForSelected;
        return this;
    }

    public boolean hasLabelsOnlyForSelected() {
        return hasLabelsOnlyForSelected;
    }

    public Line setFormatter(SimpleLineChartValueFormatter formatter) {
        this.formatter = formatter == null ? new SimpleLineChartValueFormatter(0) : formatter;
        return this;
    }

    public SimpleLineChartValueFormatter getFormatter() {
        return formatter;
    }
}
