/*
 * Lays out the hierarchy for a phone, where adapter positions are the column indexes of the record
 * cache. mColumnCount is the count given to RecyclerView. Each structural change first edits the
 * cache, then copies its size through updateNumberOfColumns, and only then sends the matching
 * notify call.
 */
package com.sap.cloud.mobile.fiori.hierarchy;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;

import java.io.Serializable;

/**
 * Phone layout: one column per screen, the adapter position of a column is its index in the cache.
 */
class HierarchyOrchestratorPhone<T extends Serializable, K extends HierarchyView.CellHolder>
        extends HierarchyOrchestrator<T, K> {
    private int mColumnCount;

    HierarchyOrchestratorPhone(HierarchyViewItemAdapter<T, K> hierarchyViewItemAdapter, Bundle state) {
        super(hierarchyViewItemAdapter, state);
        // Starts with the columns restored into the cache by the base class: one top column, or
        // the saved parent chain.
        mColumnCount = mRecordCache.size();
    }

    /**
     * A column: a vertical list of the cells of one parent.
     */
    static RecyclerView createColumn(ViewGroup parent) {
        // A vertical list inside the horizontal list. Its width is WRAP_CONTENT, so the outer
        // layout manager decides how wide a column is. The tablet layout uses this same factory
        // for its columns.
        RecyclerView column = new RecyclerView(parent.getContext());
        column.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        column.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        column.setBackgroundResource(R.color.sap_ui_background_color);
        return column;
    }

    @NonNull
    @Override
    public HierarchyColumnHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HierarchyColumnHolder(createColumn(parent));
    }

    @Override
    public int getItemCount() {
        return mColumnCount;
    }

    @Override
    void requestTopColumn() {
        // addParentColumn returns false once the first column already shows the top level, so
        // nothing is inserted or notified then.
        if (mRecordCache.addParentColumn()) {
            updateNumberOfColumns(mRecordCache.size());
            notifyItemInserted(0);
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

    @Override
    void notifyParentChanged(T item) {
        int column = mRecordCache.childrenColumnForParent(item);
        // The check skips -1, where no column shows the item's children, and 0, where no column
        // lies before it. Example: chain [null, A, B] with item B gives column 2, and positions 0
        // and 1 are removed, leaving [B].
        if (column > 0) {
            mRecordCache.removeAdaptersBefore(column);
            updateNumberOfColumns(mRecordCache.size());
            notifyItemRangeRemoved(0, column);
        }
    }

    @Override
    void notifyHierarchyChanged() {
        updateNumberOfColumns(mRecordCache.size());
        notifyDataSetChanged();
    }
}
