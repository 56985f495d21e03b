/*
 * Tests the Settings client's load, store and delete calls against a MockWebServer, and
 * SettingService's fetch of the settings exchange. One shared callback stores either the
 * JSONObject result or the Throwable in a single reference. outcome waits for it and empties it,
 * so each operation's result is read exactly once.
 */
package com.sap.cloud.mobile.foundation.settings;

import static com.sap.cloud.mobile.foundation.FoundationTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.cloud.mobile.foundation.FoundationTests;
import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.cloud.mobile.foundation.common.SDKApplicationState;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.mobileservices.MobileServices;
import com.sap.cloud.mobile.foundation.networking.AppHeadersInterceptor;
import com.sap.cloud.mobile.foundation.networking.HttpException;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final MockWebServer server = new MockWebServer();
    private final AtomicReference<Object> result = new AtomicReference<>();
    /**
     * Success and error go into the same reference; callers cast to JSONObject or to an exception
     * type, depending on the expected outcome.
     */
    private final Settings.CallbackListener callback = new Settings.CallbackListener() {
        @Override
        public void onSuccess(JSONObject settings) {
            result.set(settings);
        }

        @Override
        public void onError(Throwable error) {
            result.set(error);
        }
    };

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Object outcome() throws InterruptedException {
        await(() -> result.get() != null);
        // Resetting to null is needed; otherwise the next await would end at once on the previous
        // result.
        return result.getAndSet(null);
    }

    @Test
    public void settingsAreLoadedStoredAndDeleted() throws Exception {
        Settings settings = new Settings(new OkHttpClient(), new SettingsParameters(server.url("/").toString(), "app1", "dev1", "1.0"));
        // The storage path names the app ID twice; the target and key are appended to it.
        String base = "/mobileservices/application/app1/Storage/v1/runtime/application/app1";

        server.enqueue(new MockResponse().setBody("{\"theme\":\"dark\"}"));
        // The USER target maps to the currentuser path segment.
        settings.load(Settings.SettingTarget.USER, "ui", callback);
        assertEquals("dark", ((JSONObject) outcome()).getString("theme"));
        assertEquals(base + "/currentuser/ui", server.takeRequest().getPath());

        // A setting that does not exist yet is created with a POST after the PUT.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setResponseCode(201));
        // Storing without a target writes the device setting under dev1. The PUT gets 404, so the
        // same JSON body is POSTed, and the callback then receives a message object.
        settings.store("ui", new JSONObject().put("theme", "light"), callback);
        assertEquals("Update operation Successful", ((JSONObject) outcome()).getString("message"));
        RecordedRequest put = server.takeRequest();
        assertEquals("PUT " + base + "/device/dev1/ui", put.getMethod() + " " + put.getPath());
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        assertEquals("{\"theme\":\"light\"}", post.getBody().readUtf8());

        server.enqueue(new MockResponse().setResponseCode(204));
        // The APPLICATION target maps to the global path segment.
        settings.delete(Settings.SettingTarget.APPLICATION, "ui", callback);
        assertEquals("Delete operation Successful", ((JSONObject) outcome()).getString("message"));
        // The protocol suffix is stripped from the request line, leaving just the method and path.
        assertEquals("DELETE " + base + "/global/ui", server.takeRequest().getRequestLine().replace(" HTTP/1.1", ""));

        server.enqueue(new MockResponse().setResponseCode(204));
        // A load answered with 204 and no content is reported as an HttpException carrying that
        // code.
        settings.load(Settings.SettingTarget.APPLICATION, null, callback);
        assertEquals(204, ((HttpException) outcome()).code());
    }

    @Test
    public void settingServiceFetchesTheSettingsExchangeWhenTheAppReturnsDuringOnboarding() throws Exception {
        FoundationTests.allowMobileServicesStart();
        SettingsParameters parameters = new SettingsParameters(server.url("/").toString(), "app1", "dev1", "1.0");
        ClientProvider.set(new OkHttpClient.Builder().addInterceptor(new AppHeadersInterceptor(parameters)).build());
        // SettingService is started through MobileServices, using the client and parameters
        // installed on ClientProvider just above.
        MobileServices.start(RuntimeEnvironment.getApplication(), ClientProvider.get(), parameters, SettingService.class);
        // The change listener writes into the same result reference, so outcome also waits for it.
        SettingService.setSettingsChangeListener(Settings.SettingTarget.APPLICATION, result::set);
        server.enqueue(new MockResponse().setBody("{\"passwordPolicy\":{\"passwordPolicyEnabled\":true}}"));

        // The app comes to the front while onboarding is set, and onboarding is cleared
        // afterwards. The settings exchange is still fetched and handed to the APPLICATION
        // listener.
        MobileServices.getInstance().setOnboarding(true);
        SDKApplicationState.get().setApplicationState(SDKApplicationState.SDKEventType.ONFRONT);
        MobileServices.getInstance().setOnboarding(false);

        assertTrue(((JSONObject) outcome()).getJSONObject("passwordPolicy").getBoolean("passwordPolicyEnabled"));
        assertEquals("/mobileservices/application/app1/Storage/v1/runtime/application/app1/global/mobileservices/settingsExchange",
                server.takeRequest().getPath());
    }

    @Test
    public void deletingADeviceSettingWithoutADeviceIdReportsAnError() throws Exception {
        // With a null device ID, deleting a device setting fails through the callback, and the
        // request count shows that no request was sent.
        Settings settings = new Settings(new OkHttpClient(), new SettingsParameters(server.url("/").toString(), "app1", null, "1.0"));
        settings.delete("ui", callback);
        assertEquals("Specified target is not specified check your constructor for settings", ((Exception) outcome()).getMessage());
        assertEquals(0, server.getRequestCount());
    }
}
