/*
 * The contract each section view implements, so its owner can initialize it with a model, redraw
 * it and forward reload, indicator, separator and configuration-change requests.
 */
package com.sap.mdk.client.ui.fiori.sections.views;

import com.sap.mdk.client.ui.fiori.sections.models.BaseModel;

import org.json.JSONObject;

public interface ISectionView {
    public void initialize(BaseModel model);
    public void redraw(JSONObject parameters);
    public void updateProgressBar();
    public void setIndicatorState(JSONObject pageMetadata);
    public void refreshIndicators();
    public void reloadData(int startIndex);
    public void reloadRow(int index);
    public void hideSeparator();
    public void updateLayoutForConfigChange();
}
