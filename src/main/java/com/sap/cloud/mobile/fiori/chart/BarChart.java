package com.sap.cloud.mobile.fiori.chart;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.FioriHorizontalBarChart;
import com.github.mikephil.charting.components.FioriLegend;
import com.github.mikephil.charting.components.FioriYAxis;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.FioriSelectedDataSet;
import com.github.mikephil.charting.formatter.FioriLegendValueFormatter;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.highlight.HorizontalBarHighlighter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.FioriMultiValueSelectedListener;
import com.github.mikephil.charting.renderer.FioriHorizontalBarChartRenderer;
import com.github.mikephil.charting.renderer.FioriLegendRenderer;
import com.github.mikephil.charting.renderer.FioriXAxisRendererHorizontalBarChart;
import com.github.mikephil.charting.renderer.FioriYAxisRendererHorizontalBarChart;
import com.github.mikephil.charting.utils.FioriTransformerHorizontalBarChart;
import com.github.mikephil.charting.utils.HorizontalViewPortHandler;
import com.github.mikephil.charting.utils.Utils;
import com.sap.cloud.mobile.fiori.common.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fiori implementation of the bar chart.
 */
public class BarChart extends FioriHorizontalBarChart implements FioriMultiValueSelectedListener {

    private static final float AXIS_MINIMUM = 0.0f;
    public static final float DEFAULT_GROUP_SPACE = 0.33f;
    public static final float DEFAULT_FORM_SIZE = 10.0f;
    // Bar width is set as 0.84x of total bar slot size
    public static final double BAR_WIDTH_RATIO = 0.84f;
    // Bar spacing is set as 0.16x of total bar slot size
    public static final float BAR_SPACE_RATIO = 0.16f;
    // When making data set for this particular bar Chart, we need to explicitly set the value along the x axis
    // so the label can be put in correctly
    // This value is added to each bar entry's position along the x axis
    public static final float BAR_ENTRY_SPACE_ADJUST_FACTOR = 0.5f;
    // This data index adjustment factor is added to the entry index when highlighting a group of bars
    public static final float DATA_INDEX_ADJ_FACTOR = 0.5f;
    private static boolean mDebugEnabled = false;
    public static final String PMD_SINGULAR_FIELD = "PMD.SingularField";
    private final Paint mGraphPaint = new Paint();
    public final static float GRID_LINE_WIDTH = 1.0f;
    public final static float MIN_WIDTH = 1.0f;
    public final static int GRAPH_SPACING = 5;
    public final static int GRAPH_ALPHA = 50;
    public final static float DASH_LINE_STROKE_DP = 1.0f;
    public final static float DASH_LINE_STROKE_GAP_DP = 2.0f;
    @SuppressWarnings(PMD_SINGULAR_FIELD)
    private Map<String, String> legendSummary;
    @SuppressWarnings(PMD_SINGULAR_FIELD)
    private String legendSummaryHeader;
    private static final float GROUP_SPACE = DEFAULT_GROUP_SPACE;

    public static final int OFFSET_BEFORE_HEADER = 5;
    public static final int OFFSET_AFTER_HEADER = 9;

    private final int[] mColorArray = new int[]{
            getResources().getColor(R.color.sap_ui_chart_palette_qualitative_hue_1, null),
            getResources().getColor(R.color.sap_ui_chart_palette_qualitative_hue_2, null),
            getResources().getColor(R.color.sap_ui_chart_palette_qualitative_hue_3, null),
            getResources().getColor(R.color.sap_ui_chart_palette_qualitative_hue_4, null),
            getResources().getColor(R.color.sap_ui_chart_palette_qualitative_hue_5, null),
            getResources().getColor(R.color.sap_ui_chart_palette_qualitative_hue_6, null),
            getResources().getColor(R.color.sap_ui_chart_palette_qualitative_hue_7, null),
            getResources().getColor(R.color.sap_ui_chart_palette_qualitative_hue_8, null),
            getResources().getColor(R.color.sap_ui_chart_palette_qualitative_hue_9, null),
            getResources().getColor(R.color.sap_ui_chart_palette_qualitative_hue_10, null),
            getResources().getColor(R.color.sap_ui_chart_palette_qualitative_hue_11, null)
    };

    private FioriMultiValueSelectedListener mMultiValueSelectedListener;
    @SuppressWarnings(PMD_SINGULAR_FIELD)
    private boolean mDefaultZoomEnabled;

    private List<IBarDataSet> mDataSetHolder;
    private boolean negativeDataPresent;
    private List<String> mYLabelsStrings;
    private List<String> mXLabelsStrings;
    public static final float DEFAULT_SINGLE_DATA_ZOOM_FACTOR = 12.6f;
    public static final double DEFAULT_MULTI_DATA_ZOOM_FACTOR = 6.666667f;
    private boolean isTablet;


