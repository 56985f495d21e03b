// Stand-in for the chart library's highlighter (the library is not served); written from the project's callers.
package com.github.mikephil.charting.highlight;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.dataprovider.ChartInterface;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;

/**
 * Finds the value under a touch point: the entry whose x is nearest to the touched x, across all data sets
 * (the first set wins a tie).
 */
public class ChartHighlighter {
    protected final ChartInterface mChart;

    public ChartHighlighter(ChartInterface chart) {
        mChart = chart;
    }

    public Highlight getHighlight(float x, float y) {
        ChartData<?> data = mChart.getData();
        if (data == null) {
            return null;
        }
        Transformer transformer = mChart.getTransformer(YAxis.AxisDependency.LEFT);
        float touched = valueAxisX(transformer.getValuesByTouchPoint(x, y));
        Highlight nearest = null;
        float distance = Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = data.getDataSetByIndex(i);
            Entry entry = set.getEntryForXValue(touched);
            if (entry != null && Math.abs(entry.getX() - touched) < distance) {
                distance = Math.abs(entry.getX() - touched);
                nearest = new Highlight(entry.getX(), entry.getY(), i);
            }
        }
        return nearest;
    }

    /** The x value of the touched point; the horizontal bar chart keeps it in the second coordinate. */
    protected float valueAxisX(MPPointD values) {
        return (float) values.x;
    }
}
