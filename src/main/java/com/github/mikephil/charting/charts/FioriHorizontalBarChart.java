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

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.FioriSelectedDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.FioriHorizontalBarChartTouchListener;
import com.github.mikephil.charting.listener.FioriMultiValueSelectedListener;
import com.github.mikephil.charting.renderer.FioriXAxisLabelRenderer;
import com.github.mikephil.charting.renderer.FioriXAxisRendererHorizontalBarChart;
import com.github.mikephil.charting.utils.HorizontalViewPortHandler;
import com.github.mikephil.charting.utils.Utils;

/**
 * Fiori Chart implementation of HorizontalBarChart. Titles are created in this class, Fonts and paddings are adjusted here.
 * Gradient shade is also set here. AxisLabels are handled though {@link com.github.mikephil.charting.renderer.FioriXAxisLabelRenderer}.
 */
public class FioriHorizontalBarChart extends HorizontalBarChart {
    /** HighLight listener */
    private FioriMultiValueSelectedListener mMultiValueSelectedListener = null;

    /** X-Axis title */
    private String mXAxisLabel = null;
    /** X-Axis title size */
    private float mAxisLabelTextSize = 18;
    /** X-Axis Label Renderer */
    private FioriXAxisLabelRenderer mXAxisLabelRenderer;

    /** vertical gap before the chart Title */
    private static final float GAP_BEFORE_TITLE = 21f;
    /** Vertical gap after the Chart Title */
    private static final float GAP_AFTER_TITLE = 0f;

    /**
     * Offset added to the x index of the highlights created on selection.
     */
    public static final float DATA_INDEX_ADJ_FACTOR = 0f;

    /** Gradient Shade factor at top and bottom of the chart */
    public static final float SHADED_AREA_FACTOR = 0.1f;
    /** Default drag distance trigger to differentiate between Drag and Selection */
    private static final float DRAG_TRIGGER_DISTANCE_DEFAULT = 3f;

    /** animator for animating change in viewport for Long Labels */
    private ValueAnimator mValueAnimator = null;
    /** Share of the chart width used for the labels when Long Label mode is on */
    public static final float X_AXIS_MAX_EXPANSION_LIMIT = 0.9f;
    /** Share of the chart width used for the labels when Long Label mode is off */
    public static final float X_AXIS_MIN_EXPANSION_LIMIT = 0.3f;
    /** Long Label animation duration */
    public static final int DEFAULT_LABEL_ANIMATION_DURATION = 250;
    /** To prevent rounding errors */
    private static final float SMALL_DELTA = 0.00001f; 
    /** is Long Label mode on*/
    private boolean bLongLabelModeOn = false;

    private int mShadeColor = Color.WHITE; /*default is white*/

    /** ChartTitle */
    protected String mChartTitle = null;


    public FioriHorizontalBarChart(Context context) {
        super(context);
    }

    public FioriHorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FioriHorizontalBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    
    public void setYAxisLabel(String title) {
        mChartTitle = title;
    }

    public void setXAxisLabel(String label) {
        mXAxisLabel = label;
    }

    @Override
    protected void init() {
        super.init();
        // This replaces the base touch listener; moves under 3 are treated as a selection, not a
        // drag.
        mChartTouchListener =
                new FioriHorizontalBarChartTouchListener(this,
                        mViewPortHandler.getMatrixTouch(), DRAG_TRIGGER_DISTANCE_DEFAULT);

        //set Xaxis renderer
        int textColor = getXAxis().getTextColor();
        Typeface font = getXAxis().getTypeface();
        // The text color and typeface passed are the ones on the X axis when init runs.
        mXAxisLabelRenderer = new FioriXAxisLabelRenderer(mViewPortHandler, this, mAxisLabelTextSize, textColor, font);
    }

    public FioriXAxisLabelRenderer getXAxisLabelRenderer() {
        return mXAxisLabelRenderer;
    }

