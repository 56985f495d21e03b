package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.Function1;

/** @exclude */
abstract class List_filter_EntityValueList {
    /**
     * A new list of the items for which the test is true.
     */
    public static EntityValueList call(EntityValueList list, Function1<EntityValue, Boolean> test) {
        EntityValueList result = new EntityValueList();
        for (int i = 0, n = list.length(); i < n; i++) {
            if (test.call(list.get(i))) {
                result.add(list.get(i));
            }
        }
        return result;
    }
}
