/*
 * Object table section model with a one-column, divider layout. It forwards indicator calls to its
 * view. Indicator requests have an effect only when the current view is an ObjectTableSection.
 */
package com.sap.mdk.client.ui.fiori.sections.models;

import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;
import com.sap.mdk.client.ui.fiori.sections.SectionType;
import com.sap.mdk.client.ui.fiori.sections.views.ObjectTableSection;

import org.json.JSONObject;

public class ObjectTableModel extends BaseTableSearchModel {

    private LayoutModel _layout;

    public ObjectTableModel(JSONObject data, ISectionCallback callback) throws Exception {
        super(data, callback);
        // One column by default, with a divider.
        _layout = new LayoutModel(data, 1, true);
    }

    /* Overrides */

    @Override
    public LayoutModel getLayout() {
        return _layout;
    }

    @Override
    public SectionType sectionType() {
        return SectionType.OBJECT_TABLE;
    }

    @Override
    public void setIndicatorState(JSONObject indicatorState) {
        // Any other view type, or no view, drops the request without error.
        if (getView() instanceof ObjectTableSection) {
            ObjectTableSection section = (ObjectTableSection)getView();
            section.setIndicatorState(indicatorState);
        }
    }

    @Override
    public void refreshIndicators() {
        // As with setIndicatorState, nothing happens unless the view is an ObjectTableSection.
        if (getView() instanceof ObjectTableSection) {
            ObjectTableSection section = (ObjectTableSection)getView();
            section.refreshIndicators();
        }
    }
}
