/*
 * Names the operation kinds whose progress goes to a provider delegate, and the progress objects
 * passed for them. A progress object is filled by one setCommonValues call and then read through
 * its getters. The download subtype also carries the subset, set through setSubset.
 */
package com.sap.cloud.mobile.odata.offline.internal;

import com.sap.cloud.mobile.odata.GlobalDateTime;
import com.sap.cloud.mobile.odata.offline.OfflineODataDefiningQuery;
import com.sap.cloud.mobile.odata.offline.OfflineODataOperationStep;
import com.sap.cloud.mobile.odata.offline.OfflineODataProviderDownloadProgress;
import com.sap.cloud.mobile.odata.offline.OfflineODataProviderOperationProgress;

import java.util.List;

/**
 * The provider's operations that report progress.
 */
public enum OperationType {
    /**
     * LocalOperationStatusHandler sends OPEN, UPLOAD and DOWNLOAD to their own delegate methods.
     * Every other kind, here SEND_STORE, goes to updateSendStoreProgress.
     */
    OPEN, UPLOAD, DOWNLOAD, SEND_STORE;

    /**
     * All values stay null or zero until setCommonValues is called.
     */
    public static class OfflineODataProviderOperationProgressImpl implements OfflineODataProviderOperationProgress {
        private String operationId;
        private int currentStepNumber;
        private int totalNumberOfSteps;
        private GlobalDateTime time;
        private OfflineODataOperationStep step;
        private String[] parameters;
        private String message;

        public void setCommonValues(String operationId, int currentStepNumber, int totalNumberOfSteps, GlobalDateTime time,
                                    OfflineODataOperationStep step, String[] parameters, String message) {
            this.operationId = operationId;
            this.currentStepNumber = currentStepNumber;
            this.totalNumberOfSteps = totalNumberOfSteps;
            this.time = time;
            this.step = step;
            // The array is stored as given, so later changes by the caller show through
            // getParameters.
            this.parameters = parameters;
            this.message = message;
        }

        public String getOperationId() { return operationId; }
        public int getCurrentStepNumber() { return currentStepNumber; }
        public int getTotalNumberOfSteps() { return totalNumberOfSteps; }
        public GlobalDateTime getTime() { return time; }
        public OfflineODataOperationStep getStep() { return step; }
        public String[] getParameters() { return parameters; }
        public String getMessage() { return message; }
    }

    /**
     * Created for DOWNLOAD sessions, where the subset is set after the common values. Until then
     * getSubset returns null.
     */
    public static class OfflineODataProviderDownloadProgressImpl extends OfflineODataProviderOperationProgressImpl
            implements OfflineODataProviderDownloadProgress {
        private List<OfflineODataDefiningQuery> subset;

        /**
         * The list is stored as given; a null subset stays null.
         */
        public void setSubset(List<OfflineODataDefiningQuery> subset) {
            this.subset = subset;
        }

        public List<OfflineODataDefiningQuery> getSubset() {
            return subset;
        }
    }
}
