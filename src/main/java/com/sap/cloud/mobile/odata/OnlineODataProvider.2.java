package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.atom.AtomDeltaStream;
import com.sap.cloud.mobile.odata.core.CharBuffer;
import com.sap.cloud.mobile.odata.core.Function1;
import com.sap.cloud.mobile.odata.core.Ignore;
import com.sap.cloud.mobile.odata.core.NullableObject;
import com.sap.cloud.mobile.odata.core.NullableString;
import com.sap.cloud.mobile.odata.core.StringDefault;
import com.sap.cloud.mobile.odata.core.StringFunction;
import com.sap.cloud.mobile.odata.core.StringOperator;
import com.sap.cloud.mobile.odata.core.SystemClock;
import com.sap.cloud.mobile.odata.core.UsageException;
import com.sap.cloud.mobile.odata.http.HttpHeaders;
import com.sap.cloud.mobile.odata.http.HttpRequest;
import com.sap.cloud.mobile.odata.json.JsonDeltaStream;

public class OnlineODataProvider implements DataServiceProvider {

    private String _redirect;
    private String _location = "";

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
            PathResolver.resolvePaths(getMetadata(), queryContext(), entity);
            type = entitySet.getEntityType();
            String contentType;
            String path;
            if ( !type.isMedia() )
                throw DataServiceException.withMessage("A non-media entity must be created by the createEntity function, not by the createMedia function.");
            
            // The copy is taken before the POST so that non-key properties the caller set can be
            // replayed after the server's representation has been merged into the entity.
            originalEntity = entity.copyEntity();
            DataContext context = entityContext(entitySet);
            EntityValue inlineNavigationTarget = entity.getParentEntity();
            Property inlineNavigationProperty = entity.getParentProperty();
            // Check for inline media. If the latter are set, use the inline POST format, which
            // is the same for media or non-media entities.
            if ( inlineNavigationTarget != null && inlineNavigationProperty != null )
            {
                // The inline form posts to the parent's edit link plus "/" and the encoded
                // navigation property name, for example "Parents(1)/Children".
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
                if (media instanceof ByteStream)
                {
                    ByteStream bytesStream = (ByteStream)media;
                    // The media type is taken from the passed stream first, then from the entity's
                    // media stream link, and only then falls back to the default.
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
                request.setStreamRequest(getNetworkOptions().getStreamUploads());
                request.setRequestHeader("Content-Type", contentType);
                request.setRequestHeader("Accept", acceptHeader);
                setODataVersion(request);
                sendHttpRequest(request, requestHeaders);
                // The upload stream is closed right after sending, before the status is checked,
                // so a failed response does not leave it open.
                media.close();
                
                int status = request.getStatus();
                if ( status < 200 || status > 299 )
                {
                    throw errorAfterClosing(request);
                }
                link.setMediaType(contentType);
                media.setMediaType(contentType);
                clearSystemFlags(entity, 1);
                applyNewEntityID(entity, request.getResponseHeader("OData-EntityId"));
                parseNewLocation(entity, context, request.getResponseHeader("Location"));
                String responseText = request.getResponseText();
                // An empty body gives no server-generated values to merge, so the entity keeps
                // only what the client sent and what the ID and Location headers supplied.
                if ( responseText.length() != 0 )
                {
                    EntityValue returnedEntity = getReturnEntity(responseText, entitySet);
                    mergeReturnedProperties(entity, returnedEntity);
                    // The media stream's tag is copied after the merge so it carries the tag from
                    // the returned representation.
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
                // This snapshot is the old entity read back after the try block. The replay loop
                // edits it so the follow-up update sees a difference.
                entity.rememberOld();
                PathResolver.resolvePaths(getMetadata(), queryContext(), entity);
            } finally {
                // The request is closed and the elapsed time recorded on every path, including
                // error statuses and exceptions.
                closeHttpRequest(request);
                metric.add(SystemClock.microTime() - startTime);
            }
        }
        
        // Every non-key structural property set on the pre-create copy is removed from the
        // remembered old value and restored on the entity. The update then treats it as changed
        // and sends the caller's value, even where the server returned a different one. Key
        // properties are skipped because the key identifies the entity just created.
        boolean isUpdate = false; // Set when non-key properties given before creation must be sent in a follow-up update.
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
        if ( isUpdate )
            updateEntity(entity, requestHeaders, options);
        // The flags are set again after any follow-up update, so the entity always ends in the
        // created state whether or not an update ran.
        entity.setNew(false);
        entity.setCreated(true);
        entity.setUpdated(false);
        entity.setDeleted(false);
    }

