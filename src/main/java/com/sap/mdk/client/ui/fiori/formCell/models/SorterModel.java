/*
 * Supplies a sorter choice cell's options from the SortByItems array and its selected index from
 * the first entry of the Value array.
 */
package com.sap.mdk.client.ui.fiori.formCell.models;

import com.sap.mdk.client.ui.common.JSONConverter;

import org.json.JSONArray;
import org.json.JSONObject;

public class SorterModel extends ChoiceBaseModel {
    public SorterModel(JSONObject data, IFormCellCallback callback) throws Exception {
        super(data, callback);
    }

    @Override
    public String[] items() {
        JSONArray array = _data.optJSONArray("SortByItems");
        return (array != null) ? JSONConverter.JSONArrayToStringArray(array) : new String[0];
    }

    @Override
    public Integer value() {
        JSONArray arr = _data.optJSONArray("Value");
        // A missing Value array, or a first entry that cannot be read as an integer, both give -1.
        return (arr != null) ? arr.optInt(0, -1) : -1;
    }
}
