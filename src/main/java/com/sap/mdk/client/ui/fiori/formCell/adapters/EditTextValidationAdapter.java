/*
 * Validation decorator for text cells that also tints the EditText's background. After the base
 * validation fill, a visible validation message colors the background and a hidden one clears the
 * tint.
 */
package com.sap.mdk.client.ui.fiori.formCell.adapters;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.widget.EditText;

import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.mdk.client.ui.fiori.formCell.models.BaseFormCellModel;

public class EditTextValidationAdapter extends ValidationAdapter {

    private EditText _editText;
    private ColorFilter _defaultColorFilter = null;

    public EditTextValidationAdapter(BaseFormCellModel model, EditText editText){
        super(model);
        _editText = editText;
    }

    @Override
    public FormCell fillCell(FormCell formCell) {

        super.fillCell(formCell);
        // Without a background drawable there is nothing to tint, so only the base validation fill
        // applies.
        if(_editText.getBackground() ==null){
            return formCell;
        }

        boolean viewIsHidden = _model.validationProperties().viewIsHidden();
        if(!viewIsHidden) {
            Integer validationMessageColor = _model.validationProperties().validationMessageColorAsInt();
            // With no color given, any existing filter stays in place.
            if(validationMessageColor!=null){
                _editText.getBackground().setColorFilter(validationMessageColor, PorterDuff.Mode.SRC_IN);
            }
        } else {
            // _defaultColorFilter is never reassigned in this class, so this passes null, which
            // removes the drawable's color filter.
            _editText.getBackground().setColorFilter(_defaultColorFilter);
        }
        return formCell;
    }

}
