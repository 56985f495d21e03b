package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Column renderer of the Fiori charts. Their highlights carry the selected index as x (grouped bars stand
 * elsewhere), so the highlighted bar is the set's entry at that index.
 */
public class FioriBarChartRenderer extends BarChartRenderer {
    public FioriBarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected BarEntry getHighlightedEntry(IBarDataSet set, Highlight highlight) {
        return entryAtIndex(set, highlight);
    }

    /**
     * The set's entry at the highlight's index (the whole part of its x), or null past the set's end.
     */
    static BarEntry entryAtIndex(IBarDataSet set, Highlight highlight) {
        int index = (int) highlight.getX();
        return index >= 0 && index < set.getEntryCount() ? set.getEntryForIndex(index) : null;
    }
}
