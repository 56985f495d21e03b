// Stand-in for the chart library's size holder (the library is not served); written from the project's callers.
package com.github.mikephil.charting.utils;

/** A width and a height in pixels. */
public class FSize {
    public float width;
    public float height;

    public FSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** Sizes are not pooled here; kept for the callers that hand theirs back. */
    public static void recycleInstance(FSize size) {
    }
}
