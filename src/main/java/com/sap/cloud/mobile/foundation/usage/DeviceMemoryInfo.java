package com.sap.cloud.mobile.foundation.usage;

/**
 * The device's RAM and internal storage, in bytes.
 */
class DeviceMemoryInfo {
    Long ramTotalBytes;
    final Long storageTotalBytes;
    final Long storageUsedBytes;

    DeviceMemoryInfo(long totalBytes, long freeBytes) {
        this.storageTotalBytes = totalBytes;
        this.storageUsedBytes = totalBytes - freeBytes;
    }
}
