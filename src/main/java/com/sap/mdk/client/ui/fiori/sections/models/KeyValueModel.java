/*
 * Key-value section model that rebuilds its items array and layout together in the constructor and
 * on each redraw. The layout defaults to two columns without a divider.
 */
package com.sap.mdk.client.ui.fiori.sections.models;

import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;
import com.sap.mdk.client.ui.fiori.sections.SectionType;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeyValueModel extends BaseModel {

    private JSONArray _items;
    private LayoutModel _layout;

    public KeyValueModel(JSONObject data, ISectionCallback callback) throws Exception {
        super(data, callback);
        setItemsAndLayout(data);
    }

    /* Overrides */

    @Override
    public LayoutModel getLayout() {
        return _layout;
    }

    public JSONObject getItem(int index) {
        // Returns null for an out-of-range index or a non-object entry; callers should stay below
        // maxItemCount.
        return _items.optJSONObject(index);
    }

    private void setItemsAndLayout(JSONObject data) {
        // A new LayoutModel is built each time, so it reads the data passed to the latest redraw.
        _layout = new LayoutModel(data, 2);
        _items = data.optJSONArray("items");
    }


    @Override
    public int maxItemCount() {
        // Zero when the data has no items array.
        return _items != null ? _items.length() : 0;
    }

    @Override
    public SectionType sectionType() {
        return SectionType.KEY_VALUE;
    }

    @Override
    public void redraw(JSONObject data) {
        setItemsAndLayout(data);
        super.redraw(data);
    }
}
