/*
 * Turns store callbacks into provider-level events. A constructor given an OfflineODataDelegate
 * receives states, byte progress and failed requests. A constructor given a provider delegate
 * instead sends operation steps and server-communication notices to a LocalOperationStatusHandler.
 * The constructor without a delegate drops every callback, but STORE_DOWNLOADING progress still
 * sets the shared storeDownloaded flag.
 */
package com.sap.cloud.mobile.odata.offline.internal;

import com.sap.cloud.mobile.odata.offline.OfflineODataDelegate;
import com.sap.cloud.mobile.odata.offline.OfflineODataFailedRequest;
import com.sap.cloud.mobile.odata.offline.OfflineODataFileDownloadProgress;
import com.sap.cloud.mobile.odata.offline.OfflineODataProgress;
import com.sap.cloud.mobile.odata.offline.OfflineODataProvider;
import com.sap.cloud.mobile.odata.offline.OfflineODataProviderDelegate;
import com.sap.cloud.mobile.odata.offline.OfflineODataStoreState;
import com.sap.smp.client.odata.offline.lodata.LODataListener;
import com.sap.smp.client.odata.offline.lodata.OperationProgressStatus;
import com.sap.smp.client.odata.offline.lodata.ProgressState;
import com.sap.smp.client.odata.offline.lodata.ProgressStatus;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hears the store for a provider: states, byte progress and failed requests go to an
 * OfflineODataDelegate, steps and server communication to a provider delegate (through
 * LocalOperationStatusHandler). A store built anew (STORE_DOWNLOADING) sets storeDownloaded, so
 * the provider loads the metadata afresh.
 */
public class LODataListenerImpl implements LODataListener {
    private final OfflineODataProvider provider;
    private final OfflineODataDelegate delegate;
    /**
     * Non-null only with the provider-delegate constructor.
     */
    private final LocalOperationStatusHandler handler;
    /**
     * Shared with the caller, which reads it after the operation; it may be null.
     */
    private final AtomicBoolean storeDownloaded;

    public LODataListenerImpl(OfflineODataProvider provider, OfflineODataDelegate delegate, AtomicBoolean storeDownloaded) {
        this.provider = provider;
        this.delegate = delegate;
        // Without a handler, updateOperationProgress and the server-communication callbacks do
        // nothing.
        this.handler = null;
        this.storeDownloaded = storeDownloaded;
    }

    public LODataListenerImpl(OfflineODataProvider provider, OfflineODataProviderDelegate delegate, OperationSessionInfo sessionInfo,
                              AtomicBoolean storeDownloaded) {
        this.provider = provider;
        this.delegate = null;
        // The provider and session info are passed to the handler, which does the delegate calls.
        this.handler = new LocalOperationStatusHandler(provider, sessionInfo, delegate);
        this.storeDownloaded = storeDownloaded;
    }

    public LODataListenerImpl(OfflineODataProvider provider, AtomicBoolean storeDownloaded) {
        this.provider = provider;
        this.delegate = null;
        this.handler = null;
        this.storeDownloaded = storeDownloaded;
    }

    @Override
    public void updateStoreState(ProgressState state) {
        // Without an OfflineODataDelegate, state changes are ignored.
        if (delegate == null) {
            return;
        }
        switch (state) {
            case OPENING: delegate.updateStoreState(provider, OfflineODataStoreState.Opening); break;
            case INITIALIZING: delegate.updateStoreState(provider, OfflineODataStoreState.Initializing); break;
            case INITIAL_COMMUNICATION: delegate.updateStoreState(provider, OfflineODataStoreState.InitialCommunication); break;
            case STORE_DOWNLOADING: delegate.updateStoreState(provider, OfflineODataStoreState.FileDownloading); break;
            case DOWNLOADING: delegate.updateStoreState(provider, OfflineODataStoreState.Downloading); break;
            // Every ProgressState not listed above is reported as Uploading, so Open,
            // SendingStore, Closed and Error never come from this switch.
            default: delegate.updateStoreState(provider, OfflineODataStoreState.Uploading); break;
        }
    }

    @Override
    public void updateSyncProgress(ProgressStatus status) {
        // Checked before the delegate test, so the flag is set under every constructor; the null
        // check allows a caller that passes no flag.
        if (status.getProgressState() == ProgressState.STORE_DOWNLOADING && storeDownloaded != null) {
            storeDownloaded.set(true);
        }
        if (delegate == null) {
            return;
        }
        switch (status.getProgressState()) {
            case STORE_DOWNLOADING:
                // Only STORE_DOWNLOADING reports the file size, with bytes received, as
                // file-download progress.
                delegate.updateFileDownloadProgress(provider, new OfflineODataFileDownloadProgress(status.getBytesReceived(), status.getFileSize()));
                break;
            case UPLOADING:
                delegate.updateUploadProgress(provider, new OfflineODataProgress(status.getBytesReceived(), status.getBytesSent()));
                break;
            default:
                // DOWNLOADING and every other state except the two above are reported as download
                // progress.
                delegate.updateDownloadProgress(provider, new OfflineODataProgress(status.getBytesReceived(), status.getBytesSent()));
                break;
        }
    }

    @Override
    public void updateFailedRequest(int errorCode, String message) {
        // Failed requests go only to an OfflineODataDelegate; without one they are dropped.
        if (delegate != null) {
            delegate.updateFailedRequest(provider, new OfflineODataFailedRequest(errorCode, message));
        }
    }

    @Override
    public void updateOperationProgress(OperationProgressStatus status) {
        // Only the provider-delegate constructor creates a handler.
        if (handler != null) {
            handler.updateOperationProgress(status);
        }
    }

    @Override
    public void serverCommunicationStarted() {
        // Forwarded so the handler can act on the start of server contact.
        if (handler != null) {
            handler.serverCommunicationStarted();
        }
    }

    @Override
    public void serverCommunicationFinished() {
        // Paired with serverCommunicationStarted and forwarded to the same handler.
        if (handler != null) {
            handler.serverCommunicationFinished();
        }
    }
}
