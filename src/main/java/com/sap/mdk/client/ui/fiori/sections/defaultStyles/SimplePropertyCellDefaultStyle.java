/*
 * Saves a simple property cell's root view style and its single status text view style, and writes
 * them back on rebinding. The status style is captured lazily if the cell had no status view when
 * it was constructed.
 */
package com.sap.mdk.client.ui.fiori.sections.defaultStyles;

import android.widget.TextView;

import com.sap.mdk.client.ui.fiori.sections.viewHolders.cell.SimplePropertyCellViewHolder;
import com.sap.mdk.client.ui.styling.StylingHelper;
import com.sap.mdk.client.ui.styling.TextViewStyle;
import com.sap.mdk.client.ui.styling.ViewStyle;

public class SimplePropertyCellDefaultStyle {

    protected ViewStyle _viewStyle;
    protected TextViewStyle _statusStyle;

    public SimplePropertyCellDefaultStyle(SimplePropertyCellViewHolder viewHolder) {
        _viewStyle = new ViewStyle(viewHolder.itemView);
        saveStatusDefaultStyle(viewHolder);
    }

    public void applyDefaultStyle(SimplePropertyCellViewHolder viewHolder) {
        StylingHelper.applyStyle(viewHolder.itemView, _viewStyle);
        // While no status style has been saved, this call records the current view's style instead
        // of restoring it. Later calls apply the saved style.
        if (_statusStyle == null) {
            saveStatusDefaultStyle(viewHolder);
        } else {
            StylingHelper.applyStyle(viewHolder.getStatusView(), _statusStyle);
        }
    }

    /**
     * A null status view leaves _statusStyle null, so the next applyDefaultStyle retries the
     * capture.
     */
    private void saveStatusDefaultStyle(SimplePropertyCellViewHolder viewHolder) {
        TextView statusView =  viewHolder.getStatusView();
        if (statusView != null) {
            _statusStyle = new TextViewStyle(statusView);
        }
    }
}
