// Stand-in for the chart library's chart view (the library is not served); written from the project's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.ChartHighlighter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.LegendRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A chart view: its data, x axis, legend, highlighted values and touch handling. Without data it shows the
 * no-data text. {@link #init()} runs from the constructor and builds the parts; subclasses replace them there.
 */
public abstract class Chart<T extends ChartData<?>> extends ViewGroup {
    public static final String LOG_TAG = "Chart";
    /** {@link #getPaint(int)}: the paint of the no-data text. */
    public static final int PAINT_INFO = 7;

    protected T mData;
    protected boolean mLogEnabled;
    protected XAxis mXAxis;
    protected Legend mLegend;
    protected LegendRenderer mLegendRenderer;
    protected DataRenderer mRenderer;
    protected ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected ChartAnimator mAnimator;
    protected Description mDescription;
    protected ChartHighlighter mHighlighter;
    protected Highlight[] mIndicesToHighlight;
    protected OnChartValueSelectedListener mSelectionListener;
    protected ChartTouchListener<?> mChartTouchListener;
    protected Paint mInfoPaint;
    private String mNoDataText = "No data";
    private boolean mTouchEnabled = true;
    private float mExtraTopOffset;
    private float mExtraRightOffset;
    private float mExtraBottomOffset;
    private float mExtraLeftOffset;

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        setWillNotDraw(false);
        Utils.init(getContext());
        mAnimator = new ChartAnimator();
        mXAxis = new XAxis();
        mLegend = new Legend();
        mLegendRenderer = new LegendRenderer(mViewPortHandler, mLegend);
        mDescription = new Description();
        mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(Utils.convertDpToPixel(12f));
    }

    public T getData() {
        return mData;
    }

    /** Shows new data (null: the no-data text), clearing any highlight. */
    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        // Data sets get no default value formatter here. The library sets one, with its decimals
        // taken from the data range, before it recomputes the chart.
        if (data != null) {
            notifyDataSetChanged();
        }
        invalidate();
    }

    /** Recomputes ranges, axes, legend and offsets after the data changed. */
    public abstract void notifyDataSetChanged();

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null && !TextUtils.isEmpty(mNoDataText)) {
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) Utils.convertDpToPixel(50f);
        setMeasuredDimension(Math.max(getSuggestedMinimumWidth(), resolveSize(size, widthMeasureSpec)),
                Math.max(getSuggestedMinimumHeight(), resolveSize(size, heightMeasureSpec)));
    }

    /**
     * The empty body in this stub leaves child views unplaced. The library lays each child out
     * over the chart's bounds.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // This stub accepts any positive size. The library also rejects sizes of 10000 pixels or
        // more and keeps the old dimensions.
        if (w > 0 && h > 0) {
            mViewPortHandler.setChartDimens(w, h);
        }
        notifyDataSetChanged();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mChartTouchListener == null || mData == null || !mTouchEnabled) {
            return false;
        }
        return mChartTouchListener.onTouch(this, event);
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public LegendRenderer getLegendRenderer() {
        return mLegendRenderer;
    }

    public Description getDescription() {
        return mDescription;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public float getXChartMin() {
        return mXAxis.mAxisMinimum;
    }

    public float getXRange() {
        return mXAxis.mAxisRange;
    }

    public boolean isLogEnabled() {
        return mLogEnabled;
    }

    /** {@link #PAINT_INFO}: the no-data text paint; null for anything else. */
    public Paint getPaint(int which) {
        // Here, only PAINT_INFO gives a paint. The library also returns the description paint for
        // its description constant, which gets null in this stub.
        return which == PAINT_INFO ? mInfoPaint : null;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
        invalidate();
    }

    public void setNoDataTextColor(int color) {
        mInfoPaint.setColor(color);
    }

    public void setNoDataTextTypeface(Typeface typeface) {
        mInfoPaint.setTypeface(typeface);
    }

    /** In pixels. */
    public float getExtraTopOffset() {
        return mExtraTopOffset;
    }

    /** Extra room above the content, in dp. */
    public void setExtraTopOffset(float dp) {
        mExtraTopOffset = Utils.convertDpToPixel(dp);
    }

    public float getExtraRightOffset() {
        return mExtraRightOffset;
    }

    public void setExtraRightOffset(float dp) {
        mExtraRightOffset = Utils.convertDpToPixel(dp);
    }

    public float getExtraBottomOffset() {
        return mExtraBottomOffset;
    }

    public void setExtraBottomOffset(float dp) {
        mExtraBottomOffset = Utils.convertDpToPixel(dp);
    }

    public float getExtraLeftOffset() {
        return mExtraLeftOffset;
    }

    public void setExtraLeftOffset(float dp) {
        mExtraLeftOffset = Utils.convertDpToPixel(dp);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    public void setHighlighter(ChartHighlighter highlighter) {
        mHighlighter = highlighter;
    }

    /** The highlight for the value under the view pixel (x, y), or null without data. */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        return mData == null ? null : mHighlighter.getHighlight(x, y);
    }

    /** True when a value is highlighted. */
    public boolean valuesToHighlight() {
        return mIndicesToHighlight != null && mIndicesToHighlight.length > 0 && mIndicesToHighlight[0] != null;
    }

    /** Highlights the values, without calling the listener. */
    public void highlightValues(Highlight[] highlights) {
        mIndicesToHighlight = highlights;
        setLastHighlighted(highlights);
        invalidate();
    }

    /** Tells the touch listener which value is highlighted, so a second tap on it clears it. */
    protected void setLastHighlighted(Highlight[] highlights) {
        if (mChartTouchListener != null) {
            mChartTouchListener.setLastHighlighted(
                    highlights == null || highlights.length == 0 ? null : highlights[0]);
        }
    }

    public void highlightValue(Highlight highlight) {
        highlightValue(highlight, false);
    }

    /** Highlights one value (null: none), and tells the selection listener when asked to. */
    public void highlightValue(Highlight highlight, boolean callListener) {
        Entry entry = highlight == null || mData == null ? null : mData.getEntryForHighlight(highlight);
        highlightValues(entry == null ? null : new Highlight[]{highlight});
        if (callListener && mSelectionListener != null) {
            if (entry == null) {
                mSelectionListener.onNothingSelected();
            } else {
                mSelectionListener.onValueSelected(entry, highlight);
            }
        }
    }
}
