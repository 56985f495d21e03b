package com.github.mikephil.charting.data;

/**
 * A selected range: the start and end index and each data set's values there.
 */
public class FioriSelectedDataRange {
    private final int mStartIndex;
    private final float[] mStartValues;
    private final int mEndIndex;
    private final float[] mEndValues;

    public FioriSelectedDataRange(int startIndex, float[] startValues, int endIndex, float[] endValues) {
        mStartIndex = startIndex;
        mStartValues = startValues;
        mEndIndex = endIndex;
        mEndValues = endValues;
    }

    public float getLeftX() {
        return mStartIndex;
    }

    public float getRightX() {
        return mEndIndex;
    }

    /**
     * End value minus start value of the data set.
     */
    public float getDifferentFor(int dataSetIndex) {
        return mEndValues[dataSetIndex] - mStartValues[dataSetIndex];
    }

    /**
     * The change in percent of the start value: 80 to 100 gives 25.
     */
    public float getPercentatgeDifference(int dataSetIndex) {
        return getDifferentFor(dataSetIndex) * 100f / Math.abs(mStartValues[dataSetIndex]);
    }
}
