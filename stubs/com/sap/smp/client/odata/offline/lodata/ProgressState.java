// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

/**
 * The phase an operation of the store is in, reported to LODataListener.updateStoreState and with
 * each ProgressStatus: STORE_DOWNLOADING while a new store is built from the server's data.
 */
public enum ProgressState {
    OPENING, INITIALIZING, INITIAL_COMMUNICATION, STORE_DOWNLOADING, DOWNLOADING, UPLOADING
}
