// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

import com.sap.cloud.mobile.odata.offline.internal.ErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The store's connection to the OData service for one operation, set up from the stream
 * parameters (and the store's extra ones): custom_header='Name:Value' (headers starting with "lodata_" are for the offline
 * server and not sent), set_cookie='name=value', proxy_host and proxy_port. Counts the bytes
 * sent and received.
 */
final class Sync {
    private static final Pattern PARAMETER = Pattern.compile("(\\w+)=(?:'([^']*)'|([^;]*));");

    final String root;
    private final String operation;
    private final OkHttpClient client;
    final Map<String, String> headers = new LinkedHashMap<>();
    long received;
    long sent;

    Sync(StoreInfo info, String streamParameters, String operation) {
        this.operation = operation;
        root = info.serviceRoot.endsWith("/") ? info.serviceRoot : info.serviceRoot + "/";
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (info.timeout != null && info.timeout > 0) {
            builder.readTimeout(info.timeout, TimeUnit.SECONDS);
        }
        String proxyHost = null;
        int proxyPort = 0;
        StringBuilder cookies = new StringBuilder();
        Matcher m = PARAMETER.matcher((streamParameters == null ? "" : streamParameters) + (info.extraStreamParms == null ? "" : info.extraStreamParms));
        while (m.find()) {
            String value = m.group(2) != null ? m.group(2) : m.group(3);
            switch (m.group(1)) {
                case "custom_header":
                    int colon = value.indexOf(':');
                    if (colon > 0 && !value.startsWith("lodata_")) {
                        headers.put(value.substring(0, colon), value.substring(colon + 1));
                    }
                    break;
                case "set_cookie":
                    cookies.append(cookies.length() == 0 ? "" : "; ").append(value);
                    break;
                case "proxy_host":
                    proxyHost = value;
                    break;
                case "proxy_port":
                    proxyPort = Integer.parseInt(value);
                    break;
                default:
                    break;
            }
        }
        if (cookies.length() != 0) {
            headers.put("Cookie", cookies.toString());
        }
        if (proxyHost != null) {
            builder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
        }
        client = builder.build();
    }

    /**
     * Sends a request (URL relative to the service root, or absolute) and returns its status,
     * body and ETag; a failed connection throws the error of this operation.
     */
    String[] send(String method, String url, byte[] body, String contentType, Map<String, String> extra) {
        Request.Builder request = new Request.Builder().url(url.startsWith("http") ? url : root + url).header("Accept", "application/json");
        for (Map.Entry<String, String> h : headers.entrySet()) {
            request.header(h.getKey(), h.getValue());
        }
        for (Map.Entry<String, String> h : extra.entrySet()) {
            request.header(h.getKey(), h.getValue());
        }
        request.method(method, body == null ? (method.equals("GET") || method.equals("DELETE") ? null : RequestBody.create(new byte[0]))
            : RequestBody.create(body, MediaType.parse(contentType)));
        sent += body == null ? 0 : body.length;
        try (okhttp3.Response response = client.newCall(request.build()).execute()) {
            byte[] bytes = response.body() == null ? new byte[0] : response.body().bytes();
            received += bytes.length;
            if (response.code() == 401 || response.code() == 403) {
                throw new StoreException(ErrorCode.SYNC_FILE_FAILED_AUTH_REQUIRED, operation);
            }
            return new String[] {String.valueOf(response.code()), new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1),
                response.header("ETag"), response.header("Content-Type")};
        } catch (UnknownHostException e) {
            throw new StoreException(ErrorCode.SYNC_FILE_FAILED_HOST_NOT_FOUND, operation);
        } catch (ConnectException e) {
            throw new StoreException(ErrorCode.SYNC_FILE_FAILED_SOCKET_CONNECT, operation);
        } catch (IOException e) {
            throw new StoreException(ErrorCode.SYNC_FILE_COMMUNICATION_ERROR, operation, e.getMessage());
        }
    }

    /**
     * GETs a resource that must answer 200: its body (bytes as ISO-8859-1 characters).
     */
    String get(String url) {
        String[] response = send("GET", url, null, null, new LinkedHashMap<>());
        if (!response[0].equals("200")) {
            throw new StoreException(ErrorCode.SYNC_FILE_FAILED_BAD_STATUS, operation, Integer.parseInt(response[0]));
        }
        return response[1];
    }

    static String text(String body) {
        return new String(body.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * GETs an OData 2.0 JSON document: its "d" member.
     */
    Object getJSON(String url) {
        try {
            return new JSONObject(text(get(url))).get("d");
        } catch (JSONException e) {
            throw new StoreException(ErrorCode.SYNC_FILE_FAILED_SERVER_ERROR, operation, e.getMessage());
        }
    }
}
