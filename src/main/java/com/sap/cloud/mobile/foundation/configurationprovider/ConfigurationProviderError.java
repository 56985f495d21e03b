package com.sap.cloud.mobile.foundation.configurationprovider;

/**
 * A class that represents errors encountered when obtaining configuration information from providers.
 */
public class ConfigurationProviderError {
    /**
     * Error constant for <code>NO_DATA_FOUND</code>. The provider's data source was accessible, but no relevant configuration data was found.
     */
    public static final ConfigurationProviderError NO_DATA_FOUND = new ConfigurationProviderError("NO_DATA_FOUND", "No data found");

    /**
     * Error constant for <code>INVALID_EMAIL_ADDRESS</code>. The email address string entered into the user input did not resolve to a valid email address.
     */
    public static final ConfigurationProviderError INVALID_EMAIL_ADDRESS = new ConfigurationProviderError("INVALID_EMAIL_ADDRESS", "Invalid email address.");

    /**
     * Error constant for <code>NULL_PROVIDER_CONFIGURATION</code>. The configuration provider returned a null result.
     */
    public static final ConfigurationProviderError NULL_PROVIDER_CONFIGURATION = new ConfigurationProviderError("NULL_PROVIDER_CONFIGURATION",
            "The configuration provider returned a null result.");

    /**
     * Error constant for <code>INPUT_EXPECTED_SUCCESS_NO_DATA</code>. The <code>ConfigurationProvider</code> indicated that it required user inputs but returned success
     * with no data.
     */
    public static final ConfigurationProviderError INPUT_EXPECTED_SUCCESS_NO_DATA = new ConfigurationProviderError("INPUT_EXPECTED_SUCCESS_NO_DATA",
            "Input expected provider returned success with no data.");

    /**
     * Error constant for <code>NULL_INPUT_DATA</code>. The supplied ProviderInputs is null.
     */
    public static final ConfigurationProviderError NULL_INPUT_DATA = new ConfigurationProviderError("NULL_INPUT_DATA", "The supplied ProviderInputs is null.");

    /**
     * Error constant for <code>NULL_INPUT_VALUE</code>. The input data value was null.
     */
    public static final ConfigurationProviderError NULL_INPUT_VALUE = new ConfigurationProviderError("NULL_INPUT_VALUE", "The input data value was null.");

    /**
     * Error constant for <code>INVALID_INPUT_KEY</code>. The expected input data key was not found.
     */
    public static final ConfigurationProviderError INVALID_INPUT_KEY = new ConfigurationProviderError("INVALID_INPUT_KEY", "The expected input data key was not found.");

    /**
     * Error constant for <code>INVALID_INPUT_JSON</code>. The input data string is not valid JSON.
     */
    public static final ConfigurationProviderError INVALID_INPUT_JSON = new ConfigurationProviderError("INVALID_INPUT_JSON", "The input data string is not valid JSON.");

    /**
     * Error constant for <code>INVALID_INPUT_DATA_TYPE</code>. The input data type is not an appropriate type.
     */
    public static final ConfigurationProviderError INVALID_INPUT_DATA_TYPE = new ConfigurationProviderError("INVALID_INPUT_DATA_TYPE",
            "The input data type is not an appropriate type.");

    /**
     * Error constant for <code>NETWORK_ERROR</code>. A network error occurred.
     */
    public static final ConfigurationProviderError NETWORK_ERROR = new ConfigurationProviderError("NETWORK_ERROR",
            "Unable to contact discovery service. A network error occurred.");

    /**
     * Error constant for <code>FILE_READ_ERROR</code>. There was an error reading the data file.
     */
    public static final ConfigurationProviderError FILE_READ_ERROR = new ConfigurationProviderError("FILE_READ_ERROR", "There was an error reading the file.");

    /**
     * Error constant for <code>JSON_OBJECT_EXCEPTION</code>. An Exception was encountered while adding an element to a JSONObject.
     */
    public static final ConfigurationProviderError JSON_OBJECT_EXCEPTION = new ConfigurationProviderError("JSON_OBJECT_EXCEPTION",
            "An Exception was encountered while adding an element to a JSONObject.");

    /**
     * Error constant for <code>UNEXPECTED_RESTRICTION_TYPE</code>. Encountered an unexpected restriction data type while parsing a bundle.
     */
    public static final ConfigurationProviderError UNEXPECTED_RESTRICTION_TYPE = new ConfigurationProviderError("UNEXPECTED_RESTRICTION_TYPE",
            "Encountered an unexpected restriction data type while parsing a bundle.");

    /**
     * Error constant for <code>NESTED_RESTRICTIONS_LIMIT_EXCEEDED</code>. Encountered nested restrictions whose depth exceeds the implementation limit.
     */
    public static final ConfigurationProviderError NESTED_RESTRICTIONS_LIMIT_EXCEEDED = new ConfigurationProviderError("NESTED_RESTRICTIONS_LIMIT_EXCEEDED",
            "Encountered a nested restriction definition where the bundles are nested too deep.");

    /**
     * Errors are shared constant instances and equals is not overridden, so callers compare them
     * by identity, for example error == ConfigurationProviderError.NO_DATA_FOUND. The protected
     * constructor lets subclasses define further error instances.
     */
    private String name = null;

    /**
     * The longer human-readable text, returned by getErrorMessage. The short name is what toString
     * returns.
     */
    private String errorMessage = null;

    /**
     * A default protected constructor for <code>ConfigurationProviderError</code>.
     *
     * @param name a human readable string identifying the error. Intended for debugging purposes.
     * @param errorMessage a human readable string identifying the error. Intended for debugging purposes.
     */
    protected ConfigurationProviderError(final String name, final String errorMessage) {
        // Both values are stored as given; null is not rejected.
        this.name = name;
        this.errorMessage = errorMessage;
    }

    /**
     * Fetches a human readable string representing the error. Intended for debugging purposes.
     *
     * @return A human readable string representing the error.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Fetches a human readable string representing the error. Intended for debugging purposes.
     *
     * @return A human readable string representing the error.
     */
    @Override
    public String toString() {
        // Returns the short name, such as NO_DATA_FOUND, not the message. Use getErrorMessage for
        // the descriptive text.
        return this.name;
    }
}
