package com.sap.cloud.mobile.odata;
import com.sap.cloud.mobile.odata.atom.AtomValue;
import com.sap.cloud.mobile.odata.core.CharBuffer;
import com.sap.cloud.mobile.odata.core.CheckProperty;
import com.sap.cloud.mobile.odata.core.Ignore;
import com.sap.cloud.mobile.odata.core.NullableObject;
import com.sap.cloud.mobile.odata.core.NullableString;
import com.sap.cloud.mobile.odata.core.ObjectFunction;
import com.sap.cloud.mobile.odata.core.StringDefault;
import com.sap.cloud.mobile.odata.core.StringFunction;
import com.sap.cloud.mobile.odata.core.StringOperator;
import com.sap.cloud.mobile.odata.core.SystemClock;
import com.sap.cloud.mobile.odata.csdl.CsdlDocument;
import com.sap.cloud.mobile.odata.csdl.CsdlFetcher;
import com.sap.cloud.mobile.odata.file.TextFileWriter;
import com.sap.cloud.mobile.odata.http.HttpAddress;
import com.sap.cloud.mobile.odata.http.HttpHeaders;
import com.sap.cloud.mobile.odata.http.HttpRequest;
import com.sap.cloud.mobile.odata.json.JsonElement;
import com.sap.cloud.mobile.odata.json.JsonObject;
import com.sap.cloud.mobile.odata.json.JsonValue;
import com.sap.cloud.mobile.odata.xml.XmlDocument;
import com.sap.cloud.mobile.odata.xml.XmlElementList;

/**
 * Service provider that talks to the OData endpoint over HTTP. Metadata state, the ping session
 * redirect and the metric counters are all held per instance.
 */
public class OnlineODataProvider implements DataServiceProvider {

    /**
     * Tell if service metadata has already been loaded.
     */
    @Override
    public boolean hasMetadata() {
        return _hasMetadata;
    }

    /**
     * Load service metadata. If the service metadata has already been loaded, a warning may be logged and nothing else is done.
     */
    @Override
    public void loadMetadata(HttpHeaders headers, RequestOptions options) {
        // Check and load run under one lock, so concurrent callers cannot both fetch metadata. The
        // second caller finds hasMetadata true and does nothing beyond the optional warning.
        synchronized (this) {
            if (hasMetadata()) {
                if (getServiceOptions().getLogWarnings())
                    getLogger().warn("The 'loadMetadata' function was called when service metadata had been previously loaded.");
            } else
                setMetadata(fetchMetadata(headers, options));
        }
    }

    /**
     * Login with the user name and password. The encoding of the password
     * string is not specified and will depend on the behavior of the parser for
     * the HTTP authentication header being used.
     *
     * @param user
     *            The user name.
     * @param password
     *            The password.
     */
    void login(String user, String password) {
        // Replaces any earlier credentials with basic credentials built from the pair.
        setCredentials(LoginCredentials.getBasic(user, password));
    }

