package com.github.mikephil.charting.components;

/**
 * Value axis of the Fiori charts.
 */
public class FioriYAxis extends YAxis {
    public FioriYAxis(AxisDependency position) {
        super(position);
    }
}
