/*
 * Builds a view style and a key-label text style from a choice cell at construction.
 * applyDefaultStyle applies them to the given cell and to its key label.
 */
package com.sap.mdk.client.ui.fiori.formCell.defaultStyles;

import android.view.View;

import com.sap.cloud.mobile.fiori.formcell.ChoiceFormCell;
import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.mdk.client.ui.styling.StylingHelper;
import com.sap.mdk.client.ui.styling.TextViewStyle;
import com.sap.mdk.client.ui.styling.ViewStyle;

public class ChoiceFormCellDefaultStyle implements IFormCellDefaultStyle {

    protected ViewStyle _viewStyle;
    protected TextViewStyle _keyStyle;

    public ChoiceFormCellDefaultStyle(ChoiceFormCell cell){
        _viewStyle = new ViewStyle(cell);
        // A cell without a key label gets a TextViewStyle from the no-argument constructor instead
        // of one built from the label.
        if (cell.getKeyLabel() == null){
            _keyStyle = new TextViewStyle();
        }
        else{
            _keyStyle = new TextViewStyle(cell.getKeyLabel());
        }
    }

    @Override
    public void applyDefaultStyle(FormCell cell) {
        StylingHelper.applyStyle((View) cell, _viewStyle);
        // The key label is read from the cell being styled, not from the cell given to the
        // constructor.
        StylingHelper.applyStyle(((ChoiceFormCell)cell).getKeyLabel(), _keyStyle);
    }
}
