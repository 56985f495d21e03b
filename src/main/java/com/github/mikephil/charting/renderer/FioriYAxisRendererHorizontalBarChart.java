/*
 * Draws the y axis of a horizontal bar chart, where the value lines run vertically across the
 * content area. Grid lines are skipped where they fall exactly on the pixel x for value zero. The
 * zero line is drawn one pixel left of that x. Its drawing is clipped to the content rectangle,
 * widened on both sides by the zero-line width so the stroke is not cut at the edges.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Path;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class FioriYAxisRendererHorizontalBarChart extends YAxisRendererHorizontalBarChart {

    public FioriYAxisRendererHorizontalBarChart(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, yAxis, trans);
    }

    /**
     * Returns half the pixel width of the label at index getLabelCount() - 1, measured with the
     * label paint; a label 40 px wide yields 20.
     */
    public float getSpaceForLastLabel() {

        String lastLabel = mYAxis.getFormattedLabel(mYAxis.getLabelCount() - 1);

        float width = Utils.calcTextWidth(mAxisLabelPaint, lastLabel) * 0.5f;

        return width;
    }

    @Override
    protected Path linePath(Path p, int i, float[] positions) {

        MPPointD leftTop = mTrans.getPixelForValues(0, 0);

        // The float position is compared with the double zero pixel exactly, so only a grid line
        // landing on that same x is left out, and p is returned unchanged for it.
        if (positions[i] != leftTop.x) {
            p.moveTo(positions[i], mViewPortHandler.contentTop());
            p.lineTo(positions[i], mViewPortHandler.contentBottom());
        }

        return p;
    }

    @Override
    protected void drawZeroLine(Canvas c) {

        // The save count lets restoreToCount undo the clip set below.
        int clipRestoreCount = c.save();
        mZeroLineClippingRect.set(mViewPortHandler.getContentRect());
        // A negative inset grows the rectangle horizontally by the zero-line width on each side.
        mZeroLineClippingRect.inset(-mYAxis.getZeroLineWidth(), 0.f);
        c.clipRect(mZeroLineClippingRect);

        // draw zero line
        MPPointD leftTop = mTrans.getPixelForValues(0, 0);

        mZeroLinePaint.setColor(mYAxis.getZeroLineColor());
        mZeroLinePaint.setStrokeWidth(mYAxis.getZeroLineWidth());

        Path zeroLinePath = mDrawZeroLinePathBuffer;
        zeroLinePath.reset();

        zeroLinePath.moveTo((float) leftTop.x - 1, mViewPortHandler.contentTop());
        zeroLinePath.lineTo((float) leftTop.x - 1, mViewPortHandler.contentBottom());

        c.drawPath(zeroLinePath, mZeroLinePaint);

        c.restoreToCount(clipRestoreCount);

    }
}
