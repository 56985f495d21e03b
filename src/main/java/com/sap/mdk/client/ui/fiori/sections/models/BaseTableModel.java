/*
 * Abstract base for table sections. It passes layout redraws on only when the attached view is a
 * BaseTableSection and does nothing otherwise. It reads the full-page-list flag, which is false
 * when absent.
 */
package com.sap.mdk.client.ui.fiori.sections.models;

import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;
import com.sap.mdk.client.ui.fiori.sections.views.BaseTableSection;

import org.json.JSONObject;

public abstract class BaseTableModel extends BaseModel {
    public BaseTableModel(JSONObject data, ISectionCallback callback) throws Exception {
        super(data, callback);
    }

    @Override
    public void redrawLayout() {
        if (getView() instanceof BaseTableSection)
            ((BaseTableSection)getView()).redrawLayout();
    }

    public boolean isFullPageList() {
        return _data.optBoolean("isFullPageList");
    }
}
