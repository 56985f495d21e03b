// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

public final class ComplexTypeInstance extends TypeInstance {
    final ComplexType type;
    private boolean isNull;

    public ComplexTypeInstance(ComplexType type, ArenaAllocator allocator) {
        this.type = type;
    }

    public boolean isNull() {
        return isNull;
    }

    public void setNull(boolean value) {
        isNull = value;
    }
}
