package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.http.HttpCookies;
import com.sap.cloud.mobile.odata.http.HttpHeaders;
import com.sap.cloud.mobile.odata.http.HttpRequest;

/**
 * A session shared by all threads: one set of headers, cookies and credentials; the open request
 * and function are kept per thread, as requests on different threads run side by side.
 */
public class SharedSession implements DataSession {
    private final HttpHeaders httpHeaders_ = new HttpHeaders();
    private final HttpCookies httpCookies_ = new HttpCookies();
    private volatile LoginCredentials loginCredentials_;
    private final ThreadLocal<HttpRequest> currentRequest_ = new ThreadLocal<>();
    private final ThreadLocal<String> currentFunction_ = new ThreadLocal<>();

    public HttpHeaders getHttpHeaders() { return httpHeaders_; }

    public HttpCookies getHttpCookies() { return httpCookies_; }

    public LoginCredentials getLoginCredentials() { return loginCredentials_; }

    public void setLoginCredentials(LoginCredentials value) { loginCredentials_ = value; }

    public String getCurrentFunction() { return currentFunction_.get(); }

    public void setCurrentFunction(String value) { currentFunction_.set(value); }

    public void setCurrentRequest(HttpRequest value) { currentRequest_.set(value); }

    public HttpRequest mustCloseRequest() {
        HttpRequest request = currentRequest_.get();
        return request != null && request.isActive() ? request : null;
    }
}
