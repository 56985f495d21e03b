package com.sap.cloud.mobile.foundation.networking;

/**
 * The trace level a passport asks the backend components for.
 */
public enum TraceFlag {
    TRCLVL_NONE(0),
    TRCLVL_LOW(1),
    TRCLVL_MEDIUM(2),
    TRCLVL_HIGH(3);

    private final int value;

    TraceFlag(int value) {
        this.value = value;
    }

    /**
     * @return the value written into the passport
     */
    public int getValue() {
        return value;
    }
}
