/*
 * Adapter for extension cells: fillCell runs the base steps and then lets the ExtensionFormCell
 * configure itself from an ExtensionModel. No validation decorator is created, and resetting
 * styles does nothing because no default style is ever stored.
 */
package com.sap.mdk.client.ui.fiori.formCell.adapters;

import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.mdk.client.ui.fiori.formCell.defaultStyles.IFormCellDefaultStyle;
import com.sap.mdk.client.ui.fiori.formCell.models.BaseFormCellModel;
import com.sap.mdk.client.ui.fiori.formCell.models.ExtensionModel;
import com.sap.mdk.client.ui.fiori.formCell.views.ExtensionFormCell;

public class ExtensionAdapter extends BaseFormCellAdapter {


    public ExtensionAdapter(BaseFormCellModel model) {
        super(model);
    }


    @Override
    public FormCell fillCell(FormCell formCell) {

        super.fillCell(formCell);
        ExtensionFormCell cell = (ExtensionFormCell)formCell;
        ExtensionModel model = (ExtensionModel)_model;
        cell.configureExtension(model);

        return formCell;
    }

    /**
     * Leaves _validationDecorator null, so the base fillCell skips the decorator step.
     */
    @Override
    protected void _initializeValidation(FormCell formCell) {
        //validation does not apply
    }

    /**
     * Returning null makes the base resetStyles call the empty saveDefaultStyle and return, on
     * every reset.
     */
    @Override
    protected IFormCellDefaultStyle getDefaultStyle() {
        return null;
    }

    @Override
    protected void saveDefaultStyle(FormCell formCell) {
    }
}
