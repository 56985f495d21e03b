package com.github.mikephil.charting.formatter;

/**
 * Formats the selected values the Fiori legend shows.
 */
public interface FioriLegendValueFormatter {
    /**
     * The selected x value, and the ends of a selected range.
     */
    String formatXValue(float value);

    /**
     * A selected y value, and the change in percent of a selected range.
     */
    String formatYValue(float value);

    /**
     * The change over a selected range.
     */
    String formatRangeValue(float value);
}
