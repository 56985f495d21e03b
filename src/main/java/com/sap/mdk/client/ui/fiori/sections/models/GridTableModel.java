/*
 * Grid table section model that adds an optional header grid row and a one-column layout with a
 * divider to the base table model. The header row is shown only when the section header is enabled
 * and headerGrid data was present at construction.
 */
package com.sap.mdk.client.ui.fiori.sections.models;

import com.sap.mdk.client.ui.data.sections.GridRowData;
import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;
import com.sap.mdk.client.ui.fiori.sections.SectionType;

import org.json.JSONObject;

public class GridTableModel extends BaseTableModel {

    private GridRowData _headerData;
    private LayoutModel _layout;

    public GridTableModel(JSONObject data, ISectionCallback callback) throws Exception {
        super(data, callback);
        // Without headerGrid the header data stays null and usesGridHeader reports false.
        if (_data.has("headerGrid")) {
            _headerData = new GridRowData(_data.optJSONObject("headerGrid"));
        } else {
            _headerData = null;
        }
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
        return SectionType.GRID_TABLE;
    }

    public boolean usesGridHeader() {
        // Both conditions must hold; the header flag alone is not enough without headerGrid data.
        return headerModel().usesHeader() && _headerData != null;
    }

    public GridRowData getHeaderData() {
        return _headerData;
    }
}
