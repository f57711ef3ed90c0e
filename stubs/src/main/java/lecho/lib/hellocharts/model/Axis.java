// Stand-in for hellocharts (lecho.lib.hellocharts): only the members etchetag calls.
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.formatter.SimpleAxisValueFormatter;

/**
 * An axis of a chart: its labelled values (none: the chart picks evenly spaced ones), the label
 * formatter and look, and whether grid lines (plain or dashed) are drawn across the chart at its
 * values.
 */
public class Axis {

    private static final int DEFAULT_TEXT_COLOR = 0xFF9E9E9E;
    private static final int DEFAULT_MAX_LABEL_CHARS = 4;

    private List<AxisValue> values = new ArrayList<>();
    private SimpleAxisValueFormatter formatter = new SimpleAxisValueFormatter();
    private boolean hasTiltedLabels = false;
    private int maxLabelChars = DEFAULT_MAX_LABEL_CHARS;
    private int textColor = DEFAULT_TEXT_COLOR;
    private boolean hasLines = false;
    private boolean isDashLines = false;

    public Axis() {
    }

    public Axis setValues(List<AxisValue> values) {
        this.values = values == null ? new ArrayList<AxisValue>() : values;
        return this;
    }

    public List<AxisValue> getValues() {
        return values;
    }

    public Axis setFormatter(SimpleAxisValueFormatter formatter) {
        this.formatter = formatter == null ? new SimpleAxisValueFormatter() : formatter;
        return this;
    }

    public SimpleAxisValueFormatter getFormatter() {
        return formatter;
    }

    public Axis setHasTiltedLabels(boolean hasTiltedLabels) {
        this.hasTiltedLabels = hasTiltedLabels;
        return this;
    }

    public boolean hasTiltedLabels() {
        return hasTiltedLabels;
    }

    public Axis setMaxLabelChars(int maxLabelChars) {
        this.maxLabelChars = Math.max(0, Math.min(32, maxLabelChars));
        return this;
    }

    public int getMaxLabelChars() {
        return maxLabelChars;
    }

    /**
     * In this stub the chart view also colours the axis grid lines from this text colour, at alpha
     * 90. Hellocharts colours them from the axis's own line colour instead.
     */
    public Axis setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public int getTextColor() {
        return textColor;
    }

    public Axis setHasLines(boolean hasLines) {
        this.hasLines = hasLines;
        return this;
    }

    public boolean hasLines() {
        return hasLines;
    }

    public Axis setIsDashLines(boolean isDashLines) {
        this.isDashLines = isDashLines;
        return this;
    }

    public boolean isDashLines() {
        return isDashLines;
    }
}
