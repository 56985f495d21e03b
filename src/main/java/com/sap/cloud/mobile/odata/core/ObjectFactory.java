package com.sap.cloud.mobile.odata.core;

/**
 * Creates instances, e.g. typed proxies for a structure type.
 */
public abstract class ObjectFactory {
    public abstract Object create();
}
