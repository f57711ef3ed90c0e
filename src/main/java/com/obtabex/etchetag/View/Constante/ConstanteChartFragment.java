/*
 * Draws a line chart of a constant's timestamped values inside a pager fragment and keeps the
 * chart's point selection linked with the other pages. prepareChart() builds LineChartData from
 * mConstante and mConstanteValeur: X axis ticks and range from the timestamps, Y axis ticks from
 * the values, and one or two filled lines depending on the unit string. The two calculate methods
 * write ranges into mViewPort and raise flags. setupRecyclerView(), run from onCreateView() right
 * after prepareChart(), hands the data to the chart and applies those ranges. mLineIndexMap and
 * mIndexMap translate chart point indexes into positions in the value list, both for incoming
 * selected() calls and outgoing getListener().select() calls.
 */
package com.obtabex.etchetag.View.Constante;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obtabex.etchetag.Model.ClassConstante;
import com.obtabex.etchetag.Model.ClassConstanteValeur;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.TimeStampChartValueFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.formatter.SimpleAxisValueFormatter;
import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class ConstanteChartFragment extends LinkableViewPagerFragment implements LineChartOnValueSelectListener {
    private static final String LOG_TAG = ConstanteChartFragment.class.getSimpleName();

    /**
     * Stays null until prepareChart() runs with both a constant and values; setupRecyclerView()
     * then skips all chart setup.
     */
    private LineChartData data;
    private LineChartView mChart;
    private TextView mGraphTitle;
    private ClassConstante mConstante;
    private List<ClassConstanteValeur> mConstanteValeur;
    /**
     * -1 until a newInstance() factory sets it.
     */
    private int mFragmentIndex = -1;
    private Viewport mViewPort;

    private static final int DEFAULT_XAXIS_MAX_LABEL_CHARS = 5;
    private static final int DEFAULT_YAXIS_DECIMAL_DIGITAL_NB = 0;
    /**
     * One hour in milliseconds, added on each side of the X range when all values fall within one
     * day.
     */
    private static final long MARGIN_X = 3600 * 1000;
    /**
     * Zero, so the Y viewport is exactly the tick range.
     */
    private static final long MARGIN_Y = 0;
    private TimeStampChartValueFormatter mXFormatter;
    /**
     * Number of X ticks generated for spans of a day or more.
     */
    private static final long PREFERED_X_AXIS_VALUE_NB = 6;
    /**
     * Number of Y ticks; the Y step is the value range divided by this.
     */
    private static final long PREFERED_Y_AXIS_VALUE_NB = 10;
    /**
     * Set only when a calculate method computed a range; otherwise the chart keeps its own maximum
     * viewport on that axis.
     */
    private boolean needCalculateXViewport;
    private boolean needCalculateYViewport;
    /**
     * Point index on the second line to position in mConstanteValeur; filled only for the 2ENTIER
     * unit.
     */
    private List<Integer> mIndexMap;
    private List<Integer> mLineIndexMap;

    /**
     * Leaves mConstante and mConstanteValeur null, so prepareChart() returns early and no chart or
     * title is shown.
     */
    public static LinkableViewPagerFragment newInstance(int pFragmentNumber) {
        ConstanteChartFragment fragment = new ConstanteChartFragment();
        fragment.mFragmentIndex = pFragmentNumber;

        return fragment;
    }

    public static LinkableViewPagerFragment newInstance(int pFragmentNumber, FragmentConstanteGraphique.CoupleConstanteValue pCouple) {
        ConstanteChartFragment fragment = new ConstanteChartFragment();

        fragment.mFragmentIndex = pFragmentNumber;
        fragment.mConstante = pCouple.mConstante;
        fragment.mConstanteValeur = pCouple.mValues;

        return fragment;
    }

    /**
     * Rounds up, not to nearest: decimalPlace 0 gives whole numbers, and any other value gives
     * hundredths. Examples: round(2.1f, 0) = 3, and round(1.231f, 2) = ceil(123.1) / 100 = 1.24.
     */
    public static float round(float d, int decimalPlace) {
        if (decimalPlace == 0) {
            return (float) Math.ceil(d);
        } else {
            return (float) (Math.ceil(d * 100) / 100);
        }
    }

    @Override
    public void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
    }

    public void prepareChart() {
        if (mConstanteValeur == null || mConstante == null) return;

        List<PointValue> lValues = new ArrayList<>();
        List<PointValue> lValues2 = null;
        List<Line> lLines = new ArrayList<>();
        mLineIndexMap = new ArrayList<>();
        // Must be created before the calculate methods below, which write into it; the -1 values
        // are never applied unless a flag is raised.
        mViewPort = new Viewport(-1, -1, -1, -1);

        data = new LineChartData();

        // generate x-axis value
        Axis lAxisX = new Axis();
        // The formatter must exist before calculateSmartXAxisValuesAndViewport(), which sets its
        // unit through setGraphXAxisUnit().
        mXFormatter = new TimeStampChartValueFormatter();
        lAxisX.setFormatter(mXFormatter);
        final List<AxisValue> lXAxisValues = calculateSmartXAxisValuesAndViewport();
        // An empty list, for no data or a span under one day, is not set, so the axis keeps its
        // default values.
        if (lXAxisValues.size() != 0) lAxisX.setValues(lXAxisValues);

        lAxisX.setHasTiltedLabels(true);
        lAxisX.setMaxLabelChars(DEFAULT_XAXIS_MAX_LABEL_CHARS);
        lAxisX.setTextColor(getResources().getColor(R.color.white));
        lAxisX.setHasLines(true).setIsDashLines(true);

        data.setAxisXBottom(lAxisX);

        int lDigitalNumber = DEFAULT_YAXIS_DECIMAL_DIGITAL_NB;
        if ("COM25C".equals(mConstante.getUnite())) {
            for (ClassConstanteValeur iValue : mConstanteValeur) {
                if (TextUtils.isEmpty(iValue.getStringValeur())) continue;
            }
        }
        else {
            // Emptiness is checked on getDecimalValeur(), but the plotted Y is getFloatValeur();
            // labels use 2 decimals.
            if ("NUM2DEC".equals(mConstante.getUnite())) {
                // iPos counts every entry, including skipped ones. For values [a, empty, c],
                // points 0 and 1 map to list positions 0 and 2.
                int iPos = -1;
                for (ClassConstanteValeur iValue : mConstanteValeur) {
                    ++iPos;
                    if (TextUtils.isEmpty(iValue.getDecimalValeur())) continue;

                    // A failing entry is logged and dropped before its position is recorded, which
                    // keeps mLineIndexMap aligned with lValues.
                    try {
                        lValues.add(new PointValue(iValue.getDateCreation(), iValue.getFloatValeur()));
                        mLineIndexMap.add(iPos);
                    } catch (Exception e) {
                        Log.e("etchetag", LOG_TAG + " " + e);
                    }

                }

                lDigitalNumber = 2;
            } else {
                int iPos = -1;
                for (ClassConstanteValeur iValue : mConstanteValeur) {
                    ++iPos;
                    if (TextUtils.isEmpty(iValue.getValeur())) continue;

                    try {
                        // The integer string is parsed as a float; a non-numeric string throws and
                        // is skipped.
                        lValues.add(new PointValue(iValue.getDateCreation(), Float.parseFloat(iValue.getIntegerValeur())));
                        mLineIndexMap.add(iPos);
                    } catch (Exception e) {
                        Log.e("etchetag", LOG_TAG + " " + e);
                    }
                }

                // Recreated for every unit that reaches here, but filled only for 2ENTIER.
                mIndexMap = new ArrayList<>();
                int iIndex = 0;
                lDigitalNumber = 0;
                // The second series comes from getIntegerValeur2(). iIndex advances for every
                // entry, so mIndexMap holds list positions, like mLineIndexMap.
                if ("2ENTIER".equals(mConstante.getUnite())) {
                    lValues2 = new ArrayList<>();
                    for (ClassConstanteValeur iValue : mConstanteValeur) {
                        if (!TextUtils.isEmpty(iValue.getIntegerValeur2())) {
                            try {
                                lValues2.add(new PointValue(iValue.getDateCreation(), Float.parseFloat(iValue.getIntegerValeur2())));
                                mIndexMap.add(iIndex);
                            } catch (Exception e) {
                                Log.e("etchetag", " " + e);
                            }
                        }

                        ++iIndex;
                    }
                }
            }

            // generate y-axis value
            Axis lAxisY = new Axis().setHasLines(true)
                    .setIsDashLines(true).setMaxLabelChars(getValueMaxNumberOfChar());
            // Also writes the Y bounds into mViewPort, and is skipped entirely for COM25C.
            lAxisY.setValues(calculateSmartYAxisValuesAndViewport());
            lAxisY.setFormatter(new SimpleAxisValueFormatter().setDecimalDigitsNumber(lDigitalNumber));

            data.setAxisYLeft(lAxisY);
        }

        // Line 0 always exists, even when empty. onValueSelected() maps line 0 indexes back to
        // mConstanteValeur through mLineIndexMap.
        Line lLine = new Line(lValues).setColor(getResources().getColor(R.color.darkpurple)).setCubic(false);
        lLine.setHasLabelsOnlyForSelected(true);
        lLine.setFilled(true);
        lLine.setFilledColor(getResources().getColor(R.color.darkpurple));
        lLine.setDarkenColor(getResources().getColor(R.color.tc_color));
        lLine.setFormatter(new SimpleLineChartValueFormatter(lDigitalNumber));

        lLines.add(lLine);

        // Present only for the 2ENTIER unit, as the line at index 1.
        if (lValues2 != null) {
            Line lLine2 = new Line(lValues2).setColor(getResources().getColor(R.color.bullejaune)).setCubic(false);
            lLine2.setHasLabelsOnlyForSelected(true);
            lLine2.setFilled(true);
            lLine2.setFilledColor(getResources().getColor(R.color.bullejaunetrans));
            lLine2.setDarkenColor(getResources().getColor(R.color.tc_color));
            lLine2.setFormatter(new SimpleLineChartValueFormatter(lDigitalNumber));

            lLines.add(lLine2);
        }

        data.setLines(lLines);

    }

    @NonNull
    private List<AxisValue> calculateSmartXAxisValuesAndViewport() {
        List<AxisValue> lResult = new ArrayList<>();
        // With no values, no ticks are produced and the X flag is left untouched.
        if (mConstanteValeur == null || mConstanteValeur.size() == 0) return lResult;
        // The first entry is taken as the latest and the last as the earliest, so the list is read
        // as newest first.
        long lMaxTime = mConstanteValeur.get(0).getDateCreation();
        long lMinTime = mConstanteValeur.get(mConstanteValeur.size() - 1).getDateCreation();

        // Under one day: the range is padded by MARGIN_X on each side, labels use hours, and no
        // fixed ticks are returned.
        if (lMaxTime - lMinTime < 3600 * 24 * 1000) { // less than 1 day
            needCalculateXViewport = true;
            mViewPort.left = lMinTime - MARGIN_X;
            mViewPort.right = lMaxTime + MARGIN_X;
            setGraphXAxisUnit(TimeStampChartValueFormatter.UNITE_HOUR);
            return lResult;
        }

        // The day count runs from the start of the earliest day to the start of the day after the
        // latest.
        Calendar calendarStart = DateUtility.getBeginOfTheDayFromTimestamp(lMinTime);
        Calendar calendarEnd = DateUtility.getBeginOfTheDayFromTimestamp(lMaxTime);
        calendarEnd.add(Calendar.DATE, 1);
        long nbDays = DateUtility.daysBetween(calendarStart, calendarEnd);
        long step = 0;
        // PREFERED_X_AXIS_VALUE_NB / 2 is 3 in long arithmetic: under 3 days gives half-day steps,
        // and under 6 days gives one-day steps.
        if (nbDays < PREFERED_X_AXIS_VALUE_NB / 2) {
            setGraphXAxisUnit(TimeStampChartValueFormatter.UNITE_HOUR);
            step = 3600L * 1000 * 24 / 2;
        } else if (nbDays < PREFERED_X_AXIS_VALUE_NB) {
            setGraphXAxisUnit(TimeStampChartValueFormatter.UNITE_DAY);
            step = 3600L * 1000 * 24;
        } else {
            setGraphXAxisUnit(TimeStampChartValueFormatter.UNITE_DAY);
            // Otherwise the step is nbDays / 6 days, rounded up. Example: 12 days gives a 2-day
            // step; 14 days gives 14 / 6 + 1 = 3 days, so the six ticks reach 15 days past the
            // first.
            if (nbDays % PREFERED_X_AXIS_VALUE_NB == 0) {
                step = 3600L * nbDays * 1000 * 24 / PREFERED_X_AXIS_VALUE_NB;
            } else {
                step = 3600L * ((int) nbDays / PREFERED_X_AXIS_VALUE_NB + 1) * 1000 * 24;
            }
        }

        // Ticks start at the earliest timestamp itself, not at midnight. This branch sets no X
        // viewport.
        for (long i = 0; i < PREFERED_X_AXIS_VALUE_NB; i++) {
            lResult.add(new AxisValue(lMinTime + i * step));
        }

        return lResult;
    }

    @NonNull
    private List<AxisValue> calculateSmartYAxisValuesAndViewport() {
        List<AxisValue> lResult = new ArrayList<>();
        if (mConstanteValeur == null || mConstanteValeur.size() == 0) return lResult;
        // COM25C has no numeric Y axis, so no ticks and no Y range.
        if (mConstante.getUnite().equals("COM25C")) return lResult;

        // Seeded with -1 and 100, so lMin is at most 100 and lMax at least -1, whatever the data.
        float lMax = -1;
        float lMin = 100;
        for (ClassConstanteValeur iValue : mConstanteValeur) {
            // Entries without a primary value are skipped; the second value is included only when
            // non-null.
            if (iValue.getValeur() == null) continue;

            if (lMax < iValue.getFloatValeur()) lMax = iValue.getFloatValeur();
            if (iValue.getFloatValeur2() != null && lMax < iValue.getFloatValeur2()) lMax = iValue.getFloatValeur2();

            if (lMin > iValue.getFloatValeur()) lMin = iValue.getFloatValeur();
            if (iValue.getFloatValeur2() != null && lMin > iValue.getFloatValeur2()) lMin = iValue.getFloatValeur2();
        }
        boolean isDecimal = mConstante.getUnite().equals("NUM2DEC");
        float lScaleFactor = isDecimal ? 0.01f : 1f;
        int roundDecimalNb = isDecimal ? 2 : 0;
        // One unit (1 or 0.01) is added to the span before dividing, and the result is rounded up.
        // Example: min 20, max 37 gives (17 + 1) / 10 = 1.8, so step 2, ticks 20 to 38, top 40,
        // bottom 20.
        float lStep = round((lMax - lMin + lScaleFactor) / PREFERED_Y_AXIS_VALUE_NB, roundDecimalNb);
        for (int i = 0; i < PREFERED_Y_AXIS_VALUE_NB; ++i) {
            lResult.add(new AxisValue(i * lStep + lMin));
        }

        needCalculateYViewport = true;
        mViewPort.top = lMin + lStep * PREFERED_Y_AXIS_VALUE_NB + lScaleFactor * MARGIN_Y;
        mViewPort.bottom = lMin - lScaleFactor * MARGIN_Y;

        return lResult;
    }

    /**
     * Sets the Y label width: the longest primary or second value string plus one. "123" and "45"
     * give 4; no values gives 0.
     */
    public int getValueMaxNumberOfChar() {
        if (mConstanteValeur == null || mConstanteValeur.size() == 0) return 0;

        int lMaxNbChar = 0;
        for (ClassConstanteValeur iValue : mConstanteValeur) {
            if (iValue.getValeur() == null) continue;
            if (lMaxNbChar < iValue.getValeur().length()) lMaxNbChar = iValue.getValeur().length();
            if (!TextUtils.isEmpty(iValue.getIntegerValeur2()) && lMaxNbChar < iValue.getIntegerValeur2().length()) lMaxNbChar = iValue.getIntegerValeur2().length();
        }

        return ++lMaxNbChar;
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        View lRootView = pInflater.inflate(R.layout.fragment_temperature_graphical, pContainer, false);

        LinearLayout lRecyclerView = lRootView.findViewById(R.id.recyclerview);
        mChart = (LineChartView) lRecyclerView.findViewById(R.id.chart);
        // Runs before setupRecyclerView() so data and mViewPort are ready. It uses getResources(),
        // so the fragment must be attached.
        prepareChart();

        setupRecyclerView(lRecyclerView);

        return lRootView;
    }

    private void setupRecyclerView(LinearLayout pRecyclerView) {
        if (mChart != null && data != null) {
            mChart.setLineChartData(data);
            mChart.setInteractive(true);
            mChart.setZoomEnabled(false);

            // apply the computed axis ranges to the chart viewport
            Viewport v = new Viewport(mChart.getMaximumViewport());
            if (needCalculateXViewport) {
                v.left = mViewPort.left;
                v.right = mViewPort.right;
            }

            if (needCalculateYViewport) {
                v.top = mViewPort.top;
                v.bottom = mViewPort.bottom;
            }

            mChart.setMaximumViewport(v);
            // Current and maximum viewports are equal, so the whole range is shown; zoom is
            // disabled above.
            mChart.setCurrentViewport(v);

            mChart.setOnValueTouchListener(this);
            mChart.setValueSelectionEnabled(true);
        }

        mGraphTitle = (TextView) pRecyclerView.findViewById(R.id.tv_title_graph);
        if (mGraphTitle != null && mConstante != null) {
            mGraphTitle.setText(mConstante.getLibelle());
            // The title is forced to white only on non-tablet devices.
            if (!ActivityUtility.isTablet(getActivity()))
                mGraphTitle.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void selected(int pMessageID) {
        mCurrentIndex = pMessageID;
        // The list index is mapped to its point of line 0; an entry that drew no point gives -1.
        int lPointIndex = (mLineIndexMap != null) ? mLineIndexMap.indexOf(pMessageID) : pMessageID;
        if (mCurrentIndex != -1 && lPointIndex != -1) {
            SelectedValue sv = new SelectedValue(0, lPointIndex, SelectedValue.SelectedValueType.LINE);
            mChart.selectValue(sv);
        }
    }

    @Override
    public void onValueSelected(int pLineIndex, int pPointIndex, PointValue pPointValue) {
        int index = pPointIndex;
        // The bounds check leaves a point index that has no mapping unchanged.
        if (pLineIndex == 0 && mLineIndexMap != null && pPointIndex < mLineIndexMap.size()) {
            index = mLineIndexMap.get(pPointIndex);
        }
        if ("2ENTIER".equals(mConstante.getUnite())) {
            // points of the second line map back to their index in the value list
            if (pLineIndex != 0 && mIndexMap != null) {
                if (pPointIndex < mIndexMap.size()) {
                    index = mIndexMap.get(pPointIndex);
                }
            }
        }

        // Sends the list position, not the chart point index, to the linked pages.
        getListener().select(index, 1);
    }

    @Override
    public void onValueDeselected() {
        // -1 means nothing is selected, both locally and for the listener.
        mCurrentIndex = -1;
        getListener().select(-1, 1);
    }

    /**
     * set x axis display value unit
     *
     * @param pGraphXAxisUnit
     * 1 is passed to the x axis formatter as is, any other value as 0
     */
    public void setGraphXAxisUnit(int pGraphXAxisUnit) {
        // Does nothing until prepareChart() has created the formatter.
        if (mXFormatter == null) return;

        if (pGraphXAxisUnit == TimeStampChartValueFormatter.UNITE_HOUR) {
            mXFormatter.setUnit(TimeStampChartValueFormatter.UNITE_HOUR);
        } else {
            mXFormatter.setUnit(TimeStampChartValueFormatter.UNITE_DAY);
        }
    }
}
