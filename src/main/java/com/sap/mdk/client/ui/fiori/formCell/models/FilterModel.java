/*
 * Choice model for filter cells: labels come from "FilterItems" and selections from the "Value"
 * array of indices. With "AllowMultipleSelection" set it reports the FILTER widget, otherwise a
 * choice control; values() returns every selected index and value() only the first.
 */
package com.sap.mdk.client.ui.fiori.formCell.models;

import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.mdk.client.ui.common.JSONConverter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterModel extends ChoiceBaseModel {


    public FilterModel(JSONObject params, IFormCellCallback callback) throws Exception {
        super(params, callback);
    }

    @Override
    public String[] items() {

        // A missing "FilterItems" array yields an empty label array.
        JSONArray array = _data.optJSONArray("FilterItems");

        String[] stringArray = new String[0];
        if (array != null)
        {
            stringArray = JSONConverter.JSONArrayToStringArray(array);
        }
        return stringArray;
    }

    @Override
    public Integer value() {

        List<Integer> selectedValues = new ArrayList<>();
        JSONArray array = _data.optJSONArray("Value");
        // -1 means no selection: returned when "Value" is missing or empty, or its first element
        // is not a number. Example: Value [2, 5] returns 2.
        int value = -1;
        if (array != null)
        {
            value = array.optInt(0, -1);
        }
        return value;
    }

    @Override
    public FormCell.WidgetType widgetType() {
        if (allowsMultipleSelection())
        {
            return FormCell.WidgetType.FILTER;
        }
        return FormCell.WidgetType.CHOICE_CONTROL;
    }

    @Override
    public boolean allowsEmptySelection() {
        // Unlike the base, which defaults to true, a missing flag here means an empty selection is
        // not allowed.
        return _data.optBoolean("AllowEmptySelection" , false);
    }

    public boolean allowsMultipleSelection() { return _data.optBoolean("AllowMultipleSelection" , false); }

    public List<Integer> values() {

        List<Integer> selectedValues = new ArrayList<>();
        // Converts the whole "Value" array, so [2, 5] gives [2, 5]; a missing array gives an empty
        // list.
        JSONArray array = _data.optJSONArray("Value");
        if (array != null) {
            int[] values = JSONConverter.JSONArrayToIntArray(array);
            for (int value : values) {
                selectedValues.add(value);
            }
        }

        return selectedValues;
    }
}
