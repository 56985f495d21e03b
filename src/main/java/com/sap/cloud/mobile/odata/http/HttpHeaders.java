package com.sap.cloud.mobile.odata.http;

import com.sap.cloud.mobile.odata.StringMap;
import com.sap.cloud.mobile.odata.core.StringFunction;

/**
 * HTTP headers: names match ignoring case.
 */
public class HttpHeaders extends StringMap {
    /**
     * No headers (read-only).
     */
    public static final HttpHeaders empty = new HttpHeaders(Integer.MIN_VALUE);

    public HttpHeaders() {
        super(16);
    }

    private HttpHeaders(int capacity) {
        super(capacity);
    }

    protected String normalizeKey(String key) {
        return StringFunction.toLowerCase(key);
    }

    /**
     * The headers, or none for null.
     */
    public static HttpHeaders emptyIfNull(HttpHeaders headers) {
        return headers == null ? empty : headers;
    }

    /**
     * A copy to read while the headers may change.
     */
    public StringMap concurrent() {
        return copy();
    }

    /**
     * A changeable copy.
     */
    public HttpHeaders copy() {
        HttpHeaders copy = new HttpHeaders();
        EntryList entries = entries();
        for (int i = 0, n = entries.length(); i < n; i++) {
            copy.set(entries.get(i).getKey(), entries.get(i).getValue());
        }
        return copy;
    }
}
