// Stand-in for the chart library's line data set interface (the library is not served); written from the
// project's callers.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {
    /** In pixels. */
    float getLineWidth();

    boolean isDrawCirclesEnabled();

    boolean isDrawCircleHoleEnabled();

    int getCircleColor();

    /** In pixels. */
    float getHighlightLineWidth();

    boolean isHorizontalHighlightIndicatorEnabled();
}
