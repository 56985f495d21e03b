/*
 * Builds a view style and a button text style from a ButtonFormCell at construction.
 * applyDefaultStyle unwraps the inner ButtonFormCell of an MDK button cell and hands it to
 * applyButtonDefaultStyle, which a subclass can override.
 */
package com.sap.mdk.client.ui.fiori.formCell.defaultStyles;

import com.sap.cloud.mobile.fiori.formcell.ButtonFormCell;
import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.mdk.client.ui.fiori.formCell.views.MDKButtonFormCell;
import com.sap.mdk.client.ui.styling.ButtonTextViewStyle;
import com.sap.mdk.client.ui.styling.ButtonViewStyle;
import com.sap.mdk.client.ui.styling.StylingHelper;

public class ButtonFormCellDefaultStyle implements IFormCellDefaultStyle {

    protected ButtonViewStyle _viewStyle;
    protected ButtonTextViewStyle _buttonStyle;

    public ButtonFormCellDefaultStyle(ButtonFormCell cell){
        _viewStyle = new ButtonViewStyle(cell);
        _buttonStyle = new ButtonTextViewStyle(cell);
    }

    @Override
    public void applyDefaultStyle(FormCell cell) {
        // The cell must be an MDKButtonFormCell, or this cast throws ClassCastException.
        ButtonFormCell button = ((MDKButtonFormCell)cell).getButtonFormCell();
        applyButtonDefaultStyle(button);
    }

    protected void applyButtonDefaultStyle(ButtonFormCell cell){
        // The view style is applied first, then the text style, both to the same inner button
        // cell.
        StylingHelper.applyStyle(cell, _viewStyle);
        StylingHelper.applyStyle(cell, _buttonStyle);
    }
}
