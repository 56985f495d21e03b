/*
 * Model for an extension section. Beyond the base data, it adds a height read from "Height".
 */
package com.sap.mdk.client.ui.fiori.sections.models;

import android.view.ViewGroup.LayoutParams;

import com.sap.mdk.client.ui.common.LayoutUtil;
import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;
import com.sap.mdk.client.ui.fiori.sections.SectionType;

import org.json.JSONObject;

public class ExtensionSectionModel extends BaseModel {
    public ExtensionSectionModel(JSONObject data, ISectionCallback callback) throws Exception {
        super(data, callback);
    }

    /**
     * Positive values are treated as dp and converted to pixels, so 100 becomes dpToPixel(100).
     * Zero and negative values, including the WRAP_CONTENT default when the key is absent, are
     * returned unchanged as layout constants.
     */
    public int height() {
        int height = _data.optInt("Height", LayoutParams.WRAP_CONTENT);
        return height > 0 ? LayoutUtil.getInstance().dpToPixel(height) : height;
    }

    public SectionType sectionType() {
        return SectionType.EXTENSION;
    }
}
