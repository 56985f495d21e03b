/*
 * Wraps an image collection cell's JSON and exposes its key, value, texts, image, accessory and
 * style settings through read-only accessors with defaults.
 */
package com.sap.mdk.client.ui.data.sections;

import com.sap.mdk.client.ui.data.BaseData;
import com.sap.mdk.client.ui.fiori.sections.models.AccessoryType;

import org.json.JSONObject;

public class ImageCollectionCellData extends BaseData {

    /**
     * The constructor.
     *
     * @param data in JSON data
     */
    public ImageCollectionCellData(final JSONObject data) {
        super(data);
    }
    
    public String keyName() {
        // optString without a fallback returns an empty string for a missing key.
        return getData().optString("keyName");
    }

    public String value() {
        return getData().optString("value");
    }

    public AccessoryType accessoryType() {
        // A missing accessory type becomes "none" before it is wrapped.
        return new AccessoryType(getData().optString("accessoryType","none"));
    }

    public JSONObject styles() {
        // Null when "Styles" is absent or is not a JSON object.
        return getData().optJSONObject("Styles");
    }

    public boolean disableSelectionStyle() {
        return getData().optBoolean("disableSelectionStyle", false);
    }
    
    public boolean hasDetailImage() {
        // Both checks are needed: "image": "" exists but still yields false.
        return getData().has("image") && !detailImage().isEmpty();
    }

    public String detailImage() {
        return getData().optString("image");
    }

    public String title() {
        return getData().optString("title");
    }
    
    public String subtitle() {
        return getData().optString("subtitle");
    }

    public String attribute() {
        return getData().optString("attribute");
    }
    
    public boolean imageIsCircular() {
        // Parses the value's string form, so a JSON true or "TRUE" gives true, and a missing key
        // or any other text gives false.
        return Boolean.parseBoolean(getData().optString("imageIsCircular"));
    }
}
