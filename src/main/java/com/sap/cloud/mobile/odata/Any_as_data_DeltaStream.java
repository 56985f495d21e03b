/*
 * Casts an object to DeltaStream; null fails the instanceof test too and throws CastException
 * naming DeltaStream.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.CastException;

/** @exclude */
abstract class Any_as_data_DeltaStream {
    public static DeltaStream cast(Object o) {
        if (o instanceof DeltaStream) {
            return (DeltaStream) o;
        }
        throw CastException.cannotCast(o, "com.sap.cloud.mobile.odata.DeltaStream");
    }
}
