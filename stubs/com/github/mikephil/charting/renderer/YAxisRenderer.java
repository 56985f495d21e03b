// Stand-in for the chart library's y axis renderer (the library is not served); written from the project's
// callers.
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
 * Draws a value axis beside the content (left axis on the left, right axis on the right): labels, horizontal
 * grid lines, the zero line.
 */
public class YAxisRenderer extends AxisRenderer {
    protected YAxis mYAxis;
    protected Path mRenderGridLinesPath = new Path();
    protected Paint mZeroLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected RectF mZeroLineClippingRect = new RectF();
    protected RectF mGridClippingRect = new RectF();

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, trans, yAxis);
        mYAxis = yAxis;
        mZeroLinePaint.setStyle(Paint.Style.STROKE);
    }

    /** Pixel positions of the labels as x, y pairs. */
    protected float[] getTransformedPositions() {
        float[] positions = new float[mYAxis.mEntryCount * 2];
        for (int i = 0; i < positions.length; i += 2) {
            positions[i + 1] = mYAxis.mEntries[i / 2];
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
        boolean left = mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        mAxisLabelPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        // The label position setting is ignored here, so labels always sit outside the content,
        // right aligned left of a left axis or left aligned right of a right axis; the library
        // also supports placing them inside the chart.
        float x = left ? mViewPortHandler.offsetLeft() - mYAxis.getXOffset()
                : mViewPortHandler.contentRight() + mYAxis.getXOffset();
        // Labels are lowered by half the height of "A" to centre them on the grid line; the
        // library lowers them by that height over 2.5 plus the axis y offset, which this stub
        // ignores.
        float centre = Utils.calcTextHeight(mAxisLabelPaint, "A") / 2f;
        float[] positions = getTransformedPositions();
        for (int i = 0; i < positions.length; i += 2) {
            if (mViewPortHandler.isInBoundsY(positions[i + 1])) {
                canvas.drawText(mYAxis.getFormattedLabel(i / 2), x, positions[i + 1] + centre, mAxisLabelPaint);
            }
        }
    }

    /** Grid lines at the labels, clipped to the content. */
    public void renderGridLines(Canvas canvas) {
        if (!mYAxis.isEnabled()) {
            return;
        }
        if (mYAxis.isDrawGridLinesEnabled()) {
            int save = canvas.save();
            canvas.clipRect(getGridClippingRect());
            float[] positions = getTransformedPositions();
            mGridPaint.setColor(mYAxis.getGridColor());
            mGridPaint.setStrokeWidth(mYAxis.getGridLineWidth());
            mGridPaint.setPathEffect(mYAxis.getGridDashPathEffect());
            for (int i = 0; i < positions.length; i += 2) {
                canvas.drawPath(linePath(mRenderGridLinesPath, i, positions), mGridPaint);
                mRenderGridLinesPath.reset();
            }
            canvas.restoreToCount(save);
        }
        if (mYAxis.isDrawZeroLineEnabled()) {
            drawZeroLine(canvas);
        }
    }

    /** The content rectangle, widened by the grid line's width across the axis. */
    protected RectF getGridClippingRect() {
        mGridClippingRect.set(mViewPortHandler.getContentRect());
        mGridClippingRect.inset(0f, -mYAxis.getGridLineWidth());
        return mGridClippingRect;
    }

    /** Adds the grid line at the i-th position to the path. */
    protected Path linePath(Path path, int i, float[] positions) {
        path.moveTo(mViewPortHandler.contentLeft(), positions[i + 1]);
        path.lineTo(mViewPortHandler.contentRight(), positions[i + 1]);
        return path;
    }

    protected void drawZeroLine(Canvas canvas) {
        int save = canvas.save();
        mZeroLineClippingRect.set(mViewPortHandler.getContentRect());
        mZeroLineClippingRect.inset(0f, -mYAxis.getZeroLineWidth());
        canvas.clipRect(mZeroLineClippingRect);
        MPPointD zero = mTrans.getPixelForValues(0f, 0f);
        mZeroLinePaint.setColor(mYAxis.getZeroLineColor());
        mZeroLinePaint.setStrokeWidth(mYAxis.getZeroLineWidth());
        canvas.drawLine(mViewPortHandler.contentLeft(), (float) zero.y, mViewPortHandler.contentRight(),
                (float) zero.y, mZeroLinePaint);
        canvas.restoreToCount(save);
    }

    @Override
    public void renderAxisLine(Canvas canvas) {
        if (prepareAxisLinePaint()) {
            float x = mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT
                    ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
            canvas.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mAxisLinePaint);
        }
    }
}
