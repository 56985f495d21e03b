package com.sap.cloud.mobile.odata.offline;

/**
 * Hears the steps of a provider's open, download, upload and send-store operations (from the
 * store, and polled from the server every getCloudProgressPullInterval milliseconds).
 */
public interface OfflineODataProviderDelegate {
    long getCloudProgressPullInterval();

    void updateOpenProgress(OfflineODataProvider provider, OfflineODataProviderOperationProgress progress);

    void updateDownloadProgress(OfflineODataProvider provider, OfflineODataProviderDownloadProgress progress);

    void updateUploadProgress(OfflineODataProvider provider, OfflineODataProviderOperationProgress progress);

    void updateSendStoreProgress(OfflineODataProvider provider, OfflineODataProviderOperationProgress progress);
}
