/*
 * Builds styles for a list picker cell's whole view, key label and value text field at
 * construction. applyDefaultStyle applies each one to the matching part of the cell it receives.
 */
package com.sap.mdk.client.ui.fiori.formCell.defaultStyles;

import android.view.View;

import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.cloud.mobile.fiori.formcell.GenericListPickerFormCell;
import com.sap.mdk.client.ui.styling.StylingHelper;
import com.sap.mdk.client.ui.styling.TextViewStyle;
import com.sap.mdk.client.ui.styling.ViewStyle;

public class ListPickerFormCellDefaultStyle implements IFormCellDefaultStyle {

    protected ViewStyle _viewStyle;
    protected TextViewStyle _keyStyle;
    protected TextViewStyle _valueStyle;

    public ListPickerFormCellDefaultStyle(GenericListPickerFormCell cell){
        _viewStyle = new ViewStyle(cell);
        _keyStyle = new TextViewStyle(cell.getKeyLabel());
        // The value style comes from the cell's value text field view.
        _valueStyle = new TextViewStyle(cell.getValueTextFieldView());
    }

    @Override
    public void applyDefaultStyle(FormCell cell) {
        StylingHelper.applyStyle((View)cell, _viewStyle);
        // The view style is already applied when this cast runs, so a cell that is not a
        // GenericListPickerFormCell fails only after that first style is set.
        GenericListPickerFormCell listPickerCell = (GenericListPickerFormCell)cell;
        StylingHelper.applyStyle(listPickerCell.getKeyLabel(), _keyStyle);
        StylingHelper.applyStyle(listPickerCell.getValueTextFieldView(), _valueStyle);
    }
}
