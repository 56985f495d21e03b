// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

import java.util.ArrayList;
import java.util.List;

/**
 * The operations of a change set of a batch, applied all or none.
 */
public final class ChangeSet {
    final List<RequestSingle> operations = new ArrayList<>();

    public RequestSingle createOperation() {
        RequestSingle operation = new RequestSingle();
        operations.add(operation);
        return operation;
    }
}
