/*
 * Holds the settings for an offline store and turns them into a checked copy that the rest of the
 * offline code can use. The public setters fill in raw values, then the instance validate() builds
 * a new instance: it applies defaults, normalizes the URL suffix, rejects bad page sizes,
 * timeouts, store paths, headers and cookies, and logs each option. The static validate(URL,
 * OfflineODataParameters) is a separate step that reads a service root URL and fills in the
 * package-private connection fields: protocol flag, host, port, service root string and the
 * derived auth URL. The auth URL is built from the target's getURLSuffix(), so calling it on the
 * copy returned by validate() uses the normalized suffix, which is "" when none was given.
 */
package com.sap.cloud.mobile.odata.offline;

import com.sap.cloud.mobile.odata.offline.internal.ErrorCode;
import com.sap.cloud.mobile.odata.offline.internal.MessageCode;
import com.sap.cloud.mobile.odata.offline.internal.OfflineODataConverter;
import com.sap.cloud.mobile.odata.offline.internal.OfflineODataLogger;
import com.sap.smp.client.odata.offline.lodata.ClientLogLevel;

import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Represents the offline service parameters.
 *
 */
public final class OfflineODataParameters {
    private static final String URL_FILE_PROTOCOL = "file";
    private static final String URL_HTTPS_PROTOCOL;
    private static final String URL_HTTP_PROTOCOL;
    /**
     * Value written into the validated copy when no page size was set; NO_TIMEOUT takes the same
     * -1 value for an unset timeout.
     */
    private static final Integer NO_PAGING;
    private static final Integer NO_TIMEOUT;

    static {
        URL_HTTPS_PROTOCOL = "https";
        URL_HTTP_PROTOCOL = "http";

        NO_PAGING = -1;
        NO_TIMEOUT = NO_PAGING;
    }

    /**
     * The five connection fields from here to authURL have no public setters; only the static
     * validate(URL, OfflineODataParameters) writes them.
     */
    private String serviceRoot;
    private String host;
    private int port;
    private boolean enableHttps;
    private String authURL;
    private String extraStreamParameters;
    /**
     * Repeatable requests start as true, unlike the other feature flags, which start as false.
     */
    private boolean enableRepeatableRequests = true;
    private String storeName;
    private URL storePath;
    private String urlSuffix;
    /**
     * Null means not set; validate() turns null into -1 and rejects values of zero or below.
     */
    private Integer pageSize = null;
    private Integer timeout = null;
    private boolean enableRequestQueueOptimization = false;
    private boolean enableUndoLocalCreation = false;
    private boolean enableIndividualErrorArchiveDeletion = false;
    private boolean enableTransactionBuilder = false;
    private Map<String, String> customHeaders;
    private Map<String, String> customCookies;

    /**
     * The key to use for encrypting the local store.
     */
    private String storeEncryptionKey;

    public String getStoreEncryptionKey() {
        return this.storeEncryptionKey;
    }

    public void setStoreEncryptionKey(final String storeEncryptionKey) {
        this.storeEncryptionKey = storeEncryptionKey;
    }

    /**
     * The name of the local store. Defaults to "localstore" when not set.
     */
    public String getStoreName() {
        return this.storeName;
    }

    public void setStoreName(final String storeName) {
        this.storeName = storeName;
    }

    /**
     * The URL path for the store. Only a local path (URL with file scheme), e.g. file://path/to/directory,
     * is allowed.
     */
    public URL getStorePath() {
        return this.storePath;
    }

    public void setStorePath(final URL storePath) {
        this.storePath = storePath;
    }

    /**
     * The URL suffix for the server to be appended to the service root host
     */
    public String getURLSuffix() {
        return this.urlSuffix;
    }

    public void setURLSuffix(final String urlSuffix) {
        this.urlSuffix = urlSuffix;
    }

    /**
     * Extra stream parameters
     */
    public String getExtraStreamParameters() {
        return this.extraStreamParameters;
    }

    public void setExtraStreamParameters(final String extraStreamParameters) {
        this.extraStreamParameters = extraStreamParameters;
    }

