/*
 * Table model with search. It builds a Search object from the section data and hands
 * search-enabled and persistent-mode queries to it.
 */
package com.sap.mdk.client.ui.fiori.sections.models;

import com.sap.mdk.client.ui.fiori.common.Search;
import com.sap.mdk.client.ui.fiori.sections.ISearchable;
import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;

import org.json.JSONObject;

public class BaseTableSearchModel extends BaseTableModel implements ISearchable {
    private Search _search;
    public BaseTableSearchModel(JSONObject data, ISectionCallback callback) throws Exception {
        super(data, callback);
        // Built only from the data given at construction. The inherited redraw does not rebuild
        // it, so search settings keep their initial values.
        _search = new Search(data);
    }

    @Override
    public Search getSearch() {
        return _search;
    }

    @Override
    public boolean isSearchEnabled() {
        return _search.isSearchEnabled();
    }

    @Override
    public boolean isPersistentSearchMode() {
        return _search.isPersistentSearchMode();
    }

    /**
     * Changes in list picker search visibility are ignored for this model.
     */
    @Override
    public void listPickerSearchViewChanged(Boolean searchViewVisible) {
        // Nothing to do here
    }
}
