// Stand-in for hellocharts (lecho.lib.hellocharts): only the members etchetag calls.
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.model.Viewport;

/**
 * A line chart: the lines of its data drawn in the current viewport, the bottom and left axes
 * with their labels and grid lines, and the selected point with its value label. A touch on (or
 * near) a point selects it and tells the listener; a touch away from the points clears the
 * selection. The chart does not zoom or scroll: it always shows the current viewport.
 */
public class LineChartView extends View {

    private static final int LABEL_BUFFER_SIZE = 64;
    private static final int AUTO_AXIS_VALUES = 5;
    private static final int FILL_ALPHA = 64;

    private LineChartData data = new LineChartData();
    private Viewport maximumViewport = new Viewport(0, 1, 1, 0);
    private Viewport currentViewport = new Viewport(0, 1, 1, 0);
    private boolean interactive = true;
    private boolean zoomEnabled = true;
    private boolean valueSelectionEnabled = false;
    private LineChartOnValueSelectListener onValueTouchListener;
    private SelectedValue selectedValue;

    private final float density;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF contentRect = new RectF();
    private final char[] labelBuffer = new char[LABEL_BUFFER_SIZE];

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3 * density);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStyle(Paint.Style.FILL);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(Math.max(1f, density));
        labelPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    // ---------------------------------------------------------------- members used by the app

    /** Shows the data; the maximum and current viewports become the bounds of its points. */
    public void setLineChartData(LineChartData data) {
        this.data = data == null ? new LineChartData() : data;
        selectedValue = null;
        maximumViewport = computeDataBounds();
        currentViewport = new Viewport(maximumViewport);
        invalidate();
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /** Zoom is not offered by this chart: the flag is only kept. */
    public void setZoomEnabled(boolean zoomEnabled) {
        // Hellocharts zooms a chart by pinch and double tap when this is set. Here nothing reads
        // the flag.
        this.zoomEnabled = zoomEnabled;
    }

    public Viewport getMaximumViewport() {
        return maximumViewport;
    }

    public void setMaximumViewport(Viewport viewport) {
        maximumViewport = new Viewport(viewport);
        invalidate();
    }

    public void setCurrentViewport(Viewport viewport) {
        // The given viewport is kept as it is, even outside the maximum viewport. Hellocharts
        // instead clamps the current viewport to the maximum one.
        currentViewport = new Viewport(viewport);
        invalidate();
    }

    public void setOnValueTouchListener(LineChartOnValueSelectListener listener) {
        onValueTouchListener = listener;
    }

    /** Enabled, a touched point stays selected after the touch; otherwise only while touched. */
    public void setValueSelectionEnabled(boolean enabled) {
        valueSelectionEnabled = enabled;
    }

    /** Selects a point (without telling the listener); an index that names no point is ignored. */
    public void selectValue(SelectedValue value) {
        // Hellocharts' selectValue goes on to call the value-select listener after selecting. Here
        // the listener hears nothing, so code that waits for onValueSelected after this call gets
        // no call.
        if (value == null || getPoint(value.getFirstIndex(), value.getSecondIndex()) == null) return;
        selectedValue = value;
        invalidate();
    }

    // ---------------------------------------------------------------- data

    private PointValue getPoint(int lineIndex, int pointIndex) {
        List<Line> lines = data.getLines();
        if (lineIndex < 0 || lineIndex >= lines.size()) return null;
        List<PointValue> values = lines.get(lineIndex).getValues();
        if (pointIndex < 0 || pointIndex >= values.size()) return null;
        return values.get(pointIndex);
    }

    private Viewport computeDataBounds() {
        float left = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = Float.MAX_VALUE, top = -Float.MAX_VALUE;
        for (Line line : data.getLines()) {
            for (PointValue value : line.getValues()) {
                left = Math.min(left, value.getX());
                right = Math.max(right, value.getX());
                bottom = Math.min(bottom, value.getY());
                top = Math.max(top, value.getY());
            }
        }
        if (left > right) return new Viewport(0, 1, 1, 0);
        if (left == right) {
            left -= 1;
            right += 1;
        }
        if (bottom == top) {
            bottom -= 1;
            top += 1;
        }
        return new Viewport(left, top, right, bottom);
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!interactive) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                SelectedValue touched = findTouchedValue(event.getX(), event.getY());
                if (touched != null) {
                    selectedValue = touched;
                    invalidate();
                    if (onValueTouchListener != null) {
                        onValueTouchListener.onValueSelected(touched.getFirstIndex(), touched.getSecondIndex(),
                                getPoint(touched.getFirstIndex(), touched.getSecondIndex()));
                    }
                } else if (selectedValue != null) {
                    clearSelection();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (!valueSelectionEnabled && selectedValue != null) clearSelection();
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (!valueSelectionEnabled && selectedValue != null) clearSelection();
                return true;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void clearSelection() {
        selectedValue = null;
        invalidate();
        if (onValueTouchListener != null) onValueTouchListener.onValueDeselected();
    }

    /** Nearest point within reach of the finger, or null. */
    private SelectedValue findTouchedValue(float x, float y) {
        computeContentRect();
        float reach = 24 * density;
        float best = reach * reach;
        SelectedValue found = null;
        List<Line> lines = data.getLines();
        for (int l = 0; l < lines.size(); l++) {
            List<PointValue> values = lines.get(l).getValues();
            for (int i = 0; i < values.size(); i++) {
                float dx = toScreenX(values.get(i).getX()) - x;
                float dy = toScreenY(values.get(i).getY()) - y;
                float distance = dx * dx + dy * dy;
                if (distance <= best) {
                    best = distance;
                    found = new SelectedValue(l, i, SelectedValue.SelectedValueType.LINE);
                }
            }
        }
        return found;
    }

    // ---------------------------------------------------------------- drawing

    private float toScreenX(float x) {
        float width = currentViewport.width() == 0 ? 1 : currentViewport.width();
        return contentRect.left + (x - currentViewport.left) / width * contentRect.width();
    }

    private float toScreenY(float y) {
        float height = currentViewport.height() == 0 ? 1 : currentViewport.height();
        return contentRect.bottom - (y - currentViewport.bottom) / height * contentRect.height();
    }

    private void computeContentRect() {
        float margin = 8 * density;
        float charWidth = labelPaint.measureText("0");
        float textHeight = labelPaint.descent() - labelPaint.ascent();
        float left = getPaddingLeft() + margin;
        float bottom = getHeight() - getPaddingBottom() - margin;
        Axis axisY = data.getAxisYLeft();
        if (axisY != null) left += axisY.getMaxLabelChars() * charWidth + margin;
        Axis axisX = data.getAxisXBottom();
        if (axisX != null) {
            if (axisX.hasTiltedLabels()) {
                bottom -= (axisX.getMaxLabelChars() * charWidth + textHeight) * 0.7071f + margin;
            } else {
                bottom -= textHeight + margin;
            }
        }
        float top = getPaddingTop() + margin + textHeight / 2;
        float right = getWidth() - getPaddingRight() - margin - charWidth;
        contentRect.set(left, top, Math.max(left + 1, right), Math.max(top + 1, bottom));
    }

    /** Values shown on an axis: its own, or evenly spaced round values over the range. */
    private List<Float> axisPositions(Axis axis, float min, float max, int[] autoDigits) {
        List<Float> positions = new ArrayList<>();
        if (!axis.getValues().isEmpty()) {
            for (AxisValue value : axis.getValues()) positions.add(value.getValue());
            return positions;
        }
        float range = max - min;
        if (range <= 0) return positions;
        double rawStep = range / AUTO_AXIS_VALUES;
        int exponent = (int) Math.floor(Math.log10(rawStep));
        BigDecimal step = BigDecimal.ONE.scaleByPowerOfTen(exponent);
        for (String multiple : new String[]{"1", "2", "2.5", "5", "10"}) {
            step = new BigDecimal(multiple).scaleByPowerOfTen(exponent);
            if (step.doubleValue() >= rawStep) break;
        }
        autoDigits[0] = Math.max(0, step.stripTrailingZeros().scale());
        double stepValue = step.doubleValue();
        for (double v = Math.ceil(min / stepValue) * stepValue; v <= max + stepValue * 1e-6; v += stepValue) positions.add((float) v);
        return positions;
    }

    private String axisLabel(Axis axis, float value, boolean manual, int autoDigits) {
        int length;
        if (manual) {
            length = axis.getFormatter().formatValueForManualAxis(labelBuffer, new AxisValue(value));
        } else {
            length = axis.getFormatter().formatValueForAutoGeneratedAxis(labelBuffer, value, autoDigits);
        }
        return new String(labelBuffer, labelBuffer.length - length, length);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        computeContentRect();
        float textHeight = labelPaint.descent() - labelPaint.ascent();
        float margin = 8 * density;

        Axis axisX = data.getAxisXBottom();
        if (axisX != null) {
            int[] autoDigits = {0};
            boolean manual = !axisX.getValues().isEmpty();
            List<Float> positions = axisPositions(axisX, currentViewport.left, currentViewport.right, autoDigits);
            labelPaint.setColor(axisX.getTextColor());
            setGridPaint(axisX);
            for (float value : positions) {
                float x = toScreenX(value);
                if (x < contentRect.left - 1 || x > contentRect.right + 1) continue;
                if (axisX.hasLines()) drawGridLine(canvas, x, contentRect.top, x, contentRect.bottom);
                String label = axisLabel(axisX, value, manual, autoDigits[0]);
                if (axisX.hasTiltedLabels()) {
                    canvas.save();
                    canvas.rotate(-45, x, contentRect.bottom + margin);
                    labelPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(label, x, contentRect.bottom + margin - labelPaint.ascent() / 2, labelPaint);
                    canvas.restore();
                } else {
                    labelPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(label, x, contentRect.bottom + margin - labelPaint.ascent(), labelPaint);
                }
            }
        }

        Axis axisY = data.getAxisYLeft();
        if (axisY != null) {
            int[] autoDigits = {0};
            boolean manual = !axisY.getValues().isEmpty();
            List<Float> positions = axisPositions(axisY, currentViewport.bottom, currentViewport.top, autoDigits);
            labelPaint.setColor(axisY.getTextColor());
            labelPaint.setTextAlign(Paint.Align.RIGHT);
            setGridPaint(axisY);
            for (float value : positions) {
                float y = toScreenY(value);
                if (y < contentRect.top - 1 || y > contentRect.bottom + 1) continue;
                if (axisY.hasLines()) drawGridLine(canvas, contentRect.left, y, contentRect.right, y);
                canvas.drawText(axisLabel(axisY, value, manual, autoDigits[0]), contentRect.left - margin,
                        y + textHeight / 2 - labelPaint.descent(), labelPaint);
            }
        }

        canvas.save();
        canvas.clipRect(contentRect.left - 8 * density, contentRect.top - 8 * density,
                contentRect.right + 8 * density, contentRect.bottom + 8 * density);
        List<Line> lines = data.getLines();
        for (Line line : lines) drawLine(canvas, line);
        canvas.restore();

        if (selectedValue != null) drawSelection(canvas);
    }

    private void setGridPaint(Axis axis) {
        int color = axis.getTextColor();
        // Grid lines take the axis text colour at alpha 90. Hellocharts draws them in the axis's
        // separate line colour.
        gridPaint.setColor(Color.argb(90, Color.red(color), Color.green(color), Color.blue(color)));
        gridPaint.setPathEffect(axis.isDashLines() ? new DashPathEffect(new float[]{6 * density, 4 * density}, 0) : null);
    }

    private void drawGridLine(Canvas canvas, float x1, float y1, float x2, float y2) {
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        canvas.drawPath(path, gridPaint);
    }

    private void drawLine(Canvas canvas, Line line) {
        List<PointValue> values = line.getValues();
        if (values.isEmpty()) return;
        Path path = new Path();
        float firstX = 0, lastX = 0, previousX = 0, previousY = 0;
        for (int i = 0; i < values.size(); i++) {
            float x = toScreenX(values.get(i).getX());
            float y = toScreenY(values.get(i).getY());
            if (i == 0) {
                path.moveTo(x, y);
                firstX = x;
            } else if (line.isCubic()) {
                // Both control points sit level with their end points, a third of the way along
                // dx. Hellocharts instead bends smooth lines using the neighbouring points on each
                // side, so curves differ in shape.
                float dx = (x - previousX) / 3;
                path.cubicTo(previousX + dx, previousY, x - dx, y, x, y);
            } else {
                path.lineTo(x, y);
            }
            previousX = x;
            previousY = y;
            lastX = x;
        }
        if (line.isFilled() && values.size() > 1) {
            Path area = new Path(path);
            // The area is closed down to the bottom of the content rectangle. Hellocharts fills
            // down to the chart's base value, 0 by default, clamped into the content rectangle.
            area.lineTo(lastX, contentRect.bottom);
            area.lineTo(firstX, contentRect.bottom);
            area.close();
            int color = line.getFilledColor();
            fillPaint.setColor(Color.argb(FILL_ALPHA, Color.red(color), Color.green(color), Color.blue(color)));
            canvas.drawPath(area, fillPaint);
        }
        linePaint.setColor(line.getColor());
        canvas.drawPath(path, linePaint);
        fillPaint.setColor(line.getColor());
        for (PointValue value : values) {
            canvas.drawCircle(toScreenX(value.getX()), toScreenY(value.getY()), 4 * density, fillPaint);
        }
    }

    private void drawSelection(Canvas canvas) {
        PointValue value = getPoint(selectedValue.getFirstIndex(), selectedValue.getSecondIndex());
        if (value == null) return;
        Line line = data.getLines().get(selectedValue.getFirstIndex());
        float x = toScreenX(value.getX());
        float y = toScreenY(value.getY());
        fillPaint.setColor(line.getDarkenColor());
        canvas.drawCircle(x, y, 7 * density, fillPaint);

        // The label is drawn for every selected point, whatever hasLabelsOnlyForSelected holds.
        // Hellocharts draws it only when the line has labels or labels only for the selected
        // point.
        int length = line.getFormatter().formatChartValue(labelBuffer, value);
        String label = new String(labelBuffer, labelBuffer.length - length, length);
        float padding = 5 * density;
        float textWidth = labelPaint.measureText(label);
        float textHeight = labelPaint.descent() - labelPaint.ascent();
        float boxLeft = Math.max(0, Math.min(getWidth() - textWidth - 2 * padding, x - textWidth / 2 - padding));
        float boxBottom = y - 10 * density;
        if (boxBottom - textHeight - 2 * padding < 0) boxBottom = y + 10 * density + textHeight + 2 * padding;
        RectF box = new RectF(boxLeft, boxBottom - textHeight - 2 * padding, boxLeft + textWidth + 2 * padding, boxBottom);
        canvas.drawRoundRect(box, 3 * density, 3 * density, fillPaint);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(label, box.left + padding, box.bottom - padding - labelPaint.descent(), labelPaint);
    }
}
