// Stand-in for the chart library's horizontal bar highlighter (the library is not served); written from the
// project's callers.
package com.github.mikephil.charting.highlight;

import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.utils.MPPointD;

/** Highlighter of the horizontal bar chart, whose x values run down the view. */
public class HorizontalBarHighlighter extends ChartHighlighter {
    public HorizontalBarHighlighter(BarDataProvider chart) {
        super(chart);
    }

    @Override
    protected float valueAxisX(MPPointD values) {
        return (float) values.y;
    }
}
