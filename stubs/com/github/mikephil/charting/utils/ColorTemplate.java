// Stand-in for the chart library's colour constants (the library is not served); written from the project's callers.
package com.github.mikephil.charting.utils;

public final class ColorTemplate {
    /** Marks a legend entry that draws no form. */
    public static final int COLOR_NONE = 0x00112233;
    /** Marks a legend entry whose form is skipped. */
    public static final int COLOR_SKIP = 0x00112234;

    private ColorTemplate() {
    }
}
