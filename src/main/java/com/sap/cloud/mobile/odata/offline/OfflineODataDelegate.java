package com.sap.cloud.mobile.odata.offline;

/**
 * Hears an offline store's state changes, byte progress and failed uploads (each method does
 * nothing unless overridden).
 */
@Deprecated
public abstract class OfflineODataDelegate {
    public void updateStoreState(OfflineODataProvider provider, OfflineODataStoreState state) {
    }

    public void updateSendStoreProgress(OfflineODataProvider provider, OfflineODataSendStoreProgress progress) {
    }

    public void updateDownloadProgress(OfflineODataProvider provider, OfflineODataProgress progress) {
    }

    public void updateFileDownloadProgress(OfflineODataProvider provider, OfflineODataFileDownloadProgress progress) {
    }

    public void updateUploadProgress(OfflineODataProvider provider, OfflineODataProgress progress) {
    }

    public void updateFailedRequest(OfflineODataProvider provider, OfflineODataFailedRequest request) {
    }
}
