/*
 * Shows a two-wheel number picker in an alert dialog and passes the chosen value to a listener
 * when the positive button is pressed. Callers set the range, start value, title, separator, unit
 * and mode through the setters before the dialog is created, because onCreateDialog reads those
 * fields once to build the wheel adapters and position the wheels. In decimal mode the wheels hold
 * the integer part and a stepped decimal part. In time mode they hold the quotient and remainder
 * of the value by 60. While the integer wheel scrolls, onScrollingStarted records the decimal
 * value, and onScrollingFinished swaps the decimal wheel to a narrower adapter on the first or
 * last integer item, then restores the recorded value where it still exists.
 */
package com.obtabex.etchetag.View.Dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obtabex.etchetag.R;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericStepWheelAdapter;

public class DialogNumericInput extends DialogFragment implements TextView.OnEditorActionListener, OnWheelScrollListener
{
    /**
     * Besides being the default upper bound, this value is compared in time mode: the last-item
     * remainder adapter is built only when maxValue differs from it.
     */
    private static final double DEFAULT_MAX_VALUE = 1000;
    private static final int DEFAULT_DIGIT_AFTER_SEPARATOR = 2;
    private static final String DEFAULT_SEPARATOR = ",";

	private WheelView wvPartieEntiere;
    private WheelView wvPartieDecimale;

    private TextView tvSeparateur;
    private TextView tvUnite;

    /**
     * The main decimal adapter serves middle integer items, the Min one the first integer item and
     * the Max one the last; Min and Max stay null when onCreateDialog does not build them.
     */
    private NumericStepWheelAdapter wheelAdapterPartieEntiere;
    private NumericStepWheelAdapter wheelAdapterPartieDecimale;
    private NumericStepWheelAdapter wheelAdapterPartieDecimaleMin;
    private NumericStepWheelAdapter wheelAdapterPartieDecimaleMax;

    /**
     * Holds the decimal wheel's value captured when the integer wheel starts scrolling, so it can
     * be looked up in the replacement adapter; it is reset to 0 once scrolling finishes.
     */
    private int valeurDecimale;

    /**
     * When true, the value is a whole number made of integer wheel * 60 + second wheel, and the
     * second wheel shows two-digit values.
     */
    private boolean isTime = false;

    /**
     * These flags are only stored and returned by the accessors below; nothing else in this class
     * reads them.
     */
    private boolean mHasSignature;
    private boolean mHasObligatoireSignature;

    /**
     * May stay null, in which case the positive button only closes the dialog.
     */
    private DialogNumericInputListener mListener = null;

    private double minValue = 0;
    private double maxValue = DEFAULT_MAX_VALUE;
    private double initialValue = 0;
    private String title;

    /**
     * 0 means the decimal wheel steps by 10^(digitAfterSeparator - 1), e.g. 10 for two digits.
     */
    private int decimalStep = 0;
    private int digitAfterSeparator = DEFAULT_DIGIT_AFTER_SEPARATOR;

    private String separateur;
    private String unite;

    public boolean isTime() {
        return isTime;
    }

    public void setIsTime(boolean isTime) {
        this.isTime = isTime;
    }

    public interface DialogNumericInputListener
    {
        void onDialogNumericInputPositiveClick(double value);
    }

    public void setDialogNumericInputListener(DialogNumericInputListener newListener)
    {
        mListener = newListener;
    }

