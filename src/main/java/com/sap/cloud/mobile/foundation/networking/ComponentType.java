package com.sap.cloud.mobile.foundation.networking;

/**
 * The kind of component that created a passport.
 */
public enum ComponentType {
    UNDEFINED(0),
    TRACELIB(1);

    private final int value;

    ComponentType(int value) {
        this.value = value;
    }

    /**
     * @return the value written into the passport
     */
    public int getValue() {
        return value;
    }
}
