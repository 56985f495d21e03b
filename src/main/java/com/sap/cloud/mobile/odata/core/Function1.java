package com.sap.cloud.mobile.odata.core;

/**
 * A function of one argument.
 */
public interface Function1<A, R> {
    R call(A value);
}
