// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

import java.util.List;

public final class ResponseBatchItem {
    private final List<Response> changeSet;
    private final Response response;

    ResponseBatchItem(List<Response> changeSet, Response response) {
        this.changeSet = changeSet;
        this.response = response;
    }

    public BatchItemType getBatchItemType() {
        return changeSet != null ? BatchItemType.CHANGESET : BatchItemType.SINGLE;
    }

    public ChangeSetResponse getChangeSetResponse() {
        return new ChangeSetResponse(changeSet);
    }

    public Response getResponse() {
        return response;
    }

    public static final class ChangeSetResponse {
        private final List<Response> responses;

        ChangeSetResponse(List<Response> responses) {
            this.responses = responses;
        }

        public List<Response> getResponses() {
            return responses;
        }
    }
}
