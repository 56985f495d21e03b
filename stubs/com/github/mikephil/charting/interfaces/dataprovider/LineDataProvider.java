// Stand-in for the chart library's line data provider (the library is not served); written from the project's
// callers.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.LineData;

public interface LineDataProvider extends ChartInterface {
    LineData getLineData();
}
