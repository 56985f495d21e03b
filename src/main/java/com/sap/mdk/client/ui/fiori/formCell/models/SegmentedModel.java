package com.sap.mdk.client.ui.fiori.formCell.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The form cell model of the segmented control.
 */
public class SegmentedModel extends ChoiceBaseModel {
    private ArrayList<String> _items;

    public SegmentedModel(JSONObject data, IFormCellCallback callback) throws Exception {
        super(data, callback);
    }

    @Override
    public void initialize(JSONObject data) throws Exception {
        super.initialize(data);
        _initializeItems();
    }

    /**
     * Returns the current active segment
     *
     * @return The current active segment
     */
    public Integer value() {
        // -1 when "Value" is missing, so no segment is active.
        return _data.optInt("Value", -1);
    }

    /**
     * Returns the text of the segmented items
     *
     * @return The text items
     */
    public String[] items() {
        // Returns a new array on each call.
        return _items.toArray(new String[_items.size()]);
    }

    /**
     * Rebuilt on each initialize, in "Segments" order. optString turns a non-string entry into its
     * text.
     */
    private void _initializeItems() {
        _items = new ArrayList<>();
        JSONArray itemsData = _data.optJSONArray("Segments");
        if (itemsData != null) {
            for (int i = 0; i < itemsData.length(); i++) {
                String text = itemsData.optString(i);
                _items.add(text);
            }
        }
    }

}
