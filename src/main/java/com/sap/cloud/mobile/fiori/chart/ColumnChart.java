/*
 * A column chart view built on FioriBarChart. Each constructor loads an eleven-colour palette and
 * applies default styling in initItems; the XML constructors then let layout attributes override
 * those defaults. Callers add series with addDataSet, which only collects them in mDataSetHolder,
 * and then call updateGraph, which turns the held series into bar data, works out bar widths and
 * group spacing, sets the X range, applies a default horizontal zoom, pins or frees the Y minimum,
 * and passes the legend summary to the legend. resetDataSet clears all of that state and redraws
 * an empty chart. The chart is also its own selection listener, so selected values flow to the
 * legend renderer.
 */
package com.sap.cloud.mobile.fiori.chart;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.FioriBarChart;
import com.github.mikephil.charting.components.FioriLegend;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.FioriColumnBarData;
import com.github.mikephil.charting.data.FioriSelectedDataSet;
import com.github.mikephil.charting.formatter.FioriLegendValueFormatter;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.FioriMultiValueSelectedListener;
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
 * The ColumnChart class is a View used to display Column charts.
 */
public class ColumnChart extends FioriBarChart implements FioriMultiValueSelectedListener {

    /**
     * The Group space.
     */
    private static final float GROUP_SPACE = 0.33f;

    /**
     * Static, so setDebugEnabled turns the dp grid overlay on or off for every ColumnChart in the
     * process at once, not just one instance.
     */
    private static boolean mDebugEnabled = false;

    /**
     * Paint reused by drawDpGraphSheet; its colour, stroke width and alpha are set again on every
     * debug draw.
     */
    private final Paint mGraphPaint = new Paint();

    /**
     * The Default form size.
     */
    public static final float DEFAULT_FORM_SIZE = 10f;

    /**
     * The Dash line stroke dp.
     */
    public static final float DASH_LINE_STROKE_DP = 1f;

    /**
     * The Dash line stroke gap dp.
     */
    public static final float DASH_LINE_STROKE_GAP_DP = 2f;

    /**
     * The Default group space.
     */
    public static final float DEFAULT_GROUP_SPACE = 0.33f;

    /**
     * Share of each dataset's slot left as space between bars; together with BAR_WIDTH_RATIO
     * (0.84) it adds up to the whole slot.
     */
    public static final float BAR_SPACE_RATIO = 0.16f;

    /**
     * Default setting of Y chart
     */
    public static final float MIN_WIDTH = 1f;

    /**
     * The default zoom factor for column chart with single data
     */
    static public final float DEFAULT_SINGLE_DATA_ZOOM_FACTOR = 12.6f;
    /**
     * The default zoom factor for column chart with multiple data
     */
    static public final double DEFAULT_MULTI_DATA_ZOOM_FACTOR = 6.6666667f;

    /**
     * The default space from top of the chart to the string
     */
    static public final int OFFSET_BEFORE_HEADER = 5;
    /**
     * The default space from a string to its entries
     */
    static public final int OFFSET_AFTER_HEADER = 9;

    /**
     * Share of each dataset's slot filled by the bar itself; updateGraph multiplies it by the slot
     * width.
     */
    static public final double BAR_WIDTH_RATIO = 0.84f;

    /**
     * The Grid line width.
     */
    public static final float GRID_LINE_WIDTH = 1;

    public static final String PMD_SINGULAR_FIELD = "PMD.SingularField";

    /**
     * Alpha on the 0 to 255 scale for the debug grid lines, so they stay faint over the chart.
     */
    public static final int GRAPH_ALPHA = 50;
    /**
     * Gap in dp between debug grid lines; drawDpGraphSheet rounds the pixel value up to a whole
     * pixel.
     */
    public static final int GRAPH_SPACING = 5;

    /**
     * Eleven colours. The dataset at position n gets colour n mod 11, so the twelfth dataset
     * reuses the first colour.
     */
    private final int[] mColorArray;

    /**
     * Set once from Utility.isTablet in initItems; when true, updateGraph halves the default zoom
     * scale.
     */
    private boolean isTablet;

