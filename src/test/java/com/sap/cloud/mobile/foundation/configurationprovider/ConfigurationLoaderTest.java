/*
 * Tests configuration loading through ConfigurationLoader and its providers, using a MockWebServer
 * and Robolectric's RestrictionsManager shadow. The callbacks append events to a list as arrays
 * tagged completion, input or error. next waits for the first event and removes it, so events are
 * checked in arrival order. A successful load is verified by parsing the JSON that
 * DefaultPersistenceMethod stored in shared preferences. The tests cover asking for an email
 * address before querying the discovery service, escaping that address, falling back to JSON input
 * after a failed discovery, and managed configuration completing first.
 */
package com.sap.cloud.mobile.foundation.configurationprovider;

import static com.sap.cloud.mobile.foundation.FoundationTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;

import com.sap.cloud.mobile.foundation.common.DiscoveryServiceProvider;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationLoaderTest {
    /**
     * Discovery request path with the application id left as %s for String.format; the email
     * address is the one the discovery tests provide.
     */
    private static final String CONFIG = "/config-api.svc/ApplicationConfigurations/getApplicationConfiguration(AppConfigID='%s',EmailAddress='jane@example.com')";
    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * Saved discovery host, restored in tearDown because two tests point this static provider at
     * the mock server.
     */
    private final String discoveryHost = DiscoveryServiceProvider.get();
    /**
     * Filled by the callbacks and drained by next; the first element of each array names the
     * callback and the rest are its arguments.
     */
    private final List<Object[]> events = new ArrayList<>();
    private final ConfigurationLoaderCallback callback = new ConfigurationLoaderCallback() {
        @Override
        public void onCompletion(ProviderIdentifier providerId, boolean foundConfiguration) {
            events.add(new Object[] {"completion", providerId, foundConfiguration});
        }

        @Override
        public void onInputRequired(ConfigurationLoader processor, UserInputs requestedInputs) {
            events.add(new Object[] {"input", processor, requestedInputs});
        }

        @Override
        public void onError(ConfigurationLoader processor, ProviderIdentifier providerId, UserInputs requestedInputs, ConfigurationProviderError error) {
            events.add(new Object[] {"error", processor, providerId, error});
        }
    };

    @After
    public void tearDown() throws Exception {
        DiscoveryServiceProvider.set(discoveryHost);
        server.shutdown();
    }

    private Object[] next() throws InterruptedException {
        await(() -> !events.isEmpty());
        return events.remove(0);
    }

    /**
     * Builds UserInputs holding one key and value for one provider, the shape both
     * processRequestedInputs and the input-taking constructor receive.
     */
    private static UserInputs inputs(ProviderIdentifier provider, String key, Object value) {
        ProviderInputs inputs = new ProviderInputs();
        inputs.put(key, value);
        UserInputs userInputs = new UserInputs();
        userInputs.addProvider(provider, inputs);
        return userInputs;
    }

    private JSONObject persisted() throws Exception {
        return new JSONObject(context.getSharedPreferences(DefaultPersistenceMethod.PREFERENCES, Context.MODE_PRIVATE)
                .getString(DefaultPersistenceMethod.KEY, null));
    }

    @Test
    public void discoveryServiceAnswersForTheUsersEmailAddress() throws Exception {
        // The 404 answers the first discovery request, made with the versioned application id; the
        // second request, with the bare id, receives the host JSON.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setBody("{\"host\":\"mobile.example\"}"));
        // The server URL goes straight into this constructor; the other discovery tests set it
        // through DiscoveryServiceProvider instead.
        ConfigurationLoader loader = new ConfigurationLoader(context, server.url("/").toString(), callback);
        // loadConfiguration returns true here; the result itself comes later as callback events
        // read through next.
        assertTrue(loader.loadConfiguration());

        Object[] input = next();
        assertEquals("input", input[0]);
        assertTrue(((UserInputs) input[2]).getInputs(ProviderIdentifier.DISCOVERY_SERVICE_CONFIGURATION_PROVIDER)
                .containsKey(DiscoveryServiceConfigurationProvider.EMAIL_ADDRESS));
        // Answering the input request with an email address lets the loader go on to the discovery
        // requests asserted below.
        loader.processRequestedInputs(inputs(ProviderIdentifier.DISCOVERY_SERVICE_CONFIGURATION_PROVIDER,
                DiscoveryServiceConfigurationProvider.EMAIL_ADDRESS, "jane@example.com"));

        Object[] completion = next();
        assertEquals(ProviderIdentifier.DISCOVERY_SERVICE_CONFIGURATION_PROVIDER, completion[1]);
        assertEquals(true, completion[2]);
        assertEquals("mobile.example", persisted().getString("host"));
        // The application id is the package name, first with its version.
        assertEquals(String.format(CONFIG, "sap.mdkclient:1.0"), server.takeRequest().getPath());
        assertEquals(String.format(CONFIG, "sap.mdkclient"), server.takeRequest().getPath());
    }

    @Test
    public void apostropheInTheEmailAddressStaysInsideItsLiteral() throws Exception {
        DiscoveryServiceProvider.set(server.url("/").toString());
        server.enqueue(new MockResponse().setBody("{\"host\":\"mobile.example\"}"));
        ProviderInputs inputs = new ProviderInputs();
        inputs.put(DiscoveryServiceConfigurationProvider.EMAIL_ADDRESS, "o'brien@example.com");
        assertTrue(new DiscoveryServiceConfigurationProvider("app").provideConfiguration(inputs).hasConfigurationData());
        // The apostrophe is doubled, the OData rule for a quote inside a string literal, so the
        // address cannot close the literal early; the id also carries the version, as app:1.0.
        assertEquals("/config-api.svc/ApplicationConfigurations/getApplicationConfiguration(AppConfigID='app:1.0',EmailAddress='o''brien@example.com')",
                server.takeRequest().getPath());
    }

    @Test
    public void failedDiscoveryIsReportedAndJsonInputServesInstead() throws Exception {
        DiscoveryServiceProvider.set(server.url("/").toString());
        // The 500 and the empty body answer the two discovery attempts, and neither yields a host,
        // so the loader reports NO_DATA_FOUND.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody(""));
        // The email address is supplied up front, so the first event is the discovery error rather
        // than an input request.
        ConfigurationLoader loader = new ConfigurationLoader(context, callback, inputs(ProviderIdentifier.DISCOVERY_SERVICE_CONFIGURATION_PROVIDER,
                DiscoveryServiceConfigurationProvider.EMAIL_ADDRESS, "jane@example.com"));
        loader.loadConfiguration();

        Object[] error = next();
        assertEquals(ProviderIdentifier.DISCOVERY_SERVICE_CONFIGURATION_PROVIDER, error[2]);
        assertEquals(ConfigurationProviderError.NO_DATA_FOUND, error[3]);

        // After the error, the loader still accepts inputs for another provider, and JSON input
        // alone completes the load.
        loader.processRequestedInputs(inputs(ProviderIdentifier.JSON_CONFIGURATION_PROVIDER, JsonConfigurationProvider.JSON_INPUT, "{\"host\":\"json.example\"}"));
        Object[] completion = next();
        assertEquals(ProviderIdentifier.JSON_CONFIGURATION_PROVIDER, completion[1]);
        assertEquals("json.example", persisted().getString("host"));
    }

    @Test
    public void publishedManagedConfigurationComesFirst() throws Exception {
        Bundle nested = new Bundle();
        nested.putInt("port", 443);
        Bundle restrictions = new Bundle();
        restrictions.putString("host", "managed.example");
        restrictions.putBundle("server", nested);
        // The nested bundle checks that nested restrictions are persisted as nested JSON objects,
        // as the server.port assertion reads them.
        shadowOf((RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);

        new ConfigurationLoader(context, callback).loadConfiguration();

        Object[] completion = next();
        assertEquals(ProviderIdentifier.MANAGED_CONFIGURATION_PROVIDER, completion[1]);
        assertEquals(443, persisted().getJSONObject("server").getInt("port"));
        assertEquals(0, server.getRequestCount());
    }
}
