// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

/**
 * The outcome of a call to the store: OK, or an error code (see the provider's ErrorCode) with its
 * reason.
 */
public final class LODataError {
    private int code;
    private String reason;

    public boolean isOK() {
        return code == 0;
    }

    public int getErrorCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    public void clear() {
        code = 0;
        reason = null;
    }

    void set(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    void set(StoreException e) {
        set(e.code, e.getMessage());
    }
}
