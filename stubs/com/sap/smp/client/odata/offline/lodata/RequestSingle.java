// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the store: method, URL relative to the service root, headers, and an entity,
 * link or media payload.
 */
public class RequestSingle {
    String url;
    Method method = Method.NOT_SET;
    final Map<String, String> headers = new LinkedHashMap<>();
    ModifiedEntityTypeInstance entity;
    String link;
    ByteArrayOutputStream media;
    private final ArenaAllocator allocator = new ArenaAllocator();

    public void init(String url, Method method) {
        this.url = url;
        this.method = method;
    }

    public Method getMethod() {
        return method;
    }

    /**
     * Header names are kept as given; header(name) finds them ignoring case.
     */
    public void setHeader(String name, String value, LODataError error) {
        headers.put(name, value);
    }

    String header(String name) {
        for (Map.Entry<String, String> h : headers.entrySet()) {
            if (h.getKey().equalsIgnoreCase(name)) {
                return h.getValue();
            }
        }
        return null;
    }

    public void setEntityPayload(ModifiedEntityTypeInstance value) {
        entity = value;
    }

    public void setLinkPayload(String editLink) {
        link = editLink;
    }

    public ArenaAllocator getAllocator() {
        return allocator;
    }
}
