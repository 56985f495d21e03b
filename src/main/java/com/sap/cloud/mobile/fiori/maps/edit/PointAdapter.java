/*
 * Drives the list of edit points: it displays the view model's points list, and each row lets the
 * user toggle selection by tapping, delete a point after confirming, or drag it by its handle to
 * reorder. Every change goes back to the MapEditor, which records the undoable action and pushes
 * the updated list back through setPointList(). syncSelection() rebuilds the markers' selected
 * flags from the view model's selected marker. setTouchHelper() must be called before a handle is
 * pressed.
 */
package com.sap.cloud.mobile.fiori.maps.edit;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sap.cloud.mobile.fiori.R;

import java.util.List;

public class PointAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SwipeAndDragHelper.ActionCompletionContract {
    /**
     * Holds the list reference given to setPointList(), which the editor shares with its view
     * model; the adapter does not copy it.
     */
    private List<AnnotationMarker> pointsList;
    private MapEditor mMapEditor;
    private ItemTouchHelper touchHelper;

    public PointAdapter(MapEditor mapEditor) {
        this.mMapEditor = mapEditor;
    }

    /**
     * Clears every marker's flag, then sets it on the view model's selected marker and on the list
     * element equal to it, which may be a different object. An unset list makes this a no-op.
     */
    public void syncSelection() {
        if (getPointList() == null) {
            return;
        }
        for (AnnotationMarker annotationMarker : getPointList()) {
            annotationMarker.setSelected(false);
        }
        AnnotationMarker selectedMarker = mMapEditor.getViewModel().getSelectedMarker();
        if (selectedMarker != null) {
            selectedMarker.setSelected(true);
            int position = getPointList().indexOf(selectedMarker);
            if (position >= 0) {
                getPointList().get(position).setSelected(true);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_point_list_layout, parent, false);
        return new PointViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AnnotationMarker currentItem = pointsList.get(position);
        PointViewHolder viewHolder = ((PointViewHolder) (holder));

        viewHolder.handle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing the handle starts the drag at once, without waiting for a long press;
                // all other events return false.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    touchHelper.startDrag(holder);
                    return true;
                }
                return false;
            }
        });
        viewHolder.selectableItem.setOnClickListener((v) -> toggleMarkerInEditor(currentItem));

        viewHolder.delete.setOnClickListener((v) -> {
            // The row's selection is toggled before the confirmation dialog opens.
            toggleMarkerInEditor(currentItem);
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(v.getContext(), R.style.FioriAlertDialogStyle);
            builder.setMessage(R.string.map_point_delete_message);
            // The bound position goes stale after a drag reorder, so use the holder's current position
            builder.setPositiveButton(R.string.map_point_delete_confirm_button, (dialog, which) -> mMapEditor.delete(holder.getAdapterPosition()));
            builder.setNegativeButton(R.string.map_edit_cancel_button, (dialog, which) -> {
                // Do nothing
            });
            AlertDialog dialog = builder.create();
            // The dialog can only be closed with its buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        });

        viewHolder.bind(currentItem, currentItem.isSelected());
    }

    /**
     * Tapping the selected marker clears the selection through selectMarker(null). Tapping any
     * other marker selects it and asks the map to show it.
     */
    private void toggleMarkerInEditor(AnnotationMarker currentItem) {
        if (currentItem.equals(mMapEditor.getViewModel().getSelectedMarker())) {
            mMapEditor.selectMarker(null);
            currentItem.setSelected(false);
        } else {
            mMapEditor.selectMarker(currentItem);
            mMapEditor.showSelectedMarker();
            currentItem.setSelected(true);
        }
    }

    @Override
    public int getItemCount() {
        return pointsList == null ? 0 : pointsList.size();
    }

    public void setPointList(List<AnnotationMarker> points) {
        this.pointsList = points;
        notifyDataSetChanged();
    }

    public List<AnnotationMarker> getPointList() {
        return pointsList;
    }

    @Override
    public void onViewMoved(int oldPosition, int newPosition) {
        // The editor's ReorderEditAction applies the move to the shared list and already calls
        // setPointList(), which notifies a full change; notifyItemMoved() then reports the move as
        // well.
        mMapEditor.reorder(oldPosition, newPosition);
        notifyItemMoved(oldPosition, newPosition);
    }


    void setTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.touchHelper = itemTouchHelper;
    }
}