    /**
     * Apart from the regular onDraw, it calls methods to render the titles and set shade for the chart.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float lowestVisibleX = 0;
        float highestVisibleX = 0;
        // The two visible bounds are swapped when the axis is not inverted, so lowestVisibleX
        // always means the bar at the bottom of the screen and highestVisibleX the one at the top.
        if (((HorizontalViewPortHandler)mViewPortHandler).isYAxisInverted()) {
            lowestVisibleX = getLowestVisibleX();
            highestVisibleX = getHighestVisibleX();
        }
        else {
            lowestVisibleX = getHighestVisibleX();
            highestVisibleX = getLowestVisibleX();
        }

        // Without data, only the base drawing is done and no titles or shades appear.
        if (mData == null) {
            return;
        }

        // title of the X-axis
        if (mXAxisLabel != null) {
            mXAxisLabelRenderer.renderHorizontalXAxisLabel(canvas, mXAxisLabel);
        }

        // chart title
        if (mChartTitle != null) {
            // Because GAP_AFTER_TITLE is 0, the title starts at the content left plus the legend x
            // offset, at y 0.
            float xPos = mViewPortHandler.getContentRect().left + GAP_AFTER_TITLE + mLegend.getXOffset();
            float yPos = 0f - Utils.convertDpToPixel(GAP_AFTER_TITLE);
            mXAxisLabelRenderer.renderTitleText(canvas, xPos, yPos, mChartTitle);
        }

        // Bottom shade is drawn while the lowest visible index is below the integer average of
        // entries per data set; e.g. 12 entries over 3 data sets gives 4. SMALL_DELTA keeps a
        // float that is just below the bound from counting as below it.
        if (mData.getDataSetCount() > 0
                && (lowestVisibleX + SMALL_DELTA) < mData.getEntryCount()/mData.getDataSetCount())
        {
            //draw gradient shade at the bottom of the chart
            drawShadeBottomFull(canvas);
        }

        // Top shade only appears once the view has scrolled away from index 0.
        if (highestVisibleX > SMALL_DELTA) {
            //draw gradient shade at the top of the chart
            drawShadeTopFull(canvas);
        }
    }

    /**
     * Draw Shader at the top of the chart
     * @param canvas
     *          the canvas to draw on
     */
    private void drawShadeTopFull(Canvas canvas) {
        Paint paint = new Paint();
        // For example, a chart height of 1000 px gives a 100 px shade band.
        float shadeHeight = (float) (mViewPortHandler.getChartHeight() * SHADED_AREA_FACTOR);
        // The gradient runs from the shade color at the content top to transparent 100 px lower,
        // over the same span as the rectangle.
        Shader shader = new LinearGradient(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(),
                mViewPortHandler.contentLeft(), mViewPortHandler.contentTop()+shadeHeight, getGradientShadeColor(), Color.TRANSPARENT, Shader.TileMode.MIRROR);
        paint.setShader(shader);

        float left = mViewPortHandler.contentLeft();
        float right = mViewPortHandler.contentRight();
        float top = mViewPortHandler.contentTop();
        float bottom = mViewPortHandler.contentTop() + shadeHeight;
        canvas.drawRect(left, top, right, bottom, paint);
    }

    /**
     * Draw Shader at the bottom of the chart
     * @param canvas
     */
    private void drawShadeBottomFull(Canvas canvas) {
        Paint paint = new Paint();
        float shadeHeight = (float) (mViewPortHandler.getChartHeight() * SHADED_AREA_FACTOR);
        // The reverse of the top gradient: transparent above the band, the shade color at the
        // content bottom.
        Shader shader = new LinearGradient(mViewPortHandler.contentRight(), mViewPortHandler.contentBottom() - shadeHeight,
                mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), Color.TRANSPARENT,getGradientShadeColor(), Shader.TileMode.MIRROR);
        paint.setShader(shader);

