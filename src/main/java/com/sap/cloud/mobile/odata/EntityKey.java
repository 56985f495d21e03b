package com.sap.cloud.mobile.odata;

/**
 * The key of an entity: values by key property name, in key order.
 */
public class EntityKey {
    private final StringList names_ = new StringList();
    private final DataValueList values_ = new DataValueList();

    public EntityKey() {
    }

    public String getName(int index) {
        return names_.get(index);
    }

    public DataValue getValue(int index) {
        return values_.get(index);
    }

    public int size() {
        return names_.length();
    }

    /**
     * Adds a key property value and returns this key.
     */
    public EntityKey with(String name, DataValue value) {
        names_.add(name);
        values_.add(value);
        return this;
    }
}
