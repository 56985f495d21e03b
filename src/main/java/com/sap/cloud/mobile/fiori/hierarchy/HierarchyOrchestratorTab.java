/*
 * Lays out the hierarchy for a tablet as a leading sliver, the cached columns in order, and a
 * trailing sliver. mColumnCount is set from the cache size before each notify call. Each position
 * that is bound or notified is shifted by one for the leading sliver.
 */
package com.sap.cloud.mobile.fiori.hierarchy;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;

/**
 * Tablet layout: the columns stand between two overflow slivers (empty {@link FrameLayout}s that the layout manager
 * makes narrow), so column i is at adapter position i + 1.
 */
class HierarchyOrchestratorTab<T extends Serializable, K extends HierarchyView.CellHolder>
        extends HierarchyOrchestrator<T, K> {
    private static final int TYPE_COLUMN = 0;
    private static final int TYPE_SLIVER = 1;
    /**
     * The number of columns last reported to the adapter; getItemCount adds the two slivers to it.
     */
    private int mColumnCount;

    HierarchyOrchestratorTab(HierarchyViewItemAdapter<T, K> hierarchyViewItemAdapter, Bundle state) {
        super(hierarchyViewItemAdapter, state);
        mColumnCount = mRecordCache.size();
    }

    @NonNull
    @Override
    public HierarchyColumnHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_SLIVER) {
            FrameLayout sliver = new FrameLayout(parent.getContext());
            sliver.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return new HierarchyColumnHolder(sliver);
        }
        return new HierarchyColumnHolder(HierarchyOrchestratorPhone.createColumn(parent));
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 columns the positions run from 0 to 4. Positions 0 and 4 are slivers, and
        // positions 1 to 3 are columns 0 to 2.
        return position == 0 || position == mColumnCount + 1 ? TYPE_SLIVER : TYPE_COLUMN;
    }

    @Override
    public void onBindViewHolder(HierarchyColumnHolder holder, int position) {
        if (holder.mRecyclerView != null) {
            // Passes position - 1 so the base class gets the column's cache index. A holder whose
            // mRecyclerView is null is not bound.
            super.onBindViewHolder(holder, position - 1);
        }
    }

    @Override
    public int getItemCount() {
        return mColumnCount + 2;
    }

    @Override
    void requestTopColumn() {
        if (mRecordCache.addParentColumn()) {
            updateNumberOfColumns(mRecordCache.size());
            // Inserts at position 1, not 0, since the leading sliver stays first.
            notifyItemInserted(1);
        }
    }

    @Override
    void updateNumberOfColumns(int items) {
        mColumnCount = items;
    }

    @Override
    int getTotalDataColumns() {
        return mRecordCache.size();
    }

    /**
     * As the base class, but with the columns shifted by the leading sliver: every column is bound again.
     */
    @Override
    void notifyChildrenChanged(T parent) {
        int column = mRecordCache.childrenColumnForParent(parent);
        // Example: chain [null, A, B] with parent A gives column 1. The chain becomes [null, A]
        // and the item count falls from 5 to 4.
        if (column >= 0) {
            mRecordCache.removeAdaptersBeyond(column);
            updateNumberOfColumns(mRecordCache.size());
            notifyDataSetChanged();
        }
    }

    @Override
    void notifyParentChanged(T item) {
        int column = mRecordCache.childrenColumnForParent(item);
        if (column > 0) {
            mRecordCache.removeAdaptersBefore(column);
            updateNumberOfColumns(mRecordCache.size());
            // Example: chain [null, A, B] with item B gives column 2. Positions 1 and 2 are
            // removed, and B's column moves from position 3 to 1.
            notifyItemRangeRemoved(1, column);
        }
    }

    @Override
    void notifyHierarchyChanged() {
        updateNumberOfColumns(mRecordCache.size());
        notifyDataSetChanged();
    }
}
