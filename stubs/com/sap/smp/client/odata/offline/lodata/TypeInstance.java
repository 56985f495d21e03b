// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The property values of an entity or complex value, by property name.
 */
public class TypeInstance {
    final Map<String, Value> values = new LinkedHashMap<>();
    final Map<String, ComplexTypeInstance> complex = new LinkedHashMap<>();

    public Value getProperty(Property property) {
        return values.get(property.getName());
    }

    public void setProperty(Property property, Value value) {
        values.put(property.getName(), value);
    }

    public ComplexTypeInstance getComplexProperty(ComplexTypeProperty property) {
        return complex.get(property.getName());
    }

    public void setComplexProperty(ComplexTypeProperty property, ComplexTypeInstance value) {
        complex.put(property.getName(), value);
    }
}
