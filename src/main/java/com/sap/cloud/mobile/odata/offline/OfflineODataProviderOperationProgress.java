package com.sap.cloud.mobile.odata.offline;

import com.sap.cloud.mobile.odata.GlobalDateTime;

/**
 * A step of an operation: the operation's ID, the step (its number of how many, its kind and
 * parameters), when it was reached, and its message.
 */
public interface OfflineODataProviderOperationProgress {
    String getOperationId();

    int getCurrentStepNumber();

    int getTotalNumberOfSteps();

    GlobalDateTime getTime();

    OfflineODataOperationStep getStep();

    String[] getParameters();

    String getMessage();
}
