// Stand-in for the chart library's bar and line chart touch listener (the library is not served); written from
// the project's callers.
package com.github.mikephil.charting.listener;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.BarLineChartBase;

/**
 * Tap: highlights the value under the finger. Drag (once the finger moved past the trigger distance): pans.
 * Two fingers: zooms along the axes whose scaling is enabled. Changes go to the touch matrix through the view
 * port, which keeps them in its limits.
 */
public class BarLineChartTouchListener extends ChartTouchListener<BarLineChartBase<?>> {
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    protected Matrix mMatrix;
    protected final Matrix mSavedMatrix = new Matrix();
    private final float mDragTriggerDist;
    private int mTouchMode = NONE;
    private float mStartX;
    private float mStartY;
    private float mSavedDist;

    public BarLineChartTouchListener(BarLineChartBase<?> chart, Matrix touchMatrix, float dragTriggerDistance) {
        super(chart);
        mMatrix = touchMatrix;
        mDragTriggerDist = dragTriggerDistance;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mSavedMatrix.set(mMatrix);
                mStartX = event.getX();
                mStartY = event.getY();
                mTouchMode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2 && (mChart.isScaleXEnabled() || mChart.isScaleYEnabled())) {
                    mSavedMatrix.set(mMatrix);
                    mSavedDist = spacing(event);
                    mStartX = (event.getX(0) + event.getX(1)) / 2f;
                    mStartY = (event.getY(0) + event.getY(1)) / 2f;
                    mTouchMode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode == ZOOM && event.getPointerCount() >= 2 && mSavedDist > 0f) {
                    float scale = spacing(event) / mSavedDist;
                    mMatrix.set(mSavedMatrix);
                    mChart.getViewPortHandler().postScale(mMatrix, mChart.isScaleXEnabled() ? scale : 1f,
                            mChart.isScaleYEnabled() ? scale : 1f, mStartX, mStartY);
                } else if (mTouchMode == DRAG || (mTouchMode == NONE
                        && Math.hypot(event.getX() - mStartX, event.getY() - mStartY) > mDragTriggerDist)) {
                    mTouchMode = DRAG;
                    if (mChart.getParent() != null) {
                        mChart.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    mMatrix.set(mSavedMatrix);
                    drag(event.getX() - mStartX, event.getY() - mStartY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                mTouchMode = NONE;
                break;
            default:
                break;
        }
        mMatrix = mChart.getViewPortHandler().refresh(mMatrix, mChart, true);
        return true;
    }

    /** Moves the saved matrix by the finger's way. */
    protected void drag(float dx, float dy) {
        mMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        performHighlight(mChart.getHighlightByTouchPoint(event.getX(), event.getY()));
        return true;
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
