/*
 * Copies a form cell model's validation state onto cells that support inline validation. fillCell
 * reads the model's validation properties and either disables and clears the error display, or
 * sets the message and any text and background colours on the error view. Any other cell type
 * passes through unchanged, and the two style hooks do nothing.
 */
package com.sap.mdk.client.ui.fiori.formCell.adapters;

import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.cloud.mobile.fiori.formcell.InlineValidation;
import com.sap.mdk.client.ui.fiori.formCell.models.BaseFormCellModel;

public class ValidationAdapter implements IBaseAdapter {

    protected BaseFormCellModel _model;
    public ValidationAdapter(BaseFormCellModel model){
        _model = model;
    }

    @Override
    public FormCell fillCell(FormCell cell) {
        // Only InlineValidation cells have an error display, so every other cell is returned as
        // given.
        if(cell instanceof InlineValidation) {
            InlineValidation validation = (InlineValidation)cell;
            // The Boolean is unboxed for the negation below, so the model must supply a non-null
            // value.
            Boolean viewIsHidden = _model.validationProperties().viewIsHidden();
            validation.setErrorEnabled(!viewIsHidden);
            // A hidden view also gets an empty error text, so a message from an earlier fill is
            // replaced rather than kept.
            if (viewIsHidden){
                validation.setError("");
            }
            else{
                validation.setError(_model.validationProperties().validationMessage());
                if(validation.getErrorView() != null) {
                    Integer textColor = _model.validationProperties().validationMessageColorAsInt();
                    // A null colour leaves the error view's current colour in place; the same
                    // holds for the background below.
                    if (textColor != null) {
                        validation.getErrorView().setTextColor(textColor);
                    }
                    Integer backgroundColor = _model.validationProperties().validationMessageBackgroundColorAsInt();
                    if (backgroundColor != null){
                        validation.getErrorView().setBackgroundColor(backgroundColor);
                    }
                }
            }

        }
        return cell;
    }
    @Override
    public void applyStyles(FormCell cell) {

    }
    @Override
    public void resetStyles(FormCell cell) {

    }
}
