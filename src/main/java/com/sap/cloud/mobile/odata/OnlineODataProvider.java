/*
 * Turns entity, link, stream, method, query and batch operations into HTTP requests against one
 * OData service root, and parses the Atom or JSON responses back into entity values and query
 * results. Every request is built by getHttpRequest and sent through sendHttpRequest, which adds
 * session cookies and headers, handles CSRF token refresh, login pages, metadata redirects and
 * version checks. Each request is then released by closeHttpRequest, usually in a finally block,
 * and errorAfterClosing turns a failed response into a DataServiceException after closing it. Most
 * public operations first call requiresMetadata, which loads and parses the CSDL once, and then
 * acquireToken, which pings the server for a security token when the service options ask for one.
 * Fetch size, gzip and time counters live in thread locals that executeQuery and fetchMetadata
 * reset, while metadata, the redirect root, tracing flags and debug timings are per instance and
 * partly guarded by synchronizing on the provider.
 */
package com.sap.cloud.mobile.odata;
import com.sap.cloud.mobile.odata.atom.AtomDeltaStream;
import com.sap.cloud.mobile.odata.atom.AtomValue;
import com.sap.cloud.mobile.odata.core.CharBuffer;
import com.sap.cloud.mobile.odata.core.CheckProperty;
import com.sap.cloud.mobile.odata.core.ClassName;
import com.sap.cloud.mobile.odata.core.DebugConsole;
import com.sap.cloud.mobile.odata.core.ErrorFunction;
import com.sap.cloud.mobile.odata.core.Function1;
import com.sap.cloud.mobile.odata.core.GUID;
import com.sap.cloud.mobile.odata.core.Ignore;
import com.sap.cloud.mobile.odata.core.InstanceLogger;
import com.sap.cloud.mobile.odata.core.IntFunction;
import com.sap.cloud.mobile.odata.core.Logger;
import com.sap.cloud.mobile.odata.core.LoggerFactory;
import com.sap.cloud.mobile.odata.core.NullableInt;
import com.sap.cloud.mobile.odata.core.NullableObject;
import com.sap.cloud.mobile.odata.core.NullableString;
import com.sap.cloud.mobile.odata.core.ObjectFunction;
import com.sap.cloud.mobile.odata.core.SchemaFormat;
import com.sap.cloud.mobile.odata.core.StringDefault;
import com.sap.cloud.mobile.odata.core.StringFunction;
import com.sap.cloud.mobile.odata.core.StringOperator;
import com.sap.cloud.mobile.odata.core.SystemClock;
import com.sap.cloud.mobile.odata.core.UndefinedException;
import com.sap.cloud.mobile.odata.core.UntypedList;
import com.sap.cloud.mobile.odata.core.UsageException;
import com.sap.cloud.mobile.odata.csdl.CsdlDocument;
import com.sap.cloud.mobile.odata.csdl.CsdlFetcher;
import com.sap.cloud.mobile.odata.csdl.CsdlParser;
import com.sap.cloud.mobile.odata.file.FileManager;
import com.sap.cloud.mobile.odata.file.TextFileReader;
import com.sap.cloud.mobile.odata.file.TextFileWriter;
import com.sap.cloud.mobile.odata.http.HttpAddress;
import com.sap.cloud.mobile.odata.http.HttpCookies;
import com.sap.cloud.mobile.odata.http.HttpHandler;
import com.sap.cloud.mobile.odata.http.HttpHeaders;
import com.sap.cloud.mobile.odata.http.HttpRequest;
import com.sap.cloud.mobile.odata.http.HttpStatusText;
import com.sap.cloud.mobile.odata.http.MimePart;
import com.sap.cloud.mobile.odata.http.MimePartList;
import com.sap.cloud.mobile.odata.http.OKHttpHandler;
import com.sap.cloud.mobile.odata.json.JsonArray;
import com.sap.cloud.mobile.odata.json.JsonDeltaStream;
import com.sap.cloud.mobile.odata.json.JsonElement;
import com.sap.cloud.mobile.odata.json.JsonObject;
import com.sap.cloud.mobile.odata.json.JsonPretty;
import com.sap.cloud.mobile.odata.json.JsonValue;
import com.sap.cloud.mobile.odata.xml.XmlDocument;
import com.sap.cloud.mobile.odata.xml.XmlElement;
import com.sap.cloud.mobile.odata.xml.XmlElementList;
import com.sap.cloud.mobile.odata.xml.XmlPretty;

import okhttp3.OkHttpClient;

/**
 * Provider that talks to an OData service over HTTP. Fetch byte counts are kept per thread, while
 * the debug parse and value timings are shared totals in microseconds.
 * <p>
 * Service provider that talks to the OData endpoint over HTTP. Metadata state, the ping session
 * redirect and the metric counters are all held per instance.
 * <p>
 * A proxy to an online service that exposes an OData API.
 * <p>
 * Provides OData access to services via the web.
 */
public class OnlineODataProvider implements DataServiceProvider {

    /**
     * Header names and media types used by createEntity and some error handling; many other
     * methods write the same header names as inline string literals, so changing one of these
     * constants does not change every request.
     */
    private static final String ACCEPT = "Accept";

    private static final String APPLICATION_ATOM = "application/atom+xml";

    private static final String APPLICATION_JSON = "application/json";

    private static final String APPLICATION_JSON_VERBOSE = "application/json;odata=verbose";

    private static final String APPLICATION_XML = "application/xml";

    private static final String CONTENT_LANGUAGE = "Content-Language";

    private static final String CONTENT_TYPE = "Content-Type";

    private static final String ETAG = "ETag";

    private static final String IF_MATCH = "If-Match";

    private static final String LOCATION = "Location";

    private static final String ODATA_ENTITY_ID = "OData-EntityId";

    private static final String PREFER = "Prefer";

    private static final String X_HTTP_METHOD = "X-HTTP-Method";

    /**
     * Class-wide logger under the OData.Online category; the constructor wraps it in an
     * InstanceLogger tagged with the service name, and all methods log through that instance
     * logger.
     */
    private static final Logger staticLogger = LoggerFactory.getLogger("OData.Online");

    /**
     * Service name used as the logger tag and inside metric names such as online:<name>/<entity
     * set>; it is set once by the constructor and returned by getServiceName.
     */
    private String _name = "";

    /**
     * Network settings read on every request: the HTTP handler, the list of tunneled methods, the
     * tunneling header, whether tunneling is allowed, response compression and upload/download
     * streaming.
     */
    private NetworkOptions networkOptions_ = new NetworkOptions();

    /**
     * Service settings that steer data format, version, token handling, batch and patch support,
     * ping details, caching and logging; some methods write back to it, such as switching off
     * createReturnsContent after an empty create response or changing the ping method to GET.
     */
    private ServiceOptions serviceOptions_ = new ServiceOptions();

    public OnlineODataProvider(String name, String serviceUrl, final HttpHandler handler) {
        String safeUrl = StringFunction.removeSuffix(serviceUrl, "/");
        if (name.length() == 0) {
            name = StringFunction.afterLast(safeUrl, "/");
        }
        _name = name;
        _location = CharBuffer.join2(safeUrl, "/");
        // The instance logger is installed before the first getLogger call on the next line,
        // because getLogger reads logger_ through CheckProperty.isDefined.
        setLogger(new InstanceLogger(name, staticLogger));
        getLogger().info(CharBuffer.join2("OData framework version: ", DataInternal.xsVersion));
        String offlineName = CharBuffer.join2("offline:", name);
        String onlineName = CharBuffer.join2("online:", name);
        // Metrics are looked up by name, with an online: prefix for network fetches and pings and
        // an offline: prefix for loads from a local metadata file; the matching get_ methods read
        // them back when metadata is fetched or the server is pinged.
        set_pingServerTime(DataMetric.pingServerTime(onlineName));
        set_offlineMetadataLoadTime(DataMetric.loadMetadataTime(offlineName));
        set_onlineMetadataLoadTime(DataMetric.loadMetadataTime(onlineName));
        set_onlineMetadataFetchGzip(DataMetric.fetchMetadataSize_gzip(onlineName));
        set_onlineMetadataFetchSize(DataMetric.fetchMetadataSize(onlineName));
        set_onlineMetadataFetchTime(DataMetric.fetchMetadataTime(onlineName));
        set_onlineMetadataParseTime(DataMetric.parseMetadataTime(onlineName));
        // Each provider starts with its own SharedSession, which holds the cookies, headers, login
        // credentials, current request and current function name used by every later request.
        set_currentSession(new SharedSession());
        // The handler decides who sends and closes requests; sendHttpRequest and closeHttpRequest
        // both branch on it, so it must stay set consistently between the two.
        getNetworkOptions().setHttpHandler(handler);
    }

    /**
     * Uses a default OKHttpHandler for sending requests.
     */
    public OnlineODataProvider(String name, String serviceUrl) {
        this(name, serviceUrl, new OKHttpHandler());
    }

    /**
     * Wraps a caller-supplied OkHttp client in an OKHttpHandler so its configuration is used for
     * all requests.
     */
    public OnlineODataProvider(String name, String serviceUrl, final OkHttpClient client) {
        this(name, serviceUrl, new OKHttpHandler(client));
    }

    /**
     * Ensures the session headers hold a CSRF token when serviceOptions.requiresToken names the
     * X-CSRF-Token header (compared case-insensitively); any other configured name makes this a
     * no-op. A missing token, or one marked "Required", is replaced by the value "Fetch" and a
     * ping is sent, so that processResponseHeaders copies the server's token into the session
     * headers during that ping.
     */
    public void acquireToken() {
        ServiceOptions serviceOptions = getServiceOptions();
        String requiresToken = serviceOptions.getRequiresToken();
        if ((requiresToken != null) && StringOperator.equal(StringFunction.toLowerCase(requiresToken), "x-csrf-token")) {
            HttpHeaders httpHeaders = getHttpHeaders();
            String tokenValue = httpHeaders.get(requiresToken);
            String lowerValue = StringFunction.toLowerCase(StringDefault.emptyIfNull(tokenValue));
            boolean requiredFlag = false;
            // A stored value of "required" is how a rejected token is marked; it is removed and
            // requiredFlag remembers that a replacement is mandatory.
            if (StringOperator.equal(lowerValue, "required")) {
                Ignore.valueOf_boolean(httpHeaders.delete(requiresToken));
                requiredFlag = true;
            }
            // A token that is present and not marked required is kept as is, and no ping is made.
            if ((tokenValue == null) || requiredFlag) {
                httpHeaders.set(requiresToken, "Fetch");
                try {
                    pingServer(HttpHeaders.empty, RequestOptions.none);
                }
                finally {
                    // The finally block runs even when the ping throws: if the header still reads
                    // "Fetch", the server sent no token, and the placeholder is removed so later
                    // requests do not carry it.
                    boolean tokenFetched = false;
                    tokenValue = httpHeaders.get(requiresToken);
                    if (tokenValue != null) {
                        lowerValue = StringFunction.toLowerCase(StringDefault.emptyIfNull(tokenValue));
                        if (StringOperator.equal(lowerValue, "fetch")) {
                            tokenFetched = true;
                        }
                    }
                    if (tokenFetched) {
                        Ignore.valueOf_boolean(httpHeaders.delete(requiresToken));
                    }
                }
                // Only the required case is fatal; a first fetch that returns no token leaves the
                // header unset and lets requests go out without it.
                if (requiredFlag && !httpHeaders.has(requiresToken)) {
                    throw errorWithMessage(CharBuffer.join7("Service requires security token (", requiresToken, ") but ping request (", serviceOptions.getPingMethod(), " ", serviceOptions.getPingResource(), ") did not return one."));
                }
            }
        }
    }