    public Map<String, String> getCustomHeaders() {
        // Returns an empty map when none is set, otherwise the stored map itself, so callers get
        // null-free results. The copy from validate() keeps this field null when no headers were
        // given.
        return this.customHeaders == null ? new HashMap<>(0) : customHeaders;
    }

    public void setCustomHeaders(final Map<String, String> customHeaders) {
        this.customHeaders = customHeaders;
    }

    public Map<String, String> getCustomCookies() {
        // Same null handling as getCustomHeaders: an empty map when unset, otherwise the stored
        // map.
        return this.customCookies == null ? new HashMap<>(0) : customCookies;
    }

    public void setCustomCookies(final Map<String, String> customCookies) {
        this.customCookies = customCookies;
    }

    /**
     * Whether repeatable requests are enabled. This feature is enabled by default.
     */
    public boolean isEnableRepeatableRequests() {
        return this.enableRepeatableRequests;
    }

    public void setEnableRepeatableRequests(final boolean enableRepeatableRequests) {
        this.enableRepeatableRequests = enableRepeatableRequests;
    }

    /**
     * The page size
     */
    public Integer getPageSize() {
        return this.pageSize;
    }

    public void setPageSize(final Integer pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * The timeout value
     */
    public Integer getTimeout() {
        return this.timeout;
    }

    public void setTimeout(final Integer timeout) {
        this.timeout = timeout;
    }

    /**
     * Whether request queue optimization is enabled.
     * Default value for enableRequestQueueOptimization is false
     */
    public boolean isEnableRequestQueueOptimization() {
        return this.enableRequestQueueOptimization;
    }

    public void setEnableRequestQueueOptimization(final boolean enableRequestQueueOptimization) {
        this.enableRequestQueueOptimization = enableRequestQueueOptimization;
    }

    /**
     * Whether transaction processing is enabled.
     * Default value for enableTransactionBuilder is false.
     */
    public boolean isEnableTransactionBuilder() {
        return this.enableTransactionBuilder;
    }

    public void setEnableTransactionBuilder(final boolean enableTransactionBuilder) {
        this.enableTransactionBuilder = enableTransactionBuilder;
    }

    /**
     * Whether undoing of local creations is enabled.
     * Default value for enableUndoLocalCreation is false.
     */
    public boolean isEnableUndoLocalCreation() {
        return this.enableUndoLocalCreation;
    }

    public void setEnableUndoLocalCreation(final boolean enableUndoLocalCreation) {
        this.enableUndoLocalCreation = enableUndoLocalCreation;
    }

    /**
     * Whether individual error archive entries may be deleted.
     * Default value for enableIndividualErrorArchiveDeletion is false.
     */
    public boolean isEnableIndividualErrorArchiveDeletion() {
        return this.enableIndividualErrorArchiveDeletion;
    }

    public void setEnableIndividualErrorArchiveDeletion(final boolean enableIndividualErrorArchiveDeletion) {
        this.enableIndividualErrorArchiveDeletion = enableIndividualErrorArchiveDeletion;
    }

    String getServiceRoot() {
        return this.serviceRoot;
    }

    String getHost() {
        return this.host;
    }

    int getPort() {
        return this.port;
    }

    boolean isEnableHttps() {
        return this.enableHttps;
    }

    String getAuthURL() {
        return this.authURL;
    }

    OfflineODataParameters validate() throws OfflineODataException {
        // The copy gets only the store settings below; the connection fields stay at their
        // defaults until the static validate is run on it.
        OfflineODataParameters result = new OfflineODataParameters();
        logParameter("storeName", this.storeName);
        // A null or empty name falls back to "localstore".
        result.setStoreName(this.storeName == null || this.storeName.isEmpty() ? "localstore" : this.storeName);
        logParameter("storePath", this.storePath == null ? null : this.storePath.toString());
        // Throws before anything else is copied if the path is not a file URL; a null path passes.
        validate(this.storePath);
        result.setStorePath(this.storePath);
        // Mask the secret key instead of printing it out.
        logParameter("storeEncryptionKey", this.storeEncryptionKey, "***");
        result.setStoreEncryptionKey(this.storeEncryptionKey);
        logParameter("urlSuffix", this.urlSuffix);

        // A missing, empty or lone "/" suffix becomes "" in the copy.
        if (this.urlSuffix == null || this.urlSuffix.isEmpty() || "/".equals(this.urlSuffix)) {
            // In this case, ignore the urlSuffix.
            result.setURLSuffix("");
        } else {
            // The suffix is normalized in place on this instance as well as being copied, e.g.
            // "api/v1/" becomes "/api/v1".
            if (!this.urlSuffix.startsWith("/")) {
                this.urlSuffix = "/" + this.urlSuffix;
            }

            if (this.urlSuffix.endsWith("/")) {
                // Only one trailing slash is removed, so "api//" ends up as "/api/".
                this.urlSuffix = this.urlSuffix.substring(0, this.urlSuffix.length() - 1);
            }

            result.setURLSuffix(this.urlSuffix);
        }

        logParameter("extraStreamParameters", this.extraStreamParameters);
        result.setExtraStreamParameters(this.extraStreamParameters);
        logParameter("enableRepeatableRequests", Boolean.toString(this.enableRepeatableRequests));
        result.setEnableRepeatableRequests(this.enableRepeatableRequests);
        logParameter("enableIndividualErrorArchiveDeletion", Boolean.toString(this.enableIndividualErrorArchiveDeletion));
        result.setEnableIndividualErrorArchiveDeletion(this.enableIndividualErrorArchiveDeletion);
        logParameter("pageSize", this.pageSize == null ? null : this.pageSize.toString());

        // Unset means no paging (-1). A set value must be positive, so 0 or -5 throws and 50 is
        // kept.
        if (this.pageSize == null) {
            result.setPageSize(NO_PAGING);
        } else {
            if (this.pageSize <= 0) {
                throw OfflineODataConverter.createOfflineODataException(ErrorCode.INVALID_PAGE_SIZE_SCP);
            }

            result.setPageSize(this.pageSize);
        }

        logParameter("timeout", this.timeout == null ? null : this.timeout.toString());

        // Same rule as the page size: null gives -1, zero or below throws, and a positive value is
        // kept.
        if (this.timeout == null) {
            result.setTimeout(NO_TIMEOUT);
        } else {
            if (this.timeout <= 0) {
                throw OfflineODataConverter.createOfflineODataException(ErrorCode.INVALID_TIMEOUT_VALUE);
            }

            result.setTimeout(this.timeout);
        }

        logParameter("enableRequestQueueOptimization", Boolean.toString(this.enableRequestQueueOptimization));
        result.setEnableRequestQueueOptimization(this.enableRequestQueueOptimization);
        logParameter("enableTransactionBuilder", Boolean.toString(this.enableTransactionBuilder));
        result.setEnableTransactionBuilder(this.enableTransactionBuilder);
        logParameter("enableUndoLocalCreation", Boolean.toString(this.enableUndoLocalCreation));
        result.setEnableUndoLocalCreation(this.enableUndoLocalCreation);

        // Each entry needs a non-empty key and a non-null, non-empty value. The first bad entry
        // throws, and its key and value go into the error. Good entries are copied into a new map,
        // so later changes to the caller's map do not reach the copy.
        if (this.customHeaders != null && !this.customHeaders.isEmpty()) {
            Map<String, String> validatedCustomHeaderMap = new HashMap<>();

            for (Map.Entry<String, String> entry : customHeaders.entrySet()) {
                if (entry.getKey().isEmpty() || entry.getValue() == null || entry.getValue().isEmpty()) {
                    throw OfflineODataConverter.createOfflineODataException(ErrorCode.INVALID_CUSTOM_HEADER, entry.getKey(), entry.getValue());
                }

                validatedCustomHeaderMap.put(entry.getKey(), entry.getValue());
            }

            result.setCustomHeaders(validatedCustomHeaderMap);
        }

        // Cookies follow the same entry rules as headers but report a cookie-specific error code.
        if (this.customCookies != null && !this.customCookies.isEmpty()) {
            Map<String, String> validatedCustomCookieMap = new HashMap<>();

            for (Map.Entry<String, String> entry : customCookies.entrySet()) {
                if (entry.getKey().isEmpty() || entry.getValue() == null || entry.getValue().isEmpty()) {
                    throw OfflineODataConverter.createOfflineODataException(ErrorCode.INVALID_CUSTOM_COOKIE, entry.getKey(), entry.getValue());
                }

                validatedCustomCookieMap.put(entry.getKey(), entry.getValue());
            }

            result.setCustomCookies(validatedCustomCookieMap);
        }

        return result;
    }

    /**
     * Validates the service root, then populates the connection members of the given parameters.
     * Throws an exception if the validation failed.
     */
    static void validate(URL serviceRoot, OfflineODataParameters offlineODataParameters) throws OfflineODataException {
        // Validate service root.
        logParameter("serviceRoot", serviceRoot.toString());
        // The scheme is compared case-insensitively, so "HTTPS" is accepted. Any other scheme,
        // such as "ftp" or "file", is rejected as a non-absolute service root.
        String protocol = serviceRoot.getProtocol();

        if (!(protocol.equalsIgnoreCase(URL_HTTP_PROTOCOL) || protocol.equalsIgnoreCase(URL_HTTPS_PROTOCOL))) {
            throw OfflineODataConverter.createOfflineODataException(ErrorCode.SERVICE_ROOT_NOT_ABSOLUTE);
        } else {
            offlineODataParameters.enableHttps = protocol.equalsIgnoreCase(URL_HTTPS_PROTOCOL);
        }

        // A URL without a host is also rejected as a non-absolute service root.
        if (serviceRoot.getHost() == null || serviceRoot.getHost().isEmpty()) {
            throw OfflineODataConverter.createOfflineODataException(ErrorCode.SERVICE_ROOT_NOT_ABSOLUTE);
        } else {
            offlineODataParameters.host = serviceRoot.getHost();
            // getPort() returns -1 when the URL has no explicit port, so the scheme default is
            // used instead: 443 for https and 80 for http.
            offlineODataParameters.port = serviceRoot.getPort() == -1 ? serviceRoot.getDefaultPort() : serviceRoot.getPort();
            offlineODataParameters.serviceRoot = serviceRoot.toExternalForm();
            offlineODataParameters.authURL = String.format((Locale) null, "%s://%s:%s%s%s",
                           offlineODataParameters.isEnableHttps() ? URL_HTTPS_PROTOCOL : URL_HTTP_PROTOCOL,
                           offlineODataParameters.getHost(),
                           offlineODataParameters.getPort(),
                           offlineODataParameters.getURLSuffix(),
                           "/MobiLink/ServletAsync");
        }
    }

    /**
     * Only a local store path (URL with file scheme) is accepted.
     */
    static void validate(URL storePath) throws OfflineODataException {
        // A null path is allowed. Any non-null URL whose scheme is not "file" (case-insensitive)
        // throws.
        if (storePath != null && !storePath.getProtocol().equalsIgnoreCase(URL_FILE_PROTOCOL)) {
            throw OfflineODataConverter.createOfflineODataException(ErrorCode.INVALID_STORE_PATH_SCP);
        }
    }

    private static void logParameter(String parameter, String value) {
        // A null value is logged as not set rather than printed as "null".
        if (value != null) {
            OfflineODataLogger.log(ClientLogLevel.INFO, MessageCode.LOG_STORE_OPTION, parameter, value);
        } else {
            OfflineODataLogger.log(ClientLogLevel.INFO, MessageCode.LOG_STORE_OPTION_NOT_SET, parameter);
        }
    }

    /**
     * Logs hiddenValue in place of the real value, so a set key shows only the mask, while an
     * unset key is still reported as not set.
     */
    private static void logParameter(String parameter, String value, String hiddenValue) {
        if (value != null) {
            OfflineODataLogger.log(ClientLogLevel.INFO, MessageCode.LOG_STORE_OPTION, parameter, hiddenValue);
        } else {
            OfflineODataLogger.log(ClientLogLevel.INFO, MessageCode.LOG_STORE_OPTION_NOT_SET, parameter);
        }
    }
}
