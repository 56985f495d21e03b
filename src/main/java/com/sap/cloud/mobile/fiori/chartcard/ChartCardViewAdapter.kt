/*
 * Turns a list of chart card data models into RecyclerView cards, each showing a title, timestamp,
 * summary value, trend and a line, column or horizontal bar chart. The model's plotType doubles as
 * the view type (0 line, 1 column, 2 horizontal bar, anything else line), and the same mapping
 * drives inflation, holder casts and chart setup. Card width and height are computed once in the
 * constructor from the screen width in dp, and one shared LayoutParams object is given to every
 * inflated card. Binding writes the texts as spans from per-field style lists, configures the
 * chart, and strips the spans afterwards if spannable strings are switched off. Public flags and
 * style setters are read at bind time, so they only affect cards bound after they change.
 */
package com.sap.cloud.mobile.fiori.chartcard

import android.app.Activity
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.BarLineChartBase
import com.sap.cloud.mobile.fiori.chart.BarChart
import com.sap.cloud.mobile.fiori.chart.ColumnChart
import com.sap.cloud.mobile.fiori.chart.LineChart
import com.sap.cloud.mobile.fiori.chart.R
import com.sap.cloud.mobile.fiori.chartutil.Utility

/**
 * The RecyclerView.Adapter implementation for ChartCardView.
 * It updates the size of each chart card based on the screen size and device type, constructs
 * chart card views from the data models, and decides whether to show text spans in the chart card view.
 */
