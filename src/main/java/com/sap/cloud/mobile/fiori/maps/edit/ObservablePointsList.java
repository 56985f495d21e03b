/*
 * Extends ArrayList with data-binding callbacks: each overridden change first updates the list
 * through ArrayList, then reports the changed range to every registered callback, so callbacks see
 * the list after the change.
 */
package com.sap.cloud.mobile.fiori.maps.edit;

import androidx.databinding.ObservableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An ArrayList that tells its callbacks of every insertion, removal and replacement.
 */
class ObservablePointsList<E> extends ArrayList<E> implements ObservableList<E> {
    private final List<OnListChangedCallback<? extends ObservableList<E>>> mCallbacks = new ArrayList<>();

    @Override
    public void addOnListChangedCallback(OnListChangedCallback<? extends ObservableList<E>> callback) {
        mCallbacks.add(callback);
    }

    @Override
    public void removeOnListChangedCallback(OnListChangedCallback<? extends ObservableList<E>> callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public boolean add(E element) {
        super.add(element);
        inserted(size() - 1, 1);
        return true;
    }

    @Override
    public void add(int index, E element) {
        super.add(index, element);
        inserted(index, 1);
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        // Takes the size before adding, so the inserted range starts at the old end: adding 3
        // items to a list of 5 reports start 5, count 3.
        int start = size();
        boolean added = super.addAll(collection);
        // An empty collection adds nothing and reports nothing.
        if (added) {
            inserted(start, size() - start);
        }
        return added;
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> collection) {
        boolean added = super.addAll(index, collection);
        if (added) {
            inserted(index, collection.size());
        }
        return added;
    }

    @Override
    public void clear() {
        int count = size();
        super.clear();
        // Clearing an empty list reports no removal.
        if (count > 0) {
            removed(0, count);
        }
    }

    @Override
    public E remove(int index) {
        E element = super.remove(index);
        removed(index, 1);
        return element;
    }

    @Override
    public boolean remove(Object object) {
        int index = indexOf(object);
        if (index < 0) {
            return false;
        }
        // Goes through remove(int), so the removal is reported once, at the index found; a missing
        // object reports nothing.
        remove(index);
        return true;
    }

    @Override
    public E set(int index, E element) {
        E old = super.set(index, element);
        // A replacement is reported as a changed range of one item.
        for (OnListChangedCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onItemRangeChanged(this, index, 1);
        }
        return old;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void inserted(int start, int count) {
        // Iterates over a copy, so a callback may add or remove callbacks while it is being
        // notified without a ConcurrentModificationException.
        for (OnListChangedCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onItemRangeInserted(this, start, count);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void removed(int start, int count) {
        for (OnListChangedCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onItemRangeRemoved(this, start, count);
        }
    }
}
