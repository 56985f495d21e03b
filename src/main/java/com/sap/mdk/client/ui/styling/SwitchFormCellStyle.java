/*
 * Snapshots the views of a form cell that holds a switch, adding the switch's thumb and track
 * tints to what FormCellStyle captures for the cell, text and value views.
 */
package com.sap.mdk.client.ui.styling;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

public class SwitchFormCellStyle extends FormCellStyle {

    /**
     * Stays null when the constructor receives no switch view; a later non-null call to
     * saveSwitchStyle replaces the snapshot.
     */
    protected SwitchStyle _switchStyle = null;

    public SwitchFormCellStyle(View cellView, TextView textView, TextView valueView, SwitchCompat switchView) {
        super(cellView, textView, valueView);
        this.saveSwitchStyle(switchView);
    }

    public SwitchStyle getSwitchStyle() {
        return _switchStyle;
    }

    public void saveSwitchStyle(SwitchCompat switchView) {
        if (switchView != null) {
            _switchStyle = new SwitchStyle(switchView);
        }
    }
}
