package com.sap.cloud.mobile.odata.offline.internal;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A running operation, listed in its map (for cancelAll) until closed; the store polls its flag.
 */
public final class CancellableOperation implements AutoCloseable {
    private static final AtomicLong ids = new AtomicLong();

    private final long id = ids.incrementAndGet();
    private final ConcurrentHashMap<Long, CancellableOperation> operations;
    private final AtomicBoolean cancelled = new AtomicBoolean(false);

    public CancellableOperation(ConcurrentHashMap<Long, CancellableOperation> operations) {
        this.operations = operations;
        operations.put(id, this);
    }

    public void cancel() {
        cancelled.set(true);
    }

    public boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * The flag the store polls.
     */
    public AtomicBoolean getIsCancelled() {
        return cancelled;
    }

    @Override
    public void close() {
        operations.remove(id);
    }
}
