/*
 * Turns the "items" array of an analytic card collection section into a list of chart card data
 * models, one per item. Each item is read through AnalyticChartCardData into a title, status,
 * summary, trend, x labels and no-data text. Series titles and plot arrays reach the inner
 * ChartCardData through the outer fields _seriesTitles and _plotData. The inner class reads them
 * during its constructor and then clears the plot list. A redraw re-reads the items and rebuilds
 * the whole list before the base class stores the data and redraws the view.
 */
package com.sap.mdk.client.ui.fiori.sections.models;

import android.graphics.Color;
import android.graphics.Typeface;

import com.sap.cloud.mobile.fiori.chartcard.ChartCardDataModel;
import com.sap.mdk.client.foundation.Constants;
import com.sap.mdk.client.foundation.SharedLoggerManager;
import com.sap.mdk.client.ui.data.sections.AnalyticChartCardData;
import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;
import com.sap.mdk.client.ui.fiori.sections.SectionType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticCardCollectionModel extends BaseModel {

    private ArrayList<ChartCardDataModel> _chartDataArray;
    private JSONArray _charCardItems;
    private List<float[]> _plotData;
    private List<String> _seriesTitles;

    /**
     * getJSONArray throws when "items" is missing or is not an array, so construction fails
     * without items.
     */
    public AnalyticCardCollectionModel(JSONObject data, ISectionCallback callback) throws Exception{
        super(data, callback);
        setItems(data);
        setChartCardDataArray();
    }

    @Override
    public void redraw(JSONObject data) {
        // If "items" cannot be read, the error is logged and the previous array is kept. The card
        // list is then rebuilt from that old array.
        try {
            setItems(data);
        } catch (Exception e) {
            SharedLoggerManager.mdcError("AnalyticCardCollectionModel: Can't redraw without items.", e);
        }
        setChartCardDataArray();
        super.redraw(data);
    }

    private void setItems(JSONObject data) throws Exception {
        _charCardItems = data.getJSONArray("items");
    }

    /**
     * Builds a new list and replaces the old one in a single assignment. An item that fails
     * getJSONObject stays null and is still passed on, so the list length always equals the array
     * length.
     */
    private void setChartCardDataArray() {
        ArrayList<ChartCardDataModel> charCardDataArray = new ArrayList<>();

        for (int i = 0; i < _charCardItems.length(); i++) {
            JSONObject item = null;
            try {
                item = _charCardItems.getJSONObject(i);
            } catch (JSONException e) {
                SharedLoggerManager.mdcError("Error in AnalyticChartCardModel : ", e);
            }
            charCardDataArray.add(prepareChartCardData(item));
        }
        this._chartDataArray = charCardDataArray;
    }

    /**
     * The order of steps matters: _seriesTitles and _plotData are assigned below, before the
     * ChartCardData constructor reads them. If one of those calls throws, _plotData keeps the
     * previous card's already-cleared list, or null for the first card, so this card gets no
     * plotted series.
     */
    private ChartCardData prepareChartCardData(JSONObject chartCardData) {
        ChartCardData data = null;

        AnalyticChartCardData analyticChartCardData = new AnalyticChartCardData(chartCardData);
        int chartType = analyticChartCardData.getChartType().chartValue();
        String title = analyticChartCardData.getTitle();
        String statusText = analyticChartCardData.getStatusText();

        // Summary Data model
        String metric = analyticChartCardData.getMetric();
        String leadingUnit = analyticChartCardData.getLeadingUnit();
        String trailingUnit = analyticChartCardData.getTrailingUnit();

        ChartCardDataModel.ChartCardSummary summary = new ChartCardDataModel.ChartCardSummary(metric, leadingUnit, trailingUnit);

        // Trend Data Model
        String trendTitle = analyticChartCardData.getTrendTitle();
        boolean trendDirection = analyticChartCardData.getTrendDirection();

        ChartCardDataModel.ChartCardTrend trend = new ChartCardDataModel.ChartCardTrend(trendDirection, trendTitle );

        List<String> chartLabels = new ArrayList<>();
        // Passed empty, because nothing in this method fills it.
        List<String> secondaryAxisLabels = new ArrayList<>();
        // Data for plot
        try {
            chartLabels = analyticChartCardData.getXLabels();
            _seriesTitles = analyticChartCardData.getSeriesTitles();
            _plotData  =  analyticChartCardData.getDataSeries();
        } catch (Exception e) {
            SharedLoggerManager.mdcError("Error in AnalyticChartCardModel : ", e);
        }

        String noDataText = analyticChartCardData.getNoChartDataPlaceholderText();
        // No data text model
        ChartCardDataModel.ChartCardNoDataText nodataText = new ChartCardDataModel.ChartCardNoDataText(noDataText, Constants.NO_DATA_TEXT_SIZE, Typeface.DEFAULT, Color.parseColor("#32363A"));

        //Chart data model
        data = new ChartCardData(chartType, title, statusText, summary, trend, chartLabels, secondaryAxisLabels, nodataText);
        return data;
    }

    public ArrayList<ChartCardDataModel> getChartDataArray() {
        return _chartDataArray;
    }

    /**
     * Returns null when the index is out of range, when the entry is not an object, or when the
     * entry has no "Styles". Indexes match getChartDataArray because both come from the same
     * array.
     */
    public JSONObject getStyles(int index) {
        JSONObject item = _charCardItems.optJSONObject(index);
        return item != null ? item.optJSONObject("Styles") : null;
    }

    @Override
    public SectionType sectionType() {
        return SectionType.ANALYTIC_CARD_COLLECTION;
    }

    /**
     * An inner, non-static class, so it can read the outer model's _plotData and _seriesTitles
     * while it is being constructed.
     */
    private class ChartCardData extends ChartCardDataModel {

        public ChartCardData(int chartType, String title, String statusText, ChartCardSummary summaryData, ChartCardTrend trendData, List<String> xLabels, List<String> secondaryAxisLabels, ChartCardNoDataText noDataData) {
            super(chartType, title, statusText, summaryData, trendData, xLabels, secondaryAxisLabels, noDataData);
            // After the arrays are copied in, the list is cleared. A later card whose series
            // lookup fails then finds an empty list instead of this card's arrays. The float
            // arrays already added stay in the plot data set.
            initializePlotDataSet(0);
            if (_plotData != null) {
                _plotData.clear();
            }
        }

        @Override
        protected void initializePlotDataSet(int selectedDataIndex) {
            if (_plotData != null) {
                boolean isEmptyTitles = _seriesTitles.isEmpty();
                int totalTitles = _seriesTitles.size();

                for (int i = 0; i < _plotData.size(); i++) {
                    String title = " ";

                    if (!isEmptyTitles && i < totalTitles) {
                        title = _seriesTitles.get(i);
                    }
                    if (_plotData.get(i).length > 0) {
                        getPlotDataSet().put(title, _plotData.get(i));
                    }
                }
            }
        }
    }

}
