/*
 * Builds styles for a simple property cell's whole view, key view and value view at construction.
 * applyDefaultStyle applies each one to the matching part of the cell it receives.
 * SignatureCaptureFormCellDefaultStyle extends this class.
 */
package com.sap.mdk.client.ui.fiori.formCell.defaultStyles;

import android.view.View;

import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.cloud.mobile.fiori.formcell.SimplePropertyFormCell;
import com.sap.mdk.client.ui.styling.StylingHelper;
import com.sap.mdk.client.ui.styling.TextViewStyle;
import com.sap.mdk.client.ui.styling.ViewStyle;

public class SimplePropertyFormCellDefaultStyle implements IFormCellDefaultStyle {

    protected ViewStyle _viewStyle;
    protected TextViewStyle _keyStyle;
    protected TextViewStyle _valueStyle;

    public SimplePropertyFormCellDefaultStyle(SimplePropertyFormCell cell){
        _viewStyle = new ViewStyle(cell);
        _keyStyle = new TextViewStyle(cell.getKeyView());
        _valueStyle = new TextViewStyle(cell.getValueView());
    }

    /**
     * Leaves all three styles null, so applyDefaultStyle on an instance built this way passes null
     * styles to StylingHelper. SignatureCaptureFormCellDefaultStyle calls this constructor
     * implicitly and sets its own fields.
     */
    public SimplePropertyFormCellDefaultStyle(){

    }

    @Override
    public void applyDefaultStyle(FormCell cell) {
        StylingHelper.applyStyle((View)cell, _viewStyle);
        // The view style is already applied when this cast runs, so a cell of another type fails
        // only after that first style is set.
        SimplePropertyFormCell simplePropertyCell = (SimplePropertyFormCell)cell;
        StylingHelper.applyStyle(simplePropertyCell.getKeyView(), _keyStyle);
        StylingHelper.applyStyle(simplePropertyCell.getValueView(), _valueStyle);
    }
}
