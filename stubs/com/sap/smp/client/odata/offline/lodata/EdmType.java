package com.sap.smp.client.odata.offline.lodata;

// Stand-in for the offline store engine (a native library of the original, not available): see Store.

/**
 * The EDM type of a primitive property.
 */
public enum EdmType {
    BINARY, BOOLEAN, BYTE, DATETIME, DATETIME_OFFSET, DECIMAL, DOUBLE, GUID, INT16, INT32, INT64, SINGLE, SBYTE, STRING, TIME
}