    /**
     * Copies server-returned state into the caller's entity in place, recursing into expanded
     * navigation values. Properties the returned entity has no value for are left untouched on the
     * target.
     */
    private void mergeReturnedProperties(EntityValue targetEntity, EntityValue returnedEntity) {
        EntityType entityType = targetEntity.getEntityType();
        PropertyList structuralProperties = entityType.getStructuralProperties();
        for (int i = 0, n = structuralProperties.length(); i < n; ++i) {
            Property property = structuralProperties.get(i);
            if (returnedEntity.hasDataValue(property))
                targetEntity.setDataValue(property, returnedEntity.getDataValue(property));
        }

        PropertyList navigationProperties = entityType.getNavigationProperties();
        for (int i = 0, n = navigationProperties.length(); i < n; ++i) {
            Property returnedProperty = navigationProperties.get(i);
            if (returnedEntity.hasDataValue(returnedProperty)) {
                // For collections, each keyed returned child is merged into the target child with
                // equal keys. If any returned child found no match, including children without
                // keys, the whole returned list replaces the target list. For example, 3 returned
                // children with 2 matches means the list is replaced.
                if (returnedProperty.isCollection()) {
                    EntityValueList targetList = returnedProperty.getEntityList(targetEntity);
                    EntityValueList returnedList = returnedProperty.getEntityList(returnedEntity);
                    int matchCount = 0;
                    for (int j = 0, m = returnedList.length(); j < m; ++j) {
                        EntityValue returnedChild = returnedList.get(j);
                        if (returnedChild.hasKey()) {
                            for (int k = 0, l = targetList.length(); k < l; ++k) {
                                EntityValue targetChild = targetList.get(k);
                                if (targetChild.hasKey() && EntityValue.equalKeys(targetChild, returnedChild)) {
                                    mergeReturnedProperties(targetChild, returnedChild);
                                    ++matchCount;
                                    break;
                                }
                            }
                        }
                    }
                    // When every returned child matched, the target list keeps its own entries and
                    // order.
                    if (matchCount != returnedList.length())
                        returnedProperty.setEntityList(targetEntity, returnedList);
                } else {
                    // Merge in place only when both sides hold a non-null entity. Otherwise the
                    // returned value is copied as is, which can set a null over an existing
                    // entity.
                    if (targetEntity.hasDataValue(returnedProperty) && returnedProperty.getNullableEntity(targetEntity) != null) {
                        if (returnedProperty.getNullableEntity(returnedEntity) != null)
                            mergeReturnedProperties(returnedProperty.getEntity(targetEntity), returnedProperty.getEntity(returnedEntity));
                    } else
                        targetEntity.setDataValue(returnedProperty, returnedEntity.getDataValue(returnedProperty));
                }
            }
        }

        // Update all link values.
        targetEntity.setEntityID(returnedEntity.getEntityID());
        // Links and entity tags are always taken from the returned entity, even where it has none,
        // so an outdated tag is not kept on the target.
        targetEntity.setReadLink(returnedEntity.getReadLink());
        targetEntity.setEditLink(returnedEntity.getEditLink());
        targetEntity.setEntityTag(returnedEntity.getEntityTag());
        if (entityType.isMedia()) {
            targetEntity.getMediaStream().setMediaType(returnedEntity.getMediaStream().getMediaType());
            targetEntity.getMediaStream().setEntityTag(returnedEntity.getMediaStream().getEntityTag());
            targetEntity.getMediaStream().setEditLink(returnedEntity.getMediaStream().getEditLink());
            targetEntity.getMediaStream().setReadLink(returnedEntity.getMediaStream().getReadLink());
        }
    }

    /**
     * Invokes a function or action and parses its result. Returns null when the method has no
     * declared return type.
     */
    private DataValue methodResult(String location, DataMethodCall methodCall, HttpHeaders headers, RequestOptions options) {
        DataMethod method = methodCall.getMethod();
        DataType returnType = method.getReturnType();
        DataContext context = entityContext(EntitySet.undefinedIfNull(method.getEntitySet())).inRequest();
        // Version codes up to 200 are treated as the older protocol. With it, no request body or
        // Content-Type is sent and parameters must already be in the location.
        boolean v1 = (context.getVersionCode() <= 200);
        boolean json = !useAtomFormat();
        String httpMethod = method.getHttpMethod();
        String functionResponse = null;
        // Only a non-null method other than GET is sent here. For GET, functionResponse stays null
        // when it is handed to the parsers below.
        if (httpMethod != null && !NullableString.hasValue(httpMethod, "GET")) {
            long startMs = SystemClock.microTime();
            HttpRequest httpRequest = getHttpRequest(httpMethod, location, options);
            try {
                String formatType = useContentType();
                // The Accept header is set only when a result is expected. Atom requests use the
                // Atom type for entity and entity-list results and plain XML for all other
                // results.
                if (returnType != DataType.unknown)
                    httpRequest.setRequestHeader("Accept",
                            json ? formatType
                                 : ((returnType.isEntity() || returnType.isEntityList()) ? "application/atom+xml"
                                    : "application/xml"));
                if (!v1) {
                    httpRequest.setRequestHeader("Content-Type", formatType);
                    httpRequest.setRequestText(ObjectFunction.toString(json ? JsonValue.formatCall(methodCall, context) : AtomValue
                            .formatCall(methodCall, context)));
                }
                setODataVersion(httpRequest);
                sendHttpRequest(httpRequest, headers);
                int status = httpRequest.getStatus();
                // Any status outside 200 to 299 is an error, so a 204 with a declared return type
                // goes on with whatever response text there is.
                if (status < 200 || status > 299)
                    throw errorAfterClosing(httpRequest);
                functionResponse = httpRequest.getResponseText();
            } finally {
                // Size and gzip counters are added in finally, so failed calls are still counted.
                // Closing sits in a nested try, so the elapsed time is recorded even if close
                // throws.
                set_fetchSize(get_fetchSize() + httpRequest.getResponseDataCount());
                set_fetchGzip(get_fetchGzip() + httpRequest.getResponseGzipCount());
                try {
                    closeHttpRequest(httpRequest);
                } finally {
                    long finishMs = SystemClock.microTime();
                    set_fetchTime(get_fetchTime() + (finishMs - startMs));
                }
            }
        }
        DataValue methodResult = null;
        if (returnType != DataType.unknown) {
            context.inResponse();
            methodResult = json ? JsonValue.parseDocument(getJsonValue(location, returnType, functionResponse, headers, options),
                    returnType, context) : AtomValue.parseDocument(getAtomValue(location, returnType, functionResponse, headers,
                    options), returnType, context);
        }
        return methodResult;
    }

