package com.sap.cloud.mobile.fiori.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.formatter.FioriLegendValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/**
 * Layout that forwards every chart call to one BarChart it owns; only the title is set on the
 * layout itself.
 */
public class BarChartView extends FioriChartViewLayout {
    private final BarChart barChart;


    /**
     * Each constructor creates the inner chart from the same arguments it received, so XML
     * attributes and style reach it too, then passes it to initialize.
     */
    public BarChartView(Context context) {
        super(context);
        barChart = new BarChart(context);
        initialize(context,barChart);
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barChart = new BarChart(context, attrs);
        initialize(context,barChart);
    }

    public BarChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barChart = new BarChart(context, attrs, defStyleAttr);
        initialize(context,barChart);
    }

    /**
     * @param enabled true if zoom is enabled
     */
    public void setDefaultZoomEnabled(boolean enabled){ barChart.setDefaultZoomEnabled(enabled); }

    /**
     *
     * @return true if the zoom is enabled
     */
    public boolean isDefaultZoomEnabled(){return barChart.isDefaultZoomEnabled();}

    public void setXLabels(List<String> xLabels){ barChart.setXLabels(xLabels); }

    /**
     * Changes the legend text size in sp
     * @param dp in sp units
     */
    public void setLegendTextSize(float dp){ barChart.setLegendTextSize(dp); }

    /**
     * Sets the content of the legend values
     * @param formatter - FioriLegendValueFormatter
     */
    public void setLegendValueFormatter(FioriLegendValueFormatter formatter){ barChart.setLegendValueFormatter(formatter);}

    public void setYLabels(List<String> yLabels){ barChart.setYLabels(yLabels);}

    /**
     * Changes the style of the yAxis values
     * @param formatter ValueFormatter
     */
    public void setYAxisValueFormatter(ValueFormatter formatter){ barChart.setYAxisValueFormatter(formatter);}

    public void setXAxisLabel(String label){barChart.setXAxisLabel(label);}
    public void setYAxisLabel(String label){barChart.setYAxisLabel(label);}

    /**
     * @param xFactor the amount to zoom in or out by along the x axis
     * @param yFactor the amount to zoom in or out by along the y axis
     * @param x the pivot x pixel
     * @param y the pivot y pixel
     */
    @Override
    public void zoom(float xFactor, float yFactor, float x, float y) {
        // Overrides the layout's zoom and applies the factors around the pivot pixel to the inner
        // chart only.
        barChart.zoom(xFactor,yFactor,x,y);
    }

    public void updateGraph(){ barChart.updateGraph(); }
    public void resetDataSet(){ barChart.resetDataSet(); }

    /**
     * Shows the summary for the entire chart before the legend items
     * @param summary a String representing the summary of the chart
     */
    public void addLegendSummaryHeader(String summary){barChart.addLegendSummaryHeader(summary);}

    /**
     * The two overloads differ only by the description, and both pass their arguments on
     * unchanged.
     */
    public void addDataSet(float[] data, String label,String description){ barChart.addDataSet(data,label,description); }
    public void addDataSet(float[] data, String label){ barChart.addDataSet(data,label); }

    /**
     * The title goes to the layout through setChartTitle, not to the inner chart.
     */
    public void setBarChartTitle(String title){ setChartTitle(title); }
    public void setNoDataText(String text) {
        barChart.setNoDataText(text);
    }
    public void setNoDataTextSize(float dp) {
        barChart.setNoDataTextSize(dp);
    }
    public void setNoDataTextColor(int color) {
        barChart.setNoDataTextColor(color);
    }
}
