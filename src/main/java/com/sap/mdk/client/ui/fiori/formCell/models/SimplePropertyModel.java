/*
 * Reads a simple text-entry form cell's settings from its JSON data and turns string keys into
 * widget, secondary-action and Android input-type values. Each accessor reads _data again on every
 * call with a fallback default, so a missing key never throws.
 */
package com.sap.mdk.client.ui.fiori.formCell.models;

import android.text.InputType;

import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.cloud.mobile.fiori.formcell.SimplePropertyFormCell;

import org.json.JSONObject;

public class SimplePropertyModel extends BaseFormCellModel {
    public SimplePropertyModel(JSONObject data, IFormCellCallback callback) throws Exception {
        super(data, callback);
    }

    @Override
    public FormCell.WidgetType widgetType() {
        return FormCell.WidgetType.SIMPLE_CELL;
    }

    public String value() {
        return _data.optString("Value", "");
    }

    public String placeHolder() {
        return _data.optString("PlaceHolder", "");
    }

    /**
     * "Barcode" enables a barcode secondary action; "None", a missing key or any other string all
     * give NONE.
     */
    public SimplePropertyFormCell.SecondaryActionType alternateInput() {
        String alternateInput = _data.optString("AlternateInput", "None");
        switch(alternateInput) {
            case "Barcode":
                return SimplePropertyFormCell.SecondaryActionType.BARCODE;
            case "None":
                return SimplePropertyFormCell.SecondaryActionType.NONE;
            default:
                return SimplePropertyFormCell.SecondaryActionType.NONE;
        }
    }

    /**
     * Maps KeyboardType to Android InputType bits; for example "Number" combines the number class
     * with the signed and decimal flags so "-3.5" can be typed, and an unknown or missing value
     * falls back to plain text.
     */
    public int inputType() {
        String keyboardType = _data.optString("KeyboardType", "Default");
        switch (keyboardType) {
            case "Number":
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            case "Default":
                return InputType.TYPE_CLASS_TEXT;
            case "Phone":
                return InputType.TYPE_CLASS_PHONE;
            case "Email":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case "Url":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
            case "DateTime":
                return InputType.TYPE_NULL;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }
}
