/*
 * Stores each value inside an Entry that also keeps the caller's key as written, while the
 * underlying string map is indexed by the normalized key. Every lookup, test, set and delete
 * passes its key through normalizeKey first. A subclass that folds case therefore makes "Id" and
 * "ID" share one slot, while entries() and Entry.getKey() report the spelling from the latest set.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.EmptyMapFromString;
import com.sap.cloud.mobile.odata.core.MapFromString;
import com.sap.cloud.mobile.odata.core.MapIteratorFromString;
import com.sap.cloud.mobile.odata.core.UntypedMap;

/**
 * A map from string keys to string values, in insertion order. Subclasses may make keys match
 * ignoring case (normalizeKey); entries keep the key as it was last set. Capacity
 * Integer.MIN_VALUE makes a frozen empty map.
 */
public class StringMap extends MapBase {
    /**
     * Holds Entry objects, not bare strings; get and entries cast them back.
     */
    private final MapFromString map_;

    public StringMap() {
        this(16);
    }

    public StringMap(int capacity) {
        map_ = capacity == Integer.MIN_VALUE ? new EmptyMapFromString() : new MapFromString(capacity);
    }

    /**
     * Returns the key unchanged by default. An override must give the same result for the same key
     * every time, or set and get would address different slots.
     */
    protected String normalizeKey(String key) {
        return key;
    }

    public boolean delete(String key) {
        return map_.deleteWithString(normalizeKey(key));
    }

    public EntryList entries() {
        EntryList list = new EntryList();
        MapIteratorFromString iterator = map_.iteratorFromString();
        // The iterator is advanced before each read, and while next() returns true getValue holds
        // the current Entry.
        while (iterator.next()) {
            list.add((Entry) iterator.getValue());
        }
        return list;
    }

    /**
     * The value for the key, or null.
     */
    public String get(String key) {
        Entry entry = (Entry) map_.getWithString(normalizeKey(key));
        // A missing key and a key set to a null value both give null here; only has tells them
        // apart.
        return entry == null ? null : entry.getValue();
    }

    public UntypedMap getUntypedMap() {
        return map_;
    }

    public boolean has(String key) {
        return map_.hasWithString(normalizeKey(key));
    }

    public void set(String key, String value) {
        // The slot comes from the normalized key, but the Entry keeps the key as given. Under a
        // case-folding subclass, setting "ID" after "id" replaces the value, and the reported key
        // becomes "ID".
        map_.setWithString(normalizeKey(key), new Entry(key, value));
    }

    /**
     * A key and its value.
     */
    public static class Entry {
        private final String key_;
        private final String value_;

        Entry(String key, String value) {
            key_ = key;
            value_ = value;
        }

        public String getKey() {
            return key_;
        }

        public String getValue() {
            return value_;
        }
    }

    /**
     * A typed list of entries that for-each loops can walk through a generic view of the same
     * items.
     */
    public static class EntryList extends ListBase implements Iterable<Entry> {
        public EntryList() {
            super(4);
        }

        public void add(Entry item) {
            getUntypedList().add(validate(item));
        }

        public Entry get(int index) {
            return (Entry) getUntypedList().get(index);
        }

        public java.util.Iterator<Entry> iterator() {
            // Builds a fresh GenericList view over this list on each call and returns that view's
            // iterator.
            return new com.sap.cloud.mobile.odata.core.GenericList<Entry>(this).iterator();
        }
    }
}
