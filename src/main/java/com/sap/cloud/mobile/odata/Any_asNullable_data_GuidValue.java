package com.sap.cloud.mobile.odata;

/** @exclude */
abstract class Any_asNullable_data_GuidValue {
    /**
     * Null stays null; any other value must be a GuidValue.
     */
    public static GuidValue cast(Object o) {
        return o == null ? null : Any_as_data_GuidValue.cast(o);
    }
}