    private CsdlDocument parseMetadata(String metadataText, String metadataName, String metadataPath) {
        ServiceOptions options = getServiceOptions();
        CsdlFetcher optionsFetcher = options.getCsdlFetcher();
        // When no CsdlFetcher is set in the service options, one is made by _new6 from this
        // provider.
        CsdlFetcher fetcher = (CsdlFetcher) NullableObject.getValue(optionsFetcher == null ? _new6(this) : optionsFetcher);
        CsdlDocument document = _new7(options.getIncludeElements(), fetcher, options.getIncludeSchemas(), getTraceRequests(), getServiceName(),
                options.getCsdlOptions() | (metadataPath != null ? 6 : 0)).parse(metadataText,
                metadataName);
        if (metadataPath != null) {
            if (getTraceRequests())
                getLogger().trace(CharBuffer.join2("Writing service metadata to local file: ", metadataPath));
            // The original text, not a re-serialised form, is written, so the file matches what
            // the server sent.
            TextFileWriter.writeFile(metadataPath, NullableString.getValue(document.getOriginalText()));
        }
        return document;
    }

    private void parseNewLocation(EntityValue value, DataContext context, String newLocation) {
        // A created entity needs a Location header. Without one it cannot be addressed, so this is
        // an error.
        if (newLocation == null)
            throw errorWithMessage("Server did not return the required HTTP Location header for a created entity.");
        // Prefer a path relative to the service root where one can be made.
        String relative = context.makeRelative(newLocation);
        // An absolute URL that the context cannot relativise is kept with a warning rather than
        // rejected.
        if (relative == null) {
            if (getServiceOptions().getLogWarnings()) {
                getLogger()
                        .warn(
                                CharBuffer.join5("Unable to resolve created entity location (", newLocation, ") to a relative path.",
                                        " Will use an absolute path but in some cases (e.g. where the target server is unaware of reverse proxies)",
                                        " the use of an absolute path may result in this client being unable to update or delete the entity."));
            }
        } else
            newLocation = relative;
        EntityValue newEntity = QueryParser.parseCanonicalURL(newLocation, context);
        // Singletons, and locations that do not parse as a canonical entity URL, keep the location
        // as edit link. Otherwise only the key is copied from the parsed entity.
        if (newEntity == null || value.getEntitySet().isSingleton())
            value.setEditLink(newLocation);
        else
            value.copyKey(newEntity);
    }

