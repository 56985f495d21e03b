package com.sap.cloud.mobile.fiori.hierarchy;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The columns of a hierarchy view: column i shows the children of the i-th id of a parent chain, whose first id is
 * null for the top level. The chain is what is saved and restored.
 */
class HierarchyRecordCache<T extends Serializable, K extends HierarchyView.CellHolder> {
    private static final String PARENTS = "parents";
    private final HierarchyViewItemAdapter<T, K> mDataSource;
    private final List<HierarchyItemAdapterInternal<T, K>> mColumns = new ArrayList<>();

    HierarchyRecordCache(HierarchyViewItemAdapter<T, K> dataSource) {
        mDataSource = dataSource;
        addColumn(null);
    }

    @SuppressWarnings("unchecked")
    HierarchyRecordCache(HierarchyViewItemAdapter<T, K> dataSource, Bundle state) {
        mDataSource = dataSource;
        ArrayList<Serializable> parents = (ArrayList<Serializable>) state.getSerializable(PARENTS);
        if (parents == null || parents.isEmpty()) {
            addColumn(null);
        } else {
            for (Serializable parent : parents) {
                addColumn((T) parent);
            }
        }
    }

    int size() {
        return mColumns.size();
    }

    HierarchyItemAdapterInternal<T, K> getAdapter(int column) {
        return column >= 0 && column < mColumns.size() ? mColumns.get(column) : null;
    }

    int indexOf(HierarchyItemAdapterInternal<T, K> adapter) {
        return mColumns.indexOf(adapter);
    }

    Bundle parcel() {
        ArrayList<Serializable> parents = new ArrayList<>();
        for (HierarchyItemAdapterInternal<T, K> column : mColumns) {
            parents.add(column.getParentId());
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARENTS, parents);
        return bundle;
    }

    /**
     * @return the column showing the children of parent, -1 if none does
     */
    int childrenColumnForParent(T parent) {
        for (int i = 0; i < mColumns.size(); i++) {
            if (Objects.equals(parent, mColumns.get(i).getParentId())) {
                return i;
            }
        }
        return -1;
    }

    void removeAdaptersBeyond(int column) {
        while (mColumns.size() > column + 1) {
            mColumns.remove(mColumns.size() - 1);
        }
    }

    void removeAdaptersBefore(int column) {
        mColumns.subList(0, Math.max(0, Math.min(column, mColumns.size()))).clear();
    }

    /**
     * @return the column that lists the item, or null
     */
    HierarchyItemAdapterInternal<T, K> getInternalAdapterForId(T item) {
        for (HierarchyItemAdapterInternal<T, K> column : mColumns) {
            if (column.getPosition(item) >= 0) {
                return column;
            }
        }
        return null;
    }

    void addColumn(T parent) {
        mColumns.add(new HierarchyItemAdapterInternal<>(mDataSource, this, parent));
    }

    /**
     * Puts the column of the first column's parent in front; false when the first column is the top level already.
     */
    boolean addParentColumn() {
        T first = mColumns.get(0).getParentId();
        if (first == null) {
            return false;
        }
        mColumns.add(0, new HierarchyItemAdapterInternal<>(mDataSource, this, mDataSource.getParentId(first)));
        return true;
    }
}
