/*
 * A key-value section built on BaseCollectionSection: it supplies a KeyValueAdapter over the
 * model, and on a configuration change it re-applies the model's grid layout to the shared
 * container.
 */
package com.sap.mdk.client.ui.fiori.sections.views;

import android.content.Context;
import android.util.AttributeSet;

import com.sap.mdk.client.ui.common.LayoutUtil;
import com.sap.mdk.client.ui.fiori.sections.adapters.BaseCollectionSectionAdapter;
import com.sap.mdk.client.ui.fiori.sections.adapters.KeyValueAdapter;
import com.sap.mdk.client.ui.fiori.sections.models.BaseModel;
import com.sap.mdk.client.ui.fiori.sections.models.KeyValueModel;

public class KeyValueSection extends BaseCollectionSection {

    public KeyValueSection(Context context) {
        super(context);
    }

    public KeyValueSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected BaseCollectionSectionAdapter createSectionAdapter(BaseModel model) {
        // The model must be a KeyValueModel, otherwise the cast throws ClassCastException.
        return new KeyValueAdapter((KeyValueModel) model);
    }

    @Override
    public void updateLayoutForConfigChange() {
        LayoutUtil.getInstance().updateGridRecyclerView(_container, _model.getLayout());
    }
}