    /**
     * The {@code pingServer} function will attempt to establish a connection to
     * the server and retrieve information needed to process requests.
     *
     * @param headers
     *            The request headers.
     * @param options
     *            The request options.
     */
    @Override
    public void pingServer(HttpHeaders headers, RequestOptions options) {
        synchronized (this) {
            Ignore.valueOf_any(options);
            // These headers are copied into the provider's own headers, so they persist for later
            // requests, not just the ping.
            StringMap.EntryList entries = headers.entries();
            for (int i = 0, n = entries.length(); i < n; ++i) {
                StringMap.Entry entry = entries.get(i);
                getHttpHeaders().set(entry.getKey(), entry.getValue());
            }
            ServiceOptions serviceOptions = getServiceOptions();
            String accept = serviceOptions.getPingAccept();
            String method = serviceOptions.getPingMethod();
            String resource = StringFunction.removePrefix(serviceOptions.getPingResource(), "/");
            String ping = CharBuffer.join2(currentServiceRoot(), resource);
            HttpRequest pingRequest = getHttpRequest(method, ping, options);
            long pingStart = SystemClock.microTime();
            try {
                if (getTraceRequests())
                    getLogger().trace("Pinging server...");
                // At most two attempts. The second exists only for the HEAD-to-GET fallback below.
                for (int iteration = 1; iteration <= 2; iteration += 1) {
                    pingRequest.setRequestHeader("Accept", accept);
                    sendHttpRequest(pingRequest, headers);
                    int status = pingRequest.getStatus();
                    String jsonText = StringFunction.trim(pingRequest.getResponseText());
                    String contentType = StringFunction.toLowerCase(StringDefault.emptyIfNull(pingRequest
                            .getResponseHeader("Content-Type")));
                    // On a first-attempt 4xx or 5xx with HEAD, the method is switched to GET in
                    // the service options too, so later pings start with GET. The old request is
                    // closed before being replaced. The finally block closes only the current one.
                    if (status >= 400 && status <= 599 && iteration == 1) {
                        if (StringOperator.equal(method, "HEAD")) {
                            method = "GET";
                            getLogger()
                                    .warn(
                                            CharBuffer.join5("Could not ping server at URL < ", ping, " > using a HEAD request, falling back to ", "GET",
                                                    " now. If you want to change this behavior, please use provider.serviceOptions.pingMethod to set another HTTP method or set provider.serviceOptions.pingResource to another resource path; if you do not need a security token, you can also disable this ping request by setting provider.serviceOptions.requiresToken to null."));
                            serviceOptions.setPingMethod("GET");
                            closeHttpRequest(pingRequest);
                            pingRequest = getHttpRequest("GET", ping, options);
                            continue;
                        }
                        getLogger().warn(
                                CharBuffer.join5("Could not ping server at URL < ", ping, " > using a ", method,
                                        " request. If you want to change this behavior, please use provider.serviceOptions.pingMethod to set another HTTP method or set provider.serviceOptions.pingResource to another resource path; if you do not need a security token, you can also disable this ping request by setting provider.serviceOptions.requiresToken to null."));
                    }
                    // Only exactly 200 is accepted. A 204 or another 2xx also fails here, as does
                    // any retry after a failed GET.
                    if (status != 200)
                        throw errorAfterClosing(pingRequest);
                    // Session redirects are looked for only when pinging the service root with a
                    // non-empty body.
                    if (resource.length() == 0 && jsonText.length() != 0) {
                        if (StringFunction.includes(accept, "json") && StringFunction.includes(contentType, "json")) {
                            JsonElement jsonDocument = JsonElement.parse(jsonText);
                            if (jsonDocument instanceof JsonObject) {
                                JsonObject json = (JsonObject) jsonDocument;
                                String textContext = StringDefault.emptyIfNull(json.getNullableString("@odata.context"));
                                if (StringFunction.indexOf(textContext, "/(S(") != -1) {
                                    if (getTraceRequests())
                                        getLogger().trace(CharBuffer.join2("Received session redirect: ", textContext));
                                    String parsePath = CharBuffer.join2(StringFunction.removeSuffix(StringFunction
                                            .removeSuffix(StringDefault.emptyIfNull(HttpAddress.parse(textContext).getPath()),
                                                    "/$metadata"), "/"), "/");
                                    _redirect = CharBuffer.join2(HttpAddress.parse(_location).schemeAndAuthority(),
                                            parsePath);
                                }
                            }
                            // Once a JSON response is seen, the XML check is skipped even if no
                            // redirect was found.
                            return;
                        }
                        if (StringFunction.includes(accept, "xml") && StringFunction.includes(contentType, "xml")) {
                            String baseUrl = XmlDocument.parse(jsonText).getRootElement().getAttribute("xml:base");
                            if (baseUrl != null &&
                                    StringFunction.indexOf(baseUrl, "/(S(") != -1) {
                                if (getTraceRequests())
                                    getLogger().trace(CharBuffer.join2("Received session redirect: ", baseUrl));
                                // Same derivation as the JSON case, but from xml:base, which has
                                // no "/$metadata" suffix to strip.
                                String parsePath = CharBuffer.join2(
                                        StringFunction.removeSuffix(
                                                StringDefault.emptyIfNull(HttpAddress.parse(baseUrl).getPath()),
                                                "/"),
                                        "/");
                                _redirect = CharBuffer.join2(HttpAddress.parse(_location).schemeAndAuthority(),
                                        parsePath);
                            }
                        }
                    }
                    return;
                }
            } finally {
                try {
                    closeHttpRequest(pingRequest);
                } finally {
                    // Ping time is recorded whether the ping succeeds, fails or throws.
                    get_pingServerTime().add(SystemClock.microTime() - pingStart);
                }
            }
        }
    }

