/*
 * Reads a chart section's JSON. ChartView holds the chart type, height, titles, axis titles and
 * numeric series, and SummaryView holds the aggregate and selected-item headers. getDataSeries
 * turns the series into float arrays. Callers pass these into getSummaryViewAggregatedItemValues
 * and getSelectedItemValues, which format one string per series with leading and trailing units.
 * Most lookup failures are logged and answered with defaults.
 */
package com.sap.mdk.client.ui.data.sections;

import com.sap.mdk.client.foundation.SharedLoggerManager;
import com.sap.mdk.client.ui.data.BaseData;
import com.sap.mdk.client.ui.fiori.sections.ChartType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** For "Charts" */
public class ChartContentData extends BaseData {
  /**
   * Field initializers run after super(data) returns, so this holds the same object getData()
   * returns.
   */
  private JSONObject _data = getData();

  public ChartContentData(JSONObject data) {
    super(data);
  }

  public String getTitle() {
    return _data != null ? _data.optString("Title") : "";
  }

  public String getTrendTitle() {
    return _data != null ? _data.optString("TrendTitle") : "";
  }

  public String getSubtitle() {
    return _data != null ? _data.optString("Subtitle") : "";
  }

  public String getStatusText() {
    return _data != null ? _data.optString("StatusText") : "";
  }

  /**
   * Returns the raw string, not a ChartType. A missing ChartView is logged, and the empty fallback
   * object then yields LINE.
   */
  public String getChartType() {
    JSONObject chartData = new JSONObject();
    try {
      chartData = _data.getJSONObject("ChartView");
    } catch (Exception e) {
      SharedLoggerManager.mdcError("Error in ChartContentData : ", e);
    }
    return chartData.optString("ChartType", ChartType.LINE.toString());
  }

  public int getChartHeight() {
    // 650 is used both when ChartView is missing and when it lacks ChartHeight.
    int height = 650;
    JSONObject data = getData();
    if (data != null) {
      try {
        height = data.getJSONObject("ChartView").optInt("ChartHeight", 650);
      } catch (Exception e) {
        SharedLoggerManager.mdcError("Error in ChartContentData : ", e);
      }
    }
    return height;
  }

  /**
   * SeriesTitles is read as text and parsed as a JSON array. A missing ChartView or key ends in a
   * logged exception and an empty list.
   */
  public List<String> getChartSeriesTitles() {
    final List<String> seriesTitles = new ArrayList<String>();
    try {
      final JSONArray seriesTitleArray =
          new JSONArray(_data.optJSONObject("ChartView").optString("SeriesTitles"));
      for (int i = 0; i < seriesTitleArray.length(); i++) {
        seriesTitles.add(seriesTitleArray.getString(i));
      }
    } catch (Exception e) {
      SharedLoggerManager.mdcError("Error in ChartContentData : ", e);
    }
    return seriesTitles;
  }

  /**
   * Each inner array of ChartView.Data becomes one series of floats, so [[1,5,3],[2,2]] yields two
   * series of lengths 3 and 2. Rows parsed before a failure are kept.
   */
  public List<float[]> getDataSeries() {
    final List<float[]> data = new ArrayList<>();
    try {
      final JSONArray dataArray =
          new JSONArray(_data.optJSONObject("ChartView").optString("Data"));
      for (int i = 0; i < dataArray.length(); i++) {
        final JSONArray dataItem = dataArray.getJSONArray(i);
        float[] floatArray = new float[dataItem.length()];
        for (int j = 0; j < dataItem.length(); j++) {
          floatArray[j] = (float) dataItem.getDouble(j);
        }
        data.add(floatArray);
      }

    } catch (Exception e) {
      SharedLoggerManager.mdcError("Error in ChartContentData : ", e);
    }
    return data;
  }

  public List<String> getXLabels() {
    final List<String> xLabels = new ArrayList<String>();
    try {
      final JSONArray xLabelsArray =
          new JSONArray(_data.optJSONObject("ChartView").optString("CategoryTitles"));
      for (int i = 0; i < xLabelsArray.length(); i++) {
        xLabels.add(xLabelsArray.getString(i));
      }
    } catch (Exception e) {
      SharedLoggerManager.mdcError("Error in ChartContentData : ", e);
    }
    return xLabels;
  }

  /**
   * Only a missing ChartView is logged; a missing NoDataText just gives "". The two axis-title
   * getters below follow the same pattern.
   */
  public String getNoChartDataPlaceholderText() {
    try {
      return (_data != null) ? _data.getJSONObject("ChartView").optString("NoDataText", "") : "";
    } catch (JSONException e) {
      SharedLoggerManager.mdcError("Error in ChartContentData : ", e);
    }
    return "";
  }

