// Stand-in for the chart library's horizontal bar transformer (the library is not served); written from the
// project's callers.
package com.github.mikephil.charting.utils;

/**
 * Transformer of the horizontal bar chart: its first coordinate is the value (drawn across), its second the
 * category (drawn up or down).
 */
public class TransformerHorizontalBarChart extends Transformer {
    public TransformerHorizontalBarChart(ViewPortHandler viewPortHandler) {
        super(viewPortHandler);
    }
}
