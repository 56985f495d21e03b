/*
 * A string-keyed map over a LinkedHashMap, so keys, values and iteration follow first-insertion
 * order. Setting an existing key again replaces its value but keeps its place.
 */
package com.sap.cloud.mobile.odata.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map from string keys to objects, kept in insertion order.
 */
public class MapFromString extends UntypedMap {
    private final LinkedHashMap<String, Object> map;

    public MapFromString(int capacity) {
        // A negative capacity is clamped to 0, since LinkedHashMap rejects a negative one.
        map = new LinkedHashMap<>(Math.max(capacity, 0));
    }

    public void copyKeysTo(UntypedList list) {
        for (String key : map.keySet()) {
            list.add(key);
        }
    }

    public void copyValuesTo(UntypedList list) {
        for (Object value : map.values()) {
            list.add(value);
        }
    }

    public boolean deleteWithString(String key) {
        // Tested with containsKey rather than a null check, so a key stored with a null value
        // still counts and is deleted with true.
        if (!map.containsKey(key)) {
            return false;
        }
        map.remove(key);
        return true;
    }

    /**
     * Unlike getWithString, this tells an absent key from a null value: a key set to null returns
     * null here, and only an absent key throws.
     */
    public Object getRequiredWithString(String key) {
        if (!map.containsKey(key)) {
            throw UndefinedException.withMessage(CharBuffer.join3("Map has no key '", key, "'."));
        }
        return map.get(key);
    }

    public Object getWithString(String key) {
        return map.get(key);
    }

    public boolean hasWithString(String key) {
        return map.containsKey(key);
    }

    public MapIteratorFromString iteratorFromString() {
        return new MapIteratorFromString(map.entrySet().iterator());
    }

    public void setWithString(String key, Object value) {
        map.put(key, value);
    }

    public int size() {
        return map.size();
    }
}
