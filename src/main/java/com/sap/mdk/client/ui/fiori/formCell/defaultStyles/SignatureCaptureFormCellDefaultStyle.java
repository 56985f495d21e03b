/*
 * Builds styles for a simple property cell's whole view, key view and value view at construction.
 * applyDefaultStyle applies each one to the matching part of the cell it receives, overriding the
 * parent's version.
 */
package com.sap.mdk.client.ui.fiori.formCell.defaultStyles;

import android.view.View;

import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.cloud.mobile.fiori.formcell.SimplePropertyFormCell;
import com.sap.mdk.client.ui.styling.StylingHelper;
import com.sap.mdk.client.ui.styling.TextViewStyle;
import com.sap.mdk.client.ui.styling.ViewStyle;

public class SignatureCaptureFormCellDefaultStyle extends SimplePropertyFormCellDefaultStyle {

    /**
     * These fields hide the parent's fields of the same names, and this override reads only these
     * copies.
     */
    protected ViewStyle _viewStyle;
    protected TextViewStyle _keyStyle;
    protected TextViewStyle _valueStyle;

    /**
     * The parent's no-argument constructor runs implicitly first, so the parent's own style fields
     * stay null.
     */
    public SignatureCaptureFormCellDefaultStyle(SimplePropertyFormCell cell){
        _viewStyle = new ViewStyle(cell);
        _keyStyle = new TextViewStyle(cell.getKeyView());
        _valueStyle = new TextViewStyle(cell.getValueView());
    }

    @Override
    public void applyDefaultStyle(FormCell cell) {
        StylingHelper.applyStyle((View)cell, _viewStyle);
        SimplePropertyFormCell simplePropertyCell = (SimplePropertyFormCell)cell;
        StylingHelper.applyStyle(simplePropertyCell.getKeyView(), _keyStyle);
        StylingHelper.applyStyle(simplePropertyCell.getValueView(), _valueStyle);
    }
}
