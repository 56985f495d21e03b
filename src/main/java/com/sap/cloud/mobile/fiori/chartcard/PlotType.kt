package com.sap.cloud.mobile.fiori.chartcard

import androidx.annotation.IntDef

/**
 * The chart types a [ChartCardDataModel] can hold.
 */
@IntDef(ChartCardDataModel.LINE_CHART, ChartCardDataModel.COLUMN_CHART, ChartCardDataModel.HORIZONTAL_BAR_CHART)
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class PlotType
