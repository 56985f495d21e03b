// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

public final class ErrorResult {
    private final int code;
    private final String reason;

    ErrorResult(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    public int getErrorCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }
}
