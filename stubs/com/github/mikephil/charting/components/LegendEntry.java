// Stand-in for the chart library's legend entry (the library is not served); written from the project's callers.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

/** One row of the legend: a label (null for a form stacked onto the next row) and its form. */
public class LegendEntry {
    public String label;
    public Legend.LegendForm form;
    /** In dp; NaN takes the legend's size. */
    public float formSize;
    /** In dp; NaN takes the legend's width. */
    public float formLineWidth;
    public DashPathEffect formLineDashEffect;
    public int formColor;

    public LegendEntry(String label, Legend.LegendForm form, float formSize, float formLineWidth,
                       DashPathEffect formLineDashEffect, int formColor) {
        this.label = label;
        this.form = form;
        this.formSize = formSize;
        this.formLineWidth = formLineWidth;
        this.formLineDashEffect = formLineDashEffect;
        this.formColor = formColor;
    }
}
