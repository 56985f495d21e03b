package com.sap.mdk.client.ui.fiori.sections;

/**
 * Each constant carries an explicit value, so chartValue() stays fixed even if the constants are
 * reordered.
 */
public enum ChartType {
    LINE(0),
    COLUMN(1),
    BAR(2);

    private final int chartValue;
    private ChartType(int value) {
        chartValue = value;
    }

    public int chartValue() {
        return chartValue;
    }
}