    /**
     * Set only from the inChartCard XML attribute, so charts created with the one-argument
     * constructor always keep false; when true it halves the default zoom scale.
     */
    private boolean inChartCard = false;
    /**
     * When true (initItems sets it), updateGraph zooms the X axis so only part of the entries fit
     * the width. A change takes effect on the next updateGraph call.
     */
    private boolean mDefaultZoomEnabled;
    /**
     * Sticky flag: addDataSet sets it once any value is below zero, and only resetDataSet clears
     * it. It decides whether updateGraph pins the Y minimum at 0.
     */
    private boolean negativeDataPresent;
    /**
     * Series collected by addDataSet; it stays null until the first valid series arrives, and
     * updateGraph treats null as no data.
     */
    private List<IBarDataSet> mDataSetHolder;
    /**
     * Header for the legend summary; kept until updateGraph passes it on, and cleared by
     * resetDataSet.
     */
    private String legendSummaryHeader;
    /**
     * Maps a dataset title to its unit. A later series with the same title overwrites the unit.
     * Passed to the legend in updateGraph.
     */
    private Map<String, String> legendSummary;
    /**
     * Unmodifiable view of the caller's list, read on every call of the X formatter, so later
     * changes to the caller's list show through.
     */
    private List<String> mXLabelsStrings;
    /**
     * Unmodifiable view read by both Y axis formatters installed in setYLabels.
     */
    private List<String> mYLabelsStrings;