    /* inChartCard true if the graph is placed in a chart card */
    private boolean inChartCard;

    @Override
    protected void init() {
        super.init();
        ((HorizontalViewPortHandler) mViewPortHandler).setYAxisInverted(true);

        // The Fiori legend replaces the default before its renderer is built, because the renderer
        // is bound to the legend instance it receives here.
        mLegend = new FioriLegend();
        mLegendRenderer = new FioriLegendRenderer(mViewPortHandler, mLegend);

        mLeftAxisTransformer = new FioriTransformerHorizontalBarChart(mViewPortHandler, false, true);
        mRightAxisTransformer = new FioriTransformerHorizontalBarChart(mViewPortHandler, false, true);

        mRenderer = new FioriHorizontalBarChartRenderer(this, mAnimator, mViewPortHandler);

        setHighlighter(new HorizontalBarHighlighter(this));

        // Update Axis renderer to use custom ones
        mAxisLeft = new FioriYAxis(YAxis.AxisDependency.LEFT);
        mAxisLeft.setEnabled(true);
        mAxisRight = new FioriYAxis(YAxis.AxisDependency.RIGHT);
        mAxisRight.setEnabled(true);
        // These renderers hold the axis objects created just above; reassigning mAxisLeft,
        // mAxisRight or mXAxis later would leave them drawing stale axes.
        mAxisRendererLeft = new FioriYAxisRendererHorizontalBarChart(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
        mAxisRendererRight = new FioriYAxisRendererHorizontalBarChart(mViewPortHandler, mAxisRight, mRightAxisTransformer);
        mXAxisRenderer = new FioriXAxisRendererHorizontalBarChart(mViewPortHandler, mXAxis, mLeftAxisTransformer, this);
        mXAxis.setEnabled(true);
        mXAxis.setDrawAxisLine(false);

        // init() runs from the superclass constructor, before this class's field initializers.
        // This flag has no initializer, so true survives; adding one to the field would overwrite
        // this value.
        mDefaultZoomEnabled = true;
    }

    /**
     * Real constructor for the bar chart
     *
     * @param context the context
     */
    public BarChart(Context context) {
        super(context);
        initItems(context);
    }

    /**
     * Set whether the default zoom will be performed when the data is added to chart
     *
     * @param defaultZoomEnabled (boolean) flag to enable default zoom. By default, default zoom is enabled
     */
    public void setDefaultZoomEnabled(boolean defaultZoomEnabled) {
        mDefaultZoomEnabled = defaultZoomEnabled;
    }

    public boolean isDefaultZoomEnabled() {
        return mDefaultZoomEnabled;
    }

    public static void setDebugEnabled(boolean enabled) {
        mDebugEnabled = enabled;
    }

    /**
     * Constructor for the bar chart that takes in attributes
     *
     * @param context the context
     * @param attrs   attributes
     */
    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initItems(context);
        extractCustomAttributes(context, attrs, 0);
    }

