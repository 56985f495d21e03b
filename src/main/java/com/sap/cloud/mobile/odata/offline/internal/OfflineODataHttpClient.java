package com.sap.cloud.mobile.odata.offline.internal;

import com.sap.cloud.mobile.foundation.authentication.SslClientAuth;
import com.sap.cloud.mobile.odata.offline.OfflineODataException;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The application's HTTP client, for the store: it signs in to the offline server with it and
 * hands the store what the client sent (its headers and cookies) as stream parameters.
 */
public class OfflineODataHttpClient {
    private final OkHttpClient okHttpClient;
    private final SslClientAuth sslClientAuth;
    private volatile String applicationID;

    public OfflineODataHttpClient(OkHttpClient okHttpClient, SslClientAuth sslClientAuth) {
        this.okHttpClient = okHttpClient;
        this.sslClientAuth = sslClientAuth;
    }

    /**
     * GETs the offline server's address through the client and returns the headers the client
     * sent with it (custom_header='Name:Value';) and the cookies it sent or got
     * (set_cookie='name=value';). A refused request (HTTP status of 400 or more) or one that
     * could not be sent throws GET_AUTH_STREAM_PARMS_FAILURE.
     */
    public String getAuthStreamParams(String authURL, CancellableOperation op) throws OfflineODataException {
        AtomicReference<Headers> sent = new AtomicReference<>();
        OkHttpClient client = okHttpClient.newBuilder().addNetworkInterceptor(chain -> {
            sent.set(chain.request().headers());
            return chain.proceed(chain.request());
        }).build();
        if (op != null && op.isCancelled()) {
            throw OfflineODataConverter.createOfflineODataException(ErrorCode.SYNC_FILE_OPERATION_INTERRUPTED, "authentication");
        }
        try (Response response = client.newCall(new Request.Builder().url(authURL).build()).execute()) {
            if (response.code() >= 400) {
                throw OfflineODataConverter.createOfflineODataException(ErrorCode.GET_AUTH_STREAM_PARMS_FAILURE, response.code(), response.body().string());
            }
            StringBuilder params = new StringBuilder();
            for (String name : sent.get().names()) {
                if (name.equalsIgnoreCase("Cookie")) {
                    for (String cookie : sent.get().get(name).split(";\\s*")) {
                        params.append("set_cookie='").append(cookie).append("';");
                    }
                } else if (!name.equalsIgnoreCase("Host") && !name.equalsIgnoreCase("Connection") && !name.equalsIgnoreCase("Accept-Encoding")) {
                    params.append("custom_header='").append(name).append(':').append(sent.get().get(name)).append("';");
                }
            }
            for (String cookie : response.headers("Set-Cookie")) {
                params.append("set_cookie='").append(cookie.split(";")[0]).append("';");
            }
            applicationID = sent.get().get("X-SMP-APPID");
            return params.toString();
        } catch (IOException e) {
            throw OfflineODataConverter.createOfflineODataException(ErrorCode.GET_AUTH_STREAM_PARMS_FAILURE, 0, e.getMessage());
        }
    }

    /**
     * The store talks to servers through Java's TLS, which trusts the system's certificates
     * already: nothing to load.
     */
    public void loadCertificatesFromSystemStore() {
    }

    public void fini() {
        applicationID = null;
    }

    /**
     * The application ID the client sends (X-SMP-APPID), known after the first sign-in.
     */
    public String getApplicationID() {
        return applicationID;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