    String currentServicePath()
    {
        String path = currentServiceRoot();
        int schemeEnd = StringFunction.indexOf(path, "://");
        if ( schemeEnd != -1 )
        {
            // The search for the first "/" starts after "://" so the slashes of the scheme
            // separator are not mistaken for the path start.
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
     * A redirect target, when set, takes precedence over the configured location. Both are read
     * under the instance lock.
     */
    String currentServiceRoot()
    {
        synchronized (this)
        {
            return StringDefault.ifNull(_redirect, _location);
        }
    }

    @Override
    public void deleteByQuery(DataQuery query, HttpHeaders requestHeaders, RequestOptions options)
    {
        requiresMetadata();
        acquireToken();
        // The matching entities are read first; each delete then uses that entity's own edit link
        // and tag.
        EntityValueList results = executeQuery(query, requestHeaders, options).getEntityList();
        // With batch support, all deletes go in one change set and are applied together; an empty
        // result still applies an empty change set. Without it, each delete is a separate request,
        // so deletes made before a failure stay applied.
        if ( getServiceOptions().getSupportsBatch() )
        {
            ChangeSet changeSet = new ChangeSet();
            for ( int resultIndex=0, resultCount=results.length(); resultIndex < resultCount; resultIndex+=1 )
            {
                EntityValue result = results.get(resultIndex);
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
            boolean tunnelingDELETE = networkOptions.getTunneledMethods().includes("DELETE");
            // Batch is used only when DELETE is configured as tunneled but tunneling itself is not
            // allowed. That path records no delete metric here.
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
                    // When tunneled, the request goes as POST and the tunneling header carries the
                    // real method.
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
                    String etag = entity.getEntityTag();
                    // With an entity tag, the delete is conditional. A server-side change since
                    // the tag was read yields a non-2xx status, which raises an error here.
                    if ( etag != null )
                        request.setRequestHeader("If-Match", etag);
                    setODataVersion(request);
                    sendHttpRequest(request, requestHeaders);
                    int status = request.getStatus();
                    // Any status outside 200..299 is an error, and the entity's flags are left
                    // unchanged.
                    if ( status < 200 || status > 299 )
                    {
                        throw errorAfterClosing(request);
                    }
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
                    // A collection link can only be removed by naming the target, so an untyped
                    // target cannot be used there.
                    if ( isMultiple && target.getEntityType() == EntityType.undefined )
                        throw UsageException.withMessage(CharBuffer.join5("The deleteLink function cannot be used with one-to-many relationship '", navigationProperty.getName(), "' in entity type '", source.getEntityType().getName(), "' when the target entity is undefined."));
                    int version = context.getVersionCode();
                    // Version codes of 400 and above use the "$ref" form, for example
                    // "Customers(1)/Orders/$ref?$id=<target URL>". Below 400, the "$links/" form
                    // is used with the target key appended straight after the property name.
                    // Single-valued links omit the target part in both forms.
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
                setODataVersion(request);
                startTime = SystemClock.microTime();
                try {
                    sendHttpRequest(request, requestHeaders);
                    checkAndClose(request);
                } finally {
                    // Elapsed time is recorded both on the entity set's metrics and on a named
                    // metric, even when the send or status check fails.
                    long stopTime = SystemClock.microTime();
                    long elapsedTime = stopTime - startTime;
                    entitySet.getMetrics().getOnlineDeleteLinkTime().add(elapsedTime);
                    DataMetric metric = DataMetric.deleteLinkTime(CharBuffer.join6("online:", getServiceName(), ".", entitySet.getQualifiedName(), "/", navigationProperty.getName()));
                    metric.add(elapsedTime);
                }
            }
        }
    }

    @Override
    public void deleteStream(EntityValue entity, StreamLink stream, HttpHeaders requestHeaders, RequestOptions options)
    {
        Ignore.valueOf_any(options);
        // A media entity's own stream can only go away with the entity, so this is rejected before
        // any request is built.
        if (entity.getEntityType().isMedia() && entity.getMediaStream() == stream)
            throw errorWithMessage(CharBuffer.join3("Calling deleteStream is not allowed for mediaStream for entity type ", entity.getEntityType().getQualifiedName(), ". If you would like to delete the media entity, call the deleteEntity method."));
        
        PropertyList streamProperties = List_filter_PropertyList.call(entity.getEntityType().getStreamProperties(), new Function1<Property,Boolean>(){
            @Override
            public Boolean call(Property value)
            {
                return StringOperator.equal(value.getQualifiedName(), stream.getStreamProperty().getQualifiedName());
            }
        });
        // The stream's property must exist on the entity type and be nullable, since deleting the
        // stream leaves the property without content.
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
            boolean cannotDeleteSafely = tunnelingDELETE && serviceOptions.getSupportsBatch() && !networkOptions.getAllowTunneling();
            HttpRequest request = null;
            // In this case only a warning is logged; the request still goes out below using
            // tunneling.
            if ( cannotDeleteSafely )
            {
                String message = CharBuffer.join3("Stream delete via batch requests is not yet supported; will try ", networkOptions.getTunnelingHeader(), " tunneling.");
                getLogger().warn(message);
            }
            String path;
            String mediaLink = stream.getEditLink();
            // The edit link is preferred, falling back to the value path. With neither, no URL can
            // be built.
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
                // After a successful delete, the stored tag no longer matches anything on the
                // server, so it is cleared.
                stream.setEntityTag(null);
            } finally {
                closeHttpRequest(request);
                metric.add(SystemClock.microTime() - startTime);
            }
        }
    }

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
            HttpRequest request = getHttpRequest(method, uri, RequestOptions.none);
            request.setStreamResponse(getNetworkOptions().getStreamDownloads());
            String acceptHeader = useContentType();
            request.setRequestHeader("Accept", acceptHeader);
            try {
                setODataVersion(request);
                sendHttpRequest(request, HttpHeaders.empty);
                // Only 200 is accepted here; other 2xx statuses are treated as errors.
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
                // On success the request stays open because the returned stream reads from it.
                // Closing is attached to the stream, so the caller must close the stream.
                result.setCloseAction(_new1(this, request));
                getCurrentSession().setCurrentFunction("deltaStream");
            } catch (RuntimeException exception) {
                closeHttpRequest(request);
                throw exception;
            }
        }
        return result;
    }

    @Override
    public ByteStream downloadMedia(EntityValue entity, HttpHeaders headers, RequestOptions options)
    {
        StreamLink stream = entity.getMediaStream();
        ByteStream result = downloadStream(entity, stream, headers, options);
        getCurrentSession().setCurrentFunction("downloadMedia");
        return result;
    }

    @Override
        public ByteStream downloadStream(EntityValue entity, StreamLink stream, HttpHeaders headers, RequestOptions options)
        {
            Ignore.valueOf_any(options);
            requiresMetadata();
            Ignore.valueOf_any(resolveEntitySet(entity));
            PathResolver.resolvePaths(getMetadata(), queryContext(), entity);
            EntityType type = entity.getEntityType();
            String path;
            // The read link is preferred, then the edit link, then the value path.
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
            // Time counts as a media download only when the stream is the media property of a
            // media entity type; all other streams count as stream downloads.
            if (!type.isMedia() || !(stream.getStreamProperty() == type.getMediaProperty())) {
                metric = DataMetric.downloadStreamTime(CharBuffer.join4("online:", getServiceName(), "/", stream.metricBaseName()));
            } else {
                metric = DataMetric.downloadMediaTime(CharBuffer.join4("online:", getServiceName(), "/", stream.metricBaseName()));
            }
            long startTime = SystemClock.microTime();
            request.setStreamResponse(getNetworkOptions().getStreamDownloads());
            setODataVersion(request);
            try {
                sendHttpRequest(request, headers);
            } catch (RuntimeException e) {
                long stopTime = SystemClock.microTime();
                metric.add(stopTime - startTime);
                throw e;
            }
            int status = request.getStatus();
            // Both 200 and 204 are accepted. A 204 typically carries no body, so the backing
            // stream may be empty.
            if (status != 200 && status != 204) {
                long stopTime = SystemClock.microTime();
                metric.add(stopTime - startTime);
                throw errorAfterClosing(request);
            }
            String mediaType = request.getResponseHeader("Content-Type");
            ByteStream backingStream = ByteStream.empty;
            // Response data already buffered by the request is wrapped directly; otherwise the
            // live response byte stream is used.
            if (request.hasResponseData()) {
                backingStream = ByteStream.fromBinary(request.getResponseData());
            } else {
                backingStream = request.getResponseBytes();
            }
            getCurrentSession().setCurrentFunction("downloadStream");
            String eTag = request.getResponseHeader("ETag");
            stream.setEntityTag(eTag);
            stream.setMediaType(mediaType);
            // The request is not closed here on success; it is handed, with the metric and start
            // time, to the returned stream.
            return _new2(this, metric, request, mediaType, startTime, backingStream, eTag);
        }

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
     * An odataVersion of 0 means the service's selected version is used.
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
        // The avoid-in-paths option is applied to both Atom and JSON contexts.
        context.setAvoidInPaths(serviceOptions.getAvoidInPaths());
        return context;
    }

    public EntityStream entityStream(DataQuery query)
    {
        // The entity stream wraps a delta stream, so closing it must still release the underlying
        // request.
        EntityStream result = new EntityStream(deltaStream(query));
        getCurrentSession().setCurrentFunction("entityStream");
        return result;
    }
}
