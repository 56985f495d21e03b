// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

import java.util.ArrayList;
import java.util.List;

public final class ResponseBatch {
    final List<ResponseBatchItem> items = new ArrayList<>();

    public List<ResponseBatchItem> getItems() {
        return items;
    }
}
