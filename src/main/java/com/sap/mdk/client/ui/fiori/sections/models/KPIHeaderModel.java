/*
 * KPI header section model that reads its KPI entries and optional styles from the section's items
 * object. KPIItems is read as a string and parsed into a JSONArray. redraw refreshes only the KPI
 * entries; styles keep the values read at construction.
 */
package com.sap.mdk.client.ui.fiori.sections.models;

import com.sap.mdk.client.foundation.SharedLoggerManager;
import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;
import com.sap.mdk.client.ui.fiori.sections.SectionType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KPIHeaderModel extends BaseModel {
    private JSONArray _kpiItems;
    private JSONObject _styles = null;

    public KPIHeaderModel(JSONObject data, ISectionCallback callback) throws Exception {
        super(data, callback);
        // Throws when KPIItems is absent, and that exception propagates out of the constructor.
        setItems(data.optJSONObject("items"));
        setStyles(data.optJSONObject("items"));
    }
    public JSONObject getStyles() {
        return _styles;
    }

    public String getStyle(String key) {
        // Null when no Styles object was found or the key is missing.
        return _styles != null ? _styles.optString(key, null) : null;
    }

    /* Overrides */

    @Override
    public SectionType sectionType() {
        return SectionType.KPI_HEADER;
    }

    @Override
    public void redraw(JSONObject data) {
        // A failed read is logged and the earlier _kpiItems is kept, because the new array is
        // built before the field is assigned.
        try {
            setItems(data.optJSONObject("items"));
        } catch (Exception ex) {
            SharedLoggerManager.mdcError("KPIHeaderModel: Can't redraw without items.", ex);
        }
        super.redraw(data);
    }

    private void setItems(JSONObject data) throws Exception {
        // getString throws for a missing key, and the JSONArray constructor throws when the text
        // is not a JSON array.
        _kpiItems = new JSONArray(data.getString("KPIItems"));
    }

    private void setStyles(JSONObject data) throws Exception {
        _styles = data.optJSONObject("Styles");
    }


    public int size() {
        return this._kpiItems.length();
    }

    public JSONObject getKpiItem(int index) {
        try {
            // An out-of-range index or a non-object entry is logged and returns null.
            return _kpiItems.getJSONObject(index);
        } catch (JSONException e) {
            SharedLoggerManager.mdcError("Can't get kpiItem: ", e);
            return null;
        }
    }

}
