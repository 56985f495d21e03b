package com.sap.cloud.mobile.odata;
import com.sap.cloud.mobile.odata.atom.AtomValue;
import com.sap.cloud.mobile.odata.core.CharBuffer;
import com.sap.cloud.mobile.odata.core.Function1;
import com.sap.cloud.mobile.odata.core.Ignore;
import com.sap.cloud.mobile.odata.core.InstanceLogger;
import com.sap.cloud.mobile.odata.core.Logger;
import com.sap.cloud.mobile.odata.core.LoggerFactory;
import com.sap.cloud.mobile.odata.core.NullableObject;
import com.sap.cloud.mobile.odata.core.ObjectFunction;
import com.sap.cloud.mobile.odata.core.StringDefault;
import com.sap.cloud.mobile.odata.core.StringFunction;
import com.sap.cloud.mobile.odata.core.StringOperator;
import com.sap.cloud.mobile.odata.core.SystemClock;
import com.sap.cloud.mobile.odata.csdl.CsdlDocument;
import com.sap.cloud.mobile.odata.http.HttpHandler;
import com.sap.cloud.mobile.odata.http.HttpHeaders;
import com.sap.cloud.mobile.odata.http.HttpRequest;
import com.sap.cloud.mobile.odata.http.OKHttpHandler;
import com.sap.cloud.mobile.odata.json.JsonValue;

import okhttp3.OkHttpClient;

public class OnlineODataProvider implements DataServiceProvider {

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

    private static final Logger staticLogger = LoggerFactory.getLogger("OData.Online");

    private DataSession _currentSession_;

    private String _metadataText;

    private CsdlDocument _metadata_;

    private DataMetric _offlineMetadataLoadTime_;

    private DataMetric _onlineMetadataFetchGzip_;

    private DataMetric _onlineMetadataFetchSize_;

    private DataMetric _onlineMetadataFetchTime_;

    private DataMetric _onlineMetadataLoadTime_;

    private DataMetric _onlineMetadataParseTime_;

    private DataMetric _pingServerTime_;

    private String _redirect;

    private boolean _hasMetadata = false;

    private String _name = "";

    private String _location = "";

    private int _dataVersion = 0;

    private com.sap.cloud.mobile.odata.core.ThreadLocal _fetchGzip_ = new com.sap.cloud.mobile.odata.core.ThreadLocal();

    private com.sap.cloud.mobile.odata.core.ThreadLocal _fetchSize_ = new com.sap.cloud.mobile.odata.core.ThreadLocal();

    private com.sap.cloud.mobile.odata.core.ThreadLocal _fetchTime_ = new com.sap.cloud.mobile.odata.core.ThreadLocal();

    private EntitySetMap dataTables_ = new EntitySetMap();

    private long debugAtomParseTime_ = 0L;

    private long debugAtomValueTime_ = 0L;

    private long debugJsonValueTime_ = 0L;

    private long debugJsonParseTime_ = 0L;

    private NetworkOptions networkOptions_ = new NetworkOptions();

    private ServiceOptions serviceOptions_ = new ServiceOptions();

    private boolean prettyTracing_ = false;

    private boolean traceRequests_ = false;

    private boolean traceWithData_ = false;

    private Logger logger_;

