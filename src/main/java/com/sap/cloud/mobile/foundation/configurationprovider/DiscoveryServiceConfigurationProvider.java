package com.sap.cloud.mobile.foundation.configurationprovider;

import android.content.Context;
import android.net.Uri;

import com.sap.cloud.mobile.foundation.common.DiscoveryServiceProvider;

import java.io.IOException;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of the Configuration Provider that connects to the discovery service to get the configuration info
 */
public class DiscoveryServiceConfigurationProvider implements ConfigurationProvider {

    /**
     * INPUT KEY REFERENCE:
     */

    /// Key for email address input
    public static final String EMAIL_ADDRESS = "email_address";


    /**
     * Constants
     */

    /// The version suffix tried first for application IDs
    private static final String NEO_VERSION_SUFFIX = ":1.0";


    /**
     * Class Variables
     */

    private static Logger logger = LoggerFactory.getLogger(DiscoveryServiceConfigurationProvider.class);

    /// The web client to connect to the discovery service
    private OkHttpClient httpClient = null;

    /// The application ID, required to generate the correct request
    private String applicationId = "";

    /**
     * All public constructors end here. The applicationId is put into the request URL as given,
     * with ":1.0" appended on the first attempt.
     */
    DiscoveryServiceConfigurationProvider(String applicationId, OkHttpClient client) {
        this.applicationId = applicationId;
        this.httpClient = client;
    }

    /**
     * Initializes Configuration Provider with the context of the Application
     *
     * @param appContext  The current Application context. Must not be {@code null}.
     */
    public DiscoveryServiceConfigurationProvider(Context appContext) {
        this(appContext, new OkHttpClient());
    }

    /**
     * Initializes Configuration Provider with the given Application ID.
     *
     * @param applicationId The mobile application ID used in the settings for the discovery service. Must not be {@code null}.
     */
    public DiscoveryServiceConfigurationProvider(String applicationId) {
        this(applicationId, new OkHttpClient());
    }


    /**
     * Internal constructor that allows injecting the OkHttpClient
     *
     * @param appContext The current Application context. Must not be {@code null}.
     * @param client     The OkHttpClient used to perform the URL GET request
     */
    DiscoveryServiceConfigurationProvider(Context appContext, OkHttpClient client) {
        // The package name is used as the application ID. For example, "com.example.app" is first
        // requested as AppConfigID='com.example.app:1.0'.
        this(appContext.getPackageName(), client);
    }

    @Override
    public ProviderIdentifier getProviderIdentifier() {
        return ProviderIdentifier.DISCOVERY_SERVICE_CONFIGURATION_PROVIDER;
    }

    @Override
    public ProviderInputs getExpectedInput() {
        ProviderInputs expectedInput = new ProviderInputs();
        // The key is present with a null value to show which input the caller must supply.
        expectedInput.put(EMAIL_ADDRESS, null);
        return expectedInput;
    }

    /**
     * If the required inputs are valid, makes a GET call to the discovery service to retrieve the configuration
     * entity associated to the set email address.
     *
     * @param providerInputs the input values necessary for this configuration provider (String value pairs)
     * @return The configuration as returned by the discovery service or an failure response if the required inputs were invalid
     */
    @Override
    public ProviderConfiguration provideConfiguration(ProviderInputs providerInputs) {
        Objects.requireNonNull(providerInputs);

        // The checks run in order: missing key, null value, then empty string. Each case returns
        // its own error.
        if (!providerInputs.containsKey(EMAIL_ADDRESS)) {
            return new ProviderConfiguration(ConfigurationProviderError.INVALID_INPUT_KEY);
        }

        Object emailAddressObject = providerInputs.get(EMAIL_ADDRESS);

        if (emailAddressObject == null) {
            return new ProviderConfiguration(ConfigurationProviderError.NULL_INPUT_VALUE);
        }
        // Any non-null object is accepted through toString(). The value is not trimmed, so
        // whitespace-only input passes this check.
        String emailAddress = emailAddressObject.toString();

        if ("".equals(emailAddress)) {
            return new ProviderConfiguration(ConfigurationProviderError.INVALID_EMAIL_ADDRESS);
        }
        // Quotes are doubled for the quoted literal, and the value is percent-encoded for the URL
        // path, except "@", which the service receives as is.
        emailAddress = Uri.encode(emailAddress.replace("'", "''"), "@");

        final String PATH_TEMPLATE = "/config-api.svc/ApplicationConfigurations/getApplicationConfiguration(AppConfigID='%s',EmailAddress='%s')";

        String servicePath = DiscoveryServiceProvider.get() + PATH_TEMPLATE;

        // For applicationId "app", the first request uses AppConfigID='app:1.0' and the retry uses
        // AppConfigID='app'.
        String configPath = String.format(servicePath, this.applicationId + NEO_VERSION_SUFFIX, emailAddress);
        ProviderConfiguration response = executeDiscoveryServiceRequest(configPath);

        // Only NO_DATA_FOUND triggers the retry without the suffix. Network and JSON errors from
        // the first attempt are returned as they are.
        if (!response.getProviderSuccess() && response.getReturnError() == ConfigurationProviderError.NO_DATA_FOUND) {
            // Try new url without version suffix
            configPath = String.format(servicePath, this.applicationId, emailAddress);
            response = executeDiscoveryServiceRequest(configPath);
        }

        return response;
    }

    private ProviderConfiguration executeDiscoveryServiceRequest(String urlPath) {
        Request request = new Request.Builder().url(urlPath).build();
        try {
            Response response = httpClient.newCall(request).execute();
            final String content;
            final int responseCode = response.code();
            if (response.body() != null) {
                // The body can be read only once, so it is kept in content for both logging and
                // parsing.
                content = response.body().string();
            } else {
                content = "";
            }
            logger.debug("Received Response {} from Server", response.code());
            logger.debug("Response Body: {}", content);

            // Only a 200 with a non-empty body is parsed. Every other status, including other 2xx
            // codes, becomes NO_DATA_FOUND, which makes the caller retry.
            if (responseCode == 200) {
                if (content.isEmpty()) {
                    return new ProviderConfiguration(ConfigurationProviderError.NO_DATA_FOUND);
                } else {
                    return new ProviderConfiguration(new JSONObject(content));
                }
            } else {
                return new ProviderConfiguration(ConfigurationProviderError.NO_DATA_FOUND);
            }
        } catch (IOException e) {
            logger.error("Encountered error retrieving data: {}", e);
            // This covers failures both in the call and while reading the body.
            return new ProviderConfiguration(ConfigurationProviderError.NETWORK_ERROR);
        } catch (JSONException e) {
            logger.error("Failed to deserialize response: {}", e);
            return new ProviderConfiguration(ConfigurationProviderError.INVALID_INPUT_JSON);
        }
    }
}
