/*
 * A typed list of Property items kept in ListBase's untyped storage, and iterable so it works in
 * for-each loops.
 */
package com.sap.cloud.mobile.odata;

/**
 * A list of properties.
 */
public class PropertyList extends ListBase implements Iterable<Property> {
    public static final PropertyList empty = new PropertyList(Integer.MIN_VALUE);

    public PropertyList() {
        this(4);
    }

    public PropertyList(int capacity) {
        super(capacity);
    }

    public void add(Property item) {
        getUntypedList().add(validate(item));
    }

    public Property get(int index) {
        return (Property) getUntypedList().get(index);
    }

    public java.util.Iterator<Property> iterator() {
        // Each call wraps this list in a new GenericList and returns that wrapper's iterator.
        return new com.sap.cloud.mobile.odata.core.GenericList<Property>(this).iterator();
    }
}
