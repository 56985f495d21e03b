/*
 * Checks the SAP-PASSPORT header that PassportInterceptor adds to each request. The header is
 * hex-decoded into bytes, and fields are read at fixed offsets. PassportManager.INSTANCE holds the
 * passport shared by all requests, so tearDown clears it and the next test starts from the
 * default.
 */
package com.sap.cloud.mobile.foundation.networking;

import static org.junit.Assert.assertEquals;

import com.sap.jdsr.util.ConvertHelper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class PassportInterceptorTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws IOException {
        PassportManager.INSTANCE.clear();
        server.shutdown();
    }

    /**
     * Decodes one fixed-width ASCII field and trims its padding; trim removes any leading or
     * trailing character at or below space.
     */
    static String text(byte[] passport, int offset, int length) {
        return new String(passport, offset, length, StandardCharsets.US_ASCII).trim();
    }

    /**
     * A fresh client for each call, so each result shows the passport current at that moment.
     */
    private byte[] sentPassport() throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new PassportInterceptor()).build();
        server.enqueue(new MockResponse());
        client.newCall(new Request.Builder().url(server.url("/")).build()).execute().close();
        return ConvertHelper.hexToByteArray(server.takeRequest().getHeader("SAP-PASSPORT"));
    }

    @Test
    public void everyRequestCarriesTheCurrentPassport() throws Exception {
        byte[] passport = sentPassport();
        // Default passport: 218 bytes, a two-byte trace flag at offset 3, a 32-byte field at 5
        // holding the SDK name, and a 40-byte action field at 71.
        assertEquals(218, passport.length);
        assertEquals(TraceFlag.TRCLVL_LOW.getValue(), ConvertHelper.twoByte2Int(passport, 3));
        assertEquals("Android SDK 3.1.3", text(passport, 5, 32));
        assertEquals("HTTP_Request", text(passport, 71, 40));

        // The builder wraps an end-to-end tracing passport with user-monitoring fields. Component,
        // user and action land at offsets 5, 39 and 71, and the SDK name moves to offset 113.
        PassportManager.INSTANCE.setPassport(new UserMonitoringPassportBuilder(new E2ETracingPassportBuilder()
                .setTraceFlag(TraceFlag.TRCLVL_HIGH).build()).setUserID("alice").setAction("Sync").setComponentName("App").build());
        passport = sentPassport();
        assertEquals(TraceFlag.TRCLVL_HIGH.getValue(), ConvertHelper.twoByte2Int(passport, 3));
        assertEquals("App", text(passport, 5, 32));
        assertEquals("alice", text(passport, 39, 32));
        assertEquals("Sync", text(passport, 71, 40));
        assertEquals("Android SDK 3.1.3", text(passport, 113, 32));

        PassportManager.INSTANCE.clear();
        // Once cleared, the default passport is sent again, with "dummy" in the user field.
        assertEquals("dummy", text(sentPassport(), 39, 32));
    }
}
