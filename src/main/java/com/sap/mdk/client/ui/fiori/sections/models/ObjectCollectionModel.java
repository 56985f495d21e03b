/*
 * Object collection section model that chooses its layout by whether extensions are used and
 * exposes the extension size settings. Every property reads the section JSON on each call.
 */
package com.sap.mdk.client.ui.fiori.sections.models;

import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;
import com.sap.mdk.client.ui.fiori.sections.SectionType;

import org.json.JSONObject;

public class ObjectCollectionModel extends BaseModel {

    private LayoutModel _layout;

    public ObjectCollectionModel(JSONObject data, ISectionCallback callback) throws Exception {
        super(data, callback);
       // Reads _data, which must already be set by the base constructor.
       if (usesExtensions()) {
            // With extensions: two columns, spacing 12 and top spacing, but no divider.
            _layout = new LayoutModel(data, 2, 12, true);
        } else {
            // Without extensions: two columns with a divider and spacing 0.
            _layout = new LayoutModel(data, 2, true);
        }
    }

    // / Overrides
    
    @Override
    public LayoutModel getLayout() {
        return _layout;
    }
    
    // / Properties
    
    @Override
    public boolean usesExtensions() {
        return _data.optBoolean("Uses_Extensions",false);
    }

    public int extensionMaxWidth() {
        // 0 when Extension_MaxWidth is absent; extensionHeight uses the same default.
        return _data.optInt("Extension_MaxWidth", 0);
    }

    public int extensionHeight() {
        return _data.optInt("Extension_Height", 0);
    }

    public String extensionRatio() {
        return (_data.optString("Extension_Ratio", ""));
    }

    // / BaseModel Overrides
    
    @Override
    public SectionType sectionType() {
        return SectionType.OBJECT_COLLECTION;
    }

    public boolean isFullPageList() {
        // False when isFullPageList is absent.
        return _data.optBoolean("isFullPageList");
    }
}
