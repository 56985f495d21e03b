/*
 * Copies a chart data object onto a chart header view: the plot type from the type string, title,
 * subtitle as the summary label, trend title, the non-empty series keyed by position, and the x
 * labels. The class holds no state, so one instance can configure any number of headers.
 */
package com.sap.mdk.client.ui.fiori.sections.views;

import com.sap.cloud.mobile.fiori.chartheader.ChartHeaderView;
import com.sap.cloud.mobile.fiori.chartheader.ChartHeaderView.PlotType;
import com.sap.mdk.client.ui.data.sections.ChartContentData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartHeaderViewConfigurator {
    public void configureChartHeaderView(ChartHeaderView chartHeaderView, ChartContentData chartContentSectionObject) {
        // The getters on the following lines have no null check, so a non-null data object is a
        // precondition here even though getPlotType tolerates null.
        chartHeaderView.setPlotType(getPlotType(chartContentSectionObject));
        chartHeaderView.setTitle(chartContentSectionObject.getTitle());
        chartHeaderView.setSummaryLabel(chartContentSectionObject.getSubtitle());
        chartHeaderView.setTrendLabel(chartContentSectionObject.getTrendTitle());

        Map<Integer, float[]> plotDataSet = getPlotDataSet(chartContentSectionObject);
        // getPlotDataSet always returns a new map, so only the size test matters. With no
        // non-empty series, the header's plot data is left as it was.
        if (plotDataSet != null && plotDataSet.size() > 0)
            chartHeaderView.setChartPlotData(plotDataSet);

        chartHeaderView.setXLabels(chartContentSectionObject.getXLabels());
    }

    private PlotType getPlotType(ChartContentData chartContentSectionObject) {
        PlotType plotType = PlotType.LINE;
        if (chartContentSectionObject == null || chartContentSectionObject.getChartType() == null || chartContentSectionObject.getChartType().isEmpty())
            return plotType;

        // Matching ignores case, and any unrecognised string falls back to LINE, the same as a
        // null or empty type.
        String chartType = chartContentSectionObject.getChartType().toLowerCase();
        switch (chartType) {
            case "column":
                plotType = PlotType.COLUMN;
                break;
            case "bar":
                plotType = PlotType.BAR;
                break;
            case "line":
                plotType = PlotType.LINE;
                break;
        }
        return plotType;
    }

    /**
     * Keys are the original series positions. For series [a, empty, c], the map holds 0→a and 2→c,
     * so an empty series leaves a gap instead of renumbering the rest.
     */
    private Map<Integer, float[]> getPlotDataSet(ChartContentData chartContentSectionObject) {
        Map<Integer, float[]> plotDataSet = new HashMap<>();

        List<float[]> dataSeries = chartContentSectionObject.getDataSeries();
        for (int i = 0; i < dataSeries.size(); i++) {
            float[] data = dataSeries.get(i);
            if (data.length > 0) {
                plotDataSet.put(i, dataSeries.get(i));
            }
        }
        return plotDataSet;
    }
}
