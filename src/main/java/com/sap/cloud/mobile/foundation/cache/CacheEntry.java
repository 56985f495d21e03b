package com.sap.cloud.mobile.foundation.cache;

/**
 * A key and the value cached under it.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public class CacheEntry<K, V> {
    private final K key;
    private final V value;

    public CacheEntry(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
