// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A batch of queries and change sets, in order.
 */
public final class RequestBatch {
    final List<Object> items = new ArrayList<>();
    final Map<String, String> headers = new LinkedHashMap<>();

    public ChangeSet createChangeSet() {
        ChangeSet changeSet = new ChangeSet();
        items.add(changeSet);
        return changeSet;
    }

    public RequestSingle createQueryOperation() {
        RequestSingle query = new RequestSingle();
        items.add(query);
        return query;
    }

    public void setHeader(String name, String value, LODataError error) {
        headers.put(name, value);
    }
}
