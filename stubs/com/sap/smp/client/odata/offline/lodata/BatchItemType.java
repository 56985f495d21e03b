// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

/**
 * A batch response item: the responses of a change set, or one response (a query, or a change
 * set that failed as a whole).
 */
public enum BatchItemType {
    CHANGESET, SINGLE
}
