/*
 * Checks OkHttpClientConfigurator. The client it builds must send the app headers and the bearer
 * token. The management setup must store the published client and its settings in
 * OkHttpClientHandler and SettingsProvider, and the reset must clear the client again. The
 * certificate provider must ask the key chain for a client certificate. Every URL in the
 * connection map except the redirect points at a local MockWebServer, so requests can be recorded.
 */
package com.sap.mdk.client.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.content.Context;

import com.sap.cloud.mobile.foundation.authentication.CertificateRequest;
import com.sap.cloud.mobile.foundation.authentication.CertificateRequestCallback;
import com.sap.cloud.mobile.foundation.authentication.OAuth2Token;
import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.common.SettingsProvider;
import com.sap.cloud.mobile.foundation.mobileservices.MobileServices;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class OkHttpClientConfiguratorTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void signedInClientSendsHeadersAndTokenAndServesTheManagementCalls() throws Exception {
        // Clears the private isInitialized flag of the MobileServices singleton by reflection, so
        // state left by an earlier test in the same run does not count as initialised.
        Field initialized = MobileServices.class.getDeclaredField("isInitialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(MobileServices.getInstance())).set(false);
        Context context = RuntimeEnvironment.getApplication();
        Map<String, String> connection = new HashMap<>();
        connection.put("ApplicationID", "app1");
        connection.put("ClientID", "client1");
        connection.put("CpmsURL", server.url("/").toString());
        connection.put("AuthorizationEndpointURL", server.url("/oauth2/authorize").toString());
        connection.put("RedirectURL", "mdkclient://login.example");
        connection.put("TokenEndpointURL", server.url("/oauth2/token").toString());
        OkHttpClientConfigurator configurator = new OkHttpClientConfigurator(context);

        // The token is built directly, with no sign-in. The device ID "device1" and the
        // ApplicationID from the map become the X-SMP headers checked below.
        OkHttpClient client = configurator.createOkHttpClientWithAppHeader("device1",
                new OAuth2Token.Builder().accessToken("T1").build(), connection, false);
        server.enqueue(new MockResponse());
        client.newCall(new Request.Builder().url(server.url("/mobileservices/x")).build()).execute().close();
        RecordedRequest request = server.takeRequest();
        assertEquals("Bearer T1", request.getHeader("Authorization"));
        assertEquals("app1", request.getHeader("X-SMP-APPID"));
        assertEquals("device1", request.getHeader("X-SMP-DEVICEID"));

        // As the client does after sign-in: publish the client, then set the management calls up on it.
        ClientProvider.set(client);
        configurator.configureOkHttpClientForManagement(ClientProvider.get(), "mobile.example", "app1");
        OkHttpClientHandler handler = OkHttpClientHandler.getInstance(context);
        // The handler holds the same client object that ClientProvider publishes, and
        // SettingsProvider holds the same SettingsParameters object as the handler.
        assertSame(ClientProvider.get(), handler.getOkHttpClientHandlerForManagement());
        SettingsParameters settings = handler.getSettingsParameters();
        assertEquals("https://mobile.example", settings.getBackendUrl());
        assertEquals("app1", settings.getApplicationId());
        assertEquals("device1", settings.getDeviceId());
        assertSame(settings, SettingsProvider.get());

        configurator.resetOkHttpClientForManagment();
        assertNull(handler.getOkHttpClientHandlerForManagement());
    }

    @Test
    public void allowedCertificatesArePickedFromTheKeyChain() {
        // The request offers RSA keys with no issuers for login.example on port 443. The provider
        // must start the key chain chooser and must not call ignore.
        ActivityController<Activity> app = Robolectric.buildActivity(Activity.class).setup();
        boolean[] ignored = new boolean[1];
        OkHttpClientConfigurator.createCertificateProvider(app.get()).onCertificateRequest(new CertificateRequest(new CertificateRequestCallback() {
            public void proceed(PrivateKey privateKey, X509Certificate[] certificateChain) {
            }
            public void ignore() {
                ignored[0] = true;
            }
        }, new String[]{"RSA"}, null, "login.example", 443));
        Intent chooser = shadowOf(app.get()).getNextStartedActivity();
        assertEquals("com.android.keychain.CHOOSER", chooser.getAction());
        assertFalse(ignored[0]);
        // Tears the activity down so it does not outlive the test.
        app.pause().stop().destroy();
    }
}
