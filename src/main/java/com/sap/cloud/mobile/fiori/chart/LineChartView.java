package com.sap.cloud.mobile.fiori.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.formatter.FioriLegendValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/**
 * <h1>LineChartView</h1>
 *
 * This class is uses the FioriChartViewLayout to create a LineChart view that is Fiori enabled.
 */
public class LineChartView extends FioriChartViewLayout {
    private final LineChart lineChart;

    /**
     * Each constructor passes the same arguments to the superclass and to the inner chart, so
     * attributes set in XML reach both the layout and the chart it wraps.
     */
    public LineChartView(Context context) {
        super(context);
        this.lineChart = new LineChart(context);
        // The chart is assigned before initialize runs because initialize receives it. During
        // super() this final field is still null, so any override here that the superclass
        // constructor might reach, such as zoom, would find no chart.
        this.initialize(context, this.lineChart);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.lineChart = new LineChart(context, attrs);
        this.initialize(context, this.lineChart);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.lineChart = new LineChart(context, attrs, defStyleAttr);
        this.initialize(context, this.lineChart);
    }

    /**
     * Turn on/off the default zoom feature. The default zoom feature can be learned as the Fiori
     * long press line charts. It's a easy way to do zoom.
     * @param isEnable true will turn on this feature, false will turn it off
     */
    public void setDefaultZoomEnabled(boolean isEnable) {
        lineChart.setDefaultZoomEnabled(isEnable);
    }

    /**
     * Return if the default zoom feature is enabled.
     * @return boolean true is Default zoom is enabled
     */
    public boolean isDefaultZoomEnabled() {
        return lineChart.isDefaultZoomEnabled();
    }

    /**
     * Most times when a chart is shown, it has a left space that is used to gain some face view. This
     * will control this left value
     * @param space desired space in float
     */
    public void setXAxisSpaceLeft(float space) {
        lineChart.setXAxisSpaceLeft(space);
    }

    /**
     * Most times when a chart is shown, it has a right space that is used to gain some face view. This
     * will control this right value
     * @param space desired space in float
     */
    public void setXAxisSpaceRight(float space) {
        lineChart.setXAxisSpaceRight(space);
    }

    /**
     * This method is to set xLabels if you don't want to do addDataSet, and updateGraph.
     * @param xLabelList List<String>
     */
    public void setXLabels(List<String> xLabelList) {
        lineChart.setXLabels(xLabelList);
    }

    /**
     * The labels that can be displayed on the x-axis can have avoid overlapping each other. If there
     * are more labels than axis space that these labels can be seen clearly they will attempt to be
     * shown and still be perhaps readable. This setting can help remove overlapping labels if required.
     *
     * @param isEnable boolean - true will turn on this feature and false will turn if off. The default is on (true).
     */
    public void setXlabelOverlapEnable(boolean isEnable) {
        lineChart.setXlabelOverlapEnable(isEnable);
    }

    /**
     * Set the chart so that the only labels that are on the x-axis are the ones added with setXLabels.
     * Note that this flow has to have the setXLabels be set before addDataSet, and updateGraph to work.
     * @param isEnable boolean - - true will turn on this feature and false will turn if off.
     */
    public void setOnlyLimitLabels(boolean isEnable) {
        lineChart.setOnlyLimitLabels(isEnable);
    }

    /**
     * Set the chart so that the only labels that are on the x-axis or y-axis are the ones added with setXLabels or setYLabels, respectively.
     * Note that this flow has to have the setXLabels, or setYLabels be set before addDataSet, and updateGraph to work.
     * @param isXEnabled boolean true will turn on this feature and false will turn if off on x axis.
     * @param isYEnabled boolean true will turn on this feature and false will turn if off on y axis.
     */
    public void setOnlyLimitLabels(boolean isXEnabled, boolean isYEnabled) {
        lineChart.setOnlyLimitLabels(isXEnabled, isYEnabled);
    }
    /**
     * This will remove all dataSets then finally updateGraph. By doing so, the graph will be empty.
     */
    public void resetDataSet() {
        lineChart.resetDataSet();
    }

    /**
     * Allows an object to give customized labels that are on UI.
     * @param formatter FioriLegendValueFormatter object
     * @deprecated This method has been renamed to setLegendValueFormatter
     * */
    @Deprecated
    public void setValueFormatter(FioriLegendValueFormatter formatter) {
        // This deprecated name and setLegendValueFormatter make the same chart call, so moving
        // callers to the new name changes nothing at runtime.
        lineChart.setLegendValueFormatter(formatter);
    }

    /**
     * Allows an object to give customized labels that are on the UI.
     * This will set every label value. Passing an object that allows these labels to be unique.
     * @param formatter FioriLegendValueFormatter object to set specific labels for the legend area.
     */
    public void setLegendValueFormatter(FioriLegendValueFormatter formatter) {
        lineChart.setLegendValueFormatter(formatter);
    }

