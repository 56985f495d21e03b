package com.sap.cloud.mobile.fiori.chartheader;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.mikephil.charting.renderer.FioriLegendRenderer;
import com.sap.cloud.mobile.fiori.chart.BarChart;
import com.sap.cloud.mobile.fiori.chart.ColumnChart;
import com.sap.cloud.mobile.fiori.chart.LineChart;
import com.sap.cloud.mobile.fiori.chart.R;
import com.sap.cloud.mobile.fiori.chartutil.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>ChartHeaderView shows a title, a timestamp, a summary, a trend label and a small chart.
 * {@code ChartHeaderView} extends {@code ConstraintLayout} class
 * </p>
 *
 * <p>It provides you with the following features:</p>
 * <ul>
 *  <li>Displays Chart in three modes Line, Column and Bar
 *  <li>Shows a legend built from the chart series names.
 *  <li>Title and Labels have text appearance properties to provide custom style support.
 *  <li>Supports ellipsizing long X-Labels to a maximum character count
 *
 * </ul>
 *
 * <p>The chart type is chosen with the attribute {@code plotType}, which has following values:
 *
 *  <ul><li>{@code LINE} &emsp; {@code COLUMN} &emsp; {@code BAR}</ul>
 *
 *
 * <p>The following styled attributes may be set for {@link ChartHeaderView} :
 * <ul>
 *     <li>{@code titleTextAppearance}: The text appearance for the title.
 *     <li>{@code timestampTextAppearance}: The text appearance for the timestamp.
 *     <li>{@code trendTextAppearance}: The text appearance for the trend.
 *     <li>{@code summaryTextAppearance}: The text appearance for the summary.
 * </ul>
 *
 */

public class ChartHeaderView extends ConstraintLayout {
    private final Context mContext;
    private TextView mTitleView;
    private TextView mTimestampView;
    private TextView mSummaryLabelView;
    private TextView mTrendLabelView;
    private CharSequence mTitle;
    private CharSequence mTimestamp;
    private CharSequence mSummaryLabel;
    private CharSequence mTrendLabel;
    private int mTitleTextAppearance;
    private int mTimestampTextAppearance;
    private int mSummaryTextAppearance;
    private int mTrendTextAppearance;
    private int mMaxCharacterCountXLabel;
    private int mYGridLines;

    private Map<String, float[]> mPlotDataSet;
    private List<String> mXlabels;
    private List<String> mSeriesNames;

    private PlotType mPlotType;

    private boolean mIfTruncateXLabel;
    private boolean mDisplayLegend;

    private int mChartLabelColor;
    private static final float LINECHART_EXTRA_LEFT_OFFSET = -5.0f;
    private static final float LINECHART_EXTRA_TOP_OFFSET = -12.0f;
    private static final float LINECHART_EXTRA_TOP_OFFSET_NO_LEGEND = -30.0f;
    private static final float LINECHART_EXTRA_BOTTOM_OFFSET = -25.0f;
    private static final float COLUMNCHART_EXTRA_LEFT_OFFSET = -5.0f;
    private static final float COLUMNCHART_EXTRA_TOP_OFFSET = -12.0f;
    private static final float COLUMNCHART_EXTRA_TOP_OFFSET_NO_LEGEND = -30.0f;
    private static final float COLUMNCHART_EXTRA_BOTTOM_OFFSET = -25.0f;
    private static final float BARCHART_EXTRA_LEFT_OFFSET = 0.0f;
    private static final float BARCHART_EXTRA_TOP_OFFSET = 4.0f;
    private static final float BARCHART_EXTRA_TOP_OFFSET_NO_LEGEND = -14.0f;
    private static final float BARCHART_EXTRA_BOTTOM_OFFSET = -32.0f;
    private static final float LEGEND_TEXT_SIZE = 12.0f;
    private static final float LEGEND_X_OFFSET = 0.0f;
    private static final float LEGEND_Y_OFFSET = -20.0f;
    private static final float LEGEND_X_EXTRA = 6.0f;
    private static final float LINECHART_X_AXIS_LINE_SPACING = 8.0f;
    private static final float COLUMNCHART_X_AXIS_LINE_SPACING = 8.0f;
    private static final float BARCHART_X_AXIS_X_OFFSET = 6.0f;
    private static final float LINECHART_MIN_OFFSET = 0f;

