package com.sap.cloud.mobile.fiori.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.formatter.FioriLegendValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/**
 * Thin wrapper: chart settings are forwarded to the single ColumnChart, while the title, status
 * text and surrounding layout come from FioriChartViewLayout.
 */
public class ColumnChartView extends FioriChartViewLayout {

    private final ColumnChart columnChart;

    public ColumnChartView(Context context) {
        super(context);

        columnChart = new ColumnChart(context);
        // Each constructor ends here, so the base class holds the chart and the child views exist
        // before any public setter can be called.
        initialize(context, columnChart);
    }

    public ColumnChartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The same attributes go to both the layout and the chart, so XML attributes apply to
        // each.
        columnChart = new ColumnChart(context, attrs);
        initialize(context, columnChart);
    }

    public ColumnChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        columnChart = new ColumnChart(context, attrs, defStyleAttr);
        initialize(context, columnChart);
    }

    public void setDefaultZoomEnabled(boolean enabled) {
        columnChart.setDefaultZoomEnabled(enabled);
    }

    public boolean isDefaultZoomEnabled() {
        return columnChart.isDefaultZoomEnabled();
    }

    /**
     *
     * @param labels The Xlabels for the chart. If labels is null then no LabelFormatter will be set. If it is not,
     *     LabelFormatter will be set using this list.
     */

    public void setXLabels(List<String> labels) {
        columnChart.setXLabels(labels);
    }

    /**
     * @param value if true, then all labels will be shown on X Axis.
     */
    public void setXlabelOverlapEnable(boolean value) {
        columnChart.setXlabelOverlapEnable(value);
    }

    /**
     * @param isSet If true eliminates first and last labels of X axis.
     */

    public void setOnlyLimitLabels(boolean isSet) {
        columnChart.setOnlyLimitLabels(isSet);
    }

    /**
     * @param isSet If true, eliminates first and label of X axis if leave is true. Eliminates last and
     * first label of Y axis if isSet is true.
     * @param leave If true, eliminates first and last labels of X axis.
     */
    public void setOnlyLimitLabels(boolean isSet, boolean leave) {
        columnChart.setOnlyLimitLabels(isSet, leave);
    }

    /**
     * @param textSize The size of the Legend text
     */
    public void setLegendTextSize(float textSize) {
        columnChart.setLegendTextSize(textSize);
    }

    /**
     * @param formatter The legendValueFormatter which is set to columnChart
     */
    public void setLegendValueFormatter(FioriLegendValueFormatter formatter) {
        columnChart.setLegendValueFormatter(formatter);
    }

    /**
     * @deprecated use setLegendValueFormatter instead
     */
    @Deprecated
    public void setValueFormatter(FioriLegendValueFormatter formatter) {
        // Same call as setLegendValueFormatter.
        columnChart.setLegendValueFormatter(formatter);
    }

    /**
     * @param formatter The yAxisValueFormatter which is to be applied to yAxisValues
     */
    public void setYAxisValueFormatter(ValueFormatter formatter) {
        columnChart.setYAxisValueFormatter(formatter);
    }

    /**
     *
     * @param labels For setting labels values to left Axis.
     */
    public void setYLabels(List<String> labels) {
        columnChart.setYLabels(labels);
    }

    /**
     * Setter method to put the Y-Axis labels to right.
     */
    public void setYAxisToRight() {
        columnChart.setYAxisToRight();
    }

    /**
    * Setter method to put the Y-Axis labels to left.
     */
    public void setYAxisToLeft() {
        columnChart.setYAxisToLeft();
    }

    /**
   * @param scaleX sets the Scale X
     * @param scaleY sets the Scale Y
     * @param xValue sets the x value
     * @param yValue sets the y value
     */
    @Override
    public void zoom (float scaleX, float scaleY, float xValue, float yValue) {
        // columnChart is the same object the base class stored in initialize, so this acts exactly
        // like the inherited zoom.
        columnChart.zoom(scaleX, scaleY, xValue, yValue);
    }

    /**
     * Gives a call to Chart updateGraph and notifyDataset changed
     */
    public void updateGraph() {
        columnChart.updateGraph();
    }

    /**
     * Deletes entries from both datasets
     */
    public void resetDataSet() {
        columnChart.resetDataSet();
    }

    /**
     * Adds a summary header to the legend
     */
    public void addLegendSummaryHeader(String msg){
        columnChart.addLegendSummaryHeader(msg);
    }

    /**
     * @param entries to be added to first dataset
     * @param label for this dataset
     * @param description given according to the measure of this dataset
     */
    public void addDataSet(float[] entries, String label, String description) {
        columnChart.addDataSet(entries, label, description);
    }

    /**
     * @param entries to be added to second dataset
     * @param label for this dataset
     */
    public void addDataSet(float entries[], String label){
        columnChart.addDataSet(entries, label);
    }

    /**
     * @param title of the column chart.
     */
    public void setColumnChartTitle(String title) {
       // The title belongs to the surrounding layout, not the chart; the base setter appends the
       // trailing spacer.
       setChartTitle(title);
    }

    /**
     * @param xLabel sets the XAxisLabel.
     */
    public void setXAxisLabel(String xLabel) { columnChart.setXAxisLabel(xLabel); }

    /**
    * @param yLabel sets the YAxisLabel.
     */
    public void setYAxisLabel(String yLabel) { columnChart.setYAxisLabel(yLabel); }

    /**
     * @param noDataText  : text to be displayed when there is no data
     */
    public void setNoDataText(String noDataText) { columnChart.setNoDataText(noDataText); }

    /**
     * @param size : text size for the no data text
     */
    public void setNoDataTextSize(float size) { columnChart.setNoDataTextSize(size); }

    /**
     * @param textColor :  color for the no data text
     */

    public void setNoDataTextColor(int textColor){ columnChart.setNoDataTextColor(textColor); }
}
