// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

import com.sap.cloud.mobile.odata.offline.internal.ErrorCode;

/**
 * Creates and drops stores.
 */
public final class Manager {
    private Manager() {
    }

    public static Store createStore() {
        return new Store();
    }

    /**
     * Deletes the store's file; DROP_DB_NOT_FOUND when there is none.
     */
    public static void dropStore(StoreInfo info, LODataError error) {
        if (!info.file().delete()) {
            error.set(new StoreException(ErrorCode.DROP_DB_NOT_FOUND));
        }
    }

    public static String getLibraryVersion() {
        return "offline store stand-in 1.0 (Java)";
    }
}