    /**
     * Constructor for the bar chart that takes in attributes and a defined style setting
     *
     * @param context  the context
     * @param attrs    attributes
     * @param defStyle default style
     */
    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initItems(context);
        extractCustomAttributes(context, attrs, defStyle);
    }

    /**
     * Extract custom chart attributes used for bar chart
     *
     * @param context  Application context
     * @param attrs    Common attributes for the chart component
     * @param defStyle Default style
     */
    @SuppressWarnings(PMD_SINGULAR_FIELD)
    private void extractCustomAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Chart, defStyle, 0);

        String xlabel = a.getString(R.styleable.Chart_xlabel);
        setXAxisLabel(xlabel);

        String ylabel = a.getString(R.styleable.Chart_ylabel);
        setYAxisLabel(ylabel);

        setLegendEnabled(a.getBoolean(R.styleable.Chart_legendenabled, true));

        int orientation = a.getInt(R.styleable.Chart_legendOrientation, Legend.LegendOrientation.VERTICAL.ordinal());
        Legend.LegendOrientation legendOrientationType;
        // Only the value 1 maps to VERTICAL; every other attribute value gives HORIZONTAL.
        if(orientation == 1) {
            legendOrientationType = Legend.LegendOrientation.VERTICAL;
        } else {
            legendOrientationType = Legend.LegendOrientation.HORIZONTAL;
        }

        setLegendOrientation(legendOrientationType);

        inChartCard = a.getBoolean(R.styleable.Chart_inChartCard, false);
        String chartLabelFont = a.getString(R.styleable.Chart_chartlabelfont);

        // The font set up in the xml layout is used for the no data text and the axis labels
        if (chartLabelFont != null) {
            Typeface tf = Typeface.create(chartLabelFont, Typeface.NORMAL);
            setNoDataTextTypeface(tf);
            setAxisLabelFont(tf);
        }
        a.recycle();
    }

    @Override
    public final void setYAxisLabel(String title) {
        super.setYAxisLabel(title);
        // The Y axis label is also kept as the chart title.
        mChartTitle = title;
    }

    private void initItems(Context context) {
        this.legendSummary = new HashMap<>();
        this.legendSummaryHeader = null;

        setMinOffset(0);
        setBackgroundColor(getResources().getColor(R.color.transparent, null));
        setGradientShadeColor(((Context) this.getContext()).getColor(R.color.sap_ui_background_color));

        // Axis related initialization
        getAxisLeft().setEnabled(false);

        getAxisLeft().setGridDashedLine(new DashPathEffect(new float[]{Utils.convertDpToPixel(DASH_LINE_STROKE_DP), Utils.convertDpToPixel(DASH_LINE_STROKE_GAP_DP)}, 0));
        getAxisRight().setGridDashedLine(new DashPathEffect(new float[]{Utils.convertDpToPixel(DASH_LINE_STROKE_DP), Utils.convertDpToPixel(DASH_LINE_STROKE_GAP_DP)}, 0));

        getAxisLeft().setGridLineWidth(GRID_LINE_WIDTH);
        getAxisRight().setGridLineWidth(GRID_LINE_WIDTH);

        getAxisLeft().setDrawZeroLine(true);
        getAxisRight().setDrawZeroLine(true);

        getAxisLeft().setZeroLineColor(context.getColor(R.color.sap_linechart_default_grid_color));
        getAxisRight().setZeroLineColor(context.getColor(R.color.sap_linechart_default_grid_color));

        getAxisLeft().setGridColor(context.getColor(R.color.sap_linechart_default_grid_color));
        getAxisRight().setGridColor(context.getColor(R.color.sap_linechart_default_grid_color));

        getAxisLeft().setAxisLineColor(Color.TRANSPARENT);
        getAxisRight().setAxisLineColor(Color.TRANSPARENT);

        getXAxis().setDrawGridLines(false);
        getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        getAxisRight().setEnabled(true);
        getAxisRight().setMinWidth(MIN_WIDTH);

        getAxisLeft().setZeroLineWidth(GRID_LINE_WIDTH);
        getAxisRight().setZeroLineWidth(GRID_LINE_WIDTH);
        getAxisLeft().setAxisLineWidth(GRID_LINE_WIDTH);

        // Chart specific initial setup
        getDescription().setEnabled(false);

        // set up the legend
        getLegend().setForm(Legend.LegendForm.CIRCLE);

        setClipValuesToContent(true);

        // The chart listens to its own multi-value selections so the legend can show the selected
        // values. Replacing this listener stops those legend updates.
        setMultiValueSelectedListener(this);

        getXAxis().setGranularity(1f); // only intervals of at least 1 can be used

        getXAxis().setCenterAxisLabels(true);

        getLegend().setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        getLegend().setOrientation(Legend.LegendOrientation.VERTICAL);
        getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.TOP_LEFT);

        // set up fonts for charts from the font resources
        Typeface font = ResourcesCompat.getFont(context, R.font.f72_regular);
        setAxisLabelFont(font);
        getXAxis().setTypeface(font);
        getXAxis().setTextColor(context.getColor(R.color.sap_ui_neutral_text));
        getXAxis().setAxisLineColor(context.getColor(R.color.sap_ui_content_non_interactive_icon_color));
        getXAxis().setTextSizeInPixel(getResources().getDimension(R.dimen.overline_text_size));
        getXAxisLabelRenderer().setFont(font);
        getXAxisLabelRenderer().setColor(context.getColor(R.color.sap_ui_neutral_text));
        getXAxisLabelRenderer().setTextSize(getResources().getDimension(R.dimen.caption_text_size));
        getXAxisLabelRenderer().setLineSpacing((getResources().getDimension(R.dimen.overline_line_height) -
                getResources().getDimension(R.dimen.overline_text_size)));
        getXAxisLabelRenderer().setLetterSpacing(Utility.getFloat(getResources(), R.string.caption_letter_spacing));
        getAxisLeft().setTypeface(font);
        getAxisRight().setTypeface(font);
        getAxisLeft().setTextColor(context.getColor(R.color.sap_ui_neutral_text));
        getAxisRight().setTextColor(context.getColor(R.color.sap_ui_neutral_text));
        getAxisLeft().setTextSizeInPixel(getResources().getDimension(R.dimen.overline_text_size));
        getAxisRight().setTextSizeInPixel(getResources().getDimension(R.dimen.overline_text_size));
        getLegend().setTextSizeInPixel(getResources().getDimension(R.dimen.overline_text_size));
        getLegend().setTypeface(font);

        // setting legend offset for the spacing between y-axis and legend bullets
        getLegend().setXOffset(0f);

        // set spacing between legend label entry
        getLegend().setYEntrySpace(1f);

        // set spacing around the legend header
        ((FioriLegend) getLegend()).setSpaceBeforeHeader(OFFSET_BEFORE_HEADER);
        ((FioriLegend) getLegend()).setSpaceAfterHeader(OFFSET_AFTER_HEADER);

        // Set letter spacing of legend entries
        ((FioriLegendRenderer)getLegendRenderer()).setLegendTextLetterSpacing(Utility.getFloat(getResources(), R.string.caption_letter_spacing));
        // Set legend text color and size
        ((FioriLegendRenderer)getLegendRenderer()).setLegendHeaderTextColor(context.getColor(R.color.sap_ui_field_text_color));
        ((FioriLegendRenderer)getLegendRenderer()).setLegendHeaderTextPixelSize(getResources().getDimension(R.dimen.body2_text_size));
        ((FioriLegendRenderer)getLegendRenderer()).setLegendLabelTextColor(context.getColor(R.color.sap_ui_neutral_text));
        ((FioriLegendRenderer)getLegendRenderer()).setLegendLabelTextPixelSize(getResources().getDimension(R.dimen.caption_text_size));
        ((FioriLegendRenderer)getLegendRenderer()).setLegendSelectedDataColor(context.getColor(R.color.sap_ui_field_text_color));
        ((FioriLegendRenderer)getLegendRenderer()).setLegendSelectedDataTextPixelSize(getResources().getDimension(R.dimen.subtitle1_text_size));
        // Set Chart Card summary text color
        ((FioriLegendRenderer)getLegendRenderer()).setSummaryTextColor(context.getColor(R.color.sap_ui_neutral_text));

        // Left alignment is applied only for LTR; RTL changes only the legend direction.
        // onRtlPropertiesChanged repeats this logic when the direction changes later.
        if (getLayoutDirection() == LAYOUT_DIRECTION_LTR) {
            getLegend().setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
            getLegendRenderer().getLabelPaint().setTextAlign(Paint.Align.LEFT);
            ((FioriLegendRenderer)getLegendRenderer()).getLegendRangeLabelPaint().setTextAlign(Paint.Align.LEFT);
        } else {
            getLegend().setDirection(Legend.LegendDirection.RIGHT_TO_LEFT);
        }

        setScaleEnabled(false);
        isTablet = Utility.isTablet(context);
    }

    public void setMultiValueSelectedListener(FioriMultiValueSelectedListener multiValueSelectedListener) {
        mMultiValueSelectedListener = multiValueSelectedListener;
    }

    @Override
    public void resetZoom() {
        // The viewport is refreshed without invalidating; postInvalidate then schedules the
        // redraw.
        mViewPortHandler.resetZoom(this.mZoomMatrixBuffer);
        mZoomMatrixBuffer.reset();
        mViewPortHandler.refresh(this.mZoomMatrixBuffer, this, false);
        calculateOffsets();
        postInvalidate();
    }

    /**
     * Adds the legend summary header for the legend
     * @param key The key used for the legend summary header
     */
    public void addLegendSummaryHeader(String key) {
        legendSummaryHeader = key;
    }

    /**
     * Adds the data set to bar chart.
     *
     * @param valueSet data series in the form of an array of floats eg: float[] data={ 4.7f, 4.8f, 6.3f };
     * @param label    label of the data series
     * @param legend   legend summary of the data series for chart card when this data series is selected
     */
    public void addDataSet(float[] valueSet, String label, String legend) {
        addDataSet(valueSet, label);
        this.legendSummary.put(label, legend);
    }

    /**
     * Adds the data series to bar chart.
     * The color of each bar is automatically set by identifying the index of the series being added.
     * The chart component has internal array of color palette used to color the bars.
     *
     * @param valueSet data series in the form of an array of floats eg: float[] data={ 4.7f, 4.8f, 6.3f };
     * @param label    label of the data series
     */
    public void addDataSet(float[] valueSet, String label) {
        // A null or empty value array or a null label is ignored, apart from a debug log, and no
        // data set is added.
        if (valueSet != null && valueSet.length != 0 && label != null) {

            if (mDataSetHolder == null) {
                mDataSetHolder = new ArrayList<>();
            }
            final ArrayList<BarEntry> yValues = new ArrayList<>();
            for (int i = 0; i < valueSet.length; i++) {
                // Once a negative value is seen the flag stays true for every later set, until
                // resetDataSet clears it.
                if (!negativeDataPresent) {
                    negativeDataPresent = valueSet[i] < AXIS_MINIMUM;
                }
                // Entry i sits at x = i + 0.5, so a single set's bars are centred in unit-wide
                // slots: 0.5, 1.5, 2.5 and so on.
                yValues.add(new BarEntry(i + BAR_ENTRY_SPACE_ADJUST_FACTOR, valueSet[i]));
            }

            final BarDataSet barDataSet = new BarDataSet(yValues, label);
            barDataSet.setFormSize(DEFAULT_FORM_SIZE);
            // Colors follow the order sets are added and wrap after the eleven palette entries, so
            // the twelfth set gets the first color again.
            barDataSet.setColor(mColorArray[mDataSetHolder.size() % mColorArray.length]);
            mDataSetHolder.add(barDataSet);
        } else {
            if (isLogEnabled()) {
                Log.d("BarChart: ", "Invalid input value for addDataSet");
            }
            return;
        }
    }

    /**
     * Reset existing data set
     */
    public void resetDataSet() {
        // Clears data, summaries and the negative flag together. updateGraph then finds no holder,
        // and notifyDataSetChanged returns early because the data is null.
        this.legendSummary.clear();
        this.legendSummaryHeader = null;
        ((FioriLegendRenderer) getLegendRenderer()).setSelectedMultiValueData(null);
        setData(null);
        negativeDataPresent = false;
        mDataSetHolder = null;
        updateGraph();
    }

    /**
     * MPChart bar chart requires an explicit group config in order to position the bars on correct positions.
     * This method does the calculation by taking the parameters of this chart component, and groups all data sets.
     */
    public void updateGraph() {
        // Remove any previous zoom
        resetZoom();

        if (mDataSetHolder == null) {
            // If no data list exists, just call notify with all previous settings cleared
            // no need to perform any group calculation since no data list exists
            notifyDataSetChanged();
            return;
        }

        // Set bar chart data
        BarData bardata = new BarData(mDataSetHolder);
        bardata.setValueFormatter(new LargeValueFormatter());
        setData(bardata);
        getXAxis().setAxisMinimum(AXIS_MINIMUM);

        // Get the total bar group slot
        float slotTotal = (1 - GROUP_SPACE) / mDataSetHolder.size();
        // Integer division: if the sets differ in length, this is the average length rounded down.
        int numOfXEachSet = bardata.getEntryCount() / bardata.getDataSetCount();
        getXAxis().setAxisMinimum(AXIS_MINIMUM);
        getBarData().setBarWidth((float) (slotTotal * BAR_WIDTH_RATIO));
        // Because a group is one unit wide, the axis maximum equals the number of categories; 7
        // entries per set give a maximum of 7.
        getXAxis().setAxisMaximum(AXIS_MINIMUM + getBarData().getGroupWidth(GROUP_SPACE, slotTotal * BAR_SPACE_RATIO) * numOfXEachSet);
        getXAxis().setCenterAxisLabels(true);
        // groupBars repositions the entries of each group inside [i, i + 1). A single set keeps
        // its i + 0.5 positions instead.
        if (mDataSetHolder.size() > 1) {
            groupBars(AXIS_MINIMUM, GROUP_SPACE, slotTotal * BAR_SPACE_RATIO);
        }
        // don't show bar value by default
        bardata.setDrawValues(false);
        ((BarData) getData()).notifyDataChanged();
        // Pre-configured zoom, depending on device type, chart card placement and screen orientation
        float zoomMultiplier =  (isTablet || inChartCard) ? 2f : 1f;
        int orientation = getResources().getConfiguration().orientation;
        int multiplier = orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;

        if (mDefaultZoomEnabled) {
            // a single data set uses its own zoom factor
            if (bardata.getDataSetCount() == 1) {
                // The zoom grows with the category count. For example, 20 entries in portrait on a
                // phone give 20 / 12.6 ≈ 1.59, the scale applied to the category axis.
                zoom(1, (bardata.getEntryCount() * multiplier) / DEFAULT_SINGLE_DATA_ZOOM_FACTOR / zoomMultiplier, AXIS_MINIMUM, AXIS_MINIMUM);
            } else {
                // Divides by the set count to get categories: 3 sets of 10 entries in portrait
                // give 30 / 3 / 6.666667 = 1.5.
                zoom(1, (float) bardata.getEntryCount() * multiplier / bardata.getDataSetCount() / (float) DEFAULT_MULTI_DATA_ZOOM_FACTOR / zoomMultiplier, AXIS_MINIMUM, AXIS_MINIMUM);
            }
        }
        // With only non-negative values both value axes start at 0. Otherwise the minimum is left
        // to auto-scaling so negative bars stay visible.
        if (!negativeDataPresent) {
            // auto adjust minimum to 0 by default
            getAxisLeft().setAxisMinimum(AXIS_MINIMUM);
            getAxisRight().setAxisMinimum(AXIS_MINIMUM);
        } else {
            getAxisLeft().resetAxisMinimum();
            getAxisRight().resetAxisMinimum();
        }
        ((FioriLegend) getLegend()).setSummaryInfo((HashMap) this.legendSummary, this.legendSummaryHeader);
        notifyDataSetChanged();
    }

    @Override
    public void onMultiValuesSelected(FioriSelectedDataSet multiValueSelectedDataSet) {
        ((FioriLegendRenderer) getLegendRenderer()).setSelectedMultiValueData(multiValueSelectedDataSet);
    }

    @Override
    public void onUnSelected() {
        ((FioriLegendRenderer) getLegendRenderer()).setSelectedMultiValueData(null);
    }

    /**
     * Sets the Y axis customized labels string.
     * For example:
     * setYLabels(Arrays.asList("String1", "String2", "String3","String4","String5"));
     *
     * @param labelStrings all labels in strings list
     */
    public void setYLabels(final List<String> labelStrings) {
        if (labelStrings == null) {
            return;
        }
        // This is a read-only view, not a copy, so later changes to the caller's list show up in
        // the labels.
        mYLabelsStrings = Collections.unmodifiableList(labelStrings);
        // The label count is forced to the list size so ticks fall evenly from the minimum to the
        // maximum, one per label.
        getAxisLeft().setLabelCount(labelStrings.size(), true);
        getAxisLeft().setValueFormatter(
                new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        if (mYLabelsStrings == null) {
                            return Float.toString(value);
                        }
                        int labelLength = mYLabelsStrings.size();
                        if (labelLength == 0) {
                            return Float.toString(value);
                        }
                        // Maps a tick value linearly onto the label list. For example, with min 0,
                        // max 100 and 5 labels, the value 50 gives (50 - 0) * 4 / 100 = index 2.
                        final int index = Math.round((value - getYChartMin())
                                * (labelLength - 1) / (getYChartMax() - getYChartMin()));
                        return mYLabelsStrings.get(index);
                    }
                });

        getAxisRight().setLabelCount(labelStrings.size(), true);
        getAxisRight().setValueFormatter(
                new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        if (mYLabelsStrings == null) {
                            return Float.toString(value);
                        }
                        int labelLength = mYLabelsStrings.size();
                        if (labelLength == 0) {
                            return Float.toString(value);
                        }
                        final int index = Math.round((value - getYChartMin())
                                * (labelLength - 1) / (getYChartMax() - getYChartMin()));
                        return mYLabelsStrings.get(index);
                    }
                });
    }

    /**
     * Sets the Y axis customized labels formatter.
     *
     * @param formatter label strings Formatter by class of ValueFormatter
     */
    public void setYAxisValueFormatter(final ValueFormatter formatter) {
        getAxisLeft().setValueFormatter(formatter);
        getAxisRight().setValueFormatter(formatter);
    }

    /**
     * Sets the X axis customized labels.
     * For example:
     * setXLabels(Arrays.asList("String1", "String2", "String3","String4","String5"));
     *
     * @param labelStrings all labels in strings array
     */
    public void setXLabels(List<String> labelStrings) {
        // A null or empty list removes the X formatter; labels stored by an earlier call remain
        // but are no longer used.
        if (labelStrings == null || labelStrings.isEmpty()) {
            getXAxis().setValueFormatter(null);
        } else {
            mXLabelsStrings = Collections.unmodifiableList(labelStrings);
            getXAxis().setLabelCount(labelStrings.size(), false);
            getXAxis().setValueFormatter(
                    new ValueFormatter() {
                        @Override
                        public String getFormattedValue(float value) {
                            if (mXLabelsStrings == null) {
                                return Float.toString(value);
                            }
                            int labelLength = mXLabelsStrings.size();
                            if (labelLength == 0) {
                                return Float.toString(value);
                            }
                            // Values outside [0, label count) show the first label. Fractions are
                            // truncated, so 2.5 shows label 2.
                            float indexLabel = value >= labelLength || value < 0 ? 0 : value;
                            final int index = (int) indexLabel;
                            return mXLabelsStrings.get(index);
                        }
                    });
        }
    }

    @SuppressWarnings(PMD_SINGULAR_FIELD)
    @Override
    public void highlightValue(Highlight high, boolean callListener) {
        Entry highEntry = null;
        FioriSelectedDataSet multiValueSelectedDataSet = null;

        if (high == null) {
            // A null highlight means deselection.
            mIndicesToHighlight = null;
        } else {
            if (mLogEnabled) {
                Log.i(LOG_TAG, "Highlighted: " + high.toString());
            }

            highEntry = mData.getEntryForHighlight(high);
            if (highEntry == null) {
                mIndicesToHighlight = null;
                // A highlight that resolves to no entry is treated as a deselection as well.
                high = null;
            }
        }

        // The previous indices are recorded before clearing; super.highlightValues below sets the
        // new ones.
        setLastHighlighted(mIndicesToHighlight);
        mIndicesToHighlight = null;

        if (high != null) {
            // Truncating x gives the category index: groups are one unit wide and start at 0, and
            // single-set entries sit at i + 0.5.
            int index = (int) mData.getEntryForHighlight(high).getX();
            int dataSetCount = mData.getDataSetCount();
            float[] dataValues = new float[dataSetCount];
            Highlight[] highlights = new Highlight[dataSetCount];
            for (int dataSetIndex = 0; dataSetIndex < dataSetCount; dataSetIndex++) {
                // A set shorter than the selected category reports NaN for that category.
                if (index < mData.getDataSetByIndex(dataSetIndex).getEntryCount()) {
                    dataValues[dataSetIndex] = mData.getDataSetByIndex(dataSetIndex).getEntryForIndex(index).getY();
                } else {
                    dataValues[dataSetIndex] = Float.NaN;
                }
                // Each set gets a highlight at the category centre, so a tap selects the whole
                // group across all sets.
                highlights[dataSetIndex] = new Highlight(index + DATA_INDEX_ADJ_FACTOR, dataValues[dataSetIndex], dataSetIndex);
            }
            multiValueSelectedDataSet = new FioriSelectedDataSet(mData.getEntryForHighlight(high).getX(), dataValues);
            super.highlightValues(highlights);
        }

        if (callListener && mMultiValueSelectedListener != null) {
            // valuesToHighlight reflects the indices set by super.highlightValues above, or null
            // after a deselection.
            if (!valuesToHighlight()) {
                mMultiValueSelectedListener.onUnSelected();
            } else {
                // The multi-value listener is notified before the standard selection listener.
                mMultiValueSelectedListener.onMultiValuesSelected(multiValueSelectedDataSet);
            }
        }

        if (callListener && mSelectionListener != null) {
            if (!valuesToHighlight()) {
                mSelectionListener.onNothingSelected();
            } else {
                // highEntry is the entry actually tapped, not the whole group.
                mSelectionListener.onValueSelected(highEntry, high);
            }
        }
        // redraw the chart
        invalidate();
    }

    /**
     * Sets the text size of the no data text.
     *
     * @param textSize text size in sp
     */
    public void setNoDataTextSize(float textSize) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getContext().getResources().getDisplayMetrics());
        getPaint(Chart.PAINT_INFO).setTextSize(px);
    }

    /**
     * Sets the text size of the legend.
     *
     * @param textSize text size
     */
    public void setLegendTextSize(float textSize) {
        getLegend().setTextSize(textSize);
        ((FioriLegendRenderer) getLegendRenderer()).setLegendLabelTextPixelSize(getLegend().getTextSize());
    }

    /**
     * Sets the legend to be enabled.
     *
     * @param enabled legend enabled or not
     */
    public void setLegendEnabled(boolean enabled) {
        getLegend().setEnabled(enabled);
    }

    /**
     * Sets the legend to be horizontal or vertical.
     *
     * @param orientation enum of LegendOrientation
     */
    public final void setLegendOrientation(Legend.LegendOrientation orientation) { getLegend().setOrientation(orientation); }

    /**
     * Sets the customized text formatter for chart legend entries.
     *
     * @param formatter create a custom implementation of FioriLegendValueFormatter
     */
    public void setLegendValueFormatter(FioriLegendValueFormatter formatter) {
        ((FioriLegendRenderer)getLegendRenderer()).setLegendValueFormatter(formatter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDebugEnabled) {
            // The debug grid is a static switch and affects every BarChart instance.
            drawDpGraphSheet(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        if (layoutDirection == LAYOUT_DIRECTION_LTR) {
            if (getLegend() != null) {
                getLegend().setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
                getLegendRenderer().getLabelPaint().setTextAlign(Paint.Align.LEFT);
                ((FioriLegendRenderer)getLegendRenderer()).getLegendRangeLabelPaint().setTextAlign(Paint.Align.LEFT);
            }
        } else {
            //set RTL
            if (getLegend() != null) {
                getLegend().setDirection(Legend.LegendDirection.RIGHT_TO_LEFT);
            }
        }
    }

    private void drawDpGraphSheet(Canvas canvas) {
        Rect clipBounds = canvas.getClipBounds();
        mGraphPaint.setColor(getContext().getColor(R.color.sap_ui_critical_text));
        mGraphPaint.setStrokeWidth(Utils.convertDpToPixel(GRID_LINE_WIDTH));
        mGraphPaint.setAlpha(GRAPH_ALPHA);
        // Guide lines are spaced every 5 dp, rounded up to whole pixels.
        for (double startY = clipBounds.top; startY < (clipBounds.bottom - clipBounds.top); startY += Math.ceil(Utils.convertDpToPixel(GRAPH_SPACING))) {
            canvas.drawLine(clipBounds.left, (float) startY, clipBounds.right, (float) startY, mGraphPaint);
        }
        for (double startX = clipBounds.left; startX < (clipBounds.right - clipBounds.left); startX += Math.ceil(Utils.convertDpToPixel(GRAPH_SPACING))) {
            canvas.drawLine((float) startX, clipBounds.top, (float) startX, clipBounds.bottom, mGraphPaint);
        }
    }

    public final void setAxisLabelFont(Typeface font) {
        getXAxisLabelRenderer().setFont(font);
    }

    @Override
    protected void calculateLegendOffsets(RectF offsets) {
        // Offsets are zeroed first, so repeated layout passes do not accumulate legend space.
        offsets.left = 0.f;
        offsets.right = 0.f;
        offsets.top = 0.f;
        offsets.bottom = 0.f;

        // No space is reserved when the legend is off or drawn inside the chart.
        if (mLegend == null || !mLegend.isEnabled() || mLegend.isDrawInsideEnabled())
            return;

        switch (mLegend.getOrientation()) {
            case VERTICAL:

                switch (mLegend.getHorizontalAlignment()) {
                    case LEFT:
                        offsets.left += Math.min(mLegend.mNeededWidth,
                                mViewPortHandler.getChartWidth() * mLegend.getMaxSizePercent())
                                + mLegend.getXOffset();

                        break;

                    case RIGHT:
                        offsets.right += Math.min(mLegend.mNeededWidth,
                                mViewPortHandler.getChartWidth() * mLegend.getMaxSizePercent())
                                + mLegend.getXOffset();
                        break;

                    // CENTER deliberately falls through to TOP_LEFT, so a centred vertical legend
                    // reserves space above or below the chart rather than to one side.
                    case CENTER:

                    case TOP_LEFT:
                        switch (mLegend.getVerticalAlignment()) {
                            case TOP:
                                // A vertical legend at the top reserves its height, capped at the
                                // maximum size percentage of the chart, plus the Fiori extra
                                // spacing.
                                offsets.top += Math.min(mLegend.mNeededHeight,
                                        mViewPortHandler.getChartHeight() * mLegend.getMaxSizePercent())
                                        + mLegend.getYOffset() + FioriLegendRenderer.getExtraSpacing();
                                break;
                            case BOTTOM:
                                offsets.bottom += Math.min(mLegend.mNeededHeight,
                                        mViewPortHandler.getChartHeight() * mLegend.getMaxSizePercent())
                                        + mLegend.getYOffset() + FioriLegendRenderer.getExtraSpacing();

                                break;

                            default:
                                break;
                        }

                        break;
                }

                break;

            case HORIZONTAL:

                switch (mLegend.getVerticalAlignment()) {
                    case TOP:
                        // Horizontal legends reserve their capped height without the extra
                        // spacing.
                        offsets.top += Math.min(mLegend.mNeededHeight,
                                mViewPortHandler.getChartHeight() * mLegend.getMaxSizePercent())
                                + mLegend.getYOffset();

                        break;

                    case BOTTOM:
                        offsets.bottom += Math.min(mLegend.mNeededHeight,
                                mViewPortHandler.getChartHeight() * mLegend.getMaxSizePercent())
                                + mLegend.getYOffset();

                        break;

                    default:
                        break;
                }

                break;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ((FioriXAxisRendererHorizontalBarChart) getRendererXAxis()).setMaxLabelLimit(getWidth() * 0.3f);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Without data, no axes or offsets are computed.
        if (mData == null) {
            if (mLogEnabled) {
                Log.i(LOG_TAG, "Preparing... DATA NOT SET.");
            }
            return;
        }

        if (mLogEnabled) {
            Log.i(LOG_TAG, "Preparing...");
        }

        if (mRenderer != null) {
            // Buffers are rebuilt first because the number of sets or entries may have changed.
            mRenderer.initBuffers();
        }

        calcMinMax();

        mAxisRendererLeft.computeAxis(mAxisLeft.mAxisMinimum,
                mAxisLeft.mAxisMaximum, mAxisLeft.isInverted());
        mAxisRendererRight.computeAxis(mAxisRight.mAxisMinimum,
                mAxisRight.mAxisMaximum, mAxisRight.isInverted());
        // The category axis is always computed as inverted, matching the inverted viewport set in
        // init().
        mXAxisRenderer.computeAxis(mXAxis.mAxisMinimum, mXAxis.mAxisMaximum,true);

        if (mLegend != null) {
            mLegendRenderer.computeLegend(mData);
        }

        // The right axis reports the space its last label needs. setExtraRightOffset takes dp, so
        // the pixel value is converted first.
        float extraRight = ((FioriYAxisRendererHorizontalBarChart) mAxisRendererRight).getSpaceForLastLabel();
        setExtraRightOffset( Utils.convertPixelsToDp(extraRight));
        calculateOffsets();
    }
}
