// Stand-in for the chart library's horizontal bar x axis renderer (the library is not served); written from the
// project's callers.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** The horizontal bar chart's category labels, left of the content (right of it for position TOP). */
public class XAxisRendererHorizontalBarChart extends XAxisRenderer {
    protected BarChart mChart;

    public XAxisRendererHorizontalBarChart(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans,
                                           BarChart chart) {
        super(viewPortHandler, xAxis, trans);
        mChart = chart;
    }

    @Override
    public void computeAxis(float min, float max, boolean inverted) {
        // Always the full range, with inverted ignored; the library narrows it to the visible y
        // range when zoomed in.
        computeAxisValues(min, max);
    }

    @Override
    public void renderAxisLabels(Canvas canvas) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        prepareLabelPaint();
        // Only TOP draws at the right; the library also handles TOP_INSIDE, BOTTOM_INSIDE and
        // BOTH_SIDED.
        if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP) {
            drawLabels(canvas, mViewPortHandler.contentRight() + mXAxis.getXOffset(), new MPPointF(0f, 0.5f));
        } else {
            drawLabels(canvas, mViewPortHandler.contentLeft() - mXAxis.getXOffset(), new MPPointF(1f, 0.5f));
        }
    }

    /** Draws the labels in the content's height at the x position pos. */
    @Override
    protected void drawLabels(Canvas canvas, float pos, MPPointF anchor) {
        float[] positions = new float[mXAxis.mEntryCount * 2];
        for (int i = 0; i < positions.length; i += 2) {
            positions[i + 1] = mXAxis.isCenterAxisLabelsEnabled()
                    ? mXAxis.mCenteredEntries[i / 2] : mXAxis.mEntries[i / 2];
        }
        mTrans.pointValuesToPixel(positions);
        for (int i = 0; i < positions.length; i += 2) {
            if (mViewPortHandler.isInBoundsY(positions[i + 1])) {
                drawLabel(canvas, mXAxis.getFormattedLabel(i / 2), pos, positions[i + 1], anchor,
                        mXAxis.getLabelRotationAngle());
            }
        }
    }

    @Override
    public void renderAxisLine(Canvas canvas) {
        if (prepareAxisLinePaint()) {
            float x = mXAxis.getPosition() == XAxis.XAxisPosition.TOP
                    ? mViewPortHandler.contentRight() : mViewPortHandler.contentLeft();
            canvas.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mAxisLinePaint);
        }
    }
}
