package com.sap.cloud.mobile.odata.core;

/**
 * An action that takes no argument.
 */
public interface Action0 {
    void call();
}
