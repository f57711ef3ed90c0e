package com.obtabex.etchetag.Utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Limits a decimal entry to a number of digits before and after the decimal point. The check is
 * made on the text the field would hold once the change is applied.
 */
public class DecimalDigitsInputFilter implements InputFilter {
    private static final int DEFAULT_DIGITS_BEFORE_ZERO = 10;
    private static final int DEFAULT_DIGITS_AFTER_ZERO = 2;

    Pattern mPattern;

    public DecimalDigitsInputFilter() {
        this(DEFAULT_DIGITS_BEFORE_ZERO, DEFAULT_DIGITS_AFTER_ZERO);
    }

    public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {

        mPattern = Pattern.compile("[0-9]{0," + digitsBeforeZero + "}+((\\.[0-9]{0," + digitsAfterZero + "})?)||(\\.)?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        Matcher matcher = mPattern.matcher(result);
        if (!matcher.matches())
            return "";
        return null;
    }
}
