/*
 * Provides an adapter in which each item is one column: a nested RecyclerView bound to that
 * column's item adapter taken from the record cache. The constructor builds the cache from a saved
 * Bundle when one is given and registers itself with the item adapter, and parcel returns the
 * cache's Bundle for saving. The notify methods look up which column shows a parent's children and
 * forward insert, remove or change events to that column's adapter; a negative column makes them
 * do nothing. Subclasses supply the column count and the top-column handling.
 */
package com.sap.cloud.mobile.fiori.hierarchy;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;

/**
 * Orchestrates showing the hierarchical columns.
 * Each column is a {@link HierarchyItemAdapterInternal} held in the {@link HierarchyRecordCache}, which also handles
 * the parcels.
 */
abstract class HierarchyOrchestrator<T extends Serializable, K extends HierarchyView.CellHolder> extends RecyclerView.Adapter<HierarchyOrchestrator.HierarchyColumnHolder> {
    protected final HierarchyViewItemAdapter<T, K> mHierarchyViewItemAdapter;
    protected HierarchyRecordCache<T, K> mRecordCache;
    /**
     * Both the RecyclerView and its layout manager are set in onAttachedToRecyclerView and are
     * null before attachment.
     */
    protected RecyclerView mRecyclerView;
    protected HierarchyLayoutManager mHierarchyLayoutManager;

    HierarchyOrchestrator(HierarchyViewItemAdapter<T, K> hierarchyViewItemAdapter, Bundle state) {
        mHierarchyViewItemAdapter = hierarchyViewItemAdapter;
        // A null state starts an empty cache; otherwise the columns are rebuilt from the saved
        // Bundle.
        mRecordCache = (state != null) ? new HierarchyRecordCache<>(mHierarchyViewItemAdapter, state) : new HierarchyRecordCache<>(mHierarchyViewItemAdapter);
        // Gives the item adapter a back reference so its change notifications reach this
        // orchestrator.
        mHierarchyViewItemAdapter.setOrchestrator(this);
    }

    protected Bundle parcel() {
        return mRecordCache.parcel();
    }

    @Override
    public void onBindViewHolder(HierarchyColumnHolder holder, int position) {
        // The column's adapter is replaced on each bind, so a recycled holder shows the column at
        // its new position.
        holder.mRecyclerView.setAdapter(mRecordCache.getAdapter(position));
    }

    abstract void requestTopColumn();

    abstract void updateNumberOfColumns(int items);

    abstract int getTotalDataColumns();

    abstract void notifyParentChanged(T item);

    abstract void notifyHierarchyChanged();

    void notifyChildrenRangeInserted(T parent, int start, int itemCount) {
        // Notify the specific column that will receive the children column
        int columnReceivingChildrenColumn = mRecordCache.childrenColumnForParent(parent);
        // A negative column means the parent's children are not on screen, so there is nothing to
        // notify.
        if (columnReceivingChildrenColumn < 0) return;

        HierarchyItemAdapterInternal<T, K> adapterNotifyingOfChange = mRecordCache.getAdapter(columnReceivingChildrenColumn);
        if (adapterNotifyingOfChange != null) {
            adapterNotifyingOfChange.notifyItemRangeInserted(start, itemCount);
        }
    }

    void notifyChildrenChanged(T parent) {
        int columnReceivingChildrenColumn = mRecordCache.childrenColumnForParent(parent);
        if (columnReceivingChildrenColumn < 0) return;

        int originalColumnCount = mRecordCache.size();
        // Columns beyond the children column showed descendants that may no longer exist, so they
        // are dropped. For example, if the cache shrinks from 5 to 3 columns with the children in
        // column 2, the difference is 2 and positions 3..4 are reported removed. The column count
        // is updated before the removal is reported.
        mRecordCache.removeAdaptersBeyond(columnReceivingChildrenColumn);
        int columnCountDifference = originalColumnCount - mRecordCache.size();
        this.updateNumberOfColumns(mRecordCache.size());
        notifyItemRangeRemoved(columnReceivingChildrenColumn + 1, columnCountDifference);

        HierarchyItemAdapterInternal<T, K> adapterNotifyingOfChange = mRecordCache.getAdapter(columnReceivingChildrenColumn);
        if (adapterNotifyingOfChange != null) {
            // The whole column is refreshed because any of its children may have changed.
            adapterNotifyingOfChange.notifyDataSetChanged();
        }
    }

    void notifyChildrenRangeRemoved(T parent, int start, int itemCount) {
        int columnReceivingChildrenColumn = mRecordCache.childrenColumnForParent(parent);
        if (columnReceivingChildrenColumn < 0) return;

        HierarchyItemAdapterInternal<T, K> adapterNotifyingOfChange = mRecordCache.getAdapter(columnReceivingChildrenColumn);
        if (adapterNotifyingOfChange != null) {
            adapterNotifyingOfChange.notifyItemRangeRemoved(start, itemCount);
        }
    }

    void notifyItemChanged(T item) {
        HierarchyItemAdapterInternal<T, K> adapter = mRecordCache.getInternalAdapterForId(item);
        if (adapter != null) {
            // A negative position means the item is not in that column's adapter, so no change is
            // sent.
            int position = adapter.getPosition(item);
            if (position >= 0) {
                adapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        mRecyclerView.setHasFixedSize(true);
        // The cast requires the RecyclerView's layout manager to be a HierarchyLayoutManager; any
        // other type throws ClassCastException.
        mHierarchyLayoutManager = (HierarchyLayoutManager) recyclerView.getLayoutManager();
    }

    HierarchyRecordCache<T, K> getRecordCache() {
        return mRecordCache;
    }

    boolean isVisibleAsParent(T item) {
        // An item counts as a visible parent only while some column shows its children.
        return mRecordCache.childrenColumnForParent(item) >= 0;
    }

    static class HierarchyColumnHolder extends RecyclerView.ViewHolder {
        RecyclerView mRecyclerView;

        HierarchyColumnHolder(View view) {
            super(view);
            // The holder keeps the view only when it is a RecyclerView; otherwise mRecyclerView
            // stays null.
            if (view instanceof RecyclerView) {
                mRecyclerView = (RecyclerView) view;
            }
        }
    }
}
