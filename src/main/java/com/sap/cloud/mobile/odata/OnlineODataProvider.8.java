package com.sap.cloud.mobile.odata;
import com.sap.cloud.mobile.odata.atom.AtomValue;
import com.sap.cloud.mobile.odata.core.CharBuffer;
import com.sap.cloud.mobile.odata.core.DebugConsole;
import com.sap.cloud.mobile.odata.core.Ignore;
import com.sap.cloud.mobile.odata.core.NullableObject;
import com.sap.cloud.mobile.odata.core.NullableString;
import com.sap.cloud.mobile.odata.core.ObjectFunction;
import com.sap.cloud.mobile.odata.core.StringDefault;
import com.sap.cloud.mobile.odata.core.StringFunction;
import com.sap.cloud.mobile.odata.core.StringOperator;
import com.sap.cloud.mobile.odata.core.SystemClock;
import com.sap.cloud.mobile.odata.core.UsageException;
import com.sap.cloud.mobile.odata.csdl.CsdlFetcher;
import com.sap.cloud.mobile.odata.csdl.CsdlParser;
import com.sap.cloud.mobile.odata.http.HttpHeaders;
import com.sap.cloud.mobile.odata.http.HttpRequest;
import com.sap.cloud.mobile.odata.json.JsonValue;
import com.sap.cloud.mobile.odata.xml.XmlElementList;

public class OnlineODataProvider implements DataServiceProvider {

    // Whether the service options select the ATOM data format.
    private boolean useAtomFormat() {
        return getServiceOptions().getDataFormat() == 1;
    }

    // Content type for entity payloads, based on data format and OData version.
    private String useContentType() {
        return useAtomFormat() ? "application/atom+xml"
             : (getSelectedVersionCode() == 300 ? "application/json;odata=verbose" : "application/json");
    }

    // Content type for link payloads, based on data format and OData version.
    private String useContentTypeForLink() {
        return useAtomFormat() ? "application/xml"
             : (getSelectedVersionCode() == 300 ? "application/json;odata=verbose" : "application/json");
    }