	public double getMinValue() {
		return minValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public double getInitialValue() {
		return initialValue;
	}

	public void setInitialValue(double initialValue) {
		this.initialValue = initialValue;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getDecimalStep() {
		return decimalStep;
	}

	public void setDecimalStep(int decimalStep) {
        this.decimalStep = decimalStep;
	}

	public int getDigitAfterSeparator() {
		return digitAfterSeparator;
	}

	public void setDigitAfterSeparator(int digitAfterSeparator) {
        this.digitAfterSeparator = digitAfterSeparator;
	}

    public String getSeparateur() {
        return separateur;
    }

    public void setSeparateur(String separateur) {
        this.separateur = separateur;
    }

    public String getUnite() {
        return unite;
    }

    public void setUnite(String unite) {
        this.unite = unite;
    }

    @SuppressLint("InflateParams")
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Needs the fragment to be attached, since the activity supplies both the inflater and the
        // builder context.
        Activity mContext = getActivity();

        LayoutInflater inflater = mContext.getLayoutInflater();
        // Inflated without a parent because the AlertDialog supplies the container through setView
        // below.
        View v = inflater.inflate(R.layout.dialog_numeric_input, null);

        // Must run before the separator, unit and wheel setup below, which all use the fields it
        // fills.
        retrieveGraphicalElements(v);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.SimpleDialog);       

        if (TextUtils.isEmpty(title))
        	builder.setTitle(mContext.getResources().getString(R.string.dialog_numeric_input_default_title));
        else
        	builder.setTitle(title);
            
        // Add action buttons

        builder.setPositiveButton(R.string.valider,
                new Dialog.OnClickListener() {
                    // Reads the wheels at click time; AlertDialog closes the dialog after this
                    // callback.
                    public void onClick(DialogInterface dialog, int id) {
                        // Send the selected value back to the listener
                        if (mListener != null)
                            mListener.onDialogNumericInputPositiveClick(getSelectedValue());
                    }
                });              

        builder.setNegativeButton(R.string.annuler, new Dialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.setView(v);

        // Set the separator
        if (TextUtils.isEmpty(separateur)) {
            // A null or empty separator falls back to a comma.
            tvSeparateur.setText(DEFAULT_SEPARATOR);
        } else {
            tvSeparateur.setText(separateur);
        }

        // Set the decimal
        if (digitAfterSeparator > 0) {
            // Visibility depends only on digitAfterSeparator, not on isTime.
            tvSeparateur.setVisibility(View.VISIBLE);
        } else {
            tvSeparateur.setVisibility(View.GONE);
        }

        // Set the unite
        if (TextUtils.isEmpty(unite)) {
            // Cleared explicitly so a missing unit shows no text.
            tvUnite.setText("");
        } else {
            tvUnite.setText(unite);
        }

        // The initial value should be in the range of the minimum and maximum values
        if (initialValue > maxValue) {
            // The clamp writes back to the field, so getInitialValue returns the clamped value
            // afterwards.
            initialValue = maxValue;
        }
        if (initialValue < minValue) {
            initialValue = minValue;
        }

        if (!isTime) {
            // The casts truncate, e.g. min 2.5 and max 7.9 give integer items 2 to 7.
            wheelAdapterPartieEntiere = new NumericStepWheelAdapter(getActivity(), (int) minValue, (int) maxValue, 1);
        } else {
            // The cast applies before the division by 60, so min 90 and max 300 give integer items
            // 1 to 5.
            wheelAdapterPartieEntiere = new NumericStepWheelAdapter(getActivity(), (int) minValue / 60, (int) maxValue / 60, 1);
        }
        wvPartieEntiere.setVisibleItems(3);
        wvPartieEntiere.setViewAdapter(wheelAdapterPartieEntiere);

		if (isTime)
		{
            // The remainder wheel runs from 0 to 59 when maxValue reaches 60, and otherwise only
            // from minValue to maxValue, e.g. min 10 and max 45 give 10 to 45.
            wheelAdapterPartieDecimale = new NumericStepWheelAdapter(
                    getActivity(),
                    maxValue >= 60 ? 0 : (int) minValue,
                    (int) Math.min(59, maxValue),
                    1,
                    "%02d");

			// Built for the first integer item when the range starts above zero and maxValue
			// exceeds 59. It runs from minValue % 60 up to 59, or up to maxValue % 60 if both
			// bounds share a quotient; e.g. min 90 and max 300 give 30 to 59.
			if (minValue != 0 && maxValue > 59)
            {
                wheelAdapterPartieDecimaleMin = new NumericStepWheelAdapter(
                        getActivity(),
                        (int) minValue % 60,
                        (int)maxValue / 60 == (int) minValue / 60 ? (int) maxValue % 60 : 59,
                        1,
                        "%02d");
            }

            // Built for the last integer item: it runs up to maxValue % 60, starting at minValue %
            // 60 when both bounds share a quotient and at 0 otherwise; e.g. max 300 gives only 0.
            if (maxValue != DEFAULT_MAX_VALUE)
            {
                wheelAdapterPartieDecimaleMax = new NumericStepWheelAdapter(
                        getActivity(),
                        (int) maxValue / 60 == (int) minValue / 60 ? (int) minValue % 60 : 0,
                        (int) maxValue % 60,
                        1,
                        "%02d");
            }

			wvPartieDecimale.setVisibleItems(3);

            // Index of the initial quotient counted from the minimum one, e.g. initial 150 and min
            // 90 give 2 - 1 = 1.
            wvPartieEntiere.setCurrentItem((int) (initialValue / 60) - (int) (minValue / 60));

			// The first item takes the Min adapter when one exists. Otherwise the last item takes
			// Max, or the main adapter if Max was not built, and any other item takes the main
			// adapter.
			if (wvPartieEntiere.getCurrentItem() == 0 && wheelAdapterPartieDecimaleMin != null)
            {
                wvPartieDecimale.setViewAdapter(wheelAdapterPartieDecimaleMin);
            }
			else if (wvPartieEntiere.getCurrentItem() == wvPartieEntiere.getViewAdapter().getItemsCount() - 1)
            {
                if (wheelAdapterPartieDecimaleMax != null) {
                    wvPartieDecimale.setViewAdapter(wheelAdapterPartieDecimaleMax);
                } else {
                    wvPartieDecimale.setViewAdapter(wheelAdapterPartieDecimale);
                }
            } else {
                wvPartieDecimale.setViewAdapter(wheelAdapterPartieDecimale);
            }

            // Registered only on the integer wheel, so the remainder wheel's adapter follows the
            // integer wheel in onScrollingFinished.
            wvPartieEntiere.addScrollingListener(this);

            // Subtracting the value at the wheel's current item turns the remainder into an index
            // for these step-1 adapters, e.g. initial 150 on a 0 to 59 adapter gives 30 - 0 = 30.
            wvPartieDecimale.setCurrentItem(
                    (int) (initialValue % 60) - ((NumericStepWheelAdapter) wvPartieDecimale.getViewAdapter()).getValueOfItem(wvPartieDecimale.getCurrentItem()));
			wvPartieDecimale.setVisibility(View.VISIBLE);
		}
		else
		{
			if (digitAfterSeparator > 0)
			{
                // Largest decimal value, e.g. 99 for two digits.
                int p = (int) (Math.pow(10, digitAfterSeparator) - 1);
                // The step defaults to one unit of the first decimal digit, so two digits give 00,
                // 10 … 90.
                int d = decimalStep > 0 ? decimalStep : (int) Math.pow(10, digitAfterSeparator - 1);
                // The escaped pattern yields "%02d" for two digits. The decimal adapter below
                // starts at 0 when maxValue exceeds 1, and otherwise at minValue scaled and
                // rounded, e.g. min 0.25 gives 25.
                String format = String.format("%%0%dd", digitAfterSeparator);

                // Truncate the minimum part
                wheelAdapterPartieDecimale = new NumericStepWheelAdapter(getActivity(),
                        maxValue > 1 ? 0 : (int) Math.round(minValue * Math.pow(10, digitAfterSeparator)),
                        p,
                        d,
                        format);

                // On the last integer value, only a zero decimal part is allowed
                wheelAdapterPartieDecimaleMax = new NumericStepWheelAdapter(
                        getActivity(), 0, 0,
                        d,
                        format);

                // The integer index is the truncated initial value less the truncated minimum,
                // e.g. 3.4 with min 1 gives item 2.
                wvPartieEntiere.setCurrentItem((int) initialValue - (int) minValue);

                // The last integer item gets the 0-only Max adapter, so with max 5 the value 5 can
                // only be 5,00.
                if (wvPartieEntiere.getCurrentItem() == wvPartieEntiere.getViewAdapter().getItemsCount() - 1 && wheelAdapterPartieDecimaleMax != null)
                {
                    wvPartieDecimale.setViewAdapter(wheelAdapterPartieDecimaleMax);
                }
                else
                {
                    wvPartieDecimale.setViewAdapter(wheelAdapterPartieDecimale);
                }

                // The index below is capped at the main adapter's last item, e.g. 0.97 on 00 to 90
                // rounds to 10 and is held at 9 (90).
                wvPartieDecimale.setVisibleItems(3);
                // Decimal digits above the wheel's first value, in steps, rounded, e.g. 0.35 on
                // 00, 10 … 90 gives 3.5, rounded to index 4 (40).
                wvPartieDecimale.setCurrentItem((int) Math.min(Math.round(((initialValue - (int)initialValue) * Math.pow(10, digitAfterSeparator) - wheelAdapterPartieDecimale.getValueOfItem(0)) / d), wheelAdapterPartieDecimale.getItemsCount() - 1));

                wvPartieDecimale.setVisibility(View.VISIBLE);

                wvPartieEntiere.addScrollingListener(this);
			}
			else
			{
                // With no decimal digits, only the integer wheel is shown and no scroll listener
                // is added.
                wvPartieEntiere.setCurrentItem((int) initialValue - (int) minValue);
				wvPartieDecimale.setVisibility(View.GONE);
			}
		}

        return builder.create();
    }

    /**
     * Reads each wheel's value at its current item and takes 0 for a wheel without an adapter.
     * Time mode gives pe * 60 + pd, e.g. 2 and 30 give 150. Decimal mode gives pe + pd /
     * 10^digitAfterSeparator, e.g. 3 and 40 with two digits give 3.4.
     */
    public double getSelectedValue()
    {
		int pe = 0;
		int pd = 0;
		
		if (wvPartieEntiere.getViewAdapter() != null)
			pe = ((NumericStepWheelAdapter) wvPartieEntiere.getViewAdapter()).getValueOfItem(wvPartieEntiere.getCurrentItem());
		
		if (wvPartieDecimale.getViewAdapter() != null)
			pd = ((NumericStepWheelAdapter) wvPartieDecimale.getViewAdapter()).getValueOfItem(wvPartieDecimale.getCurrentItem());
		
		if (isTime)
			return pe * 60 + pd;
		else
			return pe + ((double) pd / Math.pow(10, digitAfterSeparator));
    }
    
    /**
     * Fills the four view fields from the inflated layout; it must run before any use of them.
     */
    private void retrieveGraphicalElements(View container)
    {
        wvPartieEntiere = container.findViewById(R.id.wvPartieEntiere);
        wvPartieDecimale = container.findViewById(R.id.wvPartieDecimale);

        tvSeparateur = container.findViewById(R.id.tvSeparator);
        tvUnite = container.findViewById(R.id.tvUnite);
    }

    public boolean isHasSignature() {
        return mHasSignature;
    }

    public void setHasSignature(boolean vHasSignature) {
        this.mHasSignature = vHasSignature;
    }

    public boolean isHasObligatoireSignature() {
        return mHasObligatoireSignature;
    }

    public void setObligatoireSignature(boolean vHasObligatoireSignature) {
        this.mHasObligatoireSignature = vHasObligatoireSignature;
    }

    /**
     * Returning false leaves the editor action to default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {

        // Reset first so that a decimal wheel without an adapter leaves 0 recorded.
        valeurDecimale = 0;

        if (wvPartieDecimale.getViewAdapter() != null)
        {

            valeurDecimale = ((NumericStepWheelAdapter) wvPartieDecimale.getViewAdapter()).getValueOfItem(wvPartieDecimale.getCurrentItem());
        }
    }

    @Override
    public void onScrollingFinished(WheelView wheel)
    {
        // Integer-only mode has no decimal wheel to swap.
        if (!isTime && digitAfterSeparator == 0)
            return;

        // Picks the adapter for the integer wheel's new position; Min is checked first, so with a
        // single integer item it wins over Max.
        NumericStepWheelAdapter nouvelAdapter = wheelAdapterPartieDecimale;

        if (wheelAdapterPartieDecimaleMin != null && wheel.getCurrentItem() == 0) {
            nouvelAdapter = wheelAdapterPartieDecimaleMin;
        }
        else if (wheelAdapterPartieDecimaleMax != null && wheel.getViewAdapter().getItemsCount() == wheel.getCurrentItem() + 1) {
            nouvelAdapter = wheelAdapterPartieDecimaleMax;
        }

        // No swap is needed, so the decimal position is kept as it is.
        if (wvPartieDecimale.getViewAdapter() == nouvelAdapter)
        {

            valeurDecimale = 0;

            return;
        }

        wvPartieDecimale.setViewAdapter(nouvelAdapter);

        boolean changed = false;

        // Looks for the recorded value in the new adapter and jumps to it without animation.
        for (int i = 0; i < nouvelAdapter.getItemsCount(); i++)
        {
            if (nouvelAdapter.getValueOfItem(i) == valeurDecimale)
            {
                wvPartieDecimale.setCurrentItem(i, false);
                changed = true;

                break;
            }
        }

        // If the value is absent, one below the range moves to the first item and one above the
        // range to the last, both animated; a value falling between steps gets no explicit
        // position. For example, 10 moved onto a 30 to 59 adapter lands on 30.
        if (!changed) {
            if (valeurDecimale < nouvelAdapter.getValueOfItem(0)) {
                wvPartieDecimale.setCurrentItem(0, true);
            }
            else if (valeurDecimale > nouvelAdapter.getValueOfItem(nouvelAdapter.getItemsCount() - 1)) {
                wvPartieDecimale.setCurrentItem(nouvelAdapter.getItemsCount() - 1, true);
            }
        }

        // Cleared so a later scroll does not reuse a stale value.
        valeurDecimale = 0;
    }
}
