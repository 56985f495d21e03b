package com.sap.cloud.mobile.odata.offline.internal;

import com.sap.cloud.mobile.odata.offline.OfflineODataDefiningQuery;

import java.net.URL;
import java.util.List;

/**
 * One run of an operation whose progress goes to a provider delegate: its ID (sent to the server
 * with the operation, and the key of its progress there), kind, service and client, the download
 * subset, and the number of steps (from the store's first step report).
 */
public class OperationSessionInfo {
    public final String operationId;
    public final OperationType operationType;
    public final URL serviceRoot;
    public final OfflineODataHttpClient httpClient;
    public final List<OfflineODataDefiningQuery> subset;
    public int totalNumberOfSteps;

    public OperationSessionInfo(String operationId, OperationType operationType, URL serviceRoot, OfflineODataHttpClient httpClient) {
        this(operationId, operationType, serviceRoot, httpClient, null);
    }

    public OperationSessionInfo(String operationId, OperationType operationType, URL serviceRoot, OfflineODataHttpClient httpClient,
                                List<OfflineODataDefiningQuery> subset) {
        this.operationId = operationId;
        this.operationType = operationType;
        this.serviceRoot = serviceRoot;
        this.httpClient = httpClient;
        this.subset = subset;
    }
}
