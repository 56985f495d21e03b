package com.sap.cloud.mobile.odata.http;

import com.sap.cloud.mobile.odata.StringMap;

/**
 * Cookies by name.
 */
public class HttpCookies extends StringMap {
}
