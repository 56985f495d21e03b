/*
 * Horizontal bar renderer whose highlighted bar is found by index rather than by x position; it
 * hands the lookup to the static helper of the column renderer, so both bar charts resolve a
 * highlight to the same entry.
 */
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Horizontal bar renderer of the Fiori charts; like {@link FioriBarChartRenderer}, a highlight marks the bar at
 * its index.
 */
public class FioriHorizontalBarChartRenderer extends HorizontalBarChartRenderer {
    public FioriHorizontalBarChartRenderer(BarDataProvider chart, ChartAnimator animator,
                                           ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected BarEntry getHighlightedEntry(IBarDataSet set, Highlight highlight) {
        // The helper truncates the highlight's x to an index and gives null when that index is
        // negative or past the set's end, e.g. x 5.0 on a three-entry set.
        return FioriBarChartRenderer.entryAtIndex(set, highlight);
    }
}
