/*
 * Holds the views of one point-list row, found by id once in the constructor, and fills them from
 * an AnnotationMarker each time bind is called. The handle, row and delete views stay
 * package-visible, while the three text views are set only through bind.
 */
package com.sap.cloud.mobile.fiori.maps.edit;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;

/**
 * A row of the point list: drag handle, sequence number, name and address, delete button.
 */
class PointViewHolder extends RecyclerView.ViewHolder {
    final View handle;
    final View selectableItem;
    final View delete;
    private final TextView mSequence;
    private final TextView mName;
    private final TextView mAddress;

    PointViewHolder(View view) {
        super(view);
        handle = view.findViewById(R.id.point_handle);
        selectableItem = view.findViewById(R.id.point_item);
        delete = view.findViewById(R.id.point_delete);
        mSequence = view.findViewById(R.id.point_sequence);
        mName = view.findViewById(R.id.point_name);
        mAddress = view.findViewById(R.id.point_address);
    }

    /**
     * Shows the marker; a marker without a name shows its coordinates.
     */
    void bind(AnnotationMarker marker, boolean selected) {
        // A sequence of 0 or less leaves the number blank, so 3 shows "3" but 0 shows nothing.
        int sequence = marker.getSequence();
        mSequence.setText(sequence > 0 ? String.valueOf(sequence) : "");
        mName.setText(marker.getName() != null ? marker.getName() : marker.toSexagesimalString());
        mAddress.setText(marker.getAddress());
        // Sets both the selected state and the background, so a recycled row that was selected is
        // reset when it is bound as unselected.
        itemView.setSelected(selected);
        itemView.setBackgroundResource(selected ? R.color.hierarchy_cell_selected : R.color.transparent);
    }
}
