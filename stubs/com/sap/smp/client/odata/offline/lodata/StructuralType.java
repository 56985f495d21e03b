// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

import java.util.ArrayList;
import java.util.List;

/**
 * An entity or complex type: its primitive and complex properties.
 */
public class StructuralType {
    private final String name;
    private final Namespace namespace;
    final List<Property> properties = new ArrayList<>();
    final List<ComplexTypeProperty> complexProperties = new ArrayList<>();

    StructuralType(String qualifiedName) {
        int dot = qualifiedName.lastIndexOf('.');
        name = qualifiedName.substring(dot + 1);
        namespace = new Namespace(dot < 0 ? "" : qualifiedName.substring(0, dot));
    }

    public String getName() {
        return name;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    public String getQualifiedName() {
        return namespace.getName().isEmpty() ? name : namespace.getName() + "." + name;
    }

    public int getNumberOfProperties() {
        return properties.size();
    }

    public Property getProperty(int index) {
        return properties.get(index);
    }

    public Property getProperty(String name) {
        for (Property p : properties) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    public int getNumberOfComplexTypeProperties() {
        return complexProperties.size();
    }

    public ComplexTypeProperty getComplexTypeProperty(int index) {
        return complexProperties.get(index);
    }

    public ComplexTypeProperty getComplexTypeProperty(String name) {
        for (ComplexTypeProperty p : complexProperties) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }
}
