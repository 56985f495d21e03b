/*
 * Wraps a section header's JSON and reads its flag and title on each call, so setData changes what
 * later calls return.
 */
package com.sap.mdk.client.ui.fiori.sections.models;

import org.json.JSONObject;

public class HeaderModel {

    protected JSONObject _data;

    public HeaderModel(JSONObject header) {
        setData(header);
    }

    public void setData(JSONObject header) {
        _data = header;
    }

    public boolean usesHeader() {
       // Defaults to false when the key is absent.
       return _data.optBoolean("usesHeader", false);
    }

    public String headerTitle() {
      return _data.optString("headerTitle", "");
    }
}
