package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.atom.AtomDeltaStream;
import com.sap.cloud.mobile.odata.atom.AtomValue;
import com.sap.cloud.mobile.odata.core.CharBuffer;
import com.sap.cloud.mobile.odata.core.ClassName;
import com.sap.cloud.mobile.odata.core.Ignore;
import com.sap.cloud.mobile.odata.core.IntFunction;
import com.sap.cloud.mobile.odata.core.NullableInt;
import com.sap.cloud.mobile.odata.core.NullableObject;
import com.sap.cloud.mobile.odata.core.NullableString;
import com.sap.cloud.mobile.odata.core.StringDefault;
import com.sap.cloud.mobile.odata.core.StringFunction;
import com.sap.cloud.mobile.odata.core.StringOperator;
import com.sap.cloud.mobile.odata.core.SystemClock;
import com.sap.cloud.mobile.odata.csdl.CsdlDocument;
import com.sap.cloud.mobile.odata.file.FileManager;
import com.sap.cloud.mobile.odata.http.HttpAddress;
import com.sap.cloud.mobile.odata.http.HttpHeaders;
import com.sap.cloud.mobile.odata.http.HttpRequest;
import com.sap.cloud.mobile.odata.http.HttpStatusText;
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

public class OnlineODataProvider implements DataServiceProvider {

    //
    // Data members
    //

    private int _dataVersion;


