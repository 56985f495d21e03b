// Stand-in for the chart library's bar entry (the library is not served); written from the project's callers.
package com.github.mikephil.charting.data;

/** One bar; bars here are never stacked, so there are no stack values. */
public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }

    /** The values of a stacked bar; null, as no bar is stacked. */
    public float[] getYVals() {
        return null;
    }

    /** The sum of a stacked bar's negative values; none, as no bar is stacked. */
    public float getNegativeSum() {
        return 0f;
    }
}
