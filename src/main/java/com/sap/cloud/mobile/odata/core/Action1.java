package com.sap.cloud.mobile.odata.core;

/**
 * An action that takes one argument.
 */
public interface Action1<T> {
    void call(T value);
}
