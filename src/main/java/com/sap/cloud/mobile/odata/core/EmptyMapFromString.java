package com.sap.cloud.mobile.odata.core;

/**
 * A frozen empty map: setting a key throws ImmutableException.
 */
public class EmptyMapFromString extends MapFromString {
    public EmptyMapFromString() {
        super(0);
    }

    public void setWithString(String key, Object value) {
        throw new ImmutableException();
    }
}
