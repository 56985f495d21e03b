/*
 * Builds a view style, a label text style and a switch style from a switch cell at construction.
 * applyDefaultStyle applies them to the given cell, its switch label and its switch widget.
 */
package com.sap.mdk.client.ui.fiori.formCell.defaultStyles;

import android.view.View;

import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.cloud.mobile.fiori.formcell.SwitchFormCell;
import com.sap.mdk.client.ui.styling.StylingHelper;
import com.sap.mdk.client.ui.styling.SwitchStyle;
import com.sap.mdk.client.ui.styling.TextViewStyle;
import com.sap.mdk.client.ui.styling.ViewStyle;

public class SwitchFormCellDefaultStyle implements IFormCellDefaultStyle {

    protected ViewStyle _viewStyle;
    protected TextViewStyle _keyStyle;
    protected SwitchStyle _switchStyle;

    public SwitchFormCellDefaultStyle(SwitchFormCell cell){
        _viewStyle = new ViewStyle(cell);
        // The key style comes from the switch label, and the third style comes from the switch
        // widget itself through SwitchStyle.
        _keyStyle = new TextViewStyle(cell.getSwitchLabel());
        _switchStyle = new SwitchStyle(cell.getSwitch());
    }

    @Override
    public void applyDefaultStyle(FormCell cell) {
        StylingHelper.applyStyle((View)cell, _viewStyle);
        // The cell must be a SwitchFormCell; the view style is already applied by the time a wrong
        // type fails this cast.
        SwitchFormCell switchCell = (SwitchFormCell)cell;
        StylingHelper.applyStyle(switchCell.getSwitchLabel(), _keyStyle);
        StylingHelper.applyStyle(switchCell.getSwitch(), _switchStyle);
    }
}
