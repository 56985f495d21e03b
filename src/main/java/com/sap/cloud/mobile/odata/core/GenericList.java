/*
 * Adapts untyped list storage to java.util.List so that Java code can read and change typed lists.
 * A view built from a ListBase or IntList uses that list's own storage, so changes show on both
 * sides; a view built from a Java list copies the items into new storage. AbstractList routes
 * iteration and its other List operations through the get, size, set, add and remove overrides
 * here. OfInt does the same for int lists, storing each Integer as an IntValue.
 */
package com.sap.cloud.mobile.odata.core;

import com.sap.cloud.mobile.odata.IntList;
import com.sap.cloud.mobile.odata.IntValue;
import com.sap.cloud.mobile.odata.ListBase;

import java.util.AbstractList;
import java.util.List;

/**
 * A java.util.List view of a typed list (sharing its items), or of a Java list that toAnyList
 * turns into a typed list's storage.
 */
public class GenericList<T> extends AbstractList<T> {
    /**
     * Changes made through this view reach every list that shares this storage. A frozen
     * UntypedList makes set, add and remove throw ImmutableException.
     */
    private final UntypedList items;

    public GenericList(List<T> list) {
        items = new UntypedList(list.size());
        for (T item : list) {
            items.add(item);
        }
    }

    public GenericList(ListBase list) {
        items = list.getUntypedList();
    }

    @SuppressWarnings("unchecked")
    public T get(int index) {
        // The cast is unchecked, so an item of another type shows up as a ClassCastException where
        // the caller uses it.
        return (T) items.get(index);
    }

    public int size() {
        return items.length();
    }

    public T set(int index, T item) {
        // The old item is read before the overwrite so that it can be returned, as List.set
        // requires.
        T old = get(index);
        items.set(index, item);
        return old;
    }

    public void add(int index, T item) {
        items.insertAt(index, item);
    }

    @SuppressWarnings("unchecked")
    public T remove(int index) {
        return (T) items.removeAt(index);
    }

    /**
     * A list whose storage holds this list's items.
     */
    public ListBase toAnyList() {
        return wrap(items);
    }

    static ListBase wrap(final UntypedList items) {
        // A new ListBase receives the items by addAll, appended in order.
        ListBase list = new ListBase(0) { };
        list.getUntypedList().addAll(items);
        return list;
    }

    /**
     * A List<Integer> view of an IntList, whose items are IntValue.
     */
    public static class OfInt extends AbstractList<Integer> {
        private final UntypedList items;

        public OfInt(List<Integer> list) {
            items = new UntypedList(list.size());
            for (Integer item : list) {
                items.add(IntValue.of(item));
            }
        }

        public OfInt(IntList list) {
            items = list.getUntypedList();
        }

        public Integer get(int index) {
            return IntValue.unwrap(items.get(index));
        }

        public int size() {
            return items.length();
        }

        public Integer set(int index, Integer item) {
            Integer old = get(index);
            items.set(index, IntValue.of(item));
            return old;
        }

        public void add(int index, Integer item) {
            items.insertAt(index, IntValue.of(item));
        }

        public Integer remove(int index) {
            return IntValue.unwrap(items.removeAt(index));
        }

        public ListBase toAnyList() {
            return wrap(items);
        }
    }
}
