/*
 * Model for a button section. It keeps the items array and a LayoutModel built from the section
 * data, and rebuilds both on each redraw before the base class stores the data and redraws the
 * view.
 */
package com.sap.mdk.client.ui.fiori.sections.models;

import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;
import com.sap.mdk.client.ui.fiori.sections.SectionType;

import org.json.JSONArray;
import org.json.JSONObject;

public class ButtonSectionModel extends BaseModel {
    private LayoutModel _layout;
    private JSONArray _items;

    public ButtonSectionModel(JSONObject data, ISectionCallback callback) throws Exception{
        super(data, callback);
        setItemsAndLayout(data);
    }

    @Override
    public LayoutModel getLayout() {
        return _layout;
    }

    public JSONObject getItem(int index) {
        return _items.optJSONObject(index);
    }

    private void setItemsAndLayout(JSONObject data) {
        _layout = new LayoutModel(data, 1);
        // optJSONArray gives null when "items" is missing or not an array. Both maxItemCount and
        // getItem need it to be an array.
        _items = data.optJSONArray("items");
    }

    /**
     * The count comes from the length of the items array, not from the "maxItemCount" key the base
     * class reads.
     */
    @Override
    public int maxItemCount() {
        return _items.length();
    }

    @Override
    public void redraw(JSONObject data) {
        setItemsAndLayout(data);
        super.redraw(data);
    }

    @Override
    public SectionType sectionType() {
        return SectionType.BUTTON_SECTION;
    }
}
