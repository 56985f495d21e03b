package com.sap.cloud.mobile.foundation.securestore;

import android.content.ContentValues;
import android.content.Context;

import com.sap.cloud.mobile.foundation.common.EncryptionError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps serializable values by key in an encrypted {@link SecureDatabaseStore}.
 */
public class SecureKeyValueStore {
    private static final String TABLE_NAME = "secure_key_value_store";
    private static final String COLUMN_KEY = "key";
    private static final String COLUMN_VALUE = "value";

    private final SecureDatabaseStore store;

    /**
     * @param context   the Android context
     * @param storeName the name of the store's database
     */
    public SecureKeyValueStore(Context context, String storeName) {
        store = new SecureDatabaseStore(context, storeName, 1, new CreateDatabaseCallback() {
            @Override
            public void onCreate(SecureDatabaseStore store) {
                store.executeUpdate("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COLUMN_KEY + " TEXT PRIMARY KEY, " + COLUMN_VALUE + " BLOB)");
            }

            @Override
            public void onUpgrade(SecureDatabaseStore store, int oldVersion, int newVersion) {
            }
        });
    }

    /**
     * @param key the encryption key, or null or empty for the store's automatic key
     * @throws OpenFailureException if the store cannot be opened, e.g. with a wrong key
     */
    public void open(byte[] key) throws OpenFailureException {
        store.open(key);
    }

    public boolean isOpen() {
        return store.isOpen();
    }

    public void close() {
        store.close();
    }

    /**
     * Stores the value under the key, replacing any value stored before.
     */
    public void put(String key, Serializable value) {
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream(); ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
            out.flush();
            ContentValues values = new ContentValues();
            values.put(COLUMN_KEY, key);
            values.put(COLUMN_VALUE, bytes.toByteArray());
            store.executeInsert(TABLE_NAME, values);
        } catch (IOException e) {
            throw new TypeConversionException("Error serializing the value of " + key, e);
        }
    }

    /**
     * @return the value stored under the key, or null
     */
    public Object get(String key) {
        byte[] bytes;
        try (SecureDatabaseResultSet result = store.executeQuery("SELECT " + COLUMN_VALUE + " FROM " + TABLE_NAME + " WHERE " + COLUMN_KEY + " = ?", key)) {
            if (!result.next()) {
                return null;
            }
            bytes = result.getBlob(0);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new TypeConversionException("Unable to read the value of " + key, e);
        }
    }

    public String getString(String key) {
        return (String) get(key);
    }

    public Integer getInt(String key) {
        return (Integer) get(key);
    }

    public Boolean getBoolean(String key) {
        return (Boolean) get(key);
    }

    public void remove(String key) {
        store.executeUpdate("DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_KEY + " = ?", key);
    }

    /**
     * Deletes the store's database; the store is closed.
     */
    public void deleteStore(Context context) {
        store.deleteStore(context);
    }

    /**
     * @param key the new encryption key, or null or empty for the store's automatic key
     * @throws EncryptionError if the automatic key cannot be had
     */
    public void changeEncryptionKey(byte[] key) throws EncryptionError {
        store.changeEncryptionKey(key);
    }
}
