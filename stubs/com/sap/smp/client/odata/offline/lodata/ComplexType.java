// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

public final class ComplexType extends StructuralType {
    ComplexType(String qualifiedName) {
        super(qualifiedName);
    }
}
