/*
 * Records a button cell's view and button styling once, when the cell is constructed. Each
 * applyDefaultStyle call then writes that record back onto a holder that may have been rebound.
 * Both steps set the unselected ripple as the background.
 */
package com.sap.mdk.client.ui.fiori.sections.defaultStyles;

import android.widget.Button;

import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.fiori.sections.viewHolders.cell.ButtonCellViewHolder;
import com.sap.mdk.client.ui.styling.ButtonStyle;
import com.sap.mdk.client.ui.styling.StylingHelper;
import com.sap.mdk.client.ui.styling.ViewStyle;

public class ButtonCellDefaultStyle {

    protected ViewStyle _viewStyle;
    protected ButtonStyle _buttonStyle;

    /**
     * The snapshot comes from the holder passed in here. itemView must be a Button, or the cast
     * throws ClassCastException.
     */
    public ButtonCellDefaultStyle(ButtonCellViewHolder viewHolder) {
        _viewStyle = new ViewStyle(viewHolder.itemView);
        _buttonStyle = new ButtonStyle((Button)viewHolder.itemView);
        viewHolder.itemView.setBackgroundResource(R.drawable.fiori_ripple_unselected);
    }

    public void applyDefaultStyle(ButtonCellViewHolder viewHolder) {
        StylingHelper.applyStyle(viewHolder.itemView, _viewStyle);
        StylingHelper.applyStyle((Button)viewHolder.itemView, _buttonStyle);
        // The ripple background is set after both styles are applied, so it is the background the
        // cell ends with.
        viewHolder.itemView.setBackgroundResource(R.drawable.fiori_ripple_unselected);
    }
}
