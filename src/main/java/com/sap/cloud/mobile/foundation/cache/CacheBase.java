package com.sap.cloud.mobile.foundation.cache;

import android.content.Context;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;

/**
 * Base of the caches: holds the maximum number of entries, and its methods check the cache's
 * configuration and the arguments before a subclass does the work.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public abstract class CacheBase<K, V> {
    private int maxEntries;

    /**
     * @param context    the Android context
     * @param maxEntries the maximum number of entries, at least 1
     */
    protected void init(Context context, int maxEntries) {
        Objects.requireNonNull(context);
        if (maxEntries <= 0) {
            throw new IllegalArgumentException("The maximum number of entries must be greater than 0.");
        }
        this.maxEntries = maxEntries;
    }

    public int getMaxEntries() {
        return maxEntries;
    }

    /**
     * @throws IllegalStateException if the cache cannot be used yet
     */
    protected abstract void checkConfiguration();

    public V put(K key, V value) {
        checkConfiguration();
        Objects.requireNonNull(key);
        Objects.requireNonNull(value);
        return null;
    }

    public V put(K key, V value, double cost) {
        checkConfiguration();
        Objects.requireNonNull(key);
        Objects.requireNonNull(value);
        return null;
    }

    public V get(K key) {
        checkConfiguration();
        Objects.requireNonNull(key);
        return null;
    }

    public CacheEntry<K, V> getEntry(K key) {
        checkConfiguration();
        Objects.requireNonNull(key);
        return null;
    }

    public double getCostOfEntries() {
        checkConfiguration();
        return 0;
    }

    public int getEntryCount() {
        checkConfiguration();
        return 0;
    }

    public List<K> keys() {
        checkConfiguration();
        return null;
    }

    public void remove(K key) {
        checkConfiguration();
        Objects.requireNonNull(key);
    }

    public void removeAll() {
        checkConfiguration();
    }

    /**
     * Logs at debug level; the key is the first argument of the text's "{}" placeholders.
     */
    protected void logDebug(Logger logger, K key, String text, Object... args) {
        if (logger.isDebugEnabled()) {
            Object[] all = new Object[args.length + 1];
            all[0] = key;
            System.arraycopy(args, 0, all, 1, args.length);
            logger.debug(text, all);
        }
    }
}
