package com.sap.cloud.mobile.odata;

/**
 * A list of properties.
 */
public class PropertyList extends ListBase {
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
}
