package com.sap.cloud.mobile.odata.offline.internal;

import com.sap.smp.client.odata.offline.lodata.StoreInfo;

/**
 * Holds the store information of one open or drop, and its error object.
 */
public final class StoreInfoHelper implements AutoCloseable {
    private final StoreInfo storeInfo = new StoreInfo();
    private final ErrorHelper errorHelper = ErrorHelper.create();

    public static StoreInfoHelper create() {
        return new StoreInfoHelper();
    }

    public StoreInfo getStoreInfo() {
        return storeInfo;
    }

    public ErrorHelper getErrorHelper() {
        return errorHelper;
    }

    @Override
    public void close() {
        errorHelper.close();
    }
}
