/*
 * Casts to GuidValue or throws CastException; null throws as well, so the nullable variant checks
 * for null first.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.CastException;

/** @exclude */
abstract class Any_as_data_GuidValue {
    public static GuidValue cast(Object o) {
        if (o instanceof GuidValue) {
            return (GuidValue) o;
        }
        throw CastException.cannotCast(o, "com.sap.cloud.mobile.odata.GuidValue");
    }
}
