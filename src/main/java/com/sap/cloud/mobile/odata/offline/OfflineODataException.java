package com.sap.cloud.mobile.odata.offline;

/**
 * A failure of an offline store operation, with its error code (see ErrorCode).
 */
public class OfflineODataException extends Exception {
    private final int errorCode;

    public OfflineODataException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
