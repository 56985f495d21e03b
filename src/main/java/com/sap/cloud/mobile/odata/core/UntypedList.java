package com.sap.cloud.mobile.odata.core;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A list of objects; items are compared with equals. A list made with capacity
 * Integer.MIN_VALUE is frozen (empty and read-only).
 */
public class UntypedList {
    private final ArrayList<Object> items;
    private final boolean frozen;

    public UntypedList(int capacity) {
        frozen = capacity == Integer.MIN_VALUE;
        items = new ArrayList<>(Math.max(capacity, 0));
    }

    private void checkNotFrozen() {
        if (frozen) {
            throw new ImmutableException();
        }
    }

    public void add(Object item) {
        checkNotFrozen();
        items.add(item);
    }

    public void addAll(UntypedList list) {
        addRange(list, 0, list.length());
    }

    /**
     * Appends the items of list from index start (inclusive) to end (exclusive).
     */
    public void addRange(UntypedList list, int start, int end) {
        checkNotFrozen();
        items.addAll(new ArrayList<>(list.items.subList(start, end)));
    }

    /**
     * Clamps an end index to 0..length; Integer.MAX_VALUE means the end of the list.
     */
    public int endRange(int end) {
        return Math.max(0, Math.min(end, items.size()));
    }

    public Object first() {
        if (items.isEmpty()) {
            throw new IndexOutOfBoundsException("List is empty.");
        }
        return items.get(0);
    }

    public Object get(int index) {
        return items.get(index);
    }

    public int indexOf(Object item, int start) {
        for (int i = Math.max(start, 0), n = items.size(); i < n; i++) {
            if (Objects.equals(items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    public void insertAll(int index, UntypedList list) {
        checkNotFrozen();
        items.addAll(index, new ArrayList<>(list.items));
    }

    public void insertAt(int index, Object item) {
        checkNotFrozen();
        items.add(index, item);
    }

    public Object last() {
        if (items.isEmpty()) {
            throw new IndexOutOfBoundsException("List is empty.");
        }
        return items.get(items.size() - 1);
    }

    /**
     * Searches backwards from index start (clamped to the last index).
     */
    public int lastIndexOf(Object item, int start) {
        for (int i = Math.min(start, items.size() - 1); i >= 0; i--) {
            if (Objects.equals(items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    public int length() {
        return items.size();
    }

    public Object removeAt(int index) {
        checkNotFrozen();
        return items.remove(index);
    }

    public void set(int index, Object item) {
        checkNotFrozen();
        items.set(index, item);
    }

    public Object single() {
        if (items.size() != 1) {
            throw new UnsupportedOperationException("List does not have exactly one item.");
        }
        return items.get(0);
    }

    /**
     * Clamps a start index to 0..length.
     */
    public int startRange(int start) {
        return Math.max(0, Math.min(start, items.size()));
    }
}