    /*--- Variables. ---*/

    private com.sap.cloud.mobile.odata.core.ThreadLocal _fetchTime_ = new com.sap.cloud.mobile.odata.core.ThreadLocal();

    /**
     * Each thread has its own fetch-time total, starting at 0 on first read in that thread.
     */
    private long get_fetchTime() {
        Object result = _fetchTime_.get();
        if (result == null)
            _fetchTime_.set(result = LongValue.of(0L));
        return LongValue.unwrap(result);
    }

    private CsdlDocument _metadata_;

    private CsdlDocument get_metadata() {
        // Read under the same lock that loadMetadata holds, so a reader never sees the document
        // while a load is in progress.
        synchronized (this) {
            return (CsdlDocument) CheckProperty.isDefined(this, "_metadata", _metadata_);
        }
    }

    private DataMetric _offlineMetadataLoadTime_;

    private DataMetric get_offlineMetadataLoadTime() {
        return (DataMetric) CheckProperty.isDefined(this, "_offlineMetadataLoadTime", _offlineMetadataLoadTime_);
    }

    private DataMetric _onlineMetadataFetchGzip_;

    private DataMetric get_onlineMetadataFetchGzip() {
        return (DataMetric) CheckProperty.isDefined(this, "_onlineMetadataFetchGzip", _onlineMetadataFetchGzip_);
    }

    private DataMetric _onlineMetadataFetchSize_;

    private DataMetric get_onlineMetadataFetchSize() {
        return (DataMetric) CheckProperty.isDefined(this, "_onlineMetadataFetchSize", _onlineMetadataFetchSize_);
    }

    private DataMetric _onlineMetadataFetchTime_;

    private DataMetric get_onlineMetadataFetchTime() {
        return (DataMetric) CheckProperty.isDefined(this, "_onlineMetadataFetchTime", _onlineMetadataFetchTime_);
    }

    private DataMetric _onlineMetadataLoadTime_;

    private DataMetric get_onlineMetadataLoadTime() {
        return (DataMetric) CheckProperty.isDefined(this, "_onlineMetadataLoadTime", _onlineMetadataLoadTime_);
    }

    private DataMetric _onlineMetadataParseTime_;

    private DataMetric get_onlineMetadataParseTime() {
        return (DataMetric) CheckProperty.isDefined(this, "_onlineMetadataParseTime", _onlineMetadataParseTime_);
    }

    private DataMetric _pingServerTime_;

    private DataMetric get_pingServerTime() {
        return (DataMetric) CheckProperty.isDefined(this, "_pingServerTime", _pingServerTime_);
    }

    private boolean _hasMetadata = false;

    /**
     * Empty until set. The ping redirect takes its scheme and authority from this value.
     */
    private String _location = "";

    /**
     * Stays null unless a ping response showed a session segment.
     */
    private String _redirect;

}
