package com.sap.cloud.mobile.odata;

/**
 * The lock that data services of the same metadata take while they refresh it.
 */
public class MetadataLock {
}