    @Override
    public void updateEntity(EntityValue entity, HttpHeaders reqHeader, RequestOptions reqOptions) {
        Ignore.valueOf_any(reqOptions);
        // An unchanged entity is skipped with only a warning unless the options ask for an empty
        // update, so no request, metric or flag change happens.
        if (!entity.hasChangedPropertiesForUpdate() && !reqOptions.getSendEmptyUpdate()) {
            DebugConsole.warn(CharBuffer.join3("Skipped update for unchanged ",
                    entity.getEntityType().getQualifiedName(), "."));
            return;
        }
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
        // MERGE is always tunneled. Other methods are tunneled only when the network options list
        // them. PATCH is also tunneled when no HTTP handler is configured.
        if (StringOperator.equal(requestMethod, "MERGE")) { doTunnel = true; }
        else if (networkOptions.getTunneledMethods().includes(requestMethod)) { doTunnel = true; }
        if (!doTunnel && StringOperator.equal(requestMethod, "PATCH")) {
            if (networkOptions.getHttpHandler() == null) { doTunnel = true; }
        }
        // Tunneling counts as allowed for versions up to 3.0 whatever the network option says, so
        // those versions never take the batch reroute below.
        boolean allowTunneling = networkOptions.getAllowTunneling() || versionCode <= 300;

        // Reroute through a batch request if tunneling is needed but not allowed.
        if (doTunnel && serviceOptions.getSupportsBatch() && !allowTunneling) {
            // The batch path returns straight away, so nothing after this point, including the
            // entity flag updates, runs here.
            ChangeSet updateSet = new ChangeSet();
            updateSet.updateEntity(entity, reqHeader, reqOptions);
            applyChanges(updateSet);
            return;
        }

        // Prepare for update request.
        boolean useAtom = serviceOptions.getDataFormat() == 1;
        DataContext context = this.entityContext(target).inRequest();

        // Method named in the tunneling header.
        String usedMethod = requestMethod;

        // For methods other than PUT, add bind option 2.
        if (StringOperator.notEqual(usedMethod, "PUT")) {
            // Bits are ORed in so options already set by the entity context are kept.
            context.setBindOptions(context.getBindOptions() | 2);
        }

        // Add bind option 0x40 if the service requires type information.
        if (serviceOptions.getRequiresType()) {
            context.setBindOptions(context.getBindOptions() | 0x40);
        }

        String posTarget = resolveEditLink(currentServiceRoot(), entity, context);
        HttpRequest request;

        if (doTunnel) {
            // A tunneled request goes out as POST, with the real method named in the tunneling
            // header.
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
            // Accept matches Content-Type so the response body can be read in the same format as
            // the request.
            payload.setRequestHeader("Accept", mediaType);

            String etag = entity.getEntityTag();
            // Without an entity tag no If-Match is sent and the update is unconditional.
            if (etag != null) {
                payload.setRequestHeader("If-Match", etag);
            }

            boolean noReturn = reqOptions.getPreferNoContent();
            String prefer;
            // OData 4.0 uses the return=minimal/representation syntax; earlier versions use
            // return-no-content/return-content.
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

            int status = payload.getStatus();
            // Any status outside 200-299 throws, so the bindings, tag and flags below change only
            // after a successful update.
            if (status < 200 || status > 299) {
                throw errorAfterClosing(payload);
            }

            // Clear out previous changes.
            clearBindings(entity);

            String content = payload.getResponseText();
            // A tag in the returned body wins. The ETag header is used only when the body carries
            // none.
            if (content.length() != 0) {
                // Copy changes from response into the given entity object.
                EntityValue shallow = getReturnEntity(content, target);
                mergeReturnedProperties(entity, shallow);
                if (shallow.getEntityTag() == null) {
                    String tag = payload.getResponseHeader("ETag");
                    if (tag != null) {
                        entity.setEntityTag(tag);
                    }
                }
            }
            else {
                // An empty body (for example status 204) still takes the header tag when present.
                String etag2 = payload.getResponseHeader("ETag");
                if (etag2 != null) {
                    entity.setEntityTag(etag2);
                }
                // If content was expected but not returned, warn the client that
                // server-generated properties may not be available.
                if (!noReturn && getServiceOptions().getUpdateReturnsContent()) {
                    if (getServiceOptions().getLogWarnings()) {
                        getLogger().warn(CharBuffer.join4("Response payload is empty for updated entity (", target.getName(), ").",
                            " As a result, any server-generated properties will not be available to this client."));
                    }
                    // To avoid filling up the log with repetitions of this warning we now
                    // disable the "updateReturnsContent" flag in this provider.
                    getServiceOptions().setUpdateReturnsContent(false);
                }
            }

            entity.setNew(false);
            entity.setCreated(false);
            entity.setUpdated(true);
            entity.setDeleted(false);
            // Runs last, after the response has been merged, so server-returned values are
            // included.
            rememberOldRecursively(entity);
        }
        finally {
            // Runs on failure too, so the request is always closed and the elapsed microseconds
            // are always recorded.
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
        // Only single-valued navigation properties are accepted; collection-valued ones throw
        // before any request is built.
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
        // Unlike updateEntity, older versions get no tunneling exemption here; only the network
        // option decides.
        if (tunnelRequests && serviceOptions.getSupportsBatch() && !networkOptions.getAllowTunneling()) {
            ChangeSet updateSet = new ChangeSet();
            updateSet.updateLink(source, navProp, target, reqHeader, reqOptions);
            applyChanges(updateSet);
            return;
        }

        boolean useAtom = useAtomFormat();
        // Encoded because the name becomes a URL path segment.
        String named = StringFunction.percentEncode(navProp.getName());
        DataContext context = new JsonContext(this).withExpected(start).inRequest();
        // With edit link "People(1)" and property "Friend", versions below 4.0 give
        // "People(1)/$links/Friend" and 4.0 or later gives "People(1)/Friend/$ref".
        String posTarget = CharBuffer.join5(resolveEditLink(
            currentServiceRoot(), source, context), context.getVersionCode() < 400 ? "/$links" : "", "/",
            named, context.getVersionCode() >= 400 ? "/$ref" : "");

        HttpRequest request;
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

            checkAndClose(payload);
        }
        finally {
            // Elapsed time is recorded twice: on the entity set and on a metric named
            // "online:<service>.<set>/<property>".
            timeDelta = SystemClock.microTime() - timeBegin;
            start.getMetrics().getOnlineUpdateLinkTime().add(timeDelta);

            DataMetric timeTaken = DataMetric.updateLinkTime(
                    CharBuffer.join6("online:", getServiceName(), ".", start.getQualifiedName(), "/", navProp.getName()));
            timeTaken.add(timeDelta);
        }
    }


