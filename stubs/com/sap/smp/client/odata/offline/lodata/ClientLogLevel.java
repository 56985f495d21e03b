package com.sap.smp.client.odata.offline.lodata;

// Stand-in for the offline store engine (a native library of the original, not available): see Store.

public enum ClientLogLevel {
    DEBUG, INFO, WARNING, ERROR
}
