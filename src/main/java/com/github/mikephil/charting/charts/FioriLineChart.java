package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.FioriLegend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.FioriSelectedDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.FioriLineChartTouchListener;
import com.github.mikephil.charting.listener.FioriMultiValueSelectedListener;
import com.github.mikephil.charting.listener.FioriRangeSelectedListener;
import com.github.mikephil.charting.renderer.FioriLegendRenderer;
import com.github.mikephil.charting.renderer.FioriXAxisLabelRenderer;
import com.github.mikephil.charting.renderer.FioriXAxisRenderer;
import com.github.mikephil.charting.renderer.FioriYAxisRenderer;
import com.github.mikephil.charting.utils.Utils;

/**
 * Line chart with the Fiori legend, axis renderers and titles, the line counterpart of {@link FioriBarChart}: the
 * y-axis label is drawn as a title above the content and the x-axis label below the x labels. A tap selects the
 * tapped index in every data set; a long press and drag selects a range.
 */
public class FioriLineChart extends LineChart {
    private static final float GAP_BEFORE_TITLE = 21f;
    private static final float GAP_AFTER_TITLE = 16f;
    private static final float AXIS_LABEL_TEXT_SIZE = 18f;

    private FioriMultiValueSelectedListener mMultiValueSelectedListener;
    private FioriRangeSelectedListener mRangeSelectedListener;
    private FioriXAxisLabelRenderer mXAxisLabelRenderer;
    private String mXAxisLabel;
    private String mChartTitle;
    private boolean mRangeSelected;

    public FioriLineChart(Context context) {
        super(context);
    }

    public FioriLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FioriLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mLegend = new FioriLegend();
        mLegendRenderer = new FioriLegendRenderer(mViewPortHandler, mLegend);
        mXAxisRenderer = new FioriXAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        mAxisRendererLeft = new FioriYAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
        mAxisRendererRight = new FioriYAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);
        mXAxisLabelRenderer = new FioriXAxisLabelRenderer(mViewPortHandler, this, AXIS_LABEL_TEXT_SIZE,
                mXAxis.getTextColor(), mXAxis.getTypeface());
        mChartTouchListener = new FioriLineChartTouchListener(this, mViewPortHandler.getMatrixTouch(), 3f);
    }

    public void setMultiValueSelectedListener(FioriMultiValueSelectedListener listener) {
        mMultiValueSelectedListener = listener;
    }

    public void setRangeSelectedListener(FioriRangeSelectedListener listener) {
        mRangeSelectedListener = listener;
    }

    public FioriYAxisRenderer getYAxisRenderer() {
        return (FioriYAxisRenderer) mAxisRendererLeft;
    }

    public FioriXAxisLabelRenderer getXAxisLabelRenderer() {
        return mXAxisLabelRenderer;
    }

    /**
     * Font of the x-axis label and the title.
     */
    public void setAxisLabelFont(Typeface typeface) {
        mXAxisLabelRenderer.setFont(typeface);
    }

    /**
     * Text size of the x-axis label and the title, in pixels.
     */
    public void setAxisLabelTextSize(float size) {
        mXAxisLabelRenderer.setTextSize(size);
    }

    public void setXAxisLabel(String label) {
        mXAxisLabel = label;
    }

    /**
     * The y-axis label is drawn as the title above the content.
     */
    public void setYAxisLabel(String label) {
        mChartTitle = label;
    }

    /**
     * Least offset of the content from each side, in dp.
     */
    public void setMinimumChartOffset(float dp) {
        setMinOffset(dp);
    }

    /**
     * Also reserves the gaps around the title above the content (one more with the legend) and the x-axis
     * label's room below it.
     */
    @Override
    protected void calculateLegendOffsets(RectF offsets) {
        super.calculateLegendOffsets(offsets);
        offsets.top += Utils.convertDpToPixel(GAP_BEFORE_TITLE + GAP_AFTER_TITLE
                + (mLegend.isEnabled() ? GAP_BEFORE_TITLE : 0f));
        RectF labelBounds = mXAxisLabelRenderer.calculateOffsetBounds();
        offsets.bottom += labelBounds.bottom - labelBounds.top + mXAxis.getYOffset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        if (mXAxisLabel != null) {
            mXAxisLabelRenderer.renderXAxisLabel(canvas, mXAxisLabel);
        }
        if (mChartTitle != null) {
            mXAxisLabelRenderer.renderTitleText(canvas, mViewPortHandler.getContentRect().left + mLegend.getXOffset(),
                    -Utils.convertDpToPixel(GAP_AFTER_TITLE), mChartTitle);
        }
    }

    /**
     * Selects the highlighted index in every data set (NaN for a set without it), or clears the selection for
     * null; a selected range is cleared either way. The multi-value listener hears first, then the value listener.
     */
    @Override
    public void highlightValue(Highlight highlight, boolean callListener) {
        Entry entry = highlight == null || mData == null ? null : mData.getEntryForHighlight(highlight);
        if (mRangeSelected) {
            mRangeSelected = false;
            if (callListener && mRangeSelectedListener != null) {
                mRangeSelectedListener.onRangeUnselected();
            }
        }
        setLastHighlighted(mIndicesToHighlight);
        mIndicesToHighlight = null;
        FioriSelectedDataSet selected = null;
        if (entry != null) {
            int index = (int) entry.getX();
            float[] yValues = new float[mData.getDataSetCount()];
            Highlight[] highlights = new Highlight[yValues.length];
            for (int i = 0; i < yValues.length; i++) {
                yValues[i] = index < mData.getDataSetByIndex(i).getEntryCount()
                        ? mData.getDataSetByIndex(i).getEntryForIndex(index).getY() : Float.NaN;
                highlights[i] = new Highlight(index, yValues[i], i);
            }
            selected = new FioriSelectedDataSet(index, yValues);
            highlightValues(highlights);
        }
        if (callListener && mMultiValueSelectedListener != null) {
            if (selected == null) {
                mMultiValueSelectedListener.onUnSelected();
            } else {
                mMultiValueSelectedListener.onMultiValuesSelected(selected);
            }
        }
        if (callListener && mSelectionListener != null) {
            if (selected == null) {
                mSelectionListener.onNothingSelected();
            } else {
                mSelectionListener.onValueSelected(entry, highlight);
            }
        }
        invalidate();
    }

    /**
     * Selects the range between two highlights (in either order): both are highlighted and the range listener
     * hears them, the lower x first. An end past the shortest data set moves back to that set's last index, as
     * the range listener reads every data set at both ends.
     */
    public void highlightRange(Highlight start, Highlight end) {
        Highlight[] range = start.getX() <= end.getX() ? new Highlight[]{start, end} : new Highlight[]{end, start};
        int last = Integer.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            last = Math.min(last, mData.getDataSetByIndex(i).getEntryCount() - 1);
        }
        for (int i = 0; i < range.length; i++) {
            if (range[i].getX() > last) {
                int set = range[i].getDataSetIndex();
                range[i] = new Highlight(last, mData.getDataSetByIndex(set).getEntryForIndex(last).getY(), set);
            }
        }
        highlightValues(range);
        mRangeSelected = true;
        if (mRangeSelectedListener != null) {
            mRangeSelectedListener.onRangeSelected(range);
        }
    }
}