    /**
     * The trailing slash is removed and then added back, so the location ends in exactly one "/".
     * For a URL ending "/Sales/", the default name is "Sales". Only an empty name is replaced.
     */
    public OnlineODataProvider(String name, String serviceUrl, final HttpHandler handler) {
        String safeUrl = StringFunction.removeSuffix(serviceUrl, "/");
        if (name.length() == 0) {
            name = StringFunction.afterLast(safeUrl, "/");
        }
        _name = name;
        _location = CharBuffer.join2(safeUrl, "/");
        setLogger(new InstanceLogger(name, staticLogger));
        getLogger().info(CharBuffer.join2("OData framework version: ", DataInternal.xsVersion));
        // Metric names carry an "offline:" or "online:" prefix ahead of the service name.
        String offlineName = CharBuffer.join2("offline:", name);
        String onlineName = CharBuffer.join2("online:", name);
        set_pingServerTime(DataMetric.pingServerTime(onlineName));
        set_offlineMetadataLoadTime(DataMetric.loadMetadataTime(offlineName));
        set_onlineMetadataLoadTime(DataMetric.loadMetadataTime(onlineName));
        set_onlineMetadataFetchGzip(DataMetric.fetchMetadataSize_gzip(onlineName));
        set_onlineMetadataFetchSize(DataMetric.fetchMetadataSize(onlineName));
        set_onlineMetadataFetchTime(DataMetric.fetchMetadataTime(onlineName));
        set_onlineMetadataParseTime(DataMetric.parseMetadataTime(onlineName));
        set_currentSession(new SharedSession());
        // The handler decides whether cookies are added and how requests are closed.
        getNetworkOptions().setHttpHandler(handler);
    }

    public OnlineODataProvider(String name, String serviceUrl) {
        this(name, serviceUrl, new OKHttpHandler());
    }

    public OnlineODataProvider(String name, String serviceUrl, final OkHttpClient client) {
        this(name, serviceUrl, new OKHttpHandler(client));
    }

