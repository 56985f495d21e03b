/*
 * Wraps a button form cell in a holder layout and binds it to a ButtonModel: the caption becomes
 * its text, taps are reported through the model's callback with a null value, and the model's
 * alignment sets the holder's gravity. Child views are looked up by id on first use and cached.
 * The wrapper carries no value and is not editable.
 */
package com.sap.mdk.client.ui.fiori.formCell.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sap.cloud.mobile.fiori.formcell.ButtonFormCell;
import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.formCell.models.ButtonModel;

public class MDKButtonFormCell extends LinearLayout implements FormCell {

    ButtonFormCell _button;
    LinearLayout _buttonLayout;

    public MDKButtonFormCell(Context context) {
        super(context);
    }

    public MDKButtonFormCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks the button up by id once and caches it; if the layout lacks that id the result is null
     * and the lookup runs again on the next call.
     */
    public ButtonFormCell getButtonFormCell() {
        if (_button == null) {
            _button = this.findViewById(R.id.button_form_cell);
        }
        return _button;
    }

    public void configureButtonFormCell(final ButtonModel model) {

        if (_buttonLayout == null) {
            _buttonLayout = this.findViewById(R.id.button_form_cell_holder);
        }

        // Makes sure _button is filled before it is used below.
        if (_button == null) {
            getButtonFormCell();
        }

        _button.setText(model.caption());
        _button.setOnClickListener(v -> model.notifyCallback(null));
        _buttonLayout.setGravity(model.alignment());
    }

    @Override
    public int getCellType() {
        return WidgetType.BUTTON.ordinal();
    }

    @Override
    public CellValueChangeListener getCellValueChangeListener() {
        return null;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void setCellValueChangeListener(CellValueChangeListener cellValueChangeListener) {

    }

    @Override
    public void setEditable(boolean b) {

    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public void setValue(Object o) {

    }
}