  public String getXAxisTitle() {
    try {
      return (_data != null) ? _data.getJSONObject("ChartView").optString("CategoryAxisTitle", "") : "";
    } catch (JSONException e) {
      SharedLoggerManager.mdcError("Error in ChartContentData : ", e);
    }
    return "";
  }

  public String getYAxisTitle() {
    try {
      return (_data != null) ? _data.getJSONObject("ChartView").optString("ValueAxisTitle", "") : "";
    } catch (JSONException e) {
      SharedLoggerManager.mdcError("Error in ChartContentData : ", e);
    }
    return "";
  }

  // SummaryView functions
  public String getSummaryViewAggregateItemTitle() {
    // Any missing level on the AggregateItem path is logged, and "" is returned.
    String returnValue = "";
    try {
      returnValue =
          _data.getJSONObject("SummaryView").getJSONObject("AggregateItem").optString("Title");
    } catch (Exception e) {
      SharedLoggerManager.mdcError("Error in ChartContentData : ", e);
    }
    return returnValue;
  }

  /**
   * Only checks that the key exists, so an empty SummaryView still counts.
   */
  public boolean isSummaryViewPresent() {
    try {
      if (_data.has("SummaryView")) {
        return true;
      }
    } catch (Exception e) {
      SharedLoggerManager.mdcError("Error in ChartContentData : ", e);
    }
    return false;
  }

  /**
   * Returns one string per series in _chartData, in order, each wrapped in the aggregate item's
   * units. Null or empty input gives an empty list.
   */
  public List<String> getSummaryViewAggregatedItemValues(final List<float[]> _chartData) {
    final List<String> aggregatedViewResult = new ArrayList<>();
    String leadingUnit = "";
    String trailingUnit = "";
    JSONObject metricArray = new JSONObject();
    // If SummaryView, AggregateItem or Value is missing, the exception is logged. The units then
    // stay "" and metricArray stays an empty object, so the sum is used.
    try {
      leadingUnit =
          _data
              .getJSONObject("SummaryView")
              .getJSONObject("AggregateItem")
              .getJSONObject("Value")
              .optString("LeadingUnit", "");
      trailingUnit =
          _data
              .getJSONObject("SummaryView")
              .getJSONObject("AggregateItem")
              .getJSONObject("Value")
              .optString("TrailingUnit", "");
      metricArray =
          _data.getJSONObject("SummaryView").getJSONObject("AggregateItem").getJSONObject("Value");
    } catch (Exception e) {
      SharedLoggerManager.mdcError("Error in ChartContentData : ", e);
    }
    final String METRIC_DEFINED_TO_BE_USED_AS_IS = "METRIC_DEFINED_TO_BE_USED_AS_IS";
    final String SUM = "SUM";
    final String MAX = "MAX";
    final String MIN = "MIN";
    final String AVERAGE = "AVERAGE";
    String valueUsed = "";
    // A Metrics array wins over Function. Function alone picks an aggregate by exact,
    // case-sensitive name, so "average" falls to the default sum. With neither key, SUM is used.
    if (!metricArray.has("Metrics") && metricArray.has("Function")) {
      valueUsed = metricArray.optString("Function");
    } else if (metricArray.has("Metrics")) {
      valueUsed = METRIC_DEFINED_TO_BE_USED_AS_IS;
    } else {
      valueUsed = SUM;
    }
    if (_chartData != null && _chartData.size() > 0) {
      for (int j = 0; j < _chartData.size(); j++) {
        String result = "";
        switch (valueUsed) {
          case AVERAGE:
            result = getAverageOfDataSeries(_chartData.get(j));
            break;
          case METRIC_DEFINED_TO_BE_USED_AS_IS:
            // Takes the j-th precomputed metric string. If Metrics has fewer entries than there
            // are series, the error is logged and only the units are emitted.
            try {
              result = metricArray.optJSONArray("Metrics").getString(j);
            } catch (JSONException e) {
              SharedLoggerManager.mdcError("Error in ChartContentData : ", e);
            }
            break;
          case MAX:
            result = getMaxOfDataSeries(_chartData.get(j));
            break;
          case MIN:
            result = getMinOfDataSeries(_chartData.get(j));
            break;
          case SUM:
          default:
            // Unknown functions fall back to the sum
            result = Float.toString(getSumOfDataSeries(_chartData.get(j)));
            break;
        }
        // For example, LeadingUnit "$", Function "MAX" and series [3,7,5] give "$7.0"; SUM of
        // [1,2,3.5] gives "6.5".
        aggregatedViewResult.add(leadingUnit + result + trailingUnit);
      }
    }
    return aggregatedViewResult;
  }

