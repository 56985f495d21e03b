/*
 * Checks the headers that AppHeadersInterceptor adds to requests sent through the client held by
 * ClientProvider. Each test installs a client on ClientProvider, sets up a Robolectric activity
 * under a locale qualifier, and sends one request to a MockWebServer so the recorded headers can
 * be read back. Accept-Language is expected to follow the qualifier in the test's Config
 * annotation.
 */
package com.sap.cloud.mobile.foundation.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AppHeadersInterceptorTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    /**
     * Queues an empty response first so the server has an answer, then aims the builder at the
     * server root and closes the response to free the connection. takeRequest blocks until the
     * server has recorded the request, so the returned headers are the ones actually sent.
     */
    private RecordedRequest send(Request.Builder request) throws Exception {
        server.enqueue(new MockResponse());
        ClientProvider.get().newCall(request.url(server.url("/")).build()).execute().close();
        return server.takeRequest();
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void sharedClientSendsTheMobileServicesHeaders() throws Exception {
        // With no client set, get() must throw IllegalStateException; the empty catch is the
        // passing path.
        ClientProvider.set(null);
        try {
            ClientProvider.get();
            fail();
        } catch (IllegalStateException expected) {
        }
        ClientProvider.set(new OkHttpClient.Builder()
                .addInterceptor(new AppHeadersInterceptor(new SettingsParameters("https://mobile.example", "app1", "device1", "2.0", "key1"))).build());
        // The request is sent while this activity is set up; under de-rDE the expected value lists
        // the full tag first, then the bare language at weight 0.9.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // A header the caller already set wins over the interceptor's value: "mine" is sent, not
        // "device1".
        RecordedRequest request = send(new Request.Builder().header("X-SMP-DEVICEID", "mine"));
        assertEquals("app1", request.getHeader("X-SMP-APPID"));
        assertEquals("mine", request.getHeader("X-SMP-DEVICEID"));
        assertEquals("2.0", request.getHeader("X-APP-VERSION"));
        assertEquals("key1", request.getHeader("X-API-KEY"));
        assertEquals("SAPCPSDKFORAND-3.1.3", request.getHeader("X-SMP-SDK-VERSION"));
        assertEquals("de-DE, de;q=0.9", request.getHeader("Accept-Language"));

        // Missing values send no header.
        activity.pause().stop().destroy();
        // The single-argument constructor gives only an app ID, so the device, API key and app
        // version headers are left out entirely rather than sent empty.
        ClientProvider.set(new OkHttpClient.Builder().addInterceptor(new AppHeadersInterceptor("app2")).build());
        request = send(new Request.Builder());
        assertEquals("app2", request.getHeader("X-SMP-APPID"));
        assertNull(request.getHeader("X-SMP-DEVICEID"));
        assertNull(request.getHeader("X-API-KEY"));
        assertNull(request.getHeader("X-APP-VERSION"));
    }

    @Test
    @Config(qualifiers = "fr")
    public void aLanguageWithoutACountryIsSentAlone() throws Exception {
        ClientProvider.set(new OkHttpClient.Builder().addInterceptor(new AppHeadersInterceptor("app1")).build());
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // With a language-only qualifier there is no country tag to put first, so the value is
        // just "fr" with no weighted fallback.
        assertEquals("fr", send(new Request.Builder()).getHeader("Accept-Language"));
        activity.pause().stop().destroy();
    }
}
