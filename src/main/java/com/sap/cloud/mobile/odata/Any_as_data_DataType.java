/*
 * Casts an object to DataType; null or any other class throws CastException naming the target
 * type.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.CastException;

/** @exclude */
abstract class Any_as_data_DataType {
    public static DataType cast(Object o) {
        if (o instanceof DataType) {
            return (DataType) o;
        }
        throw CastException.cannotCast(o, "com.sap.cloud.mobile.odata.DataType");
    }
}
