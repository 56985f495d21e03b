/*
 * Caps how many data points each chart series keeps, keeps the caller's x-axis label list the same
 * length as the longest capped series, and shortens long label strings. slimDownDataSet picks a
 * cap from the plot type and the number of series, then hands off to firstNDataPoints. That method
 * truncates every series and then calls prepareXLabels, which pads or trims the label list in
 * place, so the caller's xLabels is changed as a side effect. ellipsizeLongLabels stands apart and
 * returns a new list.
 */
package com.sap.cloud.mobile.fiori.chartutil

class Utility {
    companion object {
        private const val SINGLE_SERIES = 1
        private const val DOUBLE_SERIES = 2
        private const val TRIPLE_SERIES = 3
        private const val ELLIPSIZE_STR = "\u2026" // ellipsis (...)

        private const val LINECHART_MAX_DATA_POINTS = 12
        private const val COLUMNCHART_MAX_DATA_POINTS = 6
        private const val COLUMNCHART_MAX_DATA_POINTS_2 = 3
        private const val COLUMNCHART_MAX_DATA_POINTS_3 = 3
        private const val BAR_MAX_DATA_POINTS = 3
        private const val BAR_MAX_DATA_POINTS_2 = 2
        private const val BAR_MAX_DATA_POINTS_3 = 2

        fun slimDownDataSet(
            plotType: Int,
            plotDataSet: Map<String?, FloatArray?>,
            xLabels: MutableList<String?>?
        ): Map<String?, FloatArray> {
            // Any plot type other than 0, 1 or 2 falls back to the line-chart cap of 12 points.
            when (plotType) {
                // line chart
                0 -> return firstNDataPoints(plotDataSet, xLabels, LINECHART_MAX_DATA_POINTS)
                // column chart
                1 -> {
                    // The cap shrinks as more series share the chart: one series keeps 6 points,
                    // two or more keep 3. An empty map has size 0 and also takes the else branch.
                    when (plotDataSet.size) {
                        SINGLE_SERIES -> return firstNDataPoints(plotDataSet, xLabels, COLUMNCHART_MAX_DATA_POINTS)
                        DOUBLE_SERIES -> return firstNDataPoints(plotDataSet, xLabels, COLUMNCHART_MAX_DATA_POINTS_2)
                        TRIPLE_SERIES -> return firstNDataPoints(plotDataSet, xLabels, COLUMNCHART_MAX_DATA_POINTS_3)
                        else -> return firstNDataPoints(plotDataSet, xLabels, COLUMNCHART_MAX_DATA_POINTS_3)
                    }
                }
                // bar chart
                2 -> {
                    // One bar series keeps 3 points, while two or more keep 2 each.
                    when (plotDataSet.size) {
                        SINGLE_SERIES -> return firstNDataPoints(plotDataSet, xLabels, BAR_MAX_DATA_POINTS)
                        DOUBLE_SERIES -> return firstNDataPoints(plotDataSet, xLabels, BAR_MAX_DATA_POINTS_2)
                        TRIPLE_SERIES -> return firstNDataPoints(plotDataSet, xLabels, BAR_MAX_DATA_POINTS_3)
                        else -> return firstNDataPoints(plotDataSet, xLabels, BAR_MAX_DATA_POINTS_3)
                    }
                }
                else -> return firstNDataPoints(plotDataSet, xLabels, LINECHART_MAX_DATA_POINTS)
            }
        }

        private fun firstNDataPoints(
            plotDataSet: Map<String?, FloatArray?>,
            xLabels: MutableList<String?>?,
            n: Int
        ): Map<String?, FloatArray> {
            // Every input key is kept, including a null key, and a series whose value was null
            // ends up as an empty array.
            val tDataSet = mutableMapOf<String?, FloatArray>()

            // This holds the longest series length after truncation. It stays 0 when every series
            // is null or empty, which makes prepareXLabels remove all labels.
            var maxDataPoints = 0

            for ((key, value) in plotDataSet) {
                // A null series is treated as an empty list.
                var dataPoints = value?.toMutableList() ?: mutableListOf() // convert to something more manageable

                if (dataPoints.isNotEmpty()) {
                    // Truncate the data
                    if (n > 0 && dataPoints.size > n)
                        // A cap of 0 or less disables truncation. For example, 10 values with n =
                        // 6 keep indices 0 to 5; the subList view is copied by toFloatArray below.
                        dataPoints = dataPoints.subList(0, n)

                    // Update the series data point count used in uniforming labels
                    if (dataPoints.size > maxDataPoints)
                        maxDataPoints = dataPoints.size
                }

                tDataSet[key] = dataPoints.toFloatArray()
            }

            // Update X lables so their count matches data plot series
            prepareXLabels(xLabels, maxDataPoints)

            return tDataSet
        }

        /**
         * A null or empty label list is left untouched, so labels are never created from nothing.
         * With 4 labels and 6 points, two empty strings are appended; with 8 labels and 6 points,
         * indices 7 and 6 are removed.
         */
        private fun prepareXLabels(xLabels: MutableList<String?>?, numDataPoints: Int) {
            if (!xLabels.isNullOrEmpty()) {
                if (xLabels.size < numDataPoints) {
                    val dummyLabels = Array(numDataPoints - xLabels.size) { "" }
                    xLabels.addAll(dummyLabels.toMutableList())
                } else if (xLabels.size >= numDataPoints) {
                    var count = xLabels.size - 1

                    // Remove labels - starting at the end of the list
                    while (count >= numDataPoints) {
                        xLabels.removeAt(count)
                        --count
                    }
                }
            }
        }

        /**
         * A null list gives an empty list, and null or empty labels pass through unchanged, as
         * does everything when maxCharCount is 0 or less. "Revenue" with maxCharCount 4 becomes
         * "Reve…", which is maxCharCount plus one characters.
         */
        fun ellipsizeLongLabels(labels: List<String?>?, maxCharCount: Int): MutableList<String?> {
            if (labels == null) return mutableListOf()

            var stringList = mutableListOf<String?>()

            for (label in labels) {
                stringList.add(
                    if (!label.isNullOrEmpty() && maxCharCount > 0 && label.length > maxCharCount)
                        "${label.substring(0, maxCharCount)}$ELLIPSIZE_STR"
                    else
                        label
                )
            }
            return stringList
        }
    }


}
