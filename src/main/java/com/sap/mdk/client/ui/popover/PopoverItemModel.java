/*
 * Holds one popover row parsed from a JSON item: title, enabled and visible flags, an optional
 * icon drawable, and the onPress string returned when the row is tapped. The id is the item's
 * index in the source array, which stays stable after hidden items are filtered out.
 */
package com.sap.mdk.client.ui.popover;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.sap.mdk.client.ui.common.ImageUtil;

import org.json.JSONObject;

public class PopoverItemModel {
    private Drawable _icon;
    private String _title;
    private boolean _isEnabled;
    private boolean _isVisible;
    private int _id;
    private String _onPress;

    public PopoverItemModel(int id, JSONObject jo, Context context) {
        _id = id;

        // A null jo leaves title, icon and onPress null and both flags false.
        if (jo != null) {
            _title = jo.optString("title");
            _isEnabled = jo.optBoolean("enabled", true);  //default value is true
            _isVisible = jo.optBoolean("visible", true);  //default value is true
            String filePath = jo.optString("icon");
            // An empty icon path skips loading, so the row gets a null icon and the adapter hides
            // its ImageView.
            _icon = filePath.isEmpty() ? null : ImageUtil.stringToBitmapDrawable(filePath, context);
            _onPress = jo.optString("onPress");
        }
    }

    public Drawable getIcon() {
        return _icon;
    }

    public String getTitle() {
        return _title;
    }

    public boolean isEnabled() {
        return _isEnabled;
    }

    public boolean isVisible() {
        return _isVisible;
    }

    public long getId() {
        return _id;
    }

    public String getOnPress() {
        return _onPress;
    }


}