open class ChartCardViewAdapter internal constructor(
        private val mActivity: Activity,
        private val mDataSet: List<ChartCardDataModel>,
        layoutType: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Built once in init and assigned to every inflated card view, so all cards get the same size.
     */
    private val mLayoutParams: ViewGroup.LayoutParams
    /**
     * Written by configureLayoutParams as a side effect; the chart setters use 10/12 of it as each
     * chart's minimum height.
     */
    private var mChartCardHeight: Int = 0
    private var mMaxCharacterCountXLabel: Int = 0
    /**
     * Kept in step with mMaxCharacterCountXLabel by setMaxCharacterCountXLabel and true only when
     * that count is positive.
     */
    private var mIfTruncateXLabel = false

    /**
     * Passed to the chart class's static setDebugEnabled on every bind, so it acts on the whole
     * chart class, not just one card.
     */
    var isDebugMode: Boolean = false

    val defaultTitleStyle: TextAppearanceSpan
    /**
     * Each style list starts with its default TextAppearanceSpan and only grows through the
     * matching setter; the same span objects are set on the text of every card.
     */
    val titleStyles: MutableList<Any>

    val defaultSummaryStyle: TextAppearanceSpan
    val summaryStyles: MutableList<Any>

    val defaultTrendStyle: TextAppearanceSpan
    val trendStyles: MutableList<Any>

    /**
     * Looks up the four text views shared by all card layouts; subclasses cast the view with id
     * chart_card_chart to their chart type.
     */
    abstract class ChartCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val chartCardTitle: TextView = itemView.findViewById(R.id.chart_card_title)
        val chartCardTimeStamp: TextView = itemView.findViewById(R.id.chart_card_timestamp)
        val chartCardSummaryValue: TextView = itemView.findViewById(R.id.chart_card_summary_value)
        val chartCardTrend: TextView = itemView.findViewById(R.id.chart_card_trend)
    }

    class LineChartCardViewHolder(itemView: View) : ChartCardViewHolder(itemView) {
        val lineChart: LineChart = itemView.findViewById(R.id.chart_card_chart) as LineChart

    }

    /**
     * This holder is what the adapter creates and casts to for view type 1 (column chart).
     */
    @Deprecated("we are going to replace with ColumnCartCardViewHolder", level= DeprecationLevel.WARNING)
    class BarChartCardViewHolder(itemView: View) : ChartCardViewHolder(itemView) {
        val columnChart: ColumnChart = itemView.findViewById<View>(R.id.chart_card_chart) as ColumnChart
    }

    class ColumnChartCardViewHolder(itemView: View) : ChartCardViewHolder(itemView) {
        val columnChart: ColumnChart = itemView.findViewById<View>(R.id.chart_card_chart) as ColumnChart
    }

    class HorizontalBarChartCardViewHolder(itemView: View) : ChartCardViewHolder(itemView) {
        val barChart: BarChart = itemView.findViewById<View>(R.id.chart_card_chart) as BarChart
    }

    /**
     * When false, onBindViewHolder replaces the styled text with plain strings after the card is
     * configured.
     */
    var useSpannableStrings = true

    /**
     * The style lists must exist before any bind; configureLayoutParams reads the activity's
     * resources and also sets mChartCardHeight.
     */
    init {
        this.defaultTitleStyle = TextAppearanceSpan(mActivity.applicationContext, R.style.TextAppearance_Fiori_Subtitle2)
        titleStyles = ArrayList()
        titleStyles.add(defaultTitleStyle)

        this.defaultSummaryStyle = TextAppearanceSpan(mActivity.applicationContext, R.style.TextAppearance_Fiori_H5)
        summaryStyles = ArrayList()
        summaryStyles.add(defaultSummaryStyle)

        this.defaultTrendStyle = TextAppearanceSpan(mActivity.applicationContext, R.style.TextAppearance_Fiori_Caption)
        trendStyles = ArrayList()
        trendStyles.add(defaultTrendStyle)

        mLayoutParams = configureLayoutParams(layoutType)
    }

    /**
     * viewType comes from getItemViewType, which is the model's plotType; unknown values fall back
     * to a line chart card.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> inflateLineChartViewHolder(parent) // line chart
            1 -> inflateColumnChartViewHolder(parent) // column chart
            2 -> inflateHorizontalBarChartViewHolder(parent) // horizontal bar chart
            else -> inflateLineChartViewHolder(parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = mDataSet[position]

        // The casts mirror onCreateViewHolder, where type 1 yields a BarChartCardViewHolder; a
        // different holder for a type would throw ClassCastException here.
        val chartCardViewHolder = when (holder.itemViewType) {
            0 -> holder as LineChartCardViewHolder
            1 -> holder as BarChartCardViewHolder
            2 -> holder as HorizontalBarChartCardViewHolder
            else -> holder as LineChartCardViewHolder
        }
        configureChartCardView(chartCardViewHolder, model)

        // Spans are stripped after configureChartCardView because that method always writes the
        // title, summary and trend as spanned text.
        if (!useSpannableStrings) {
            removeTextStyleSpans(chartCardViewHolder)
        }
    }

    override fun getItemCount(): Int {
        return mDataSet.size
    }

    /**
     * Must stay in step with the type mapping in onCreateViewHolder and onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return mDataSet[position].plotType
    }

    private fun inflateLineChartViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        // Inflated with attachToRoot false, and the layout's own params are then replaced by the
        // shared computed size.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.line_chart_card, parent, false)
        view.layoutParams = mLayoutParams
        return LineChartCardViewHolder(view)
    }

    private fun inflateColumnChartViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.column_chart_card, parent, false)
        view.layoutParams = mLayoutParams
        return BarChartCardViewHolder(view)
    }

    private fun inflateHorizontalBarChartViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.horizontal_bar_chart_card, parent, false)
        view.layoutParams = mLayoutParams
        return HorizontalBarChartCardViewHolder(view)
    }

    /**
     * A value of 0 or less turns truncation off; for example, 12 makes the chart setters ellipsize
     * x labels longer than 12 characters.
     */
    fun setMaxCharacterCountXLabel(maxCount: Int) {
        mMaxCharacterCountXLabel = maxCount
        mIfTruncateXLabel = mMaxCharacterCountXLabel > 0
    }

    /**
     * configure the ChartCardView layout
     * it will adapt to the smartphone portrait mode, landscape mode, tablet portrait mode and landscape mode
     */
    private fun configureLayoutParams(layoutType: Int): ViewGroup.LayoutParams {
        // Worked example with density 2 and 1600 px width: 800 dp falls in the two-column range;
        // with a 32 px margin and a 16 px gutter the width is (1600 - 64 - 16) / 2 = 760 px.
        val metrics = mActivity.resources.displayMetrics
        val widthDp = (metrics.widthPixels / metrics.density).toInt()
        val chartCardViewGutter = mActivity.resources.getDimension(R.dimen.chart_card_view_gutter).toDouble()

        val chartCardViewWidth: Double
        if (widthDp < 600) { // smartphone portrait or landscape mode, have only one card
            val chartCardViewDeviceMargin = mActivity.resources.getDimension(R.dimen.chart_card_view_device_margin).toDouble()
            chartCardViewWidth = metrics.widthPixels - 2 * chartCardViewDeviceMargin// one column
        } else if (widthDp < 840) { // the number of columns is 2
            val chartCardViewDeviceMargin = mActivity.resources.getDimension(R.dimen.chart_card_view_device_margin).toDouble()
            chartCardViewWidth = (metrics.widthPixels - 2 * chartCardViewDeviceMargin
                    - chartCardViewGutter) /
                    NUM_COLUMN_MEDIUM// two columns
        } else { // the number of columns is 3
            val chartCardViewDeviceMarginLarge = mActivity.resources.getDimension(R.dimen.chart_card_view_device_margin_large).toDouble()
            chartCardViewWidth = (metrics.widthPixels - 2 * chartCardViewDeviceMarginLarge
                    - (NUM_COLUMN_LARGE - 1) * chartCardViewGutter) /
                    NUM_COLUMN_LARGE// three columns
        }

        // layoutType scales how many extra gutters are taken off the column width; with layoutType
        // 0 the card fills its column.
        val chartCardWidth = (chartCardViewWidth - layoutType * chartCardViewGutter).toInt()
        // Minimum height is 240 dp in pixels. Past 320 dp of width the 0.75 ratio height is always
        // taller, so the height never falls below 240 dp. Example: 760 px at density 2 is 380 dp,
        // giving 570 px.
        mChartCardHeight = (CHART_MIN_HEIGHT * metrics.density).toInt()
        // above the width threshold the card keeps the perfect ratio,
        // otherwise it uses the minimum height
        if (chartCardWidth / metrics.density > CHART_WIDTH_KEEP_RATIO) {
            mChartCardHeight = (chartCardWidth * CHART_CARD_PERFECT_RATIO).toInt()
        }
        return ViewGroup.LayoutParams(chartCardWidth, mChartCardHeight)
    }

    /**
     * config every element in the chart card view
     */
    private fun configureChartCardView(holder: ChartCardViewHolder, cardDataModel: ChartCardDataModel) {
        val chartCardTitle = holder.chartCardTitle
        val chartCardTimeStamp = holder.chartCardTimeStamp
        val chartCardSummaryValue = holder.chartCardSummaryValue
        val chartCardTrend = holder.chartCardTrend
        // The chart view comes from the concrete holder type; the fallback cast throws if a new
        // holder subtype is added without a branch here.
        val barLineChart: BarLineChartBase<*>
        if (holder is LineChartCardViewHolder) {
            barLineChart = holder.lineChart
        } else if(holder is BarChartCardViewHolder){
            barLineChart = holder.columnChart
        } else if(holder is HorizontalBarChartCardViewHolder){
            barLineChart = holder.barChart
        } else {
            barLineChart = (holder as LineChartCardViewHolder).lineChart
        }

        // A null or empty title is shown as "--", which also keeps the span range non-empty.
        setTextWithStyle(chartCardTitle, cardDataModel.chartCardTitle.takeUnless { it.isNullOrEmpty() } ?: "--", titleStyles)
        // The timestamp is set as plain text and gets none of the style spans.
        chartCardTimeStamp.text = cardDataModel.chartCardTimestamp
        val summaryLabel = cardDataModel.chartCardSummaryLabel
        // An empty summary hides the trend too, even when a trend label is present.
        if (summaryLabel.isEmpty()) {
            chartCardSummaryValue.visibility = View.GONE
            chartCardTrend.visibility = View.GONE
        } else {
            chartCardSummaryValue.visibility = View.VISIBLE
            setTextWithStyle(chartCardSummaryValue, cardDataModel.chartCardSummaryLabel, summaryStyles)
            val trendLabel = cardDataModel.chartCardTrendLabel
            if (trendLabel == null || trendLabel.isEmpty()) {
                chartCardTrend.visibility = View.GONE
            } else {
                chartCardTrend.visibility = View.VISIBLE
                // The per-card colour span goes into a copy, so the shared trendStyles list does
                // not gain one colour span per bind.
                val cardTrendStyles = ArrayList<Any>(trendStyles)
                if (cardDataModel.isChartCardTrendUpward) {
                    cardTrendStyles.add(ForegroundColorSpan(mActivity.getColor(R.color.sap_ui_positive_text)))
                } else {
                    cardTrendStyles.add(ForegroundColorSpan(mActivity.getColor(R.color.sap_ui_negative_text)))
                }
                setTextWithStyle(chartCardTrend, cardDataModel.chartCardTrendLabel!!, cardTrendStyles)
            }
        }
        // Chooses the chart setup from plotType; this matches the holder type because the view
        // type is that same plotType.
        when (cardDataModel.plotType) {
            0 -> setLineChart(barLineChart as LineChart, cardDataModel)
            1 -> setColumnChart(barLineChart as ColumnChart, cardDataModel)
            2 -> setBarChart(barLineChart as BarChart, cardDataModel)
            else -> setLineChart(barLineChart as LineChart, cardDataModel)
        }

    }

    private fun setTextWithStyle(textView: TextView, text: String, textStyles: List<Any>) {
        // Each style spans the whole text. The text must be non-empty, because Android rejects a
        // zero-length SPAN_EXCLUSIVE_EXCLUSIVE span. The callers guard this: a null or empty title becomes
        // "--", and summary and trend are only set when non-empty.
        val spannableString = SpannableStringBuilder(text)
        for (style in textStyles) {
            spannableString.setSpan(style, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.setText(spannableString, TextView.BufferType.SPANNABLE)
        // Every styled field is forced to one line with an ellipsis at the end.
        textView.setSingleLine()
        textView.ellipsize = TextUtils.TruncateAt.END
    }

    /**
     * Only foreground colour, relative size and style spans are kept; any other object is ignored
     * without error. Spans are only added, never removed, and apply to cards bound afterwards.
     */
    fun setChartCardTitleStyle(span: Any) {
        if (span is ForegroundColorSpan) {
            titleStyles.add(span)
        } else if (span is RelativeSizeSpan) {
            titleStyles.add(span)
        } else if (span is StyleSpan) {
            titleStyles.add(span)
        }
    }

    /**
     * Same filter as the title setter, appending to the summary styles.
     */
    fun setChartCardSummaryStyle(span: Any) {
        if (span is ForegroundColorSpan) {
            summaryStyles.add(span)
        } else if (span is RelativeSizeSpan) {
            summaryStyles.add(span)
        } else if (span is StyleSpan) {
            summaryStyles.add(span)
        }
    }

    /**
     * Same filter, appending to the trend styles; the per-card colour span is added on top of
     * these at bind time.
     */
    fun setChartCardTrendStyle(span: Any) {
        if (span is ForegroundColorSpan) {
            trendStyles.add(span)
        } else if (span is RelativeSizeSpan) {
            trendStyles.add(span)
        } else if (span is StyleSpan) {
            trendStyles.add(span)
        }
    }

    /**
     * Re-setting each text as its own toString drops all spans but keeps the characters.
     */
    private fun removeTextStyleSpans(holder: ChartCardViewHolder) {
        holder.chartCardTitle.text = holder.chartCardTitle.text.toString()
        holder.chartCardTimeStamp.text = holder.chartCardTimeStamp.text.toString()
        holder.chartCardSummaryValue.text = holder.chartCardSummaryValue.text.toString()
        holder.chartCardTrend.text = holder.chartCardTrend.text.toString()
    }

    /**
     * Keep three Y labels (the first, or the second for an even count, the middle one and the last one)
     * and blank out the others.
     */
    private fun limitThreeYLabels(labels: MutableList<String?>?): List<String?> {
        // A null list gives a new empty list. Any other list is changed in place and returned, so
        // the model's yLabels are blanked too. A second pass keeps the same indices, so rebinding
        // gives the same result.
        if (labels == null) {
            return ArrayList()
        }
        val length = labels.size
        val middle1 = length / 2
        // Examples: 5 labels gives middle1 2 and middle2 0, keeping indices 0, 2 and 4; 4 labels
        // gives middle1 2 and middle2 1, keeping 1, 2 and 3 and blanking 0.
        val middle2 = if (length % 2 == 0) 1 else 0
        for (i in 0 until length) {
            if (i == middle2 || i == middle1 || i == length - 1) {
                continue
            }
            // Blanked labels become a single space rather than being removed, so the label count
            // and positions stay the same.
            labels[i] = " "
        }
        return labels
    }

    private fun setLineChart(chart: LineChart, dataModel: ChartCardDataModel) {
        val plotType = dataModel.plotType
        // The model must carry a data set; a null one throws here.
        val dataSet = dataModel.plotDataSet!!
        val xLabels = dataModel.xLabels
        val showXLabels = dataModel.limitXLabels

        // slim down the data set against the x labels
        val dataSetMap = Utility.slimDownDataSet(plotType, dataSet, xLabels)

        // The data set was slimmed against the raw x labels; truncation below only changes the
        // text that is shown.
        var updatedXLabels = dataModel.xLabels
        var updatedYLabels = limitThreeYLabels(dataModel.yLabels)

        // The chart view is reused when a holder is rebound, so it is reset before this card's
        // data sets are added.
        chart.resetDataSet()

        LineChart.setDebugEnabled(isDebugMode)

        // depending on the dimension of xLabels and mMaxCharacterCountXLabel
        // 1) if xLabels is null or empty,then put an " "
        // 2) if mIfTruncateXLabel == true, long labels are ellipsized to mMaxCharacterCountXLabel
        // 3) do nothing
        if (mIfTruncateXLabel) {
            updatedXLabels = Utility.ellipsizeLongLabels(updatedXLabels, mMaxCharacterCountXLabel)
        }

        // An empty or null label list is replaced by one space label rather than being passed on.
        if (updatedXLabels == null || updatedXLabels.isEmpty()) {
            val dummyLabel = mutableListOf(" ")
            chart.setXLabels(dummyLabel)
        } else {
            chart.setXLabels(updatedXLabels)
        }

        // let the x labels of the LineChart overlap
        chart.setXlabelOverlapEnable(true)

        // Line charts pass false as the second flag; the column chart passes true.
        chart.setOnlyLimitLabels(showXLabels, false)

        // limitThreeYLabels never returns null, so in practice only an empty list takes this
        // branch, which forces exactly LABEL_COUNT labels on both axes.
        if (updatedYLabels == null || updatedYLabels.isEmpty()) {
            //if the developer does not call setYLabels, then we still maintains 5 labels
            chart.axisLeft.setLabelCount(LABEL_COUNT, true)
            chart.axisRight.setLabelCount(LABEL_COUNT, true)
        } else {
            chart.setYLabels(updatedYLabels)
        }
        // Example: a 570 px card gives a 475 px minimum chart height.
        chart.minimumHeight = (mChartCardHeight * CHART_CARD_HEIGHT_RATIO).toInt()
        // With no data set names the legend is hidden, so the chart is pulled further up.
        val extraTopOffset = if (dataModel.emptyDataSetNames) LINECHART_EXTRA_TOP_OFFSET_NO_LEGEND else LINECHART_EXTRA_TOP_OFFSET
        chart.extraTopOffset = extraTopOffset
        chart.extraBottomOffset = LINECHART_EXTRA_BOTTOM_OFFSET
        chart.setLegendTextSize(LEGEND_TEXT_SIZE)
        chart.setTouchEnabled(false)

        if (dataModel.noDataText != null) {
            setNoDataText(chart, dataModel.noDataText!!)
        }
        // Each map entry must be a String name with a FloatArray of values; the casts throw on
        // anything else.
        for ((key, value) in dataSetMap) {
            val descriptionArray = key as String
            val dataSetArray = value as FloatArray
            chart.addDataSet(dataSetArray, descriptionArray)
        }

        chart.legend.xOffset = LEGEND_X_OFFSET
        chart.legend.yOffset = LEGEND_Y_OFFSET
        chart.legend.xEntrySpace = LEGEND_X_EXTRA
        chart.legend.setWordWrapEnabled(true)

        chart.xAxisLabelRenderer.setLineSpacing(LINECHART_X_AXIS_LINE_SPACING)
        // The legend visibility follows the same flag that chose the top offset.
        chart.setLegendEnabled(!dataModel.emptyDataSetNames)

        // Called after all settings and data sets are applied so the chart draws with them.
        chart.updateGraph()
    }

    /**
     * Same flow as setLineChart, with column offsets and true as the second flag for
     * setOnlyLimitLabels.
     */
    private fun setColumnChart(chart: ColumnChart, dataModel: ChartCardDataModel) {
        val plotType = dataModel.plotType
        val dataSet = dataModel.plotDataSet!!
        val xLabels = dataModel.xLabels
        val showXLabels = dataModel.limitXLabels

        // slim down the data set against the x labels
        val dataSetMap = Utility.slimDownDataSet(plotType, dataSet, xLabels)

        var updatedXLabels = dataModel.xLabels
        var updatedYLabels = limitThreeYLabels(dataModel.yLabels)

        chart.resetDataSet()

        ColumnChart.setDebugEnabled(isDebugMode)

        // depending on the dimension of xLabels and mMaxCharacterCountXLabel
        // 1) if xLabels is null or empty,then put an " "
        // 2) if mIfTruncateXLabel == true, long labels are ellipsized to mMaxCharacterCountXLabel
        // 3) do nothing
        if (mIfTruncateXLabel) {
            updatedXLabels = Utility.ellipsizeLongLabels(updatedXLabels, mMaxCharacterCountXLabel)
        }

        if (updatedXLabels == null || updatedXLabels.isEmpty()) {
            val dummyLabel = mutableListOf(" ")
            chart.setXLabels(dummyLabel)
        } else {
            chart.setXLabels(updatedXLabels)
        }

        // let the x labels of the ColumnChart overlap
        chart.setXlabelOverlapEnable(true)

        // Unlike the line chart, the column chart passes true as the second flag.
        chart.setOnlyLimitLabels(showXLabels, true)

        // Set left and right Y labels
        // They are all 5 by default.
        if (updatedYLabels == null || updatedYLabels.isEmpty()) {
            //if the developer does not call setYLabels, then we still maintains 5 labels
            chart.axisLeft.setLabelCount(LABEL_COUNT, true)
            chart.axisRight.setLabelCount(LABEL_COUNT, true)
        } else {
            chart.setYLabels(updatedYLabels)
        }
        chart.minimumHeight = (mChartCardHeight * CHART_CARD_HEIGHT_RATIO).toInt()
        val extraTopOffset = if (dataModel.emptyDataSetNames) COLUMNCHART_EXTRA_TOP_OFFSET_NO_LEGEND else COLUMNCHART_EXTRA_TOP_OFFSET
        chart.extraTopOffset = extraTopOffset
        chart.extraBottomOffset = COLUMNCHART_EXTRA_BOTTOM_OFFSET
        chart.setLegendTextSize(LEGEND_TEXT_SIZE)
        chart.setTouchEnabled(false)
        chart.legend.xOffset = LEGEND_X_OFFSET
        chart.legend.yOffset = LEGEND_Y_OFFSET
        chart.legend.xEntrySpace = LEGEND_X_EXTRA
        chart.xAxisLabelRenderer.setLineSpacing(COLUMNCHART_X_AXIS_LINE_SPACING)
        chart.legend.setWordWrapEnabled(true)

        if (dataModel.noDataText != null) {
            setNoDataText(chart, dataModel.noDataText!!)
        }

        for ((key, value) in dataSetMap) {
            val descriptionArray = key as String
            val dataSetArray = value as FloatArray
            chart.addDataSet(dataSetArray, descriptionArray)
        }

        chart.setLegendEnabled(!dataModel.emptyDataSetNames)
        chart.updateGraph()
    }

    /**
     * Same flow as the other setters, but it sets no label-overlap or limit-label options and has
     * its own offsets.
     */
    private fun setBarChart(chart: BarChart, dataModel: ChartCardDataModel) {
        val plotType = dataModel.plotType
        val dataSet = dataModel.plotDataSet!!
        val xLabels = dataModel.xLabels

        // slim down the data set against the x labels
        val dataSetMap = Utility.slimDownDataSet(plotType, dataSet, xLabels)

        var updatedXLabels = dataModel.xLabels
        var updatedYLabels = limitThreeYLabels(dataModel.yLabels)

        chart.resetDataSet()

        BarChart.setDebugEnabled(isDebugMode)

        // depending on the dimension of xLabels and mMaxCharacterCountXLabel
        // 1) if xLabels is null or empty,then put an " "
        // 2) if mIfTruncateXLabel == true, long labels are ellipsized to mMaxCharacterCountXLabel
        // 3) do nothing
        if (mIfTruncateXLabel) {
            updatedXLabels = Utility.ellipsizeLongLabels(updatedXLabels, mMaxCharacterCountXLabel)
        }

        if (updatedXLabels == null || updatedXLabels.isEmpty()) {
            val dummyLabel = mutableListOf(" ")
            chart.setXLabels(dummyLabel)
        } else {
            chart.setXLabels(updatedXLabels)
        }

        // Set left and right Y labels
        // They are all 5 by default.
        if (updatedYLabels == null || updatedYLabels.isEmpty()) {
            //if the developer does not call setYLabels, then we still maintains 5 labels
            chart.axisLeft.setLabelCount(LABEL_COUNT, true)
            chart.axisRight.setLabelCount(LABEL_COUNT, true)
        } else {
            chart.setYLabels(updatedYLabels)
        }
        chart.minimumHeight = (mChartCardHeight * CHART_CARD_HEIGHT_RATIO).toInt()
        val extraTopOffset = if (dataModel.emptyDataSetNames) BARCHART_EXTRA_TOP_OFFSET_NO_LEGEND else BARCHART_EXTRA_TOP_OFFSET
        chart.extraTopOffset = extraTopOffset
        chart.extraBottomOffset = BARCHART_EXTRA_BOTTOM_OFFSET
        chart.setLegendTextSize(LEGEND_TEXT_SIZE)
        chart.setTouchEnabled(false)
        chart.legend.xOffset = LEGEND_X_OFFSET
        chart.legend.yOffset = LEGEND_Y_OFFSET
        chart.legend.xEntrySpace = LEGEND_X_EXTRA
        // Horizontal bar cards also shift the x axis labels and nudge the right axis up by one
        // unit.
        chart.xAxis.xOffset = BARCHART_X_AXIS_X_OFFSET
        chart.axisRight.yOffset = -1f
        chart.legend.setWordWrapEnabled(true)

        if (dataModel.noDataText != null) {
            setNoDataText(chart, dataModel.noDataText!!)
        }

        for ((key, value) in dataSetMap) {
            val descriptionArray = key as String
            val dataSetArray = value as FloatArray
            chart.addDataSet(dataSetArray, descriptionArray)
        }

        chart.setLegendEnabled(!dataModel.emptyDataSetNames)
        chart.updateGraph()
    }

    /**
     * Each property is applied only when set on the model, and only for the three chart types; any
     * other object is ignored.
     */
    private fun setNoDataText(chart: Any, noDataText: ChartCardDataModel.ChartCardNoDataText) {
        val text = noDataText.text
        if (text != null) {
            when (chart) {
                is BarChart -> chart.setNoDataText(text)
                is LineChart -> chart.setNoDataText(text)
                is ColumnChart -> chart.setNoDataText(text)
            }
        }

        val textSize = noDataText.textSize
        if (textSize != null) {
            when (chart) {
                is BarChart -> chart.setNoDataTextSize(textSize.toFloat())
                is LineChart -> chart.setNoDataTextSize(textSize.toFloat())
                is ColumnChart -> chart.setNoDataTextSize(textSize.toFloat())
            }
        }

        val typeface = noDataText.typeface
        if (typeface != null) {
            when (chart) {
                is BarChart -> chart.setNoDataTextTypeface(typeface)
                is LineChart -> chart.setNoDataTextTypeface(typeface)
                is ColumnChart -> chart.setNoDataTextTypeface(typeface)
            }
        }

        val color = noDataText.color
        if (color != null) {
            when (chart) {
                is BarChart -> chart.setNoDataTextColor(color)
                is LineChart -> chart.setNoDataTextColor(color)
                is ColumnChart -> chart.setNoDataTextColor(color)
            }
        }
    }

    /**
     * Offsets and sizes passed to the chart library's offset, legend and label setters; negative
     * extra offsets trim the space around the plot.
     */
    companion object {
        private val LINECHART_EXTRA_TOP_OFFSET = -6f
        private val LINECHART_EXTRA_TOP_OFFSET_NO_LEGEND = -20f
        private val LINECHART_EXTRA_BOTTOM_OFFSET = -25f
        private val COLUMNCHART_EXTRA_TOP_OFFSET = -6f
        private val COLUMNCHART_EXTRA_TOP_OFFSET_NO_LEGEND = -20f
        private val COLUMNCHART_EXTRA_BOTTOM_OFFSET = -25f
        private val COLUMNCHART_X_AXIS_LINE_SPACING = 8f
        private val BARCHART_EXTRA_TOP_OFFSET = 4f
        private val BARCHART_EXTRA_TOP_OFFSET_NO_LEGEND = -14f
        private val BARCHART_EXTRA_BOTTOM_OFFSET = -22f
        private val BARCHART_X_AXIS_X_OFFSET = 6f
        private val LINECHART_X_AXIS_LINE_SPACING = 8f
        private val LEGEND_Y_OFFSET = -22f
        private val LEGEND_X_OFFSET = 0f
        private val LEGEND_X_EXTRA = 6f
        private val LEGEND_TEXT_SIZE = 12f
        private val LABEL_COUNT = 5

        private val NUM_COLUMN_LARGE = 3
        private val NUM_COLUMN_MEDIUM = 2
        private val CHART_MIN_HEIGHT = 240
        private val CHART_WIDTH_KEEP_RATIO = 320
        private val CHART_CARD_PERFECT_RATIO = 0.75f
        /**
         * About 0.833, the share of the card height used as the chart's minimum height.
         */
        private val CHART_CARD_HEIGHT_RATIO = 10f / 12f
    }

}
