package com.sap.cloud.mobile.foundation.securestore;

/**
 * Creates or upgrades the schema of a {@link SecureDatabaseStore} when it is opened.
 */
public interface CreateDatabaseCallback {
    /**
     * Called when the database is created.
     */
    void onCreate(SecureDatabaseStore store);

    /**
     * Called when the database has an older version than the store.
     */
    void onUpgrade(SecureDatabaseStore store, int oldVersion, int newVersion);
}
