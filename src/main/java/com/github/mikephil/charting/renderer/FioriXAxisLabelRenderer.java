/*
 * Draws one centred axis title below the chart content and one title text above it, and measures
 * how much vertical room the title text needs. The two bound methods write this object's size,
 * color, typeface, centre alignment and letter spacing into the x-axis renderer's own label paint
 * and then measure a fixed reference string. The two axis-title render methods reuse that same
 * paint without setting its size, so the matching bound method must run before them for the text
 * to use these settings. The parent chart must be a BarLineChartBase whose x-axis renderer matches
 * the cast in each method, or a ClassCastException is thrown. renderTitleText uses a fresh paint
 * and leaves the axis paint untouched.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class FioriXAxisLabelRenderer extends Renderer {

    /**
     * Reference text measured in place of the real label, so the reserved height does not depend
     * on which characters a label contains.
     */
    public static final String HEIGHT_BOUNDING_STRING = "AyDEMO";
    private Typeface mTypeFace;
    private Chart mParentChart;
    private float mTextSize;
    private float mLineSpacing;
    private int mTextColor;
    private float mLetterSpacing;

    /**
     * space of 12dp between the correspondence label and the first label
     */
    private final float X_AXIS_2_LABEL_SPACING = 12f;
    private final float X_AXIS_2_LABEL_SPACING_4_HORIZONTAL = 12f;
    /**
     * Extra dp gap added below the label when reserving space; the render methods do not use it.
     */
    private final float LABEL_2_BOTTOM = 2f;

    /**
     * Line spacing and letter spacing start at 0 until their setters are called.
     */
    public FioriXAxisLabelRenderer(final ViewPortHandler viewPortHandler, final Chart chart, final float fontSize, final int fontColor, final Typeface tf) {
        super(viewPortHandler);
        mParentChart = chart;
        mTextSize = fontSize;
        mTextColor = fontColor;
        mTypeFace = tf;
    }

    public void setFont(Typeface tf) {
        this.mTypeFace = tf;
    }

    public void setTextSize(float size) {
        this.mTextSize = size;
    }

    public void setLineSpacing(float spacePx) {
        this.mLineSpacing = spacePx;
    }
    public void setLetterSpacing(float spacePx) {
        this.mLetterSpacing = spacePx;
    }

    public void setColor(int color) {
        this.mTextColor = color;
    }

    /**
     * Same as calculateOffsetBounds, but it casts to the horizontal bar chart renderer and so
     * configures that renderer's paint.
     */
    public RectF calculateHorizontalOffsetBounds() {
        RectF rect = new RectF();
            Paint label = ((FioriXAxisRendererHorizontalBarChart) ((BarLineChartBase) mParentChart).getRendererXAxis()).getXAxisLabelPaint();

            label.setTextSize(mTextSize);
            label.setColor(mTextColor);
            label.setTypeface(mTypeFace);
            label.setTextAlign(Paint.Align.CENTER);
            label.setLetterSpacing(mLetterSpacing);

            Rect bounds = new Rect();
            label.setTextSize(mTextSize);
            label.getTextBounds(HEIGHT_BOUNDING_STRING, 0, HEIGHT_BOUNDING_STRING.length(), bounds);
            // Android text bounds are relative to the baseline, so top is negative (the ascent)
            // and bottom is the descent; the result is a height band around the baseline.
            rect.top = bounds.top;
            rect.bottom = bounds.bottom;
            // The bottom grows by the 12dp label gap plus the 2dp bottom gap, 14dp in all,
            // converted to pixels.
            rect.bottom = rect.bottom + Utils.convertDpToPixel(X_AXIS_2_LABEL_SPACING);
            rect.bottom = rect.bottom + Utils.convertDpToPixel(LABEL_2_BOTTOM);

        return rect;
    }

    public RectF calculateOffsetBounds() {
        RectF rect = new RectF();
            Paint label = ((FioriXAxisRenderer) ((BarLineChartBase) mParentChart).getRendererXAxis()).getXAxisLabelPaint();
            label.setTextSize(mTextSize);
            label.setColor(mTextColor);
            label.setTypeface(mTypeFace);
            label.setTextAlign(Paint.Align.CENTER);
            label.setLetterSpacing(mLetterSpacing);

            Rect bounds = new Rect();
            label.setTextSize(mTextSize);
            label.getTextBounds(HEIGHT_BOUNDING_STRING, 0, HEIGHT_BOUNDING_STRING.length(), bounds);
            rect.top = bounds.top;
            rect.bottom = bounds.bottom;
            rect.bottom = rect.bottom + Utils.convertDpToPixel(X_AXIS_2_LABEL_SPACING);
            rect.bottom = rect.bottom + Utils.convertDpToPixel(LABEL_2_BOTTOM);

        return rect;
    }

    public void renderHorizontalXAxisLabel(final Canvas c, final String text) {
        RectF contentRect = mViewPortHandler.getContentRect();

        // Horizontally centred on the content area; with CENTER alignment the text's midpoint
        // lands here.
        float x = (contentRect.left + contentRect.right) / 2f;
        Paint label = ((FioriXAxisRendererHorizontalBarChart) ((BarLineChartBase) mParentChart).getRendererXAxis()).getXAxisLabelPaint();

        Rect tmpBounds = new Rect();
        label.getTextBounds(text, 0, text.length(), tmpBounds);

        // The baseline sits below the content by the axis y offset, which is added twice, plus the
        // height of this text's own bounds and a 12dp gap.
        float y = mViewPortHandler.contentBottom()
                + mParentChart.getXAxis().getYOffset()
                + tmpBounds.height()
                + Utils.convertDpToPixel(X_AXIS_2_LABEL_SPACING_4_HORIZONTAL)
                + mParentChart.getXAxis().getYOffset();

        c.drawText(text, x, y, label);
    }

    public void renderXAxisLabel(final Canvas c, final String text) {
        RectF contentRect = mViewPortHandler.getContentRect();

        float x = (contentRect.left + contentRect.right) / 2f;
        Paint label = ((FioriXAxisRenderer) ((BarLineChartBase) mParentChart).getRendererXAxis()).getXAxisLabelPaint();

        Rect tmpBounds = new Rect();
        // Both measurements use the reference string, so the baseline drop is twice the reference
        // height regardless of the text drawn.
        label.getTextBounds(HEIGHT_BOUNDING_STRING, 0, HEIGHT_BOUNDING_STRING.length(), tmpBounds);
        Rect heightTmpBounds = new Rect();
        label.getTextBounds(HEIGHT_BOUNDING_STRING, 0, HEIGHT_BOUNDING_STRING.length(), heightTmpBounds);

        float y = mViewPortHandler.contentBottom()
                + mParentChart.getXAxis().getYOffset()
                + tmpBounds.height()
                + heightTmpBounds.height()
                + Utils.convertDpToPixel(X_AXIS_2_LABEL_SPACING)
                + mParentChart.getXAxis().getYOffset() ;
        c.drawText(text, x, y, label);
    }

    /**
     * x and y are moved by the content area: x is shifted left by the content's left edge, and y
     * is raised above the content's top edge by the font descent plus the line spacing.
     */
    public void renderTitleText(final Canvas c,  final float x, final float y, final String text) {
        RectF contentRect = mViewPortHandler.getContentRect();
        float left = contentRect.left;
        Paint label = new Paint();

        label.setTextSize(mTextSize);
        label.setColor(mTextColor);
        label.setTypeface(mTypeFace);
        label.setTextAlign(Paint.Align.LEFT);
        label.setLetterSpacing(mLetterSpacing);
        Paint.FontMetrics metrics = label.getFontMetrics();
        c.drawText(text, x - left, y +(contentRect.top - metrics.descent - mLineSpacing), label);
    }
}
