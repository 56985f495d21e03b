/*
 * Binds a SimplePropertyFormCell used as a title to a TitleModel. applyStyles styles only the
 * value view with the Value variant, and fillCell sets editability, focusability, hint and value.
 * Unlike SimplePropertyAdapter, no input type, secondary action or filters are set. Validation is
 * overridden so that an EditTextValidationAdapter wraps the cell's value view.
 */
package com.sap.mdk.client.ui.fiori.formCell.adapters;

import androidx.annotation.NonNull;

import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.cloud.mobile.fiori.formcell.SimplePropertyFormCell;
import com.sap.mdk.client.ui.fiori.formCell.defaultStyles.IFormCellDefaultStyle;
import com.sap.mdk.client.ui.fiori.formCell.defaultStyles.TitleFormCellDefaultStyle;
import com.sap.mdk.client.ui.fiori.formCell.models.BaseFormCellModel;
import com.sap.mdk.client.ui.fiori.formCell.models.TitleModel;
import com.sap.mdk.client.ui.styling.StylingHelper;

import org.json.JSONObject;

public class TitleAdapter extends BaseFormCellAdapter {
    /**
     * Static, so one default style snapshot is shared by every instance of this class.
     */
    protected static IFormCellDefaultStyle _defaultStyle;

    public TitleAdapter(@NonNull BaseFormCellModel model){
        super(model);
    }

    @Override
    public void applyStyles(@NonNull FormCell cell) {
        super.applyStyles(cell);
        SimplePropertyFormCell simplePropertyCell = (SimplePropertyFormCell) cell;
        String valueVariantAttrs = _model.getStyle("Value");
        StylingHelper.applyStyle(simplePropertyCell.getValueView(), valueVariantAttrs);
    }

    @Override
    protected void saveDefaultStyle(@NonNull FormCell cell) {
        _defaultStyle = createDefaultStyle((SimplePropertyFormCell)cell);
    }

    @NonNull
    protected TitleFormCellDefaultStyle createDefaultStyle(@NonNull SimplePropertyFormCell cell) {
        return new TitleFormCellDefaultStyle(cell);
    }

    @Override
    protected IFormCellDefaultStyle getDefaultStyle() {
        return _defaultStyle;
    }

    @Override
    public FormCell fillCell(@NonNull FormCell cell) {
        super.fillCell(cell);
        TitleModel model = (TitleModel)_model;
        SimplePropertyFormCell titleCell = (SimplePropertyFormCell) cell;
        // Editable and focusable both follow the model's editable flag, so a read-only title
        // cannot take focus.
        titleCell.setEditable(model.isEditable());
        titleCell.setFocusable(model.isEditable());
        titleCell.setHint(model.placeHolder());
        titleCell.setValue(model.value());
        return cell;
    }

    @Override
    protected void _initializeValidation(@NonNull FormCell cell) {
        SimplePropertyFormCell titleCell = (SimplePropertyFormCell) cell;
        // The validation decorator wraps the value view, so validation feedback applies to the
        // title's text field.
        _validationDecorator = new EditTextValidationAdapter(_model, titleCell.getValueView());
    }
}
