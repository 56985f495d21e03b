/*
 * Simple property section model that rebuilds its items array and layout on construction and on
 * every redraw. The layout defaults to two columns with a divider, and the item count is the
 * length of the items array.
 */
package com.sap.mdk.client.ui.fiori.sections.models;

import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;
import com.sap.mdk.client.ui.fiori.sections.SectionType;

import org.json.JSONArray;
import org.json.JSONObject;

public class SimplePropertySectionModel extends BaseModel {

    private JSONArray _items;
    private LayoutModel _layout;

    public SimplePropertySectionModel(JSONObject data, ISectionCallback callback) throws Exception {
        super(data, callback);
        setItemsAndLayout(data);
    }

    /* Overrides */

    @Override
    public void redraw(JSONObject data) {
        setItemsAndLayout(data);
        super.redraw(data);
    }

    private void setItemsAndLayout(JSONObject data) {
        // A new LayoutModel is built each time, so it reads the data passed to the latest redraw.
        _layout = new LayoutModel(data, 2, true);
        _items = data.optJSONArray("items");
    }

    @Override
    public LayoutModel getLayout() {
        return _layout;
    }

    public JSONObject getItem(int position) {
        // Returns null for an out-of-range position or a non-object entry; callers should stay
        // below maxItemCount.
        return _items.optJSONObject(position);
    }

    @Override
    public SectionType sectionType() {
        return SectionType.SIMPLE_PROPERTY;
    }

    @Override
    public int maxItemCount() {
        // Zero when the data has no items array.
        return _items != null ? _items.length() : 0;
    }
}
