package com.sap.cloud.mobile.odata.core;

public abstract class ErrorFunction {
    /**
     * Returns the error, which must be present.
     */
    public static RuntimeException getValue(RuntimeException error) {
        return (RuntimeException) NullableObject.getValue(error);
    }
}
