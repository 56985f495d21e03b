// Stand-in for the chart library's touch listener base (the library is not served); written from the project's
// callers.
package com.github.mikephil.charting.listener;

import android.view.GestureDetector;
import android.view.View;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.highlight.Highlight;

/** Turns a chart's touches into gestures; remembers the last highlight so a second tap on it clears it. */
public abstract class ChartTouchListener<T extends Chart<?>> extends GestureDetector.SimpleOnGestureListener
        implements View.OnTouchListener {
    protected final T mChart;
    protected final GestureDetector mGestureDetector;
    protected Highlight mLastHighlighted;

    public ChartTouchListener(T chart) {
        mChart = chart;
        mGestureDetector = new GestureDetector(chart.getContext(), this);
    }

    public void setLastHighlighted(Highlight highlight) {
        mLastHighlighted = highlight;
    }

    /** Highlights the value, or clears the highlight when it is the one already highlighted (or none). */
    protected void performHighlight(Highlight highlight) {
        if (highlight == null || highlight.equalTo(mLastHighlighted)) {
            mChart.highlightValue(null, true);
        } else {
            mChart.highlightValue(highlight, true);
        }
    }
}