    /**
     * Add HTTP cookies to the HTTP client request.
     * @param request the HttpRequest to add the cookies to.
     *
     */
    private void addCookies(HttpRequest request) {
        // Copies every session cookie onto the request; addHttpCookies calls it before each send
        // attempt, so cookies received from earlier responses are sent back.
        HttpCookies cookies = getHttpCookies();
        StringMap.EntryList entries = cookies.entries();
        int count = entries.length();
        for (int i1 = 0; i1 < count; i1++) {
            StringMap.Entry entry = entries.get(i1);
            request.setRequestCookie(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Add HTTP cookies in HTTP client request, unless the HTTP handler does its own cookie handling.
     * @param request the Request to add the cookies to.
     *
     */
    private void addHttpCookies(HttpRequest request) {
        // A handler that reports its own cookie handling gets no cookies added here, so session
        // cookies are not set twice; with no handler, or with a handler without cookie handling,
        // the session cookies are copied.
        HttpHandler httpHandler = getNetworkOptions().getHttpHandler();
        if (httpHandler != null) {
            if (httpHandler.hasCookieHandling()) {
                Ignore.valueOf_any(request);
            }
            else {
                addCookies(request);
            }
        }
        else {
            addCookies(request);
        }
    }

    /**
     * Add HTTP headers in HTTP client request.
     * The http headers set on the provider are added first,
     * followed by the headers passed in by the calling method.
     * @param request  the http request to add the headers to.
     *
     * @param headers  extra headers not set in the provider's headers.
     */
    private void addHttpHeaders(HttpRequest request, HttpHeaders headers) {
        // Session headers are applied first and per-call headers second, so for a name present in
        // both, the per-call value is the one set last on the request.
        HttpHeaders requestHeaders = getHttpHeaders();
        StringMap.EntryList entries = requestHeaders.entries();
        int count = entries.length();
        for (int i1 = 0; i1 < count; i1++) {
            StringMap.Entry entry = entries.get(i1);
            request.setRequestHeader(entry.getKey(), entry.getValue());
        }
        entries = headers.entries();
        count = entries.length();
        for (int i2 = 0; i2 < count; i2++) {
            StringMap.Entry entry = entries.get(i2);
            request.setRequestHeader(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Writes headers in raw HTTP form, as "Name: value" followed by CRLF, into a batch body, both
     * for a change set's part header and for each inner request. Client-Instance-ID is added from
     * the service options unless the given headers already carry it, matching what getHttpRequest
     * does for direct requests.
     */
    private void appendHeaders(CharBuffer buffer, HttpHeaders headers) {
        StringMap.EntryList headerEntries = headers.entries();
        int count = headerEntries.length();
        for (int i = 0; i < count; i++) {
            StringMap.Entry entry = headerEntries.get(i);
            String key = entry.getKey();
            String value = entry.getValue();
            buffer.append(key);
            buffer.append(": ");
            buffer.append(value);
            buffer.append("\r\n");
        }
        String clientInstanceID = getServiceOptions().getClientInstanceID();
        if (clientInstanceID != null && !headers.has("Client-Instance-ID")) {
            buffer.append("Client-Instance-ID");
            buffer.append(": ");
            buffer.append(clientInstanceID);
            buffer.append("\r\n");
        }
    }

    private void applyChanges(ChangeSet cs) {
        applyChanges(cs, HttpHeaders.empty, RequestOptions.none);
    }

    private void applyChanges(ChangeSet cs, HttpHeaders headers) {
        applyChanges(cs, headers, RequestOptions.none);
    }

    /**
     * Runs one change set as a single-entry batch. processBatch records a failure of an individual
     * change set on the change set rather than throwing, so the error is read back and rethrown
     * here to give callers the same behaviour as a direct request.
     */
    private void applyChanges(ChangeSet cs, HttpHeaders headers, RequestOptions options) {
        RequestBatch newBatch = new RequestBatch();
        newBatch.addChanges(cs);
        processBatch(newBatch, headers, options);
        DataServiceException changeSetError = cs.getError();
        if (changeSetError != null) {
            throw changeSetError;
        }
    }

    /**
     * The entity ID is only overwritten when the response carried an OData-EntityId header; a null
     * value leaves the current ID alone.
     */
    private void applyNewEntityID(EntityValue newEntity, String entityId) {
        if (entityId != null) {
            newEntity.setEntityID(entityId);
        }
    }

    /**
     * Check the status of a sent request.
     * If the status is not in the success range, throw an exception after closing the
     * request; otherwise just close the request.
     * @param request   the request that has been sent.
     *
     */
    private void checkAndClose(HttpRequest request) {
        int status = request.getStatus();
        // Statuses 200 through 299 count as success. On any other status errorAfterClosing reads
        // the status text and body first and closes the request afterward, so the error message
        // can include the server's response.
        if (status >= 200 && status <= 299) {
            closeHttpRequest(request);
        }
        else {
            throw errorAfterClosing(request);
        }
    }

    /**
     * Removes navigation entries that only served as bindings (isBinding) after a successful
     * create or update, recursing into the collection members that remain, and finally resets the
     * entity's changed-bindings flag. A collection holding bindings is replaced by a filtered copy
     * retyped to the property's type; a single-valued binding is unset, while a non-binding single
     * entity is kept and not visited.
     */
    private void clearBindings(StructureBase struct) {
        PropertyList navList = struct.getStructureType().getNavigationProperties();
        int count = navList.length();
        for (int i1 = 0; i1 < count; i1++) {
            Property np = navList.get(i1);
            if (struct.hasDataValue(np)) {
                if (np.isCollection()) {
                    EntityValueList el = np.getEntityList(struct);
                    // Counting first avoids rebuilding and resetting the list when it contains no
                    // bindings at all.
                    int bcount = List_count_EntityValueList.call(el, new Function1<EntityValue, Boolean>() {
                        public Boolean call(EntityValue e) {
                            return e.isBinding();
                        }
                    });
                    if (bcount != 0) {
                        el = List_filter_EntityValueList.call(el, new Function1<EntityValue, Boolean>() {
                            public Boolean call(EntityValue e) {
                                return !e.isBinding();
                            }
                        }
                        ).withType(np.getType());
                        struct.setDataValue(np, el);
                    }
                    // Members that stay in the list may hold bindings of their own in deeper
                    // navigation properties, so each is cleaned recursively.
                    int ccount = el.length();
                    for (int i2 = 0; i2 < ccount; i2++) {
                        EntityValue ee = el.get(i2);
                        clearBindings(ee);
                    }
                }
                else {
                    EntityValue nev = np.getNullableEntity(struct);
                    if ((nev != null) && nev.isBinding()) {
                        struct.unsetDataValue(np);
                    }
                }
            }
        }
        // The changed-bindings flag exists only on EntityValue, so other StructureBase values skip
        // this step.
        if (struct instanceof EntityValue) {
            EntityValue ev = (EntityValue) struct;
            ev.setChangedBindings(false);
        }
    }

    /**
     * Clears the given flag bits on the entity and on every entity reachable through its
     * navigation properties, depth first; all callers here pass bit 1 after a successful create.
     * Collection properties are walked without a hasDataValue check, single-valued ones only when
     * set, and a null entity ends the recursion.
     */
    private void clearSystemFlags(EntityValue ev, int flags) {
        if (ev != null) {
            // AND with the complement clears only the given bits; for example system flags 5 with
            // flags 1 gives 4, and flags already clear stay clear.
            ev.setSystemFlags(ev.getSystemFlags() & ~flags);
            PropertyList navList = ev.getEntityType().getNavigationProperties();
            int count = navList.length();
            for (int i1 = 0; i1 < count; i1++) {
                Property np = navList.get(i1);
                if (np.getType().isList()) {
                    EntityValueList el = np.getEntityList(ev);
                    int ccount = el.length();
                    for (int i2 = 0; i2 < ccount; i2++) {
                        clearSystemFlags(el.get(i2), flags);
                    }
                }
                else if (ev.hasDataValue(np)) {
                    clearSystemFlags(np.getNullableEntity(ev), flags);
                }
            }
        }
    }

    /**
     * Close the http client request.
     * @param request - the request to close
     *
     */
    void closeHttpRequest(HttpRequest request) {
        // Closing only happens for active requests, so a second call, such as errorAfterClosing
        // followed by a finally block, just resets the session reference and the active flag
        // again.
        try {
            if (request.isActive()) {
                HttpHandler httpHandler = getNetworkOptions().getHttpHandler();
                if (httpHandler != null) {
                    // Type-2 handlers are attached to the request so that the request closes
                    // itself; other handlers close it on their side. This mirrors the branch in
                    // sendHttpRequest that sent the request.
                    if (httpHandler.getType() == 2) {
                        request.setHandler(httpHandler);
                        request.close();
                    }
                    else {
                        httpHandler.close(request);
                    }
                }
                else {
                    request.close();
                }
            }
        }
        catch (RuntimeException ex) {
            getLogger().error("Error closing HTTP request", ex);
        }
        finally {
            getCurrentSession().setCurrentRequest(null);
            request.setActive(false);
        }
    }

    /**
     * OnlineDataProvider createEntity implementation
     * @param newEntity   the new (unregistered) instance to be created
     *
     * @param headers     the extra headers to pass to internal request
     *
     * @param options     the extra request options to pass to internal request
     *
     */
    @Override
    public void createEntity(EntityValue newEntity, HttpHeaders headers, RequestOptions options) {
        // Creation needs metadata to resolve the entity set and the entity type; media entity
        // types are refused because their payload must be the binary content.
        Ignore.valueOf_any(options);
        ServiceOptions serviceOptions = getServiceOptions();
        requiresMetadata();
        EntitySet entitySet = resolveEntitySet(newEntity);
        EntityType entityType = entitySet.getEntityType();
        if (entityType.isMedia()) {
            throw DataServiceException.withMessage("A media entity must be created by the createMedia function, not by the createEntity function.");
        }
        // acquireToken may ping the server to place a CSRF token in the session headers;
        // sendHttpRequest later copies those headers onto the POST.
        acquireToken();
        boolean atomFormat = (serviceOptions.getDataFormat() == 1);
        DataContext parseContext = entityContext(entitySet).inRequest();
        // When the service requires type information, bit 0x40 is added to the bind options before
        // formatting, so the serializer sees it when writing the payload.
        if (serviceOptions.getRequiresType()) {
            parseContext.setBindOptions(parseContext.getBindOptions() | 0x40);
        }
        String responseContentType;
        int versionCode = getSelectedVersionCode();
        String postData;
        // The payload is an Atom entry document for data format 1 and a JSON object otherwise,
        // both formatted with the request context just built.
        if (atomFormat) {
            postData = ObjectFunction.toString(AtomValue.entryDocument(newEntity, parseContext));
        }
        else {
            postData = NullableObject.toString(JsonValue.fromEntityValue(newEntity, parseContext));
        }
        responseContentType = useContentType();
        EntityValue parentEntity = newEntity.getParentEntity();
        Property parentProperty = newEntity.getParentProperty();
        String collectionUrl;
        // An entity with both a parent entity and a parent property is posted to the parent's
        // navigation collection, <parent edit link>/<property>; otherwise it is posted to the
        // entity set path under the current service root.
        if ((parentEntity != null) && (parentProperty != null)) {
            collectionUrl = CharBuffer.join3(resolveEditLink(currentServiceRoot(), parentEntity, parseContext), "/", StringFunction.percentEncode(parentProperty.getName()));
        }
        else {
            collectionUrl = CharBuffer.join2(currentServiceRoot(), StringFunction.percentEncode(entitySet.getResourcePath()));
        }
        HttpRequest request = getHttpRequest("POST", collectionUrl, options);
        // Timing starts before the send and is added to the entity set's create metric in the
        // finally block, so failed creates are timed as well.
        long responseFromNanos = SystemClock.microTime();
        try {
            request.setRequestHeader(CONTENT_TYPE, responseContentType);
            request.setRequestHeader(ACCEPT, responseContentType);
            boolean preferNoContent = options.getPreferNoContent();
            // Version codes from 400 use return=minimal or return=representation, lower codes use
            // return-no-content or return-content; preferNoContent picks the first of each pair.
            String prefer = (versionCode >= 400) ? (preferNoContent ? "return=minimal" : "return=representation") : (preferNoContent ? "return-no-content" : "return-content");
            request.setRequestHeader(PREFER, prefer);
            setODataVersion(request);
            request.setRequestText(postData);
            sendHttpRequest(request, headers);
            int status = request.getStatus();
            if (status >= 200 && status <= 299) {
                // After a 2xx response, binding-only navigation entries and system flag 1 are
                // cleared before any server values are merged into the entity.
                clearBindings(newEntity);
                clearSystemFlags(newEntity, 1);
                String entityId = request.getResponseHeader(ODATA_ENTITY_ID);
                applyNewEntityID(newEntity, entityId);
                String location = request.getResponseHeader(LOCATION);
                // The Location header is mandatory: parseNewLocation throws when it is missing,
                // even though the status already signalled success.
                parseNewLocation(newEntity, parseContext, location);
                String allowedParts;
                String responseText = request.getResponseText();
                // A non-empty body is parsed as the created entity and merged; its entity tag
                // wins, and the ETag header is used only when the parsed entity carries none.
                if (responseText.length() != 0) {
                    EntityValue newValues = null;
                    newValues = getReturnEntity(responseText, entitySet);
                    mergeReturnedProperties(newEntity, newValues);
                    if (!((newValues.getEntityTag() != null))) {
                        allowedParts = request.getResponseHeader(ETAG);
                        if (allowedParts != null) {
                            newEntity.setEntityTag(allowedParts);
                        }
                    }
                }
                else {
                    // With an empty body the ETag header is the only source of the entity tag.
                    allowedParts = request.getResponseHeader(ETAG);
                    if (allowedParts != null) {
                        newEntity.setEntityTag(allowedParts);
                    }
                    // An empty body after content was requested logs a warning once and switches
                    // off createReturnsContent, so later empty creates stay silent.
                    if (!preferNoContent) {
                        if (getServiceOptions().getCreateReturnsContent()) {
                            if (getServiceOptions().getLogWarnings()) {
                                getLogger().warn(CharBuffer.join4("Response payload is empty for created entity (", entitySet.getName(), ").", " As a result, any server-generated properties will not be available to this client."));
                            }
                            getServiceOptions().setCreateReturnsContent(false);
                        }
                    }
                }
                // Final state: created, not new, updated or deleted, and the current values of the
                // whole navigation tree are remembered as the old values for later change
                // detection.
                newEntity.setNew(false);
                newEntity.setCreated(true);
                newEntity.setUpdated(false);
                newEntity.setDeleted(false);
                rememberOldRecursively(newEntity);
            }
            else {
                // Throwing here still runs the finally block, where closeHttpRequest finds the
                // request already inactive and only resets the session.
                throw errorAfterClosing(request);
            }
        }
        finally {
            closeHttpRequest(request);
            long responseToNanos = SystemClock.microTime();
            long elapsedNanos = responseToNanos - responseFromNanos;
            entitySet.getMetrics().getOnlineCreateEntityTime().add(elapsedNanos);
        }
    }

    /**
     * Adds a link from a collection navigation property to another entity by POSTing a reference;
     * a single-valued property is handed to updateLink, which replaces the reference with a PUT
     * instead.
     */
    @Override
    public void createLink(EntityValue entity, Property property, EntityValue linkedEntity, HttpHeaders headers, RequestOptions options) {
        Ignore.valueOf_any(options);
        requiresMetadata();
        DataType pt = property.getDataType();
        if (!pt.isList()) {
            updateLink(entity, property, linkedEntity, headers, options);
            return;
        }
        EntitySet entitySet = resolveEntitySet(entity);
        acquireToken();
        boolean atomFormat = useAtomFormat();
        String name = property.getName();
        String encodedName = StringFunction.percentEncode(name);
        // A JSON context is used for the version code and edit link whatever the data format; only
        // the link payload below switches to Atom.
        DataContext parseContext = new JsonContext(this).withExpected(entitySet).inRequest();
        // Check the service version against service version 4.0 and
        // construct links URL appropriately.
        String linksURL;
        int version = parseContext.getVersionCode();
        String $linksLiteral = (version < 400) ? "/$links" : "";
        String $refLiteral = (version >= 400) ? "/$ref" : "";
        linksURL = CharBuffer.join5(resolveEditLink(currentServiceRoot(), entity, parseContext), $linksLiteral, "/", encodedName, $refLiteral);
        String chars;
        if (atomFormat) {
            chars = AtomValue.formatLink(linkedEntity, parseContext).toString();
        }
        else {
            chars = JsonValue.formatLink(linkedEntity, parseContext).toString();
        }
        HttpRequest request = getHttpRequest("POST", linksURL, options);
        String contentType = useContentTypeForLink();
        request.setRequestHeader(CONTENT_TYPE, contentType);
        setODataVersion(request);
        request.setRequestText(chars);
        long responseFromNanos = SystemClock.microTime();
        try {
            sendHttpRequest(request, headers);
            // sendHttpRequest closes the request itself when it throws, and checkAndClose closes
            // it on both success and failure, so no further close is needed here.
            checkAndClose(request);
        }
        finally {
            long responseToNanos = SystemClock.microTime();
            long elapsedNanos = responseToNanos - responseFromNanos;
            entitySet.getMetrics().getOnlineCreateLinkTime().add(elapsedNanos);
            // Besides the entity set metric, a per-property metric named
            // online:<service>.<qualified set>/<property> records the same elapsed time.
            String collectionPropertyMetricName = CharBuffer.join6("online:", getServiceName(), ".", entitySet.getQualifiedName(), "/", property.getName());
            DataMetric collectionPropertyMetric = DataMetric.createLinkTime(collectionPropertyMetricName);
            collectionPropertyMetric.add(elapsedNanos);
        }
    }

    /**
     * Creates a media entity by POSTing the raw stream, then merges the server response into the
     * entity. Non-key structural properties that the caller had set are sent afterwards in a
     * separate updateEntity call, because the POST carries only the media content.
     */
    @Override
    public void createMedia(EntityValue entity, StreamBase media, HttpHeaders requestHeaders, RequestOptions options)
    {
        Ignore.valueOf_any(options);
        requiresMetadata();
        acquireToken();

        EntityValue originalEntity;
        EntityType type;
        {
            StreamLink link = entity.getMediaStream();
            EntitySet entitySet = resolveEntitySet(entity);
            // Paths are resolved before the request URL is built, and resolved again after the
            // create, once the server has supplied the key.
            PathResolver.resolvePaths(getMetadata(), queryContext(), entity);
            type = entitySet.getEntityType();
            String contentType;
            String path;
            if ( !type.isMedia() )
                throw DataServiceException.withMessage("A non-media entity must be created by the createEntity function, not by the createMedia function.");
            
            // The copy keeps the caller's property values, which mergeReturnedProperties will
            // overwrite with the server's values; the loop after the request restores them from
            // this copy.
            originalEntity = entity.copyEntity();
            DataContext context = entityContext(entitySet);
            EntityValue inlineNavigationTarget = entity.getParentEntity();
            Property inlineNavigationProperty = entity.getParentProperty();
            // Check for inline media. If the latter are set, use the inline POST format, which
            // is the same for media or non-media entities.
            if ( inlineNavigationTarget != null && inlineNavigationProperty != null )
            {
                // An entity with a parent entity and property is posted to the parent's navigation
                // collection, just as createEntity does.
                String editLink = resolveEditLink(currentServiceRoot(), inlineNavigationTarget, context);
                path = CharBuffer.join3(editLink, "/", StringFunction.percentEncode(inlineNavigationProperty.getName()));
            }
            else
            {
                String entitySetPath = StringFunction.percentEncode(entitySet.getResourcePath());
                path = CharBuffer.join2(currentServiceRoot(), entitySetPath);
            }
            
            String method = "POST";
            HttpRequest request = getHttpRequest(method, path, options);
            DataMetric metric = DataMetric.createMediaTime(CharBuffer.join4("online:", getServiceName(), "/", entitySet.getName()));
            long startTime = SystemClock.microTime();
            try {
                // The media type comes from the stream, then from the entity's media link, then a
                // default: application/binary for byte streams, text/plain;charset=utf-8 for
                // character streams. Any other stream type is rejected.
                if (media instanceof ByteStream)
                {
                    ByteStream bytesStream = (ByteStream)media;
                    contentType = StringDefault.ifNull(bytesStream.getMediaType(), StringDefault.ifNull(entity.getMediaStream().getMediaType(), "application/binary"));
                    request.setRequestBytes(bytesStream);
                }
                else
                {
                    if (media instanceof CharStream)
                    {
                        CharStream charStream = (CharStream)media;
                        contentType = StringDefault.ifNull(charStream.getMediaType(), StringDefault.ifNull(entity.getMediaStream().getMediaType(), "text/plain;charset=utf-8"));
                        request.setRequestChars(charStream);
                    }
                    else
                    {
                        throw errorWithMessage("The content stream passed to DataService.createMedia must be a ByteStream or a CharStream.");
                    }
                }
                String acceptHeader = useContentType();
                // Whether the body is streamed rather than buffered is taken from the network
                // options.
                request.setStreamRequest(getNetworkOptions().getStreamUploads());
                request.setRequestHeader("Content-Type", contentType);
                request.setRequestHeader("Accept", acceptHeader);
                setODataVersion(request);
                sendHttpRequest(request, requestHeaders);
                // The input stream is closed right after sending, before the status is checked, so
                // it is closed even when the server rejects the upload.
                media.close();
                
                int status = request.getStatus();
                if ( status < 200 || status > 299 )
                {
                    throw errorAfterClosing(request);
                }
                // On success the resolved media type is stored on both the entity's media link and
                // the stream passed in.
                link.setMediaType(contentType);
                media.setMediaType(contentType);
                clearSystemFlags(entity, 1);
                applyNewEntityID(entity, request.getResponseHeader("OData-EntityId"));
                parseNewLocation(entity, context, request.getResponseHeader("Location"));
                String responseText = request.getResponseText();
                if ( responseText.length() != 0 )
                {
                    EntityValue returnedEntity = getReturnEntity(responseText, entitySet);
                    mergeReturnedProperties(entity, returnedEntity);
                    // The stream takes the entity tag that mergeReturnedProperties copied onto the
                    // media link from the response.
                    media.setEntityTag(link.getEntityTag());
                }
                else
                {
                    if ( getServiceOptions().getLogWarnings() )
                        getLogger().warn("Did not receive a return representation for created entity (" + entitySet.getName() + ")." + " As a result, any server-generated properties will not be available to this client.");
                }
                entity.setNew(false);
                entity.setCreated(true);
                entity.setUpdated(false);
                entity.setDeleted(false);
                // Only this entity remembers its old values here, not its related entities; the
                // old snapshot is then used by the loop below.
                entity.rememberOld();
                PathResolver.resolvePaths(getMetadata(), queryContext(), entity);
            } finally {
                closeHttpRequest(request);
                metric.add(SystemClock.microTime() - startTime);
            }
        }
        
        boolean isUpdate = false; // Set when non-key properties given before creation must be sent in a follow-up update.
        // Each non-key structural property the caller had set is unset on the remembered old copy
        // and restored on the entity from originalEntity, so the entity differs from its old copy
        // in exactly those properties.
        EntityValue oldValue = (EntityValue)NullableObject.getValue(entity.getOldEntity());
        PropertyList structuralProperties = type.getStructuralProperties();
        for ( int propertyIndex=0, propertyCount=structuralProperties.length(); propertyIndex < propertyCount; propertyIndex+=1 )
        {
            Property property = structuralProperties.get(propertyIndex);
            if ( property.isKey() )
                continue;
            if ( originalEntity.hasDataValue(property) )
            {
                oldValue.unsetDataValue(property);
                entity.setDataValue(property, originalEntity.getDataValue(property));
                isUpdate = true;
            } 
        }
        // The follow-up update reuses the caller's headers and options; since updateEntity marks
        // the entity as updated, the state flags are then set back to created.
        if ( isUpdate )
            updateEntity(entity, requestHeaders, options);
        entity.setNew(false);
        entity.setCreated(true);
        entity.setUpdated(false);
        entity.setDeleted(false);
    }

    String currentServicePath()
    {
        String path = currentServiceRoot();
        int schemeEnd = StringFunction.indexOf(path, "://");
        // A root without a scheme is taken as a path already and only has missing slashes added,
        // e.g. "svc" becomes "/svc/".
        if ( schemeEnd != -1 )
        {
            schemeEnd += 3;
            int pathStart = StringFunction.indexOf(path, "/", schemeEnd);
            if ( pathStart != -1 )
            {
                path = StringFunction.substring(path, pathStart);
            }
            else
            {
                path = "/";
            }
        }
        if ( !StringFunction.startsWith(path, "/") )
        {
            path = CharBuffer.join2("/", path);
        }
        if ( !StringFunction.endsWith(path, "/") )
        {
            return CharBuffer.join2(path, "/");
        }
        return path;
    }

    /**
     * The redirect root found by pingServer or sendHttpRequest takes precedence over the
     * configured location; the read happens under the provider lock.
     */
    String currentServiceRoot()
    {
        synchronized (this)
        {
            return StringDefault.ifNull(_redirect, _location);
        }
    }

    /**
     * Deletes every entity returned by the query: as one batch change set when the service
     * supports batch, otherwise with one deleteEntity call per entity. The query result must be an
     * entity list.
     */
    @Override
    public void deleteByQuery(DataQuery query, HttpHeaders requestHeaders, RequestOptions options)
    {
        requiresMetadata();
        acquireToken();
        EntityValueList results = executeQuery(query, requestHeaders, options).getEntityList();
        if ( getServiceOptions().getSupportsBatch() )
        {
            ChangeSet changeSet = new ChangeSet();
            for ( int resultIndex=0, resultCount=results.length(); resultIndex < resultCount; resultIndex+=1 )
            {
                EntityValue result = results.get(resultIndex);
                // Each deletion keeps the caller's headers and options inside the change set; the
                // batch request itself is sent with empty headers by applyChanges.
                changeSet.deleteEntity(result, requestHeaders, options);
            }
            applyChanges(changeSet);
        }
        else
        {
            for ( int resultIndex=0, resultCount=results.length(); resultIndex < resultCount; resultIndex+=1 )
            {
                EntityValue result = results.get(resultIndex);
                deleteEntity(result, requestHeaders, options);
            }
        }
    }

    @Override
    public void deleteEntity(EntityValue entity, HttpHeaders requestHeaders, RequestOptions options)
    {
        Ignore.valueOf_any(options);
        requiresMetadata();
        EntitySet entitySet = resolveEntitySet(entity);
        acquireToken();
        {
            ServiceOptions serviceOptions = getServiceOptions();
            NetworkOptions networkOptions = getNetworkOptions();
            // A DELETE listed among the tunneled methods is sent as POST with the tunneling header
            // naming DELETE.
            boolean tunnelingDELETE = networkOptions.getTunneledMethods().includes("DELETE");
            // Batch is used only when DELETE must be tunneled, batch is supported and tunneling is
            // not allowed; if batch is unsupported the tunneled POST is sent even though tunneling
            // is not allowed.
            boolean canDeleteViaBatch = tunnelingDELETE && serviceOptions.getSupportsBatch() && !networkOptions.getAllowTunneling();
            HttpRequest request = null;
            if ( canDeleteViaBatch )
            {
                // DELETE is tunneled but tunneling is not allowed, so send it in a batch change set.
                ChangeSet changeSet = new ChangeSet();
                changeSet.deleteEntity(entity, requestHeaders, options);
                applyChanges(changeSet);
            }
            else
            {
                String path;
                DataContext context = entityContext(entitySet).inRequest();
                {
                    String editLink = resolveEditLink(currentServiceRoot(), entity, context);
                    String method;
                    if ( tunnelingDELETE )
                    {
                        method = "POST";
                        path = editLink;
                    }
                    else
                    {
                        method = "DELETE";
                        path = editLink;
                    }
                    request = getHttpRequest(method, path, options);
                    if ( tunnelingDELETE )
                        request.setRequestHeader(networkOptions.getTunnelingHeader(), "DELETE");
                }
                long startTime = SystemClock.microTime();
                try {
                    // The entity tag goes into If-Match, so the server can refuse the delete when
                    // the entity changed since it was read.
                    String etag = entity.getEntityTag();
                    if ( etag != null )
                        request.setRequestHeader("If-Match", etag);
                    setODataVersion(request);
                    sendHttpRequest(request, requestHeaders);
                    int status = request.getStatus();
                    if ( status < 200 || status > 299 )
                    {
                        throw errorAfterClosing(request);
                    }
                    // After a 2xx response the entity is marked deleted and no longer new, created
                    // or updated.
                    entity.setNew(false);
                    entity.setCreated(false);
                    entity.setUpdated(false);
                    entity.setDeleted(true);
                } finally {
                    closeHttpRequest(request);
                    long stopTime = SystemClock.microTime();
                    entitySet.getMetrics().getOnlineDeleteEntityTime().add(stopTime - startTime);
                }
            }
        }
    }

    /**
     * Removes a navigation link, choosing batch, tunneled POST or plain DELETE with the same rule
     * as deleteEntity.
     */
    @Override
    public void deleteLink(EntityValue source, Property navigationProperty, EntityValue target, HttpHeaders requestHeaders, RequestOptions options)
    {
        Ignore.valueOf_any(options);
        requiresMetadata();
        EntitySet entitySet = resolveEntitySet(source);
        final long startTime;
        acquireToken();
        {
            ServiceOptions serviceOptions = getServiceOptions();
            NetworkOptions networkOptions = getNetworkOptions();
            boolean tunnelingDELETE = networkOptions.getTunneledMethods().includes("DELETE");
            boolean canDeleteViaBatch = tunnelingDELETE && serviceOptions.getSupportsBatch() && !networkOptions.getAllowTunneling();
            HttpRequest request = null;
            if ( canDeleteViaBatch )
            {
                // DELETE is tunneled but tunneling is not allowed, so send it in a batch change set.
                ChangeSet changeSet = new ChangeSet();
                changeSet.deleteLink(source, navigationProperty, target, requestHeaders, options);
                applyChanges(changeSet);
            }
            else
            {
                String path;
                String navigationName = StringFunction.percentEncode(navigationProperty.getName());
                DataContext context = new JsonContext(this).withExpected(entitySet).inRequest();

                {
                    String editLink = resolveEditLink(currentServiceRoot(), source, context);
                    String method;
                    boolean isMultiple = navigationProperty.getDataType().isList();
                    // For a collection property the target must be a defined entity, because its
                    // key or canonical URL identifies which of several links to remove.
                    if ( isMultiple && target.getEntityType() == EntityType.undefined )
                        throw UsageException.withMessage(CharBuffer.join5("The deleteLink function cannot be used with one-to-many relationship '", navigationProperty.getName(), "' in entity type '", source.getEntityType().getName(), "' when the target entity is undefined."));
                    int version = context.getVersionCode();
                    if ( version >= 400 )
                    {
                        String targetKey = CharBuffer.join5(editLink, "/", navigationName, "/$ref", (isMultiple ? CharBuffer.join2("?$id=", QueryFormatter.formatCanonicalURL(target, context)) : ""));
                        if ( tunnelingDELETE )
                        {
                            method = "POST";
                            path = targetKey;
                        }
                        else
                        {
                            method = "DELETE";
                            path = targetKey;
                        }
                    }
                    else
                    {
                        String targetKey = CharBuffer.join4(editLink, "/$links/", navigationName, (isMultiple ? QueryFormatter.formatEntityKey(target.getEntityKey(), target.getEntityType(), context) : ""));
                        if ( tunnelingDELETE )
                        {
                            method = "POST";
                            path = targetKey;
                        }
                        else
                        {
                            method = "DELETE";
                            path = targetKey;
                        }
                    }
                    request = getHttpRequest(method, path, options);
                    if ( tunnelingDELETE )
                        request.setRequestHeader(networkOptions.getTunnelingHeader(), "DELETE");
                }
                // Version headers are set before timing starts, so the metrics cover only the send
                // and status check.
                setODataVersion(request);
                startTime = SystemClock.microTime();
                try {
                    sendHttpRequest(request, requestHeaders);
                    checkAndClose(request);
                } finally {
                    long stopTime = SystemClock.microTime();
                    long elapsedTime = stopTime - startTime;
                    entitySet.getMetrics().getOnlineDeleteLinkTime().add(elapsedTime);
                    DataMetric metric = DataMetric.deleteLinkTime(CharBuffer.join6("online:", getServiceName(), ".", entitySet.getQualifiedName(), "/", navigationProperty.getName()));
                    metric.add(elapsedTime);
                }
            }
        }
    }

    /**
     * Deletes the content of a named stream property, rejecting the entity's own media stream and
     * non-nullable stream properties before any metadata load or network call.
     */
    @Override
    public void deleteStream(EntityValue entity, StreamLink stream, HttpHeaders requestHeaders, RequestOptions options)
    {
        Ignore.valueOf_any(options);
        if (entity.getEntityType().isMedia() && entity.getMediaStream() == stream)
            throw errorWithMessage(CharBuffer.join3("Calling deleteStream is not allowed for mediaStream for entity type ", entity.getEntityType().getQualifiedName(), ". If you would like to delete the media entity, call the deleteEntity method."));
        
        // The stream is matched to the entity type's declared stream properties by qualified name;
        // an unknown stream is rejected and only the first match's nullability is checked.
        PropertyList streamProperties = List_filter_PropertyList.call(entity.getEntityType().getStreamProperties(), new Function1<Property,Boolean>(){
            @Override
            public Boolean call(Property value)
            {
                return StringOperator.equal(value.getQualifiedName(), stream.getStreamProperty().getQualifiedName());
            }
        });
        if ( streamProperties.length() == 0 )
            throw errorWithMessage(CharBuffer.join5("Entity type ", entity.getEntityType().getQualifiedName(), " does not have a stream link ", stream.getStreamProperty().getQualifiedName(), "."));
        if ( !streamProperties.get(0).isNullable() )
            throw errorWithMessage(CharBuffer.join3("Calling deleteStream for the property ", stream.getStreamProperty().getQualifiedName(), " is not allowed as it is not nullable."));
        requiresMetadata();
        acquireToken();
        Ignore.valueOf_any(resolveEntitySet(entity));
        PathResolver.resolvePaths(getMetadata(), queryContext(), entity);
        {
            ServiceOptions serviceOptions = getServiceOptions();
            NetworkOptions networkOptions = getNetworkOptions();
            boolean tunnelingDELETE = networkOptions.getTunneledMethods().includes("DELETE");
            // Batch is not used for streams: when deleteEntity would have chosen batch, a warning
            // is logged and the tunneled POST is sent anyway.
            boolean cannotDeleteSafely = tunnelingDELETE && serviceOptions.getSupportsBatch() && !networkOptions.getAllowTunneling();
            HttpRequest request = null;
            if ( cannotDeleteSafely )
            {
                String message = CharBuffer.join3("Stream delete via batch requests is not yet supported; will try ", networkOptions.getTunnelingHeader(), " tunneling.");
                getLogger().warn(message);
            }
            String path;
            // The URL comes from the stream's edit link, falling back to its value path, and is
            // appended to the current service root as it is.
            String mediaLink = stream.getEditLink();
            if ( mediaLink == null )
            {
                mediaLink = stream.getValuePath();
            }
            if ( mediaLink == null )
            {
                throw errorWithMessage("deleteStream: no edit link!");
            }
            path = CharBuffer.join2(currentServiceRoot(), NullableString.getValue(mediaLink));
            String method;
            if ( tunnelingDELETE )
            {
                method = "POST";
            }
            else
            {
                method = "DELETE";
            }
            // As in deleteEntity, a tunneled DELETE is sent as POST with the tunneling header.
            request = getHttpRequest(method, path, options);
            if ( tunnelingDELETE )
                request.setRequestHeader(networkOptions.getTunnelingHeader(), "DELETE");
            DataMetric metric = DataMetric.deleteStreamTime(CharBuffer.join4("online:", getServiceName(), "/", stream.metricBaseName()));
            long startTime = SystemClock.microTime();
            try {
                String etag = stream.getEntityTag();
                if ( etag != null )
                    request.setRequestHeader("If-Match", etag);
                setODataVersion(request);
                sendHttpRequest(request, requestHeaders);
                int status = request.getStatus();
                if ( status < 200 || status > 299 )
                {
                    throw errorAfterClosing(request);
                }
                // After a successful delete the stream link no longer has an entity tag.
                stream.setEntityTag(null);
            } finally {
                closeHttpRequest(request);
                metric.add(SystemClock.microTime() - startTime);
            }
        }
    }

    /**
     * Starts a GET for the query and returns a delta stream that parses the response as it is
     * read. The request stays open: a CloseRequest holding this provider and the request is
     * installed as the stream's close action, so the caller must close the stream.
     */
    public DeltaStream deltaStream(DataQuery query)
    {
        EntitySet entitySet = query.getRequiredEntitySet();
        DataContext context = entityContext(entitySet);
        CharStream stream;
        DeltaStream result;
        {
            String path = QueryFormatter.format(query, context);
            String method = "GET";
            String uri = CharBuffer.join2(currentServiceRoot(), path);
            // No per-call headers or options are used; the stream response setting comes from the
            // network options.
            HttpRequest request = getHttpRequest(method, uri, RequestOptions.none);
            request.setStreamResponse(getNetworkOptions().getStreamDownloads());
            String acceptHeader = useContentType();
            request.setRequestHeader("Accept", acceptHeader);
            try {
                setODataVersion(request);
                sendHttpRequest(request, HttpHeaders.empty);
                // Only status 200 is accepted here, while most other calls accept any 2xx.
                if ( request.getStatus() != 200 )
                {
                    throw errorAfterClosing(request);
                }
                stream = request.getResponseChars();
                if ( useAtomFormat() )
                {
                    result = Any_as_data_DeltaStream.cast(AtomDeltaStream.fromStream(stream, context));
                }
                else
                {
                    result = Any_as_data_DeltaStream.cast(JsonDeltaStream.fromStream(stream, context));
                }
                // The stream now owns the request, which is closed through the close action rather
                // than by this method.
                result.setCloseAction(_new1(this, request));
                // Recording the function name lets sendHttpRequest name deltaStream in its warning
                // if the stream is still open when the session's next request starts.
                getCurrentSession().setCurrentFunction("deltaStream");
            } catch (RuntimeException exception) {
                closeHttpRequest(request);
                throw exception;
            }
        }
        return result;
    }

    /**
     * Downloads the entity's media stream through downloadStream and then sets the session's
     * function name to downloadMedia, so leak warnings name this function.
     */
    @Override
    public ByteStream downloadMedia(EntityValue entity, HttpHeaders headers, RequestOptions options)
    {
        StreamLink stream = entity.getMediaStream();
        ByteStream result = downloadStream(entity, stream, headers, options);
        getCurrentSession().setCurrentFunction("downloadMedia");
        return result;
    }

    /**
     * Downloads a stream property by GET and returns a GetByteStream wrapper that keeps the
     * request open and receives the metric, start time, media type and entity tag. The caller must
     * close the returned stream.
     */
    @Override
        public ByteStream downloadStream(EntityValue entity, StreamLink stream, HttpHeaders headers, RequestOptions options)
        {
            Ignore.valueOf_any(options);
            requiresMetadata();
            Ignore.valueOf_any(resolveEntitySet(entity));
            PathResolver.resolvePaths(getMetadata(), queryContext(), entity);
            EntityType type = entity.getEntityType();
            String path;
            // Link precedence is read link, then edit link, then value path; having none of them
            // is an error.
            String mediaLink = stream.getReadLink();
            if (mediaLink == null)
                mediaLink = stream.getEditLink();
            if (mediaLink == null)
                mediaLink = stream.getValuePath();
            if (mediaLink == null) {
                throw errorWithMessage("downloadStream: no read link!");
            }
            path = CharBuffer.join2(currentServiceRoot(), NullableString.getValue(mediaLink));
            String method = "GET";
            HttpRequest request = getHttpRequest(method, path, options);
            DataMetric metric;
            // Time is recorded under the media download metric only when the stream is the media
            // property of a media entity, otherwise under the stream download metric.
            if (!type.isMedia() || !(stream.getStreamProperty() == type.getMediaProperty())) {
                metric = DataMetric.downloadStreamTime(CharBuffer.join4("online:", getServiceName(), "/", stream.metricBaseName()));
            } else {
                metric = DataMetric.downloadMediaTime(CharBuffer.join4("online:", getServiceName(), "/", stream.metricBaseName()));
            }
            long startTime = SystemClock.microTime();
            request.setStreamResponse(getNetworkOptions().getStreamDownloads());
            setODataVersion(request);
            // If sending throws, the elapsed time is still added before rethrowing;
            // sendHttpRequest has already closed the request.
            try {
                sendHttpRequest(request, headers);
            } catch (RuntimeException e) {
                long stopTime = SystemClock.microTime();
                metric.add(stopTime - startTime);
                throw e;
            }
            int status = request.getStatus();
            // Statuses 200 and 204 count as success; any other status records the time, closes the
            // request and throws.
            if (status != 200 && status != 204) {
                long stopTime = SystemClock.microTime();
                metric.add(stopTime - startTime);
                throw errorAfterClosing(request);
            }
            String mediaType = request.getResponseHeader("Content-Type");
            ByteStream backingStream = ByteStream.empty;
            // Response data that is already buffered is wrapped as a byte stream; otherwise the
            // live response byte stream backs the result.
            if (request.hasResponseData()) {
                backingStream = ByteStream.fromBinary(request.getResponseData());
            } else {
                backingStream = request.getResponseBytes();
            }
            getCurrentSession().setCurrentFunction("downloadStream");
            // The stream link takes the response ETag and Content-Type; either may be null when
            // the header is absent.
            String eTag = request.getResponseHeader("ETag");
            stream.setEntityTag(eTag);
            stream.setMediaType(mediaType);
            return _new2(this, metric, request, mediaType, startTime, backingStream, eTag);
        }

	/**
	 * The overloads fill missing arguments with a null expected type, includeDeep 0 and version 0.
	 */
	public DataContext entityContext(EntitySet entitySet)
    {
        return entityContext(entitySet, null, 0, 0);
    }

    public DataContext entityContext(EntitySet entitySet, StructureType expectedType)
    {
        return entityContext(entitySet, expectedType, 0, 0);
    }

    public DataContext entityContext(EntitySet entitySet, StructureType expectedType, int includeDeep)
    {
        return entityContext(entitySet, expectedType, includeDeep, 0);
    }

    /**
     * Builds a parse and format context: version 0 selects getSelectedVersionCode, includeDeep 1
     * or the Atom data format gives an Atom context, anything else a JSON context. Alias support
     * and avoidInPaths come from the service options.
     */
    public DataContext entityContext(EntitySet entitySet, StructureType expectedType, int includeDeep, int odataVersion)
    {
        ServiceOptions serviceOptions = getServiceOptions();
        if ( odataVersion == 0 )
        {
            odataVersion = getSelectedVersionCode();
        }
        DataContext context;
        boolean allowAliases = serviceOptions.getSupportsAlias();
        // A value of 1 forces the Atom format.
        if ( includeDeep == 1 || useAtomFormat() )
        {
            context = (new AtomContext(this)).withExpected(entitySet, expectedType).withVersion(odataVersion).allowAlias(allowAliases);
        }
        else
        {
            context = (new JsonContext(this)).withExpected(entitySet, expectedType).withVersion(odataVersion).allowAlias(allowAliases);
        }
        context.setAvoidInPaths(serviceOptions.getAvoidInPaths());
        return context;
    }

    /**
     * Wraps a delta stream as an entity stream; the request stays open until the returned stream
     * is closed.
     */
    public EntityStream entityStream(DataQuery query)
    {
        EntityStream result = new EntityStream(deltaStream(query));
        getCurrentSession().setCurrentFunction("entityStream");
        return result;
    }

    /**
     * Builds a DataServiceException from a failed response: reads status, status text and body,
     * closes the request, then tries to extract an OData error from a JSON or XML body into an
     * ErrorResponse. The final message is "Error <status> (<text>); <method> <url>", followed by
     * the formatted error body when one was parsed. processBatch also passes detached HttpRequest
     * objects here to decode the errors of batch parts.
     */
    private DataServiceException errorAfterClosing(final HttpRequest request) {
        int status = request.getStatus();
        String message = request.getStatusText();
        // An empty status text falls back to the standard text for the status code from
        // HttpStatusText.
        if (message.length() == 0) {
            message = HttpStatusText.forCode(status);
        }
        String response = request.getResponseText();
        response = StringFunction.trim(response); // JSON parsing may fail if we don't trim.
        // The request is closed after the body was read; only headers, method and URL are read
        // from it afterwards.
        closeHttpRequest(request);
        DataServiceException ex = DataServiceException.withStatus(status, response);

        // First look for JSON format.
        String lang = request.getResponseHeader("Content-Language");
        // Detection uses the first character of the trimmed body: "{" means JSON, "<" means
        // possible XML.
        boolean isJSON = StringFunction.startsWith(response, "{");
        // Otherwise look for an XML error element.
        boolean isXML = StringFunction.startsWith(response, "<");
        // XML counts only when the root element is named error or ends in ":error". With an XML
        // declaration the search starts after "?>", e.g. "<?xml version="1.0"?><m:error
        // xmlns:m=...>" gives the name "m:error" once the attributes after the first space are cut
        // off.
        if (isXML) {
            int p = 0;
            if (!StringFunction.startsWith(response, "<?xml")) {
                isXML = true;
            } else {
                p = StringFunction.indexOf(response, "?>", 5);
                if (p != -1) {
                    p += 2;
                    p = StringFunction.indexOf(response, "<", p);
                    if (p >= 0) {
                        isXML = true;
                    } else {
                        isXML = false;
                    }
                } else {
                    isXML = false;
                }
            }
            // start points just past "<", and the name runs up to the next ">"; without a
            // declaration p stays 0, so the search starts at the second character.
            if (isXML) {
                int start = p + 1;
                p = StringFunction.indexOf(response, ">", start);
                if (p != -1) {
                    String name = StringFunction.substring(response, start, p);
                    name = StringFunction.beforeFirst(name, " ");
                    if (!StringOperator.equal(name, "error") && !StringFunction.endsWith(name, ":error")) {
                        isXML = false;
                    }
                } else {
                    isXML = false;
                }
            }
        }

        // Parse failures in either format only log a warning; the exception then keeps the raw
        // body as its response text.
        if (isJSON) {
            try {
                JsonObject object = JsonElement.parseObject(response);
                // A body with "Message" but no "error" is rewrapped as
                // {"error":{"message":<text>,"innererror":<remaining fields>}}, so the standard
                // handling below can read it.
                if (!object.has("error") && object.has("Message")) {
                    String plainMessage = object.getString("Message");
                    Ignore.valueOf_boolean(object.delete("Message"));
                    JsonObject error = new JsonObject();
                    // Patch error object if reported as plain "Message": "..., etc.
                    error.setString("message", plainMessage);
                    JsonObject wrapper = new JsonObject();
                    wrapper.setObject("error", error);
                    error.setObject("innererror", object);
                    object = wrapper;
                }
                object = object.getObject("error");
                // A message given as an object supplies its "value" as the text and its "lang" as
                // the language, replacing the Content-Language header value.
                if (object.get("message") instanceof JsonObject) {
                    // Message formatted in form {"lang":"en-US","value":"Invalid query options, etc."}
                    JsonObject msgobj = object.getObject("message");
                    lang = msgobj.getNullableString("lang");
                    object.setString("message", msgobj.getString("value"));
                }
                ErrorResponse errres = _new3(
                    StringDefault.emptyIfNull(object.getNullableString("code")), lang, object.getString("message"), object.getNullableString("target")
                );
                // Each object in "details" becomes a nested ErrorResponse, while non-object
                // entries are skipped; a lang found in one detail also carries over to the details
                // that follow.
                JsonArray details = object.getNullableArray("details");
                if (details != null) {
                    int len = details.length();
                    for (int i = 0; i < len; i++) {
                        JsonElement elem = details.get(i);
                        if (elem instanceof JsonObject) {
                            JsonObject obj = (JsonObject) elem;
                            if (obj.get("message") instanceof JsonObject) {
                                // Message formatted in form {"lang":"en-US","value":"Invalid query options, etc."}
                                JsonObject msgobj = obj.getObject("message");
                                lang = msgobj.getNullableString("lang");
                                obj.setString("message", msgobj.getString("value"));
                            }
                            ErrorResponse det = _new3(
                                StringDefault.emptyIfNull(obj.getNullableString("code")), lang, obj.getString("message"), obj.getNullableString("target")
                            );
                            errres.getDetails().add(det);
                        }
                    }
                }
                // Any innererror is kept as its JSON text in the inner details.
                JsonObject innerError = object.getNullableObject("innererror");
                if (innerError != null) {
                    errres.setInnerDetails(innerError.toString());
                }
                // With pretty tracing the error object is printed indented, otherwise compactly;
                // this text is appended to the final message below.
                if (getPrettyTracing()) {
                    ex.setMessage(StringFunction.trim(JsonPretty.print(object)));
                } else {
                    ex.setMessage(object.toString());
                }
                ex.setResponse(errres);
            } catch (RuntimeException rex) {
                getLogger().warn("Cannot parse JSON error response", rex);
            }
        } else if (isXML) {
            try {
                // Only a root whose name equals error fills an ErrorResponse; code and message
                // child elements are required, while target, details and innererror are optional.
                XmlElement element = XmlDocument.parse(response).getRootElement();
                if (StringOperator.equal(element.getName(), "error")) {
                    ErrorResponse errres = _new4(
                        element.getRequiredElement("code").getText(), lang, element.getRequiredElement("message").getText()
                    );
                    XmlElement target = element.getElement("target");
                    if (target != null) {
                        errres.setTarget(target.getText());
                    }
                    XmlElement details = element.getElement("details");
                    if (details != null) {
                        XmlElementList listOfElements = details.elementsNamed("detail");
                        int len = listOfElements.length();
                        for (int i = 0; i < len; i++) {
                            XmlElement current = listOfElements.get(i);
                            ErrorResponse det = _new4(
                                current.getRequiredElement("code").getText(), lang, current.getRequiredElement("message").getText()
                            );
                            target = current.getElement("target");
                            if (target != null) {
                                det.setTarget(target.getText());
                            }
                            errres.getDetails().add(det);
                        }
                    }
                    XmlElement innerError = element.getElement("innererror");
                    if (innerError != null) {
                        errres.setInnerDetails(innerError.toString());
                    }
                    if (getPrettyTracing()) {
                        ex.setMessage(StringFunction.trim(XmlPretty.printElement(element)));
                    } else {
                        ex.setMessage(element.toString());
                    }
                    ex.setResponse(errres);
                }
            } catch (RuntimeException rex) {
                getLogger().warn("Cannot parse XML error response", rex);
            }
        }
        // For example status 400 with status text "Bad Request" on a POST gives "Error 400 (Bad
        // Request); POST <url>".
        message = CharBuffer.join8(CharBuffer.join2("Error ", IntFunction.toString(status)), " (", message, ")", "; ",
            request.getMethod(), " ", request.getUrl());
        if (StringDefault.emptyIfNull(ex.getMessage()).length() != 0) {
            message = CharBuffer.join3(message, "\n", ex.getMessage());
        }

        // Logging depends on logErrors; the exception is returned either way for the caller to
        // throw.
        if (getServiceOptions().getLogErrors()) {
            getLogger().error(message);
        }
        // The returned exception carries the status, the combined message and any parsed
        // ErrorResponse.
        return DataServiceException.withResponse(ex.getStatus(), message, ex.getResponse());
    }

    /**
     * Creates a message-only exception and logs it when logErrors is on; callers throw the result.
     */
    private DataServiceException errorWithMessage(final String mesg) {
        if (getServiceOptions().getLogErrors()) {
            getLogger().error(mesg);
        }
        return DataServiceException.withMessage(mesg);
    }

    /**
     * Logs "Error <code> (<status text>)", with the body on a new line when there is one, then
     * returns a status exception; sendHttpRequest uses it to report a login page as status 401.
     */
    private DataServiceException errorWithStatus(final int status, final String response) {
        if (getServiceOptions().getLogErrors()) {
            if (StringDefault.emptyIfNull(response).length() == 0) {
                getLogger().error(CharBuffer.join4(CharBuffer.join2("Error ", IntFunction.toString(status)), " (", HttpStatusText.forCode(status), ")"));
            } else {
                getLogger().error(CharBuffer.join5(CharBuffer.join2("Error ", IntFunction.toString(status)), " (", HttpStatusText.forCode(status), ")\n", response));
            }
        }
        return DataServiceException.withStatus(status, response);
    }

    /**
     Execute a specific method as defined in the service model.

     @param method The method to execute.
     @param parameters The list of parameters for the method. If the method is bound, the first parameter
     must hold the entity the method is bound to.
     @param requestHeaders Additional headers for this call, or null for no additional headers.
     @param requestOptions Additional options for this call, or null for no additional options.
     @return the result of executing the method.
     @throws DataServiceException if the bound parameter is not an entity or the method cannot be executed
     */
    @Override
    public DataValue executeMethod(final DataMethod method, final ParameterList parameters, final HttpHeaders requestHeaders, final RequestOptions requestOptions) {
        // The method call is expressed as an invoke query, so it goes through the same URL
        // formatting and execution path as other queries.
        DataQuery query = new DataQuery().invoke(method);
        ParameterList parms = parameters;
        // For a bound method with at least one parameter, the first parameter must be an entity:
        // it becomes the query's load target and is removed from the parameters sent with the
        // call. Any other value type is rejected.
        if (method.isBound() && parms.length() != 0) {
            DataValue instance = parms.get(0).getValue();
            if (instance instanceof EntityValue) {
                Ignore.valueOf_any(query.load((EntityValue) instance));
                parms = parms.slice(1);
            } else {
                throw errorWithMessage("Unsupported: executeMethod with bound parameter of type '" + ClassName.of(instance) + "'.");
            }
        }
        ((DataMethodCall) NullableObject.getValue(query.getMethodCall())).setParameters(parms);

        // Execution goes through executeQuery's method branch, which handles tokens, metrics, next
        // links and result checks.
        return executeQuery(query, requestHeaders, requestOptions).getResult();
    }

    /**
     Execute a query against the service. If next link support is enabled in the service options and the
     query has no page size, then next links are followed until the complete result has been fetched.

     @param query The query to execute.
     @param requestHeaders Additional headers for this call, or null for no additional headers.
     @param requestOptions Additional options for this call, or null for no additional options.
     @return the query result.
     @throws DataServiceException if the query has neither an entity set nor a method call, or cannot be executed
     */
    @Override
    public QueryResult executeQuery(final DataQuery query, final HttpHeaders requestHeaders, final RequestOptions requestOptions) {
        // The options are still passed on to every request made below.
        Ignore.valueOf_any(requestOptions);
        // With checkQueries on, the query's own consistency check runs before anything is sent.
        if (getServiceOptions().getCheckQueries()) {
            query.check();
        }
        requiresMetadata();
        // The thread-local fetch counters are reset here and every fetch adds to them, so the
        // metrics recorded in the finally blocks cover only this query, including next links it
        // follows.
        set_fetchGzip(0);
        set_fetchSize(0);
        set_fetchTime(0);
        // recordMode tells followNext which parser to use for extra pages.
        boolean isAtom = useAtomFormat();
        // Format code passed to followNext: 1 for Atom, 2 for JSON.
        int recordMode;
        if (isAtom) {
            recordMode = 1;
        } else {
            recordMode = 2;
        }
        EntityKey entityKey = query.getEntityKey();
        EntitySet entitySet = query.getEntitySet();
        EntityType entityType = query.getEntityType();
        DataMethodCall methodCall = query.getMethodCall();
        // Next links are followed only for queries without a page size, and only when the service
        // options say next links are supported.
        boolean followNext = query.getPageSize() == null && getServiceOptions().getSupportsNext();

        // Query may specify entity type instead of entity set (particularly for key lookups)
        if (entitySet == null && methodCall == null && entityType != null) {
            // A query that names only an entity type is resolved to an entity set by letting the
            // metadata resolve a fresh entity of that type, and the query is updated with the set.
            EntityValue obj = EntityValue.ofType(entityType);
            getMetadata().resolveEntity(obj);
            query.setEntitySet(obj.getEntitySet());
            entitySet = obj.getEntitySet();
        }

        // Now execute the query.
        DataValue result = null;
        // Method calls take precedence over entity set queries when a query has both.
        if (methodCall != null) {
            HttpHeaders headers = requestHeaders;
            DataMethod method = methodCall.getMethod();
            // Methods not declared as GET need a token, since they change state on the server.
            if (!NullableString.hasValue(method.getHttpMethod(), "GET")) {
                // Non-GET methods need an authentication token.
                acquireToken();
            }
            // The context expects the method's entity set, or the undefined set when the method
            // has none.
            DataContext context = entityContext(Default_undefined_EntitySet.ifNull(method.getEntitySet()));

            String path = currentServiceRoot();
            path = CharBuffer.join2(path, QueryFormatter.format(query, context));
            long startTime = SystemClock.microTime();
            try {
                result = methodResult(path, methodCall, headers, requestOptions);
                if (followNext) {
                    followNext(path, result, recordMode, context, headers, requestOptions);
                }
            } finally {
                // Method metrics record bytes, gzip bytes when nonzero, and duration, even when
                // the call fails.
                long duration = SystemClock.microTime() - startTime;
                method.getMetrics().getOnlineMethodResultBytes().add(get_fetchSize());
                if (get_fetchGzip() != 0) {
                    method.getMetrics().getOnlineMethodResultBytes_gzip().add(get_fetchGzip());
                }
                method.getMetrics().getOnlineExecuteMethodTime().add(duration);
            }
        } else if (entitySet != null) {
            HttpHeaders headers = requestHeaders;
            DataType elementType;
            // The context carries the query's derived type so that parsing expects it.
            DataContext context = entityContext(entitySet, query.getDerivedType());
            String path = currentServiceRoot();
            path = CharBuffer.join2(path, QueryFormatter.format(query, context));
            long startTime = SystemClock.microTime();
            try {
                // The result type starts as the entity set's entity type and is widened to a list
                // or narrowed to a property type below.
                EntityType baseOutType = entitySet.getEntityType();
                elementType = Any_as_data_DataType.cast(baseOutType);
                DataPath datapath = query.getPropertyPath();
                // A property path selects the property's type. With an entity key on an entity
                // list, or an item index on a complex list, the item type is used instead, and any
                // other key or index combination is rejected. The context is then rebuilt for the
                // entity set bound to that path.
                if (datapath != null) {
                    String path2 = datapath.toString();
                    Property property = baseOutType.getProperty(path2);
                    DataType outType = property.getType();
                    if (datapath.getEntityKey() != null || datapath.getItemIndex() != null) {
                        if ((outType.isEntityList() && datapath.getEntityKey() != null)
                            || (outType.isComplexList() && datapath.getItemIndex() != null)) {
                            // A single item of the list property.
                            elementType = outType.getItemType();
                        } else {
                            // The key or index does not fit the property type.
                            throw errorWithMessage(CharBuffer.join6("Datapath '", path2, "'", " resolves to a property which has wrong entityKey/itemIndex set to the property type '", property.getType().toString(), "'."));
                        }
                    } else {
                        // The whole property value.
                        elementType = property.getType();
                    }
                    // For a path with no binding the context expects the undefined entity set.
                    context = entityContext(Default_undefined_EntitySet.ifNull(entitySet.getPathBindings().get(path2)));
                } else if (!entitySet.isSingleton() && !query.getExpectSingle() && entityKey == null) {
                    // This is just the entity list associated with the entitySet
                    elementType = DataType.listOf(elementType);
                }

                // Change tracking appends odata.track-changes to any existing Prefer value on a
                // copy of the headers, e.g. "return=minimal" becomes
                // "return=minimal,odata.track-changes"; the caller's headers are not modified.
                if (query.getTrackChanges()) {
                    headers = requestHeaders.copy();
                    String prefer = StringDefault.emptyIfNull(headers.get("Prefer"));
                    if (prefer.length() != 0) {
                        prefer = CharBuffer.join2(prefer, ",");
                    }
                    headers.set("Prefer", CharBuffer.join2(prefer, "odata.track-changes"));
                }
                Integer pageSize = query.getPageSize();
                // A page size appends odata.maxpagesize=<n> the same way, e.g.
                // "odata.track-changes,odata.maxpagesize=50", and turns off next-link following in
                // the context, since the caller asked for one page.
                if (pageSize != null) {
                    headers = headers.copy();
                    String prefer = StringDefault.emptyIfNull(headers.get("Prefer"));
                    if (prefer.length() != 0) {
                        prefer = CharBuffer.join2(prefer, ",");
                    }
                    headers.set("Prefer", CharBuffer.join3(prefer, "odata.maxpagesize=", IntFunction.toString(NullableInt.getValue(pageSize))));
                    // override the followNext flag from the service option
                    context.setFollowNext(false);
                }

                // Count-only queries read a raw long value, streamed queries return a delta stream
                // over an open request, and all others fetch and parse the whole document.
                if (query.getCountOnly()) {
                    result = getRawValue(path, BasicType.LONG, null, headers, requestOptions);
                } else if (query.getStreamResponse()) {
                    DataMetric metric_queryTime = entitySet.getMetrics().getOnlineExecuteQueryTime();
                    DataMetric metric_queryBytes = entitySet.getMetrics().getOnlineQueryResultBytes();
                    DataMetric metric_queryBytes_gzip = entitySet.getMetrics().getOnlineQueryResultBytes_gzip();
                    // Tracked queries record their streamed metrics as initial or delta downloads,
                    // depending on whether the query asks for a delta response.
                    if (query.getTrackChanges()) {
                        metric_queryTime = (query.getDeltaResponse() ? entitySet.getMetrics().getDeltaDownloadTime()
                            : entitySet.getMetrics().getInitialDownloadTime());
                        metric_queryBytes = (query.getDeltaResponse() ? entitySet.getMetrics().getDeltaDownloadBytes()
                            : entitySet.getMetrics().getInitialDownloadBytes());
                        metric_queryBytes_gzip = (query.getDeltaResponse() ? entitySet.getMetrics().getDeltaDownloadBytes_gzip()
                            : entitySet.getMetrics().getInitialDownloadBytes_gzip());

                    }
                    // getCharStream leaves the request open; the stream wrapper receives the
                    // metrics and finishes them.
                    CharStream is = getCharStream(path, headers, requestOptions, metric_queryTime, metric_queryBytes, metric_queryBytes_gzip).withUndo();

                    if (isAtom) {
                        result = AtomDeltaStream.fromStream(is, context);
                    } else {
                        result = JsonDeltaStream.fromStream(is, context);
                    }
                } else if (isAtom) {
                    XmlElement element = getAtomValue(path, elementType, null, headers, requestOptions);
                    // Parse time is added to the shared debug total under the provider lock,
                    // because several threads may run queries on one provider.
                    long t1 = SystemClock.microTime();
                    result = AtomValue.parseDocument(element, elementType, context);
                    long t2 = SystemClock.microTime();
                    synchronized (this) {
                        setDebugAtomValueTime(getDebugAtomValueTime() + (t2 - t1));
                    }
                    // Pages after the first are appended to the parsed result in place.
                    if (followNext) {
                        followNext(path, result, recordMode, context, headers, requestOptions);
                    }
                } else {
                    JsonElement jsonElem = getJsonValue(path, elementType, null, headers, requestOptions);
                    long t1 = SystemClock.microTime();
                    result = JsonValue.parseDocument(jsonElem, elementType, context);
                    long t2 = SystemClock.microTime();
                    synchronized (this) {
                        setDebugJsonValueTime(getDebugJsonValueTime() + (t2 - t1));
                    }
                    if (followNext) {
                        followNext(path, result, recordMode, context, headers, requestOptions);
                    }
                }
            } finally {
                // Key lookups count as select time and other queries as query time; bytes, gzip
                // bytes and, for entity lists, row counts are added in the same finally block, so
                // failed queries are recorded too.
                long duration = SystemClock.microTime() - startTime;
                if (query.getEntityKey() != null) {
                    entitySet.getMetrics().getOnlineSelectEntityTime().add(duration);
                } else {
                    entitySet.getMetrics().getOnlineExecuteQueryTime().add(duration);
                }
                entitySet.getMetrics().getOnlineQueryResultBytes().add(get_fetchSize());
                if (get_fetchGzip() != 0) {
                    entitySet.getMetrics().getOnlineQueryResultBytes_gzip().add(get_fetchGzip());
                }
                if (result instanceof EntityValueList) {
                    EntityValueList list = (EntityValueList) result;
                    entitySet.getMetrics().getOnlineQueryResultRows().add(list.length());
                }
            }
        } else {
            throw errorWithMessage("Either entitySet or methodCall must be non-null to execute query.");
        }
        // The result wraps the query together with the parsed value, which may be null after a 204
        // or an empty body.
        QueryResult qresult = new QueryResult(query, result);

        // Results of transformations are not checked.
        TransformValueList transforms = query.getTransformValues();
        // Results are checked only when the query has no transforms and checkResults is on; bit 1
        // asks for missing null values and bit 2 for missing empty lists, so enabling both options
        // gives checks = 3.
        if (transforms == null || transforms.length() == 0) {
            // Check the result.
            if (getServiceOptions().getCheckResults()) {
                int checks = 0;
                if (getServiceOptions().getFixMissingNullValues()) {
                    checks |= 1;
                }
                if (getServiceOptions().getFixMissingEmptyLists()) {
                    checks |= 2;
                }
                qresult.check(checks);
            }
        }

        return qresult;
    }




    /**
     Fetch the service's metadata, either from a local (optionally cached) metadata file,
     from metadata text provided in the service options, or by downloading it from the service.
     This method always returns a new metadata instance.

     @param headers Additional headers to use for the request, or null for no extra headers.
     @param callOptions Additional call options for the request, or null for no extra options.
     @return the new CsdlDocument instance representing the service's metadata.
     @throws DataServiceException if the metadata cannot be downloaded
     */
    @Override
    public CsdlDocument fetchMetadata(final HttpHeaders headers, final RequestOptions callOptions) {
        // The options object is passed on unchanged to the metadata request.
        Ignore.valueOf_any(callOptions);
        ServiceOptions options = getServiceOptions();
        // The thread-local counters are reset so the metadata metrics cover only this fetch.
        set_fetchGzip(0);
        set_fetchSize(0);
        set_fetchTime(0);
        long t = SystemClock.microTime();
        // With caching on, the cache file is <metadataFile or serviceName.csdl>.cache.xml, e.g. a
        // service named svc uses svc.csdl.cache.xml. An existing cache file is read as the
        // metadata file; otherwise its path is kept in metadataCache so parseMetadata writes it
        // after loading, and the configured file, which may be null, is used.
        String metadataFile = options.getMetadataFile();
        String metadataCache = null;
        if (options.getCacheMetadata()) {
            if (metadataFile == null) {
                metadataFile = getServiceName();
                metadataFile = CharBuffer.join2(metadataFile, ".csdl");
            }
            metadataFile = CharBuffer.join2(metadataFile, ".cache.xml");
            if (!FileManager.fileExists(NullableString.getValue(metadataFile))) {
                metadataCache = metadataFile;
                metadataFile = options.getMetadataFile();
            }
        }
        // A local file is read only when no metadata text is supplied and the file exists; its
        // load time goes to the offline metric.
        if (metadataFile != null && options.getMetadataText() == null && FileManager.fileExists(metadataFile)) {
            if (getTraceRequests()) {
                getLogger().trace(CharBuffer.join2("Loading service metadata from local file: ", metadataFile));
            }
            try {
                return readMetadata(metadataFile, metadataCache);
            } finally {
                long t1 = SystemClock.microTime();
                get_offlineMetadataLoadTime().add(t1 - t);
            }
        }

        // Form the full URL for the metadata request.
        String actualMetadata = options.getMetadataURL();
        // The metadata URL defaults to $metadata and is resolved by HttpAddress relative to the
        // current root, except for roots starting with local:, which keep the URL as given.
        if (actualMetadata == null) {
            actualMetadata = "$metadata";
        }
        String root = currentServiceRoot();
        if (!StringFunction.startsWith(root, "local:")) {
            // Only use full address resolution for non-local service root.
            HttpAddress source = HttpAddress.parse(NullableString.getValue(actualMetadata), false);
            HttpAddress target = HttpAddress.parse(root, true);
            actualMetadata = source.relativeTo(target).toString();
        }
        actualMetadata = NullableString.getValue(actualMetadata);
        String core = null;
        // Supplied metadata text skips the network; the configured file name, when set, then
        // serves as the document name for parsing.
        if (options.getMetadataText() != null) {
            if (getTraceRequests()) {
                getLogger().trace("Loading service metadata from provided text.");
            }
            core = options.getMetadataText();
            if (options.getMetadataFile() != null) {
                actualMetadata = options.getMetadataFile();
            }
        } else {
            // The metadata request uses only the given headers and options plus Accept
            // application/xml.
            HttpRequest request = getHttpRequest("GET", actualMetadata, callOptions);
            try {
                if (getTraceRequests()) {
                    getLogger().trace(CharBuffer.join2("Loading service metadata from remote service: ", actualMetadata));
                }
                request.setRequestHeader("Accept", "application/xml");
                // A configured data version replaces _dataVersion just while the version headers
                // are written and is restored at once; with version 0 no version headers are sent.
                int version = options.getDataVersion();
                if (version != 0) {
                    int prev = _dataVersion;
                    _dataVersion = version;
                    setODataVersion(request);
                    _dataVersion = prev;
                }
                sendHttpRequest(request, headers);
                // Only status 200 is accepted for metadata.
                if (request.getStatus() != 200) {
                    throw errorAfterClosing(request);
                }
                core = request.getResponseText();
            } finally {
                // Size, gzip count and fetch time accumulate even when the request fails, and the
                // request is closed before the time is taken.
                set_fetchGzip(get_fetchGzip() + request.getResponseGzipCount());
                set_fetchSize(get_fetchSize() + request.getResponseDataCount());
                try {
                    closeHttpRequest(request);
                } finally {
                    long t1 = SystemClock.microTime();
                    set_fetchTime(get_fetchTime() + (t1 - t));
                }
            }
        }
        // Parse time is total time minus fetch time; with supplied text or a cache write,
        // everything but the fetch counts as parse time.
        CsdlDocument result = parseMetadata(NullableString.getValue(core), actualMetadata, metadataCache);
        long tTotal = (SystemClock.microTime() - t);
        long tParse = (tTotal - get_fetchTime());
        get_onlineMetadataLoadTime().add(tTotal);
        if (get_fetchGzip() != 0) {
            get_onlineMetadataFetchGzip().add(get_fetchGzip());
        }
        get_onlineMetadataFetchSize().add(get_fetchSize());
        get_onlineMetadataFetchTime().add(get_fetchTime());
        get_onlineMetadataParseTime().add(tParse);
        return result;
    }

  // Follows the next links of collections, recursing into navigation properties and nested structures.
  private void followNext(String uri, DataValue data, int format, DataContext context, HttpHeaders headers,
      RequestOptions options) 
  {
    // A null value ends this branch of the walk.
    if (data == null) { return; }
    // For a structure, each navigation property that has a value is visited with its expected
    // entity set pushed on the context: first the path binding of the entity's own set, then the
    // metadata's lookup set for the target type. Push and pop stay paired around the recursive
    // call because parsing reads the top of this stack.
    if ((data instanceof StructureBase)) {
      StructureBase structure = (StructureBase) data;
      PropertyList properties = structure.getStructureType().getNavigationProperties();
      int n = properties.length();
      for (int i = 0; i < n; i++ ) {
        Property property = properties.get(i);
        if (structure.hasDataValue(property)) {
          EntitySet expectedSet = EntitySet.undefined;
          EntityType entityType = property.isCollection() ? property.getItemEntityType() : property.getEntityType();
          if ((structure instanceof EntityValue)) {
            expectedSet = Default_undefined_EntitySet.ifNull(((EntityValue) structure).getEntitySet().getPathBindings().get(property.getName()));
          }
          if (expectedSet == EntitySet.undefined) {
            expectedSet = Default_undefined_EntitySet.ifNull(getMetadata().getLookupSets().get(entityType.getQualifiedName()));
          }
          context.pushExpected(expectedSet, entityType);
          followNext(uri, structure.getDataValue(property), format, context, headers, options);
          context.popExpected();
        }
      }
    } else if (data instanceof DataValueList || data instanceof ComplexValueList
        || data instanceof EntityValueList) {
        // For a list, each next link is fetched, parsed with the list's own data type, appended,
        // and its own next link taken over, until none remains.
        ListBase list = Any_as_data_ListBase.cast(data);
        String id_next = null;
        while ((id_next = getNextLink(list)) != null) {
          if (!HttpAddress.isAbsolute(id_next)) {
            id_next = CharBuffer.join2(currentServiceRoot(), id_next);
          }
          ListBase extraList = null;
          // Format 1 parses Atom and 2 parses JSON; any other value throws UndefinedException.
          switch (format) {
            case 1:
              XmlElement atomNext = getAtomValue(id_next, list.getDataType(), null, headers, options);
              long timeAtomStart = SystemClock.microTime();
              extraList = Any_as_data_ListBase.cast(com.sap.cloud.mobile.odata.atom.AtomValue.parseDocument(atomNext, list.getDataType(), context));
              long timeAtomStop = SystemClock.microTime();
              synchronized (this) {
                setDebugAtomValueTime(getDebugAtomValueTime() + (timeAtomStop - timeAtomStart));
              }
              break;
            case 2:
              JsonElement jsonNext = getJsonValue(id_next, list.getDataType(), null, headers, options);
              long timeJsonStart = SystemClock.microTime();
              extraList = Any_as_data_ListBase.cast(com.sap.cloud.mobile.odata.json.JsonValue.parseDocument(jsonNext, list.getDataType(), context));
              long timeJsonStop = SystemClock.microTime();
              synchronized (this) {
                setDebugJsonValueTime(getDebugJsonValueTime() + (timeJsonStop - timeJsonStart));
              }
              break;
            case 3:
            default:
              throw new UndefinedException();
          }
          list.getUntypedList().addAll(extraList.getUntypedList());
          String extraNext = getNextLink(extraList);
          setNextLink(list, extraNext);
          // Each followed page adds 1 to the followed-next metric of the entity set on top of the
          // context stack.
          context.topExpected().getEntitySet().getMetrics().getOnlineFollowedNextCount().add(1L);
        }
        // The next link is cleared once all pages are merged, so the list no longer looks partial.
        setNextLink(list, null);
        // Items of lists of structured types are visited so their own nested lists are completed
        // as well; null items are skipped.
        if ((list.getDataType().getItemType() instanceof StructureType)) {
          UntypedList collection = list.getUntypedList();
          int n = collection.length();
          for (int i = 0; i < n; i++ ) {
            Object element = collection.get(i);
            if (element != null) {
              followNext(uri, Any_as_data_StructureBase.cast(element), format, context, headers, options);
            }
          }
        }
      }
  }

  /**
   * Formats a date for the repeatability headers through HttpDateTime.
   */
  private String formatHttpDate(GlobalDateTime dateTime) {
    HttpDateTime httpDateTime = HttpDateTime.ofGlobal(dateTime);
    return httpDateTime.toString();
  }

  /**
   * Fetches an XML document when text is null and returns its root element; a 204 response or
   * empty text gives null. Passing text skips the network, which processBatch does for part
   * bodies.
   */
  XmlElement getAtomValue(String uri, DataType dataType, String text, HttpHeaders headers, RequestOptions options) {
    if ((uri != null) && HttpAddress.isRelative(NullableString.getValue(uri))) {
      uri = CharBuffer.join2(currentServiceRoot(), uri);
    }
    if (text == null) {
      long fetchStart = SystemClock.microTime();
      HttpRequest httpRequest = getHttpRequest("GET", NullableString.getValue(uri), options);
      try {
        // Complex, basic and their list types are requested as application/xml; entities and
        // entity lists as application/atom+xml.
        String contentType = dataType.isComplex() || dataType.isComplexList() || dataType.isBasic() || dataType.isBasicList() ? "application/xml" : "application/atom+xml";
        httpRequest.setRequestHeader("Accept", contentType);
        setODataVersion(httpRequest);
        sendHttpRequest(httpRequest, headers);
        // Only 200 yields content, 204 means no value, any other status closes the request and
        // throws.
        switch (httpRequest.getStatus()) {
          case 200:
            text = httpRequest.getResponseText();
            break;
          case 204:
            return null;
          default:
            throw errorAfterClosing(httpRequest);
        }
      } finally {
        // Size, gzip count and fetch time are added to the thread-local counters even when the
        // request fails.
        set_fetchSize(get_fetchSize() + httpRequest.getResponseDataCount());
        set_fetchGzip(get_fetchGzip() + httpRequest.getResponseGzipCount());
        try {
          closeHttpRequest(httpRequest);
        } finally {
          long fetchStop = SystemClock.microTime();
          set_fetchTime(get_fetchTime() + (fetchStop - fetchStart));
        }
      }
    }
    if (NullableString.getValue(text).length() == 0) { return null; }
    long parseStart = SystemClock.microTime();
    XmlDocument document = com.sap.cloud.mobile.odata.xml.XmlDocument.parse(NullableString.getValue(text));
    long parseStop = SystemClock.microTime();
    // XML parse time is summed into the shared debug total under the provider lock.
    synchronized (this) {
      setDebugAtomParseTime(getDebugAtomParseTime() + (parseStop - parseStart));
    }
    return document.getRootElement();
  }

  /**
   * Opens a GET and returns a GetCharStream wrapper that receives the request, the three metrics
   * and the start time; the request is not closed here unless the status is not 200, in which case
   * it is closed and an error thrown.
   */
  CharStream getCharStream(String uri, HttpHeaders headers, RequestOptions options, DataMetric groupFetches, DataMetric groupSize, DataMetric groupDecode) {
    if (HttpAddress.isRelative(uri)) {
      uri = CharBuffer.join2(currentServiceRoot(), uri);
    }
    long fetchStart = SystemClock.microTime();
    HttpRequest httpRequest = getHttpRequest("GET", uri, options);
    httpRequest.setRequestHeader("Accept", useContentType());
    setODataVersion(httpRequest);
    sendHttpRequest(httpRequest, headers);
    if (httpRequest.getStatus() != 200) { throw errorAfterClosing(httpRequest); }
    return _new5(this, groupFetches, groupSize, httpRequest, fetchStart, httpRequest.getResponseChars(), groupDecode);
  }

  private DataSession getCurrentSession() { return get_currentSession(); }

  /**
   * Looks up a method by qualified name after making sure metadata is loaded.
   */
  DataMethod getDataMethod(String fullName) {
    requiresMetadata();
    return get_metadata().getDataMethod(fullName);
  }

  EntitySetMap getDataTables() { return dataTables_; }

  /**
   * Debug timing totals summed over all threads; every increment happens under the provider lock.
   */
  long getDebugAtomParseTime() { return debugAtomParseTime_; }

  long getDebugAtomValueTime() { return debugAtomValueTime_; }

  long getDebugJsonParseTime() { return debugJsonParseTime_; }

  long getDebugJsonValueTime() { return debugJsonValueTime_; }

  /**
   * Looks up an entity set by qualified name after making sure metadata is loaded.
   */
  EntitySet getEntitySet(String fullName) {
    requiresMetadata();
    return get_metadata().getEntitySet(fullName);
  }

  /**
   * Cookies and headers belong to the current session, so every request sent by this provider uses
   * the same collections.
   */
  public HttpCookies getHttpCookies() { return getCurrentSession().getHttpCookies(); }

  public HttpHeaders getHttpHeaders() { return getCurrentSession().getHttpHeaders(); }

  /**
   * Creates and opens a request with compression, tracing, login credentials, Client-Instance-ID
   * and, for repeatable options, repeatability headers. Streaming responses are off by default;
   * callers switch them on where needed.
   */
  private HttpRequest getHttpRequest(String method, String uri, RequestOptions requestOptions) {
    HttpRequest httpRequest = new HttpRequest();
    httpRequest.setCompressResponse(getNetworkOptions().getCompressResponses());
    httpRequest.setStreamResponse(false);
    httpRequest.setRequestOptions(requestOptions);
    // Tracing is attached to the request only while traceRequests is on; the data and pretty flags
    // are read at this moment.
    if (getTraceRequests()) {
      httpRequest.enableTrace(getServiceName(), getTraceRequests(), getTraceWithData(), getTraceWithData(), getPrettyTracing());
    }
    httpRequest.open(method, uri);
    LoginCredentials credentials = getCurrentSession().getLoginCredentials();
    // Session credentials, once set through login or setCredentials, are sent with every request.
    if (credentials != null) {
      httpRequest.login(credentials.getUsername(), credentials.getPassword());
    }
    // Client-Instance-ID from the service options is added unless the newly opened request already
    // carries it.
    final String clientInstanceID = getServiceOptions().getClientInstanceID();
    if ((clientInstanceID != null) && !httpRequest.getRequestHeaders().has("Client-Instance-ID")) {
      httpRequest.setRequestHeader("Client-Instance-ID", clientInstanceID);
    }
    // For repeatable requests a missing request ID (a random GUID) and creation time are generated
    // and stored back into the options, so sending again with the same options reuses the same
    // values.
    if (requestOptions.getRepeatable() && requestOptions.getRepeatable()) {
      if (requestOptions.getRequestID() == null) {
        requestOptions.setRequestID(GUID.newRandom().toString32());
      }
      String requestID = requestOptions.getRequestID();
      if (requestID != null) {
        httpRequest.setRequestHeader("RequestID", requestID);
      }
      if (requestOptions.getRepeatabilityCreation() == null) {
        requestOptions.setRepeatabilityCreation(GlobalDateTime.now());
      }
      GlobalDateTime repeatabilityCreation = requestOptions.getRepeatabilityCreation();
      if (repeatabilityCreation != null) {
        httpRequest.setRequestHeader("RepeatabilityCreation", formatHttpDate(repeatabilityCreation));
      }
      GlobalDateTime repeatabilityDeletion = requestOptions.getRepeatabilityDeletion();
      if (repeatabilityDeletion != null) {
        httpRequest.setRequestHeader("RepeatabilityDeletion", formatHttpDate(repeatabilityDeletion));
      }
    }
    return httpRequest;
  }

  /**
   * Works like getAtomValue for JSON: Accept follows useContentType, the data type plays no part,
   * and the body must parse as a JSON object.
   */
  JsonElement getJsonValue(String uri, DataType dataType, String text, HttpHeaders headers, RequestOptions options) {
    Ignore.valueOf_any(dataType);
    if ((uri != null) && HttpAddress.isRelative(NullableString.getValue(uri))) {
      uri = CharBuffer.join2(currentServiceRoot(), uri);
    }
    if (text == null) {
      long fetchStart = SystemClock.microTime();
      HttpRequest httpRequest = getHttpRequest("GET", NullableString.getValue(uri), options);
      try {
        // The Accept value tracks the selected version, e.g. version 300 asks for
        // application/json;odata=verbose.
        httpRequest.setRequestHeader("Accept", useContentType());
        setODataVersion(httpRequest);
        sendHttpRequest(httpRequest, headers);
        switch (httpRequest.getStatus()) {
          case 200:
            break;
          case 204:
            return null;
          default:
            throw errorAfterClosing(httpRequest);
        }
        text = httpRequest.getResponseText();
      } finally {
        set_fetchSize(get_fetchSize() + httpRequest.getResponseDataCount());
        set_fetchGzip(get_fetchGzip() + httpRequest.getResponseGzipCount());
        try {
          closeHttpRequest(httpRequest);
        } finally {
          long fetchStop = SystemClock.microTime();
          set_fetchTime(get_fetchTime() + (fetchStop - fetchStart));
        }
      }
    }
    if (NullableString.getValue(text).length() == 0) { return null; }
    long parseStart = SystemClock.microTime();
    // JSON parse time is summed into the shared debug total under the provider lock.
    JsonObject document = com.sap.cloud.mobile.odata.json.JsonElement.parseObject(NullableString.getValue(text));
    long parseStop = SystemClock.microTime();
    synchronized (this) {
      setDebugJsonParseTime(getDebugJsonParseTime() + (parseStop - parseStart));
    }
    return document;
  }

  private Logger getLogger() { return (Logger) CheckProperty.isDefined(this, "logger", logger_); }

  /**
   * Loads metadata on first use, so callers never see it unloaded.
   */
  @Override
  public CsdlDocument getMetadata() {
    requiresMetadata();
    return get_metadata();
  }

  /**
   * Fetches raw metadata text from the given URL with no version or extra headers and adds to the
   * fetch counters; only status 200 is accepted.
   */
  String getMetadata(String uri) {
    long fetchStart = SystemClock.microTime();
    HttpRequest httpRequest = getHttpRequest("GET", uri, RequestOptions.none);
    try {
      httpRequest.setRequestHeader("Accept", "application/xml");
      sendHttpRequest(httpRequest, HttpHeaders.empty);
      if (httpRequest.getStatus() != 200) { throw errorAfterClosing(httpRequest); }
      return httpRequest.getResponseText();
    } finally {
      set_fetchGzip(get_fetchGzip() + httpRequest.getResponseGzipCount());
      set_fetchSize(get_fetchSize() + httpRequest.getResponseDataCount());
      try {
        closeHttpRequest(httpRequest);
      } finally {
        long fetchStop = SystemClock.microTime();
        set_fetchTime(get_fetchTime() + (fetchStop - fetchStart));
      }
    }
  }

  public final NetworkOptions getNetworkOptions() { return networkOptions_; }

  /**
   * Only the three list kinds carry a next link; any other value gives null.
   */
  private String getNextLink(DataValue data) {
    if ((data instanceof DataValueList)) return ((DataValueList) data).getNextLink();
    if ((data instanceof ComplexValueList)) return ((ComplexValueList) data).getNextLink();
    if ((data instanceof EntityValueList)) return ((EntityValueList) data).getNextLink();
    return null;
  }

  public boolean getPrettyTracing() {
    synchronized (this) { return prettyTracing_; }
  }

  /**
   * Fetches a raw value as text or binary; count-only queries use it with type long. Type code 2
   * is requested as application/binary and returned straight from the response data as a
   * BinaryValue; other types are read as text and parsed, where only type code 8 (long) is
   * supported.
   */
  DataValue getRawValue(String uri, DataType dataType, String text, HttpHeaders headers, RequestOptions options) {
    if ((uri != null) && HttpAddress.isRelative(NullableString.getValue(uri))) {
      uri = CharBuffer.join2(currentServiceRoot(), uri);
    }
    if (text == null) {
      long fetchStart = SystemClock.microTime();
      HttpRequest httpRequest = getHttpRequest("GET", NullableString.getValue(uri), options);
      try {
        // The Accept header is application/binary for type code 2 and text/plain for all others.
        String contentType = dataType.getCode() == 2 ? "application/binary" : "text/plain";
        httpRequest.setRequestHeader("Accept", contentType);
        setODataVersion(httpRequest);
        sendHttpRequest(httpRequest, headers);
        switch (httpRequest.getStatus()) {
          case 200:
            if (dataType.getCode() == 2) { return BinaryValue.of(httpRequest.getResponseData()); }
            text = httpRequest.getResponseText();
            break;
          case 204:
            return null;
          default:
            throw errorAfterClosing(httpRequest);
        }
      } finally {
        set_fetchSize(get_fetchSize() + httpRequest.getResponseDataCount());
        set_fetchGzip(get_fetchGzip() + httpRequest.getResponseGzipCount());
        try {
          closeHttpRequest(httpRequest);
        } finally {
          long fetchStop = SystemClock.microTime();
          set_fetchTime(get_fetchTime() + (fetchStop - fetchStart));
        }
      }
    }
    String rawText = NullableString.getValue(text);
    // A 204 response or empty text gives null.
    if (rawText.length() == 0) { return null; }
    // Strip a leading byte order mark.
    if (rawText.charAt(0) == '\ufeff') {
      rawText = StringFunction.slice(rawText, 1);
    }
    DataValue value = null;
    // A leading byte order mark has been removed at this point, so a body of the mark followed by
    // 42 parses as the long 42; text that does not parse, or any unsupported type code, ends in an
    // error.
    switch (dataType.getCode()) {
      case 8:
        value = LongValue.ofNullable(SchemaFormat.parseLong(rawText));
        break;
      default:
        value = null;
    }
    if (value == null) {
      throw errorWithMessage(CharBuffer.join5("Cannot parse raw value '", text, "' as type '", dataType.getName(), "'."));
    }
    return value;
  }

  /**
   * Parses a single entity from a response body in the provider's data format.
   */
  EntityValue getReturnEntity(String text, EntitySet entities) {
    DataContext context = entityContext(entities);
    int dataVersion = getSelectedVersionCode();
    EntityType entityType = entities.getEntityType();
    EntityValue result = null;
    if (useAtomFormat()) {
      XmlElement element = com.sap.cloud.mobile.odata.xml.XmlDocument.parse(text).getRootElement();
      result = (EntityValue) NullableObject.getValue(com.sap.cloud.mobile.odata.atom.AtomValue.toEntityValue(element, entityType, context));
    } else {
      JsonObject jsonResponse = com.sap.cloud.mobile.odata.json.JsonElement.parseObject(text);
      // For JSON below version 400 the entity sits inside a "d" wrapper object, as in {"d":{...}};
      // from 400 on the top-level object is the entity.
      result = (EntityValue) NullableObject.getValue(com.sap.cloud.mobile.odata.json.JsonValue.toEntityValue(dataVersion < 400
          ? jsonResponse.getObject("d") : jsonResponse, entityType, context));
    }
    return result;
  }

  /**
   * A nonzero data version in the service options overrides the version taken from the metadata
   * (_dataVersion), which stays 0 until setMetadata runs.
   */
  int getSelectedVersionCode() {
    int dataVersion = getServiceOptions().getDataVersion();
    dataVersion = dataVersion == 0 ? _dataVersion : dataVersion;
    return dataVersion;
  }

  @Override
  public String getServiceName() { return _name; }

  public final ServiceOptions getServiceOptions() { return serviceOptions_; }

  /**
   * Returns the configured location, ignoring any redirect root; requests use currentServiceRoot
   * instead.
   */
  public String getServiceRoot() { return _location; }

  public boolean getTraceRequests() {
    synchronized (this) { return traceRequests_; }
  }

  public boolean getTraceWithData() {
    synchronized (this) { return traceWithData_; }
  }

  private DataSession get_currentSession() { return (DataSession) CheckProperty.isDefined(this, "_currentSession", _currentSession_); }

  /**
   * Thread-local counter created lazily as 0 for each thread, so queries running on different
   * threads keep separate byte counts.
   */
  private long get_fetchGzip() {
    Object boxed = _fetchGzip_.get();
    if (boxed == null) {
      boxed = LongValue.of(0L);
      _fetchGzip_.set(boxed);
    }
    return LongValue.unwrap(boxed);
  }

  /**
   * Same lazy thread-local scheme as get_fetchGzip, for response byte counts.
   */
  private long get_fetchSize() {
    Object boxed = _fetchSize_.get();
    if (boxed == null) {
      boxed = LongValue.of(0L);
      _fetchSize_.set(boxed);
    }
    return LongValue.unwrap(boxed);
  }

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
        // requiresMetadata checks without the lock; the check is repeated here under the provider
        // lock, so concurrent first calls fetch metadata only once while the other callers wait.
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
        // Stores basic credentials in the current session; getHttpRequest applies them to later
        // requests.
        setCredentials(LoginCredentials.getBasic(user, password));
    }

    /**
     * Copies server results into the caller's entity: every structural property present in the
     * response, navigation values merged by key, then the entity ID, read and edit links, entity
     * tag and, for media entities, the media link details.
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
                // For collections, each returned child that has a key is merged into the target
                // child with equal keys; if any returned child finds no match, the whole target
                // list is replaced by the returned list. For example 3 returned children with 2
                // matches cause a replacement.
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
                    if (matchCount != returnedList.length())
                        returnedProperty.setEntityList(targetEntity, returnedList);
                } else {
                    // For a single value, a target entity that is present is merged recursively
                    // when the response also has one; otherwise the returned value, possibly null,
                    // is copied over.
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
        // Links and tag are overwritten with whatever the response carries, including null values.
        targetEntity.setReadLink(returnedEntity.getReadLink());
        targetEntity.setEditLink(returnedEntity.getEditLink());
        targetEntity.setEntityTag(returnedEntity.getEntityTag());
        // Media entities also take the media type, tag and links of the returned media stream.
        if (entityType.isMedia()) {
            targetEntity.getMediaStream().setMediaType(returnedEntity.getMediaStream().getMediaType());
            targetEntity.getMediaStream().setEntityTag(returnedEntity.getMediaStream().getEntityTag());
            targetEntity.getMediaStream().setEditLink(returnedEntity.getMediaStream().getEditLink());
            targetEntity.getMediaStream().setReadLink(returnedEntity.getMediaStream().getReadLink());
        }
    }

    /**
     * Executes a method call: methods with a non-GET HTTP method are sent here, with the
     * parameters as a body for version codes above 200, and the response text is kept. The result
     * is then parsed through getJsonValue or getAtomValue, which issue a GET to the location
     * themselves when no text was captured. Methods with unknown return type return null.
     */
    private DataValue methodResult(String location, DataMethodCall methodCall, HttpHeaders headers, RequestOptions options) {
        DataMethod method = methodCall.getMethod();
        DataType returnType = method.getReturnType();
        DataContext context = entityContext(EntitySet.undefinedIfNull(method.getEntitySet())).inRequest();
        // Version codes of 200 or lower send no body, so parameters travel only in the URL
        // produced by the query formatter.
        boolean v1 = (context.getVersionCode() <= 200);
        boolean json = !useAtomFormat();
        String httpMethod = method.getHttpMethod();
        String functionResponse = null;
        if (httpMethod != null && !NullableString.hasValue(httpMethod, "GET")) {
            long startMs = SystemClock.microTime();
            HttpRequest httpRequest = getHttpRequest(httpMethod, location, options);
            try {
                String formatType = useContentType();
                // Accept is set only when a result is expected; in Atom mode it depends on the
                // return type, with entities and entity lists taking application/atom+xml and
                // other types application/xml.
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
                // Any non-2xx status closes the request and throws; the counters are still updated
                // in the finally block.
                if (status < 200 || status > 299)
                    throw errorAfterClosing(httpRequest);
                functionResponse = httpRequest.getResponseText();
            } finally {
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
        // For a non-GET method the captured text is passed in, so the location is not requested a
        // second time; the context switches to response mode before parsing.
        if (returnType != DataType.unknown) {
            context.inResponse();
            methodResult = json ? JsonValue.parseDocument(getJsonValue(location, returnType, functionResponse, headers, options),
                    returnType, context) : AtomValue.parseDocument(getAtomValue(location, returnType, functionResponse, headers,
                    options), returnType, context);
        }
        return methodResult;
    }

    /**
     * Parses CSDL with the fetcher from the service options or, when none is set, a GetMetadata
     * fetcher bound to this provider. When a cache path is given, bit value 6 is added to the
     * parser options and the original text is written to that path.
     */
    private CsdlDocument parseMetadata(String metadataText, String metadataName, String metadataPath) {
        ServiceOptions options = getServiceOptions();
        CsdlFetcher optionsFetcher = options.getCsdlFetcher();
        CsdlFetcher fetcher = (CsdlFetcher) NullableObject.getValue(optionsFetcher == null ? _new6(this) : optionsFetcher);
        CsdlDocument document = _new7(options.getIncludeElements(), fetcher, options.getIncludeSchemas(), getTraceRequests(), getServiceName(),
                options.getCsdlOptions() | (metadataPath != null ? 6 : 0)).parse(metadataText,
                metadataName);
        if (metadataPath != null) {
            if (getTraceRequests())
                getLogger().trace(CharBuffer.join2("Writing service metadata to local file: ", metadataPath));
            TextFileWriter.writeFile(metadataPath, NullableString.getValue(document.getOriginalText()));
        }
        return document;
    }

    private void parseNewLocation(EntityValue value, DataContext context, String newLocation) {
        // A created entity must come back with a Location header; its absence is reported as an
        // error.
        if (newLocation == null)
            throw errorWithMessage("Server did not return the required HTTP Location header for a created entity.");
        // Prefer a path relative to the service root where one can be made.
        String relative = context.makeRelative(newLocation);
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
        // The location is parsed as a canonical URL: a recognized entity key is copied into the
        // entity, while a singleton set or an unparsable location stores the location as the edit
        // link instead.
        EntityValue newEntity = QueryParser.parseCanonicalURL(newLocation, context);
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
        // Sends the ping configured in the service options under the provider lock, after merging
        // the given headers into the session headers for good. A 4xx or 5xx on a HEAD ping is
        // retried once as GET, and the options are switched to GET; any non-200 then throws. A 200
        // from the service root may reveal a session path containing /(S( in @odata.context or
        // xml:base, which becomes the redirect root used by currentServiceRoot.
        synchronized (this) {
            Ignore.valueOf_any(options);
            StringMap.EntryList entries = headers.entries();
            for (int i = 0, n = entries.length(); i < n; ++i) {
                StringMap.Entry entry = entries.get(i);
                getHttpHeaders().set(entry.getKey(), entry.getValue());
            }
            ServiceOptions serviceOptions = getServiceOptions();
            String accept = serviceOptions.getPingAccept();
            String method = serviceOptions.getPingMethod();
            // The ping URL is the current root plus the resource without a leading slash; an empty
            // resource pings the root itself.
            String resource = StringFunction.removePrefix(serviceOptions.getPingResource(), "/");
            String ping = CharBuffer.join2(currentServiceRoot(), resource);
            HttpRequest pingRequest = getHttpRequest(method, ping, options);
            long pingStart = SystemClock.microTime();
            try {
                if (getTraceRequests())
                    getLogger().trace("Pinging server...");
                // At most two passes: the second pass only happens after the HEAD-to-GET switch,
                // and every other path returns or throws in the pass it reaches.
                for (int iteration = 1; iteration <= 2; iteration += 1) {
                    pingRequest.setRequestHeader("Accept", accept);
                    sendHttpRequest(pingRequest, headers);
                    int status = pingRequest.getStatus();
                    String jsonText = StringFunction.trim(pingRequest.getResponseText());
                    String contentType = StringFunction.toLowerCase(StringDefault.emptyIfNull(pingRequest
                            .getResponseHeader("Content-Type")));
                    // A failure on the first pass with a method other than HEAD only logs a
                    // warning before the status check below throws.
                    if (status >= 400 && status <= 599 && iteration == 1) {
                        if (StringOperator.equal(method, "HEAD")) {
                            method = "GET";
                            getLogger()
                                    .warn(
                                            CharBuffer.join5("Could not ping server at URL < ", ping, " > using a HEAD request, falling back to ", "GET",
                                                    " now. If you want to change this behavior, please use provider.serviceOptions.pingMethod to set another HTTP method or set provider.serviceOptions.pingResource to another resource path; if you do not need a security token, you can also disable this ping request by setting provider.serviceOptions.requiresToken to null."));
                            // The switch to GET is stored in the service options, so later pings
                            // and error messages use GET.
                            serviceOptions.setPingMethod("GET");
                            closeHttpRequest(pingRequest);
                            pingRequest = getHttpRequest("GET", ping, options);
                            continue;
                        }
                        getLogger().warn(
                                CharBuffer.join5("Could not ping server at URL < ", ping, " > using a ", method,
                                        " request. If you want to change this behavior, please use provider.serviceOptions.pingMethod to set another HTTP method or set provider.serviceOptions.pingResource to another resource path; if you do not need a security token, you can also disable this ping request by setting provider.serviceOptions.requiresToken to null."));
                    }
                    if (status != 200)
                        throw errorAfterClosing(pingRequest);
                    // Only a root ping with a body is inspected; JSON is used when both Accept and
                    // the response content type mention json, otherwise XML when both mention xml.
                    if (resource.length() == 0 && jsonText.length() != 0) {
                        if (StringFunction.includes(accept, "json") && StringFunction.includes(contentType, "json")) {
                            JsonElement jsonDocument = JsonElement.parse(jsonText);
                            if (jsonDocument instanceof JsonObject) {
                                JsonObject json = (JsonObject) jsonDocument;
                                String textContext = StringDefault.emptyIfNull(json.getNullableString("@odata.context"));
                                if (StringFunction.indexOf(textContext, "/(S(") != -1) {
                                    if (getTraceRequests())
                                        getLogger().trace(CharBuffer.join2("Received session redirect: ", textContext));
                                    // Trailing /$metadata and / are removed from the context path
                                    // and one slash is added back; for example the path
                                    // /svc/(S(x))/$metadata gives a redirect of <scheme and
                                    // authority of the location>/svc/(S(x))/.
                                    String parsePath = CharBuffer.join2(StringFunction.removeSuffix(StringFunction
                                            .removeSuffix(StringDefault.emptyIfNull(HttpAddress.parse(textContext).getPath()),
                                                    "/$metadata"), "/"), "/");
                                    _redirect = CharBuffer.join2(HttpAddress.parse(_location).schemeAndAuthority(),
                                            parsePath);
                                }
                            }
                            return;
                        }
                        // In XML the session path is taken from the root element's xml:base
                        // attribute, with only a trailing slash normalized.
                        if (StringFunction.includes(accept, "xml") && StringFunction.includes(contentType, "xml")) {
                            String baseUrl = XmlDocument.parse(jsonText).getRootElement().getAttribute("xml:base");
                            if (baseUrl != null &&
                                    StringFunction.indexOf(baseUrl, "/(S(") != -1) {
                                if (getTraceRequests())
                                    getLogger().trace(CharBuffer.join2("Received session redirect: ", baseUrl));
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
                // The request is closed and the ping time recorded on every exit, including the
                // early returns.
                try {
                    closeHttpRequest(pingRequest);
                } finally {
                    get_pingServerTime().add(SystemClock.microTime() - pingStart);
                }
            }
        }
    }


    /**
     * Same lazy thread-local scheme as get_fetchGzip, for accumulated fetch time.
     */
    private long get_fetchTime() {
        Object result = _fetchTime_.get();
        if (result == null)
            _fetchTime_.set(result = LongValue.of(0L));
        return LongValue.unwrap(result);
    }

    /**
     * Read under the same lock that set_metadata takes.
     */
    private CsdlDocument get_metadata() {
        synchronized (this) {
            return (CsdlDocument) CheckProperty.isDefined(this, "_metadata", _metadata_);
        }
    }

    private DataMetric get_offlineMetadataLoadTime() {
        return (DataMetric) CheckProperty.isDefined(this, "_offlineMetadataLoadTime", _offlineMetadataLoadTime_);
    }

    private DataMetric get_onlineMetadataFetchGzip() {
        return (DataMetric) CheckProperty.isDefined(this, "_onlineMetadataFetchGzip", _onlineMetadataFetchGzip_);
    }

    private DataMetric get_onlineMetadataFetchSize() {
        return (DataMetric) CheckProperty.isDefined(this, "_onlineMetadataFetchSize", _onlineMetadataFetchSize_);
    }

    private DataMetric get_onlineMetadataFetchTime() {
        return (DataMetric) CheckProperty.isDefined(this, "_onlineMetadataFetchTime", _onlineMetadataFetchTime_);
    }

    private DataMetric get_onlineMetadataLoadTime() {
        return (DataMetric) CheckProperty.isDefined(this, "_onlineMetadataLoadTime", _onlineMetadataLoadTime_);
    }

    private DataMetric get_onlineMetadataParseTime() {
        return (DataMetric) CheckProperty.isDefined(this, "_onlineMetadataParseTime", _onlineMetadataParseTime_);
    }

    private DataMetric get_pingServerTime() {
        return (DataMetric) CheckProperty.isDefined(this, "_pingServerTime", _pingServerTime_);
    }

	@Override
	public void processBatch(RequestBatch batch, HttpHeaders batchHeaders, RequestOptions options) {
		// Any throwable is rethrown unchanged through rethrow$, which lets checked exceptions
		// escape without a throws clause.
		try {
			Ignore.valueOf_any(options);
			ServiceOptions svcOptions = getServiceOptions();

			// Get trace and version flags once.
			boolean traceFull = getTraceRequests() && getTraceWithData() && getPrettyTracing();
			// The version is read once and used for every part's version headers and verbs, so a
			// change during formatting cannot mix versions.
			int tmpSelectedVersion = getSelectedVersionCode();
			requiresMetadata();
			acquireToken();

			// Get number of batch items.
			int parts = batch.size();
			// An empty batch sends nothing and only logs an optional warning.
			if (parts == 0) {
				if (getServiceOptions().getLogWarnings()) {
					getLogger().warn("Ignored empty request batch.");
				}
				return;
			}

			// Post-process batch parts: create entities with placeholder URIs (1st pass).
			if (traceFull) {
				getLogger().trace(CharBuffer.join2("Formatting batch request: # parts = ", IntFunction.toString(parts)));
			}
			// First pass: created entities get temporary canonical names $1, $2 and so on by
			// position in their change set, matching the Content-ID written later, e.g. the third
			// change is $3. Entity sets are resolved for entities and link sources, and standalone
			// queries are checked.
			for (int i = 0; i < parts; i ++) {

				// Post-process data sets ...
				if (batch.isChangeSet(i)) {
					ChangeSet changeSet = batch.getChangeSet(i);
					int n = changeSet.size();
					for (int j = 0; j < n; j ++) {
						if (changeSet.isEntity(j)) {
							EntityValue entity = changeSet.getEntity(j);
							if (entity.isCreated()) {
								String placeHolder = CharBuffer.join2("$", IntFunction.toString(j+1));
								entity.set_canon(placeHolder);
							}

							EntitySet entitySet = resolveEntitySet(entity);
							Ignore.valueOf_any(entitySet);
						} else if (changeSet.isLink(j)) {
							ChangedLink link = changeSet.getLink(j);
							EntitySet entitySet = resolveEntitySet(link.getSource());
							Ignore.valueOf_any(entitySet);
						}
					}
				}

				// ... and queries (e.g. function and other direct calls).
				else if (batch.isDataQuery(i)) {
					DataQuery onlineQuery = batch.getDataQuery(i);
					onlineQuery.check();
				}

			}

			// Collect data about the HTTP request (1st pass).
			boolean atomFormat = useAtomFormat();
			String url = CharBuffer.join2(currentServiceRoot(), "$batch");
			HttpRequest httpRequest = getHttpRequest("POST", url, options);

			// Format the body of the HTTP request (2nd pass).
			CharBuffer body = new CharBuffer();
			// A random boundary for the outer multipart; each change set gets its own C_ boundary
			// below.
			String cmBoundary = CharBuffer.join2("B_", GUID.newRandom().toString32());
			httpRequest.setRequestHeader("Content-Type", CharBuffer.join2("multipart/mixed; boundary=", cmBoundary));
			String versionHeaders;
			// Version header lines written into every part: OData-Version and OData-MaxVersion
			// from 400, DataServiceVersion and MaxDataServiceVersion below, both with the same
			// value.
			if (tmpSelectedVersion >= 400) {
				versionHeaders = CharBuffer.join5("OData-Version: ", DataVersion.asText(tmpSelectedVersion),
						"\r\nOData-MaxVersion: ", DataVersion.asText(tmpSelectedVersion), "\r\n");
			} else {
				versionHeaders = CharBuffer.join5("DataServiceVersion: ", DataVersion.asText(tmpSelectedVersion),
						"\r\nMaxDataServiceVersion: ", DataVersion.asText(tmpSelectedVersion), "\r\n");
			}
			for (int i = 0; i < parts; i ++) {
				body.append("--");
				body.append(cmBoundary);
				body.append("\r\n");

				// A change set becomes a nested multipart part whose header names its own boundary
				// and carries the batch's headers for that part.
				if (batch.isChangeSet(i)) {
					String csBoundary = CharBuffer.join2("C_", GUID.newRandom().toString32());
					ChangeSet changeSet = batch.getChangeSet(i);
					HttpHeaders partHeaders = batch.getHeaders(i);

					// Write sub-header for change set.
					int n = changeSet.size();
					body.append("Content-Type: multipart/mixed; boundary=");
					body.append(csBoundary);
					body.append("\r\n");
					appendHeaders(body, partHeaders);
					body.append("\r\n");

					// Write change set parts.
					for (int j = 0; j < n; j ++) {
						HttpHeaders requestHeaders = changeSet.getHeaders(j);

						// Each change becomes an application/http part holding a complete request
						// line, headers and optional body.
						if (changeSet.isEntity(j)) {
							EntityValue entity = changeSet.getEntity(j);
							String translatedURL;

							// Resolving here ensures getEntitySet below is set even for entities
							// the first pass did not see.
							getMetadata().resolveEntity(entity);

							// Find header and body of the HTTP request.
							EntitySet entitySet = entity.getEntitySet();
							DataContext context = entityContext(entitySet).inRequest();
							body.append("--");
							body.append(csBoundary);
							body.append("\r\n");
							body.append("Content-Type: application/http\r\n");
							body.append("Content-Transfer-Encoding: binary\r\n");
							// Content-ID j+1 ties a response back to its change and matches the
							// $j+1 placeholder given to created entities.
							body.append("Content-ID: ");
							body.append(IntFunction.toString(j + 1));
							body.append("\r\n\r\n");
							boolean usesPatch;
							boolean usesPayload;

							RequestOptions entityOptions = changeSet.getOptions(j);
							boolean noContent = entityOptions.getPreferNoContent();
							String verb;
							// Created entities are POSTed to the parent's navigation collection or
							// the entity set path, updated ones use PATCH, MERGE or PUT on the
							// edit link, deleted ones DELETE it. URLs are written relative
							// (relative = true), so the stored edit link or canonical URL is used
							// without a server prefix.
							if (entity.isCreated()) {
								verb = "POST";
								usesPatch = false;
								usesPayload = true;
								// A contained entity is posted to the navigation property of its parent.
								EntityValue parentEntity = entity.getParentEntity();
								Property parentProperty = entity.getParentProperty();
								if (parentEntity != null && parentProperty != null) {
									String entityUrl = resolveEditLink(currentServicePath(), parentEntity, context, true);
									translatedURL = CharBuffer.join3(entityUrl, "/", StringFunction.percentEncode(parentProperty.getName()));
								} else {
									translatedURL = entitySet.getResourcePath();
									translatedURL = StringFunction.percentEncode(translatedURL);
								}
							} else if (entity.isUpdated()) {
								translatedURL = resolveEditLink(currentServicePath(), entity, context, true);
								boolean serviceSupportsPatch = svcOptions.getSupportsPatch();
								// Patch is used only when the service supports it and the update
								// mode is not REPLACE. Version codes up to 300 send MERGE and
								// higher codes send PATCH, so 300 gives MERGE and 400 gives PATCH.
								boolean entityWantsPatch = entityOptions.getUpdateMode() != UpdateMode.REPLACE;
								// PATCH or MERGE needs both service support and a non-REPLACE
								// update mode; otherwise PUT sends the full entity.
								boolean usePatch = serviceSupportsPatch && entityWantsPatch;
								if (usePatch) {
									if (tmpSelectedVersion <= 300) {
										verb = "MERGE";  // (v2 and v3)
									} else {
										verb = "PATCH";  // (v4)
									}
									usesPatch = true;
									usesPayload = true;
								} else {
									verb = "PUT";
									usesPatch = false;
									usesPayload = true;
								}
							} else if (entity.isDeleted()) {
								verb = "DELETE";
								usesPatch = false;
								usesPayload = false;
								translatedURL = resolveEditLink(currentServicePath(), entity, context, true);
							} else {
								// A change that is not created, updated or deleted aborts
								// formatting before anything is sent.
								throw errorWithMessage("Bad EntityValue in ChangeSet (not created, updated or deleted).");
							}
							body.append(verb);
							body.add(' ');
							body.append(translatedURL);
							body.append(" HTTP/1.1\r\n");

							// Format batch part headers.
							body.append(versionHeaders);
							// The change's own headers follow the version headers; appendHeaders
							// also adds Client-Instance-ID when missing.
							appendHeaders(body, requestHeaders);
							// Updates and deletes carry the entity tag as If-Match, so stale
							// changes are rejected per part.
							if (entity.isUpdated() || entity.isDeleted()) {
								if (entity.getEntityTag() != null) {
									body.append("If-Match: ");
									body.append(entity.getEntityTag());
									body.append("\r\n");
								}
							}

							// Format batch part body.
							if (usesPayload) {
								// Bit 2 is added to the bind options for PATCH and MERGE payloads
								// and 0x40 when type information is required, as updateEntity
								// does; each change has its own context, so bits do not leak
								// between changes.
								if (usesPatch) {
									context.setBindOptions(context.getBindOptions() | 2);
								}
								if (svcOptions.getRequiresType()) {
									context.setBindOptions(context.getBindOptions() | 0x40);
								}

								// Format payload for acceptable response.
								String acceptableContentType = useContentType();
								String requestTree;
								if (atomFormat) {
									requestTree = ObjectFunction.toString(AtomValue.entryDocument(entity, context));
								} else {
									requestTree = NullableObject.toString(JsonValue.fromEntityValue(entity, context));
								}
								body.append(CharBuffer.join3("Accept: ", acceptableContentType, "\r\n"));

								// A Prefer line is generated only when the change's own headers do
								// not contain one; a caller-supplied Prefer was already written by
								// appendHeaders.
								if (!requestHeaders.has("Prefer")) {
									String preffered;
									if (tmpSelectedVersion >= 400) {
										preffered = noContent ? "return=minimal" : "return=representation";
									} else {
										preffered = noContent ? "return-no-content" : "return-content";
									}
									body.append(CharBuffer.join3("Prefer: ", preffered, "\r\n"));
								}
								body.append(CharBuffer.join3("Content-Type: ", acceptableContentType, "\r\n\r\n"));
								body.append(requestTree);
								// Full tracing re-parses the payload only to pretty-print it; it
								// requires trace requests, trace with data and pretty tracing all
								// on.
								if (traceFull) {
									String meaning;
									if (atomFormat) {
										XmlDocument document = XmlDocument.parse(requestTree);
										meaning = XmlPretty.printDocument(document);
									} else {
										JsonElement tree = JsonElement.parse(requestTree);
										meaning = JsonPretty.print(tree);
									}
									getLogger().trace(CharBuffer.join7(CharBuffer.join3(CharBuffer.join2("Batch request part ", IntFunction.toString(i + 1)),
											".", IntFunction.toString(j + 1)), ": ", verb, " ", translatedURL, "\n", meaning));
								}
							} else {
								if (traceFull) {
									getLogger().trace(CharBuffer.join5(CharBuffer.join3(CharBuffer.join2("Batch request part ", IntFunction.toString(i + 1)),
											".", IntFunction.toString(j + 1)), ": ", verb, " ", translatedURL));
								}
							}
							body.append("\r\n\r\n");
						}

						else if (changeSet.isLink(j)) {
							ChangedLink link = changeSet.getLink(j);

							// Collect information about link (URL, verb, content type, request tree).
							EntitySet entitySet = link.getSource().getEntitySet();
							String propertyName = link.getSourceProperty().getName();
							propertyName = StringFunction.percentEncode(propertyName);
							DataContext context = entityContext(EntitySet.undefinedIfNull(entitySet)).inRequest();
							// A created link on a single-valued property is switched to an update
							// on the ChangedLink itself, so it is written as PUT and stays marked
							// updated after the batch.
							if (link.isCreated() && !link.getSourceProperty().getDataType().isList()) {
								// A created link to a single-valued property is sent as an update.
								link.setCreated(false);
								link.setUpdated(true);
							}

							// Find header and body of the HTTP request.
							body.append("--");
							body.append(csBoundary);
							body.append("\r\n");
							body.append("Content-Type: application/http\r\n");
							body.append("Content-Transfer-Encoding: binary\r\n");
							body.append("Content-ID: ");
							body.append(IntFunction.toString(j + 1));
							body.append("\r\n\r\n");
							String verb;
							String links;
							String translatedURL;
							boolean usesPayload;
							// Created and updated links target <canonical
							// source>/$links/<property> below 400 or <canonical
							// source>/<property>/$ref from 400, with the target reference as the
							// body.
							if (link.isCreated()) {
								verb = "POST";
								usesPayload = true;
								links = tmpSelectedVersion >= 400 ? "" : "/$links";
								links = CharBuffer.join5(QueryFormatter.formatCanonicalURL(link.getSource(), context), links, "/", propertyName, tmpSelectedVersion >= 400 ? "/$ref" : "");
							} else if (link.isUpdated()) {
								verb = "PUT";
								usesPayload = true;
								links = tmpSelectedVersion >= 400 ? "" : "/$links";
								links = CharBuffer.join5(QueryFormatter.formatCanonicalURL(link.getSource(), context), links, "/", propertyName,
										tmpSelectedVersion >= 400 ? "/$ref" : "");
							} else if (link.isDeleted()) {
								verb = "DELETE";
								usesPayload = false;
								String sourcePath = QueryFormatter.formatCanonicalURL(link.getSource(), context);
								boolean multiple = link.getSourceProperty().getDataType().isList();
								// Deleted links follow the same URL rules as deleteLink, with the
								// target identified only for collection properties.
								if (context.getVersionCode() >= 400) {
									links = CharBuffer.join5(sourcePath, "/", propertyName, "/$ref",
											multiple ? CharBuffer.join2("?$id=", QueryFormatter.formatCanonicalURL(link.getTarget(), context)) : "");
								} else {
									links = CharBuffer.join4(sourcePath, "/$links/", propertyName,
											multiple ? QueryFormatter.formatEntityKey(link.getTarget().getEntityKey(), link.getTarget().getEntityType(), context) : "");
								}
							} else {
								throw errorWithMessage("Bad ChangedLink in ChangeSet (not created, updated or deleted).");
							}
							translatedURL = links;
							body.append(verb);
							body.add(' ');
							body.append(translatedURL);
							body.append(" HTTP/1.1\r\n");

							// Format batch part headers.
							body.append(versionHeaders);
							appendHeaders(body, requestHeaders);

							// Format batch part body.
							if (usesPayload) {
								String acceptableContentType = useContentTypeForLink();
								String requestTree;
								if (atomFormat) {
									requestTree = AtomValue.formatLink(link.getTarget(), context).toString();
								} else {
									requestTree = JsonValue.formatLink(link.getTarget(), context).toString();
								}

								body.append(CharBuffer.join3("Content-Type: ", acceptableContentType, "\r\n\r\n"));
								body.append(requestTree);
								if (traceFull) {
									String meaning;
									if (atomFormat) {
										XmlDocument document = XmlDocument.parse(requestTree);
										meaning = XmlPretty.printDocument(document);
									} else {
										JsonElement tree = JsonElement.parse(requestTree);
										meaning = JsonPretty.print(tree);
									}
									getLogger().trace(CharBuffer.join7(CharBuffer.join3(CharBuffer.join2("Batch request part ", IntFunction.toString(i + 1)),
											".", IntFunction.toString(j + 1)), ": ", verb, " ", translatedURL, "\n", meaning));
								}
							} else {
								if (traceFull) {
									getLogger().trace(CharBuffer.join5(CharBuffer.join3(CharBuffer.join2("Batch request part ", IntFunction.toString(i + 1)),
											".", IntFunction.toString(j + 1)), ": ", verb, " ", translatedURL));
								}
							}
							body.append("\r\n\r\n");
						}

						else if (changeSet.isAction(j)) {
							// Actions are written only when the query has a method call; their
							// verb is the method's declared HTTP method.
							DataQuery action = changeSet.getAction(j);
							DataMethodCall methodCall = action.getMethodCall();
							if (methodCall != null) {
								body.append("--");
								body.append(csBoundary);
								body.append("\r\n");
								body.append("Content-Type: application/http\r\n");
								body.append("Content-Transfer-Encoding: binary\r\n");
								body.append("Content-ID: ");
								body.append(IntFunction.toString(j + 1));
								body.append("\r\n\r\n");

								DataMethod method = methodCall.getMethod();
								// A method without a declared HTTP method gets an empty verb in
								// the request line.
								String verb = method.getHttpMethod();
								if (verb == null) {
									verb = "";
								}
								// The context expects the action's entity set, or the undefined
								// set when there is none.
								EntitySet actionEntitySet = EntitySet.undefinedIfNull(action.getEntitySet());
								DataContext context = entityContext(actionEntitySet).inRequest();
								body.append(CharBuffer.join2(verb, " "));
								body.append(QueryFormatter.format(action, context));
								body.append(" HTTP/1.1\r\n");

								// Format batch item part headers for action.
								body.append(versionHeaders);
								appendHeaders(body, requestHeaders);

								// Format action parameter values/entity reference values in action call as payload.
								String requestTree = ObjectFunction.toString(useAtomFormat()
										? AtomValue.formatCall(methodCall, context)
										: JsonValue.formatCall(methodCall, context));

								// Format/emit body to batch item part.
								if (0 != requestTree.length()) {
									// The call's parameters are formatted as the body, and a body
									// is written only when that text is not empty.
									body.append(CharBuffer.join3("Content-Type: ", useContentType(), "\r\n\r\n"));
									body.append(requestTree);
								}

								body.append("\r\n\r\n");
							}
						}

					}

					// The closing change set boundary ends with "--".
					body.append("--");
					body.append(csBoundary);
					body.append("--\r\n");
				}

				else if (batch.isDataQuery(i)) {
					// A standalone query becomes a plain application/http part: functions use
					// their declared HTTP method and all other queries use GET, with no body.
					DataQuery dataQuery = batch.getDataQuery(i);
					EntitySet entitySet = dataQuery.getEntitySet();
					String acceptableContentType = useContentType();
					DataContext context = entityContext(EntitySet.undefinedIfNull(entitySet)).inRequest();

					body.append("Content-Type: application/http\r\n");
					body.append("Content-Transfer-Encoding: binary\r\n");
					String urlText = QueryFormatter.format(dataQuery, context);
					if (batch.isFunction(i)) {
						DataMethodCall methodCall = dataQuery.getMethodCall();
						String verb = "";
						if (methodCall != null) {
							DataMethod method = methodCall.getMethod();
							verb = method.getHttpMethod();
							if (verb == null) {
								verb = "";
							}
						}
						body.append(CharBuffer.join3("\r\n", verb, " "));
					} else {
						body.append("\r\nGET ");
					}
					body.append(urlText);
					body.append(" HTTP/1.1\r\n");

					// Format batch part headers.
					body.append(versionHeaders);
					appendHeaders(body, batch.getHeaders(i));
					// The Accept line is followed by the blank lines that end the part's headers
					// and its empty body.
					body.append(CharBuffer.join3("Accept: ", acceptableContentType, "\r\n\r\n\r\n"));
					if (traceFull) {
						getLogger().trace(CharBuffer.join3(CharBuffer.join2("Batch request part ", IntFunction.toString(i + 1)),
								": GET ", urlText));
					}
				}

				// No other types are supported.
				else {
					// Parts that are neither change sets nor queries are rejected.
					throw new UndefinedException();
				}
			}
			body.append("--");
			body.append(cmBoundary);
			body.append("--\r\n");
			// The whole body is built in memory and set as request text before the version headers
			// of the outer request.
			String requestText = body.toString();
			httpRequest.setRequestText(requestText);
			setODataVersion(httpRequest);

			try {
				// Write the batch request (3rd pass).
				batch.setStatus(0);
				// Status and error are reset before sending, so values from an earlier run of the
				// same batch do not remain.
				batch.setError(null);
				sendHttpRequest(httpRequest, batchHeaders);
				// The batch status is stored on the batch before it is checked.
				int batchStatus = httpRequest.getStatus();
				batch.setStatus(batchStatus);
				// 200, 201 and 202 are accepted for the batch as a whole; anything else closes the
				// request and records the error.
				if (batchStatus != 200 && batchStatus != 201 && batchStatus != 202) {
					batch.setError(errorAfterClosing(httpRequest));
				}

				// If any error then batch fails ...
				if (batch.getError() != null) {
					// Every change set gets the batch status and the root error, every query a
					// failed QueryResult, and the root error is then thrown.
					DataServiceException rootCause = (DataServiceException) ErrorFunction.getValue(batch.getError());

					// ... take out the garbage.
					for (int i = 0; i < parts; i ++) {
						if (batch.isChangeSet(i)) {
							ChangeSet changeSet = batch.getChangeSet(i);
							changeSet.setStatus(batch.getStatus());
							changeSet.setError(rootCause);
						} else if (batch.isDataQuery(i)) {
							DataQuery dataQuery = batch.getDataQuery(i);
							QueryResult result = new QueryResult(dataQuery, null, batch.getStatus(), rootCause);
							batch.addQueryResult(dataQuery, result);
						}
					}

					// ... throw the error.
					throw rootCause;
				}

				// Parse the topmost level from the outer multipart/mixed batch ...
				MimePartList partList = MimePart.parseList(httpRequest.getResponseHeaders(), httpRequest.getResponseText());

				// ... check count ...
				int n = partList.length();
				// The response must hold exactly one MIME part per batch item; the parts are
				// matched to items by position.
				if (n != parts) {
					String errorMessage = CharBuffer.join3(CharBuffer.join2("OData Batch Error: # MIME parts = ", IntFunction.toString(n)),
							"; # batch items = ", IntFunction.toString(parts));
					throw errorWithMessage(errorMessage);
				}

				// ... and evaluate every child part.
				if (traceFull) {
					getLogger().trace(CharBuffer.join2("Parsing batch response: # parts = ", IntFunction.toString(n)));
				}
				// errors counts failed change sets once each and failed queries once each.
				int errors = 0;
				for (int i = 0; i < n; i ++) {
					MimePart part = partList.get(i);

					if (batch.isChangeSet(i)) {
						ChangeSet changeSet = batch.getChangeSet(i);
						int m = changeSet.size();

						// Parse the change set topmost level. A multipart response holds one
						// response per change; a failed change set may come back either as a
						// multipart holding a failure response or as a single response.
						HttpHeaders subHeaders = part.getHeaders();
						// changeList stays empty when the change set's response is a single part
						// or was found to contain a failure.
						MimePartList changeList = MimePartList.empty;
						MimePart responsePart;
						boolean skipToNext = false;
						// A multipart change set response is scanned first; a non-2xx inner status
						// means the server reported the failure inside a multipart, so the list is
						// emptied and the last parsed response is reused below.
						if (MimePart.isMultipart(subHeaders)) {
							changeList = MimePart.parseList(part.getHeaders(), part.getContent());
							responsePart = null;

							for (int j = 0; j < changeList.length(); j ++) {
								MimePart contentPart = changeList.get(j);
								responsePart = MimePart.parse(contentPart.getHeaders(), contentPart.getContent());
								int status = SchemaFormat.toInt(NullableString.getValue(responsePart.getHeaders().get("status")));
								String contentType = responsePart.getHeaders().get("Content-Type");

								if (status < 200 || status > 299) {
									if (getServiceOptions().getLogWarnings()) {
										getLogger().warn(CharBuffer.join3("Detected non-standard OData server behaviour (found Content-Type ",
												contentType, " for change set failure response, expected Content-Type application/http)."));
									}
									changeList = MimePartList.empty;
									skipToNext = true;
									break;
								}
							}
						} else {
							// A single application/http response answers for the whole change set,
							// so the count check is skipped whether it succeeded or failed.
							responsePart = MimePart.parse(subHeaders, part.getContent());
							int status = SchemaFormat.toInt(NullableString.getValue(responsePart.getHeaders().get("status")));
							String contentType = responsePart.getHeaders().get("Content-Type");

							if (status >= 200 && status <= 299) {
								if (getServiceOptions().getLogWarnings()) {
									getLogger().warn(CharBuffer.join3("Detected non-standard OData server behaviour (found Content-Type ",
											contentType, " for change set success response, expected Content-Type multipart/mixed)."));
								}
								skipToNext = true;
							} else {
								skipToNext = true;
							}
						}

						// The count check is skipped for a failed change set, because its response
						// count no longer matches its change count, and for a single response,
						// which answers for the whole change set.
						if (changeList.length() != m && !skipToNext) {
							String errorMessage = CharBuffer.join3(CharBuffer.join2("OData Batch Error: change count = ", IntFunction.toString(m)),
									", result count = ", IntFunction.toString(changeList.length()));
							throw errorWithMessage(errorMessage);
						}

						// Evaluate the child parts of a change set.
						for (int j = 0; j < m; j ++) {
							// contentId stays null for the reused single response, which makes the
							// fallback below map it to the current position.
							String contentId = null;

							// When changeList is empty, the single response found above is reused. A
							// non-2xx status is recorded on the first pass through the loop, which
							// then breaks.
							if (!changeList.isEmpty()) {
								MimePart childPart = changeList.get(j);
								responsePart = MimePart.parse(childPart.getHeaders(), childPart.getContent());
								contentId = childPart.getHeaders().get("Content-ID");
							}
							// responsePart is set at this point, either by the scan above or by
							// re-parsing the child part.
							MimePart response = (MimePart) NullableObject.getValue(responsePart);

							// Find status for the part, trace if requested.
							int status = SchemaFormat.toInt(NullableString.getValue(response.getHeaders().get("status")));
							String message = NullableString.getValue(response.getHeaders().get("statusText"));
							// The change set's status is overwritten for each response, so after
							// full success it holds the last response's status.
							changeSet.setStatus(status);
							changeSet.setError(null);
							if (traceFull) {
								getLogger().trace(CharBuffer.join3(CharBuffer.join3(CharBuffer.join2("Batch response part ",
										IntFunction.toString(i + 1)), ": ", IntFunction.toString(status)), " ", message));
							}

							// If a request failed, record the error and stop evaluating this change set.
							if (status < 200 || status > 299) {
								// Create error object from raw error from request.
								HttpRequest rawRequest = new HttpRequest();
								// A detached HttpRequest carries the part's status, status text
								// and body, so errorAfterClosing builds the same exception as for
								// a direct request.
								rawRequest.setStatus(status);
								rawRequest.setStatusText(message);
								rawRequest.setResponseText("");
								rawRequest.setResponseText(response.getContent());
								DataServiceException error = errorAfterClosing(rawRequest);
								changeSet.setError(error);
								++ errors;
								// Only the first failure of a change set is recorded; the
								// remaining responses are not evaluated.
								break;
							}

							// Find the change that this response belongs to.
							int contentNumber = SchemaFormat.toInt(StringDefault.ifNull(contentId, "0"));
							// A missing Content-ID falls back to response order, e.g. the second
							// response maps to change 2; from version 400 this is logged as a
							// warning.
							if (contentNumber == 0) {
								if (getServiceOptions().getLogWarnings() && tmpSelectedVersion >= 400) {
									getLogger().warn("Detected non-standard OData server behaviour (missing Content-ID in change set response); assuming that the response ordering matches the request ordering.");
								}
								contentNumber = j + 1;
							}
							String payload = StringFunction.trim(response.getContent());
							// Content-ID is one-based and the change index zero-based, so
							// Content-ID 3 selects change index 2.
							int index = contentNumber - 1;

							// Populate entity values with results from the specialized
							// MIME part of a change-set for created and updated entities.
							if (changeSet.isEntity(index)) {
								EntityValue entityValue = changeSet.getEntity(index);
								// The change's own options decide whether an empty response was
								// expected.
								boolean noContent = changeSet.getOptions(index).getPreferNoContent();
								EntitySet entitySet = entityValue.getEntitySet();
								EntityType entityType = entityValue.getEntityType();
								DataContext context = entityContext(entitySet);

								// Reset system flags of the entity.
								clearSystemFlags(entityValue, 1);

								// Store values from response to server, if available.
								String entityTag = response.getHeaders().get("ETag");
								// A non-empty payload copies every returned structural property
								// into the entity; navigation values are not merged here, unlike
								// mergeReturnedProperties. The parsed entity tag wins over the
								// ETag header.
								if (payload.length() != 0) {
									EntityValue parsed = getReturnEntity(payload, entitySet);
									entityTag = StringDefault.ifNull(parsed.getEntityTag(), entityTag);
									PropertyList properties = entityType.getStructuralProperties();
									int max = properties.length();
									for (int k = 0; k < max; k ++) {
										Property p = properties.get(k);
										if (parsed.hasDataValue(p)) {
											DataValue val = parsed.getDataValue(p);
											entityValue.setDataValue(p, val);
										}
									}
								} else if (entityValue.isCreated()) {
									// An empty payload after a create or update that asked for
									// content logs a warning once and switches off
									// createReturnsContent or updateReturnsContent.
									if (noContent || !getServiceOptions().getCreateReturnsContent()) {
										// then we do not expect any data
									} else {
										if (getServiceOptions().getLogWarnings()) {
											getLogger().warn(CharBuffer.join4("Response payload is empty for created entity in batch (",
													entitySet.getName(), ").", " As a result, any server-generated properties will not be available to this client."));
										}
										getServiceOptions().setCreateReturnsContent(false);
									}
								} else if (entityValue.isUpdated()) {
									if (noContent || !getServiceOptions().getUpdateReturnsContent()) {
										// then we do not expect any data
									} else {
										if (getServiceOptions().getLogWarnings()) {
											getLogger().warn(CharBuffer.join4("Response payload is empty for updated entity in batch (",
													entitySet.getName(), ").", " As a result, any server-generated properties will not be available to this client."));
										}
										getServiceOptions().setUpdateReturnsContent(false);
									}
								}

								// Set entity ID and location.
								if (entityValue.isCreated() || entityValue.isUpdated()) {
									// Created entities take their ID and Location (a missing
									// Location throws), and created or updated entities take the
									// tag and remember their values as old; deleted entities
									// change nothing here.
									if (entityValue.isCreated()) {
										String location = response.getHeaders().get("OData-EntityId");
										applyNewEntityID(entityValue, location);
										location = response.getHeaders().get("Location");
										parseNewLocation(entityValue, context, location);
									}
									if (entityTag != null) {
										entityValue.setEntityTag(entityTag);
									}
									entityValue.rememberOld();
								}

								// Trace payload.
								if (traceFull && payload.length() != 0) {
									// Traced payloads are re-parsed only for indented printing.
									String meaning;
									if (atomFormat) {
										XmlDocument document = XmlDocument.parse(payload);
										meaning = XmlPretty.printDocument(document);
									} else {
										JsonElement element = JsonElement.parse(payload);
										meaning = JsonPretty.print(element);
									}
									getLogger().trace(CharBuffer.join3(CharBuffer.join3(CharBuffer.join2("Batch response part ",
											IntFunction.toString(i + 1)), ".", IntFunction.toString(contentNumber)), ":\n", meaning));
								}
							}

							// Populate the action result for an action in the change set.
							else if (changeSet.isAction(index)) {
								// The action's result is parsed with the method's return type and
								// entity set.
								DataQuery actionQuery = changeSet.getAction(index);
								EntitySet entitySet = EntitySet.undefined;
								DataType elementType = DataType.unknown;

								// ... find return entity set and property
								// and return type for returned action parameters.
								DataMethodCall methodCall = actionQuery.getMethodCall();
								// An action without a method call here cannot be parsed, so it is
								// reported as a usage error.
								if ( methodCall == null ) throw UsageException.withMessage("Change set with action that has no method call in data query!");

								DataMethod method = methodCall.getMethod();
								elementType = method.getReturnType();
								entitySet = Default_undefined_EntitySet.ifNull(method.getEntitySet());
								DataContext actionContext = entityContext(entitySet);

								// ... read the return value.
								DataValue result;
								// Action responses are parsed as Atom only when their own
								// Content-Type contains application/atom+xml, regardless of the
								// provider's data format.
								String contentType = response.getHeaders().get("Content-Type");
								boolean atom = false;
								if (contentType != null) {
									atom = StringFunction.includes(StringFunction.toLowerCase(contentType), "application/atom+xml");
								}
								if (atom) {
									result = AtomValue.parseDocument(getAtomValue(null, elementType, response.getContent(), HttpHeaders.empty, RequestOptions.none),
											elementType, actionContext);
								} else {
									result = JsonValue.parseDocument(getJsonValue(null, elementType, response.getContent(), HttpHeaders.empty, RequestOptions.none),
											elementType, actionContext);
								}

								// The result is stored on the change set with the part's status.
								changeSet.addActionResult(actionQuery, new QueryResult(actionQuery, result, status));
							}
						}
					} else if (batch.isDataQuery(i)) {
						DataQuery dataQuery = batch.getDataQuery(i);

						// Find status for the part, populate trace.
						MimePart fullPart = MimePart.parse(part.getHeaders(), part.getContent());
						// Only status 200 yields a result; any other status, including other 2xx
						// codes, becomes an error result.
						int status = SchemaFormat.toInt(NullableString.getValue(fullPart.getHeaders().get("status")));
						String message = NullableString.getValue(fullPart.getHeaders().get("statusText"));

						// Create query result for the request.
						if (status == 200) {

							// ... find return entity set and property
							// and return type for returned entities,
							// depending on how query was clarified.
							EntitySet entitySet = EntitySet.undefined;
							// The result type mirrors executeQuery: the method's return type, a
							// property path's type with its bound entity set, or a list for
							// non-singleton queries without a key.
							DataType tableType = DataType.unknown;
							DataMethodCall methodCall = dataQuery.getMethodCall();
							if (methodCall != null) {
								DataMethod method = methodCall.getMethod();
								tableType = method.getReturnType();
								entitySet = Default_undefined_EntitySet.ifNull(method.getEntitySet());
							} else {
								entitySet = dataQuery.getRequiredEntitySet();
								EntityType entityType = entitySet.getEntityType();
								tableType = Any_as_data_DataType.cast(entityType);
								DataPath propertyPath = dataQuery.getPropertyPath();
								String path = propertyPath != null ? propertyPath.toString() : null;

								if (path != null) {
									Property property = entityType.getProperty(path);
									tableType = property.getType();
									entitySet = Default_undefined_EntitySet.ifNull(entitySet.getPathBindings().get(path));
								} else if (!entitySet.isSingleton() && dataQuery.getEntityKey() == null) {
									tableType = DataType.listOf(tableType);
								}
							}
							DataContext context = entityContext(entitySet);

							// ... read the return value.
							DataValue result;
							// Query parts are parsed in the provider's data format from the part's
							// own body, without a network fetch.
							if (atomFormat) {
								result = AtomValue.parseDocument(getAtomValue(null, tableType, fullPart.getContent(), HttpHeaders.empty, RequestOptions.none),
										tableType, context);
							} else {
								result = JsonValue.parseDocument(getJsonValue(null, tableType, fullPart.getContent(), HttpHeaders.empty, RequestOptions.none),
										tableType, context);
							}

							// ... remember the result.
							QueryResult queryResult = new QueryResult(dataQuery, result, status);
							// The result is stored on the batch keyed by its query.
							batch.addQueryResult(dataQuery, queryResult);
							if (traceFull) {
								String meaning;
								if (atomFormat) {
									XmlDocument document = XmlDocument.parse(fullPart.getContent());
									meaning = XmlPretty.printDocument(document);
								} else {
									JsonElement element = JsonElement.parse(fullPart.getContent());
									meaning = JsonPretty.print(element);
								}
								getLogger().trace(CharBuffer.join5(CharBuffer.join3(CharBuffer.join2("Batch response part ",
										IntFunction.toString(i + 1)), ": ", IntFunction.toString(status)), " ", message, "\n", meaning));
							}
						} else {
							// Create error object from raw error from request.
							HttpRequest rawRequest = new HttpRequest();
							rawRequest.setStatus(status);
							rawRequest.setStatusText(message);
							rawRequest.setResponseText(fullPart.getContent());
							// The error becomes part of a failed QueryResult instead of being
							// thrown.
							DataServiceException requestError = errorAfterClosing(rawRequest);
							QueryResult error = new QueryResult(dataQuery, null, status, requestError);
							batch.addQueryResult(dataQuery, error);
							++ errors;
							if (traceFull) {
								getLogger().trace(CharBuffer.join3(CharBuffer.join3(CharBuffer.join2("Batch response part ",
										IntFunction.toString(i + 1)), ": ", IntFunction.toString(status)), " ", message));
							}
						}
					}
				}

				// Log the number of errors for diagnostics.
				if (errors > 0 && svcOptions.getLogErrors()) {
					// Logged only when some part failed, e.g. 5 items with 2 failures reports
					// failure count 2 and success count 3.
					String text = CharBuffer.join3(CharBuffer.join3(CharBuffer.join2("Online request batch: request count = ", IntFunction.toString(parts)),
							", failure count = ", IntFunction.toString(errors)),
							", success count = ", IntFunction.toString(parts - errors));
					getLogger().error(text);
				}
			} catch (Throwable e) {
				// On any failure after sending started, the $n placeholders are cleared and the
				// batch request closed before rethrowing.
				for (int i = 0; i < parts; i ++) {

					// Post-process (remove correlation ID from created entities).
					if (batch.isChangeSet(i)) {
						ChangeSet changeSet = batch.getChangeSet(i);
						int n = changeSet.size();
						for (int j = 0; j < n; j ++) {
							if (changeSet.isEntity(j)) {
								EntityValue entity = changeSet.getEntity(j);
								entity.set_canon(null);
							}
						}
					}

				}
				closeHttpRequest(httpRequest);
				throw e;
			}

			// Clean up for next round.
			for (int i = 0; i < parts; i ++) {

				// Post-process (remove correlation ID from created entities).
				if (batch.isChangeSet(i)) {
					ChangeSet changeSet = batch.getChangeSet(i);
					int n = changeSet.size();
					for (int j = 0; j < n; j ++) {
						if (changeSet.isEntity(j)) {
							EntityValue entity = changeSet.getEntity(j);
							entity.set_canon(null);
						}
					}
				}

			}
			// The batch request is closed only after every part of its response has been read.
			closeHttpRequest(httpRequest);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Extracts cookies from the request response and stores them for use by this thread in future requests.
	 *
	 * @param request http request
	 *
	 */
	private void processResponseCookies(HttpRequest request) {
		// Response cookies are set into the session cookies, so addCookies sends them back on
		// later requests.
		HttpCookies cookies = getHttpCookies();

		StringMap.EntryList pairs = request.getResponseCookies().entries();

		for (int i = 0, count = pairs.length(); i < count; i++) {
			StringMap.Entry pair = pairs.get(i);
			cookies.set(pair.getKey(), pair.getValue());
		}
	}

	/**
	 * Checks http response headers for relevant headers.
	 *
	 * @param request http request
	 */
	private void processResponseHeaders(HttpRequest request) {
		// When a response carries the token header named by requiresToken (only X-CSRF-Token is
		// honoured), its value replaces the session header; this is how the ping in acquireToken
		// delivers the token and how a "Required" marker reaches the session.
		HttpHeaders headers = getHttpHeaders();
		String csrf = getServiceOptions().getRequiresToken();

		if (csrf != null && StringOperator.equal(StringFunction.toLowerCase(csrf), "x-csrf-token")) {
			String value = request.getResponseHeaders().get(csrf);

			if (value != null) {
				headers.set(csrf, value);
			}
		}
	}

	/**
	 * Uses the selected version.
	 */
	public DataContext queryContext() {
		return queryContext(0);
	}

	/**
	 * Returns a query context for the selected version code or provider default.
	 * <p>
	 * @param version	OData version code or zero to select provider default.
	 */
	public DataContext queryContext(int version) {
		DataContext context;
		// Version 0 selects getSelectedVersionCode, any other value is used as given.
		int code = version == 0 ? getSelectedVersionCode() : version;
		boolean allowAlias = getServiceOptions().getSupportsAlias();

		// Always a JSON context, whatever the data format, with alias support and avoidInPaths
		// from the service options.
		context = new JsonContext(this).withVersion(code).allowAlias(allowAlias);
		context.setAvoidInPaths(getServiceOptions().getAvoidInPaths());
		return context;
	}

	/**
	 * Reads an OData metadata document.
	 * @param origin The source of the metadata for debugging purposes.
	 */
	private CsdlDocument readMetadata(String uri, String origin) {
		// Reads a local metadata file; origin is the cache path, or null, that parseMetadata
		// writes the text to.
		return parseMetadata(TextFileReader.readFile(uri), uri, origin);
	}

	/**
	 * Calls rememberOld on the entity and on every entity reachable through navigation properties
	 * that have values, depth first.
	 */
	private void rememberOldRecursively(EntityValue instance) {
		instance.rememberOld();
		PropertyList properties = instance.getEntityType().getNavigationProperties();

		for (int i = 0, count = properties.length(); i < count; i++) {
			Property property = properties.get(i);

			if (instance.hasDataValue(property)) {
				if (property.isCollection()) {
					EntityValueList list = property.getEntityList(instance);

					for (int k = 0, len = list.length(); k < len; k++) {
						rememberOldRecursively(list.get(k));
					}
				} else {
					EntityValue related = property.getNullableEntity(instance);

					if (related != null) {
						rememberOldRecursively(related);
					}
				}
			}
		}
	}

	/**
	 * Loads metadata lazily with empty headers and no options; public operations call it before
	 * resolving entities.
	 */
	private void requiresMetadata() {
		if (!hasMetadata()) {
			loadMetadata(HttpHeaders.empty, RequestOptions.none);
		}
	}

	/**
	 * Returns an absolute edit link.
	 */
	private String resolveEditLink(String server, EntityValue instance, DataContext context) {
		return resolveEditLink(server, instance, context, false);
	}

	private String resolveEditLink(String server, EntityValue instance, DataContext context, boolean relative) {
		String editLink = instance.getEditLink();

		if (editLink == null) {

			// Temporarily disable aliasing to avoid the aliases appearing twice in the path.
			// The alias values are stored to add them to the calculated URL.

			DataValueMap aliases = context.getAliasValues();
			// The context's alias map and bind options are saved and restored around formatting,
			// so the caller's context is unchanged afterward; bit 0x100 is set only for the
			// duration of this call.
			int options = context.getBindOptions();

			context.setAliasValues(null);

			// Temporary flag to ensure alias values are stored when aliasing
			// is disabled, so that they can be appended to the calculated URL.

			context.setBindOptions(context.getBindOptions() | 0x100);

			if (relative) {
				editLink = QueryFormatter.formatCanonicalURL(instance, context);
			} else {
				editLink = CharBuffer.join2(server, QueryFormatter.formatCanonicalURL(instance, context));
			}

			// The alias values collected while formatting the URL.

			DataValueMap added = context.getAliasValues();

			// Reset the context back to aliased processing.

			context.setAliasValues(aliases);
			context.setBindOptions(options);

			// Add the alias values to the calculated URL.

			if (added != null) {
				CharBuffer buffer = new CharBuffer();
				DataValueMap.EntryList pairs = added.entries();

				for (int i = 0, count = pairs.length(); i < count; i++) {
					DataValueMap.Entry pair = pairs.get(i);
					String name = pair.getKey();
					DataValue value = pair.getValue();

					// The first alias starts the query string with ? and later ones use &.
					buffer.add(buffer.getLength() == 0 ? '?' : '&');
					buffer.add('@');
					buffer.append(name);
					buffer.add('=');
					buffer.append(QueryFormatter.formatDataValue(value, context));
				}

				editLink = CharBuffer.join2(editLink, buffer.toString());
			}

		} else if (!relative && !HttpAddress.isAbsolute(editLink)) {
			// A stored relative edit link is made absolute with the given server prefix.
			editLink = CharBuffer.join2(server, editLink);
		}

		return editLink;
	}

	/**
	 * Lets the metadata fill in the entity's entity set and returns it; getMetadata loads metadata
	 * first if needed.
	 */
	private EntitySet resolveEntitySet(EntityValue instance) {
		getMetadata().resolveEntity(instance);
		return instance.getEntitySet();
	}

	/**
	 * Returns an absolute read link.
	 */
	private String resolveReadLink(String server, EntityValue instance, DataContext context) {
		return resolveReadLink(server, instance, context, false);
	}

	/**
	 * Uses the read link, made absolute when needed, and falls back to the edit link when the
	 * entity has no read link.
	 */
	private String resolveReadLink(String server, EntityValue instance, DataContext context, boolean relative) {
		String readLink = instance.getReadLink();

		if (readLink != null) {
			if (!relative && !HttpAddress.isAbsolute(readLink)) {
				readLink = CharBuffer.join2(server, readLink);
			}
		} else {
			readLink = resolveEditLink(server, instance, context, relative);
		}

		return readLink;
	}

	/**
	 * Sends an http request and processes the response.
	 *
	 * @param request The HTTP request to send.
	 * @param headers Request headers to add to the request.
	 */
	private void sendHttpRequest(HttpRequest request, HttpHeaders headers) {
		// Sends a request with session cookies and headers, then processes response cookies and
		// the token header. In a loop it handles a 200 login page (thrown as 401), a 403 with
		// X-CSRF-Token "Required" (token refreshed and request resent once), and 301-307 redirects
		// other than 304 and 305 to a $metadata URL (redirect root updated and request resent).
		// Any exception closes the request; on normal return the request stays open for the
		// caller.
		DataSession session = getCurrentSession();
		// A request left open on this session by an earlier call, such as an unclosed stream, is
		// closed with a warning naming the function recorded with setCurrentFunction.
		HttpRequest previous = session.mustCloseRequest();

		if (previous != null) {
			String name = session.getCurrentFunction();
			Logger logger = getLogger();

			logger.warn(CharBuffer.join5(
				"The previous request for this session/thread was not closed. Closing it now. ",
				"This situation suggests improper use of requests and/or response streams by the application. ",
				"To avoid this warning in future, ensure that all requests and streams are closed",
				name != null ? CharBuffer.join3(" (e.g. the stream returned by DataService.", name, ")") :
				" (there might be a bug in the OData framework)", "."));

			closeHttpRequest(previous);
		}

		ServiceOptions serviceOptions = getServiceOptions();
		HttpHandler handler = getNetworkOptions().getHttpHandler();
		boolean trace = getTraceRequests();

		// The request becomes the session's current request, and the function name is cleared so
		// only stream-returning callers set it afterward.
		session.setCurrentRequest(request);
		session.setCurrentFunction(null);

		try {
			int count = 0;

			// i counts attempts of every kind; count counts token refreshes.
			for (int i = 1; true; i++) {
				// Cookies and headers are added again on every attempt, so a refreshed token or
				// new cookies reach the resend.
				addHttpCookies(request);
				addHttpHeaders(request, headers);

				// Type-2 handlers are attached and the request sends itself; other handlers send
				// it, after which the request is marked active, which closeHttpRequest checks.
				if (handler != null) {
					if (handler.getType() == 2) {
						// Delegate sending the request.
						request.setHandler(handler);
						request.send();
					} else {
						// Ask handler to send, then mark the request as active.
						handler.send(request);
						request.setActive(true);
					}
				} else {
					request.send();
				}

				processResponseCookies(request);
				processResponseHeaders(request);

				int status = request.getStatus();

				// A 200 carrying the login header with a login-request value is a login page
				// rather than data, so it is reported as status 401.
				if (status == 200) {
					String value = request.getResponseHeader("com.sap.cloud.security.login");

					if (value != null && StringFunction.includes(StringFunction.toLowerCase(value), "login-request")) {
						String text = "The server responded with an SAP Cloud Security Login Request (status 200 with a custom login page)."
								+ " No handler/interceptor has been registered with the DataService to handle this case, so the response status has been changed to 401.";
						throw errorWithStatus(401, text);
					}
				}

				// With checkVersion on, a 2xx response must echo the version sent in the request's
				// version header, e.g. OData-Version 4.0 sent and 4.0 received. The header of the
				// other protocol generation is accepted as a fallback source, parameters after ";"
				// are ignored, and a missing header or mismatch throws.
				if (serviceOptions.getCheckVersion() && status >= 200 && status <= 299) {
					String message = " This error can be disabled by setting serviceOptions.checkVersion = false."
							+ " But first, the provider URL should be checked in case this client is accidentally communicating with the wrong service version.";
					String requestHeader = getSelectedVersionCode() >= 400
							? "OData-Version" : "DataServiceVersion";
					String responseHeader = getSelectedVersionCode() >= 400 ?
							"DataServiceVersion" : "OData-Version";
					String expected = request.getRequestHeader(requestHeader);

					if (expected != null) {
						String actual = request.getResponseHeader(requestHeader);

						if (actual == null) {
							// Fall back to the header of the other protocol version.
							actual = request.getResponseHeader(responseHeader);

							if (actual == null) {
								responseHeader = requestHeader;
							}
						} else {
							responseHeader = requestHeader;
						}

						// For example a received value of "4.0;foo" compares as "4.0".
						String found = StringFunction.trim(StringFunction.beforeFirst(StringDefault.emptyIfNull(actual), ";"));

						if (StringOperator.notEqual(found, expected)) {
							if (actual == null) {
								String text = CharBuffer.join6("Expected response with ", requestHeader, " ",
										expected, ", header not found!", message);
								throw DataServiceException.withMessage(text);
							} else {
								String error;

								// A 1.0 response gets an extra note, plus a hint to correct the
								// server when 2.0 or 3.0 was expected.
								if (StringOperator.equal(found, "1.0")) {
									message = CharBuffer.join2(message,
											" Also please note: this OData client framework does not support parsing of OData 1.0 responses.");
									if (StringOperator.equal(expected, "2.0") || StringOperator.equal(expected, "3.0")) {
										message = CharBuffer.join4(message,
												" It might be necessary to have the server fixed to correctly return OData ",
												expected, " responses.");
									}
								}
								error = CharBuffer.join5("Expected response with ", requestHeader, " ",
										expected, ", found ");
								error = CharBuffer.join2(error, CharBuffer.join5(responseHeader, " ", found, ".", message));
								throw DataServiceException.withMessage(error);
							}
						}
					}
				}

				// The "Required" check ignores case; the first time, the request is closed, a
				// token fetched through acquireToken and the same method and URL reopened; a
				// second such response throws.
				if (status == 403 && StringFunction.equalsIgnoreCase(
						StringDefault.emptyIfNull(request.getResponseHeader("X-CSRF-Token")), "required")) {

					if (count == 1) {
						throw errorWithMessage("Failed to fetch a valid CSRF token.");
					}

					closeHttpRequest(request);
					acquireToken();
					request.open(request.getMethod(), request.getUrl());
					count++;
				} else {
					// Statuses outside 301-307, plus 304 and 305, end the loop and leave the
					// response to the caller.
					if (status < 301 || status > 307 || status == 304 || status == 305) {
						return;  // Not a redirect, the caller handles the response.
					}

					String location = request.getResponseHeader("Location");

					// A redirect without a Location cannot be followed.
					if (location == null) {
						throw errorWithMessage(CharBuffer.join2(
								CharBuffer.join2("Missing redirect location for response with status ",
										IntFunction.toString(status)), "."));
					}

					if (trace) {
						getLogger().trace(CharBuffer.join2("Redirect: ", location));
					}

					// The loop throws when the fifth attempt is again a redirect, so at most four
					// redirects are followed.
					if (i == 5) {
						throw errorWithMessage(CharBuffer.join2("Possible redirect loop: ", location));
					}

					// Only redirects to a URL ending in /$metadata are followed.
					if (!StringFunction.endsWith(location, "/$metadata")) {
						throw errorWithMessage(CharBuffer.join2(
								"Cannot handle redirect as it is not for service metadata: ", location));
					}

					// Strip "$metadata", keeping the trailing slash.
					String path = StringFunction.substring(location, 0, location.length() - 9);

					if (HttpAddress.isRelative(location)) {
						HttpAddress url = HttpAddress.parse(getServiceRoot());

						url.setPath(path);
						url.setQuery(null);
						url.setFragment(null);
						_redirect = url.toString();
						url.setPath(location);
						location = url.toString();
					} else {
						_redirect = path;
					}

					// The request is reopened with the same method at the new location and sent
					// again on the next pass.
					closeHttpRequest(request);
					request.open(request.getMethod(), location);
				}
			}
		} catch (RuntimeException e) {
			closeHttpRequest(request);
			throw e;
		}
	}

	/**
	 * Credentials are stored per session and applied by getHttpRequest to every new request.
	 */
	void setCredentials(LoginCredentials login) {
		getCurrentSession().setLoginCredentials(login);
	}

	private void setCurrentSession(DataSession session) {
		set_currentSession(session);
	}

	void setDataTables(EntitySetMap values) {
		dataTables_ = values;
	}

	void setDebugAtomParseTime(long value) {
		debugAtomParseTime_ = value;
	}

	void setDebugAtomValueTime(long value) {
		debugAtomValueTime_ = value;
	}

	void setDebugJsonParseTime(long value) {
		debugJsonParseTime_ = value;
	}

	void setDebugJsonValueTime(long value) {
		debugJsonValueTime_ = value;
	}

	private void setLogger(Logger value) {
		logger_ = value;
	}

	/**
	 * Installs a CSDL document: checks its version, moves ownership to this provider from the
	 * previous document when one is marked loaded, keeps its original text and takes its version
	 * code as the default data version.
	 */
	@Override
	public void setMetadata(CsdlDocument document) {
		ProxyInternal.checkVersion(document);

		if (hasMetadata()) {
			getMetadata().removeOwner(this);
		}

		document.addOwner(this);
		set_metadata(document);
		_metadataText = document.getOriginalText();
		_hasMetadata = true;
		// From now on getSelectedVersionCode returns this version unless the service options set
		// one.
		_dataVersion = document.getVersionCode();
	}

	/**
	 * Adds the next-link information to a deferred collection.
	 * @param value Deferred collection.
	 * @param next The next-link.
	 */
	private void setNextLink(DataValue value, String next) {
		// Only the three list kinds carry next links; other values are left untouched.
		if (value instanceof DataValueList) {
			((DataValueList)value).setNextLink(next);
		} else if (value instanceof ComplexValueList) {
			((ComplexValueList)value).setNextLink(next);
		} else if (value instanceof EntityValueList) {
			((EntityValueList)value).setNextLink(next);
		}
	}

	/**
	 * Writes the selected version as text from DataVersion.asText into OData-Version and
	 * OData-MaxVersion for codes from 400, or into DataServiceVersion and MaxDataServiceVersion
	 * below that; both headers of the pair get the same value.
	 */
	private void setODataVersion(HttpRequest request) {
		String value = DataVersion.asText(getSelectedVersionCode());

		if (getSelectedVersionCode() >= 400) {
			request.setRequestHeader("OData-Version", value);
			request.setRequestHeader("OData-MaxVersion", value);
		} else {
			request.setRequestHeader("DataServiceVersion", value);
			request.setRequestHeader("MaxDataServiceVersion", value);
		}
	}

	public void setPrettyTracing(boolean value) {
		synchronized (this) {
			prettyTracing_ = value;
		}
	}

	/**
	 * Normalizes to exactly one trailing slash and drops any redirect root found for the previous
	 * location.
	 */
	public void setServiceRoot(String location) {
		location = StringFunction.removeSuffix(location, "/");
		_location = CharBuffer.join2(location, "/");
		_redirect = null;
	}

	public void setTraceRequests(boolean value) {
		synchronized (this) {
			traceRequests_ = value;
		}
	}

	public void setTraceWithData(boolean value) {
		synchronized (this) {
			traceWithData_ = value;
		}
	}

	private void set_currentSession(DataSession session) {
		_currentSession_ = session;
	}

	/**
	 * Values are stored boxed as LongValue in the thread local for the calling thread only.
	 */
	private void set_fetchGzip(long value) {
		_fetchGzip_.set(LongValue.of(value));
	}

	private void set_fetchSize(long value) {
		_fetchSize_.set(LongValue.of(value));
	}

	private void set_fetchTime(long value) {
		_fetchTime_.set(LongValue.of(value));
	}

	/**
	 * Written under the same lock that get_metadata reads with.
	 */
	private void set_metadata(CsdlDocument value) {
		synchronized (this) {
			_metadata_ = value;
		}
	}

	private void set_offlineMetadataLoadTime(DataMetric value) {
		_offlineMetadataLoadTime_ = value;
	}

	private void set_onlineMetadataFetchGzip(DataMetric value) {
		_onlineMetadataFetchGzip_ = value;
	}

	private void set_onlineMetadataFetchSize(DataMetric value) {
		_onlineMetadataFetchSize_ = value;
	}

	private void set_onlineMetadataFetchTime(DataMetric value) {
		_onlineMetadataFetchTime_ = value;
	}

	private void set_onlineMetadataLoadTime(DataMetric value) {
		_onlineMetadataLoadTime_ = value;
	}

	private void set_onlineMetadataParseTime(DataMetric value) {
		_onlineMetadataParseTime_ = value;
	}

	private void set_pingServerTime(DataMetric value) {
		_pingServerTime_ = value;
	}

	@Override
	public void unloadMetadata() {
		// Only clears the loaded flag; the next requiresMetadata fetches and installs metadata
		// again.
		synchronized (this) {
			_hasMetadata = false;
		}
	}

	/**
	 * Logging.
	 */
	private Logger logger_;
	/**
	 * Whether to use indented formatting for requests and responses.
	 */
	private boolean prettyTracing_ = false;
	/**
	 * Whether to trace requests and responses.
	 * <p>
	 * Allows tracing to be switched on and off during execution.
	 */
	private boolean traceRequests_ = false;
	/**
	 * Whether request tracing includes data.
	 *<p>
	 * Allows request tracing with data to be switched on and off during execution.
	 */
	private boolean traceWithData_ = false;

	/**
	 * Tables for data access.
	 */
	private EntitySetMap dataTables_ = new EntitySetMap();
	/**
	 * Online metric for last metadata fetch % gzip.
	 */
	private DataMetric _onlineMetadataFetchGzip_;
	/**
	 * Online metric for last metadata fetch size.
	 */
	private DataMetric _onlineMetadataFetchSize_;
	/**
	 * Online metric for last metadata fetch time.
	 */
	private DataMetric _onlineMetadataFetchTime_;
	/**
	 * Online metric for last metadata load time.
	 */
	private DataMetric _onlineMetadataLoadTime_;
	/**
	 * Online metric for last metadata parse time.
	 */
	private DataMetric _onlineMetadataParseTime_;
	/**
	 * Offline metric for last metadata load time.
	 */
	private DataMetric _offlineMetadataLoadTime_;
	/**
	 * Online metric for last server ping time.
	 */
	private DataMetric _pingServerTime_;
	/**
	 * The current session.
	 */
	private DataSession _currentSession_;
	/**
	 * The parsed metadata.
	 */
	private CsdlDocument _metadata_;
	/**
	 * The original text of the metadata.
	 */
	private String _metadataText;
	/**
	 * Stores % gzip of last fetch retrieved.
	 */
	private com.sap.cloud.mobile.odata.core.ThreadLocal _fetchGzip_ = new com.sap.cloud.mobile.odata.core.ThreadLocal();
	/**
	 * Stores size of last fetch retrieved.
	 */
	private com.sap.cloud.mobile.odata.core.ThreadLocal _fetchSize_ = new com.sap.cloud.mobile.odata.core.ThreadLocal();
	/**
	 * Stores time of last fetch retrieved.
	 */
	private com.sap.cloud.mobile.odata.core.ThreadLocal _fetchTime_ = new com.sap.cloud.mobile.odata.core.ThreadLocal();
	/**
	 * Whether metadata has been loaded.
	 */
	private boolean _hasMetadata = false;
	/**
	 * The base service location.
	 */
	private String _location = "";
	/**
	 * The service root found by following a metadata redirect.
	 */
	private String _redirect;
	/**
	 * Version of the incoming data.
	 */
	private int _dataVersion = 0;

/**
 * Signifies debugging execution time in ATOM parsing.
 */
private long debugAtomParseTime_ = 0L;
/**
 * Signifies debugging execution time in ATOM value storing.
 */
private long debugAtomValueTime_ = 0L;
/**
 * Signifies debugging execution time in JSON parsing.
 */
private long debugJsonParseTime_ = 0L;
/**
 * Signifies debugging execution time in JSON value storing.
 */
private long debugJsonValueTime_ = 0L;

    // Whether the service options select the ATOM data format.
    private boolean useAtomFormat() {
        return getServiceOptions().getDataFormat() == 1;
    }

    // Content type for entity payloads, based on data format and OData version.
    private String useContentType() {
        // Version code 300 alone uses verbose JSON; every other JSON version uses plain
        // application/json.
        return useAtomFormat() ? "application/atom+xml"
             : (getSelectedVersionCode() == 300 ? "application/json;odata=verbose" : "application/json");
    }

    // Content type for link payloads, based on data format and OData version.
    private String useContentTypeForLink() {
        // Links use plain application/xml in Atom mode, not the Atom media type.
        return useAtomFormat() ? "application/xml"
             : (getSelectedVersionCode() == 300 ? "application/json;odata=verbose" : "application/json");
    }

    /**
     * Sends an entity's changes, choosing PUT, MERGE or PATCH and, where needed, tunneling or a
     * batch. An entity without changed properties is skipped with a console warning unless
     * sendEmptyUpdate is set.
     */
    @Override
    public void updateEntity(EntityValue entity, HttpHeaders reqHeader, RequestOptions reqOptions) {
        Ignore.valueOf_any(reqOptions);
        if (!entity.hasChangedPropertiesForUpdate() && !reqOptions.getSendEmptyUpdate()) {
            DebugConsole.warn(CharBuffer.join3("Skipped update for unchanged ",
                    entity.getEntityType().getQualifiedName(), "."));
            return;
        }
        // Metadata and entity set are needed for the URL and payload, and the token for the write.
        requiresMetadata();
        EntitySet target = resolveEntitySet(entity);
        acquireToken();
        int versionCode = getSelectedVersionCode();
        ServiceOptions serviceOptions = getServiceOptions();
        NetworkOptions networkOptions = getNetworkOptions();

        // Use PUT for replacement or when PATCH is unsupported; otherwise MERGE
        // (up to version 3.0) or PATCH.
        String requestMethod = "MERGE";
        if (!serviceOptions.getSupportsPatch() || reqOptions.getUpdateMode() == UpdateMode.REPLACE) {
            requestMethod = "PUT";
        } else if (versionCode <= 300) {
            requestMethod = "MERGE";
        } else {
            requestMethod = "PATCH";
        }

        // Check if request method must be tunneled for current network.
        boolean doTunnel = false;
        // MERGE is always tunneled, PATCH is also tunneled when no HTTP handler is configured, and
        // other methods only when listed among the tunneled methods.
        if (StringOperator.equal(requestMethod, "MERGE")) { doTunnel = true; }
        else if (networkOptions.getTunneledMethods().includes(requestMethod)) { doTunnel = true; }
        if (!doTunnel && StringOperator.equal(requestMethod, "PATCH")) {
            if (networkOptions.getHttpHandler() == null) { doTunnel = true; }
        }
        // Version codes up to 300 always allow tunneling, so batch rerouting only happens from 400
        // on; for example a tunneled PATCH at 400 with batch supported and tunneling disallowed
        // goes through applyChanges.
        boolean allowTunneling = networkOptions.getAllowTunneling() || versionCode <= 300;

        // Reroute through a batch request if tunneling is needed but not allowed.
        if (doTunnel && serviceOptions.getSupportsBatch() && !allowTunneling) {
            ChangeSet updateSet = new ChangeSet();
            updateSet.updateEntity(entity, reqHeader, reqOptions);
            applyChanges(updateSet);
            return;
        }

        // Prepare for update request.
        boolean useAtom = serviceOptions.getDataFormat() == 1;
        // The context expects the target entity set and is in request mode for formatting.
        DataContext context = this.entityContext(target).inRequest();

        // Method named in the tunneling header.
        String usedMethod = requestMethod;

        // For methods other than PUT, add bind option 2.
        if (StringOperator.notEqual(usedMethod, "PUT")) {
            // Bit 2 is added for every method except PUT, and bit 0x40 below when the service
            // requires type information; both must be set before the payload is formatted.
            context.setBindOptions(context.getBindOptions() | 2);
        }

        // Add bind option 0x40 if the service requires type information.
        if (serviceOptions.getRequiresType()) {
            context.setBindOptions(context.getBindOptions() | 0x40);
        }

        // The update goes to the edit link, or to the canonical URL when the entity has none.
        String posTarget = resolveEditLink(currentServiceRoot(), entity, context);
        HttpRequest request;

        // A tunneled update is a POST whose tunneling header names the real method; at version 300
        // it is always named MERGE.
        if (doTunnel) {
            request = getHttpRequest("POST", posTarget, reqOptions);

            // Version 3.0 tunnels the update as MERGE.
            if (versionCode == 300) {
                usedMethod = "MERGE";
            }
            request.setRequestHeader(networkOptions.getTunnelingHeader(), usedMethod);

        } else {
            request = getHttpRequest(usedMethod, posTarget, reqOptions);
        }
        HttpRequest payload = (HttpRequest) NullableObject.getValue(request);

        // The payload is formatted in the provider's data format with the bind options set above.
        String text;
        if ((useAtom)) {
            text = ObjectFunction.toString(AtomValue.entryDocument(entity, context));
        } else {
            text = NullableObject.toString(JsonValue.fromEntityValue(entity, context));
        }

        // Time the request.
        String mediaType = useContentType();
        long timeBegin, timeDelta;

        timeBegin = SystemClock.microTime();
        try {
            payload.setRequestHeader("Content-Type", mediaType);
            payload.setRequestHeader("Accept", mediaType);

            // The entity tag goes into If-Match, so the server can refuse updates to stale data.
            String etag = entity.getEntityTag();
            if (etag != null) {
                payload.setRequestHeader("If-Match", etag);
            }

            // Prefer follows the same version rules as createEntity.
            boolean noReturn = reqOptions.getPreferNoContent();
            String prefer;
            if (versionCode >= 400) {
                prefer = noReturn ? "return=minimal" : "return=representation";
            } else {
                prefer = noReturn ? "return-no-content" : "return-content";
            }

            payload.setRequestHeader("Prefer", prefer);

            // Notice the presence of OData version header.
            setODataVersion(payload);

            // Upload the constructed payload.
            payload.setRequestText(text);
            sendHttpRequest(payload, reqHeader);

            // Any non-2xx status closes the request and throws; the finally block still records
            // the time.
            int status = payload.getStatus();
            if (status < 200 || status > 299) {
                throw errorAfterClosing(payload);
            }

            // Clear out previous changes.
            clearBindings(entity);

            String content = payload.getResponseText();
            if (content.length() != 0) {
                // Copy changes from response into the given entity object.
                EntityValue shallow = getReturnEntity(content, target);
                // Server values are merged into the entity; the parsed tag wins and the ETag
                // header is used only when the parsed entity has none.
                mergeReturnedProperties(entity, shallow);
                if (shallow.getEntityTag() == null) {
                    String tag = payload.getResponseHeader("ETag");
                    if (tag != null) {
                        entity.setEntityTag(tag);
                    }
                }
            }
            else {
                // With an empty body the ETag header is the only tag source.
                String etag2 = payload.getResponseHeader("ETag");
                if (etag2 != null) {
                    entity.setEntityTag(etag2);
                }
                // If content was expected but not returned, warn the client that
                // server-generated properties may not be available.
                if (!noReturn && getServiceOptions().getUpdateReturnsContent()) {
                    // An empty body after content was asked for warns once and switches off
                    // updateReturnsContent.
                    if (getServiceOptions().getLogWarnings()) {
                        getLogger().warn(CharBuffer.join4("Response payload is empty for updated entity (", target.getName(), ").",
                            " As a result, any server-generated properties will not be available to this client."));
                    }
                    // To avoid filling up the log with repetitions of this warning we now
                    // disable the "updateReturnsContent" flag in this provider.
                    getServiceOptions().setUpdateReturnsContent(false);
                }
            }

            // Final state: updated, and the current values of the whole navigation tree are
            // remembered as old.
            entity.setNew(false);
            entity.setCreated(false);
            entity.setUpdated(true);
            entity.setDeleted(false);
            rememberOldRecursively(entity);
        }
        finally {
            // The request is closed and the time recorded on every exit.
            closeHttpRequest(payload);
            timeDelta = SystemClock.microTime() - timeBegin;
            target.getMetrics().getOnlineUpdateEntityTime().add(timeDelta);
        }
    }

    @Override
    public void updateLink(EntityValue source, Property navProp, EntityValue target, HttpHeaders reqHeader, RequestOptions reqOptions) {
        Ignore.valueOf_any(reqOptions);
        requiresMetadata();

        DataType propType = navProp.getDataType();
        if (propType.isList()) {
            throw UsageException.withMessage(CharBuffer.join5("The updateLink function cannot be used with one-to-many or many-to-many relationship '",
                    navProp.getName(), "' in entity type '", source.getEntityType().getName(), "'."));
        }

        EntitySet start = resolveEntitySet(source);
        acquireToken();

        ServiceOptions serviceOptions = getServiceOptions();
        NetworkOptions networkOptions = getNetworkOptions();

        final String method = "PUT";

        // Reroute PUT through a batch request if network requires it.
        boolean tunnelRequests = networkOptions.getTunneledMethods().includes(method);
        // Rerouting to batch follows the same rule as deleteEntity: PUT tunneled, batch supported,
        // tunneling disallowed.
        if (tunnelRequests && serviceOptions.getSupportsBatch() && !networkOptions.getAllowTunneling()) {
            ChangeSet updateSet = new ChangeSet();
            updateSet.updateLink(source, navProp, target, reqHeader, reqOptions);
            applyChanges(updateSet);
            return;
        }

        boolean useAtom = useAtomFormat();
        String named = StringFunction.percentEncode(navProp.getName());
        // A JSON context supplies version and edit link; only the payload switches to Atom.
        DataContext context = new JsonContext(this).withExpected(start).inRequest();
        String posTarget = CharBuffer.join5(resolveEditLink(
            currentServiceRoot(), source, context), context.getVersionCode() < 400 ? "/$links" : "", "/",
            named, context.getVersionCode() >= 400 ? "/$ref" : "");

        HttpRequest request;
        // A tunneled PUT is a POST whose tunneling header names PUT.
        if (tunnelRequests) {
            request = getHttpRequest("POST", posTarget, reqOptions);
            request.setRequestHeader(networkOptions.getTunnelingHeader(), method);
        } else {
            request = getHttpRequest(method, posTarget, reqOptions);
        }
        HttpRequest payload = (HttpRequest) NullableObject.getValue(request);

        payload.setRequestHeader("Content-Type", useContentTypeForLink());

        // Notice the presence of OData version header.
        setODataVersion(payload);

        String text;
        if (useAtom) {
            text = AtomValue.formatLink(target, context).toString();
        }
        else {
            text = JsonValue.formatLink(target, context).toString();
        }
        payload.setRequestText(text);
        long timeBegin, timeDelta;

        // Time the request.
        timeBegin = SystemClock.microTime();
        try {
            // No ETag required. Issue the request.
            sendHttpRequest(payload, reqHeader);

            // No If-Match is sent for links; checkAndClose closes the request in both outcomes.
            checkAndClose(payload);
        }
        finally {
            timeDelta = SystemClock.microTime() - timeBegin;
            start.getMetrics().getOnlineUpdateLinkTime().add(timeDelta);

            // A per-property metric records the same time as the entity set metric.
            DataMetric timeTaken = DataMetric.updateLinkTime(
                    CharBuffer.join6("online:", getServiceName(), ".", start.getQualifiedName(), "/", navProp.getName()));
            timeTaken.add(timeDelta);
        }
    }


    /**
     * Uploads content to the entity's media stream through uploadStream.
     */
    @Override
    public void uploadMedia(EntityValue source, StreamBase content, HttpHeaders reqHeader, RequestOptions reqOptions) {
        uploadStream(source, source.getMediaStream(), content, reqHeader, reqOptions);
    }

    /**
     * Replaces a stream's content by PUT, or a tunneled POST, to its edit link or value path.
     * Batch is never used; a warning is logged when deleteEntity's rule would have chosen it. The
     * content's entity tag, else the stream's, goes into If-Match, and the response ETag and
     * resolved media type are stored on both the link and the content.
     */
    @Override
    public void uploadStream(EntityValue source, StreamLink stream, StreamBase content, HttpHeaders reqHeader, RequestOptions reqOptions) {
        Ignore.valueOf_any(reqOptions);
        requiresMetadata();
        acquireToken();
        Ignore.valueOf_any(resolveEntitySet(source));

        PathResolver.resolvePaths(getMetadata(), queryContext(), source);

        EntityType sourceType = source.getEntityType();

        ServiceOptions serviceOptions = getServiceOptions();
        NetworkOptions networkOptions = getNetworkOptions();
        final String method = "PUT";

        // Batch uploads are unsupported, so warn and tunnel instead.
        boolean tunnelRequests = networkOptions.getTunneledMethods().includes(method);
        if (tunnelRequests && serviceOptions.getSupportsBatch() && !networkOptions.getAllowTunneling()) {
            getLogger().warn(CharBuffer.join3("Stream uploading via batch requests is not yet supported; will try ",
                    networkOptions.getTunnelingHeader(), " tunneling."));
        }

        // The URL comes from the edit link, falling back to the value path, appended to the
        // current root.
        String posTarget = stream.getEditLink();
        if (posTarget == null) { posTarget = stream.getValuePath(); }
        if (posTarget == null) { throw errorWithMessage("uploadStream: no edit link!"); }
        posTarget = CharBuffer.join2(currentServiceRoot(), NullableString.getValue(posTarget));

        HttpRequest request;
        if (tunnelRequests) {
            request = getHttpRequest("POST", posTarget, reqOptions);
            request.setRequestHeader(networkOptions.getTunnelingHeader(), method);
        } else {
            request = getHttpRequest(method, posTarget, reqOptions);
        }
        HttpRequest payload = (HttpRequest) NullableObject.getValue(request);

        DataMetric timeTaken;
        // Time goes to the media upload metric only for the media property of a media entity,
        // otherwise to the stream upload metric.
        if (sourceType.isMedia() && stream.getStreamProperty() == sourceType.getMediaProperty()) {
            timeTaken = DataMetric.uploadMediaTime(CharBuffer.join4(
                "online:", getServiceName(), "/", stream.metricBaseName()));
        } else {
            timeTaken = DataMetric.uploadStreamTime(CharBuffer.join4(
                "online:", getServiceName(), "/", stream.metricBaseName()));
        }

        // Time the request.
        long timeBegin, timeDelta;
        timeBegin = SystemClock.microTime();

        try {
            String etag = content.getEntityTag();
            if (etag == null) {
                etag = stream.getEntityTag();
            }
            if (etag != null) {
                payload.setRequestHeader("If-Match", etag);
            }

            String mediaType;
            // Media type precedence is the content's type, then the stream link's, then a default
            // for bytes or characters; other stream types are rejected.
            if (content instanceof ByteStream) {
                ByteStream plain = (ByteStream) content; // checked
                mediaType = StringDefault.ifNull(plain.getMediaType(), StringDefault.ifNull(stream.getMediaType(), "application/binary"));
                payload.setRequestBytes(plain);
            } else if (content instanceof CharStream) {
                CharStream plain = (CharStream) content; // checked
                mediaType = StringDefault.ifNull(plain.getMediaType(), StringDefault.ifNull(stream.getMediaType(), "text/plain;charset=utf-8"));
                payload.setRequestChars(plain);
            } else {
                throw errorWithMessage(
                        "The content stream passed to DataService.uploadStream must have type ByteStream or CharStream.");
            }

            payload.setStreamRequest(getNetworkOptions().getStreamUploads());
            payload.setRequestHeader("Content-Type", mediaType);

            // Notice the presence of OData version header.
            setODataVersion(payload);

            // Upload the content stream.
            sendHttpRequest(payload, reqHeader);

            // The content is closed right after sending, before the status is checked.
            content.close();

            int status = payload.getStatus();
            if (status < 200 || status > 299) {
                throw errorAfterClosing(payload);
            }

            // A missing ETag header leaves both tags null.
            String tag = payload.getResponseHeader("ETag");
            stream.setEntityTag(tag);
            stream.setMediaType(mediaType);

            content.setEntityTag(tag);
            content.setMediaType(mediaType);
        }
        finally {
            closeHttpRequest(payload);
            timeDelta = SystemClock.microTime() - timeBegin;
            timeTaken.add(timeDelta);
        }
    }

    /**
     * Builds the close action installed on delta streams, holding this provider and the open
     * request.
     */
    private static CloseRequest _new1(OnlineODataProvider provider, HttpRequest request) {
        CloseRequest closeRequest = new CloseRequest();
        closeRequest.setDataService(provider);
        closeRequest.setHttpRequest(request);
        return closeRequest;
    }

    /**
     * Builds the wrapper returned by downloadStream, handing it the provider, metric, open
     * request, media type, start time, inner stream and entity tag.
     */
    private static GetByteStream _new2(OnlineODataProvider provider, DataMetric timeTaken, HttpRequest request, String mediaType,
            long startTime, ByteStream innerStream, String entityTag) {
        GetByteStream result = new GetByteStream();
        result.setDataService(provider);
        result.setTimeTaken(timeTaken);
        result.setHttpRequest(request);
        result.setMediaType(mediaType);
        result.setStartTime(startTime);
        result.setInnerStream(innerStream);
        result.setEntityTag(entityTag);
        return result;
    }

    /**
     * Builds an ErrorResponse for JSON errors, which may carry a target.
     */
    private static ErrorResponse _new3(String code, String language, String message, String target) {
        ErrorResponse response = new ErrorResponse();
        response.setCode(code);
        response.setLanguage(language);
        response.setMessage(message);
        response.setTarget(target);
        return response;
    }

    /**
     * Builds an ErrorResponse without a target; XML error handling sets the target afterward when
     * present.
     */
    private static ErrorResponse _new4(String code, String language, String message) {
        ErrorResponse response = new ErrorResponse();
        response.setCode(code);
        response.setLanguage(language);
        response.setMessage(message);
        return response;
    }

    /**
     * Builds the wrapper returned by getCharStream, with the time, byte and gzip metrics and the
     * open request.
     */
    private static GetCharStream _new5(OnlineODataProvider provider, DataMetric timeTaken, DataMetric bytesRead,
            HttpRequest request, long startTime, CharStream innerStream, DataMetric gzipBytes) {
        GetCharStream result = new GetCharStream();
        result.setDataService(provider);
        result.setTimeTaken(timeTaken);
        result.setBytesRead(bytesRead);
        result.setHttpRequest(request);
        result.setStartTime(startTime);
        result.setInnerStream(innerStream);
        result.setGzipBytes(gzipBytes);
        return result;
    }

    /**
     * Default CSDL fetcher bound to this provider, used when the service options supply none.
     */
    private static GetMetadata _new6(OnlineODataProvider provider) {
        GetMetadata metadata = new GetMetadata();
        metadata.setProvider(provider);
        return metadata;
    }

    /**
     * Builds a CSDL parser configured from the service options, tracing flag and service name.
     */
    private static CsdlParser _new7(XmlElementList includeElements, CsdlFetcher fetcher, DataSchemaList includeSchemas,
            boolean traceRequests, String serviceName, int csdlOptions) {
        CsdlParser parser = new CsdlParser();
        parser.setIncludeElements(includeElements);
        parser.setCsdlFetcher(fetcher);
        parser.setIncludeSchemas(includeSchemas);
        parser.setTraceRequests(traceRequests);
        parser.setServiceName(serviceName);
        parser.setCsdlOptions(csdlOptions);
        return parser;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable, checked or not,
        // propagates unchanged.
        throw (T) thrown;
    }

}
