package com.github.mikephil.charting.listener;

import android.graphics.Matrix;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.FioriHorizontalBarChart;

/**
 * Touches of the horizontal bar chart: a tap on the label column switches the long-label mode, a tap on the bars
 * selects (or, on the selected index, clears) as in the column chart; a drag pans along the categories.
 */
public class FioriHorizontalBarChartTouchListener extends BarLineChartTouchListener {
    private final FioriHorizontalBarChart mBarChart;

    public FioriHorizontalBarChartTouchListener(FioriHorizontalBarChart chart, Matrix touchMatrix,
                                                float dragTriggerDistance) {
        super(chart, touchMatrix, dragTriggerDistance);
        mBarChart = chart;
    }

    @Override
    protected void drag(float dx, float dy) {
        super.drag(0f, dy);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if (mBarChart.isInXAxisArea(event.getX(), event.getY())) {
            mBarChart.resizeViewPort();
        } else if (mBarChart.isInChartArea(event.getX(), event.getY())) {
            FioriBarChartTouchListner.selectIndex(mBarChart, mLastHighlighted, event);
        }
        return true;
    }
}
