/*
 * A collection section whose rows come from a ButtonSectionAdapter built from a
 * ButtonSectionModel. After a configuration change it asks LayoutUtil to refit the grid
 * RecyclerView to the model's layout. This happens only when makeFireConfigurationChanged was
 * called.
 */
package com.sap.mdk.client.ui.fiori.sections.views;

import android.content.Context;
import android.util.AttributeSet;

import com.sap.mdk.client.ui.common.LayoutUtil;
import com.sap.mdk.client.ui.fiori.sections.adapters.BaseCollectionSectionAdapter;
import com.sap.mdk.client.ui.fiori.sections.adapters.ButtonSectionAdapter;
import com.sap.mdk.client.ui.fiori.sections.models.BaseModel;
import com.sap.mdk.client.ui.fiori.sections.models.ButtonSectionModel;

public class ButtonSection extends BaseCollectionSection {
    public ButtonSection(Context context) {
        super(context);
    }

    public ButtonSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected BaseCollectionSectionAdapter createSectionAdapter(BaseModel model) {
        // The cast fails with a ClassCastException if the model is not a ButtonSectionModel.
        return new ButtonSectionAdapter((ButtonSectionModel) model);
    }

    @Override
    public void updateLayoutForConfigChange() {
        // Uses the container created in initialize, so it must not run before initialize.
        LayoutUtil.getInstance().updateGridRecyclerView(_container, _model.getLayout());
    }
}
