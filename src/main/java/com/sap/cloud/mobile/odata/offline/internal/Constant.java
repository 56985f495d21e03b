package com.sap.cloud.mobile.odata.offline.internal;

public final class Constant {
    /**
     * The value of a flag header that is set.
     */
    public static final String TRUE = "true";

    private Constant() {
    }
}
