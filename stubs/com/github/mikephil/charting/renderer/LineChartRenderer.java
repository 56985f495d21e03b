// Stand-in for the chart library's line renderer (the library is not served); written from the project's
// callers.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws each set as a line through its entries; a highlight is a vertical line across the content. */
public class LineChartRenderer extends DataRenderer {
    protected LineDataProvider mChart;

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mHighlightPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void initBuffers() {
    }

    @Override
    public void drawData(Canvas canvas) {
        LineData data = mChart.getLineData();
        Transformer transformer = mChart.getTransformer(YAxis.AxisDependency.LEFT);
        // Invisible sets are drawn too, always on the left axis; the library skips them and uses
        // each set's axis dependency.
        for (ILineDataSet set : data.getDataSets()) {
            int count = (int) (set.getEntryCount() * mAnimator.getPhaseX());
            float[] points = new float[count * 2];
            for (int i = 0; i < count; i++) {
                points[2 * i] = set.getEntryForIndex(i).getX();
                points[2 * i + 1] = set.getEntryForIndex(i).getY() * mAnimator.getPhaseY();
            }
            transformer.pointValuesToPixel(points);
            Path line = new Path();
            for (int i = 0; i < points.length; i += 2) {
                if (i == 0) {
                    line.moveTo(points[i], points[i + 1]);
                } else {
                    line.lineTo(points[i], points[i + 1]);
                }
            }
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setColor(set.getColor());
            mRenderPaint.setStrokeWidth(set.getLineWidth());
            canvas.drawPath(line, mRenderPaint);
            if (set.isDrawCirclesEnabled()) {
                mRenderPaint.setColor(set.getCircleColor());
                mRenderPaint.setStyle(set.isDrawCircleHoleEnabled() ? Paint.Style.STROKE : Paint.Style.FILL);
                for (int i = 0; i < points.length; i += 2) {
                    // Fixed 4 dp radius, and a hole is only a stroked ring; the library uses the
                    // set's circle radius and fills holes in the hole colour.
                    canvas.drawCircle(points[i], points[i + 1], Utils.convertDpToPixel(4f), mRenderPaint);
                }
            }
        }
    }

    @Override
    public void drawHighlighted(Canvas canvas, Highlight[] highlights) {
        Transformer transformer = mChart.getTransformer(YAxis.AxisDependency.LEFT);
        for (Highlight highlight : highlights) {
            ILineDataSet set = mChart.getLineData().getDataSetByIndex(highlight.getDataSetIndex());
            if (set == null) {
                continue;
            }
            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setStrokeWidth(set.getHighlightLineWidth());
            MPPointD point = transformer.getPixelForValues(highlight.getX(), highlight.getY());
            // Always drawn here; the library checks the set's vertical highlight indicator first.
            canvas.drawLine((float) point.x, mViewPortHandler.contentTop(), (float) point.x,
                    mViewPortHandler.contentBottom(), mHighlightPaint);
            if (set.isHorizontalHighlightIndicatorEnabled() && !Float.isNaN(highlight.getY())) {
                canvas.drawLine(mViewPortHandler.contentLeft(), (float) point.y, mViewPortHandler.contentRight(),
                        (float) point.y, mHighlightPaint);
            }
        }
    }
}
