package com.sap.cloud.mobile.odata.core;

import java.util.Iterator;
import java.util.Map;

/**
 * Walks the entries of a MapFromString: next() moves to the next entry and is false at the end.
 */
public class MapIteratorFromString {
    private final Iterator<Map.Entry<String, Object>> iterator;
    private Map.Entry<String, Object> current;

    MapIteratorFromString(Iterator<Map.Entry<String, Object>> iterator) {
        this.iterator = iterator;
    }

    public String getKey() {
        return current.getKey();
    }

    public Object getValue() {
        return current.getValue();
    }

    public boolean next() {
        current = iterator.hasNext() ? iterator.next() : null;
        return current != null;
    }
}
