package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.http.HttpCookies;
import com.sap.cloud.mobile.odata.http.HttpHeaders;
import com.sap.cloud.mobile.odata.http.HttpRequest;

/**
 * What an online provider keeps between requests: headers and cookies sent with every request,
 * login credentials, and the request (and function) currently open.
 */
public interface DataSession {
    HttpHeaders getHttpHeaders();

    HttpCookies getHttpCookies();

    LoginCredentials getLoginCredentials();

    void setLoginCredentials(LoginCredentials value);

    String getCurrentFunction();

    void setCurrentFunction(String value);

    void setCurrentRequest(HttpRequest value);

    /**
     * The current request when it is still open (it must be closed before the next one), else
     * null.
     */
    HttpRequest mustCloseRequest();
}
