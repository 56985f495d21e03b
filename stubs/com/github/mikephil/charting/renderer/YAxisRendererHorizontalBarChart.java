// Stand-in for the chart library's horizontal bar y axis renderer (the library is not served); written from the
// project's callers.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * The horizontal bar chart's value axis, across the view: the left axis above the content, the right axis below
 * it, with vertical grid lines.
 */
public class YAxisRendererHorizontalBarChart extends YAxisRenderer {
    protected Path mDrawZeroLinePathBuffer = new Path();

    public YAxisRendererHorizontalBarChart(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, yAxis, trans);
    }

    @Override
    protected float[] getTransformedPositions() {
        float[] positions = new float[mYAxis.mEntryCount * 2];
        for (int i = 0; i < positions.length; i += 2) {
            positions[i] = mYAxis.mEntries[i / 2];
        }
        mTrans.pointValuesToPixel(positions);
        return positions;
    }

    @Override
    public void renderAxisLabels(Canvas canvas) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawLabelsEnabled()) {
            return;
        }
        prepareLabelPaint();
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
        float height = Utils.calcTextHeight(mAxisLabelPaint, "A");
        // As in the parent stub, the label position setting is ignored: a left axis always labels
        // above the content and a right axis below it.
        float y = mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT
                ? mViewPortHandler.contentTop() - mYAxis.getYOffset()
                : mViewPortHandler.contentBottom() + height + mYAxis.getYOffset();
        float[] positions = getTransformedPositions();
        for (int i = 0; i < positions.length; i += 2) {
            if (mViewPortHandler.isInBoundsX(positions[i])) {
                canvas.drawText(mYAxis.getFormattedLabel(i / 2), positions[i], y, mAxisLabelPaint);
            }
        }
    }

    @Override
    protected RectF getGridClippingRect() {
        mGridClippingRect.set(mViewPortHandler.getContentRect());
        mGridClippingRect.inset(-mYAxis.getGridLineWidth(), 0f);
        return mGridClippingRect;
    }

    @Override
    protected Path linePath(Path path, int i, float[] positions) {
        path.moveTo(positions[i], mViewPortHandler.contentTop());
        path.lineTo(positions[i], mViewPortHandler.contentBottom());
        return path;
    }

    @Override
    protected void drawZeroLine(Canvas canvas) {
        // The library saves the canvas and clips the zero line near the content before drawing;
        // this stub draws it unclipped.
        MPPointD zero = mTrans.getPixelForValues(0f, 0f);
        mZeroLinePaint.setColor(mYAxis.getZeroLineColor());
        mZeroLinePaint.setStrokeWidth(mYAxis.getZeroLineWidth());
        mDrawZeroLinePathBuffer.reset();
        mDrawZeroLinePathBuffer.moveTo((float) zero.x, mViewPortHandler.contentTop());
        mDrawZeroLinePathBuffer.lineTo((float) zero.x, mViewPortHandler.contentBottom());
        canvas.drawPath(mDrawZeroLinePathBuffer, mZeroLinePaint);
    }

    @Override
    public void renderAxisLine(Canvas canvas) {
        if (prepareAxisLinePaint()) {
            float y = mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT
                    ? mViewPortHandler.contentTop() : mViewPortHandler.contentBottom();
            canvas.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mAxisLinePaint);
        }
    }
}
