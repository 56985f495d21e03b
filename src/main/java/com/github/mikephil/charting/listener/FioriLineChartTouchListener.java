package com.github.mikephil.charting.listener;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.FioriLineChart;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Touches of the line chart: a tap selects (or clears) as in the column chart; a long press starts a range at
 * the pressed value, and dragging on moves its other end until the finger lifts. Otherwise drags pan and two
 * fingers zoom.
 */
public class FioriLineChartTouchListener extends BarLineChartTouchListener {
    private final FioriLineChart mLineChart;
    private Highlight mRangeStart;

    public FioriLineChartTouchListener(FioriLineChart chart, Matrix touchMatrix, float dragTriggerDistance) {
        super(chart, touchMatrix, dragTriggerDistance);
        mLineChart = chart;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (mRangeStart == null) {
            return super.onTouch(view, event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            Highlight end = mLineChart.getHighlightByTouchPoint(event.getX(), event.getY());
            if (end != null) {
                mLineChart.highlightRange(mRangeStart, end);
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mRangeStart = null;
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        mRangeStart = mLineChart.getHighlightByTouchPoint(event.getX(), event.getY());
        if (mRangeStart != null) {
            if (mLineChart.getParent() != null) {
                mLineChart.getParent().requestDisallowInterceptTouchEvent(true);
            }
            mLineChart.highlightRange(mRangeStart, mRangeStart);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        FioriBarChartTouchListner.selectIndex(mLineChart, mLastHighlighted, event);
        return true;
    }
}
