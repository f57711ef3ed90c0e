// Stand-in for com.poovam pinedittextfield LinePinField: only the members etchetag calls.
package com.poovam.pinedittextfield;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obtabex.etchetag.R;

/**
 * An EditText for a code of a fixed number of digits (attribute noOfFields, 4 by default): each
 * digit is drawn above its own line, the line of the digit to type next is highlighted. When the
 * last digit is typed the OnTextCompleteListener is called; if it returns true the soft keyboard
 * is closed.
 */
public class LinePinField extends EditText {

    /** Called once all the fields are filled; returns true to close the soft keyboard. */
    public interface OnTextCompleteListener {
        boolean onTextComplete(String enteredText);
    }

    /**
     * The gap, line thickness and both line colours are fixed in this stub, unlike the library,
     * which reads them from layout attributes such as distanceInBetween, lineThickness, fieldColor
     * and highlightColor; here only noOfFields is read from the layout.
     */
    private static final int DEFAULT_NO_OF_FIELDS = 4;
    private static final int FIELD_WIDTH_DP = 40;
    private static final int FIELD_GAP_DP = 12;
    private static final int LINE_THICKNESS_DP = 2;
    private static final int COLOR_LINE = 0xFF9E9E9E;
    private static final int COLOR_HIGHLIGHT = 0xFF3F51B5;
    private static final char MASK_CHAR = '\u25CF';

    private int noOfFields = DEFAULT_NO_OF_FIELDS;
    private OnTextCompleteListener onTextCompleteListener;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint digitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LinePinField(Context context) {
        this(context, null);
    }

    public LinePinField(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public LinePinField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinePinField, defStyleAttr, 0);
            noOfFields = Math.max(1, a.getInt(R.styleable.LinePinField_noOfFields, DEFAULT_NO_OF_FIELDS));
            a.recycle();
        }
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStrokeWidth(LINE_THICKNESS_DP * density);
        digitPaint.setTextAlign(Paint.Align.CENTER);

        setFilters(new InputFilter[]{new InputFilter.LengthFilter(noOfFields)});
        if ((getInputType() & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_NUMBER) {
            setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        setBackground(null);
        setCursorVisible(false);
        setLongClickable(false);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == noOfFields && onTextCompleteListener != null
                        && onTextCompleteListener.onTextComplete(s.toString())) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) imm.hideSoftInputFromWindow(getWindowToken(), 0);
                }
            }
        });
    }

    public void setOnTextCompleteListener(OnTextCompleteListener listener) {
        this.onTextCompleteListener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // Digits are typed and erased at the end only.
        CharSequence text = getText();
        if (text != null && (selStart != text.length() || selEnd != text.length())) {
            setSelection(text.length());
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        digitPaint.setTextSize(getTextSize());
        Paint.FontMetrics metrics = digitPaint.getFontMetrics();
        int desiredWidth = (int) (noOfFields * FIELD_WIDTH_DP * density + (noOfFields - 1) * FIELD_GAP_DP * density)
                + getPaddingLeft() + getPaddingRight();
        int desiredHeight = (int) Math.ceil(metrics.descent - metrics.ascent + 3 * LINE_THICKNESS_DP * density)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(desiredWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(desiredHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float left = getPaddingLeft();
        float available = getWidth() - getPaddingLeft() - getPaddingRight();
        float gap = FIELD_GAP_DP * density;
        float fieldWidth = Math.max(1f, (available - (noOfFields - 1) * gap) / noOfFields);
        float lineY = getHeight() - getPaddingBottom() - linePaint.getStrokeWidth();

        digitPaint.setTextSize(getTextSize());
        digitPaint.setColor(getCurrentTextColor());
        Paint.FontMetrics metrics = digitPaint.getFontMetrics();
        float baseline = lineY - linePaint.getStrokeWidth() - metrics.descent;

        CharSequence text = getText();
        int length = text == null ? 0 : text.length();
        boolean masked = isPasswordInput();

        for (int i = 0; i < noOfFields; i++) {
            float x = left + i * (fieldWidth + gap);
            boolean highlighted = hasFocus() && (i == length || (length == noOfFields && i == noOfFields - 1));
            linePaint.setColor(highlighted ? COLOR_HIGHLIGHT : COLOR_LINE);
            canvas.drawLine(x, lineY, x + fieldWidth, lineY, linePaint);
            if (i < length) {
                String digit = masked ? String.valueOf(MASK_CHAR) : String.valueOf(text.charAt(i));
                canvas.drawText(digit, x + fieldWidth / 2f, baseline, digitPaint);
            }
        }
    }

    private boolean isPasswordInput() {
        int variation = getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return variation == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
}
