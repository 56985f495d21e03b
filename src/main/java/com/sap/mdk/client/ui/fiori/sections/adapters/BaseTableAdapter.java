package com.sap.mdk.client.ui.fiori.sections.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;

/**
 * Base of the paged table adapters (object, contact and grid rows).
 */
public abstract class BaseTableAdapter extends BaseCollectionSectionAdapter {

    public BaseTableAdapter(int initialItemCount, ISectionCallback callback) {
        super(initialItemCount, callback);
    }

    /**
     * Lays the table's rows out again after the section was asked to redraw its layout; rows keep their layout by
     * default.
     */
    public void redrawLayout(RecyclerView recyclerView) {
    }
}
