package com.github.mikephil.charting.data;

import java.text.DecimalFormat;

/**
 * The values selected by a tap: the x value and, per data set, the y value there (NaN where a set has none).
 */
public class FioriSelectedDataSet {
    private static final String NO_VALUE = "--";
    private final float mXValue;
    private final float[] mYValues;

    public FioriSelectedDataSet(float xValue, float[] yValuesByDataSet) {
        mXValue = xValue;
        mYValues = yValuesByDataSet;
    }

    public float getXValue() {
        return mXValue;
    }

    public float getYvalueForDataSetIndex(int dataSetIndex) {
        return dataSetIndex < mYValues.length ? mYValues[dataSetIndex] : Float.NaN;
    }

    /**
     * The value with up to two decimals and grouping, e.g. "1,234.5"; "--" for NaN.
     */
    public static String getDecimalFormattedData(float value) {
        return Float.isNaN(value) ? NO_VALUE : new DecimalFormat("#,##0.##").format(value);
    }
}
