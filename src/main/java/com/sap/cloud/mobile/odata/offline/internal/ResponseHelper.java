/*
 * Holds one single store request, which callers fill through getRequestSingle. executeRequest then
 * runs it against a store and turns an error response into an exception.
 */
package com.sap.cloud.mobile.odata.offline.internal;

import com.sap.cloud.mobile.odata.offline.OfflineODataException;
import com.sap.smp.client.odata.offline.lodata.RequestSingle;
import com.sap.smp.client.odata.offline.lodata.Response;
import com.sap.smp.client.odata.offline.lodata.ResponseType;
import com.sap.smp.client.odata.offline.lodata.Store;

/**
 * Holds one request to the store and runs it.
 */
public final class ResponseHelper implements AutoCloseable {
    private final RequestSingle requestSingle = new RequestSingle();

    public static ResponseHelper create() {
        return new ResponseHelper();
    }

    public RequestSingle getRequestSingle() {
        return requestSingle;
    }

    /**
     * The store's response; an error response throws its error.
     */
    public Response executeRequest(Store store) throws OfflineODataException {
        // The same request object is sent on every call, so it must be filled before this.
        Response response = store.executeRequest(requestSingle);
        // Only ERR responses throw. Any other response type is returned to the caller.
        if (response.getResponseType() == ResponseType.ERR) {
            throw OfflineODataConverter.createOfflineODataException(response.getError());
        }
        return response;
    }

    /**
     * Does nothing; it exists so the helper can be used in try-with-resources.
     */
    @Override
    public void close() {
    }
}