    /**
     * Used for programmatically creating the chart, e.g. {@code new ColumnChart(this)}.
     *
     * @param context the context
     */
    public ColumnChart(final Context context) {
        super(context);
        // The same palette is loaded in every constructor; the field is final, so each constructor
        // must assign it before use.
        mColorArray = new int[]{
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_1, null),
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_2, null),
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_3, null),
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_4, null),
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_5, null),
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_6, null),
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_7, null),
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_8, null),
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_9, null),
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_10, null),
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_11, null)};
        // Only defaults apply here; this constructor reads no XML attributes, so inChartCard stays
        // false.
        initItems(context);
    }

    /**
     * Used for inflating {@link ColumnChart} from XML.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public ColumnChart(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mColorArray = new int[]{
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_1, null),
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_2, null),
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_3, null),
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_4, null),
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_5, null),
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_6, null),
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_7, null),
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_8, null),
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_9, null),
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_10, null),
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_11, null)};
        // initItems runs before extractCustomAttributes, so XML values such as legend orientation
        // and font override the defaults instead of being overwritten by them.
        initItems(context);
        extractCustomAttributes(context, attrs, 0);
    }

    /**
     * Version of {@link ColumnChart#ColumnChart(Context, AttributeSet)} that includes a style resource identifier
     * for declaring style specific attributes.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public ColumnChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mColorArray = new int[]{
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_1, null),
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_2, null),
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_3, null),
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_4, null),
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_5, null),
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_6, null),
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_7, null),
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_8, null),
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_9, null),
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_10, null),
            getResources().getColor(
                R.color.sap_ui_chart_palette_qualitative_hue_11, null)};
        initItems(context);
        // Same order as the two-argument constructor: defaults first, then attributes resolved
        // with the given style.
        extractCustomAttributes(context, attrs, defStyle);
    }

    /**
     * Only read in updateGraph; the zoom already on screen stays until that method runs again.
     */
    public void setDefaultZoomEnabled(boolean enable) {
        mDefaultZoomEnabled = enable;
    }

    public boolean isDefaultZoomEnabled() {
        return mDefaultZoomEnabled;
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        mDebugEnabled = debugEnabled;
    }

    /**
     * Any attribute missing from the layout falls back to the default given in each get call, for
     * example the legend stays enabled.
     */
    private void extractCustomAttributes(Context context, AttributeSet attrs, int style) {
        Resources.Theme theme = context.getTheme();
        final TypedArray styled = theme.obtainStyledAttributes(attrs,
            R.styleable.Chart, style, 0);

        setXAxisLabel(styled.getString(R.styleable.Chart_xlabel));
        setYAxisLabel(styled.getString(R.styleable.Chart_ylabel));
        setLegendEnabled(styled.getBoolean(R.styleable.Chart_legendenabled, true));
        int legendOrientation = styled.getInt(R.styleable.Chart_legendOrientation,
            Legend.LegendOrientation.VERTICAL.ordinal());
        // Only the value 1 selects VERTICAL; every other integer selects HORIZONTAL.
        setLegendOrientation(legendOrientation == 1 ? Legend.LegendOrientation.VERTICAL
            : Legend.LegendOrientation.HORIZONTAL);
        // This is the only place inChartCard is set.
        inChartCard = styled.getBoolean(R.styleable.Chart_inChartCard, false);

        String fontFamily = styled.getString(R.styleable.Chart_chartlabelfont);
        // When chartlabelfont is unset the family is null, and the font set in initItems is kept.
        if (fontFamily != null) {
            setAxisLabelFont(Typeface.create(fontFamily, Typeface.NORMAL));
        }
        // The TypedArray must not be read after recycle, so every attribute is fetched above this
        // line.
        styled.recycle();
    }

    /**
     * Initializes the default appearance of the chart.
     */
    private void initItems(Context context) {

        // Created here so addDataSet, resetDataSet and updateGraph can use the map without a null
        // check.
        legendSummary = new HashMap<>();
        legendSummaryHeader = null;

        // A zero minimum offset lets the chart content reach the edges of the view.
        setMinOffset(0f);
        setBackgroundColor(getResources().getColor(R.color.transparent, null));

        // Grid background
        setGradientShadeColor(context.getColor(R.color.sap_ui_background_color));
        // Grid lines are dashed: a 1 dp dash and a 2 dp gap, converted to pixels for the current
        // display.
        getAxisLeft().setGridDashedLine(new DashPathEffect(new float[]{
            Utils.convertDpToPixel(DASH_LINE_STROKE_DP),
            Utils.convertDpToPixel(DASH_LINE_STROKE_GAP_DP)}, 0f));
        getAxisRight().setGridDashedLine(new DashPathEffect(new float[]{
            Utils.convertDpToPixel(DASH_LINE_STROKE_DP),
            Utils.convertDpToPixel(DASH_LINE_STROKE_GAP_DP)}, 0f));
        getAxisLeft().setGridLineWidth(GRID_LINE_WIDTH);
        getAxisRight().setGridLineWidth(GRID_LINE_WIDTH);

        // The zero line marks the baseline that negative columns grow down from.
        getAxisLeft().setDrawZeroLine(true);
        getAxisRight().setDrawZeroLine(true);
        getAxisLeft().setZeroLineColor(
            context.getColor(R.color.sap_linechart_default_grid_color));
        getAxisRight().setZeroLineColor(
            context.getColor(R.color.sap_linechart_default_grid_color));

        getAxisLeft().setGridColor(
            context.getColor(R.color.sap_linechart_default_grid_color));
        getAxisRight().setGridColor(
            context.getColor(R.color.sap_linechart_default_grid_color));
        // Axis lines are transparent, so only the dashed grid and the zero line mark the Y scale.
        getAxisLeft().setAxisLineColor(Color.TRANSPARENT);
        getAxisRight().setAxisLineColor(Color.TRANSPARENT);

        // X axis
        getXAxis().setDrawGridLines(false);
        getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        // Y Axes
        getAxisRight().setEnabled(false);
        // The right axis starts disabled; setYAxisToRight and setYAxisToLeft swap which axis is
        // shown.
        getAxisRight().setMinWidth(MIN_WIDTH);

        // Y-axis Zero line
        getAxisLeft().setZeroLineWidth(MIN_WIDTH);
        getAxisRight().setZeroLineWidth(MIN_WIDTH);

        //axis line
        getAxisLeft().setAxisLineWidth(MIN_WIDTH);
        // Description
        getDescription().setEnabled(false);
        // Others
        getLegend().setForm(Legend.LegendForm.CIRCLE);
        setClipValuesToContent(true);
        // Registering itself means selection events arrive in onMultiValuesSelected and
        // onUnSelected, which forward them to the legend renderer.
        setMultiValueSelectedListener(this);

        // A granularity of 1 keeps X labels at least one entry index apart.
        getXAxis().setGranularity(1);

        getLegend().setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        getLegend().setOrientation(Legend.LegendOrientation.VERTICAL);
        getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.TOP_LEFT);

        // One f72 typeface is loaded here and shared by the no-data text, both axes, the X label
        // renderer and the legend.
        Typeface typeface = ResourcesCompat.getFont(context, R.font.f72_regular);
        setNoDataTextTypeface(typeface);
        setAxisLabelFont(typeface);

        // font for x axis labels
        getXAxis().setTypeface(typeface);
        getXAxis().setTextColor(context.getColor(R.color.sap_ui_neutral_text));
        getXAxis().setAxisLineColor(
                            context.getColor(R.color.sap_ui_content_non_interactive_icon_color));
        getXAxis().setTextSizeInPixel(getResources().getDimension(R.dimen.overline_text_size));
        getYAxisRenderer().setLetterSpacing(Utility.getFloat(getResources(),
            R.string.caption_letter_spacing));
        getXAxisLabelRenderer().setFont(typeface);
        getXAxisLabelRenderer().setColor(context.getColor(R.color.sap_ui_neutral_text));
        getXAxisLabelRenderer().setTextSize(getResources()
            .getDimension(R.dimen.caption_text_size));
        // Extra space between wrapped label lines is the line height minus the text size; for
        // example a 16 px line height with 12 px text leaves 4 px.
        float lineSpacing = getResources().getDimension(R.dimen.overline_line_height)
            - getResources().getDimension(R.dimen.overline_text_size);
        getXAxisLabelRenderer().setLineSpacing(lineSpacing);
        getXAxisLabelRenderer().setLetterSpacing(Utility.getFloat(getResources(),
            R.string.caption_letter_spacing));

        // font for y axis labels
        getAxisLeft().setTypeface(typeface);
        getAxisRight().setTypeface(typeface);
        getAxisLeft().setTextColor(context.getColor(R.color.sap_ui_neutral_text));
        getAxisRight().setTextColor(context.getColor(R.color.sap_ui_neutral_text));
        getAxisLeft().setTextSizeInPixel(getResources().getDimension(R.dimen.overline_text_size));
        getYAxisRenderer().setLetterSpacing(Utility.getFloat(getResources(),
            R.string.caption_letter_spacing));

        // font for legend
        getLegend().setTextSizeInPixel(getResources().getDimension(R.dimen.overline_text_size));
        getLegend().setTypeface(typeface);
        getLegend().setXOffset(0);
        getLegend().setYEntrySpace(1f);
        ((FioriLegend) getLegend()).setSpaceBeforeHeader(OFFSET_BEFORE_HEADER);
        ((FioriLegend) getLegend()).setSpaceAfterHeader(OFFSET_AFTER_HEADER);

        //font for Specific Legend
        ((FioriLegendRenderer) getLegendRenderer()).setLegendTextLetterSpacing(Utility.getFloat(
            getResources(),
            R.string.caption_letter_spacing));
        ((FioriLegendRenderer) getLegendRenderer()).setLegendHeaderTextColor(
            context.getColor(R.color.sap_ui_field_text_color));
        ((FioriLegendRenderer) getLegendRenderer()).setLegendHeaderTextPixelSize(
            getResources().getDimension(R.dimen.body2_text_size));
        ((FioriLegendRenderer) getLegendRenderer()).setLegendLabelTextColor(
            context.getColor(R.color.sap_ui_neutral_text));
        ((FioriLegendRenderer) getLegendRenderer()).setLegendLabelTextPixelSize(
            getResources().getDimension(R.dimen.caption_text_size));
        ((FioriLegendRenderer) getLegendRenderer()).setLegendSelectedDataColor(
            context.getColor(R.color.sap_ui_field_text_color));
        ((FioriLegendRenderer) getLegendRenderer()).setLegendSelectedDataTextPixelSize(
            getResources().getDimension(R.dimen.subtitle1_text_size));
        ((FioriLegendRenderer) getLegendRenderer()).setSummaryTextColor(
            context.getColor(R.color.sap_ui_neutral_text));

        // set text direction
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            getLegend().setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
            getLegendRenderer().getLabelPaint().setTextAlign(Paint.Align.LEFT);
            ((FioriLegendRenderer) getLegendRenderer()).getLegendRangeLabelPaint().setTextAlign(
                Paint.Align.LEFT);
        } else {
            getLegend().setDirection(Legend.LegendDirection.RIGHT_TO_LEFT);
        }

        // Turns off user scaling gestures; updateGraph still zooms in code through zoom().
        setScaleEnabled(false);
        isTablet = Utility.isTablet(context);
        this.mDefaultZoomEnabled = true;
    }

    /**
     * Resets the viewport matrix to identity and refreshes it, then recalculates offsets.
     * updateGraph calls this first, so its default zoom starts from scale 1 and does not multiply
     * with an earlier zoom. postInvalidate also works when called off the UI thread.
     */
    @Override
    public void resetZoom() {

        this.mViewPortHandler.resetZoom(mZoomMatrixBuffer);
        mZoomMatrixBuffer.reset();
        this.mViewPortHandler.refresh(mZoomMatrixBuffer, this, false);
        calculateOffsets();
        postInvalidate();
    }

    /**
     * Y axis to right.
     */
    public void setYAxisToRight() {
        // Swaps which Y axis is drawn, then rebuilds the data so offsets are computed for the new
        // side.
        getAxisLeft().setEnabled(false);
        getAxisRight().setEnabled(true);

        resetZoom();
        updateGraph();
    }

    /**
     * Y axis to left.
     */
    public void setYAxisToLeft() {
        getAxisLeft().setEnabled(true);
        getAxisRight().setEnabled(false);

        resetZoom();
        updateGraph();
    }

    /**
     * Sets no data text size.
     *
     * @param textSizeSp the text size sp
     */
    public void setNoDataTextSize(float textSizeSp) {

        // Converts sp to pixels with the display metrics; for example 14 sp at a scaled density of
        // 2 gives 28 px.
        float sizePixel = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, textSizeSp, getContext()
                .getResources().getDisplayMetrics());

        // PAINT_INFO is the chart paint used for the no-data text.
        getPaint(Chart.PAINT_INFO).setTextSize(sizePixel);
    }

    /**
     * Stored only; it shows once updateGraph passes it to the legend.
     */
    public void addLegendSummaryHeader(String header) {
        this.legendSummaryHeader = header;
    }

    /**
     * The unit is keyed by title in the legend summary map.
     */
    public void addDataSet(float[] values, String title, String unit) {
        addDataSet(values, title);
        legendSummary.put(title, unit);
    }

    /**
     * Builds one series and stores it; nothing is drawn until updateGraph. Null or empty values or
     * a null title are dropped, with a debug log only when chart logging is enabled.
     */
    public void addDataSet(float[] values, String title) {

        // check the dataset is valid or not
        if (values == null || values.length == 0 || title == null) {
            if (isLogEnabled()) {
                Log.d("ColumnChart: ", "Invalid input value for addDataSet");
            }
            return;
        }
        if (mDataSetHolder == null) {
            mDataSetHolder = new ArrayList<>();
        }
        ArrayList<BarEntry> entries = new ArrayList<>();
        // fill the data set with entry from values list
        for (int i = 0; i < values.length; i++) {
            // Once a negative value has been seen, the flag is not checked again and stays true.
            if (!negativeDataPresent) {
                negativeDataPresent = values[i] < 0;
            }
            // The X value is the array index, so entry i of every series belongs to column group
            // i.
            entries.add(new BarEntry(i, values[i]));
        }
        BarDataSet dataSet = new BarDataSet(entries, title);
        dataSet.setFormSize(DEFAULT_FORM_SIZE);
        // The colour depends on how many series are already held, so the order of addDataSet calls
        // decides the colours.
        dataSet.setColor(mColorArray[mDataSetHolder.size() % mColorArray.length]);
        mDataSetHolder.add(dataSet);
    }

    /**
     * Clears the summary, selection, chart data, negative flag and held series, then calls
     * updateGraph. With the holder null, updateGraph only notifies the chart, which then shows its
     * no-data state.
     */
    public void resetDataSet() {
        legendSummary.clear();
        legendSummaryHeader = null;
        ((FioriLegendRenderer) getLegendRenderer()).setSelectedMultiValueData(null);
        setData(null);
        negativeDataPresent = false;
        mDataSetHolder = null;
        updateGraph();
    }

    /**
     * Must be called after addDataSet or any setting that it reads (default zoom, Y axis side) for
     * the change to appear. Each call rebuilds the data from mDataSetHolder.
     */
    public void updateGraph() {
        resetZoom();
        float barWidth, barSpace;
        // With no series held, the chart is just notified, so it shows its empty state.
        if (mDataSetHolder == null) {
            notifyDataSetChanged();
            return;
        }

        // The bar data wraps the holder list directly.
        BarData barData = new FioriColumnBarData(mDataSetHolder);
        barData.setValueFormatter(new LargeValueFormatter());
        setData(barData);

        // the space left over by the group space is shared by the bars of a group
        barWidth = (float) (((1f - GROUP_SPACE) / mDataSetHolder.size()) * BAR_WIDTH_RATIO);
        barSpace = (float) (((1f - GROUP_SPACE) / mDataSetHolder.size()) * BAR_SPACE_RATIO);
        // grouping is done by using calculated width and space, see BarData#groupBars(float, float, float)
        int maxEntryCountSet = barData.getMaxEntryCountSet().getEntryCount();

        // Set before getGroupWidth, which uses the bar width already on the data.
        getBarData().setBarWidth(barWidth);

        // set xAxis range X
        getXAxis().setAxisMaximum(
            maxEntryCountSet
                * ((BarData) getBarData()).getGroupWidth(GROUP_SPACE, barSpace));
        float labelOffset;
        // One series needs no groupBars call and no label offset, so the external offset is reset
        // to 0.
        if (((BarData) getData()).getDataSetCount() == 1) {
            getXAxis().setAxisMinimum(0f);
            // centering xaxis labels
            getXAxis().setCenterAxisLabels(true);
            ((FioriXAxisRenderer) getRendererXAxis()).setExternalXAxisOffset(0f);
        } else {
            getXAxis().setAxisMinimum(0f);
            // centering xaxis labels
            getXAxis().setCenterAxisLabels(true);
            // grouping the bars with respect to the values given
            groupBars(0f, GROUP_SPACE, barSpace);
            // Example with 3 series: (0.1876 + 0.0357) / 2 × 3 − 0.1876 / 2 ≈ 0.3350 − 0.0938 ≈
            // 0.241, handed to the X renderer as its external label offset.
            labelOffset = (float) (barWidth + barSpace) / 2.0f * ((BarData) getData()).getDataSetCount() - barWidth / 2.0f;
            ((FioriXAxisRenderer) getRendererXAxis()).setExternalXAxisOffset(labelOffset);
        }

        // Values are not printed on the bars.
        barData.setDrawValues(false);

        // updating graph
        ((BarData) getData()).notifyDataChanged();

        // tablets and chart cards show twice as many entries at the default zoom
        float zoomDivisor = 2.0f;
        // Phones outside a chart card keep divisor 1; tablets and chart cards use 2, so twice as
        // many entries fit.
        if (!isTablet && !inChartCard) {
            zoomDivisor = 1.0f;
        }
        if (mDefaultZoomEnabled) {
            // The X scale is entries / 12.6 / divisor. For example 63 entries on a phone give 5,
            // so about 12.6 columns fit the width, or about 25 on a tablet. Zooming starts at
            // pixel (0, 0).
            if (barData.getDataSetCount() == 1) {
                zoom(barData.getMaxEntryCountSet().getEntryCount()
                    / ColumnChart.DEFAULT_SINGLE_DATA_ZOOM_FACTOR / zoomDivisor, 1, 0, 0);
            } else {
                // With several series the factor is about 6.67; for example 20 groups on a phone
                // give a scale of 3, so about 6.7 groups fit the width.
                zoom(barData.getMaxEntryCountSet().getEntryCount()
                    / (float) ColumnChart.DEFAULT_MULTI_DATA_ZOOM_FACTOR / zoomDivisor, 1, 0, 0);
            }
        }
        // Without negative values both Y axes start at 0; otherwise their minimum goes back to
        // being computed from the data.
        if (!negativeDataPresent) {
            getAxisLeft().setAxisMinimum(0f);
            getAxisRight().setAxisMinimum(0f);
        } else {
            getAxisLeft().resetAxisMinimum();
            getAxisRight().resetAxisMinimum();
        }
        ((FioriLegend) getLegend()).setSummaryInfo((HashMap) legendSummary,
            legendSummaryHeader);
        // Makes the chart recompute axes and legend from the new data before the next draw.
        notifyDataSetChanged();
    }

    /**
     * Passes the selected multi-value data to the legend renderer for display.
     */
    @Override
    public void onMultiValuesSelected(FioriSelectedDataSet data) {
        ((FioriLegendRenderer) getLegendRenderer()).setSelectedMultiValueData(data);
    }

    /**
     * Clears the selection shown by the legend renderer.
     */
    @Override
    public void onUnSelected() {
        ((FioriLegendRenderer) getLegendRenderer()).setSelectedMultiValueData(null);
    }

    /**
     * Set Y axis labels list, used to format the Y axis with own labels;
     * passing null leaves the current labels unchanged.
     *
     * @param labels label List
     */
    public void setYLabels(final List<String> labels) {
        if (labels == null) {
            return;
        }
        mYLabelsStrings = Collections.unmodifiableList(labels);
        // Forcing the label count to the list size gives each label its own tick, spread evenly
        // from the Y minimum to the Y maximum.
        getAxisLeft().setLabelCount(labels.size(), true);
        // maps the axis value linearly onto the label list
        getAxisLeft().setValueFormatter(
            new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    if (mYLabelsStrings == null) {
                        return Float.toString(value);
                    }
                    int span = mYLabelsStrings.size();
                    if (span == 0) {
                        return Float.toString(value);
                    }
                    value -= getYChartMin();
                    // Maps the axis value linearly onto the label list. With a range of 0..100 and
                    // 5 labels, the value 50 gives 50 × 4 / 100 = 2, the third label. The index is
                    // rounded to the nearest label.
                    int index = Math.round(value * (span - 1) / (getYChartMax() - getYChartMin()));
                    // Index 0 is the label at the Y minimum and the last index is the label at the
                    // Y maximum.
                    return mYLabelsStrings.get(index);
                }
            });

        // The right axis gets the same mapping, so the labels stay the same after setYAxisToRight.
        getAxisRight().setLabelCount(labels.size(), true);
        getAxisRight().setValueFormatter(
            new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    if (mYLabelsStrings == null) {
                        return Float.toString(value);
                    }
                    int span = mYLabelsStrings.size();
                    if (span == 0) {
                        return Float.toString(value);
                    }
                    value -= getYChartMin();
                    int index = Math.round(value * (span - 1) / (getYChartMax() - getYChartMin()));
                    return mYLabelsStrings.get(index);
                }
            });
    }

    /**
     * Set X axis labels list, used to format the X axis with own labels;
     * passing null or an empty list removes the custom formatter.
     *
     * @param labels label List
     */
    public void setXLabels(final List<String> labels) {

        if (labels == null || labels.isEmpty()) {
            getXAxis().setValueFormatter(null);
            return;
        }
        mXLabelsStrings = Collections.unmodifiableList(labels);
        // The label count is not forced here, so the chart can show fewer labels than the list
        // holds.
        getXAxis().setLabelCount(labels.size(), false);

        getXAxis().setValueFormatter(
            new ValueFormatter() {

                @Override
                public String getFormattedValue(float value) {
                    if (mXLabelsStrings == null) {
                        return Float.toString(value);
                    }
                    int span = mXLabelsStrings.size();
                    if (span == 0) {
                        return Float.toString(value);
                    }
                    // Values below 0 or at or past the list size fall back to the first label.
                    float val = ((value >= span || value < 0)
                        ? 0 : value);
                    // Casting truncates, so for example 2.7 picks index 2, the label of the group
                    // that starts at x = 2.
                    int index = (int) val;
                    return mXLabelsStrings.get(index);
                }
            });
    }

    /**
     * Allow x labels to overlap
     *
     * @param setXlabelOverlap {@code true} if overlap is enabled
     */
    public void setXlabelOverlapEnable(boolean setXlabelOverlap) {
        ((FioriXAxisRenderer) mXAxisRenderer).setXlabelOverlapEnable(setXlabelOverlap);
    }

    /**
     * Display only first and last label
     *
     * @param isLimit {@code true} for enabling it
     */
    public void setOnlyLimitLabels(boolean isLimit) {

        ((FioriXAxisRenderer) mXAxisRenderer).setAllowOnlyFirstLastLabel(isLimit, false);
    }

    /**
     * Display only first and last label
     *
     * @param isLimit              {@code true} for enabling it
     * @param keepStaticFirstLabel {@code true} for enabling static first label
     */
    public void setOnlyLimitLabels(boolean isLimit, boolean keepStaticFirstLabel) {

        ((FioriXAxisRenderer) mXAxisRenderer).setAllowOnlyFirstLastLabel(isLimit,
            keepStaticFirstLabel);
    }

    /**
     * Sets the text size of the legend
     *
     * @param textSize a text size of a legend
     */
    public void setLegendTextSize(float textSize) {
        // getTextSize returns the size after the legend converts it to pixels, so the renderer
        // receives a pixel value.
        getLegend().setTextSize(textSize);
        ((FioriLegendRenderer) getLegendRenderer()).setLegendLabelTextPixelSize(getLegend().getTextSize());
    }

    /**
     * Enable the legend of a chart
     *
     * @param status {@code true} for enabling
     */
    public void setLegendEnabled(boolean status) {
        getLegend().setEnabled(status);
    }

    /**
     * Sets legend orientation.
     *
     * @param orientation the new legend orientation.
     * @see Legend.LegendOrientation
     */
    public final void setLegendOrientation(Legend.LegendOrientation orientation) {
        getLegend().setOrientation(orientation);
    }

    /**
     * Set the format value of a legend item
     *
     * @param f a value formatter
     * @see FioriLegendValueFormatter
     */
    public void setLegendValueFormatter(FioriLegendValueFormatter f) {
        ((FioriLegendRenderer) getLegendRenderer()).setLegendValueFormatter(f);
    }

    /**
     * Renamed to {@link ColumnChart#setLegendValueFormatter(FioriLegendValueFormatter)}
     *
     * @param f a custom formatter
     * @see ColumnChart#setLegendValueFormatter(FioriLegendValueFormatter)
     */
    @Deprecated
    public void setValueFormatter(FioriLegendValueFormatter f) {
        ((FioriLegendRenderer) getLegendRenderer()).setLegendValueFormatter(f);
    }

    /**
     * @param valueFormatter a Y axis value formatter formatter
     */
    public void setYAxisValueFormatter(ValueFormatter valueFormatter) {
        // Replaces on both axes any formatter installed by setYLabels.
        getAxisLeft().setValueFormatter(valueFormatter);
        getAxisRight().setValueFormatter(valueFormatter);
    }

    @Override
    protected void onDraw(final Canvas canvas) {

        if (mDebugEnabled) {
            // Drawn before super.onDraw, so the chart paints over the debug grid.
            drawDpGraphSheet(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {

        // Unlike the right-to-left path in initItems, this method also aligns the legend labels
        // and range labels to the right when the layout runs right to left.
        if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
            if (getLegend() != null) {
                getLegend().setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
                getLegendRenderer().getLabelPaint().setTextAlign(Paint.Align.LEFT);
                ((FioriLegendRenderer) getLegendRenderer()).getLegendRangeLabelPaint().setTextAlign(
                    Paint.Align.LEFT);
            }
        } else {
            if (getLegend() != null) {
                getLegend().setDirection(Legend.LegendDirection.RIGHT_TO_LEFT);
                getLegendRenderer().getLabelPaint().setTextAlign(Paint.Align.RIGHT);
                ((FioriLegendRenderer) getLegendRenderer()).getLegendRangeLabelPaint().setTextAlign(
                    Paint.Align.RIGHT);
            }
        }

    }

    private void drawDpGraphSheet(final Canvas canvas) {
        // The grid covers the canvas clip bounds.
        Rect clipBounds = canvas.getClipBounds();

        mGraphPaint.setColor(getContext().getColor(
            R.color.sap_ui_critical_text));
        // One dp stroke width converted to pixels for this display.
        mGraphPaint.setStrokeWidth(Utils.convertDpToPixel(GRID_LINE_WIDTH));
        mGraphPaint.setAlpha(GRAPH_ALPHA);

        // The step is 5 dp rounded up to whole pixels; for example at density 2.625 that is 13.125
        // px, so lines fall 14 px apart.
        for (double y = clipBounds.top; y < clipBounds.bottom - clipBounds.top; y += Math
            .ceil(Utils.convertDpToPixel(GRAPH_SPACING))) {
            canvas.drawLine((float) clipBounds.left, (float) y,
                (float) clipBounds.right, (float) y, mGraphPaint);
        }
        // Vertical lines use the same whole-pixel step as the horizontal ones.
        for (double x = clipBounds.left; x < clipBounds.right - clipBounds.left; x += Math
            .ceil(Utils.convertDpToPixel(GRAPH_SPACING))) {
            canvas.drawLine((float) x, (float) clipBounds.top, (float) x,
                (float) clipBounds.bottom, mGraphPaint);
        }
    }

}
