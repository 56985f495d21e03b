/*
 * Casts an object to StructureType, or throws CastException naming that type when the object is
 * null or of another class.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.CastException;

/** @exclude */
abstract class Any_as_data_StructureType {
    public static StructureType cast(Object o) {
        if (o instanceof StructureType) {
            return (StructureType) o;
        }
        throw CastException.cannotCast(o, "com.sap.cloud.mobile.odata.StructureType");
    }
}
