/*
 * Casts an object to StructureBase; anything else, null included, throws CastException naming
 * StructureBase.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.CastException;

/** @exclude */
abstract class Any_as_data_StructureBase {
    public static StructureBase cast(Object o) {
        if (o instanceof StructureBase) {
            return (StructureBase) o;
        }
        throw CastException.cannotCast(o, "com.sap.cloud.mobile.odata.StructureBase");
    }
}
