package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.Function1;

/** @exclude */
abstract class List_count_EntityValueList {
    /**
     * The number of items for which the test is true.
     */
    public static int call(EntityValueList list, Function1<EntityValue, Boolean> test) {
        int count = 0;
        for (int i = 0, n = list.length(); i < n; i++) {
            if (test.call(list.get(i))) {
                count++;
            }
        }
        return count;
    }
}
