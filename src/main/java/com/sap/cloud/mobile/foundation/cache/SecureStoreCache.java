package com.sap.cloud.mobile.foundation.cache;

import android.content.ContentValues;
import android.content.Context;

import com.sap.cloud.mobile.foundation.common.EncryptionError;
import com.sap.cloud.mobile.foundation.securestore.CreateDatabaseCallback;
import com.sap.cloud.mobile.foundation.securestore.OpenFailureException;
import com.sap.cloud.mobile.foundation.securestore.SecureDatabaseResultSet;
import com.sap.cloud.mobile.foundation.securestore.SecureDatabaseStore;
import com.sap.cloud.mobile.foundation.securestore.TypeConversionException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cache backed by a secure database store. Serializable objects are serialized into blobs and
 * put/save or get/read them from the cache.
 * <p>
 * <b>All public methods of this class must be guarded by a call to
 * {@link CacheBase#checkConfiguration()}!</b> Otherwise the object may be put
 * in an invalid state by calling other public methods.
 * </p>
 *
 * @param <V> the object type.
 */
public final class SecureStoreCache<V extends Serializable>
extends CacheBase<String, V> {

	private static final Logger LOGGER = LoggerFactory.getLogger(SecureStoreCache.class);

	private static final int DATABASE_VERSION = 1;

	/**
	 * The name of the table in the store backing the cache.
	 */
	private static final String TABLE_NAME = "secure_store_cache";

	/**
	 * The name of the column holding the key.
	 */
	private static final String COLUMN_KEY = "key";

	/**
	 * The name of the column for the value, i.e. the serialized object.
	 */
	private static final String COLUMN_VALUE = "value";

	/**
	 * The name of the column for the timestamp in milliseconds.
	 */
	private static final String COLUMN_TIMESTAMP = "time_stamp";

	private static final String SELECT = "SELECT ";

	private static final String FROM = " FROM ";

	private static final String WHERE = " WHERE ";

	/**
	 * The database backing the cache.
	 */
	private final SecureDatabaseStore store;

	/**
	 * Whether the store has been opened.
	 */
	private boolean storeOpened;

	/**
	 * Creates an object instance with a maximum amount of objects that can be cached.
	 *
	 * @param context    the Android context.
	 * @param maxEntries the maximum amount of entries that can be put into the cache.
	 * @param storeName  the unique name of the  underlying secure store used for caching.
	 */
	public SecureStoreCache(final Context context, final int maxEntries, final String storeName) {
		super.init(context, maxEntries);

		// A null name fails here with a NullPointerException. An empty name is rejected
		// explicitly.
		if (storeName.isEmpty()) {
			throw new IllegalArgumentException("Empty or invalid store name.");
		}

		this.store = new SecureDatabaseStore(context, storeName, DATABASE_VERSION, new CreateDatabaseCallback() {
			@Override
			public void onCreate(SecureDatabaseStore store) {
				// The key is the primary key, so there is at most one row per key. The timestamp
				// column holds milliseconds and is what eviction and keys() sort by.
				store.executeUpdate("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COLUMN_KEY + " TEXT PRIMARY KEY, " + COLUMN_VALUE + " BLOB, " + COLUMN_TIMESTAMP + " INTEGER);");
				LOGGER.debug("Creating cache persistence store.");
			}

			// No migration steps exist. The table layout belongs to DATABASE_VERSION 1.
			@Override
			public void onUpgrade(SecureDatabaseStore store, int oldVersion, int newVersion) {}
		});
	}

	/**
	 * Open the cache using the specified encryption key.
	 *
	 * @param key the encryption key.
	 * @throws OpenFailureException if the cache could not be opened.
	 */
	public void open(byte[] key) throws OpenFailureException {
		store.open(key);
		// The flag is set only after open returns. If open throws, the cache stays closed and
		// every guarded call keeps failing.
		storeOpened = true;
	}

	/**
	 * Tests if the cache is open and ready for use.
	 * @return true if the cache is open.
	 */
	public boolean isOpen() {
		return storeOpened;
	}

	/**
	 * Change encryption key, note this is only valid after a successful open of the cache
	 *
	 * @param currentkey the encryption key.
	 * @throws IllegalStateException if the cache is not open.
	 * @throws EncryptionError if the key could not be changed.
	 */
	public void changeEncryptionKey(byte[] currentkey) throws EncryptionError {
		checkConfiguration();
		try {
			store.changeEncryptionKey(currentkey);
		} catch (EncryptionError e) {
			// Logs the failure and then rethrows it unchanged to the caller.
			LOGGER.error("Failed to generate auto-encryption key", e);
			throw e;
		}
	}

	@Override
	protected void checkConfiguration() {
		if (!isOpen()) {
			// Every data operation is rejected until open succeeds and after close.
			throw new IllegalStateException();
		}
	}

	@Override
	public V put(final String key, final V value, final double cost) {
		// Entries are limited by count only, so cost-based methods are rejected.
		throw new UnsupportedOperationException("Cost factor is not supported.");
	}

	@Override
	public V put(final String key, final V value) {
		super.put(key, value);
		long currentTime;
		currentTime = System.currentTimeMillis();

		//Use exclusive transaction
		store.beginExclusiveTransaction();
		try {

		// Looks up with the timestamp refresh turned off, because the update below writes a new
		// timestamp anyway. The old value decides between update and insert, and it is also the
		// return value.
		V oldValue = get(key, false);
		final byte[] valueBlob = serialize(value);

		if (oldValue != null) {
			// Update the entry
			String sql = "UPDATE " + TABLE_NAME + " SET " + COLUMN_VALUE + " = ?, " + COLUMN_TIMESTAMP + " = ? " + WHERE + COLUMN_KEY + " = ?";
			store.executeUpdate(sql, valueBlob, currentTime, key);
			logDebug(key, "Updated entry[{}].");
		} else {
			// Eviction runs only when a new key is inserted. Replacing an existing key does not
			// raise the entry count.
			evict();
			// Insert a new entry
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_KEY, key);
			cv.put(COLUMN_VALUE, valueBlob);
			cv.put(COLUMN_TIMESTAMP, currentTime);
			store.executeInsert(TABLE_NAME, cv);
			logDebug(key, "Added new entry[{}].");
		}

		store.commit();
		return oldValue;
		} catch (RuntimeException e) {
			store.rollback();
			throw e;
		}
	}

	@Override
	public V get(final String key) {
		return get(key, true);
	}

	private V get(final String key, boolean updateTimestamp) {
		super.get(key);
		V obj;
		String sql = SELECT + COLUMN_VALUE + FROM + TABLE_NAME + WHERE + COLUMN_KEY + " = ?";
		try (SecureDatabaseResultSet results = store.executeQuery(sql, key)) {
			if (results.next()) {
				byte[] bytes = results.getBlob(0);
				obj = deserialize(bytes);
				logDebug(key, "Retrieved entry[{}].");
				if (updateTimestamp) {
					// Refreshing the timestamp on every read keeps eviction and the keys() order
					// based on access time, not insertion time.
					updateTimeStamp(key);
				}
			} else {
				obj = null;
			}
		}

		return obj;
	}

	@Override
	public CacheEntry<String, V> getEntry(final String key) {
		super.getEntry(key);
		V value = get(key);

		return value == null ? null : new CacheEntry<String, V>(key, value);
	}

	@Override
	public double getCostOfEntries() {
		throw new UnsupportedOperationException("getCostOfEntries is not supported.");
	}

	@Override
	public int getEntryCount() {
		super.getEntryCount();
		final String sql = SELECT + "COUNT(1)" + FROM + TABLE_NAME;

		int count = 0;
		try (SecureDatabaseResultSet results = store.executeQuery(sql)) {
			if (results.next()) {
				count = results.getInt(0);
			}
		}
		LOGGER.debug("Entry count: {}.", count);

		return count;
	}

	@Override
	public List<String> keys() {
		super.keys();
		List<String> success = new ArrayList<>();
		// Keys are returned with the least recently used first, which is the order eviction would
		// follow.
		String sql = SELECT + COLUMN_KEY + FROM + TABLE_NAME + " ORDER BY " + COLUMN_TIMESTAMP + " ASC";
        try (SecureDatabaseResultSet results = store.executeQuery(sql)) {
            while (results.next()) {
				String key = results.getString(0);
				success.add(key);
				logDebug(key, "Added entry[{}] to list.");
			}
        }
        return success;
	}

	@Override
	public void remove(final String key) {
		super.remove(key);

		String sql = "DELETE" + FROM + TABLE_NAME + WHERE + COLUMN_KEY + " = ?";
		store.executeUpdate(sql, key);
		logDebug(key, "Removed entry[{}].");
	}

	@Override
	public void removeAll() {
		super.removeAll();

		String sql = "DELETE" + FROM + TABLE_NAME;
		store.executeUpdate(sql);
		LOGGER.debug("Removed all entries.");
	}

	public void close() {
		this.store.close();
		// Resetting the flag makes later calls fail in checkConfiguration rather than reach the
		// closed store.
		this.storeOpened = false;
		LOGGER.debug("Cache closed.");
	}

	public void deleteStore(Context context) {
		this.store.deleteStore(context);
	}

	private void updateTimeStamp(String key) {
		long currentTime = System.currentTimeMillis();
		String sql = "UPDATE " + TABLE_NAME + " SET " + COLUMN_TIMESTAMP + " = ? " + WHERE + COLUMN_KEY + " = ?";
		store.executeUpdate(sql, currentTime, key);
		logDebug(key, "Entry[{}]: new time = {}.", currentTime);
	}

	private void evict() {
		// Makes room for exactly one new row. For example, with a maximum of 3 and 3 stored
		// entries, 3 + 1 > 3, so one entry is removed. If the count is already above the maximum,
		// still only one is removed.
		if (getEntryCount() + 1 > getMaxEntries()) {
			// Picks the row with the oldest timestamp. Reads refresh timestamps, so this is the
			// least recently used entry. When several rows share the minimum, LIMIT 1 takes any
			// one of them.
			String sql = "SELECT " + COLUMN_KEY + " FROM " + TABLE_NAME + " WHERE " + COLUMN_TIMESTAMP + " = (SELECT MIN(" + COLUMN_TIMESTAMP + ") FROM " + TABLE_NAME + ") LIMIT 1;";
			try (SecureDatabaseResultSet results = store.executeQuery(sql)) {
				if (results.next()) {
					String key = results.getString(0);
					if (key != null && !key.isEmpty()) {
						logDebug(key, "Evicting entry[{}].");
						// Runs inside the exclusive transaction that put began, so the delete and
						// the insert commit together.
						remove(key);
					}
				}
			}
		}
	}

	private void logDebug(String key, String text, Object... args) {
		super.logDebug(LOGGER, key, text, args);
	}

	/////////////// Auxiliary Methods ///////////////

	private static <T> T deserialize(final byte[] bytes) {
		try (ByteArrayInputStream bis = new ByteArrayInputStream(bytes)) {
			try (ObjectInputStream ois = new ObjectInputStream(bis)) {
				@SuppressWarnings("unchecked")
				T val = (T) ois.readObject();
				return val;
			}
		} catch (ClassNotFoundException | IOException e) {
			// Unreadable or unknown-class blobs surface as an unchecked TypeConversionException.
			throw new TypeConversionException("Unable to retrieve Serializable object", e);
		}
	}

	private static <T> byte[] serialize(final T obj) {
		try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
                oos.writeObject(obj);
                // Flushes buffered object data into the byte stream before its contents are
                // copied.
                oos.flush();
                return bos.toByteArray();
            }
        } catch (IOException e) {
			throw new TypeConversionException("Error serializing column value", e);
		}
	}

	// Whether the backing store exists.
	boolean storeExists() {
		return store.storeExists();
	}
}
