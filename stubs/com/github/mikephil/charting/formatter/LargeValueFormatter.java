// Stand-in for the chart library's large value formatter (the library is not served); written from the
// project's callers.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/** Shortens large values with a thousands suffix: 1500 gives "1.5k", 2300000 gives "2.3m". */
public class LargeValueFormatter extends ValueFormatter {
    private static final String[] SUFFIXES = {"", "k", "m", "b", "t"};
    private final DecimalFormat mFormat = new DecimalFormat("#,##0.##");

    @Override
    public String getFormattedValue(float value) {
        double shortened = value;
        int suffix = 0;
        while (Math.abs(shortened) >= 1000 && suffix < SUFFIXES.length - 1) {
            shortened /= 1000;
            suffix++;
        }
        return mFormat.format(shortened) + SUFFIXES[suffix];
    }
}
