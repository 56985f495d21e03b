package com.sap.cloud.mobile.foundation.configurationprovider;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of Configuration Provider that reads raw file fallback provided by application (pre-populated resource)
 */
public class FileConfigurationProvider implements ConfigurationProvider {

    /**
     * Constants
     */

    /// Fixed file name of raw resource file to be read in by Configuration Provider
    static final String DEFAULT_FILE_NAME = "configurationprovider";

    /**
     * Class Variables
     */

    private static Logger logger = LoggerFactory.getLogger(FileConfigurationProvider.class);

    /// String value of the file name of the raw resource file to be read
    private String filename = DEFAULT_FILE_NAME;

    /// Application resources used to get raw files
    private Resources applicationResources;

    /// Application Package Name
    private String packageName = "";

    /**
     * Initializes Configuration Provider with the context of the Application
     *
     * @param appContext The current Application context. Must not be {@code null}.
     */
    public FileConfigurationProvider(Context appContext) {
        // The filename stays DEFAULT_FILE_NAME, so the resource looked up is
        // raw/configurationprovider.
        applicationResources = appContext.getResources();
        packageName = appContext.getPackageName();
    }

    /**
     * Initializes Configuration Provider with the context of the Application and custom file name
     *
     * @param appContext The current Application context. Must not be {@code null}.
     * @param filename   The filename of the raw file to be read in. Must not be {@code null}.
     */
    public FileConfigurationProvider(Context appContext, String filename) {
        this.applicationResources = appContext.getResources();
        this.packageName = appContext.getPackageName();
        this.filename = filename;
    }


    @Override
    public ProviderIdentifier getProviderIdentifier() {
        return ProviderIdentifier.FILE_CONFIGURATION_PROVIDER;
    }

    @Override
    public ProviderInputs getExpectedInput() {
        return new ProviderInputs();
    }

    /**
     * Reads in the file that was set in the initiatlized and converts the contents to a JSON object
     * returns failure responses for missing or bad files
     *
     * @param providerInputs the input values necessary for this configuration provider (String value pairs)
     * @return The contents of the read configuration file as a JSONObject or a failure response if files are missing.
     */
    @Override
    public ProviderConfiguration provideConfiguration(ProviderInputs providerInputs) {
        // getIdentifier returns 0 when the package has no raw resource with this name. The name is
        // given without an extension.
        int fileResourceIdentifier = applicationResources.getIdentifier(this.filename, "raw", packageName);
        // If no resource is found, a default ProviderConfiguration is returned rather than an
        // error code.
        if (fileResourceIdentifier != 0) {
            // resource found, read file
            String fileResourceContent = getConfigurationFileContents(fileResourceIdentifier);
            // Null covers both an I/O failure and a file over the size limit.
            if (fileResourceContent == null) {
                return new ProviderConfiguration(ConfigurationProviderError.FILE_READ_ERROR);
            }

            // An empty file gives NO_DATA_FOUND, which is a different result from a missing
            // resource.
            if (fileResourceContent.equals("")) {
                // Empty file
                return new ProviderConfiguration(ConfigurationProviderError.NO_DATA_FOUND);
            }
            logger.debug("Successfully read resource file '{}': {}", filename, fileResourceContent);

            // convert JSON string to object
            JSONObject fileResourceJSON;
            try {
                fileResourceJSON = new JSONObject(fileResourceContent);
            } catch (JSONException e) {
                logger.error("Failed to deserialize '{}': {}", filename, e);
                return new ProviderConfiguration(ConfigurationProviderError.INVALID_INPUT_JSON);
            }
            return new ProviderConfiguration(fileResourceJSON);
        }

        // No resource found matching the issued name
        return new ProviderConfiguration();
    }

    /**
     * Assumes that the given resource is a raw text file in the raw resource folder
     * and attempts to read the contents into a string
     *
     * @param resourceIdentifier The integer identifying the file resource that has been found
     * @return A string containing the contents of the raw file, or {@code null} if it could not be read
     */
    private String getConfigurationFileContents(int resourceIdentifier) {
        // The limit counts decoded UTF-8 characters, not bytes.
        int MAX_RESOURCE_SIZE = 2500000; // characters
        int BUFFER_SIZE = 1000;
        char[] buffer = new char[BUFFER_SIZE];
        // Try-with-resources closes the reader, the writer and the stream on every path.
        try (InputStream inputStream = applicationResources.openRawResource(resourceIdentifier);
             Writer writer = new StringWriter();
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
            // read returns -1 at end of stream, so an empty file skips the loop and yields "".
            int n = reader.read(buffer, 0, BUFFER_SIZE);

            int size = 0;
            // size includes the chunk that goes past the limit, but that chunk is never written.
            // For example, a file of exactly 2,500,000 characters is accepted. One more character
            // pushes size to 2,500,001, and the method returns null.
            while (n > 0 && size <= MAX_RESOURCE_SIZE) {
                size += n;
                if (size <= MAX_RESOURCE_SIZE) {
                    writer.write(buffer, 0, n);
                    n = reader.read(buffer, 0, BUFFER_SIZE);
                }
            }

            if (size > MAX_RESOURCE_SIZE) {
                logger.error("Resource size limit exceeded '{}': {}", this.filename, MAX_RESOURCE_SIZE);
                return null;
            }

            return writer.toString();
        } catch (IOException e) {
            logger.error("Failed to read '{}': {}", this.filename, e);
            return null;
        }
    }
}
