package com.sap.cloud.mobile.fiori.hierarchy;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.Objects;

/**
 * The adapter of one column: the children of one parent id, drawn with the cells of the app's
 * {@link HierarchyViewItemAdapter}. A tap on the accessory of a row opens the row's children in the next column.
 */
class HierarchyItemAdapterInternal<T extends Serializable, K extends HierarchyView.CellHolder>
        extends RecyclerView.Adapter<K> {
    private final HierarchyViewItemAdapter<T, K> mDataSource;
    private final HierarchyRecordCache<T, K> mRecordCache;
    private final T mParentId;

    HierarchyItemAdapterInternal(HierarchyViewItemAdapter<T, K> dataSource, HierarchyRecordCache<T, K> recordCache,
                                 T parentId) {
        mDataSource = dataSource;
        mRecordCache = recordCache;
        mParentId = parentId;
    }

    /**
     * @return the parent whose children this column shows; null for the top column
     */
    T getParentId() {
        return mParentId;
    }

    /**
     * @return the position of the item in this column, -1 if it is not there
     */
    int getPosition(T item) {
        for (int i = 0, count = getItemCount(); i < count; i++) {
            if (Objects.equals(item, mDataSource.getChildId(mParentId, i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return mDataSource.getChildCount(mParentId);
    }

    @Override
    public int getItemViewType(int position) {
        return mDataSource.getItemViewType(mDataSource.getChildId(mParentId, position));
    }

    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return mDataSource.onCreateViewHolder(parent, viewType);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        final T id = mDataSource.getChildId(mParentId, position);
        mDataSource.onBindViewHolder(holder, id);
        HierarchyOrchestrator<T, K> orchestrator = mDataSource.getOrchestrator();
        holder.itemView.setSelected(orchestrator != null && orchestrator.isVisibleAsParent(id));
        // The last touch tells a tap on the accessory from a tap on the rest of the row.
        final MotionEvent[] lastTouch = new MotionEvent[1];
        holder.itemView.setOnTouchListener((v, event) -> {
            if (lastTouch[0] != null) {
                lastTouch[0].recycle();
            }
            lastTouch[0] = MotionEvent.obtain(event);
            return false;
        });
        holder.itemView.setOnClickListener(v -> {
            boolean onAccessory = lastTouch[0] != null && v instanceof SupportsHierarchyAccessory
                    && ((SupportsHierarchyAccessory) v).isAccessoryClicked(lastTouch[0], v);
            if (onAccessory && mDataSource.getChildCount(id) > 0) {
                showChildren(id);
            } else {
                mDataSource.onItemClick(holder, id);
            }
        });
    }

    /**
     * Replaces the columns after this one with a column of the item's children and scrolls to it.
     */
    private void showChildren(T item) {
        HierarchyOrchestrator<T, K> orchestrator = mDataSource.getOrchestrator();
        int column = mRecordCache.indexOf(this);
        if (orchestrator == null || column < 0) {
            return;
        }
        mRecordCache.removeAdaptersBeyond(column);
        mRecordCache.addColumn(item);
        orchestrator.updateNumberOfColumns(mRecordCache.size());
        orchestrator.notifyDataSetChanged();
        if (orchestrator.mRecyclerView != null) {
            orchestrator.mRecyclerView.smoothScrollToPosition(orchestrator.getItemCount() - 1);
        }
    }
}
