// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

/**
 * The EDM type of a primitive property.
 */
public enum EdmType {
    BINARY, BOOLEAN, BYTE, DATETIME, DATETIME_OFFSET, DECIMAL, DOUBLE, GUID, INT16, INT32, INT64, SINGLE, SBYTE, STRING, TIME
}
