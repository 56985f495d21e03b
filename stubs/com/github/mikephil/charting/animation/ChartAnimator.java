// Stand-in for the chart library's animator (the library is not served); written from the project's callers.
package com.github.mikephil.charting.animation;

/** How much of the data is shown along x and y; nothing here animates a chart, so both stay whole. */
public class ChartAnimator {
    public float getPhaseX() {
        return 1f;
    }

    public float getPhaseY() {
        return 1f;
    }
}
