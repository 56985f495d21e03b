/*
 * Sends one HTTP request, described by a JSON object, through the shared OkHttp client and reports
 * the outcome through promise callbacks. sendRequest reads url, header, method and body from the
 * JSON, builds an OkHttp Request and enqueues it. The reply arrives later on an OkHttp thread,
 * where it becomes a map of status code, headers, content type and data that is passed to resolve;
 * transport or read failures go to reject. One shared instance serves all calls and keeps no
 * per-request state.
 */
package com.sap.mdk.client.foundation;

import android.util.Log;

import com.sap.cloud.mobile.foundation.common.ClientProvider;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CPmsSession {

    private static final String TAG = "CPmsSession";
    private static final CPmsSession _sharedInstance = new CPmsSession();

    // Private constructor prevents instantiation from other classes
    private CPmsSession() {}

    // returns singleton instance of CPmsSession
    public static CPmsSession getInstance() {
        return _sharedInstance;
    }

    /**
     * Returns at once. Only a missing url rejects synchronously; otherwise resolve or reject runs
     * later on OkHttp's callback thread, and a malformed url makes Request.Builder.url throw
     * IllegalArgumentException here.
     */
    public void sendRequest(JSONObject request, final IPromiseCallback resolve, final IPromiseCallback reject) {
        String inputURL = request.optString("url", null);
        if (inputURL != null) {
            Request.Builder clientRequest = new Request.Builder().url(inputURL);
            MediaType mediaType = null;
            String stringBody = null;
            byte[] byteBody = null;
            String method = null;
            JSONObject header = null;

            // names() is non-null here because the url key is known to exist; keys other than
            // header, method and body are ignored.
            JSONArray requestKeys = request.names();
            for (int i = 0; i < requestKeys.length(); i++) {
                String key = requestKeys.optString(i, null);
                if (key != null) {
                    switch(key) {
                        case "header": {
                            header = request.optJSONObject("header");
                            break;
                        }
                        case "method": {
                            method = request.optString("method", null);
                            break;
                        }
                        case "body": {
                            try {
                                Object bodyObj = request.get("body");
                                // A byte[] is only present if it was put into the JSONObject
                                // directly; any other value, numbers included, is sent as its
                                // string form.
                                if(bodyObj instanceof byte[])
                                    byteBody = (byte[]) bodyObj;
                                else //string
                                    stringBody = request.optString("body", "");
                            } catch (JSONException e) {
                                SharedLoggerManager.mdcError(Constants.EXCEPTION, "body", e.getMessage());
                                stringBody = "";
                            }
                            break;
                        }
                    }
                }
            }
            if (header != null && header.length() > 0) {
                JSONArray headerKeys = header.names();
                for (int i = 0; i < headerKeys.length(); i++) {
                    String key = headerKeys.optString(i, null);
                    if (key != null) {
                        String value = header.optString(key, null);
                        // Empty values are skipped, so such a header is not sent; header()
                        // replaces any value already set under the same name.
                        if (!"".equals(value)) {
                            clientRequest.header(key, value);
                            // Content-Type is matched in any case and becomes the body's media
                            // type; without it mediaType stays null and the body carries none.
                            if (key.toLowerCase().equals("content-type")) {
                                if (value != null) {
                                    mediaType = MediaType.parse(value);
                                }
                            }
                        }
                    }
                }
            } else {
                Log.d(TAG, "no valid 'header' set in request");
            }
            RequestBody requestBody = null;
            if(stringBody != null) {
                requestBody = RequestBody.create(mediaType, stringBody);
            } else if (byteBody != null) {
                requestBody = RequestBody.create(mediaType, byteBody);
            }

            // Without a method the builder keeps its GET default and requestBody is dropped.
            // OkHttp's method() throws IllegalArgumentException for a body on GET or HEAD, or for
            // no body on methods such as POST.
            if (method != null) {
                clientRequest.method(method, requestBody);
            } else {
                Log.d(TAG, "no valid 'method' set in request");
            }

            Request client_request = clientRequest.build();
            ClientProvider.get().newCall(client_request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    reject.onRejected(null, e.getMessage(), e);
                }
                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        ResponseBody body = response.body();
                        HashMap<String, Object> result = new HashMap<String, Object>();
                        Headers headers = response.headers();
                        result.put("statusCode", response.code());
                        HashMap<String, String> responseHeaders = new HashMap<String, String>();
                        // headers.get returns the last value for a name, so a repeated response
                        // header keeps only one value in the map.
                        for(String header : headers.names()) {
                            responseHeaders.put(header, headers.get(header));
                        }
                        result.put("headers", responseHeaders);

                        String contentType = response.header("content-type");

                        result.put("contentType", contentType);

                        // Only an exact application/octet-stream (case ignored) or a type
                        // containing image/ gives raw bytes: image/png yields a byte[], while
                        // text/plain, "application/octet-stream; charset=x" or a missing header
                        // yield a String.
                        if (contentType != null && ("application/octet-stream".equalsIgnoreCase(contentType) || contentType.contains("image/"))) {
                            result.put("data", body.bytes());
                        } else {
                            result.put("data", body.string());
                        }

                        // Every status code resolves, 4xx and 5xx included, so callers must check
                        // statusCode themselves.
                        resolve.onResolve(result);
                    } catch (IOException e) {
                        // A read failure is logged and rejects the request.
                        SharedLoggerManager.mdcError(Constants.EXCEPTION, TAG, e.getMessage());
                        reject.onRejected(null, e.getMessage(), e);
                    }
                }
            });
        } else {
          reject.onRejected(null,
            "CPmsSession: url for sendRequest is missing", null);
        }
    }
}
