// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

public final class Namespace {
    private final String name;

    Namespace(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
