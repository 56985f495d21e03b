/*
 * Reads an analytic chart card's JSON: title and trend texts, units, metric, chart type, series
 * titles, colours and the numeric data series. The list readers parse JSON text and log any
 * JSONException. They then return whatever was collected before the failure, which is empty when
 * the key is missing.
 */
package com.sap.mdk.client.ui.data.sections;

import com.sap.mdk.client.foundation.SharedLoggerManager;
import com.sap.mdk.client.ui.data.BaseData;
import com.sap.mdk.client.ui.fiori.sections.ChartType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticChartCardData extends BaseData {

  public AnalyticChartCardData(JSONObject data) {
    super(data);
  }

  public ChartType getChartType() {
    // The name is uppercased, so "pie" becomes PIE; a missing key or an empty string falls back to
    // LINE.
    final String type = getData().optString("ChartType", ChartType.LINE.toString()).toUpperCase();
    return ChartType.valueOf(type.isEmpty() ? ChartType.LINE.toString() : type);
  }

  public String getTitle() {
    return getData().optString("Title", "");
  }

  public String getTrendTitle() {
    return getData().optString("TrendTitle", "");
  }

  public String getStatusText() {
    return getData().optString("StatusText", "");
  }

  public String getLeadingUnit() {
    return getData().optString("LeadingUnit", null);
  }

  public String getMetric() {
    return getData().optString("Metric", null);
  }

  public String getTrailingUnit() {
    return getData().optString("TrailingUnit", null);
  }

  public String getNoChartDataPlaceholderText() {
    return getData().optString("NoDataText", "");
  }

  /**
   * True when IsTrendUpward is absent.
   */
  public boolean getTrendDirection() {
    return getData().optBoolean("IsTrendUpward", true);
  }

  /**
   * CategoryTitles sits inside DataSeries and is read as text, then parsed again. A nested array
   * and a string holding array text both work. A missing key yields "", which fails to parse and
   * is logged.
   */
  public List<String> getXLabels() {
    List<String> xLabels = new ArrayList<String>();
    try {
      JSONObject dataSeries = getData().optJSONObject("DataSeries");
      if (dataSeries != null) {
        JSONArray xLabelsArray = new JSONArray(dataSeries.optString("CategoryTitles"));
        for (int i = 0; i < xLabelsArray.length(); i++) {
          xLabels.add(xLabelsArray.getString(i));
        }
      }
    } catch (JSONException e) {
      SharedLoggerManager.mdcError("Error in AnalyticChartCardData : ", e);
    }
    return xLabels;
  }

  /**
   * A missing or unparseable SeriesColor is logged and gives an empty array.
   */
  public JSONArray getSeriesColor() {
    JSONArray seriesColorArray = new JSONArray();
    try {
      seriesColorArray = new JSONArray(getData().getString("SeriesColor"));
    } catch (JSONException e) {
      SharedLoggerManager.mdcError("Error in AnalyticChartCardData : ", e);
    }
    return seriesColorArray;
  }

  /**
   * Unlike the category titles, SeriesTitle is read from the top level, not from DataSeries.
   */
  public List<String> getSeriesTitles() {
    List<String> seriesTitles = new ArrayList<String>();
    try {
      JSONArray seriesTitleArray = new JSONArray(getData().optString("SeriesTitle"));
      for (int i = 0; i < seriesTitleArray.length(); i++) {
        seriesTitles.add(seriesTitleArray.getString(i));
      }
    } catch (JSONException e) {
      SharedLoggerManager.mdcError("Error in AnalyticChartCardData : ", e);
    }
    return seriesTitles;
  }

  /**
   * Each inner array of DataSeries.Data becomes one float[] of its own length, narrowed from
   * double, so [[1,2],[3]] gives arrays of lengths 2 and 1.
   */
  public List<float[]> getDataSeries() {
    List<float[]> data = new ArrayList<>();
    try {
      JSONObject dataSeries = getData().optJSONObject("DataSeries");
      if (dataSeries != null) {
        JSONArray dataArray = new JSONArray(dataSeries.optString("Data"));
        for (int i = 0; i < dataArray.length(); i++) {
          JSONArray dataItem = dataArray.getJSONArray(i);
          float[] floatArray = new float[dataItem.length()];
          for (int j = 0; j < dataItem.length(); j++) {
            floatArray[j] = (float) dataItem.getDouble(j);
          }
          data.add(floatArray);
        }
      }
    } catch (JSONException e) {
      SharedLoggerManager.mdcError("Error in AnalyticChartCardData : ", e);
    }
    return data;
  }

  public JSONObject getStyles() {
    return getData().optJSONObject("Styles");
  }
}
