/*
 * Casts an object to the nested StructureTypeMap.Entry type; null or a different class throws
 * CastException naming the nested type.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.CastException;

/** @exclude */
abstract class Any_as_data_StructureTypeMap_Entry {
    public static StructureTypeMap.Entry cast(Object o) {
        if (o instanceof StructureTypeMap.Entry) {
            return (StructureTypeMap.Entry) o;
        }
        throw CastException.cannotCast(o, "com.sap.cloud.mobile.odata.StructureTypeMap.Entry");
    }
}