    private static final int PLOT_MIN_HEIGHT = 160;
    private static final int DEFAULT_PLOT_TYPE = 0;
    private static final int DEFAULT_TEXT_APPEARANCE = 0;
    private static final int DEFAULT_Y_GRID_LINES = 3;
    private static final int DEFAULT_MAX_CHAR_COUNT_XLABEL = 0;
    private static final int DEFAULT_COLOR_REF = 0;


    public ChartHeaderView(Context context) {
        this(context, null);
    }

    public ChartHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.chartHeaderViewStyle);
    }

    public ChartHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.ChartHeaderView);
    }

    @SuppressWarnings({"PMD.AvoidPrintStackTrace", "PMD.SignatureDeclareThrowsException"})
    public ChartHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // defStyleRes is not passed to the superclass; it is used only when reading this view's
        // attributes.
        super(context, attrs, defStyleAttr);

        mContext = context;
        mPlotDataSet = new LinkedHashMap<>();
        mXlabels = new ArrayList<>();
        mSeriesNames = new ArrayList<>();
        mDisplayLegend = true;
        // Attributes are read first because mPlotType picks the layout to inflate. Views are bound
        // only after inflation, because configureChartHeaderView looks them up by id.
        initializeStyledAttributes(attrs, defStyleAttr, defStyleRes);
        inflateByPlotType();
        configureChartHeaderView();
    }

    @SuppressWarnings({"PMD.AvoidPrintStackTrace", "PMD.SignatureDeclareThrowsException"})
    private void inflateByPlotType() {

        // Old header and chart views are dropped before inflating, so ids resolve to the new
        // layout. The new chart starts empty; data reaches it only on the next setXLabels or
        // setChartPlotData call.
        removeAllViews();

        switch (mPlotType) {
            case COLUMN:
                inflate(mContext, R.layout.column_chart_header_view, this);
                break;
            case BAR:
                inflate(mContext, R.layout.horizontal_bar_chart_header_view, this);
                break;
            case LINE:
            default:
                inflate(mContext, R.layout.line_chart_header_view, this);
                break;
        }
        invalidate();
        requestLayout();
    }

    @SuppressWarnings({"PMD.AvoidPrintStackTrace", "PMD.SignatureDeclareThrowsException"})
    protected void initializeStyledAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.ChartHeaderView, defStyleAttr, defStyleRes);


        // The attribute value is used as an index into the enum's declaration order, not looked up
        // by PlotType.valueOf(int). Reordering the constants changes which layout an attribute
        // picks, and an out-of-range value throws ArrayIndexOutOfBoundsException. The default 0
        // selects LINE.
        mPlotType = PlotType.values()[a.getInteger(R.styleable.ChartHeaderView_plotType, DEFAULT_PLOT_TYPE)];
        setYGridLines(a.getInteger(R.styleable.ChartHeaderView_yAxisGridLines, DEFAULT_Y_GRID_LINES));
        setMaxCharacterCountXLabel(a.getInteger(R.styleable.ChartHeaderView_maxCharCountXLabel, DEFAULT_MAX_CHAR_COUNT_XLABEL));
        // The default 0 is Color.TRANSPARENT, so chart labels are invisible unless the style
        // supplies a colour.
        setChartLabelColor(a.getColor(R.styleable.ChartHeaderView_chartLabelColor, DEFAULT_COLOR_REF));
        mTitle = a.getString(R.styleable.ChartHeaderView_title);
        mTimestamp = a.getString(R.styleable.ChartHeaderView_timestamp);
        mSummaryLabel = a.getString(R.styleable.ChartHeaderView_summaryLabel);
        mTrendLabel = a.getString(R.styleable.ChartHeaderView_trendLabel);
        mTitleTextAppearance = a.getResourceId(R.styleable.ChartHeaderView_titleTextAppearance, DEFAULT_TEXT_APPEARANCE);
        mTimestampTextAppearance = a.getResourceId(R.styleable.ChartHeaderView_timestampTextAppearance, DEFAULT_TEXT_APPEARANCE);
        mSummaryTextAppearance = a.getResourceId(R.styleable.ChartHeaderView_summaryTextAppearance, DEFAULT_TEXT_APPEARANCE);
        mTrendTextAppearance = a.getResourceId(R.styleable.ChartHeaderView_trendTextAppearance, DEFAULT_TEXT_APPEARANCE);

        a.recycle();

    }

    @SuppressWarnings({"PMD.AvoidPrintStackTrace", "PMD.SignatureDeclareThrowsException"})
    protected void configureChartHeaderView() {
        mTitleView = findViewById(R.id.chart_header_title);
        mTimestampView = findViewById(R.id.chart_header_timestamp);
        mSummaryLabelView = findViewById(R.id.chart_header_summary);
        mTrendLabelView = findViewById(R.id.chart_header_trend);

        // Each text setter returns early here, since the field already holds the same value. It is
        // the appearance setter called before it that pushes the stored text, and for summary and
        // trend sets the visibility, on the newly inflated views. Keep each appearance call ahead
        // of its text setter.
        setTitleTextAppearance(mTitleTextAppearance);
        setTitle(mTitle);
        setTimestampTextAppearance(mTimestampTextAppearance);
        setTimestamp(mTimestamp);
        setSummaryTextAppearance(mSummaryTextAppearance);
        setSummaryLabel(mSummaryLabel);
        setTrendTextAppearance(mTrendTextAppearance);
        setTrendLabel(mTrendLabel);

        requestLayout();
        invalidate();

    }


    @SuppressWarnings({"PMD.AvoidPrintStackTrace", "PMD.SignatureDeclareThrowsException"})
    private void setTextWithStyle(TextView textView, CharSequence textValue, int appearanceId) {

        // A null value leaves the view's previous text and visibility untouched.
        if (textValue != null) {
            TextAppearanceSpan textStyledSpan = new TextAppearanceSpan(mContext,
                    appearanceId);
            SpannableStringBuilder spannable = new SpannableStringBuilder(textValue);
            // One span covers the whole text, so the appearance applies to every character.
            spannable.setSpan(textStyledSpan, 0, textValue.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(spannable, TextView.BufferType.SPANNABLE);
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);

            //Ensure the requested string is visible
            textView.setVisibility(View.VISIBLE);
            textView.requestLayout();
            textView.invalidate();

        }
    }


    /**
     * Set the plot type of the chart header view.
     * @param plotType Plot Type of the chart header view, LINE if null
     */
    public void setPlotType(PlotType plotType) {
        mPlotType = plotType;

        if (mPlotType == null) {
            mPlotType = PlotType.LINE;
        }

        // Reinflation replaces every child view, so configureChartHeaderView must run after it to
        // rebind the view fields and reapply stored text and styles.
        inflateByPlotType();
        configureChartHeaderView();

    }

    /**
     * Sets the title of the ChartHeaderCell {@code ChartHeaderView}
     * Does nothing If new title is same as existing title.
     * @param title a CharSequence representing the new title.
     */
    public void setTitle(CharSequence title) {
        // Setting an equal value does nothing, including no restyle. Use the appearance setter to
        // reapply a style.
        if (TextUtils.equals(mTitle, title)) return;
        mTitle = title;
        setTextWithStyle(mTitleView, mTitle, mTitleTextAppearance);
        invalidate();
        requestLayout();
    }

    /**
     * Set the Text Appearance of the Title of ChartHeaderView Cell
     * @param appearance the resource id of a text appearance style for title
     */
    public void setTitleTextAppearance(int appearance) {
        mTitleTextAppearance = appearance;
        if (mTitleView != null && mTitle != null) {
            setTextWithStyle(mTitleView, mTitle, mTitleTextAppearance);
        }
        invalidate();
        requestLayout();
    }

    /**
     * Sets the Timestamp of the Last Updated Time for ChartHeaderView Cell
     * Does nothing If new timestamp is same as existing value.
     * @param timestamp a CharSequence representing the timestamp value.
     */
    public void setTimestamp(CharSequence timestamp) {
        if (TextUtils.equals(mTimestamp, timestamp)) return;
        mTimestamp = timestamp;
        setTextWithStyle(mTimestampView, timestamp, mTimestampTextAppearance);
        invalidate();
        requestLayout();
    }

    /**
     * Set the Text Appearance of the Timestamp of ChartHeaderView Cell
     * @param timestampAppearance the resource id of a text appearance style for Timestamp
     */
    public void setTimestampTextAppearance(int timestampAppearance) {
        mTimestampTextAppearance = timestampAppearance;
        if (mTimestampView != null && mTimestamp != null) {
            setTextWithStyle(mTimestampView, mTimestamp, mTimestampTextAppearance);
        }
        invalidate();
        requestLayout();
    }

    /**
     * Set the Summary Label of ChartHeaderView Cell
     * @param summaryLabel The summary string at the content area of ChartHeaderView
     */
    public void setSummaryLabel(CharSequence summaryLabel) {
        if (TextUtils.equals(mSummaryLabel, summaryLabel)) return;
        mSummaryLabel = summaryLabel;
        TextView baseline = findViewById(R.id.viewForBaseline);

        // The baseline view stays INVISIBLE, keeping its space, whenever a summary is set, even an
        // empty one. It is GONE only when the summary is null.
        if (mSummaryLabel != null) {
            baseline.setVisibility(TextView.INVISIBLE);
            if (mSummaryLabel.toString().isEmpty()) {
                mSummaryLabelView.setVisibility(TextView.GONE);
            } else {
                setTextWithStyle(mSummaryLabelView, mSummaryLabel, mSummaryTextAppearance);
            }
        } else {
            mSummaryLabelView.setVisibility(TextView.GONE);
            baseline.setVisibility(TextView.GONE);
        }
        invalidate();
        requestLayout();

    }

    /**
     * Set the Text Appearance of the Summary of ChartHeaderView Cell
     * @param summaryAppearance is the resource id of a text appearance style for Summary
     */
    public void setSummaryTextAppearance(int summaryAppearance) {
        mSummaryTextAppearance = summaryAppearance;
        TextView baseline = findViewById(R.id.viewForBaseline);
        // The null check on the view allows this to run during construction; the text setters
        // assume their views are already bound.
        if (mSummaryLabelView != null && mSummaryLabel != null) {
            baseline.setVisibility(TextView.INVISIBLE);
            if (mSummaryLabel.toString().isEmpty()) {
                mSummaryLabelView.setVisibility(TextView.GONE);
            } else {
                setTextWithStyle(mSummaryLabelView, mSummaryLabel, mSummaryTextAppearance);
            }
        } else if (mSummaryLabelView != null) {
            mSummaryLabelView.setVisibility(TextView.GONE);
            baseline.setVisibility(TextView.GONE);
        }

        invalidate();
        requestLayout();
    }

    /**
     * Set the Trend Label of ChartHeaderView Cell
     * @param trendLabel is the CharSequence for trend indicators or strings
     */
    public void setTrendLabel(CharSequence trendLabel) {
        if (TextUtils.equals(mTrendLabel, trendLabel)) return;
        mTrendLabel = trendLabel;
        // The trend shows only alongside a non-null summary. setSummaryLabel does not revisit
        // this, so call setTrendTextAppearance after changing the summary.
        if (mSummaryLabel != null && mTrendLabel != null)
            setTextWithStyle(mTrendLabelView, mTrendLabel, mTrendTextAppearance);
        else {
            mTrendLabelView.setVisibility(TextView.GONE);
        }
        invalidate();
        requestLayout();

    }

    /**
     * Set the Text Appearance of the Trend Indicators of ChartHeaderView Cell
     * @param trendAppearance is the resource id of text appearance style for Trend String
     */
    public void setTrendTextAppearance(int trendAppearance) {
        mTrendTextAppearance = trendAppearance;
        if (mTrendLabelView != null) {
            if (mSummaryLabel != null && mTrendLabel != null)
                setTextWithStyle(mTrendLabelView, mTrendLabel, mTrendTextAppearance);
            else {
                mTrendLabelView.setVisibility(TextView.GONE);
            }
        }
        invalidate();
        requestLayout();
    }

    /**
     * Set the chart label color of ChartHeaderView Cell
     * @param color setter for ChartLabelColor
     */
    public void setChartLabelColor(int color) {
        mChartLabelColor = color;
        invalidate();
    }



    /**
     * Set the Y Axis div grid line count for the current content area
     * @param yLabelsCount is the number of Y divisions lines in the y-axis
     */
    public void setYGridLines(int yLabelsCount) {
        // This is read only when the chart is configured, so it takes effect on the next data or
        // label update.
        mYGridLines = yLabelsCount;
        invalidate();
        requestLayout();

    }

    /**
     * A value of zero or less turns truncation off and is stored as 0. This takes effect on the
     * next plot, not immediately.
     */
    public void setMaxCharacterCountXLabel(int maxCharCount) {
        if(maxCharCount <= 0) {
            mIfTruncateXLabel = false;
            mMaxCharacterCountXLabel = 0;
        } else {
            mIfTruncateXLabel = true;
            mMaxCharacterCountXLabel = maxCharCount;
        }
        invalidate();
        requestLayout();
    }

    /**
     * Sets the X-Labels of the chart header content area
     * @param xLabels is the label strings for X axis divisions of the chart
     */
    public void setXLabels(List<String> xLabels) {
        // The list is copied so later changes by the caller do not reach the chart. A null list
        // throws NullPointerException from the ArrayList constructor.
        mXlabels = new ArrayList<>(xLabels);
        // Without data nothing is plotted yet; the labels are used on the next setChartPlotData
        // call.
        if (!mPlotDataSet.isEmpty()) {
            configureChartPlot();
        }
        invalidate();
        requestLayout();
    }

    /**
     * Sets the chart plot data and dataset title, X-Labels of the chart in content area
     * @param plotData a Map with key as integral index of display series starting with zero, may be unordered.
     *                 value is data samples of the series.
     * @param seriesName List of names to be used for legend series mapped by dataSet.key
     * @param xLabels   List of X division labels starting with leftmost X division tick.
     */
    public void setChartPlotData(Map<Integer, float[]> plotData, List<String> seriesName, List<String> xLabels) {
        // A null list is kept as null; the single-argument overload then uses unnamed entries in
        // its place.
        mSeriesNames = (seriesName == null)? null : new ArrayList<>(seriesName);
        // Null labels are allowed here; the chart setters substitute an empty list.
        mXlabels = (xLabels == null)? null : new ArrayList<>(xLabels);
        setChartPlotData(plotData);
    }

    /**
     * Sets/Resets the chart plot data and dataset titles of the chart header content area
     * @param plotData a Map with key as integral index of display series starting with zero, may be unordered.
     *                 value is data samples of the series.
     * @param seriesName List of names to be used for legend series mapped by dataSet.key
     */
    public void setChartPlotData(Map<Integer, float[]> plotData, List<String> seriesName) {
        mSeriesNames = (seriesName == null)? null : new ArrayList<>(seriesName);
        setChartPlotData(plotData);
    }

    /**
     * Sets/Resets the chart plot data of the chart header content area
     * @param plotData a Map with key as integral index of display series starting with zero, may be unordered.
     *                 value is data samples of the series.
     */
    public void setChartPlotData(Map<Integer, float[]> plotData) {
        // Earlier series are cleared first, so a null plotData leaves an empty set and the chart
        // is removed from the layout.
        mPlotDataSet.clear();
        mDisplayLegend = true;
        List<String> seriesNames = mSeriesNames;
        if ((seriesNames == null) || (seriesNames.isEmpty())) {
            mDisplayLegend = false;
            // Without usable names the legend is turned off. The null-filled list sized to plotData
            // makes every key fall back to its number. Keys must then lie in 0..size-1, or get() throws
            // IndexOutOfBoundsException.
            seriesNames = new ArrayList<>(Arrays.asList(new String[plotData == null ? 0 : plotData.size()]));
        }

        if (plotData != null) {
            // Series are added in plotData's iteration order, which the LinkedHashMap keeps for
            // legend and drawing order.
            for (Map.Entry dataSet : plotData.entrySet()) {
                // The key must be an Integer index into mSeriesNames. A null or empty name falls
                // back to the key's decimal text, so key 2 becomes "2". Two keys with the same
                // name collapse into one series; the later value replaces the earlier one but
                // keeps the first position.
                String seriesKey = seriesNames.get((Integer)dataSet.getKey());
                if ((seriesKey == null) || (seriesKey.isEmpty())) {
                    mPlotDataSet.put(dataSet.getKey().toString(), (float[])dataSet.getValue());
                } else {
                    mPlotDataSet.put(seriesKey, (float[])dataSet.getValue());
                }
            }
        }

        configureChartPlot();
        invalidate();
        requestLayout();
    }

    //Passes the data set and X-Labels to the chart of the current plot type
    private void configureChartPlot() {
        // Empty data removed the chart view; new data brings the layout back first.
        if (findViewById(R.id.chart_header_chart) == null) {
            setPlotType(mPlotType);
        }
        switch (mPlotType) {
            case COLUMN:
                ColumnChart columnChart = findViewById(R.id.chart_header_chart);
                setColumnChart(columnChart, mPlotDataSet, mXlabels);
                break;
            case BAR:
                BarChart barChart = findViewById(R.id.chart_header_chart);
                setBarChart(barChart, mPlotDataSet, mXlabels);
                break;
            case LINE:
            default:
                LineChart lineChart = findViewById(R.id.chart_header_chart);
                setLineChart(lineChart, mPlotDataSet, mXlabels);
                break;
        }
    }

    private void setLineChart(LineChart lineChart, Map<String, float[]> plotDataSet, List<String> xLabels) {

        // An empty data set detaches the chart view from this layout. Configuration still runs on
        // the detached instance.
        if (plotDataSet.isEmpty()) {
            removeView(lineChart);
        }

        List<String> lxLabels = (xLabels == null)? new ArrayList<String>(): xLabels;

        // Slimming gets the untruncated labels and the plot type's ordinal, so enum order matters
        // here too.
        Map<String, float[]> slimDataSet = Utility.Companion.slimDownDataSet(mPlotType.ordinal(), plotDataSet, lxLabels);

        // Truncation runs after slimming, so only the displayed labels are shortened.
        if(mIfTruncateXLabel) {
            lxLabels = Utility.Companion.ellipsizeLongLabels(lxLabels, mMaxCharacterCountXLabel);
        }

        LineChart.setDebugEnabled(false);
        lineChart.resetDataSet();

        // The chart is given at least one blank label. When truncation is off and labels were
        // supplied, lxLabels is the stored mXlabels list, so the blank is added there as well.
        if (lxLabels.isEmpty()) {
            lxLabels.add("");
        }
        lineChart.setOnlyLimitLabels(true);
        lineChart.setBackgroundColor(Color.TRANSPARENT);

        lineChart.setXLabels(lxLabels);

        List<String> yLabels = new ArrayList<>();
        // Only the count matters; the Y labels are blank, so just mYGridLines grid divisions show.
        // Zero or a negative count gives none.
        for (int i = 0; i < mYGridLines; i++) {
            yLabels.add("");
        }
        lineChart.setYLabels(yLabels);

        lineChart.setMinimumHeight(PLOT_MIN_HEIGHT);
        lineChart.setMinimumChartOffset(LINECHART_MIN_OFFSET);
        lineChart.setExtraLeftOffset(LINECHART_EXTRA_LEFT_OFFSET);
        // Without a legend the top offset is pulled further in, for example -30 instead of -12, to
        // reclaim the legend's space.
        if (mDisplayLegend) {
            lineChart.setExtraTopOffset(LINECHART_EXTRA_TOP_OFFSET);
        } else {
            lineChart.setExtraTopOffset(LINECHART_EXTRA_TOP_OFFSET_NO_LEGEND);
        }
        lineChart.setExtraBottomOffset(LINECHART_EXTRA_BOTTOM_OFFSET);

        lineChart.setLegendEnabled(mDisplayLegend);
        lineChart.setLegendTextSize(LEGEND_TEXT_SIZE);

        lineChart.setTouchEnabled(false);

        for (Map.Entry<String, float[]> dataSet : slimDataSet.entrySet()) {
            lineChart.addDataSet(dataSet.getValue(), dataSet.getKey());
        }

        lineChart.getLegend().setXOffset(LEGEND_X_OFFSET);
        lineChart.getLegend().setYOffset(LEGEND_Y_OFFSET);
        lineChart.getLegend().setXEntrySpace(LEGEND_X_EXTRA);
        lineChart.getLegend().setWordWrapEnabled(true);

        lineChart.getXAxisLabelRenderer().setLineSpacing(LINECHART_X_AXIS_LINE_SPACING);

        // The label colour is read at plot time, so changing it later affects only the next plot.
        lineChart.getXAxisLabelRenderer().setColor(mChartLabelColor);
        lineChart.getXAxis().setTextColor(mChartLabelColor);
        ((FioriLegendRenderer) lineChart.getLegendRenderer()).setLegendLabelTextColor(mChartLabelColor);

        lineChart.updateGraph();
    }

    private void setColumnChart(ColumnChart columnChart, Map<String, float[]> plotDataSet, List<String> xLabels) {
        if (plotDataSet.isEmpty()) {
            removeView(columnChart);
        }

        List<String> lxLabels = (xLabels == null)? new ArrayList<String>(): xLabels;

        Map<String, float[]> slimDataSet = Utility.Companion.slimDownDataSet(mPlotType.ordinal(), plotDataSet, lxLabels);

        if(mIfTruncateXLabel) {
            lxLabels = Utility.Companion.ellipsizeLongLabels(lxLabels, mMaxCharacterCountXLabel);
        }

        columnChart.resetDataSet();
        ColumnChart.setDebugEnabled(false);

        if (lxLabels.isEmpty()) {
            lxLabels.add("");
        }

        columnChart.setOnlyLimitLabels(true, true);
        columnChart.setBackgroundColor(Color.TRANSPARENT);

        columnChart.setXLabels(lxLabels);

        List<String> yLabels = new ArrayList<>();
        for (int i = 0; i < mYGridLines; i++) {
            yLabels.add("");
        }
        columnChart.setYLabels(yLabels);

        columnChart.setMinimumHeight(PLOT_MIN_HEIGHT);
        columnChart.setExtraLeftOffset(COLUMNCHART_EXTRA_LEFT_OFFSET);
        if (mDisplayLegend) {
            columnChart.setExtraTopOffset(COLUMNCHART_EXTRA_TOP_OFFSET);
        } else {
            columnChart.setExtraTopOffset(COLUMNCHART_EXTRA_TOP_OFFSET_NO_LEGEND);
        }
        columnChart.setExtraBottomOffset(COLUMNCHART_EXTRA_BOTTOM_OFFSET);

        columnChart.setLegendEnabled(mDisplayLegend);
        columnChart.setLegendTextSize(LEGEND_TEXT_SIZE);
        columnChart.setTouchEnabled(false);

        for (Map.Entry<String, float[]> dataSet : slimDataSet.entrySet()) {
            columnChart.addDataSet(dataSet.getValue(), dataSet.getKey());
        }

        columnChart.getLegend().setXOffset(LEGEND_X_OFFSET);
        columnChart.getLegend().setYOffset(LEGEND_Y_OFFSET);
        columnChart.getLegend().setXEntrySpace(LEGEND_X_EXTRA);
        columnChart.getLegend().setWordWrapEnabled(true);

        columnChart.getXAxisLabelRenderer().setLineSpacing(COLUMNCHART_X_AXIS_LINE_SPACING);

        columnChart.getXAxisLabelRenderer().setColor(mChartLabelColor);
        columnChart.getXAxis().setTextColor(mChartLabelColor);
        ((FioriLegendRenderer) columnChart.getLegendRenderer()).setLegendLabelTextColor(mChartLabelColor);

        columnChart.updateGraph();
    }

    private void setBarChart(BarChart barChart, Map<String, float[]> plotDataSet, List<String> xLabels) {

        if (plotDataSet.isEmpty()) {
            removeView(barChart);
        }

        List<String> lxLabels = (xLabels == null)? new ArrayList<String>(): xLabels;

        Map<String, float[]> slimDataSet = Utility.Companion.slimDownDataSet(mPlotType.ordinal(), plotDataSet, lxLabels);

        if(mIfTruncateXLabel) {
            lxLabels = Utility.Companion.ellipsizeLongLabels(lxLabels, mMaxCharacterCountXLabel);
        }

        barChart.resetDataSet();
        BarChart.setDebugEnabled(false);

        if (lxLabels.isEmpty()) {
            lxLabels.add("");
        }

        barChart.setBackgroundColor(Color.TRANSPARENT);

        barChart.setXLabels(lxLabels);

        List<String> yLabels = new ArrayList<>();
        for (int i = 0; i < mYGridLines; i++) {
            yLabels.add("");
        }
        barChart.setYLabels(yLabels);

        barChart.setMinimumHeight(PLOT_MIN_HEIGHT);
        barChart.setExtraLeftOffset(BARCHART_EXTRA_LEFT_OFFSET);
        if (mDisplayLegend) {
            barChart.setExtraTopOffset(BARCHART_EXTRA_TOP_OFFSET);
        } else {
            barChart.setExtraTopOffset(BARCHART_EXTRA_TOP_OFFSET_NO_LEGEND);
        }
        barChart.setExtraBottomOffset(BARCHART_EXTRA_BOTTOM_OFFSET);

        barChart.setLegendEnabled(mDisplayLegend);
        barChart.setLegendTextSize(LEGEND_TEXT_SIZE);
        barChart.setTouchEnabled(false);

        for (Map.Entry<String, float[]> dataSet : slimDataSet.entrySet()) {
            barChart.addDataSet(dataSet.getValue(), dataSet.getKey());
        }

        barChart.getLegend().setXOffset(LEGEND_X_OFFSET);
        barChart.getLegend().setYOffset(LEGEND_Y_OFFSET);
        barChart.getLegend().setXEntrySpace(LEGEND_X_EXTRA);
        barChart.getLegend().setWordWrapEnabled(true);

        barChart.getXAxis().setXOffset(BARCHART_X_AXIS_X_OFFSET);

        barChart.getXAxisLabelRenderer().setColor(mChartLabelColor);
        barChart.getXAxis().setTextColor(mChartLabelColor);
        ((FioriLegendRenderer) barChart.getLegendRenderer()).setLegendLabelTextColor(mChartLabelColor);

        barChart.updateGraph();
    }

    /**
     * <p>The plot type attribute that you can set on a {@link ChartHeaderView} Cell.
     *
     * @attr ref R.styleable#ChartHeaderView_plotType
     */
    @SuppressWarnings({"PMD.AvoidPrintStackTrace", "PMD.SignatureDeclareThrowsException"})
    public enum PlotType {
        /**
         * The Plot Type to display a line chart.
         */
        LINE(0),

        /**
         * The Plot Type to display a column chart.
         */
        COLUMN(1),

        /**
         * The Plot Type to display a horizontal bar chart.
         */
        BAR(2);

        // Keys are boxed Integers from the value field, and valueOf(int) boxes its argument the
        // same way. The map is filled once when the enum class is initialised.
        private static final Map PLOT_TYPE_MAP = new ConcurrentHashMap();
        private final int value;

        PlotType(int val) {
            this.value = val;
        }

        static {
            for (PlotType indicator : PlotType.values()) {
                PLOT_TYPE_MAP.put(indicator.value, indicator);
            }
        }

        // This overloads the String-based valueOf. Unlike the attribute path, it matches on the
        // value field and throws IllegalArgumentException for unknown values such as 3.
        public static PlotType valueOf(int indicatorType) {
            PlotType resultType = (PlotType) PLOT_TYPE_MAP.get(indicatorType);
            if (resultType == null) {
                throw new IllegalArgumentException("Not Enum constant was found for value : "
                        + indicatorType);
            }
            return resultType;
        }
    }
}