    //
    // Methods
    //
    private DataServiceException errorAfterClosing(final HttpRequest request) {
        // Status, status text and body are read before closeHttpRequest below, so they are not
        // fetched from a closed request. An empty status text falls back to the standard reason
        // phrase for the code.
        int status = request.getStatus();
        String message = request.getStatusText();
        if (message.length() == 0) {
            message = HttpStatusText.forCode(status);
        }
        String response = request.getResponseText();
        // The body is trimmed once here and reused for the format sniffing, the parsers and the
        // plain status exception.
        response = StringFunction.trim(response); // JSON parsing may fail if we don't trim.
        closeHttpRequest(request);
        DataServiceException ex = DataServiceException.withStatus(status, response);

        // First look for JSON format.
        String lang = request.getResponseHeader("Content-Language");
        // JSON is tested first and wins over XML, because the parsing branches below are
        // if/else-if.
        boolean isJSON = StringFunction.startsWith(response, "{");
        // Otherwise look for an XML error element.
        boolean isXML = StringFunction.startsWith(response, "<");
        // XML is only treated as an error response when the first element is "error" or ends in
        // ":error". The element name may follow an optional "<?xml ... ?>" prolog.
        if (isXML) {
            int p = 0;
            // Without a prolog, p stays 0, so the element name starts at index 1, just after the
            // leading "<".
            if (!StringFunction.startsWith(response, "<?xml")) {
                isXML = true;
            } else {
                // Searching from index 5 skips the "<?xml" prefix itself.
                p = StringFunction.indexOf(response, "?>", 5);
                if (p != -1) {
                    p += 2;
                    // p ends on the "<" of the root element, and the name is read from p + 1.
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
            if (isXML) {
                int start = p + 1;
                p = StringFunction.indexOf(response, ">", start);
                if (p != -1) {
                    String name = StringFunction.substring(response, start, p);
                    // Attributes are cut off, so "<m:error xmlns:m=...>" yields "m:error".
                    name = StringFunction.beforeFirst(name, " ");
                    if (!StringOperator.equal(name, "error") && !StringFunction.endsWith(name, ":error")) {
                        isXML = false;
                    }
                } else {
                    isXML = false;
                }
            }
        }

        if (isJSON) {
            try {
                JsonObject object = JsonElement.parseObject(response);
                // This reshapes a bare body like {"Message":"x","Code":"c"} into
                // {"error":{"message":"x","innererror":{"Code":"c"}}}, so the code below sees one
                // standard layout. "Message" is deleted first so it is not repeated inside
                // innererror.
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
                // From here on, object is the error object itself, not the outer wrapper.
                object = object.getObject("error");
                if (object.get("message") instanceof JsonObject) {
                    // Message formatted in form {"lang":"en-US","value":"Invalid query options, etc."}
                    JsonObject msgobj = object.getObject("message");
                    // lang is reassigned and may become null if the message object has no "lang".
                    // The new value carries over to later details whose message is a plain string.
                    lang = msgobj.getNullableString("lang");
                    object.setString("message", msgobj.getString("value"));
                }
                // A missing "code" becomes an empty string. A missing "message" is left to
                // getString, and any RuntimeException ends in the catch below, leaving ex without
                // a parsed response.
                ErrorResponse errres = _new3(
                    StringDefault.emptyIfNull(object.getNullableString("code")), lang, object.getString("message"), object.getNullableString("target")
                );
                JsonArray details = object.getNullableArray("details");
                if (details != null) {
                    int len = details.length();
                    for (int i = 0; i < len; i++) {
                        JsonElement elem = details.get(i);
                        // Non-object entries in "details" are skipped silently.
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
                JsonObject innerError = object.getNullableObject("innererror");
                if (innerError != null) {
                    errres.setInnerDetails(innerError.toString());
                }
                // The exception message holds the error object as JSON text, pretty-printed only
                // when tracing is pretty.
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
                XmlElement element = XmlDocument.parse(response).getRootElement();
                // XML parsing only fills the response when the root is an unprefixed "error". A
                // prefixed root passes the sniff above but gets no ErrorResponse here.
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
        // Builds a message such as "Error 404 (Not Found); GET <url>". The formatted error body is
        // appended on a new line when one was parsed.
        message = CharBuffer.join8(CharBuffer.join2("Error ", IntFunction.toString(status)), " (", message, ")", "; ",
            request.getMethod(), " ", request.getUrl());
        if (StringDefault.emptyIfNull(ex.getMessage()).length() != 0) {
            message = CharBuffer.join3(message, "\n", ex.getMessage());
        }

        if (getServiceOptions().getLogErrors()) {
            getLogger().error(message);
        }
        // The exception is returned, not thrown, so callers write "throw
        // errorAfterClosing(request)". The status and the parsed ErrorResponse, which may be null,
        // are carried over from ex.
        return DataServiceException.withResponse(ex.getStatus(), message, ex.getResponse());
    }

    private DataServiceException errorWithMessage(final String mesg) {
        if (getServiceOptions().getLogErrors()) {
            getLogger().error(mesg);
        }
        return DataServiceException.withMessage(mesg);
    }

    /**
     * An empty or null response logs only the status line. Otherwise the body follows on a new
     * line.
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
        DataQuery query = new DataQuery().invoke(method);
        ParameterList parms = parameters;
        // For a bound method, the first parameter must be an EntityValue. It becomes the binding
        // target through query.load and is removed from the list. A bound call with no parameters
        // is sent unbound.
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
        // Fetch counters are reset so the metrics recorded in the finally blocks below cover only
        // this call.
        Ignore.valueOf_any(requestOptions);
        if (getServiceOptions().getCheckQueries()) {
            query.check();
        }
        requiresMetadata();
        set_fetchGzip(0);
        set_fetchSize(0);
        set_fetchTime(0);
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
        // Next links are followed only when the query has no page size and the service options
        // allow it. A page size means the caller pages explicitly.
        boolean followNext = query.getPageSize() == null && getServiceOptions().getSupportsNext();

        // Query may specify entity type instead of entity set (particularly for key lookups)
        if (entitySet == null && methodCall == null && entityType != null) {
            EntityValue obj = EntityValue.ofType(entityType);
            getMetadata().resolveEntity(obj);
            query.setEntitySet(obj.getEntitySet());
            entitySet = obj.getEntitySet();
        }

        // Now execute the query.
        DataValue result = null;
        if (methodCall != null) {
            HttpHeaders headers = requestHeaders;
            DataMethod method = methodCall.getMethod();
            // Only methods whose HTTP method is exactly "GET" skip token acquisition. An unset
            // HTTP method also acquires a token.
            if (!NullableString.hasValue(method.getHttpMethod(), "GET")) {
                // Non-GET methods need an authentication token.
                acquireToken();
            }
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
            DataContext context = entityContext(entitySet, query.getDerivedType());
            String path = currentServiceRoot();
            path = CharBuffer.join2(path, QueryFormatter.format(query, context));
            long startTime = SystemClock.microTime();
            try {
                EntityType baseOutType = entitySet.getEntityType();
                elementType = Any_as_data_DataType.cast(baseOutType);
                DataPath datapath = query.getPropertyPath();
                if (datapath != null) {
                    String path2 = datapath.toString();
                    Property property = baseOutType.getProperty(path2);
                    DataType outType = property.getType();
                    // An entity key fits only an entity-list property, and an item index fits only
                    // a complex-list property. In those cases the result is one item, not the
                    // whole list.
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
                    // The parse context switches to the entity set bound to the navigation path,
                    // or to the undefined set when no binding exists.
                    context = entityContext(Default_undefined_EntitySet.ifNull(entitySet.getPathBindings().get(path2)));
                } else if (!entitySet.isSingleton() && !query.getExpectSingle() && entityKey == null) {
                    // This is just the entity list associated with the entitySet
                    elementType = DataType.listOf(elementType);
                }

                if (query.getTrackChanges()) {
                    // The headers are copied before being changed, so the Prefer additions do not
                    // alter the caller's headers object.
                    headers = requestHeaders.copy();
                    // Existing Prefer values are kept and joined with a comma. With track-changes
                    // and a page size of 50, the header becomes
                    // "odata.track-changes,odata.maxpagesize=50".
                    String prefer = StringDefault.emptyIfNull(headers.get("Prefer"));
                    if (prefer.length() != 0) {
                        prefer = CharBuffer.join2(prefer, ",");
                    }
                    headers.set("Prefer", CharBuffer.join2(prefer, "odata.track-changes"));
                }
                Integer pageSize = query.getPageSize();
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

                // A count-only query reads the raw body as a LONG, so the result is a number
                // rather than entities.
                if (query.getCountOnly()) {
                    result = getRawValue(path, BasicType.LONG, null, headers, requestOptions);
                } else if (query.getStreamResponse()) {
                    DataMetric metric_queryTime = entitySet.getMetrics().getOnlineExecuteQueryTime();
                    DataMetric metric_queryBytes = entitySet.getMetrics().getOnlineQueryResultBytes();
                    DataMetric metric_queryBytes_gzip = entitySet.getMetrics().getOnlineQueryResultBytes_gzip();
                    // Change-tracking streams are measured under initial-download or
                    // delta-download metrics instead of the plain query metrics.
                    if (query.getTrackChanges()) {
                        metric_queryTime = (query.getDeltaResponse() ? entitySet.getMetrics().getDeltaDownloadTime()
                            : entitySet.getMetrics().getInitialDownloadTime());
                        metric_queryBytes = (query.getDeltaResponse() ? entitySet.getMetrics().getDeltaDownloadBytes()
                            : entitySet.getMetrics().getInitialDownloadBytes());
                        metric_queryBytes_gzip = (query.getDeltaResponse() ? entitySet.getMetrics().getDeltaDownloadBytes_gzip()
                            : entitySet.getMetrics().getInitialDownloadBytes_gzip());

                    }
                    // The stream is returned unparsed, and the delta stream reads it lazily, so
                    // followNext is not applied here.
                    CharStream is = getCharStream(path, headers, requestOptions, metric_queryTime, metric_queryBytes, metric_queryBytes_gzip).withUndo();

                    if (isAtom) {
                        result = AtomDeltaStream.fromStream(is, context);
                    } else {
                        result = JsonDeltaStream.fromStream(is, context);
                    }
                } else if (isAtom) {
                    XmlElement element = getAtomValue(path, elementType, null, headers, requestOptions);
                    long t1 = SystemClock.microTime();
                    result = AtomValue.parseDocument(element, elementType, context);
                    long t2 = SystemClock.microTime();
                    setDebugAtomValueTime(getDebugAtomValueTime() + (t2 - t1));
                    if (followNext) {
                        followNext(path, result, recordMode, context, headers, requestOptions);
                    }
                } else {
                    JsonElement jsonElem = getJsonValue(path, elementType, null, headers, requestOptions);
                    long t1 = SystemClock.microTime();
                    result = JsonValue.parseDocument(jsonElem, elementType, context);
                    long t2 = SystemClock.microTime();
                    setDebugJsonValueTime(getDebugJsonValueTime() + (t2 - t1));
                    if (followNext) {
                        followNext(path, result, recordMode, context, headers, requestOptions);
                    }
                }
            } finally {
                long duration = SystemClock.microTime() - startTime;
                // Key lookups are timed as entity selects. Everything else is timed as a query.
                if (query.getEntityKey() != null) {
                    entitySet.getMetrics().getOnlineSelectEntityTime().add(duration);
                } else {
                    entitySet.getMetrics().getOnlineExecuteQueryTime().add(duration);
                }
                entitySet.getMetrics().getOnlineQueryResultBytes().add(get_fetchSize());
                if (get_fetchGzip() != 0) {
                    entitySet.getMetrics().getOnlineQueryResultBytes_gzip().add(get_fetchGzip());
                }
                // Rows are counted only for entity lists. Single entities, counts and streams add
                // no row count.
                if (result instanceof EntityValueList) {
                    EntityValueList list = (EntityValueList) result;
                    entitySet.getMetrics().getOnlineQueryResultRows().add(list.length());
                }
            }
        } else {
            throw errorWithMessage("Either entitySet or methodCall must be non-null to execute query.");
        }
        QueryResult qresult = new QueryResult(query, result);

        // Results of transformations are not checked.
        TransformValueList transforms = query.getTransformValues();
        // Result checks are skipped whenever the query has transformations.
        if (transforms == null || transforms.length() == 0) {
            // Check the result.
            if (getServiceOptions().getCheckResults()) {
                // checks is a bit mask: 1 fills missing null values and 2 fills missing empty
                // lists. Both options give 3.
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
        Ignore.valueOf_any(callOptions);
        ServiceOptions options = getServiceOptions();
        set_fetchGzip(0);
        set_fetchSize(0);
        set_fetchTime(0);
        long t = SystemClock.microTime();
        String metadataFile = options.getMetadataFile();
        String metadataCache = null;
        // With caching on, the cache name is derived from the metadata file name, or else from the
        // service name. For example, a service named "S" gives "S.csdl.cache.xml". An existing
        // cache file is loaded as the metadata file. Otherwise its path is kept in metadataCache
        // and metadataFile reverts to the configured file.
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
        // Metadata text from the options takes precedence over any local file, including the
        // cache.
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
        if (actualMetadata == null) {
            actualMetadata = "$metadata";
        }
        String root = currentServiceRoot();
        // A root starting with "local:" skips HTTP address resolution, so the metadata path is
        // used as given.
        if (!StringFunction.startsWith(root, "local:")) {
            // Only use full address resolution for non-local service root.
            HttpAddress source = HttpAddress.parse(NullableString.getValue(actualMetadata), false);
            HttpAddress target = HttpAddress.parse(root, true);
            actualMetadata = source.relativeTo(target).toString();
        }
        actualMetadata = NullableString.getValue(actualMetadata);
        String core = null;
        if (options.getMetadataText() != null) {
            if (getTraceRequests()) {
                getLogger().trace("Loading service metadata from provided text.");
            }
            core = options.getMetadataText();
            // With provided text, the configured file name, if any, is passed to parseMetadata in
            // place of the URL.
            if (options.getMetadataFile() != null) {
                actualMetadata = options.getMetadataFile();
            }
        } else {
            HttpRequest request = getHttpRequest("GET", actualMetadata, callOptions);
            try {
                if (getTraceRequests()) {
                    getLogger().trace(CharBuffer.join2("Loading service metadata from remote service: ", actualMetadata));
                }
                request.setRequestHeader("Accept", "application/xml");
                int version = options.getDataVersion();
                // _dataVersion is swapped only for the duration of setODataVersion, so the
                // metadata request uses the version from the options. The provider's own version
                // is restored right after.
                if (version != 0) {
                    int prev = _dataVersion;
                    _dataVersion = version;
                    setODataVersion(request);
                    _dataVersion = prev;
                }
                sendHttpRequest(request, headers);
                if (request.getStatus() != 200) {
                    throw errorAfterClosing(request);
                }
                core = request.getResponseText();
            } finally {
                // Byte counts are added even when the request fails. The nested finally records
                // the fetch time even if closing throws.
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
        CsdlDocument result = parseMetadata(NullableString.getValue(core), actualMetadata, metadataCache);
        long tTotal = (SystemClock.microTime() - t);
        // Parse time is total time minus fetch time. With provided text the fetch time is 0, so
        // the whole duration counts as parsing.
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

}
