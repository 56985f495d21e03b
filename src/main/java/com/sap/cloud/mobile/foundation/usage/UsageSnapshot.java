package com.sap.cloud.mobile.foundation.usage;

/**
 * The records of one target in a {@link UsageStore} up to the time the snapshot was taken.
 */
public interface UsageSnapshot extends AutoCloseable {
    String getTargetId();

    @Override
    void close();

    /**
     * @return the next record, or null after the last
     */
    UsageRecord next();

    /**
     * Removes the snapshot's records from the store.
     */
    void removeRecords();

    int getRecordCount();
}
