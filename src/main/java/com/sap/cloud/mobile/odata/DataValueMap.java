/*
 * Stores data values under string keys in a MapFromString. The map is exposed untyped through
 * getUntypedMap, and as a new list of key/value pairs through entries.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.MapFromString;
import com.sap.cloud.mobile.odata.core.MapIteratorFromString;
import com.sap.cloud.mobile.odata.core.UntypedMap;

/**
 * A map from names to data values, in insertion order.
 */
public class DataValueMap extends MapBase {
    private final MapFromString map_ = new MapFromString(8);

    /**
     * Walks the map's iterator, whose next() both advances and reports whether an entry remains,
     * and copies each key and value into a fresh Entry. The returned list is built anew on each
     * call.
     */
    public EntryList entries() {
        EntryList list = new EntryList();
        MapIteratorFromString iterator = map_.iteratorFromString();
        while (iterator.next()) {
            list.add(new Entry(iterator.getKey(), (DataValue) iterator.getValue()));
        }
        return list;
    }

    public DataValue get(String key) {
        // The cast assumes only DataValues are stored, which set guarantees when the map is filled
        // through this class.
        return (DataValue) map_.getWithString(key);
    }

    public UntypedMap getUntypedMap() {
        return map_;
    }

    public void set(String key, DataValue value) {
        map_.setWithString(key, value);
    }

    public static class Entry {
        private final String key_;
        private final DataValue value_;

        Entry(String key, DataValue value) {
            key_ = key;
            value_ = value;
        }

        public String getKey() {
            return key_;
        }

        public DataValue getValue() {
            return value_;
        }
    }

    public static class EntryList extends ListBase {
        public EntryList() {
            super(4);
        }

        public void add(Entry item) {
            getUntypedList().add(validate(item));
        }

        public Entry get(int index) {
            return (Entry) getUntypedList().get(index);
        }
    }
}
