/*
 * Binds KeyValueCellData into a KeyValueCell and makes the value a tappable link when the data has
 * an onPress. On every bind the value view's original text colors are restored, so a link color
 * from an earlier row does not carry into a reused cell.
 */
package com.sap.mdk.client.ui.fiori.sections.viewHolders.cell;

import android.content.res.ColorStateList;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.misc.KeyValueCell;
import com.sap.mdk.client.foundation.SharedLoggerManager;
import com.sap.mdk.client.ui.data.IData;
import com.sap.mdk.client.ui.data.sections.KeyValueCellData;
import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;

public class KeyValueCellViewHolder extends RecyclerView.ViewHolder implements ISectionCellViewHolder {
    KeyValueCell _keyValueCell;
    ISectionCallback _callback;
    ColorStateList _defaultValueColors;

    public KeyValueCellViewHolder(KeyValueCell v, ISectionCallback callback) {
        super(v);
        _keyValueCell = v;
        _callback = callback;
        // Captured once here, before any bind can apply a link color.
        if(v.getValueView() != null) {
            _defaultValueColors = v.getValueView().getTextColors();
        }
    }

    @Override
    public void configureCell(IData d) {
        // Casts without a check, so other data throws ClassCastException.
        _keyValueCell.setKey(((KeyValueCellData)d).key());
        _keyValueCell.setValue(((KeyValueCellData)d).value());
        _keyValueCell.setClickable(false);
        if(_defaultValueColors != null && _keyValueCell.getValueView() != null) {
            _keyValueCell.getValueView().setTextColor(_defaultValueColors);
        }

        // The click reports the data's own position and calls _callback directly, so a holder
        // built without a callback must not get data with an onPress.
        if(((KeyValueCellData)d).onPress() != null) {

            _keyValueCell.setOnClickListener( v -> {
                _callback.onPress(((KeyValueCellData)d).position(), v);
            });
            try {
                // Any failure to parse linkColor is logged, and the value keeps the default colors
                // restored above.
                int colorInt = Color.parseColor(((KeyValueCellData)d).linkColor());
                if(_keyValueCell.getValueView() != null) {
                    _keyValueCell.getValueView().setTextColor(colorInt);
                }
            } catch (Exception e) {
                SharedLoggerManager.mdcError("Error in KeyValueCellViewHolder, ColorParse Error:" ,e);
            }
        }
    }
}
