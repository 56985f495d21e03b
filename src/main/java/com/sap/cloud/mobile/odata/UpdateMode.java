package com.sap.cloud.mobile.odata;

/**
 * How an update sends an entity: MERGE (PATCH) sends changed properties only, REPLACE (PUT)
 * sends the whole entity.
 */
public enum UpdateMode {
    MERGE,
    REPLACE
}
