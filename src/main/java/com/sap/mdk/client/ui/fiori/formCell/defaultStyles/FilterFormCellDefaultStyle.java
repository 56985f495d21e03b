/*
 * Builds a view style and a key-label text style from a filter cell at construction.
 * applyDefaultStyle applies them to the given cell and to its key label.
 */
package com.sap.mdk.client.ui.fiori.formCell.defaultStyles;

import android.view.View;

import com.sap.cloud.mobile.fiori.formcell.FilterFormCell;
import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.mdk.client.ui.styling.StylingHelper;
import com.sap.mdk.client.ui.styling.TextViewStyle;
import com.sap.mdk.client.ui.styling.ViewStyle;

public class FilterFormCellDefaultStyle implements IFormCellDefaultStyle {

    protected ViewStyle _viewStyle;
    protected TextViewStyle _keyStyle;

    public FilterFormCellDefaultStyle(FilterFormCell cell){
        _viewStyle = new ViewStyle(cell);
        _keyStyle = new TextViewStyle(cell.getKeyLabel());
    }

    @Override
    public void applyDefaultStyle(FormCell cell) {
        StylingHelper.applyStyle((View)cell, _viewStyle);
        // The cell must be a FilterFormCell; the view style is already applied by the time a wrong
        // type fails this cast.
        StylingHelper.applyStyle(((FilterFormCell)cell).getKeyLabel(), _keyStyle);
    }
}
