/*
 * Casts an object to ListBase, throwing CastException with the full type name for null or other
 * classes.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.CastException;

/** @exclude */
abstract class Any_as_data_ListBase {
    public static ListBase cast(Object o) {
        if (o instanceof ListBase) {
            return (ListBase) o;
        }
        throw CastException.cannotCast(o, "com.sap.cloud.mobile.odata.ListBase");
    }
}
