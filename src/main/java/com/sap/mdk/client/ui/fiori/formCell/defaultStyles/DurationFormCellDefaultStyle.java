package com.sap.mdk.client.ui.fiori.formCell.defaultStyles;

import android.view.View;

import com.sap.cloud.mobile.fiori.formcell.DurationPickerFormCell;
import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.mdk.client.ui.styling.StylingHelper;
import com.sap.mdk.client.ui.styling.TextViewStyle;
import com.sap.mdk.client.ui.styling.ViewStyle;

/**
 * Builds styles for a duration picker cell's whole view, key view and value view at construction.
 * Each call to applyDefaultStyle applies them to the matching part of the cell it receives.
 */
public class DurationFormCellDefaultStyle implements IFormCellDefaultStyle {

    protected ViewStyle _viewStyle;
    protected TextViewStyle _keyStyle;
    protected TextViewStyle _valueStyle;

    public DurationFormCellDefaultStyle(DurationPickerFormCell cell){
        _viewStyle = new ViewStyle(cell);
        _keyStyle = new TextViewStyle(cell.getKeyView());
        _valueStyle = new TextViewStyle(cell.getValueView());
    }

    @Override
    public void applyDefaultStyle(FormCell cell) {
        StylingHelper.applyStyle((View) cell, _viewStyle);
        // The whole-view style is set before this cast, so a cell that is not a
        // DurationPickerFormCell throws ClassCastException only after that style is applied.
        DurationPickerFormCell durationCell = (DurationPickerFormCell)cell;
        StylingHelper.applyStyle(durationCell.getKeyView(), _keyStyle);
        StylingHelper.applyStyle(durationCell.getValueView(), _valueStyle);
    }
}
