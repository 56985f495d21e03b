/*
 * A bar chart view that replaces the base chart's axes, transformers, renderer, legend and touch
 * listener with their column-chart counterparts in init, and draws an X-axis label and a title
 * above the content area. Layout space for the title gaps and the axis label is reserved in
 * calculateOffsets and calculateLegendOffsets before drawing. onDraw adds gradient shades at the
 * content edges whenever data lies beyond the visible X range. A highlight expands into one
 * highlight per data set at the same index, and the collected Y values are passed to a multi-value
 * listener as well as to the usual selection listener.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import com.github.mikephil.charting.components.FioriLegend;
import com.github.mikephil.charting.components.FioriYAxis;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.FioriSelectedDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.FioriBarChartTouchListner;
import com.github.mikephil.charting.listener.FioriMultiValueSelectedListener;
import com.github.mikephil.charting.renderer.FioriBarChartRenderer;
import com.github.mikephil.charting.renderer.FioriLegendRenderer;
import com.github.mikephil.charting.renderer.FioriXAxisLabelRenderer;
import com.github.mikephil.charting.renderer.FioriXAxisRenderer;
import com.github.mikephil.charting.renderer.FioriYAxisRenderer;
import com.github.mikephil.charting.utils.TransformerColumnChart;
import com.github.mikephil.charting.utils.Utils;

public class FioriBarChart extends BarChart {

    //FIORI PADS
    private final float GAP_BEFORE_TITLE = 21f;
    /**
     * Both gaps are in dp and are converted to pixels wherever they are used.
     */
    private final float GAP_AFTER_TITLE = 16f;

    /**
     * Width of each edge shade as a fraction of the chart width, e.g. 100 px on a 1000 px wide
     * chart.
     */
    public static final float SHADED_AREA_FACTOR = 0.1f;
    /**
     * Tolerance used when comparing visible X bounds, so float rounding at the exact data edge
     * does not trigger a shade.
     */
    private static final float SMALL_DELTA = 1.0e-5f;

    //FIORI
    private FioriMultiValueSelectedListener mMultiValueSelectedListener = null;
    private FioriXAxisLabelRenderer mXAxisLabelRenderer;
    private float mAxisLabelTextSize = 18f;
    private String mXAxisLabel = null;
    protected String mChartTitle = null;
    /**
     * Opaque end of both edge gradients; the other end is always transparent.
     */
    private int mShadeColor = Color.WHITE;

    ValueAnimator va = null;

    public FioriBarChart(Context context) {
        super(context);
    }

    public FioriBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FioriBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setYAxisLabel(String yAxisLabel) {
        this.mChartTitle = yAxisLabel;
    }

    public void setXAxisLabel(String axisLabel) {
        this.mXAxisLabel = axisLabel;
    }

    public String getYAxisLabel() {
        return this.mChartTitle;
    }

    /**
     * Depends on mXAxisLabelRenderer, which init creates during construction.
     */
    public void setAxisLabelTextSize(float axisTextSize) {
        mAxisLabelTextSize = axisTextSize;
        mXAxisLabelRenderer.setTextSize(axisTextSize);
    }

    public void setAxisLabelFont(Typeface typeface) {
        mXAxisLabelRenderer.setFont(typeface);
    }

    @Override
    protected void init() {
        // The base init runs first so that the view port handler, animator and X axis exist; the
        // components built by the base are then overwritten below.
        super.init();
        //FIORI init
        mXAxis.setSpaceMin(0f);
        mXAxis.setSpaceMax(0f);

        mAxisLeft = new FioriYAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new FioriYAxis(YAxis.AxisDependency.RIGHT);

        // Both axes get column-chart transformers, and the X-axis renderer shares the left one, so
        // X positions map the same way as left-axis values.
        mLeftAxisTransformer = new TransformerColumnChart(mViewPortHandler);
        mRightAxisTransformer = new TransformerColumnChart(mViewPortHandler);

        mRenderer = new FioriBarChartRenderer(this, mAnimator, mViewPortHandler);

        mLegend = new FioriLegend();
        mLegendRenderer = new FioriLegendRenderer(mViewPortHandler, mLegend);

        int textColor = mXAxis.getTextColor();
        Typeface typeface = mXAxis.getTypeface();
        // Takes the X axis text colour and typeface as they are at this point; later changes to
        // the X axis do not reach this renderer.
        mXAxisLabelRenderer = new FioriXAxisLabelRenderer(mViewPortHandler, this, mAxisLabelTextSize, textColor, typeface);
        mXAxisRenderer = new FioriXAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        mAxisRendererLeft = new FioriYAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
        mAxisRendererRight = new FioriYAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);

        mChartTouchListener = new FioriBarChartTouchListner(this, mViewPortHandler.getMatrixTouch(), 3f);
    }

    public FioriYAxisRenderer getYAxisRenderer() {
        return (FioriYAxisRenderer) mAxisRendererLeft;
    }

    public FioriXAxisLabelRenderer getXAxisLabelRenderer() {
        return mXAxisLabelRenderer;
    }

    private RectF getClosestValueForX(float xValue) {

        BarData barData = this.getBarData();

        int index = (int) xValue;
        int dataSetIndex = (int) (barData.getDataSetCount() * xValue) % barData.getDataSetCount();
        BarDataSet dataSetByIndex = (BarDataSet) barData.getDataSets().get(dataSetIndex);
        if (index >= dataSetByIndex.getEntryCount()) {
            index = dataSetByIndex.getEntryCount() - 1;
        }
        BarEntry entryForIndex = dataSetByIndex.getEntryForIndex(index);
        return this.getBarBounds(entryForIndex);
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The visible X bounds are read before the null check, and only the shade tests below use
        // them.
        super.onDraw(canvas);

        float highestVisibleX = this.getHighestVisibleX();
        float lowestVisibleX = this.getLowestVisibleX();

        if (mData == null) {
            return;
        }

        if (mXAxisLabel != null) {
            mXAxisLabelRenderer.renderXAxisLabel(canvas, mXAxisLabel);
        }

        // The title is placed at the content rect's left edge plus the legend's X offset, with a Y
        // of minus GAP_AFTER_TITLE converted to pixels.
        if (mChartTitle != null) {
            mXAxisLabelRenderer.renderTitleText(canvas,
                    0f + mViewPortHandler.getContentRect().left + mLegend.getXOffset(),
                    0f - Utils.convertDpToPixel(GAP_AFTER_TITLE),
                    mChartTitle
            );
        }

        // Integer division turns the total entry count across data sets into a last index per set:
        // with 3 sets and 12 entries, (12 - 1) / 3 is 3, so the right shade appears while the
        // highest visible X is below 3.
        if (mData.getDataSetCount() > 0
                && highestVisibleX + SMALL_DELTA < (mData.getEntryCount() - 1) / mData.getDataSetCount()) {
            drawShadeRightFull(canvas);
        }
        // Any scroll away from X = 0 puts the left shade on.
        if (lowestVisibleX > SMALL_DELTA) {
            drawShadeLeftFull(canvas);
        }
    }

    private void drawShadeLeft(Canvas canvas, RectF c) {
        Paint paint = new Paint();

        Shader shader = new LinearGradient(mViewPortHandler.contentLeft(),
                c.bottom,
                c.right,
                c.bottom,
                getGradientShadeColor(),
                Color.TRANSPARENT,
                Shader.TileMode.MIRROR);

        paint.setShader(shader);
        canvas.drawRect(mViewPortHandler.contentLeft(),
                Math.max(c.top, mViewPortHandler.contentTop()),
                c.right,
                c.bottom,
                paint);
    }

    private int getGradientShadeColor() {
        return this.mShadeColor;
    }

    /**
     * Takes effect at the next draw, since the shaders are rebuilt on every onDraw.
     */
    public void setGradientShadeColor(int c) {
        this.mShadeColor = c;
    }

    /**
     * Covers the full content height with a band SHADED_AREA_FACTOR of the chart width, fading
     * from the shade colour at the left edge to transparent.
     */
    private void drawShadeLeftFull(Canvas canvas) {
        Paint paint = new Paint();
        Shader shader = new LinearGradient(mViewPortHandler.contentLeft(),
                mViewPortHandler.contentBottom(),
                //distance to shading area is SHADED_AREA_FACTOR x chart width
                mViewPortHandler.contentLeft() + mViewPortHandler.getChartWidth() * SHADED_AREA_FACTOR,
                mViewPortHandler.contentBottom(),
                getGradientShadeColor(),
                Color.TRANSPARENT,
                Shader.TileMode.MIRROR);
        paint.setShader(shader);
        canvas.drawRect(mViewPortHandler.contentLeft(),
                mViewPortHandler.contentTop(),
                mViewPortHandler.contentLeft() + mViewPortHandler.getChartWidth() * SHADED_AREA_FACTOR,
                mViewPortHandler.contentBottom(),
                paint);
    }


    private void drawShadeRight(Canvas canvas, RectF c) {
        Paint paint = new Paint();
        Shader shader = new LinearGradient(
                c.left,
                c.bottom,
                mViewPortHandler.contentRight(),
                c.bottom,
                Color.TRANSPARENT,
                getGradientShadeColor(),
                Shader.TileMode.MIRROR);
        paint.setShader(shader);
        canvas.drawRect(c.left,
                Math.max(c.top, mViewPortHandler.contentTop()),
                mViewPortHandler.contentRight(),
                c.bottom,
                paint);
    }

    /**
     * Mirrors drawShadeLeftFull, going from transparent to the shade colour at the right content
     * edge.
     */
    private void drawShadeRightFull(Canvas canvas) {
        Paint paint = new Paint();
        Shader shader = new LinearGradient(
                mViewPortHandler.contentRight() - mViewPortHandler.getChartWidth() * SHADED_AREA_FACTOR,
                mViewPortHandler.contentBottom(),
                mViewPortHandler.contentRight(),
                mViewPortHandler.contentBottom(),
                Color.TRANSPARENT,
                getGradientShadeColor(),
                Shader.TileMode.MIRROR);
        paint.setShader(shader);
        canvas.drawRect(
                mViewPortHandler.contentRight() - mViewPortHandler.getChartWidth() * SHADED_AREA_FACTOR,
                mViewPortHandler.contentTop(),
                mViewPortHandler.contentRight(),
                mViewPortHandler.contentBottom(),
                paint);
    }


    /**
     * Computes the content rect insets from the legend, axis labels, title gaps, extra offsets and
     * the X-axis label block, then rebuilds the value-to-pixel matrices. The matrix steps run even
     * when a custom view port is set.
     */
    @Override
    public void calculateOffsets() {

        // With a custom view port the content rect is left as set and only the matrices are
        // rebuilt.
        if (!mCustomViewPortEnabled) {

            float offsetLeft = 0f, offsetRight = 0f, offsetTop = 0f, offsetBottom = 0f;

            // Fills mOffsetsBuffer with the legend's share of each side, which seeds all four
            // offsets.
            calculateLegendOffsets(mOffsetsBuffer);

            offsetLeft += mOffsetsBuffer.left;
            offsetTop += mOffsetsBuffer.top;
            offsetRight += mOffsetsBuffer.right;
            offsetBottom += mOffsetsBuffer.bottom;

            // offsets for y-labels
            if (mAxisLeft.needsOffset()) {
                offsetLeft += mAxisLeft.getRequiredWidthSpace(mAxisRendererLeft
                        .getPaintAxisLabels());
            }

            if (mAxisRight.needsOffset()) {
                offsetRight += mAxisRight.getRequiredWidthSpace(mAxisRendererRight
                        .getPaintAxisLabels());
            }

            if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {

                // Uses the rotated label height, so slanted labels reserve their real vertical
                // extent plus the axis Y offset.
                float xLabelHeight = mXAxis.mLabelRotatedHeight + mXAxis.getYOffset();

                // offsets for x-labels
                if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {

                    offsetBottom += xLabelHeight;

                } else if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP) {

                    offsetTop += xLabelHeight;

                } else if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED) {

                    offsetBottom += xLabelHeight;
                    offsetTop += xLabelHeight;
                }
            }

            // offsets for title (label in Fiori)
            if (mLegend.isEnabled()) {
                // With the legend enabled, the top gets GAP_BEFORE_TITLE here and again further
                // down, on top of GAP_AFTER_TITLE: 21 + 16 + 21 = 58 dp, versus 37 dp without the
                // legend.
                offsetTop += Utils.convertDpToPixel(GAP_BEFORE_TITLE);
            }

            offsetTop += Utils.convertDpToPixel(GAP_AFTER_TITLE);

            offsetTop += getExtraTopOffset();
            offsetRight += getExtraRightOffset();
            offsetBottom += getExtraBottomOffset();
            offsetLeft += getExtraLeftOffset();

            // The height of the X-axis label block, plus the X axis Y offset once more, is added
            // below the chart so that the label drawn in onDraw has room.
            RectF offsetBounds = mXAxisLabelRenderer.calculateOffsetBounds();

            float axisLabelOffsetValue = offsetBounds.bottom - offsetBounds.top;
            offsetBottom += axisLabelOffsetValue + mXAxis.getYOffset();

            // Each side gets at least mMinOffset, converted from dp, even when all contributions
            // add up to less.
            final float minOffset = Utils.convertDpToPixel(mMinOffset);

            offsetTop += Utils.convertDpToPixel(GAP_BEFORE_TITLE);

            mViewPortHandler.restrainViewPort(
                    Math.max(minOffset, offsetLeft),
                    Math.max(minOffset, offsetTop),
                    Math.max(minOffset, offsetRight),
                    Math.max(minOffset, offsetBottom)
            );

            if (mLogEnabled) {
                Log.i(LOG_TAG, "offsetLeft: " + offsetLeft + ", offsetTop: "
                        + offsetTop + ", offsetRight: " + offsetRight
                        + ", offsetBottom: " + offsetBottom);
            }
            if (mLogEnabled) {
                Log.i(LOG_TAG, "Content: " + mViewPortHandler.getContentRect().toString());
            }
        }

        // Both matrices depend on the content rect just set, so they have to be rebuilt after
        // restrainViewPort.
        prepareOffsetMatrix();
        prepareValuePxMatrix();
    }

    public void setMultiValueSelectedListener(FioriMultiValueSelectedListener l) {
        mMultiValueSelectedListener = l;
    }

    /**
     * Turns one highlight into one highlight per data set at the same entry index, then calls the
     * multi-value listener and the selection listener, each only when callListener is true, and
     * redraws.
     */
    @Override
    public void highlightValue(Highlight highlight, boolean callListener) {
        Entry e = null;
        FioriSelectedDataSet sd = null;

        // A null highlight, or one that finds no entry, clears the selection; sd then stays null
        // and only the unselected callbacks can run.
        if (highlight == null) {
            mIndicesToHighlight = null;
        } else {
            if (mLogEnabled) Log.i(LOG_TAG, "Highlighted: " + highlight.toString());

            e = mData.getEntryForHighlight(highlight);
            if (e == null) {
                mIndicesToHighlight = null;
                highlight = null;
            }
        }

        // remember the previous highlights
        setLastHighlighted(mIndicesToHighlight);
        // Cleared before highlightValues so the new state comes only from the array built below.
        mIndicesToHighlight = null;

        if (highlight != null) {
            // for stacked bars, highlight the values of all data sets at the same index
            int stackedIndex = (int) mData.getEntryForHighlight(highlight).getX();
            int datasetCount = mData.getDataSetCount();

            float[] yValues = new float[datasetCount];
            Highlight[] ha = new Highlight[datasetCount];

            //loop over all datasets
            Entry si;
            for (int i = 0; i < datasetCount; i++) {
                //do a sanity check here before we loop
                if (stackedIndex < mData.getDataSetByIndex(i).getEntryCount()) {
                    si = mData.getDataSetByIndex(i).getEntryForIndex(stackedIndex);
                    yValues[i] = si.getY();
                } else {
                    yValues[i] = Float.NaN;
                }
                ha[i] = new Highlight(stackedIndex, yValues[i], i);
            }
            // Holds the shared index together with one Y value per data set, in data set order.
            sd = new FioriSelectedDataSet(stackedIndex, yValues);

            highlightValues(ha);
        }

        // valuesToHighlight reflects the array set by highlightValues, so onMultiValuesSelected is
        // reached only on a non-null highlight and receives a non-null sd.
        if (callListener && mMultiValueSelectedListener != null) {
            if (!valuesToHighlight()) {
                mMultiValueSelectedListener.onUnSelected();
            } else {
                mMultiValueSelectedListener.onMultiValuesSelected(sd);
            }
        }

        // This listener gets the entry that was tapped and the original highlight, not the
        // expanded array.
        if (callListener && mSelectionListener != null) {

            if (!valuesToHighlight())
                mSelectionListener.onNothingSelected();
            else
                mSelectionListener.onValueSelected(e, highlight);
        }

        // redraw the chart
        invalidate();
    }


    /**
     * Computes how much room an outside legend takes on each side, capped at the legend's maximum
     * share of the chart size plus its offset.
     */
    @Override
    protected void calculateLegendOffsets(RectF offsets) {
        // The buffer is reused across layout passes, so it is zeroed first; a disabled or
        // inside-drawn legend leaves all four sides at zero.
        offsets.left = 0f;
        offsets.right = 0f;
        offsets.top = 0f;
        offsets.bottom = 0f;
        // setup offsets for legend
        if (mLegend != null && mLegend.isEnabled() && !mLegend.isDrawInsideEnabled()) {

            switch (mLegend.getOrientation()) {
                case VERTICAL:

                    switch (mLegend.getHorizontalAlignment()) {
                        case LEFT:
                            // Width is capped: on an 800 px chart with a max size percent of 0.95
                            // and a needed width of 900, this adds 760 plus the X offset.
                            offsets.left += Math.min(mLegend.mNeededWidth, mViewPortHandler.getChartWidth()
                                    * mLegend.getMaxSizePercent()) + mLegend.getXOffset();
                            break;

                        case RIGHT:
                            offsets.right += Math.min(mLegend.mNeededWidth, mViewPortHandler.getChartWidth()
                                    * mLegend.getMaxSizePercent()) + mLegend.getXOffset();
                            break;

                        // For these alignments a vertical legend takes height at the top or bottom
                        // instead of width at the side.
                        case TOP_LEFT:
                        case CENTER:

                            switch (mLegend.getVerticalAlignment()) {
                                case TOP:
                                    offsets.top += Math.min(mLegend.mNeededHeight, mViewPortHandler.getChartHeight()
                                            * mLegend.getMaxSizePercent()) + mLegend.getYOffset();
                                    break;

                                case BOTTOM:
                                    offsets.bottom += Math.min(mLegend.mNeededHeight,
                                            mViewPortHandler.getChartHeight() * mLegend.getMaxSizePercent()) + mLegend.getYOffset();
                                    break;

                                default:
                                    break;
                            }
                            break;
                    }
                    break;

                // A horizontal legend only ever takes room at the top or bottom, capped at the max
                // share of the chart height.
                case HORIZONTAL:

                    switch (mLegend.getVerticalAlignment()) {
                        case TOP:
                            offsets.top += Math.min(mLegend.mNeededHeight,
                                    mViewPortHandler.getChartHeight() * mLegend.getMaxSizePercent()) + mLegend.getYOffset();
                            break;
                        case BOTTOM:
                            offsets.bottom += Math.min(mLegend.mNeededHeight,
                                    mViewPortHandler.getChartHeight() * mLegend.getMaxSizePercent()) + mLegend.getYOffset();
                            break;

                        default:
                            break;
                    }
                    break;
            }
        }
    }

}
