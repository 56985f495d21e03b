package com.sap.cloud.mobile.fiori.hierarchy;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

/**
 * The data source of a {@link HierarchyView}: the tree of items, identified by ids of type T, and the cells that show
 * them. A null parent id stands for the top level of the tree.
 *
 * @param <T> the type of the item ids
 * @param <K> the type of the cell holders
 */
public abstract class HierarchyViewItemAdapter<T extends Serializable, K extends HierarchyView.CellHolder> {
    private HierarchyOrchestrator<T, K> mOrchestrator;

    /**
     * @return the number of children of parent, or of the top level when parent is null
     */
    public abstract int getChildCount(@Nullable T parent);

    /**
     * @return the id of the child at position among the children of parent (the top level when parent is null)
     */
    @NonNull
    public abstract T getChildId(@Nullable T parent, int position);

    /**
     * @return the parent of the item, or null for an item of the top level
     */
    @Nullable
    public abstract T getParentId(@NonNull T id);

    /**
     * @return the title of the column that shows the children of the item
     */
    public abstract CharSequence getTitle(@NonNull T id);

    @NonNull
    public abstract K onCreateViewHolder(@NonNull ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(@NonNull K holder, @NonNull T id);

    /**
     * @return the view type of the cell for the item
     */
    public int getItemViewType(@NonNull T id) {
        return 0;
    }

    /**
     * Called when a row is tapped outside its accessory (the accessory opens the children of the row).
     */
    public void onItemClick(@NonNull K holder, @NonNull T id) {
    }

    public void notifyChildrenRangeInserted(@Nullable T parent, int start, int itemCount) {
        if (mOrchestrator != null) {
            mOrchestrator.notifyChildrenRangeInserted(parent, start, itemCount);
        }
    }

    public void notifyChildrenRangeRemoved(@Nullable T parent, int start, int itemCount) {
        if (mOrchestrator != null) {
            mOrchestrator.notifyChildrenRangeRemoved(parent, start, itemCount);
        }
    }

    /**
     * The children of parent were replaced; the columns showing deeper levels below it are closed.
     */
    public void notifyChildrenChanged(@Nullable T parent) {
        if (mOrchestrator != null) {
            mOrchestrator.notifyChildrenChanged(parent);
        }
    }

    public void notifyItemChanged(@NonNull T item) {
        if (mOrchestrator != null) {
            mOrchestrator.notifyItemChanged(item);
        }
    }

    /**
     * The item has moved to another parent; the columns above the one showing its children are dropped.
     */
    public void notifyParentChanged(@NonNull T item) {
        if (mOrchestrator != null) {
            mOrchestrator.notifyParentChanged(item);
        }
    }

    /**
     * Anything in the tree may have changed; every column is shown again.
     */
    public void notifyHierarchyChanged() {
        if (mOrchestrator != null) {
            mOrchestrator.notifyHierarchyChanged();
        }
    }

    void setOrchestrator(HierarchyOrchestrator<T, K> orchestrator) {
        mOrchestrator = orchestrator;
    }

    HierarchyOrchestrator<T, K> getOrchestrator() {
        return mOrchestrator;
    }
}
