// Stand-in for the chart library's x axis renderer (the library is not served); written from the project's
// callers.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.FSize;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws the x axis' labels below (or above) the content; labels are computed for the visible range. */
public class XAxisRenderer extends AxisRenderer {
    protected XAxis mXAxis;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, trans, xAxis);
        mXAxis = xAxis;
    }

    /** When zoomed in, labels for the part of the range between the content's left and right edges. */
    @Override
    public void computeAxis(float min, float max, boolean inverted) {
        // The inverted argument is ignored, so the window always runs low to high; the library
        // swaps the edges for an inverted axis.
        if (mViewPortHandler.contentWidth() > 10f && mViewPortHandler.getScaleX() > 1f) {
            MPPointD left = mTrans.getValuesByTouchPoint(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop());
            MPPointD right = mTrans.getValuesByTouchPoint(mViewPortHandler.contentRight(),
                    mViewPortHandler.contentTop());
            min = (float) Math.min(left.x, right.x);
            max = (float) Math.max(left.x, right.x);
        }
        computeAxisValues(min, max);
    }

    @Override
    protected void computeAxisValues(float min, float max) {
        super.computeAxisValues(min, max);
        computeSize();
    }

    /** The longest label's size goes into the axis' label sizes. */
    protected void computeSize() {
        prepareLabelPaint();
        FSize size = Utils.calcTextSize(mAxisLabelPaint, mXAxis.getLongestLabel(mAxisLabelPaint));
        FSize rotated = Utils.getSizeOfRotatedRectangleByDegrees(size.width, size.height,
                mXAxis.getLabelRotationAngle());
        mXAxis.mLabelWidth = Math.round(size.width);
        mXAxis.mLabelHeight = Math.round(size.height);
        mXAxis.mLabelRotatedWidth = Math.round(rotated.width);
        mXAxis.mLabelRotatedHeight = Math.round(rotated.height);
    }

    @Override
    public void renderAxisLabels(Canvas canvas) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        prepareLabelPaint();
        // Only TOP is told apart, so TOP_INSIDE, BOTTOM_INSIDE and BOTH_SIDED all draw as BOTTOM
        // here; the library places each of them and draws both sides for BOTH_SIDED.
        if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP) {
            drawLabels(canvas, mViewPortHandler.contentTop() - mXAxis.getYOffset(), new MPPointF(0.5f, 1f));
        } else {
            drawLabels(canvas, mViewPortHandler.contentBottom() + mXAxis.getYOffset(), new MPPointF(0.5f, 0f));
        }
    }

    /** Draws the labels in the content's width at the height pos. */
    protected void drawLabels(Canvas canvas, float pos, MPPointF anchor) {
        float[] positions = new float[mXAxis.mEntryCount * 2];
        for (int i = 0; i < positions.length; i += 2) {
            positions[i] = mXAxis.isCenterAxisLabelsEnabled() ? mXAxis.mCenteredEntries[i / 2] : mXAxis.mEntries[i / 2];
        }
        mTrans.pointValuesToPixel(positions);
        for (int i = 0; i < positions.length; i += 2) {
            if (mViewPortHandler.isInBoundsX(positions[i])) {
                drawLabel(canvas, mXAxis.getFormattedLabel(i / 2), positions[i], pos, anchor,
                        mXAxis.getLabelRotationAngle());
            }
        }
    }

    protected void drawLabel(Canvas canvas, String label, float x, float y, MPPointF anchor, float angleDegrees) {
        Utils.drawXAxisValue(canvas, label, x, y, mAxisLabelPaint, anchor, angleDegrees);
    }

    @Override
    public void renderAxisLine(Canvas canvas) {
        if (prepareAxisLinePaint()) {
            // The library also draws the top line for TOP_INSIDE and both lines for BOTH_SIDED.
            float y = mXAxis.getPosition() == XAxis.XAxisPosition.TOP
                    ? mViewPortHandler.contentTop() : mViewPortHandler.contentBottom();
            canvas.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mAxisLinePaint);
        }
    }
}
