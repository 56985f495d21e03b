/*
 * Builds a view style and a value text style from a simple property cell used as a title.
 * applyDefaultStyle applies them to the given cell and to its value view.
 */
package com.sap.mdk.client.ui.fiori.formCell.defaultStyles;

import android.view.View;

import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.cloud.mobile.fiori.formcell.SimplePropertyFormCell;
import com.sap.mdk.client.ui.styling.StylingHelper;
import com.sap.mdk.client.ui.styling.TextViewStyle;
import com.sap.mdk.client.ui.styling.ViewStyle;

public class TitleFormCellDefaultStyle implements IFormCellDefaultStyle {

    protected ViewStyle _viewStyle;
    protected TextViewStyle _valueStyle;

    public TitleFormCellDefaultStyle(SimplePropertyFormCell cell){
        _viewStyle = new ViewStyle(cell);
        // Only the value view gets a text style; the key view is left untouched.
        _valueStyle = new TextViewStyle(cell.getValueView());
    }

    @Override
    public void applyDefaultStyle(FormCell cell) {
        StylingHelper.applyStyle((View)cell, _viewStyle);
        StylingHelper.applyStyle(((SimplePropertyFormCell)cell).getValueView(), _valueStyle);
    }
}
