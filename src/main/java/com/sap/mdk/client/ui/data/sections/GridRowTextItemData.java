/*
 * Reads a grid-row text item's settings from its JSON definition and returns fixed defaults for
 * keys that are absent. Through IGridRowItemData it reports itself as a text item, so callers can
 * tell it apart from image items.
 */
package com.sap.mdk.client.ui.data.sections;

import com.sap.mdk.client.ui.data.BaseData;

import org.json.JSONObject;

public class GridRowTextItemData extends BaseData implements IGridRowItemData {

    /**
     * The constructor. Creates a {@link GridRowTextItemData} from given JSON object
     *
     * @param data in JSON data
     * */
    public GridRowTextItemData(final JSONObject data) {
        super(data);
    }

    @Override
    public GridRowItemType type() {
        return GridRowItemType.TEXT_ITEM;
    }

    public String lineBreakMode() {
        // Falls back to "truncatingTail" when the key is absent.
        return getData().optString("lineBreakMode", "truncatingTail");
    }

    public int numberOfLines() {
        // Falls back to one line when the key is absent or not numeric.
        return getData().optInt("numberOfLines", 1);
    }

    @Override
    public String style() {
        // Returns null when absent, so callers must handle a missing style.
        return getData().optString("style", null);
    }

    public String text() {
        return getData().optString("text", null);
    }

    public String textAlignment() {
        // Falls back to "left" alignment.
        return getData().optString("textAlignment", "left");
    }

    @Override
    public String bindTo() {
        // Null when absent, like style and text.
        return getData().optString("bindTo", null);
    }
}
