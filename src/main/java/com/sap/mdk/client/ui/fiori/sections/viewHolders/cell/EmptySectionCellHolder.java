/*
 * Holder for an EmptySection view that passes text and a style string straight to it, with no
 * click handling or section callback.
 */
package com.sap.mdk.client.ui.fiori.sections.viewHolders.cell;

import androidx.recyclerview.widget.RecyclerView;

import com.sap.mdk.client.ui.fiori.sections.views.EmptySection;

public class EmptySectionCellHolder extends RecyclerView.ViewHolder {

    public EmptySectionCellHolder(EmptySection emptyView) {
        super(emptyView);
        _emptyView = emptyView;
    }

    public void setText(String text) {
        _emptyView.setText(text);
    }

    public void setStyle(String style) { _emptyView.setStyle(style); }

    EmptySection _emptyView;
}