    /**
     * Acts only when the required token header is named x-csrf-token in any letter case. A fetch
     * is forced when the header is absent or holds "required" in any case. Any other value already
     * held is treated as a token and sent unchanged.
     */
    public void acquireToken() {
        ServiceOptions serviceOptions = getServiceOptions();
        String requiresToken = serviceOptions.getRequiresToken();
        if ((requiresToken != null) && StringOperator.equal(StringFunction.toLowerCase(requiresToken), "x-csrf-token")) {
            HttpHeaders httpHeaders = getHttpHeaders();
            String tokenValue = httpHeaders.get(requiresToken);
            String lowerValue = StringFunction.toLowerCase(StringDefault.emptyIfNull(tokenValue));
            boolean requiredFlag = false;
            if (StringOperator.equal(lowerValue, "required")) {
                // The "required" marker is removed so that it never goes out as a token value. The
                // flag remembers that a missing token must become an error.
                Ignore.valueOf_boolean(httpHeaders.delete(requiresToken));
                requiredFlag = true;
            }
            if ((tokenValue == null) || requiredFlag) {
                httpHeaders.set(requiresToken, "Fetch");
                try {
                    pingServer(HttpHeaders.empty, RequestOptions.none);
                }
                finally {
                    // This runs even if the ping throws. If the header still reads "fetch", no
                    // token replaced it, so the placeholder is removed rather than sent on later
                    // requests.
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
                // Failing is reserved for the "required" case. When the header was simply absent
                // and no token came back, the method returns quietly.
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
        // Cookies are added unless a handler is present that handles cookies itself. With no
        // handler at all, they are added.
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
     * Each header is written as "key: value" followed by CRLF. Client-Instance-ID is appended only
     * when it is configured and the given headers do not already carry it.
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
     * The change set is sent as a one-item batch. An error recorded on the change set during batch
     * processing is rethrown here.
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
     * A null ID leaves the entity's existing ID in place.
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
        // Only statuses 200 to 299 inclusive count as success.
        int status = request.getStatus();
        if (status >= 200 && status <= 299) {
            closeHttpRequest(request);
        }
        else {
            throw errorAfterClosing(request);
        }
    }

    /**
     * Removes binding entities from navigation properties, recursing into the collection members
     * that remain. A filtered list is built only when at least one binding is present, and
     * withType keeps the property's element type on it. A single-valued navigation property is
     * unset when it holds a binding, and is not recursed into.
     */
    private void clearBindings(StructureBase struct) {
        PropertyList navList = struct.getStructureType().getNavigationProperties();
        int count = navList.length();
        for (int i1 = 0; i1 < count; i1++) {
            Property np = navList.get(i1);
            if (struct.hasDataValue(np)) {
                if (np.isCollection()) {
                    EntityValueList el = np.getEntityList(struct);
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
        if (struct instanceof EntityValue) {
            EntityValue ev = (EntityValue) struct;
            ev.setChangedBindings(false);
        }
    }

    /**
     * Clears only the given bits, recursively through navigation properties. With flags 1, system
     * flags 0b101 become 0b100. A null entity is a no-op. List properties are walked without a
     * hasDataValue check, while single ones are walked only when they have a value.
     */
    private void clearSystemFlags(EntityValue ev, int flags) {
        if (ev != null) {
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
        // Close errors are logged, not thrown, so a close inside a finally block cannot hide the
        // exception that caused it. Inactive requests are not closed again. The finally step
        // always clears the session's current request and marks this one inactive, even when
        // closing failed.
        try {
            if (request.isActive()) {
                HttpHandler httpHandler = getNetworkOptions().getHttpHandler();
                if (httpHandler != null) {
                    // A handler of type 2 is attached to the request, which then closes itself.
                    // Other handlers close the request on its behalf.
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
        Ignore.valueOf_any(options);
        ServiceOptions serviceOptions = getServiceOptions();
        // Metadata must be present before the entity set is resolved. Media types are rejected
        // before any token is fetched or request built.
        requiresMetadata();
        EntitySet entitySet = resolveEntitySet(newEntity);
        EntityType entityType = entitySet.getEntityType();
        if (entityType.isMedia()) {
            throw DataServiceException.withMessage("A media entity must be created by the createMedia function, not by the createEntity function.");
        }
        acquireToken();
        // A data format code of 1 selects an Atom entry body, and any other code selects a JSON
        // body.
        boolean atomFormat = (serviceOptions.getDataFormat() == 1);
        DataContext parseContext = entityContext(entitySet).inRequest();
        if (serviceOptions.getRequiresType()) {
            parseContext.setBindOptions(parseContext.getBindOptions() | 0x40);
        }
        String responseContentType;
        int versionCode = getSelectedVersionCode();
        String postData;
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
        // A create through a parent posts to the parent's edit link plus "/" plus the encoded
        // property name. With edit link E and property Items, this gives "E/Items". Otherwise the
        // encoded entity set path is appended to the service root.
        if ((parentEntity != null) && (parentProperty != null)) {
            collectionUrl = CharBuffer.join3(resolveEditLink(currentServiceRoot(), parentEntity, parseContext), "/", StringFunction.percentEncode(parentProperty.getName()));
        }
        else {
            collectionUrl = CharBuffer.join2(currentServiceRoot(), StringFunction.percentEncode(entitySet.getResourcePath()));
        }
        HttpRequest request = getHttpRequest("POST", collectionUrl, options);
        long responseFromNanos = SystemClock.microTime();
        try {
            request.setRequestHeader(CONTENT_TYPE, responseContentType);
            request.setRequestHeader(ACCEPT, responseContentType);
            boolean preferNoContent = options.getPreferNoContent();
            // A version code of 400 or more uses the OData 4 Prefer values. For example, 400
            // without preferNoContent sends "return=representation", and 300 with preferNoContent
            // sends "return-no-content".
            String prefer = (versionCode >= 400) ? (preferNoContent ? "return=minimal" : "return=representation") : (preferNoContent ? "return-no-content" : "return-content");
            request.setRequestHeader(PREFER, prefer);
            setODataVersion(request);
            request.setRequestText(postData);
            sendHttpRequest(request, headers);
            int status = request.getStatus();
            // Bindings and flag bit 1 are cleared before the server's entity ID and location are
            // applied and before returned properties are merged.
            if (status >= 200 && status <= 299) {
                clearBindings(newEntity);
                clearSystemFlags(newEntity, 1);
                String entityId = request.getResponseHeader(ODATA_ENTITY_ID);
                applyNewEntityID(newEntity, entityId);
                String location = request.getResponseHeader(LOCATION);
                parseNewLocation(newEntity, parseContext, location);
                String allowedParts;
                String responseText = request.getResponseText();
                if (responseText.length() != 0) {
                    EntityValue newValues = null;
                    newValues = getReturnEntity(responseText, entitySet);
                    mergeReturnedProperties(newEntity, newValues);
                    // A tag in the response body wins. The ETag header is used only when the body
                    // carried no tag, or when there was no body at all.
                    if (!((newValues.getEntityTag() != null))) {
                        allowedParts = request.getResponseHeader(ETAG);
                        if (allowedParts != null) {
                            newEntity.setEntityTag(allowedParts);
                        }
                    }
                }
                else {
                    allowedParts = request.getResponseHeader(ETAG);
                    if (allowedParts != null) {
                        newEntity.setEntityTag(allowedParts);
                    }
                    // An empty body after content was requested warns at most once. Clearing
                    // createReturnsContent stops the warning on every later create.
                    if (!preferNoContent) {
                        if (getServiceOptions().getCreateReturnsContent()) {
                            if (getServiceOptions().getLogWarnings()) {
                                getLogger().warn(CharBuffer.join4("Response payload is empty for created entity (", entitySet.getName(), ").", " As a result, any server-generated properties will not be available to this client."));
                            }
                            getServiceOptions().setCreateReturnsContent(false);
                        }
                    }
                }
                // After a successful create, the entity counts as created and not new, updated or
                // deleted.
                newEntity.setNew(false);
                newEntity.setCreated(true);
                newEntity.setUpdated(false);
                newEntity.setDeleted(false);
                rememberOldRecursively(newEntity);
            }
            else {
                throw errorAfterClosing(request);
            }
        }
        finally {
            // Runs on success and on failure, and the elapsed time is recorded for both.
            closeHttpRequest(request);
            long responseToNanos = SystemClock.microTime();
            long elapsedNanos = responseToNanos - responseFromNanos;
            entitySet.getMetrics().getOnlineCreateEntityTime().add(elapsedNanos);
        }
    }

    @Override
    public void createLink(EntityValue entity, Property property, EntityValue linkedEntity, HttpHeaders headers, RequestOptions options) {
        Ignore.valueOf_any(options);
        requiresMetadata();
        DataType pt = property.getDataType();
        // A single-valued property has no link collection to add to, so it is handled as a link
        // update instead.
        if (!pt.isList()) {
            updateLink(entity, property, linkedEntity, headers, options);
            return;
        }
        EntitySet entitySet = resolveEntitySet(entity);
        acquireToken();
        boolean atomFormat = useAtomFormat();
        String name = property.getName();
        String encodedName = StringFunction.percentEncode(name);
        DataContext parseContext = new JsonContext(this).withExpected(entitySet).inRequest();
        // Check the service version against service version 4.0 and
        // construct links URL appropriately.
        String linksURL;
        // Below version code 400 the link goes to "E/$links/Items", and from 400 on it goes to
        // "E/Items/$ref", where E is the edit link and Items the property.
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
        // Timing starts after the request is built, so it covers sending and the status check
        // only.
        long responseFromNanos = SystemClock.microTime();
        try {
            sendHttpRequest(request, headers);
            // On a non-2xx status the request is not closed here, because the error path goes
            // through errorAfterClosing.
            checkAndClose(request);
        }
        finally {
            long responseToNanos = SystemClock.microTime();
            long elapsedNanos = responseToNanos - responseFromNanos;
            entitySet.getMetrics().getOnlineCreateLinkTime().add(elapsedNanos);
            // The per-property metric is named, for example, "online:Sales.ns.Orders/Items" for
            // service Sales, set ns.Orders and property Items.
            String collectionPropertyMetricName = CharBuffer.join6("online:", getServiceName(), ".", entitySet.getQualifiedName(), "/", property.getName());
            DataMetric collectionPropertyMetric = DataMetric.createLinkTime(collectionPropertyMetricName);
            collectionPropertyMetric.add(elapsedNanos);
        }
    }

}