    /**
     * Pass this object to set the y axis example values.
     * @param valueFormatter that can set specific labels that will be displayed in the y axis.
     */
    public void setYAxisValueFormatter(ValueFormatter valueFormatter) {
        lineChart.setYAxisValueFormatter(valueFormatter);
    }

    /**
     * Sets specific userData labels. Allows overriding that labels.
     * @param labels List<String> objects that represent the label names.
     */
    public void setYLabels(List<String> labels) {
        lineChart.setYLabels(labels);
    }

    /**
     * This will force the yAxis to move to the right location. By default the system will decide. This
     * instruction will force this location to happen.
     */
    public void setYAxisToRight() {
        lineChart.setYAxisToRight();
    }

    /**
     * This will force the yAxis to move to the left location. By default the system will decide. This
     * instruction will force this location to happen.
     */
    public void setYAxisToLeft() {
        lineChart.setYAxisToLeft();
    }

    /**
     * This will zoom the chart.
     * @param scaleX /Y float zoomscale
     * @param xValue/YValue the float of zoom center
     * */
    @Override
    public void zoom(float scaleX, float scaleY, float xValue, float yValue) {
        // This override does not call super.zoom, so the layout's own zoom is bypassed. Only the
        // inner chart's viewport is scaled, around the point (xValue, yValue).
        lineChart.zoom(scaleX, scaleY, xValue, yValue);
    }

    /**
     * This will add a new header inside the legend
     * @param newHeader String
     */
    public void addLegendSummaryHeader(String newHeader) {
        lineChart.addLegendSummaryHeader(newHeader);
    }

    /**
     * This will add a dataset object (list of points)
     * @param values float array represents the data of one dataset
     * @param electedValue String of selected value in this line
     * @param averageValue String of average value in this line
     */
    public void addDataSet(float[] values, String electedValue, String averageValue) {
        // Every value and label call in this class forwards to the one inner chart, so the wrapper
        // keeps no copy of its own. Datasets added here appear only after updateGraph.
        lineChart.addDataSet(values, electedValue, averageValue);
    }

    /**
     * This will add a dataset object (list of points) with only selectedValue
     * @param values float array represents the data of on dataset
     * @param selectedValue String of selected value in this line
     */
    public void addDataSet(float[] values, String selectedValue) {
        // This overload passes no average value, so only the selected-value text is given for this
        // line.
        lineChart.addDataSet(values, selectedValue);
    }

    /**
     * this will render the graph with datasets based on the values added by the addDataSet method
     */
    public void updateGraph() {
        lineChart.updateGraph();
    }

    /**
     * Set the value label size. This is the example text size that is shown in the legend area.
     * @param textsize - the desired text size
     */
    public void setLegendTextSize(float textsize) {
        lineChart.setLegendTextSize(textsize);
    }

    /**
     * Directly calling the X axis.
     * @param xLabel desired label display
     */
    public void setXAxisLabel(String xLabel) {
        lineChart.setXAxisLabel(xLabel);
    }

    /**
     * Used to set the title of the line and the type of chart.
     * @param lineChartTitle String
     */
    public void setLineChartTitle(String lineChartTitle) {
        // The title goes to the enclosing layout through setChartTitle, not to the inner chart,
        // unlike the axis label setters below.
        this.setChartTitle(lineChartTitle);
    }

    /**
     * Directly calling the Y axis.
     * @param yLabel desired label display
     */
    public void setYAxisLabel(String yLabel) {
        lineChart.setYAxisLabel(yLabel);
    }

    /**
     * Sets the default text on to be displayed if no data exists
     * @param message the message to display
     *
     */
    public void setNoDataText(String message) {
        lineChart.setNoDataText(message);
    }

    /**
     * Sets the pixel text size
     * @param size the desired text size
     */
    public void setNoDataTextSize(float size) {
        lineChart.setNoDataTextSize(size);
    }

    /**
     * Sets the text color
     * @param color the desired color
     */
    public void setNoDataTextColor(int color) {
        lineChart.setNoDataTextColor(color);
    }


    /**
     * Used to get x range minimum
     * @return float min
     *
     */
    public float getXChartMin(){
       // This reads the axis field directly and triggers no recalculation, so it returns whatever
       // minimum the x axis last held. For example, after the chart has laid out data spanning x =
       // 0 to 9, it returns the minimum from that pass, including any side spacing.
       return  lineChart.getXAxis().mAxisMinimum;
    }

    /**
     * Used to get x chart range range
     * @return float range
     *
     */
    public float getXRange(){
        // Like getXChartMin, this is a raw field read with no recomputation. Together with the
        // minimum it gives the visible x span as min to min + range; a minimum of -0.5 with a
        // range of 10 covers -0.5 to 9.5.
        return lineChart.getXAxis().mAxisRange;
    }
}
