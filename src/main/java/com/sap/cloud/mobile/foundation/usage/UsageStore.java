/*
 * Declares storage of usage records grouped by target identifier: records are put per target, read
 * back through a snapshot, and removed by date or through that snapshot.
 */
package com.sap.cloud.mobile.foundation.usage;

import android.content.Context;

import java.util.Date;

/**
 * Keeps usage records by target identifier.
 */
public interface UsageStore {
    void close();

    void removeRecords(Date before, String targetId);

    void putRecord(UsageRecord record, String targetId);

    UsageSnapshot getSnapshot(Context context, String targetId);

    String[] getTargetIdentifiers();

    int getRecordCount();

    String getStoreName();
}
