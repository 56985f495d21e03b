/*
 * Creates and holds one store RequestBatch for callers to fill. It is AutoCloseable so it can sit
 * in try-with-resources.
 */
package com.sap.cloud.mobile.odata.offline.internal;

import com.sap.smp.client.odata.offline.lodata.RequestBatch;

/**
 * Holds one batch request to the store.
 */
public final class RequestBatchHelper implements AutoCloseable {
    private final RequestBatch requestBatch = new RequestBatch();

    public static RequestBatchHelper create() {
        return new RequestBatchHelper();
    }

    public RequestBatch getRequestBatch() {
        return requestBatch;
    }

    /**
     * Does nothing, so closing releases nothing held here.
     */
    @Override
    public void close() {
    }
}
