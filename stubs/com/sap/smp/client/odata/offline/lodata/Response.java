// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The store's answer to a request: its type, HTTP status and headers (ETag, Content-Type), and
 * the result of that type or the error.
 */
public final class Response {
    private final ResponseType type;
    private final int status;
    final Map<String, String> headers = new HashMap<>();
    Object result;
    boolean storedModification;

    Response(ResponseType type, int status, Object result) {
        this.type = type;
        this.status = status;
        this.result = result;
    }

    static Response error(StoreException e) {
        return new Response(ResponseType.ERR, e.status == 0 ? 500 : e.status, new ErrorResult(e.code, e.getMessage()));
    }

    public ResponseType getResponseType() {
        return type;
    }

    public int getStatusCode() {
        return status;
    }

    public String getHeader(String name) {
        return headers.get(name);
    }

    public ErrorResult getError() {
        return (ErrorResult) result;
    }

    public EntityTypeResult getEntityTypeResult() {
        return (EntityTypeResult) result;
    }

    public EntitySetResult getEntitySetResult() {
        return (EntitySetResult) result;
    }

    public ComplexTypeResult getComplexTypeResult() {
        return (ComplexTypeResult) result;
    }

    public PropertyResult getPropertyResult() {
        return (PropertyResult) result;
    }

    public long getCount() {
        return (Long) result;
    }

    public String getMetadataDocument() {
        return (String) result;
    }

    public boolean getStoredModification() {
        return storedModification;
    }

    /**
     * The content of a media stream response.
     */
    public InputStream getMediaStream() {
        return new ByteArrayInputStream(Base64.decode((String) result, Base64.DEFAULT));
    }

    /**
     * An entity set response as OData 2.0 JSON: {"d": {"results": [...], "__count": "n",
     * "__next": "..."}}.
     */
    public String generateJSON(int flags, Object unused1, Object unused2, LODataError error) {
        try {
            EntitySetResult set = getEntitySetResult();
            JSONObject d = new JSONObject().put("results", Schema.write(set.getEntityTypeInstances()));
            if (set.hasInlinecount()) {
                d.put("__count", String.valueOf(set.getInlinecount()));
            }
            d.put("__next", set.getNextLink());
            JSONObject json = new JSONObject().put("d", d);
            return (flags & JSONEncoderFlag.flags(java.util.EnumSet.of(JSONEncoderFlag.NO_WHITE_SPACE))) != 0 ? json.toString() : json.toString(2);
        } catch (JSONException | ClassCastException e) {
            error.set(new StoreException(com.sap.cloud.mobile.odata.offline.internal.ErrorCode.REQUEST_TYPE_NOT_SUPPORTED));
            return null;
        }
    }
}
