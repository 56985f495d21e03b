package com.sap.cloud.mobile.odata.offline;

/**
 * What an offline store is doing, as OfflineODataDelegate hears it.
 */
public enum OfflineODataStoreState {
    Opening, Initializing, InitialCommunication, FileDownloading, Downloading, Open, Uploading, SendingStore, Closed, Error
}
