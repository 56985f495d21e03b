/*
 * Turns each step report from the store into a progress object and passes it to the delegate
 * method for the session's kind of operation. Between the start and the end of server
 * communication it also runs one server progress poller. updateOperationProgress writes the step
 * total into the shared OperationSessionInfo, which the poller is also given. A start while a
 * poller exists does nothing, and a finish stops and clears the poller so the next start creates a
 * new one.
 */
package com.sap.cloud.mobile.odata.offline.internal;

import com.sap.cloud.mobile.odata.GlobalDateTime;
import com.sap.cloud.mobile.odata.offline.OfflineODataOperationStep;
import com.sap.cloud.mobile.odata.offline.OfflineODataProvider;
import com.sap.cloud.mobile.odata.offline.OfflineODataProviderDelegate;
import com.sap.smp.client.odata.offline.lodata.OperationProgressStatus;

/**
 * Passes the steps the store reports for an operation to the provider delegate, and polls the
 * server's progress of the operation while the store talks to the server.
 */
public class LocalOperationStatusHandler {
    private final OfflineODataProvider provider;
    private final OperationSessionInfo sessionInfo;
    private final OfflineODataProviderDelegate delegate;
    private ServerProgressPulling pulling;

    public LocalOperationStatusHandler(OfflineODataProvider provider, OperationSessionInfo sessionInfo, OfflineODataProviderDelegate delegate) {
        this.provider = provider;
        this.sessionInfo = sessionInfo;
        this.delegate = delegate;
    }

    public void updateOperationProgress(OperationProgressStatus status) {
        // Kept in the shared session info, so the total from the latest store report is what the
        // poller sees.
        sessionInfo.totalNumberOfSteps = status.getTotalNumberOfSteps();
        // A step ID with no matching step gives null, and getMessageFor then returns an empty
        // message.
        OfflineODataOperationStep step = ProgressUpdateHelper.getOperationStepIDfromValue(status.getStepID());
        String message = ProgressUpdateHelper.getMessageFor(step, status.getStepNumber(), status.getTotalNumberOfSteps(), status.getParameters());
        GlobalDateTime time = GlobalDateTime.ofEpochMillis(status.getTime(), 0);
        // Download sessions get the download subtype so the DOWNLOAD case below can cast it and
        // attach the subset. Every other kind uses the base type.
        OperationType.OfflineODataProviderOperationProgressImpl progress = sessionInfo.operationType == OperationType.DOWNLOAD
            ? new OperationType.OfflineODataProviderDownloadProgressImpl() : new OperationType.OfflineODataProviderOperationProgressImpl();
        progress.setCommonValues(sessionInfo.operationId, status.getStepNumber(), status.getTotalNumberOfSteps(), time, step, status.getParameters(), message);
        // SEND_STORE, like any kind not named here, goes to the default branch.
        switch (sessionInfo.operationType) {
            case OPEN:
                delegate.updateOpenProgress(provider, progress);
                break;
            case DOWNLOAD:
                ((OperationType.OfflineODataProviderDownloadProgressImpl) progress).setSubset(sessionInfo.subset);
                delegate.updateDownloadProgress(provider, (OperationType.OfflineODataProviderDownloadProgressImpl) progress);
                break;
            case UPLOAD:
                delegate.updateUploadProgress(provider, progress);
                break;
            default:
                delegate.updateSendStoreProgress(provider, progress);
                break;
        }
    }

    /**
     * Synchronized with serverCommunicationFinished so the poller field is never set and cleared
     * at the same time. If create returns null nothing polls, and the next start tries again.
     */
    public synchronized void serverCommunicationStarted() {
        if (pulling == null) {
            pulling = ServerProgressPulling.create(provider, sessionInfo, delegate);
            if (pulling != null) {
                pulling.startPulling();
            }
        }
    }

    public synchronized void serverCommunicationFinished() {
        if (pulling != null) {
            // Cleared after stopping so a later serverCommunicationStarted creates a fresh poller
            // instead of doing nothing.
            pulling.stopPulling();
            pulling = null;
        }
    }
}
