/*
 * Reads footer settings from the section JSON, with defaults: no footer, an empty title and label,
 * and style "title". BaseModel keeps a single instance and calls setData on each footerModel
 * access, so these reads use the latest data passed in.
 */
package com.sap.mdk.client.ui.fiori.sections.models;

import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;

import org.json.JSONObject;

public class FooterModel {
    protected JSONObject _data;
    private ISectionCallback _callback;

    public FooterModel(JSONObject data, ISectionCallback callback) {
        _callback = callback;
        setData(data);
    }

    public ISectionCallback getCallback() {
        return _callback;
    }

    public void setData(JSONObject data) {
        this._data = data;
    }

    public boolean usesFooter() {
        return _data.optBoolean("usesFooter", false);
    }

    public String footerTitle() {
        return _data.optString("footerTitle", "");
    }

    public String footerStyle() {
        return _data.optString("footerStyle", "title");
    }

    public String footerAttributeLabel() {
        return _data.optString("footerAttributeLabel", "");
    }
}
