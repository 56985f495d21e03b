// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

/**
 * The HTTP method of a request to the store; NOT_SET until the request is initialized.
 */
public enum Method {
    GET, POST, PUT, PATCH, DEL, NOT_SET
}
