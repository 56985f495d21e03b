/*
 * Reads a button cell's title, text alignment and selection-style flag from its JSON state; absent
 * keys give "", "center" and false.
 */
package com.sap.mdk.client.ui.data.sections;

import com.sap.mdk.client.ui.data.BaseData;

import org.json.JSONObject;

public class ButtonCellData extends BaseData {

  public ButtonCellData(JSONObject data) {
    super(data);
  }

  public String title() {
    return getData().optString("Title");
  }

  public String textAlignment() {
    return getData().optString("TextAlignment", "center");
  }

  public boolean disableSelectionStyle() {
    return getData().optBoolean("disableSelectionStyle", false);
  }
}
