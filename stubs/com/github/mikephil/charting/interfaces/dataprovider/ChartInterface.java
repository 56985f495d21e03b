// Stand-in for the chart library's chart interface (the library is not served); written from the project's
// callers.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.utils.Transformer;

/** What a highlighter and a renderer need from their chart. */
public interface ChartInterface {
    ChartData<?> getData();

    Transformer getTransformer(YAxis.AxisDependency axis);
}
