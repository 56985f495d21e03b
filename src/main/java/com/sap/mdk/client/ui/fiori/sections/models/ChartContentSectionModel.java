/*
 * Model for a single chart section. It parses the "items" object into ChartContentData, caches its
 * data series, and exposes getters for title, chart type, axes, summary and the selected item.
 * Parse errors are logged and the earlier state is kept. If the first parse fails,
 * _chartContentData stays null and the getters that use it throw NullPointerException. A redraw
 * re-parses before the base class stores the data and redraws the view.
 */
package com.sap.mdk.client.ui.fiori.sections.models;

import com.sap.mdk.client.foundation.SharedLoggerManager;
import com.sap.mdk.client.ui.data.sections.ChartContentData;
import com.sap.mdk.client.ui.fiori.sections.ChartType;
import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;
import com.sap.mdk.client.ui.fiori.sections.SectionType;

import java.util.List;

import org.json.JSONObject;

public class ChartContentSectionModel extends BaseModel {
    private ChartContentData _chartContentData;
    private List<float[]> _dataSeries;
    /**
     * Starts at 0, and nothing in this class changes it.
     */
    private int _selectedItemIndex = 0;

    public ChartContentSectionModel(JSONObject data, ISectionCallback callback) throws java.lang.Exception{
        super(data, callback);
        setItems(data);
    }

    public SectionType sectionType() {
        return SectionType.CHART_CONTENT;
    }
    @Override
    public void redraw(JSONObject data) {
        try {
            setItems(data);
        } catch (java.lang.Exception e) {
            SharedLoggerManager.mdcError("AnalyticCardCollectionModel: Can't redraw without items.", e);
        }
        super.redraw(data);
    }

    /**
     * optJSONObject passes null on when "items" is missing or is not an object. If
     * ChartContentData is built but getDataSeries throws, the new data object ends up paired with
     * the previous series.
     */
    private void setItems(JSONObject data){
        try {
            _chartContentData = new ChartContentData(data.optJSONObject("items"));
            _dataSeries = _chartContentData.getDataSeries();
        } catch (Exception e) {
            SharedLoggerManager.mdcError("Exception in ChartContentSectionModel", e);
        }

    }
    public String getTitle() { return _chartContentData.getTitle(); };
    public String getStatusText() { return _chartContentData.getStatusText(); };
    /**
     * An empty type falls back to LINE, and the name is upper-cased, so "bar" becomes "BAR".
     * valueOf throws IllegalArgumentException for a name that is not in ChartType.
     */
    public ChartType getChartType() {
        String chartType = _chartContentData.getChartType();
        if (chartType.isEmpty()) {
            chartType = ChartType.LINE.toString();
        }
        return ChartType.valueOf(chartType.toUpperCase());
    }
    public int getChartHeight() { return _chartContentData.getChartHeight(); };
    public List<String> getChartSeriesTitles() { return _chartContentData.getChartSeriesTitles(); }
    public List<float[]> getDataSeries() {
        return _dataSeries;
    }
    public List<String> getXLabels() {
        return _chartContentData.getXLabels();
    }
    public String getNoChartDataPlaceholderText() { return _chartContentData.getNoChartDataPlaceholderText(); };
    public String getXAxisTitle() { return _chartContentData.getXAxisTitle(); };
    public String getYAxisTitle() { return _chartContentData.getYAxisTitle(); };

    public String getSummaryViewAggregateItemTitle() {return _chartContentData.getSummaryViewAggregateItemTitle();}
    public boolean isSummaryViewPresent() { return _chartContentData.isSummaryViewPresent(); }
    /**
     * Aggregates are computed from the cached series, not from a fresh read of the data.
     */
    public List<String> getSummaryViewAggregateItemValues() {
        return _chartContentData.getSummaryViewAggregatedItemValues(_dataSeries);
    }

    public int getSelectedItemIndex() { return _selectedItemIndex; }
    public String getSelectedItemTitle() { return _chartContentData.getSelectedItemTitle(); }
    public String getSelectedItemLeadingUnit() { return _chartContentData.getSelectedItemLeadingUnit(); }
    public String getSelectedItemTrailingUnit() { return _chartContentData.getSelectedItemTrailingUnit(); }
    /**
     * Values are taken at _selectedItemIndex from the cached series, so they come from index 0
     * unless the index is changed.
     */
    public List<String> getSelectedItemValues() {
        return _chartContentData.getSelectedItemValues(_dataSeries, _selectedItemIndex);
    }

}
