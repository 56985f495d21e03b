/*
 * Saves the default styling of an object cell so it can be restored each time a holder is rebound.
 * The saved styling covers the root view and the text views in status slots 0 and 1. If a slot had
 * no view at construction, its snapshot is taken on a later applyDefaultStyle call, from whatever
 * holder is current then.
 */
package com.sap.mdk.client.ui.fiori.sections.defaultStyles;

import android.widget.TextView;

import com.sap.mdk.client.ui.fiori.sections.viewHolders.cell.ObjectCellViewHolder;
import com.sap.mdk.client.ui.styling.StylingHelper;
import com.sap.mdk.client.ui.styling.TextViewStyle;
import com.sap.mdk.client.ui.styling.ViewStyle;

public class ObjectCellDefaultStyle {

    protected ViewStyle _viewStyle;
    protected TextViewStyle _statusStyle;
    protected TextViewStyle _subStatusStyle;

    public ObjectCellDefaultStyle(ObjectCellViewHolder viewHolder) {
        _viewStyle = new ViewStyle(viewHolder.itemView);

        saveStatusDefaultStyle(viewHolder);
        saveSubStatusDefaultStyle(viewHolder);
    }

    public void applyDefaultStyle(ObjectCellViewHolder viewHolder) {
        StylingHelper.applyStyle(viewHolder.itemView, _viewStyle);

        // With no status snapshot yet, this call only records the current slot-0 view's style and
        // applies nothing to it. Restoring starts on the next call.
        if (_statusStyle == null) {
            saveStatusDefaultStyle(viewHolder);
        } else {
            StylingHelper.applyStyle(viewHolder.getStatusView(0), _statusStyle);
        }
        if (_subStatusStyle == null) {
            saveSubStatusDefaultStyle(viewHolder);
        } else {
            StylingHelper.applyStyle(viewHolder.getStatusView(1), _subStatusStyle);
        }
    }

    /**
     * A missing slot-0 view leaves _statusStyle null, so applyDefaultStyle tries the capture again
     * later.
     */
    private void saveStatusDefaultStyle(ObjectCellViewHolder viewHolder) {
        TextView statusView =  viewHolder.getStatusView(0);
        if (statusView != null) {
            _statusStyle = new TextViewStyle(statusView);
        }
    }

    /**
     * Works like the slot-0 capture, but for status slot 1.
     */
    private void saveSubStatusDefaultStyle(ObjectCellViewHolder viewHolder) {
        TextView statusView =  viewHolder.getStatusView(1);
        if (statusView != null) {
            _subStatusStyle = new TextViewStyle(statusView);
        }
    }
}
