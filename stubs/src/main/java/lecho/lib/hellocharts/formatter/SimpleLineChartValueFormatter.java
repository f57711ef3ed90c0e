// Stand-in for hellocharts (lecho.lib.hellocharts): only the members etchetag calls.
package lecho.lib.hellocharts.formatter;

import lecho.lib.hellocharts.model.PointValue;

/**
 * Writes the label of a line's point: its y value with a fixed number of decimal digits.
 */
public class SimpleLineChartValueFormatter {

    private final ValueFormatterHelper valueFormatterHelper = new ValueFormatterHelper();

    public SimpleLineChartValueFormatter(int decimalDigitsNumber) {
        valueFormatterHelper.determineDecimalSeparator();
        valueFormatterHelper.setDecimalDigitsNumber(decimalDigitsNumber);
    }

    /** Writes the label into the end of the buffer and returns its length. */
    public int formatChartValue(char[] formattedValue, PointValue value) {
        return valueFormatterHelper.formatFloatValueWithPrependedAndAppendedText(formattedValue, value.getY(), 0);
    }
}
