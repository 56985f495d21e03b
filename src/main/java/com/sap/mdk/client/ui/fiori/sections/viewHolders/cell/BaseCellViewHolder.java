/*
 * Base holder for section cells that forwards press and accessory-press events to a shared section
 * callback, dropping events whose position is RecyclerView.NO_POSITION.
 */
package com.sap.mdk.client.ui.fiori.sections.viewHolders.cell;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;

public class BaseCellViewHolder extends RecyclerView.ViewHolder {
    public BaseCellViewHolder(View itemView, ISectionCallback callback) {
        super(itemView);
        _callback = callback;
    }

    protected void onPressCallback(int index, View view) {
        // NO_POSITION means the holder has no adapter item, so nothing is reported.
        if (index != RecyclerView.NO_POSITION) {
            _callback.onPress(index, view);
        }
    }

    protected void onAccessoryPressCallback(int index, View view) {
        if (index != RecyclerView.NO_POSITION) {
            _callback.onAccessoryPress(index, view);
        }
    }

    ISectionCallback _callback;
}
