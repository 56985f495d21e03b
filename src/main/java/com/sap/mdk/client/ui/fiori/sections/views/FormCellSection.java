/*
 * A collection section for form cells. The adapter is built from the form-cell model and handed
 * back to that model, and after base initialization the model receives the section's container.
 */
package com.sap.mdk.client.ui.fiori.sections.views;

import android.content.Context;
import android.util.AttributeSet;

import com.sap.mdk.client.ui.fiori.sections.adapters.BaseCollectionSectionAdapter;
import com.sap.mdk.client.ui.fiori.sections.adapters.FormCellSectionAdapter;
import com.sap.mdk.client.ui.fiori.sections.models.BaseModel;
import com.sap.mdk.client.ui.fiori.sections.models.FormCellSectionModel;

public class FormCellSection extends BaseCollectionSection {

    public FormCellSection(Context context) {
        super(context);
    }

    public FormCellSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected BaseCollectionSectionAdapter createSectionAdapter(BaseModel model) {
        FormCellSectionModel formCellModel = (FormCellSectionModel)model;
        FormCellSectionAdapter adapter = new FormCellSectionAdapter(formCellModel);
        // The model keeps a reference to the adapter built from it, so the two point at each
        // other.
        formCellModel.setAdapter(adapter);
        return adapter;
    }

    @Override
    public void initialize(BaseModel model) {
        // The base initialization runs first, and only then is the model given _container.
        super.initialize(model);

        ((FormCellSectionModel)model).initialize(_container);
    }
}
