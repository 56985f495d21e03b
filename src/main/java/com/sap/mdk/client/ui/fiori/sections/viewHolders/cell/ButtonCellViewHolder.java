/*
 * Binds button cell data to a Button by setting its title, its gravity from the text alignment,
 * its enabled state and its click forwarding. It then restores the default styling before applying
 * any named style class. Each configureCell call redoes all of this, so a recycled holder carries
 * nothing over from its previous item.
 */
package com.sap.mdk.client.ui.fiori.sections.viewHolders.cell;

import android.view.Gravity;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatButton;

import com.sap.mdk.client.ui.data.IData;
import com.sap.mdk.client.ui.data.sections.ButtonCellData;
import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;
import com.sap.mdk.client.ui.fiori.sections.defaultStyles.ButtonCellDefaultStyle;
import com.sap.mdk.client.ui.styling.StylingHelper;

public class ButtonCellViewHolder extends BaseCellViewHolder implements ISectionCellViewHolder {

    public ButtonCellViewHolder(Button button, ISectionCallback callback) {
        super(button, callback);
        _button = button;
    }

    @Override
    public void configureCell(final IData cellData) {
        ButtonCellData data = (ButtonCellData)cellData;
        _button.setText(data.title());

        // Any value other than "right" or "left" centres the text, the same as "center".
        switch(data.textAlignment()) {
            case "right":
                _button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
            case "left":
                _button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
            case "center":
                _button.setGravity(Gravity.CENTER |Gravity.CENTER_VERTICAL);
                break;
            default:
                _button.setGravity(Gravity.CENTER |Gravity.CENTER_VERTICAL);
        }


       // Disabling the selection style also disables the button, so an enabled item with that flag
       // cannot be pressed.
       if(data.enabled() && !data.disableSelectionStyle()){
           _button.setEnabled(true);
       }else{
           _button.setEnabled(false);
       }

        _button.setOnClickListener(v -> {
            // The position is read at click time rather than bind time, so it stays correct after
            // items move.
            int adapterPosition = getAdapterPosition();
            onPressCallback(adapterPosition, _button);
        });
        _resetStyles();
        String styleClass = data.style();
        if(styleClass != null && !styleClass.isEmpty()) {
            StylingHelper.applyStyle(_button, styleClass);
            StylingHelper.applyStyle((AppCompatButton) _button, styleClass);
        }
    }

    /**
     * The first call only creates the default style object for this holder, and later calls
     * reapply it.
     */
    void _resetStyles() {      
        if(_defaultStyle == null) {
            _defaultStyle = new ButtonCellDefaultStyle(this);
        } else {
            _defaultStyle.applyDefaultStyle(this);
        }
    }

    ButtonCellDefaultStyle _defaultStyle;
    Button _button;
}
