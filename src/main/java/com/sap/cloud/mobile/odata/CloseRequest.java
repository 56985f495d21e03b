package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.Action0;
import com.sap.cloud.mobile.odata.http.HttpRequest;

/**
 * Closes a provider's HTTP request when a stream reading its response is closed.
 */
class CloseRequest implements Action0 {
    private OnlineODataProvider dataService_;
    private HttpRequest httpRequest_;

    public void setDataService(OnlineODataProvider value) { dataService_ = value; }

    public void setHttpRequest(HttpRequest value) { httpRequest_ = value; }

    public void call() {
        dataService_.closeHttpRequest(httpRequest_);
    }
}
