package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.FSize;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Horizontal bar chart x-axis renderer that caps every label to one width limit. The default limit
 * is 30% of the chart width.
 */
public class FioriXAxisRendererHorizontalBarChart extends XAxisRendererHorizontalBarChart {

    private float mMaxLabelLimit = Float.POSITIVE_INFINITY;
    public static final float LABEL_WIDTH_FACTOR = 0.3f;
    private static final String ELLIPSIZE_NORMAL = "\u2026"; // large ellipsis

    public FioriXAxisRendererHorizontalBarChart(final ViewPortHandler viewPortHandler,
                                                final XAxis xAxis, final Transformer trans,
                                                final BarChart chart) {
        super(viewPortHandler, xAxis, trans, chart);
    }

    @Override
    public void computeAxis(float min, float max, boolean inverted) {
            // Recomputes only the axis values from min and max; inverted is not used.
            computeAxisValues(min, max);
    }

    public void setMaxLabelLimit(float maxLabelLength) {
        mMaxLabelLimit = maxLabelLength;
    }

    /**
     * On first use, a 1000px-wide chart gives a 300px limit, which is then kept. If the chart has
     * no width yet, the limit is 0 for that call only and is computed again on a later call. Passing
     * Float.POSITIVE_INFINITY to setMaxLabelLimit brings back this lazy default.
     */
    private float getMaxLabelLimit() {
        if (mMaxLabelLimit == Float.POSITIVE_INFINITY) {
            final float limit = mChart.getWidth() * LABEL_WIDTH_FACTOR;
            if (limit <= 0) {
                return limit;
            }
            mMaxLabelLimit = limit;
        }
        return mMaxLabelLimit;
    }

    /**
     * Replace the value of the label with three dots '...' if it is too long to fit into
     * the allowed space
     * @param longString string that holds the label
     * @param maxLength average space allocated for each label
     * @return the label capped with '...' if necessary
     */
    private String resizeStringToFit(final String longString, final float maxLength) {
        if(longString == null) return "";
        FSize originalSize = Utils.calcTextSize(mAxisLabelPaint, longString);
        if(originalSize.width > maxLength) {
            float charSize = originalSize.width / longString.length();
            int maxChars = (int) ((maxLength - Utils.calcTextSize(mAxisLabelPaint, ELLIPSIZE_NORMAL).width) / charSize);
            if(maxChars <= 1) {// If it can't fit even one character, return nothing.
                return "";
            }
            return longString.substring(0, maxChars - 1) + ELLIPSIZE_NORMAL;
        }else {
            return longString;
        }
    }

    /**
     * draws the x-label text at the given position
     */
    @Override
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        // Every label is cut to the same limit before drawing.
        super.drawLabel(c, resizeStringToFit(formattedLabel,getMaxLabelLimit()), x, y, anchor, angleDegrees);
    }

    public Paint getXAxisLabelPaint() {
        return mAxisLabelPaint;
    }

    @Override
    protected void computeSize() {

        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());

        // The longest label is cut the same way, so the reserved width matches the drawn labels.
        final String longest = resizeStringToFit(mXAxis.getLongestLabel(mAxisLabelPaint), getMaxLabelLimit());

        FSize labelSize = Utils.calcTextSize(mAxisLabelPaint, longest);

        // Width is truncated to an int before being rounded below.
        final float labelWidth = (int) (labelSize.width + mXAxis.getXOffset());
        final float labelHeight = labelSize.height;

        final FSize rotatedLabelSize = Utils.getSizeOfRotatedRectangleByDegrees(
                labelSize.width,labelSize.height,
                mXAxis.getLabelRotationAngle());

        mXAxis.mLabelWidth = Math.round(labelWidth);
        mXAxis.mLabelHeight = Math.round(labelHeight);
        mXAxis.mLabelRotatedWidth = (int) (rotatedLabelSize.width + mXAxis.getXOffset());
        mXAxis.mLabelRotatedHeight = Math.round(rotatedLabelSize.height);

        FSize.recycleInstance(rotatedLabelSize);
    }

}
