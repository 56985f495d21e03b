package com.sap.cloud.mobile.odata;

/** @exclude */
public abstract class DataInternal {
    /**
     * Version of this OData data model implementation.
     */
    public static final String xsVersion = "1.0";
}
