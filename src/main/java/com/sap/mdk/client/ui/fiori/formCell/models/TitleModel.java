/*
 * Describes a title form cell shown as a simple cell, reading its text and placeholder from the
 * Value and PlaceHolder keys with empty-string defaults.
 */
package com.sap.mdk.client.ui.fiori.formCell.models;

import com.sap.cloud.mobile.fiori.formcell.FormCell;

import org.json.JSONObject;

public class TitleModel extends BaseFormCellModel {

    public TitleModel(JSONObject data, IFormCellCallback callback) throws Exception {
        super(data, callback);
    }

    @Override
    public void notifyCallback(Object value) {
        super.notifyCallback(value);
    }

    @Override
    public FormCell.WidgetType widgetType() {
        return FormCell.WidgetType.SIMPLE_CELL;
    }

    public String placeHolder() {
        return _data.optString("PlaceHolder", "");
    }

    public String value() {
        return _data.optString("Value", "");
    }
}
