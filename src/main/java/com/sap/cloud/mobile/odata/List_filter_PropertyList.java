package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.Function1;

/** @exclude */
abstract class List_filter_PropertyList {
    /**
     * A new list of the items for which the test is true.
     */
    public static PropertyList call(PropertyList list, Function1<Property, Boolean> test) {
        PropertyList result = new PropertyList();
        for (int i = 0, n = list.length(); i < n; i++) {
            if (test.call(list.get(i))) {
                result.add(list.get(i));
            }
        }
        return result;
    }
}
