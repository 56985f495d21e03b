/*
 * Holds a KPI list item's caption, icon and progress settings, and parses its MetricItems array
 * once at construction. Callers use metricItemsArrayLength to bound a loop, fetch each entry with
 * getMetricItem and pass it to the unit and value helpers. Those helpers accept null, so a failed
 * lookup yields empty units and a null value instead of an exception.
 */
package com.sap.mdk.client.ui.data.sections;

import com.sap.mdk.client.foundation.SharedLoggerManager;
import com.sap.mdk.client.ui.data.BaseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the Data for MetricItems embedded within KPI ListItems.
 */
public class KPIItemData extends BaseData {
    /**
     * Stays null when data was null or MetricItems could not be parsed as an array.
     */
    private JSONArray _metricItems;
    
    /**
     * The constructor.
     *
     * @param data in JSON data
     */
    public KPIItemData(final JSONObject data) {
        super(data);
        setMetricItems(data);
    }
            
    /**
     * Get the metric items information from the definition
     * 
     * @param data in JSON data
     */
    private void setMetricItems(final JSONObject data) {
        if (data != null) {
            try {
                // A missing key gives an empty string, which the JSONArray parser rejects. The
                // error is logged and the array stays null. An actual array is turned to text here
                // and parsed again.
                _metricItems = new JSONArray(data.optString("MetricItems"));
            } catch (final JSONException e) {
                SharedLoggerManager.mdcError("KPIItemData.setMetricItems: JsonArray could not be formed.", e);
            }
        }
    }               

    public String captionLabel() {
        return getData().optString("CaptionLabel", "");
    }            

    public String getIcon() {
        return getData().optString("Icon", "");
    }

    public boolean showProgress() {
        return getData().optBoolean("ShowProgress", false);
    }
    
    public double progress() {
        return getData().optDouble("Progress", 0);
    }
    
    public int metricItemsArrayLength() {
    	// Returns 0 when parsing failed, so loops over the items simply do nothing.
    	return _metricItems != null ? _metricItems.length() : 0;
    }
    
    public JSONObject getMetricItem(int index) {
    	JSONObject item = null;
    	
    	try {
    		// An index out of range or a non-object entry throws; it is logged and null is
    		// returned.
    		item = _metricItems != null ? _metricItems.getJSONObject(index) : null;
    	} catch (final JSONException e) {
    		SharedLoggerManager.mdcError("KPIItemData.getMetricItem: Value at position does not exist", e);
    	}
    	
    	return item;
    }
    public boolean hasIcon() {
        // True only when the key exists and its value is not empty.
        return getData().has("Icon") && !getIcon().isEmpty();
    }         
      
    public String getLeadingUnit(JSONObject metricItem) {
    	// Units default to an empty string, but the metric value defaults to null.
    	return metricItem != null ? metricItem.optString("LeadingUnit", "") : "";
    }
    
    public String getMetricValue(JSONObject metricItem) {
    	return metricItem != null ? metricItem.optString("Value", null) : null;
    }
    
    public String getTrailingUnit(JSONObject metricItem) {
    	return metricItem != null ? metricItem.optString("TrailingUnit", "") : "";
    }                            
}
