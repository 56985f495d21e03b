package com.sap.mdk.client.ui.data.sections;

import com.sap.mdk.client.ui.data.BaseData;

import org.json.JSONObject;

public class KeyValueCellData extends BaseData {

    /**
     * Used when the link colour is missing or empty.
     */
    private static final String DEFAULT_LINK_COLOUR = "#0A6ED1";
    /**
     * The position of the item in the collection
     */
    private int _position;

    /**
     * The constructor. Creates a {@link KeyValueCellData} from given JSON object
     *
     * @param data in JSON data
     * **/
    public KeyValueCellData(final JSONObject data, final int position) {
        // The position is fixed when the cell is built. It is not read from the JSON.
        super(data);
        _position = position;
    }

    public String key() {
        return getData().optString("key");
    }

    public String value() {
        return getData().optString("value");
    }

    public String onPress() {
        return getData().optString("onPress", null);
    }

    /**
     * An empty string here means the default colour is used, the same as a missing key.
     */
    public String linkColor() {
        final String cellLinkColor = getData().optString("linkColor");
        return cellLinkColor.isEmpty() ? DEFAULT_LINK_COLOUR : cellLinkColor;
    }

    public int position() {
        return _position;
    }
}
