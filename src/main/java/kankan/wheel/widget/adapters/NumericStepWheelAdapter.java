package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Numeric Wheel adapter.
 */
public class NumericStepWheelAdapter extends AbstractWheelTextAdapter {

	/** The default min value */
	private static final int DEFAULT_MIN_VALUE = 0;
	private static final int DEFAULT_STEP_VALUE = 1;

	/**
	 * The default max value
	 * 
	 */
	public static final int DEFAULT_MAX_VALUE = 9;

	// Values
	private int minValue;
	private int maxValue;
	private int stepValue;

	// format
	private String format;

	/**
	 * Constructor
	 */
	public NumericStepWheelAdapter(Context context) {
		this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE,
				DEFAULT_STEP_VALUE);
	}

	/**
	 * Constructor
	 */
	public NumericStepWheelAdapter(Context context, int minValue, int maxValue,
			int stepValue) {
		this(context, minValue, maxValue, stepValue, null);
	}

	/**
	 * Constructor
	 * 
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 * @param format
	 *            the format string
	 */
	public NumericStepWheelAdapter(Context context, int minValue, int maxValue,
			int stepValue, String format) {
		super(context);

		// The step is at least 1, so the modulo and division below never divide by zero.
		this.stepValue = Math.max(1, stepValue);
		// On doit faire en sorte d'arrondir le minvalue au multiple de step
		// supérieur
		if (minValue % this.stepValue == 0) {
			this.minValue = minValue;
		} else {
			// For example, min 3, max 17 and step 5 give min 5, max 15, and the items 5, 10 and
			// 15.
			this.minValue = minValue - (minValue % this.stepValue)
					+ (minValue % this.stepValue > 0 ? this.stepValue : 0);
		}
		// arrondir le maxvalue au multiple de step inférieur:
		this.maxValue = maxValue - (maxValue % this.stepValue)
				- (maxValue % this.stepValue < 0 ? this.stepValue : 0);
		this.format = format;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + (stepValue * index);
			return format != null ? String.format(format, value) : Integer
					.toString(value);
		}
		return null;
	}

	public int getValueOfItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return minValue + (stepValue * index);
		}
		// An out-of-range index returns 0, which cannot be told apart from an item whose value is
		// 0.
		return 0;
	}

	@Override
	public int getItemsCount() {
		// If rounding leaves min above max, the count is 0. For example, min 6, max 9 and step 5
		// round to 10 and 5.
		return ((maxValue - minValue) / stepValue) + 1;
	}

}
