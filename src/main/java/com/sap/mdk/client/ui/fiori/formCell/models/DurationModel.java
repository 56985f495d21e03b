/*
 * Reads a duration picker's minute step, default 5, and its value, default 0, from the form cell's
 * JSON.
 */
package com.sap.mdk.client.ui.fiori.formCell.models;

import com.sap.cloud.mobile.fiori.formcell.FormCell;

import org.json.JSONObject;

public class DurationModel  extends BaseFormCellModel {

    public DurationModel(JSONObject params, IFormCellCallback callback) throws Exception {
        super(params, callback);
    }

    public Integer minuteIntervalue() {
        return _data.optInt("MinuteInterval" , 5);
    }
    public Integer value() {
        return _data.optInt("Value" , 0);
    }

    public FormCell.WidgetType widgetType() {
        return FormCell.WidgetType.DURATION_PICKER;
    }
}
