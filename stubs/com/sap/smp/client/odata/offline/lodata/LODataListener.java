// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

/**
 * Hears what a store does in open, download and upload: phases, byte progress, requests that
 * failed in an upload (HTTP status or error code, and message), and the operation's steps.
 */
public interface LODataListener extends LODataOperationListener {
    void updateStoreState(ProgressState state);

    void updateSyncProgress(ProgressStatus status);

    void updateFailedRequest(int errorCode, String message);
}
