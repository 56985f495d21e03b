package com.sap.cloud.mobile.odata.core;

/**
 * A map with keys and values of any type.
 */
public abstract class UntypedMap {
    public abstract int size();
}