    @Override
    public void uploadMedia(EntityValue source, StreamBase content, HttpHeaders reqHeader, RequestOptions reqOptions) {
        // Uploads to the entity's own media stream.
        uploadStream(source, source.getMediaStream(), content, reqHeader, reqOptions);
    }

    @Override
    public void uploadStream(EntityValue source, StreamLink stream, StreamBase content, HttpHeaders reqHeader, RequestOptions reqOptions) {
        Ignore.valueOf_any(reqOptions);
        requiresMetadata();
        acquireToken();
        Ignore.valueOf_any(resolveEntitySet(source));

        // Runs before the stream's edit link and value path are read below.
        PathResolver.resolvePaths(getMetadata(), queryContext(), source);

        EntityType sourceType = source.getEntityType();

        ServiceOptions serviceOptions = getServiceOptions();
        NetworkOptions networkOptions = getNetworkOptions();
        final String method = "PUT";

        // Batch uploads are unsupported, so warn and tunnel instead.
        boolean tunnelRequests = networkOptions.getTunneledMethods().includes(method);
        // There is no batch reroute here. After the warning the upload is still tunneled, even
        // when tunneling is not allowed.
        if (tunnelRequests && serviceOptions.getSupportsBatch() && !networkOptions.getAllowTunneling()) {
            getLogger().warn(CharBuffer.join3("Stream uploading via batch requests is not yet supported; will try ",
                    networkOptions.getTunnelingHeader(), " tunneling."));
        }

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
        // Media-upload metrics apply only when the stream is the type's media property; every
        // other stream counts as a stream upload.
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
            // A tag on the content takes precedence over the tag held by the stream link.
            if (etag == null) {
                etag = stream.getEntityTag();
            }
            if (etag != null) {
                payload.setRequestHeader("If-Match", etag);
            }

            String mediaType;
            if (content instanceof ByteStream) {
                ByteStream plain = (ByteStream) content; // checked
                // The media type comes from the content first, then the stream link, then the
                // default.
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

            // Closed before the status check, so the content is also closed when the server
            // rejects the upload, but not when sending throws.
            content.close();

            int status = payload.getStatus();
            if (status < 200 || status > 299) {
                throw errorAfterClosing(payload);
            }

            String tag = payload.getResponseHeader("ETag");
            // The response tag is stored even when null, replacing any previous tag on both the
            // stream link and the content.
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

    private static CloseRequest _new1(OnlineODataProvider provider, HttpRequest request) {
        CloseRequest closeRequest = new CloseRequest();
        closeRequest.setDataService(provider);
        closeRequest.setHttpRequest(request);
        return closeRequest;
    }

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
     * Same as _new4 but also sets the target.
     */
    private static ErrorResponse _new3(String code, String language, String message, String target) {
        ErrorResponse response = new ErrorResponse();
        response.setCode(code);
        response.setLanguage(language);
        response.setMessage(message);
        response.setTarget(target);
        return response;
    }

    private static ErrorResponse _new4(String code, String language, String message) {
        ErrorResponse response = new ErrorResponse();
        response.setCode(code);
        response.setLanguage(language);
        response.setMessage(message);
        return response;
    }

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

    private static GetMetadata _new6(OnlineODataProvider provider) {
        GetMetadata metadata = new GetMetadata();
        metadata.setProvider(provider);
        return metadata;
    }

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
        // The unchecked cast lets a checked throwable escape without a throws clause. The
        // RuntimeException return type lets callers write "throw rethrow$(e)" as a statement that
        // ends the flow.
        throw (T) thrown;
    }
}
