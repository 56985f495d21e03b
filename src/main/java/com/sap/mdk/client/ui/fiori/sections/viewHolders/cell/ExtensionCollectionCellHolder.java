/*
 * Hosts a supplied view inside a RectangleLayout cell, sizing it by ratio and maximum dimensions,
 * and forwards clicks on it to the section callback. It is rebuilt on each setExtensionView call.
 */
package com.sap.mdk.client.ui.fiori.sections.viewHolders.cell;

import android.view.View;
import android.view.ViewGroup;

import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.common.OnWidthChangeListener;
import com.sap.mdk.client.ui.common.layout.RectangleLayout;
import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;

@SuppressWarnings("WeakerAccess")
public class ExtensionCollectionCellHolder extends BaseCellViewHolder {
    public ExtensionCollectionCellHolder(View itemView, ISectionCallback callback) {
        super(itemView, callback);
    }

    public void setExtensionView(View v, final OnWidthChangeListener listener, String ratio, int maxWidth, int maxHeight) {
        // The layout is looked up once and cached; a reused holder clears the previous view
        // instead.
        if (_layout == null) { //Not initialized yet
            _layout = itemView.findViewById(R.id.mdk_extension_cell);
        } else { // Reused cell
            _layout.removeAllViews();
        }
        if (v != null) {
            // A view can have only one parent, so it is detached from any earlier container before
            // addView, which would otherwise throw IllegalStateException.
            if (v.getParent() != null && v.getParent() instanceof ViewGroup) {
                ((ViewGroup)v.getParent()).removeAllViews();
            }
            _layout.setWidthChangeListener(listener);
            _layout.setMaxWidth(maxWidth);
            _layout.setHeight(maxHeight);
            _layout.setRatio(ratio);
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            _layout.addView(v);
            if (_callback != null) {
                // The position is captured at bind time, so the listener reports the index this
                // holder had when it was bound.
                int position = getAdapterPosition();
                _clickListener = (view) -> onPressCallback(position, view);
                v.setOnClickListener(_clickListener);
            }
        }
    }

    View.OnClickListener     _clickListener;
    RectangleLayout     _layout; 
}
