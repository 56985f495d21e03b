/*
 * Builds styles for a date-time picker cell's whole view, key view and value view at construction.
 * applyDefaultStyle applies each one to the matching part of the cell it receives.
 */
package com.sap.mdk.client.ui.fiori.formCell.defaultStyles;

import android.view.View;

import com.sap.cloud.mobile.fiori.formcell.DateTimePickerFormCell;
import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.mdk.client.ui.styling.StylingHelper;
import com.sap.mdk.client.ui.styling.TextViewStyle;
import com.sap.mdk.client.ui.styling.ViewStyle;

/**
 * Each style is captured once here and reused on every later call.
 */
public class DateTimeFormCellDefaultStyle implements IFormCellDefaultStyle {

    protected ViewStyle _viewStyle;
    protected TextViewStyle _keyStyle;
    protected TextViewStyle _valueStyle;

    public DateTimeFormCellDefaultStyle(DateTimePickerFormCell cell){
        _viewStyle = new ViewStyle(cell);
        _keyStyle = new TextViewStyle(cell.getKeyView());
        _valueStyle = new TextViewStyle(cell.getValueView());
    }


    @Override
    public void applyDefaultStyle(FormCell cell) {
        StylingHelper.applyStyle((View) cell, _viewStyle);
        // The whole-view style is applied before this cast, so a cell of the wrong type throws
        // ClassCastException only after that first style has been set.
        DateTimePickerFormCell dateTimeCell = (DateTimePickerFormCell)cell;
        StylingHelper.applyStyle(dateTimeCell.getKeyView(), _keyStyle);
        StylingHelper.applyStyle(dateTimeCell.getValueView(), _valueStyle);
    }
}
