// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

/**
 * Hears the steps of an operation and when it talks to the server.
 */
public interface LODataOperationListener {
    void updateOperationProgress(OperationProgressStatus status);

    void serverCommunicationStarted();

    void serverCommunicationFinished();
}
