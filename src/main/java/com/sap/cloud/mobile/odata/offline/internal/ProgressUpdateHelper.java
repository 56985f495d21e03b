package com.sap.cloud.mobile.odata.offline.internal;

import com.sap.cloud.mobile.odata.offline.OfflineODataOperationStep;

import java.util.IllegalFormatException;

/**
 * Operation IDs for the server, and the steps of an operation and their messages.
 */
public final class ProgressUpdateHelper {
    private ProgressUpdateHelper() {
    }

    /**
     * The stream parameter that sends the operation's ID to the server with each request.
     */
    public static String getProgressUpdateOperationHeader(String operationId) {
        return "custom_header='OfflineOData.OperationID:" + operationId + "';";
    }

    /**
     * The step of a step ID (the code of the step's message, see MessageCode), or null.
     */
    public static OfflineODataOperationStep getOperationStepIDfromValue(int value) {
        MessageCode code = MessageCode.getByCode(value);
        for (OfflineODataOperationStep step : OfflineODataOperationStep.values()) {
            if (code != null && step.name().equals(code.name())) {
                return step;
            }
        }
        return null;
    }

    /**
     * The step's message, e.g. "Performing step 2 of 4: Loading the metadata".
     */
    public static String getMessageFor(OfflineODataOperationStep step, int currentStepNumber, int totalNumberOfSteps, String[] parameters) {
        if (step == null) {
            return "";
        }
        Object[] arguments = new Object[2 + parameters.length];
        arguments[0] = currentStepNumber;
        arguments[1] = totalNumberOfSteps;
        System.arraycopy(parameters, 0, arguments, 2, parameters.length);
        try {
            return MessageCode.valueOf(step.name()).getMessage(false, arguments);
        } catch (IllegalFormatException e) {
            return MessageCode.valueOf(step.name()).getMessage();
        }
    }
}
