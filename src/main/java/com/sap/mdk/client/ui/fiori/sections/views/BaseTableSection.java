/*
 * Adds a redrawLayout step for table-style collection sections. It forwards to the adapter only
 * when that adapter is a BaseTableAdapter, so while an EmptySectionAdapter is shown the call does
 * nothing. initialize must already have set up the container.
 */
package com.sap.mdk.client.ui.fiori.sections.views;

import android.content.Context;
import android.util.AttributeSet;

import com.sap.mdk.client.ui.fiori.sections.adapters.BaseTableAdapter;

public abstract class BaseTableSection extends BaseCollectionSection {
    public BaseTableSection(Context context) {
        super(context);
    }

    public BaseTableSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void redrawLayout() {
        if (_container.getAdapter() instanceof BaseTableAdapter) {
            ((BaseTableAdapter) _container.getAdapter()).redrawLayout(_container);
        }
    }
}
