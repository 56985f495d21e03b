package com.sap.cloud.mobile.fiori.chartcard

import android.graphics.Typeface
import androidx.annotation.Nullable

/**
 * This class defines the object that contains UI relevant data to be shown on a ChartCard.
 *
 *  This class should not be instantiated directly but its subclasses should be instantiated instead to encapsulate data for different types of charts.
 *  @property - plotType determines the type of chart for the data set, for example, a multi-value line chart vs a single value horizontal bar chart.
 *  The types should be declared as annotation {@link PlotType}.
 *  @property plotDataSet - the Map representation of the plotting data which is a stack of named plotting data which are represented by a label name and a float array that
 *  contains all the float value needs to be plotted. Under this design, different stat for a given label can be stacked together to generate a group of plot data.
 *  @property chartCardTitle - the title of the ChartCard, it is the main label of the ChartCard
 *  @property chartCardSummary - the ChartCardSummary of the ChartCard, ref {@link ChartCardSummary}
 *  @property chartCardTrend - the ChartCardTrend of the ChartCard, ref {@link ChartCardTrend}
 *  @property chartCardTimestamp - the text label that describes the timestamp of a given ChartCard, could be used for showing a last updated time
 *  @property noDataText - the description on the "no data" view when the data set is null or empty
 *  @property xLabels - Add tags(labels) to x axis to describe the values along x axis, can be null
 *  @property yLabels - Add tags(labels) to y axis to describe the values along y axis, can be null
 */

abstract class ChartCardDataModel(
        @param:PlotType
        val plotType: Int, var chartCardTitle: String?,
        var chartCardTimestamp: String?,
        var chartCardSummary: ChartCardSummary?,
        var chartCardTrend: ChartCardTrend?,
        var xLabels: MutableList<String?>? = ArrayList(),
        var yLabels: MutableList<String?>? = ArrayList(),
        var noDataText: ChartCardNoDataText?
) {

        /**
         * The default LinkedHashMap keeps data sets in insertion order.
         */
        var plotDataSet: Map<String?, FloatArray?>? = LinkedHashMap()
        var limitXLabels = true
        var emptyDataSetNames = false

protected abstract fun initializePlotDataSet(numberOfDataSets: Int)

/**
 * Requires chartCardSummary to be set; a null summary throws NullPointerException here.
 */
val chartCardSummaryLabel: String
        get() = chartCardSummary!!.summaryLabel

/**
 * Unlike the summary label, a missing trend yields null instead of throwing.
 */
val chartCardTrendLabel: String?
        get() = if (chartCardTrend == null) {
                null
        } else {
                chartCardTrend!!.trendLabel
        }

/**
 * Requires chartCardTrend to be set; a null trend throws NullPointerException.
 */
val isChartCardTrendUpward: Boolean
        get() = chartCardTrend!!.isUpward

/**
 * The class to construct summary label for a ChartCard
 */
class ChartCardSummary(@Nullable summaryValue: String?,
                @Nullable summaryLeftUnit: String?,
                @Nullable summaryRightUnit: String?) {
        val summaryLabel: String

        init {
            // Each part is dropped when null or all whitespace. Only the left unit gets a trailing
            // space, so the right unit sits directly against the value.
            val left = if (summaryLeftUnit == null || checkTrimEmpty(summaryLeftUnit)) {
                EMPTY_STRING
            } else {
                summaryLeftUnit.trim { it <= ' ' } + WHITE_SPACE
            }
            val value = if (summaryValue == null || checkTrimEmpty(summaryValue)) {
                EMPTY_STRING
            } else summaryValue.trim { it <= ' ' }
            val right = if (summaryRightUnit == null || checkTrimEmpty(summaryRightUnit)) {
                EMPTY_STRING
            } else summaryRightUnit.trim { it <= ' ' }
            // Example: value " 12 ", left unit "USD", right unit "M" gives "USD 12M"; with a blank
            // value the result is "USD M".
            summaryLabel = left + value+right
        }
    }

    class ChartCardTrend(val isUpward: Boolean, @Nullable trendLabel: String?) {
        // Blank labels are normalized to an empty string
        val trendLabel: String = if (trendLabel == null || checkTrimEmpty(trendLabel)) EMPTY_STRING else trendLabel
    }

    class ChartCardNoDataText(
        val text: String?,
        val textSize: Int?,
        val typeface: Typeface?,
        val color: Int?
    )

        companion object {
                const val LINE_CHART = 0
                const val COLUMN_CHART = 1
                const val HORIZONTAL_BAR_CHART = 2
                const val BLANK_LABEL = "--"
                const val WHITE_SPACE = " "
                const val EMPTY_STRING = ""

                /**
                 * True for null, empty or whitespace-only text, as judged by
                 * Character.isWhitespace.
                 */
                private fun checkTrimEmpty(str: String?): Boolean {
                        if (str == null) {
                                return true
                        }
                        val length = str.length
                        for (i in 0 until length) {
                                if (!Character.isWhitespace(str[i])) {
                                        return false
                                }
                        }
                        return true
                }
        }
    }
