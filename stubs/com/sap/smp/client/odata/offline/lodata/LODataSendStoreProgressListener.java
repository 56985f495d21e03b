// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

/**
 * Hears the progress of sending the store files.
 */
public interface LODataSendStoreProgressListener extends LODataOperationListener {
    void updateSendStoreProgress(SendStoreProgressStatus status);
}
