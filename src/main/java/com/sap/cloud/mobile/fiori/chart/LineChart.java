package com.sap.cloud.mobile.fiori.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.github.mikephil.charting.charts.FioriLineChart;
import com.github.mikephil.charting.components.FioriLegend;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.FioriSelectedDataRange;
import com.github.mikephil.charting.data.FioriSelectedDataSet;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.FioriLegendValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.FioriMultiValueSelectedListener;
import com.github.mikephil.charting.listener.FioriRangeSelectedListener;
import com.github.mikephil.charting.renderer.FioriLegendRenderer;
import com.github.mikephil.charting.renderer.FioriXAxisRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.sap.cloud.mobile.fiori.common.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The LineChart is an extension of the {@link FioriLineChart}.
 * LineChart is a Fiori specific chart that can display more than one data set
 * and allow the user to highlight data from one or more data sets.
 * The following table lists differences from that base implementation:
 * <ul>
 * <li> The x-axis @see XAxis is derived from elements in chart data, and in actual look and feel some of these labels are not displayed.
 * The axis labels can be set from a list of text values via the setXLabels(List<String> xLabels) API. This is done by using a value formatter
 * on the axis that remaps the ordinates into the supplied text value.
 * <li> To style the axes the API presented in @AxisBase is used. Methods include
 * setAxisLineColor(), setAxisLineWidth(), setGridLineColor(), setGridLineWidth(), setTextColor() and setTextFont().
 * <li> Y axis labels can be supplied in one of the following ways:
 * <ul>
 * <li> Aimple call to setYLabels() with an array of labels.
 * </ul>
 * </ul>
 * The difference between setXLabels and setYLabels is that Y labels are at the left hand side, while X labels are at the bottom.
 * For setXLabels the label defines the value at that index in the x values.
 * The difference between setYLabels and setYAxisValueFormatter is that setYLabels takes an array that defines the mapping of text to value,
 * while the value fromatter uses a ValueFormatter to define the mapping of value to Y axis label.
 * <p>
 * While the design is for on x axis label for every X value, depending on width this may not be the actual case.
 * More frequency of values than labels makes formatting the x axis difficult. To avoid this issue setXlabelOverlapEnable(),
 * setOnlyLimitLabels() may be used to minimize overlap, but will lead to a further diversion between the number of values and the number of axis labels.
 * <p>
 * As this implementation hides the original 'known issues' they are noted here:
 * <ul>
 * <li>Bug: When
 * the number of labels is set through setLabelCount then
 * setValueFormatter(new IAxisValueFormatter()) for axis labels doesn't work.
 * </p>
 * </ul>
 */

