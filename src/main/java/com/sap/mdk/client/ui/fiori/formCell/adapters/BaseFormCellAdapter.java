/*
 * Binds a form cell model to a Fiori FormCell view. fillCell sets up validation, editability, the
 * key caption and a value-change listener, runs the validation decorator, and then applies styles.
 * Subclasses extend fillCell and applyStyles for their cell type, and they supply the
 * default-style storage that resetStyles reads and writes. Values the user enters flow back to the
 * model through notifyCallback in the installed listener.
 */
package com.sap.mdk.client.ui.fiori.formCell.adapters;

import android.text.SpannableStringBuilder;
import android.view.View;

import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.cloud.mobile.fiori.formcell.SupportsKey;
import com.sap.mdk.client.ui.fiori.formCell.defaultStyles.IFormCellDefaultStyle;
import com.sap.mdk.client.ui.fiori.formCell.models.BaseFormCellModel;
import com.sap.mdk.client.ui.styling.StylingHelper;

public abstract class BaseFormCellAdapter implements IBaseAdapter{

    /**
     * Model given to the constructor; every fill, styling step and callback reads it, and
     * subclasses cast it to their own model type.
     */
    protected BaseFormCellModel _model;
    protected FormCell.CellValueChangeListener _onCellChangeHandler;
    /**
     * Null until fillCell runs, because _initializeValidation replaces it on every fill;
     * subclasses that skip validation leave it null, so fillCell skips the decorator step.
     */
    protected IBaseAdapter _validationDecorator = null;

    public BaseFormCellAdapter(BaseFormCellModel model){
        _initialize(model);
    }

    public FormCell fillCell(FormCell formCell){
        _initializeValidation(formCell);
        formCell.setEditable(_model.isEditable());
        if (formCell instanceof SupportsKey){
            String caption = _model.caption();
            ((SupportsKey)formCell).setKey(caption);
        }
        _setCellChangeListener(formCell);
        if(_validationDecorator !=null){
            _validationDecorator.fillCell(formCell);
        }
        // applyStyles runs last, so subclass style overrides work on a cell whose key, editability
        // and listener are already set.
        applyStyles(formCell);
        return formCell;
    }

    public void applyStyles(FormCell formCell) {
        if(formCell instanceof View){
            StylingHelper.applyStyle((View)formCell, _model.getStyle("Background"));
        }
    }
    /**
     * The first reset for a cell type finds no saved default, so it records the cell's current
     * look and changes nothing; later resets restore that recorded look.
     */
    public void resetStyles(FormCell formCell){
        IFormCellDefaultStyle defaultStyle = getDefaultStyle();
        if (defaultStyle == null){
            saveDefaultStyle(formCell);
            return;
        }
        defaultStyle.applyDefaultStyle(formCell);
    }

    protected void _initialize(BaseFormCellModel model){
        _model = model;
    }

    protected void _initializeValidation(FormCell formCell) {
        // A new decorator is built on each fill, so it always wraps the current model.
        _validationDecorator = new ValidationAdapter(_model);
    }

    protected void _setCellChangeListener(FormCell formCell){
        _onCellChangeHandler = new FormCell.CellValueChangeListener() {
            @Override
            protected void cellChangeHandler(Object newValue) {

                // Text cells may report a SpannableStringBuilder; converting it to a String gives
                // the model plain text rather than the editable span object.
                if(newValue instanceof SpannableStringBuilder){
                    String value = newValue.toString();
                    _model.notifyCallback(value);
                }
                else {
                    _model.notifyCallback(newValue);
                }
            }
        };

        formCell.setCellValueChangeListener(_onCellChangeHandler);
    }

    protected abstract IFormCellDefaultStyle getDefaultStyle();
    protected abstract void saveDefaultStyle(FormCell formCell);

}
