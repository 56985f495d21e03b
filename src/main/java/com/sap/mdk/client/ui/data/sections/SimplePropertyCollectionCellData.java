/*
 * Wraps a simple property collection cell's JSON and exposes its key name, value, accessory type,
 * styles and selection-style flag. It reads the same keys, with the same defaults, as the matching
 * accessors of ImageCollectionCellData.
 */
package com.sap.mdk.client.ui.data.sections;

import com.sap.mdk.client.ui.data.BaseData;
import com.sap.mdk.client.ui.fiori.sections.models.AccessoryType;

import org.json.JSONObject;

public class SimplePropertyCollectionCellData extends BaseData {

    /**
     * The constructor.
     *
     * @param data in JSON data
     */
    public SimplePropertyCollectionCellData(final JSONObject data) {
        super(data);
    }
    
    public String keyName() {
        return getData().optString("keyName");
    }

    public String value() {
        return getData().optString("value");
    }

    public AccessoryType accessoryType() {
        return new AccessoryType(getData().optString("accessoryType","none"));
    }

    public JSONObject styles() {
        // Null when "Styles" is absent or not an object.
        return getData().optJSONObject("Styles");
    }

    public boolean disableSelectionStyle() {
        return getData().optBoolean("disableSelectionStyle", false);
    }
}
