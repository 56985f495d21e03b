package com.sap.cloud.mobile.odata.core;

/**
 * An array of booleans that grows as it is set.
 */
public class BooleanArray {
    private boolean[] items = new boolean[0];

    public boolean get(int index) {
        return index < items.length && items[index];
    }

    public void set(int index, boolean value) {
        if (index >= items.length) {
            items = java.util.Arrays.copyOf(items, index + 1);
        }
        items[index] = value;
    }
}
