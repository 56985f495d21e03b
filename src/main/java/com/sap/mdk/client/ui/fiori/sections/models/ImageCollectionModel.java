/*
 * Image collection section model that keeps the section's items array and re-reads it on every
 * redraw before the base redraw runs. The item count and item lookup both come from that array.
 */
package com.sap.mdk.client.ui.fiori.sections.models;

import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;
import com.sap.mdk.client.ui.fiori.sections.SectionType;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageCollectionModel extends BaseModel {
    private JSONArray _items;

    public ImageCollectionModel(JSONObject data, ISectionCallback callback) throws Exception {
        super(data, callback);
        setItems(data);
    }

    /* Overrides */

    @Override
    public SectionType sectionType() {
        return SectionType.IMAGE_COLLECTION;
    }

    @Override
    public void redraw(JSONObject data) {
        setItems(data);
        super.redraw(data);
    }

    private void setItems(JSONObject data) {
        // Null when the data has no items array; maxItemCount then reports 0.
        _items = data.optJSONArray("items");
    }

    /* Properties */

    @Override
    public String getLayoutType() {
        // Returns an empty string when layoutType is absent.
        return _data.optString("layoutType");
    }

    public JSONObject getItem(int index) {
        // Returns null for an out-of-range index or a non-object entry. Needs an items array, so
        // callers should stay below maxItemCount.
        return _items.optJSONObject(index);
    }

    /* DataModel Component */

    @Override
    public int maxItemCount() {
        return _items != null ? _items.length() : 0;
    }

}
