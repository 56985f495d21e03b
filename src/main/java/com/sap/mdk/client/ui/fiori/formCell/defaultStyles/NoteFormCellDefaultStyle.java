/*
 * Builds a view style and a value text style from a note cell at construction. applyDefaultStyle
 * applies them to the given cell and to its value view.
 */
package com.sap.mdk.client.ui.fiori.formCell.defaultStyles;

import android.view.View;

import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.cloud.mobile.fiori.formcell.NoteFormCell;
import com.sap.mdk.client.ui.styling.StylingHelper;
import com.sap.mdk.client.ui.styling.TextViewStyle;
import com.sap.mdk.client.ui.styling.ViewStyle;

public class NoteFormCellDefaultStyle implements IFormCellDefaultStyle {

    protected ViewStyle _viewStyle;
    protected TextViewStyle _valueStyle;

    public NoteFormCellDefaultStyle(NoteFormCell cell){
        _viewStyle = new ViewStyle(cell);
        _valueStyle = new TextViewStyle(cell.getValueView());
    }

    @Override
    public void applyDefaultStyle(FormCell cell) {
        StylingHelper.applyStyle((View)cell, _viewStyle);
        // Only the value view gets a text style here; the cell must be a NoteFormCell for the cast
        // to succeed.
        StylingHelper.applyStyle(((NoteFormCell)cell).getValueView(), _valueStyle);
    }
}
