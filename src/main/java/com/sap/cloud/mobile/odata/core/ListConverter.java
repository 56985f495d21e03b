package com.sap.cloud.mobile.odata.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists of one item type as lists of another (the items are cast).
 */
public abstract class ListConverter {
    @SuppressWarnings("unchecked")
    public static <T> List<T> convert(List<?> list) {
        List<T> result = new ArrayList<>(list.size());
        for (Object item : list) {
            result.add((T) item);
        }
        return result;
    }
}
