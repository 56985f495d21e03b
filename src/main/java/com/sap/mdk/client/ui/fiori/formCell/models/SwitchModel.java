/*
 * Exposes an on/off form cell whose state is the Value key of its JSON data, defaulting to false
 * when absent or not readable as a boolean.
 */
package com.sap.mdk.client.ui.fiori.formCell.models;

import com.sap.cloud.mobile.fiori.formcell.FormCell;

import org.json.JSONObject;

public class SwitchModel extends BaseFormCellModel {
    public SwitchModel(JSONObject data, IFormCellCallback callback) throws Exception {
        super(data, callback);
    }

    public Boolean value() {
        return _data.optBoolean("Value", false);
    }

    @Override
    public FormCell.WidgetType widgetType() {
        return FormCell.WidgetType.SWITCH;
    }
}