public class LineChart extends FioriLineChart implements FioriMultiValueSelectedListener,
        FioriRangeSelectedListener {
    private final Paint mGraphPaint = new Paint();
    /**
     * This is static, so the debug grid is switched on or off for every LineChart at once.
     */
    private static boolean mDebugEnabled = false;
    public static final int OFFSET_BEFORE_HEADER = 5;
    public static final int OFFSET_AFTER_HEADER = 9;
    public static final float DEFAULT_LABEL_TEXT_SIZE = 12;
    /**
     * The space is in X value units. Since consecutive points are one unit apart, 0.5 leaves half
     * a step of padding before the first point and after the last.
     */
    public static final float M_X_AXIS_SPACE = 0.5f;
    private boolean mDefaultZoomEnabled;

    private float mXAxisSpaceLeft;
    private float mXAxisSpaceRight;

    /**
     * Initialize the LineChart.
     *
     * @param context Application context
     */
    public LineChart(Context context) {
        super(context);
        // No attributes are available here, so only the defaults from initItems apply.
        initItems(context);
    }


    /**
     * Initialize the LineChart.
     *
     * @param context Application context
     * @param attrs   attribute set.
     */
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initItems must run first so that the layout attributes override its defaults.
        initItems(context);
        extractCustomAttributes(context, attrs, 0);
    }

    /**
     * Initialize the LineChart.
     *
     * @param context  Application context.
     * @param attrs    attribute set.
     * @param defStyle style to be used for additional settings.
     */
    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initItems(context);
        extractCustomAttributes(context, attrs, defStyle);
    }

    /**
     * If default zoom is not enabled then once the number of x axis labels are greater than then displayable, only part of the labels are drawn sequentially.
     * This property controls whether the default behaviour is used the user wants to display all x labels. The labels are stacked and slanted.
     * If the default zoom is enabled then X labels are drawn sequentially but, depending on space available, only part of the labels are drawn and in the appropriate order.
     * Based on the initially displayed graph labels, the user can zoom-in to display the hidden labels. The default value for this is enabled
     *
     * @param enabled boolean value indicating default zoom is disabled. If it is disabled then all the x axis labels would be stacked and slatnted.
     */
    public void setDefaultZoomEnabled(boolean enabled) {
        mDefaultZoomEnabled = enabled;
    }


    /**
     * Returns whether the default zoom is enabled or not.
     */
    public boolean isDefaultZoomEnabled() {
        return mDefaultZoomEnabled;
    }

    private static boolean isDebugEnabled() {
        return mDebugEnabled;
    }

    /**
     * The Graph sheet (for debugging purposes) draws the grids to help the developers.
     *
     * @param enabled value to decide if graphsheet should be enabled or not.
     */
    public static void setDebugEnabled(boolean enabled) {
        mDebugEnabled = enabled;
    }

    /**
     * Load the Custom Attributes for the Chart.
     * These attributes can be defined for the layout resource.
     *
     * @param context      Application context.
     * @param attrs        Attribute Set.
     * @param defStyleAttr Value of defstyleattr
     * @see R.styleable#Chart
     */
    private void extractCustomAttributes(Context context, AttributeSet attrs, int defStyleAttr) {

        TypedArray chartViewAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Chart, defStyleAttr, 0);
        String xAxisLabel = chartViewAttributes.getString(R.styleable.Chart_xlabel);
        String yAxisLabel = chartViewAttributes.getString(R.styleable.Chart_ylabel);
        // The legend defaults to enabled and vertical when the attributes are absent.
        boolean isLegendEnabled = chartViewAttributes.getBoolean(R.styleable.Chart_legendenabled, true);
        int legendOrientation = chartViewAttributes.getInt(R.styleable.Chart_legendOrientation, Legend.LegendOrientation.VERTICAL.ordinal());
        // Any value other than the VERTICAL ordinal maps to HORIZONTAL.
        Legend.LegendOrientation orientation = (legendOrientation == Legend.LegendOrientation.VERTICAL.ordinal()) ? Legend.LegendOrientation.VERTICAL : Legend.LegendOrientation.HORIZONTAL;
        String chartLabelFont = chartViewAttributes.getString(R.styleable.Chart_chartlabelfont);
        chartViewAttributes.recycle();
        setLegendEnabled(isLegendEnabled);
        setLegendOrientation(orientation);
        setXAxisLabel(xAxisLabel);
        setYAxisLabel(yAxisLabel);
        // This runs after initItems, so these attribute values override the defaults set there.
        // When no font attribute is given, the font set in initItems is kept.
        if (chartLabelFont != null) {
            setAxisLabelFont(Typeface.create(chartLabelFont, Typeface.NORMAL));
        }
    }

    //Qualitative chart palette, one color per data set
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
            getResources().getColor(R.color.sap_ui_chart_palette_qualitative_hue_11, null)};
    /**
     * Stays null until the first valid addDataSet. updateGraph treats null as "no data".
     */
    private List<ILineDataSet> mDataSetList;
    public static final float DEFAULT_LINE_WIDTH = 2;
    public static final float MIN_WIDTH = 1.0f;
    public static final float GRID_LINE_WIDTH = 1.0f;
    public static final float DEFAULT_FORM_LINE_WIDTH = 1.0f;
    public static final int GRAPH_SPACING = 5;
    public static final int GRAPH_ALPHA = 50;
    public static final float DEFAULT_HIGHLIGHT_LINE_WIDTH = 1.0f;
    public static final float DEFAULT_FORM_SIZE = 10;
    public static final float DASH_LINE_STROKE_DP = 1.0f;
    public static final float DASH_LINE_STROKE_GAP_DP = 2.0f;


    //defines if showing negative numbers is possible
    private boolean negativeDataPresent;

    private Map<String, String> legendSummary;
    private String legendSummaryHeader;
    private List<String> mYLabelsStrings;
    private List<String> mXLabelsStrings;

    //Default styling of axes, legend and fonts.
    private void initItems(Context context) {
        //initialization
        legendSummary = new HashMap<String, String>();
        legendSummaryHeader = null;

        //Transparent background
        setBackgroundColor(getResources().getColor(R.color.transparent, null));

        //Y axis settings

        //Grid lines settings
        getAxisLeft().setGridDashedLine(new DashPathEffect(new float[]{Utils.convertDpToPixel(DASH_LINE_STROKE_DP), Utils.convertDpToPixel(DASH_LINE_STROKE_GAP_DP)}, 0)); //line_dash
        getAxisRight().setGridDashedLine(new DashPathEffect(new float[]{Utils.convertDpToPixel(DASH_LINE_STROKE_DP), Utils.convertDpToPixel(DASH_LINE_STROKE_GAP_DP)}, 0));
        getAxisLeft().setGridLineWidth(GRID_LINE_WIDTH);
        getAxisRight().setGridLineWidth(GRID_LINE_WIDTH);

        getAxisLeft().setDrawZeroLine(true);
        getAxisRight().setDrawZeroLine(true);
        getAxisLeft().setZeroLineColor(context.getColor(R.color.sap_linechart_default_grid_color));
        getAxisRight().setZeroLineColor(context.getColor(R.color.sap_linechart_default_grid_color));

        getAxisLeft().setGridColor(context.getColor(R.color.sap_linechart_default_grid_color));
        getAxisRight().setGridColor(context.getColor(R.color.sap_linechart_default_grid_color));

        //X axis Settings
        getXAxis().setDrawGridLines(false);
        getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        //Description and Legend settings
        getAxisRight().setEnabled(false);
        getAxisRight().setMinWidth(MIN_WIDTH);
        getAxisLeft().setZeroLineWidth(MIN_WIDTH);
        getAxisRight().setZeroLineWidth(MIN_WIDTH);
        getAxisLeft().setAxisLineWidth(MIN_WIDTH);
        getDescription().setEnabled(false);
        getLegend().setForm(Legend.LegendForm.CIRCLE);
        setClipValuesToContent(true);
        setMultiValueSelectedListener(this);
        setRangeSelectedListener(this);

        //Making invisible Y axis line
        getAxisLeft().setAxisLineColor(0);

        getLegend().setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);

        Typeface customTypeface = ResourcesCompat.getFont(context, R.font.f72_regular);

        //NoData text and axis label font
        setNoDataTextTypeface(customTypeface);
        setAxisLabelFont(customTypeface);

        // X axis font
        getXAxis().setTypeface(customTypeface);
        getXAxis().setTextColor(context.getColor(R.color.sap_ui_neutral_text));
        getXAxis().setAxisLineColor(context.getColor(R.color.sap_ui_content_non_interactive_icon_color));
        getXAxis().setTextSizeInPixel(getResources().getDimension(R.dimen.overline_text_size));
        getYAxisRenderer().setLetterSpacing(Utility.getFloat(getResources(), R.string.caption_letter_spacing));


        getXAxisLabelRenderer().setFont(customTypeface);
        getXAxisLabelRenderer().setColor(context.getColor(R.color.sap_ui_neutral_text));
        getXAxisLabelRenderer().setTextSize(getResources().getDimension(R.dimen.caption_text_size));
        getXAxisLabelRenderer().setLineSpacing(getResources().getDimension(R.dimen.overline_line_height) - getResources().getDimension(R.dimen.overline_text_size));
        getXAxisLabelRenderer().setLetterSpacing(Utility.getFloat(getResources(), R.string.caption_letter_spacing));

        // Y axis font

        getAxisLeft().setTypeface(customTypeface);
        getAxisRight().setTypeface(customTypeface);

        getAxisLeft().setTextColor(context.getColor(R.color.sap_ui_neutral_text));
        getAxisRight().setTextColor(context.getColor(R.color.sap_ui_neutral_text));

        getAxisLeft().setTextSizeInPixel(getResources().getDimension(R.dimen.overline_text_size));
        getAxisRight().setTextSizeInPixel(getResources().getDimension(R.dimen.overline_text_size));
        getYAxisRenderer().setLetterSpacing(Utility.getFloat(getResources(), R.string.caption_letter_spacing));


        // Legend Font
        getLegend().setTextSizeInPixel(getResources().getDimension(R.dimen.overline_text_size));
        getLegend().setTypeface(customTypeface);

        // to start at the beginning of X-axis
        getLegend().setXOffset(0f);

        // One dp of vertical space between legend entries.
        getLegend().setYEntrySpace(1.0f);

        ((FioriLegend) getLegend()).setSpaceBeforeHeader(OFFSET_BEFORE_HEADER);
        ((FioriLegend) getLegend()).setSpaceAfterHeader(OFFSET_AFTER_HEADER);

        //Legend Colour Initialisation
        ((FioriLegendRenderer) getLegendRenderer()).setPositiveColor(context.getColor(R.color.sap_ui_positive_text));
        ((FioriLegendRenderer) getLegendRenderer()).setNegativeColor(context.getColor(R.color.sap_ui_negative_text));

        ((FioriLegendRenderer) getLegendRenderer()).setLegendTextLetterSpacing(Utility.getFloat(getResources(), R.string.caption_letter_spacing));

        //Legend header styling
        ((FioriLegendRenderer) getLegendRenderer()).setLegendHeaderTextColor(context.getColor(R.color.sap_ui_field_text_color));
        ((FioriLegendRenderer) getLegendRenderer()).setLegendHeaderTextPixelSize(getResources().getDimension(R.dimen.body2_text_size));

        //Legend tag label styling
        ((FioriLegendRenderer) getLegendRenderer()).setLegendLabelTextColor(context.getColor(R.color.sap_ui_neutral_text));
        ((FioriLegendRenderer) getLegendRenderer()).setLegendLabelTextPixelSize(getResources().getDimension(R.dimen.caption_text_size));


        ((FioriLegendRenderer) getLegendRenderer()).setLegendSelectedDataColor(context.getColor(R.color.sap_ui_field_text_color));
        ((FioriLegendRenderer) getLegendRenderer()).setLegendSelectedDataTextPixelSize(getResources().getDimension(R.dimen.subtitle1_text_size));

        //Legend Summary styling
        ((FioriLegendRenderer) getLegendRenderer()).setSummaryTextColor(context.getColor(R.color.sap_ui_neutral_text));

        // RTL check based on layout direction
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            getLegend().setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
            getLegendRenderer().getLabelPaint().setTextAlign(Paint.Align.LEFT);
            ((FioriLegendRenderer) getLegendRenderer()).getLegendRangeLabelPaint().setTextAlign(Paint.Align.LEFT);
        } else {
            getLegend().setDirection(Legend.LegendDirection.RIGHT_TO_LEFT);
        }

        // Labels are then never placed closer together than the granularity, which keeps them from
        // landing between data indices.
        getXAxis().setGranularityEnabled(true);

        mXAxisSpaceLeft = M_X_AXIS_SPACE;
        mXAxisSpaceRight = M_X_AXIS_SPACE;
        // These spaces are in X value units. The setters below update them after construction.
        mXAxis.setSpaceMin(mXAxisSpaceLeft);
        mXAxis.setSpaceMax(mXAxisSpaceRight);

        //By default enabling zoom...
        mDefaultZoomEnabled = true;

    }

    private float spToPx(float sp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getContext().getResources().getDisplayMetrics());
        return px;
    }

    /**
     * Allows you to set the space left from the first data point.
     * Leaving too much space or too little space does not matter, the spline does not
     * appear to slant. Setting the space to zero leaves one half of the plot point
     * clipped but this could be shifted to the right to fix it but is not done for
     * symmetry.
     *
     * @param spaceLeft how much space to left of the first plot point
     */
    public void setXAxisSpaceLeft(float spaceLeft) {
        // Zero places the first point on the axis edge, where half of it is clipped.
        mXAxisSpaceLeft = spaceLeft;
        mXAxis.setSpaceMin(mXAxisSpaceLeft);
    }

    /**
     * Allows you to set the space right of the last data point.
     * Leaving too much space or too little space does not matter, the spline does not
     * appear to slant. Setting the space to zero leaves one half of the plot point
     * clipped but this could be shifted to the right to fix it but is not done for
     * symmetry.
     *
     * @param spaceRight how much space to right of the last plot point
     */
    public void setXAxisSpaceRight(float spaceRight) {
        mXAxisSpaceRight = spaceRight;
        mXAxis.setSpaceMax(mXAxisSpaceRight);
    }

    /**
     * Sets the array of string used for the axis values.
     */
    public void setXLabels(List<String> values) {
        if (null == values || values.isEmpty()) {
            // A null or empty list removes the text labels, and the axis falls back to its default
            // number formatting.
            getXAxis().setValueFormatter(null);
            return;
        }
        // This is a read-only view over the caller's list, not a copy. Later changes to the
        // caller's list show through in the labels.
        mXLabelsStrings = Collections.unmodifiableList(values);
        // The count is a hint, not forced, so the axis may draw fewer labels than there are
        // strings.
        getXAxis().setLabelCount(values.size(), false);
        getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if (mXLabelsStrings == null) {
                    return Float.toString(value);
                }
                int count = mXLabelsStrings.size();
                if (count == 0) {
                    return Float.toString(value);
                }

                // In-range fractional values are truncated toward zero, so a value of 2.7 maps to
                // label 2.
                int index = (int) ((value >= count) ? 0 : (value < 0) ? 0 : value);                           // out of range ? use first label

                return mXLabelsStrings.get(index);
            }
        });
    }

    /**
     * To create a limit for the maximum number of labels on the Xaxis, overlap should be true.
     * This will display all Labels on the X-Axis .
     * If the condition is false the X Label will be hidden in the X-axis.
     *
     * @param enable. Default value is 'false'. If it set 'true' will allow overlapping X-labels
     */
    public void setXlabelOverlapEnable(boolean enable) {
        ((FioriXAxisRenderer) mXAxisRenderer).setXlabelOverlapEnable(enable);
    }

    /**
     * Normally number of labels at the xaxis along with X axis label would be calculated as widthXaxis/width (of the char) on Axis
     * This might be larger in case of x axis labels defined in data. In that case setting only limit labels would cause
     * The axis to be delimited by first and last axis label. Convenince method for setOnlyLimitLabels( boolean, boolean )
     *
     * @param onlyLimitLabels only calculate minimum required calculated x axis labels.
     */
    public void setOnlyLimitLabels(boolean onlyLimitLabels) {
        setOnlyLimitLabels(onlyLimitLabels, false);
    }

    /**
     * Normally number of labels at the xaxis along with X axis label would be calculated as widthXaxis/width (of the char) on Axis
     * This might be larger in case of x axis labels defined in data. In that case setting only limit labels would cause
     * The axis to be delimited by first and last axis label.
     *
     * @param onlyLimitLabels only calculate minimum required calculated x axis labels.
     * @param useData         If true length of the series will be used for axis rather than value of the data. This won't work with streaming.
     */
    public void setOnlyLimitLabels(boolean onlyLimitLabels, boolean useData) {
        ((FioriXAxisRenderer) mXAxisRenderer).setAllowOnlyFirstLastLabel(onlyLimitLabels, useData);
    }

    /**
     * Sets the {@link ValueFormatter} to format the legend. This might be needed to override the formatting for the legend.
     * Will take precedence over {@link FioriLegendRenderer#setLegendValueFormatter}
     *
     * @param formatter The formatter to be used
     * @deprecated Use {@link #setLegendValueFormatter} as this has a more descriptive name and is a better fit for the functionality.
     */
    @Deprecated
    public void setValueFormatter(FioriLegendValueFormatter formatter) {
        ((FioriLegendRenderer) getLegendRenderer()).setLegendValueFormatter(formatter);
    }

    /**
     * Sets the {@link FioriLegendValueFormatter} to format the legend. This might be needed to override the formatting for the legend.
     * Will take precedence over {@link FioriLegendRenderer#setLegendValueFormatter}
     *
     * @param formatter The formatter to be used
     */
    public void setLegendValueFormatter(FioriLegendValueFormatter formatter) {
        ((FioriLegendRenderer) getLegendRenderer()).setLegendValueFormatter(formatter);
    }

    /**
     * Sets the array of string used for the axis values.
     * Note that the labels define the range where the label will be drawn, not the position for the value at that range or the initial value at that range.
     */
    public void setYLabels(List<String> values) {
        // A null list is ignored. An empty list still installs the formatters, which then fall
        // back to printing the raw value.
        if (null == values) {
            return;
        }
        mYLabelsStrings = Collections.unmodifiableList(values);
        // The count is forced so that the axis splits its range into exactly count - 1 equal
        // steps. The formatters below rely on this by using range = count - 1 to turn a value back
        // into a list index.
        getAxisLeft().setLabelCount(values.size(), true);
        getAxisLeft().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if (mYLabelsStrings == null) {
                    return Float.toString(value);
                }
                int count = mYLabelsStrings.size();
                if (count == 0) {
                    return Float.toString(value);
                }

                // The offset is measured from the chart's current minimum, so labels follow any
                // rescaling of the axis rather than the raw data values.
                float offset = value - getYChartMin();
                int range = count - 1;                    // has to match axis labels
                // Labels are spread evenly over the current Y range, one interval per gap between
                // labels. For example, with 5 labels, min 0 and max 100, a value of 50 gives 50 *
                // 4 / 100 = 2 (the third label), and 100 gives 4 (the last label).
                int index = Math.round(offset * range / (getYChartMax() - getYChartMin()));
                return mYLabelsStrings.get(index);
            }
        });
        // on right also
        getAxisRight().setLabelCount(values.size(), true);
        getAxisRight().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if (mYLabelsStrings == null) {
                    return Float.toString(value);
                }
                int count = mYLabelsStrings.size();
                if (count == 0) {
                    return Float.toString(value);
                }

                float offset = value - getYChartMin();
                int range = count - 1;                    // has to match axis labels
                int index = Math.round(offset * range / (getYChartMax() - getYChartMin()));
                return mYLabelsStrings.get(index);
            }
        });

    }

    /**
     * Set the y axis and probably y axis labels
     *
     * @param formatter The formatter to be used
     */

    public void setYAxisValueFormatter(ValueFormatter formatter) {
        getAxisLeft().setValueFormatter(formatter);
        getAxisRight().setValueFormatter(formatter);
    }

    /**
     * Performs mapping from data point to x label using the same mechanism as the drawn labels.
     * For best results floor the value supplied.
     *
     * @param value data point
     * @return label, if cannot determine label just stringifies the value
     */
    public String getLabelFor(float value) {
        if (mXLabelsStrings == null || mXLabelsStrings.isEmpty()) {
            return Float.toString(value);
        }

        int count = mXLabelsStrings.size();
        // The value is used as an index, truncated toward zero; out of range values use the first label.
        int index = (int) ((value >= count) ? 0 : (value < 0) ? 0 : value);       // has to match axis labels
        return mXLabelsStrings.get(index);
    }


    /**
     * Reset the zoom to its original view
     */
    @Override
    public void resetZoom() {
        // The order matters. The matrix is reset first, then refresh applies it to the view port,
        // and offsets are recalculated against the unzoomed state. postInvalidate allows this to
        // be called off the UI thread.
        mViewPortHandler.resetZoom(mZoomMatrixBuffer);
        mZoomMatrixBuffer.reset();
        mViewPortHandler.refresh(mZoomMatrixBuffer, this, false);
        calculateOffsets();
        postInvalidate();
    }

    /**
     * Enables Y axes on the right of the graph and disables left side
     */
    public void setYAxisToRight() {
        getAxisLeft().setEnabled(false);
        getAxisRight().setEnabled(true);
        // Rebuilds the chart so the switched axis takes effect. This also clears any current
        // selection.
        updateGraph();
    }

    /**
     *            Enables Y axes on the left of the graph and disables right side
     Default is left */
    public void setYAxisToLeft() {
        getAxisLeft().setEnabled(true);
        getAxisRight().setEnabled(false);
        updateGraph();

    }

    /**
     * Adds a header to the summary section of the legend, usually containing a title or a letter to be shown with the data set.
     *
     * @param summaryHeader the header
     */
    public void addLegendSummaryHeader(String summaryHeader) {
        legendSummaryHeader = summaryHeader;
    }

    /**
     * Adds a new data set to the chart. The color of the data set is chosen from a pre-defined color palette. Based on the title the legend is generated.
     *
     * @param dataSet      array of y values
     * @param dataSetTitle data set title showed on legend
     * @param summary      summary value which will be shown in tag in legend for this data set
     */
    public void addDataSet(float[] dataSet, String dataSetTitle, String summary) {

        addDataSet(dataSet, dataSetTitle);
        // Summaries are keyed by title, so a later set with the same title replaces the earlier
        // summary.
        legendSummary.put(dataSetTitle, summary);
    }

    /**
     * Adds a new data set to the chart. The color of the data set is chosen from a pre-defined color palette. Based on the title the legend is generated.
     *
     * @param dataSet      array of y values
     * @param dataSetTitle data set title showed on legend
     */
    public void addDataSet(float[] dataSet, String dataSetTitle) {


        // Null or empty values, or a null title, are ignored and no set is added. The message is
        // logged only when logging is enabled.
        if (null == dataSet || dataSet.length == 0 || dataSetTitle == null) {
            if (isLogEnabled()) {
                Log.d("LineChart: ", "Invalid input value for addDataSet");
            }
            return;
        }

        if (mDataSetList == null) {
            mDataSetList = new ArrayList<ILineDataSet>();
        }

        List<Entry> entry = new ArrayList<>();
        for (int i = 0; i < dataSet.length; i++) {
            // Once a negative value has been seen, the flag stays true and later values are not
            // checked again. updateGraph reads this flag to decide whether the Y axis is pinned at
            // zero.
            if (!negativeDataPresent) {
                negativeDataPresent = dataSet[i] < 0 ? true : false;
            }
            // X is the position in the array, so every data set shares the x positions 0..n-1. The
            // X label formatter and the range selection both depend on this, because they treat an
            // x value as a list index.
            entry.add(new Entry(i, dataSet[i]));
        }

        LineDataSet lineDataSet = new LineDataSet(entry, dataSetTitle);
        lineDataSet.setLineWidth(DEFAULT_LINE_WIDTH);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setFormLineWidth(DEFAULT_FORM_LINE_WIDTH);
        lineDataSet.setFormSize(DEFAULT_FORM_SIZE);
        lineDataSet.setDrawValues(false);
        // The color comes from the number of sets already added, i.e. the index of the new set.
        // The palette cycles, so the 12th set (index 11) reuses the first color.
        lineDataSet.setCircleColor(mColorArray[mDataSetList.size() % mColorArray.length]);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        lineDataSet.setHighlightLineWidth(DEFAULT_HIGHLIGHT_LINE_WIDTH);
        lineDataSet.setHighLightColor(getContext().getColor(R.color.sap_ui_neutral_text));
        // Uses the same palette index as the circle color, so line and circle always match.
        lineDataSet.setColor(mColorArray[mDataSetList.size() % mColorArray.length]);
        mDataSetList.add(lineDataSet);
    }


    /**
     * Removes all data sets, summaries and the summary header; the chart shows its no-data text until new data
     * sets are added and the graph is updated.
     */
    public void resetDataSet() {
        legendSummary.clear();
        legendSummaryHeader = null;
        setData(null);
        negativeDataPresent = false;
        mDataSetList = null;
        updateGraph();
    }

    /**
     * Update the  chart graph after all data set. Adds the data set and other user changed properties to the line data sets to be viewed on graph.
     */
    public void updateGraph() {
        // With no data sets there is nothing to bind. The view is only redrawn, and selections and
        // axes are left unchanged.
        if (mDataSetList == null) {
            invalidate();
            return;
        }


        ((FioriLegendRenderer) getLegendRenderer()).setSelectedMultiValueData(null);
        ((FioriLegendRenderer) getLegendRenderer()).setSelectedDataRange(null);
        highlightValue(null);

        // Axis lines are hidden again here because setYAxisToLeft and setYAxisToRight re-enable
        // axes and then call this method.
        getAxisLeft().setAxisLineColor(0);
        getAxisRight().setAxisLineColor(0);
        getLegend().setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.TOP_LEFT);


        // Each update resets the X label size to 12 sp converted to pixels. A size set earlier
        // through setXAxisLabelTextSize is overwritten here.
        setXAxisLabelTextSize(spToPx(DEFAULT_LABEL_TEXT_SIZE));

        // Wraps every set added so far. The list only grows, so sets accumulate across updates.
        LineData lineData = new LineData(mDataSetList);

        setData(lineData);
        ((LineData) getData()).notifyDataChanged();
        // With no negative values the axis starts at exactly zero. Otherwise the minimum goes back
        // to being derived from the data.
        if (!negativeDataPresent) {
            getAxisLeft().setAxisMinimum(0);
            getAxisRight().setAxisMinimum(0);
        } else {
            getAxisLeft().resetAxisMinimum();
            getAxisRight().resetAxisMinimum();
        }
        ((FioriLegend) getLegend()).setSummaryInfo((HashMap<String, String>) legendSummary, legendSummaryHeader);

        // Recomputes axes, legend and offsets from the data just set. It must come after setData
        // and the axis minimum changes.
        notifyDataSetChanged();
    }


    /**
     * Set X axis label text size
     *
     * @param dp value in dp to be set as text size
     */
    public void setXAxisLabelTextSize(float dp) {
        setAxisLabelTextSize(dp);
    }

    /**
     * Sets the no data text size from default values
     *
     * @param dp value in sp to be set as no data text size
     */
    public void setNoDataTextSize(float dp) {

        // The argument is treated as sp despite its name.
        float noDataTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dp, getContext().getResources().getDisplayMetrics());
        Paint paint = getPaint(PAINT_INFO);
        paint.setTextSize(noDataTextSize);
    }

    public void setLegendTextSize(float size) {
        getLegend().setTextSize(size);
        ((FioriLegendRenderer) getLegendRenderer()).setLegendLabelTextPixelSize(getLegend().getTextSize());
    }

    /**
     * Set the legend to be shown or hidden.
     *
     * @param val boolean value to indicate whether legend is enabled or disabled
     */
    public void setLegendEnabled(boolean val) {
        getLegend().setEnabled(val);
    }

    /**
     * Set the orientation of the legend.
     *
     * @param option Orientation of the legend.
     */
    public final void setLegendOrientation(Legend.LegendOrientation option) {
        getLegend().setOrientation(option);
    }

    @Override
    public void onMultiValuesSelected(FioriSelectedDataSet selectedDataSet) {
        ((FioriLegendRenderer) getLegendRenderer()).setSelectedMultiValueData(selectedDataSet);
    }

    @Override
    public void onUnSelected() {
        ((FioriLegendRenderer) getLegendRenderer()).setSelectedMultiValueData(null);
    }

    @Override
    public void onRangeSelected(Highlight[] selectedRanges) {
        LineData lineData = getData();
        int dataSetCount = lineData.getDataSetCount();
        // Expects at least two highlights, start then end. Their x values are truncated to ints
        // and used as entry positions, which works because each entry's x equals its index.
        int selectedStartRangeIndex = (int) selectedRanges[0].getX();
        int selectedEndRangeIndex = (int) selectedRanges[1].getX();

        float[] selectedStartRangeValue = new float[dataSetCount];
        float[] selectedEndRangeValue = new float[dataSetCount];

        for (int i = 0; i < dataSetCount; i++) {
            LineDataSet set = (LineDataSet) lineData.getDataSetByIndex(i);
            // getEntryForIndex looks up by list position. Every data set must have entries at both
            // selected positions.
            Entry selectedStartEntry = set.getEntryForIndex(selectedStartRangeIndex);
            selectedStartRangeValue[i] = selectedStartEntry.getY();

            Entry selectedEndEntry = set.getEntryForIndex(selectedEndRangeIndex);
            selectedEndRangeValue[i] = selectedEndEntry.getY();
        }
        FioriSelectedDataRange dataRange = new FioriSelectedDataRange(selectedStartRangeIndex, selectedStartRangeValue, selectedEndRangeIndex, selectedEndRangeValue);
        ((FioriLegendRenderer) getLegendRenderer()).setSelectedDataRange(dataRange);
        ((FioriLegendRenderer) getLegendRenderer()).setSelectedMultiValueData(null);
    }

    @Override
    public void onRangeUnselected() {
        ((FioriLegendRenderer) getLegendRenderer()).setSelectedDataRange(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The grid is drawn before the chart, so the chart paints over it.
        if (isDebugEnabled()) {
            drawDpGraphSheet(canvas);
        }
        super.onDraw(canvas);


    }


    @Override
    public void onRtlPropertiesChanged(int res) {
        // Keeps the legend direction and text alignment in step with the layout direction. The RTL
        // branch also right-aligns both label paints.
        if (res == View.LAYOUT_DIRECTION_LTR) {
            if (getLegend() != null) {
                getLegend().setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
                getLegendRenderer().getLabelPaint().setTextAlign(Paint.Align.LEFT);
                ((FioriLegendRenderer) getLegendRenderer()).getLegendRangeLabelPaint().setTextAlign(Paint.Align.LEFT);
            }

        } else {
            if (getLegend() != null) {
                getLegend().setDirection(Legend.LegendDirection.RIGHT_TO_LEFT);
                getLegendRenderer().getLabelPaint().setTextAlign(Paint.Align.RIGHT);
                ((FioriLegendRenderer) getLegendRenderer()).getLegendRangeLabelPaint().setTextAlign(Paint.Align.RIGHT);
            }
        }

    }

    private void drawDpGraphSheet(Canvas c) {
        Rect clip = c.getClipBounds();
        mGraphPaint.setColor(getContext().getColor(R.color.sap_ui_critical_text));
        mGraphPaint.setStrokeWidth(Utils.convertDpToPixel(1.0f));
        // An alpha of 50 out of 255 keeps the grid faint behind the chart.
        mGraphPaint.setAlpha(GRAPH_ALPHA);

        // The spacing is rounded up to whole pixels. GRAPH_SPACING is 5 dp, so at a density of
        // 2.625 that is 13.125 px, rounded up to 14 px.
        float spacing = (float) Math.ceil(Utils.convertDpToPixel(GRAPH_SPACING));
        for (double i = clip.top; i < clip.bottom - clip.top; i += spacing) {
            c.drawLine(clip.left, (float) i, clip.right, (float) i, mGraphPaint);
        }
        for (double i = clip.left; i < clip.right - clip.left; i += spacing) {
            c.drawLine((float) i, clip.top, (float) i, clip.bottom, mGraphPaint);
        }
    }
}
