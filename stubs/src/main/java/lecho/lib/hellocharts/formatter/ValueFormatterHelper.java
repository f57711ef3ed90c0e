// Stand-in for hellocharts (lecho.lib.hellocharts): only the members etchetag calls.
package lecho.lib.hellocharts.formatter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;

/**
 * Writes a number as text into the end of a char buffer: prepended text, the number with its
 * decimal digits and decimal separator, appended text.
 */
public class ValueFormatterHelper {

    /** Decimal digits not set: the caller's default is used. */
    private static final int DIGITS_UNSET = -1;

    private int decimalDigitsNumber = DIGITS_UNSET;
    private char[] appendedText = new char[0];
    private char[] prependedText = new char[0];
    private char decimalSeparator = '.';

    public ValueFormatterHelper() {
    }

    /** Takes the decimal separator of the default locale. */
    public void determineDecimalSeparator() {
        decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
    }

    public ValueFormatterHelper setDecimalDigitsNumber(int decimalDigitsNumber) {
        this.decimalDigitsNumber = decimalDigitsNumber;
        return this;
    }

    public char[] getAppendedText() {
        return appendedText;
    }

    public ValueFormatterHelper setAppendedText(char[] appendedText) {
        this.appendedText = appendedText == null ? new char[0] : appendedText;
        return this;
    }

    public char[] getPrependedText() {
        return prependedText;
    }

    public ValueFormatterHelper setPrependedText(char[] prependedText) {
        this.prependedText = prependedText == null ? new char[0] : prependedText;
        return this;
    }

    public ValueFormatterHelper setDecimalSeparator(char decimalSeparator) {
        this.decimalSeparator = decimalSeparator;
        return this;
    }

    /**
     * Writes the value right-aligned into the end of the buffer (its digits: the ones set, else
     * defaultDigits) and returns the number of chars written.
     */
    public int formatFloatValueWithPrependedAndAppendedText(char[] formattedValue, float value, int defaultDigits) {
        int digits = decimalDigitsNumber != DIGITS_UNSET ? decimalDigitsNumber : defaultDigits;
        String number;
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            number = String.valueOf(value);
        } else {
            number = new BigDecimal(Float.toString(value)).setScale(Math.max(0, digits), RoundingMode.HALF_UP).toPlainString();
            if (number.startsWith("-") && new BigDecimal(number).signum() == 0) number = number.substring(1);
            number = number.replace('.', decimalSeparator);
        }
        String text = new String(prependedText) + number + new String(appendedText);
        int length = Math.min(text.length(), formattedValue.length);
        text.getChars(0, length, formattedValue, formattedValue.length - length);
        return length;
    }
}
