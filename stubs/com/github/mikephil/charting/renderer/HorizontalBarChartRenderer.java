// Stand-in for the chart library's horizontal bar renderer (the library is not served); written from the
// project's callers.
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Bars lying across: the entry's x runs down the view and its value across. */
public class HorizontalBarChartRenderer extends BarChartRenderer {
    public HorizontalBarChartRenderer(BarDataProvider chart, ChartAnimator animator,
                                      ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    /** The horizontal transformer takes (value, x) pairs, so each corner's coordinates swap places first. */
    @Override
    protected float[] toPixels(float[] bars) {
        for (int j = 0; j < bars.length; j += 2) {
            float x = bars[j];
            bars[j] = bars[j + 1];
            bars[j + 1] = x;
        }
        return super.toPixels(bars);
    }
}
