// Stand-in for hellocharts (lecho.lib.hellocharts): only the members etchetag calls.
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What a LineChartView shows: its lines, and its bottom and left axes (none: no labels there).
 */
public class LineChartData {

    private List<Line> lines = new ArrayList<>();
    private Axis axisXBottom;
    private Axis axisYLeft;

    public LineChartData() {
    }

    public LineChartData setLines(List<Line> lines) {
        this.lines = lines == null ? new ArrayList<Line>() : lines;
        return this;
    }

    public List<Line> getLines() {
        return lines;
    }

    public LineChartData setAxisXBottom(Axis axis) {
        this.axisXBottom = axis;
        return this;
    }

    public Axis getAxisXBottom() {
        return axisXBottom;
    }

    public LineChartData setAxisYLeft(Axis axis) {
        this.axisYLeft = axis;
        return this;
    }

    public Axis getAxisYLeft() {
        return axisYLeft;
    }
}