        float left = mViewPortHandler.contentLeft();
        float right = mViewPortHandler.contentRight();
        float top = mViewPortHandler.contentBottom();
        float bottom = mViewPortHandler.contentBottom() - shadeHeight;
        canvas.drawRect(left, top, right, bottom, paint);
    }

    /**
     * @return Grdient shade color
     */
    private int getGradientShadeColor() {
        return mShadeColor;
    }

    /**
     * @param color the color to be used for the fade effect
     */
    public void setGradientShadeColor(int color) {
        mShadeColor = color;
    }

    /**
     * Call onMultiValueSelected apart from regular onValueSelected
     */
    @Override
    public void highlightValue(Highlight high, boolean callListener) {
        Entry entry = null;

        if (high == null)
            mIndicesToHighlight = null;
        else {
            if (mLogEnabled)
                Log.i(LOG_TAG, "Highlighted: " + high.toString());

            entry = mData.getEntryForHighlight(high);
            if (entry == null) {
                mIndicesToHighlight = null;
                high = null;
            }
        }

        // The previous highlights are handed over before being cleared, and the new ones are set
        // only through highlightValues below.
        setLastHighlighted(mIndicesToHighlight);
        mIndicesToHighlight = null;

        FioriSelectedDataSet multiValueSelectedEvent = null;
        // set the indices to highlight
        if (high != null) {
            // The entry's x is truncated to an int and used as a list index into every data set,
            // so this relies on x values matching entry positions.
            int xPos = (int) mData.getEntryForHighlight(high).getX();
            int provDataLength = mData.getDataSetCount();
            float[] yValues = new float[provDataLength];
            Highlight[] highlights = new Highlight[provDataLength];

            for (int i = 0; i < provDataLength; i ++) {
                // NaN where the data set has no entry at this index
                int dsLength = mData.getDataSetByIndex(i).getEntryCount();
                // Data sets shorter than the selected index report NaN rather than failing.
                if (xPos < dsLength)
                {
                    yValues[i] = mData.getDataSetByIndex(i).getEntryForIndex(xPos).getY();
                }
                else
                {
                    yValues[i] = Float.NaN;
                }
                // One highlight per data set at the same index, so the whole row is marked, not
                // just the touched bar.
                highlights[i] = new Highlight(xPos + DATA_INDEX_ADJ_FACTOR, yValues[i], i);
            }
            multiValueSelectedEvent = new FioriSelectedDataSet(mData.getEntryForHighlight(high).getX(), yValues);
            highlightValues(highlights);

        }

        // invoke listener, always trigger callback for unhighlight as well
        if (callListener && (mMultiValueSelectedListener != null)) {
            // When high was null or had no entry, nothing was highlighted above, so this takes the
            // unselect branch.
            if (!valuesToHighlight()) {
                mMultiValueSelectedListener.onUnSelected();
            }
            else {
                mMultiValueSelectedListener.onMultiValuesSelected(multiValueSelectedEvent);
            }
        }

        // invoke listener, always trigger callback for unhighlight as well
        if (callListener && (mSelectionListener != null)) {
            if (!valuesToHighlight()) {
                mSelectionListener.onNothingSelected();
            }
            else {
                // The base listener still gets the single touched entry and its original
                // highlight.
                mSelectionListener.onValueSelected(entry, high);
            }
        }
        invalidate();
    }

    /**
     * Calculates the content offsets, including space for the chart title and the X-Axis label.
     */
    @Override
    public void calculateOffsets() {
        calculateLegendOffsets(mOffsetsBuffer);
        float offsetLeft = 0.f + mOffsetsBuffer.left;
        float offsetTop = 0.f + mOffsetsBuffer.top;
        float offsetRight = 0.f + mOffsetsBuffer.right;
        float offsetBottom = 0.f + mOffsetsBuffer.bottom;

        // In this horizontal layout the left value axis sits above the content and the right one
        // below it.
        if (mAxisLeft.needsOffset())
            offsetTop += mAxisLeft
                    .getRequiredHeightSpace(mAxisRendererLeft.getPaintAxisLabels());

        if (mAxisRight.needsOffset())
            offsetBottom += mAxisRight
                    .getRequiredHeightSpace(mAxisRendererRight.getPaintAxisLabels());

        float xlabelwidth = mXAxis.mLabelRotatedWidth;

        if (mXAxis.isEnabled()) {
            // offsets for x-labels
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                // The X labels sit left of the content for BOTTOM, right of it for TOP, and on
                // both sides for BOTH_SIDED.
                offsetLeft += xlabelwidth;
            }
            else if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP) {
                offsetRight += xlabelwidth;
            }
            else if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED){
                offsetLeft += xlabelwidth;
                offsetRight += xlabelwidth;
            }
        }


        // Conditional Legend
        if (mLegend.isEnabled()) {
            // With the legend enabled this gap is added on top of the one added unconditionally
            // below, so the top grows by 2 × 21dp in total.
            offsetTop += Utils.convertDpToPixel(GAP_BEFORE_TITLE);
        }

        offsetTop += getExtraTopOffset();
        offsetRight += getExtraRightOffset();
        offsetBottom += getExtraBottomOffset();
        offsetLeft += getExtraLeftOffset();


        // Reserves the X-axis title height, plus the axis y offset, below the content.
        RectF xAxisLabelRect = mXAxisLabelRenderer.calculateHorizontalOffsetBounds();

        //offset for X-axis label
        offsetBottom += (xAxisLabelRect.bottom - xAxisLabelRect.top) + mXAxis.getYOffset() ;
        offsetTop += Utils.convertDpToPixel(GAP_BEFORE_TITLE); /* space on top of the chart title*/

        // Each side is floored at mMinOffset dp independently.
        float minOffset = Utils.convertDpToPixel(mMinOffset);

        mViewPortHandler.restrainViewPort(
                Math.max(minOffset, offsetLeft),
                Math.max(minOffset, offsetTop),
                Math.max(minOffset, offsetRight),
                Math.max(minOffset, offsetBottom));

        if (mLogEnabled) {
            Log.i(LOG_TAG, "offsetLeft: " + offsetLeft + ", "
                    + "offsetTop: " + offsetTop + ", "
                    + "offsetRight: " + offsetRight + ", "
                    + "offsetBottom: " + offsetBottom);
            Log.i(LOG_TAG, "Content: " + mViewPortHandler.getContentRect()
                    .toString());
        }

        // Both matrices depend on the content rect just set, so they must be rebuilt after
        // restrainViewPort.
        prepareOffsetMatrix();
        prepareValuePxMatrix();
    }

    /** 
     * Animate the long label limit on the FioriXAxisRendererHBC
     * @param currentValue the initial value for the animator
     * @param targetValue the final value for teh animator
     */
    public void resizeAnimated(float currentValue, float targetValue){
        mValueAnimator = ValueAnimator.ofFloat(currentValue, targetValue);
        // This is a static setting, so it is not limited to this animator.
        ValueAnimator.setFrameDelay(0L);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The cast requires the X-axis renderer to be a
                // FioriXAxisRendererHorizontalBarChart, or a ClassCastException is thrown on the
                // first frame.
                float animatedValue = (Float)valueAnimator.getAnimatedValue();
                ((FioriXAxisRendererHorizontalBarChart)mXAxisRenderer).setMaxLabelLimit(animatedValue);
                // Offsets are recalculated on every frame so the content rect follows the current
                // label limit.
                notifyDataSetChanged();
                invalidate();
            }
        });
        mValueAnimator.setDuration(DEFAULT_LABEL_ANIMATION_DURATION).start();
    }

     /**
     * Invoke resizeAnimated to resize the ViewPort and animate the Long Labels
     */
    public void resizeViewPort(){
        // The mode is toggled before the animation starts, so each call reverses the previous one.
        bLongLabelModeOn = !bLongLabelModeOn;
        // A running animation is ended at its final value first, so two animators never write the
        // limit at once.
        if ((mValueAnimator !=null)&&(mValueAnimator.isRunning())) {
            mValueAnimator.end();
        }
        if (bLongLabelModeOn) {
            // For a width of 1000 px the label limit animates from 300 to 900 px, and back on the
            // next call.
            resizeAnimated(X_AXIS_MIN_EXPANSION_LIMIT * getWidth(), X_AXIS_MAX_EXPANSION_LIMIT * getWidth());
        } else {
            resizeAnimated(X_AXIS_MAX_EXPANSION_LIMIT * getWidth(), X_AXIS_MIN_EXPANSION_LIMIT * getWidth());
        }
    }

    /**
     * @param downX x coordinate
     * @param downY y coordinate
     * @return true if coordinates are with bounds of x-axis
     */
    public boolean isInXAxisArea(float downX, float downY) {
        RectF xAxisLabelRect = new RectF();
        xAxisLabelRect.left = 0;
        // The area left of the content, from content top plus the axis y offset down to content
        // bottom; RectF.contains excludes the right and bottom edges.
        xAxisLabelRect.top = mViewPortHandler.contentTop() + mXAxis.getYOffset() ;
        xAxisLabelRect.bottom = mViewPortHandler.contentBottom();
        xAxisLabelRect.right = mViewPortHandler.contentLeft();
        return xAxisLabelRect.contains(downX, downY);
    }

    /**
     *
     * @param downX x coordinate
     * @param downY y coordinate
     * @return true if coordinates are with bounds of Chart Area
     */
    public boolean isInChartArea(float downX, float downY) {
        return mViewPortHandler.getContentRect().contains(downX, downY);
    }
}
