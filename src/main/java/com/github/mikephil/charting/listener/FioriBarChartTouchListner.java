package com.github.mikephil.charting.listener;

import android.graphics.Matrix;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.FioriBarChart;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Touches of the column chart: a tap selects the tapped index in every data set, and a second tap on the
 * selected index clears the selection; a drag pans along the x axis.
 */
public class FioriBarChartTouchListner extends BarLineChartTouchListener {

    public FioriBarChartTouchListner(FioriBarChart chart, Matrix touchMatrix, float dragTriggerDistance) {
        super(chart, touchMatrix, dragTriggerDistance);
    }

    @Override
    protected void drag(float dx, float dy) {
        super.drag(dx, 0f);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        selectIndex(mChart, mLastHighlighted, event);
        return true;
    }

    /**
     * Highlights the value under the tap, or clears the selection when the tap falls on the selected index (the
     * whole part of the x values, so any set's bar of a selected group counts).
     */
    static void selectIndex(BarLineChartBase<?> chart, Highlight selected, MotionEvent event) {
        Highlight tapped = chart.getHighlightByTouchPoint(event.getX(), event.getY());
        boolean sameIndex = tapped != null && selected != null && (int) tapped.getX() == (int) selected.getX();
        chart.highlightValue(sameIndex ? null : tapped, true);
    }
}