  /**
   * A missing SummaryView or SelectedItem is logged and gives "", and a null data object also
   * gives "". The two unit getters below read SelectedItem.Value the same way.
   */
  public String getSelectedItemTitle() {
    if (_data != null) {
      String title = "";
      try {
        title = _data.getJSONObject("SummaryView").getJSONObject("SelectedItem").optString("Title");
      } catch (JSONException e) {
        SharedLoggerManager.mdcError("Error in ChartContentData : ", e);
      }
      return title;
    }
    return "";
  }

  public String getSelectedItemLeadingUnit() {
    if (_data != null) {
      String leadingUnit = "";
      try {
        leadingUnit =
            _data
                .getJSONObject("SummaryView")
                .getJSONObject("SelectedItem")
                .getJSONObject("Value")
                .optString("LeadingUnit", "");
      } catch (JSONException e) {
        SharedLoggerManager.mdcError("Error in ChartContentData : ", e);
      }
      return leadingUnit;
    }
    return "";
  }

  public String getSelectedItemTrailingUnit() {
    if (_data != null) {
      String trailingUnit = "";
      try {
        trailingUnit =
            _data
                .getJSONObject("SummaryView")
                .getJSONObject("SelectedItem")
                .getJSONObject("Value")
                .optString("TrailingUnit", "");
      } catch (JSONException e) {
        SharedLoggerManager.mdcError("Error in ChartContentData : ", e);
      }
      return trailingUnit;
    }
    return "";
  }

  /**
   * Gives one string per series, wrapped in the selected item's units. The value is the j-th entry
   * of the Metric array if present, or else the series value at tapPosition, which must be a valid
   * index in every series. Series [[1,2],[5,6]] with tapPosition 1 and LeadingUnit "$" give "$2.0"
   * and "$6.0".
   */
  public List<String> getSelectedItemValues(final List<float[]> _chartData, final int tapPosition) {
    List<String> selectedViewResult = new ArrayList<>();
    String metriceValue = "";
    String leadingUnit =
        _data
            .optJSONObject("SummaryView")
            .optJSONObject("SelectedItem")
            .optJSONObject("Value")
            .optString("LeadingUnit", "");
    String trailingUnit =
        _data
            .optJSONObject("SummaryView")
            .optJSONObject("SelectedItem")
            .optJSONObject("Value")
            .optString("TrailingUnit", "");
    JSONObject metricArray =
        _data.optJSONObject("SummaryView").optJSONObject("SelectedItem").optJSONObject("Value");
    if (_chartData != null) {
      for (int j = 0; j < _chartData.size(); j++) {
        // The selected item uses the key Metric, while the aggregate item uses Metrics.
        if (metricArray.has("Metric")) {
          try {
            metriceValue = metricArray.optJSONArray("Metric").getString(j);
          } catch (Exception e) {
            SharedLoggerManager.mdcError("Error in ChartContentData : ", e);
          }
        } else {
          metriceValue = Float.toString(_chartData.get(j)[tapPosition]);
        }
        selectedViewResult.add(leadingUnit + metriceValue + trailingUnit);
      }
    }
    return selectedViewResult;
  }

  /**
   * A null or empty series sums to 0, which the default branch prints as "0.0".
   */
  private float getSumOfDataSeries(final float[] series) {
    float value = 0;
    if (series != null && series.length > 0) {
      for (int i = 0; i < series.length; i++) {
        value = value + series[i];
      }
    }
    return value;
  }

  /**
   * Returns "" for an empty series instead of dividing by zero; [2,4,9] gives 15/3, printed "5.0".
   */
  private String getAverageOfDataSeries(final float[] series) {
    String value = "";
    if (series != null && series.length > 0) {
      float sum = getSumOfDataSeries(series);
      sum = sum / (float) series.length;
      value = Float.toString(sum);
    }
    return value;
  }

  /**
   * Sorts a clone so the caller's series keeps its order for charting. The first element after
   * sorting is the minimum, and an empty series gives "".
   */
  private String getMinOfDataSeries(final float[] series) {
    String value = "";
    if (series != null && series.length > 0) {
      final float[] sortedArray = series.clone();
      Arrays.sort(sortedArray);
      value = Float.toString(sortedArray[0]);
    }
    return value;
  }

  /**
   * Same approach as the minimum, taking the last element of the sorted clone.
   */
  private String getMaxOfDataSeries(final float[] series) {
    String value = "";
    if (series != null && series.length > 0) {
      final float[] sortedArray = series.clone();
      Arrays.sort(sortedArray);
      value = Float.toString(sortedArray[series.length - 1]);
    }
    return value;
  }

  private static final String METRIC_DEFINED_TO_BE_USED_AS_IS = "METRIC_DEFINED_TO_BE_USED_AS_IS";

  private static final String FUNCTION_SUM = "SUM";

  private static final String FUNCTION_MAX = "MAX";

  private static final String FUNCTION_MIN = "MIN";

  private static final String FUNCTION_AVERAGE = "AVERAGE";
}
