/*
 * Converts data in both directions between the offline store's native types (Response,
 * EntityTypeInstance, ComplexTypeInstance, Value) and the client DataValue model, and turns store
 * errors into OfflineODataException or DataServiceException, logging them as it does. Reads start
 * at createDataValueFromResponse, which switches on the response type. Entities and complex values
 * are built by populateStructureValuePropertiesFromTypeInstance and
 * populateInlineEntitiesFromEntityTypeInstance, which recurse into nested entities, while
 * non-media entity sets are rendered to JSON and parsed against the CsdlDocument. Writes start at
 * createModifiedETypeInstanceFromEntityValue, which allocates native instances from the
 * RequestSingle's allocator, copies set properties, then adds nested deep entities or entity
 * bindings. No state is shared between calls: every method is static and works only on its
 * arguments and the objects they reach.
 */
package com.sap.cloud.mobile.odata.offline.internal;

import com.sap.cloud.mobile.odata.BinaryValue;
import com.sap.cloud.mobile.odata.BooleanValue;
import com.sap.cloud.mobile.odata.ByteValue;
import com.sap.cloud.mobile.odata.ComplexValue;
import com.sap.cloud.mobile.odata.DataContext;
import com.sap.cloud.mobile.odata.DataInternal;
import com.sap.cloud.mobile.odata.DataQuery;
import com.sap.cloud.mobile.odata.DataServiceException;
import com.sap.cloud.mobile.odata.DataType;
import com.sap.cloud.mobile.odata.DataValue;
import com.sap.cloud.mobile.odata.DayTimeDuration;
import com.sap.cloud.mobile.odata.DecimalValue;
import com.sap.cloud.mobile.odata.DoubleValue;
import com.sap.cloud.mobile.odata.EntityValue;
import com.sap.cloud.mobile.odata.EntityValueList;
import com.sap.cloud.mobile.odata.ErrorResponse;
import com.sap.cloud.mobile.odata.FloatValue;
import com.sap.cloud.mobile.odata.GlobalDateTime;
import com.sap.cloud.mobile.odata.GuidValue;
import com.sap.cloud.mobile.odata.IntValue;
import com.sap.cloud.mobile.odata.IntegerValue;
import com.sap.cloud.mobile.odata.LocalDateTime;
import com.sap.cloud.mobile.odata.LocalTime;
import com.sap.cloud.mobile.odata.LongValue;
import com.sap.cloud.mobile.odata.Property;
import com.sap.cloud.mobile.odata.QueryFormatter;
import com.sap.cloud.mobile.odata.ShortValue;
import com.sap.cloud.mobile.odata.StreamLink;
import com.sap.cloud.mobile.odata.StringValue;
import com.sap.cloud.mobile.odata.StructureBase;
import com.sap.cloud.mobile.odata.UnsignedByte;
import com.sap.cloud.mobile.odata.core.Assert;
import com.sap.cloud.mobile.odata.core.BooleanArray;
import com.sap.cloud.mobile.odata.core.UntypedList;
import com.sap.cloud.mobile.odata.csdl.CsdlDocument;
import com.sap.cloud.mobile.odata.json.JsonElement;
import com.sap.cloud.mobile.odata.json.JsonValue;
import com.sap.cloud.mobile.odata.offline.OfflineODataException;
import com.sap.cloud.mobile.odata.offline.BuiltinProxyServiceMetadata;
import com.sap.smp.client.odata.offline.lodata.ArenaAllocator;
import com.sap.smp.client.odata.offline.lodata.ClientLogLevel;
import com.sap.smp.client.odata.offline.lodata.ComplexType;
import com.sap.smp.client.odata.offline.lodata.ComplexTypeInstance;
import com.sap.smp.client.odata.offline.lodata.ComplexTypeProperty;
import com.sap.smp.client.odata.offline.lodata.ComplexTypeResult;
import com.sap.smp.client.odata.offline.lodata.EntitySet;
import com.sap.smp.client.odata.offline.lodata.EntitySetResult;
import com.sap.smp.client.odata.offline.lodata.EntityType;
import com.sap.smp.client.odata.offline.lodata.EntityTypeInstance;
import com.sap.smp.client.odata.offline.lodata.EntityTypeResult;
import com.sap.smp.client.odata.offline.lodata.ErrorResult;
import com.sap.smp.client.odata.offline.lodata.InlineEntities;
import com.sap.smp.client.odata.offline.lodata.JSONEncoderFlag;
import com.sap.smp.client.odata.offline.lodata.LODataError;
import com.sap.smp.client.odata.offline.lodata.Method;
import com.sap.smp.client.odata.offline.lodata.ModifiedEntityTypeInstance;
import com.sap.smp.client.odata.offline.lodata.NavigationProperty;
import com.sap.smp.client.odata.offline.lodata.RequestSingle;
import com.sap.smp.client.odata.offline.lodata.Response;
import com.sap.smp.client.odata.offline.lodata.Store;
import com.sap.smp.client.odata.offline.lodata.StructuralType;
import com.sap.smp.client.odata.offline.lodata.TypeInstance;
import com.sap.smp.client.odata.offline.lodata.Value;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.EnumSet;
import java.util.List;

/**
 * Has no fields, so each conversion depends only on the store, document, request and values passed
 * in.
 */
public final class OfflineODataConverter {

    /**
     * The private constructor keeps the class from being instantiated; all members are used
     * statically.
     */
    private OfflineODataConverter() {}

    /**
     * Create a DataServiceException exception from OfflineODataException.
     *
     * @param e OfflineODataException - Exception to be thrown.
     * @return New DataServiceException Exception.
     */
    public static DataServiceException createDataServiceException(OfflineODataException e) {

        // The message is taken from the exception as is; the HTTP status comes from mapping its
        // numeric store code through ErrorCode.getByCode, so the status depends on that table and
        // not on the message text.
        DataServiceException exception = DataServiceException.withMessage(e.getMessage());
        exception.setStatus(ErrorCode.getByCode(e.getErrorCode()).getHTTPStatusCode());
        ErrorResponse errorResponse = new ErrorResponse();
        // The same numeric code is also kept as a decimal string in the ErrorResponse, e.g. code
        // 12 becomes "12", so callers reading the response still see the store's own code next to
        // the mapped HTTP status.
        errorResponse.setCode(Integer.toString(e.getErrorCode()));
        errorResponse.setMessage(e.getMessage());
        exception.setResponse(errorResponse);

        return exception;
    }

    /**
     * Create a DataServiceException exception for the LODataError.
     *
     * @param error The LODataError.
     * @return DataServiceException
     */
    public static DataServiceException createDataServiceException(LODataError error) {

        // Declared outside the try so it can be returned after the finally block has logged the
        // reason.
        DataServiceException exception;
        try {
            exception = DataServiceException.withMessage(error.getReason());
            exception.setStatus(ErrorCode.getByCode(error.getErrorCode()).getHTTPStatusCode());
            final ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setCode(Integer.toString(error.getErrorCode()));
            errorResponse.setMessage(error.getReason());
            exception.setResponse(errorResponse);
        } finally {
            // The finally block logs the reason at ERROR level whether building the exception
            // succeeds or throws, so every LODataError passed here is logged exactly once by this
            // method.
            OfflineODataLogger.log(ClientLogLevel.ERROR, error.getReason());
        }
        return exception;
    }

    /**
     * Create a DataServiceException exception for the ErrorResult.
     *
     * @param errorResult The ErrorResult.
     * @return DataServiceException
     */
    public static DataServiceException createDataServiceException(ErrorResult errorResult) {

        // Built the same way as the LODataError overload; only the source of the code and reason
        // differs.
        DataServiceException exception;
        try {
            exception = DataServiceException.withMessage(errorResult.getReason());
            exception.setStatus(ErrorCode.getByCode(errorResult.getErrorCode()).getHTTPStatusCode());
            final ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setCode(Integer.toString(errorResult.getErrorCode()));
            errorResponse.setMessage(errorResult.getReason());
            exception.setResponse(errorResponse);
        } finally {
            // Logged in finally, so the reason is written even if mapping the code to a status
            // throws.
            OfflineODataLogger.log(ClientLogLevel.ERROR, errorResult.getReason());
        }
        return exception;
    }

    /**
     * Create a OfflineODataException exception from an exception.
     *
     * @param ex Exception to be thrown.
     * @return OfflineODataException
     */
    public static OfflineODataException createOfflineODataException(Exception ex) {
        try {
            // A plain exception carries no store code, so 0 is used as the code and
            // ex.getMessage(), which may be null, becomes the message.
            return new OfflineODataException(0, ex.getMessage());
        } finally {
            // The finally runs after the return value has been built, so the whole exception, not
            // only its message, is logged on every call.
            OfflineODataLogger.log(ex);
        }
    }

    /**
     * Create a OfflineODataException exception for the LODataError.
     *
     * @param error The LODataError.
     * @return OfflineODataException
     */
    public static OfflineODataException createOfflineODataException(LODataError error) {
        try {
            // The store's error code and reason are copied unchanged into the new exception.
            return new OfflineODataException(error.getErrorCode(), error.getReason());
        } finally {
            // Logging sits in finally, so it happens even though the return statement is inside
            // the try.
            OfflineODataLogger.log(ClientLogLevel.ERROR, error.getReason());
        }
    }

    /**
     * Create a OfflineODataException exception for the ErrorResult.
     *
     * @param errorResult The ErrorResult.
     * @return OfflineODataException
     */
    public static OfflineODataException createOfflineODataException(ErrorResult errorResult) {
        try {
            // Same mapping as the LODataError overload, taking code and reason from the
            // ErrorResult.
            return new OfflineODataException(errorResult.getErrorCode(), errorResult.getReason());
        } finally {
            OfflineODataLogger.log(ClientLogLevel.ERROR, errorResult.getReason());
        }
    }

    /**
     * Check to see if the operation was successful and throw appropriate
     * OfflineODataException error if failed.
     *
     * @param error Result of the operation.
     * @throws OfflineODataException Exception
     */
    public static void checkErrorOrThrowException(LODataError error)
            throws OfflineODataException {

        // An OK result returns without doing anything; any other result is converted, logged and
        // thrown, so callers can place this directly after each store call that fills the error
        // object.
        if (!error.isOK()) {
            throw createOfflineODataException(error);
        }
    }

    /**
     * Create a OfflineODataException exception from ErrorCode and a list of arguments to
     * format the exception description.
     *
     * @param errorCode The error code for the exception.
     * @param args      Arguments to be used to format the exception message.
     * @return OfflineODataException
     */
    public static OfflineODataException createOfflineODataException(ErrorCode errorCode, Object... args) {

        // The ErrorCode's message is a format template filled with args, e.g. a template with one
        // %s and the argument "Products" yields the message with "Products" in place; a template
        // and argument list that don't fit make String.format throw before any exception is
        // created or logged.
        String errorMessage = String.format(errorCode.getMessage(), args);

        try {
            // The ErrorCode's own numeric code becomes the exception code, and the formatted text
            // is both the message and what is logged.
            return new OfflineODataException(errorCode.getCode(), errorMessage);
        } finally {
            OfflineODataLogger.log(ClientLogLevel.ERROR, errorMessage);
        }
    }

    // Converter from Response to DataValue
    public static DataValue createDataValueFromResponse(Response response, CsdlDocument document, DataQuery query)
            throws OfflineODataException {
        // Stays null only when no case assigns it, which can happen only in the default branch.
        DataValue dataValue = null;

        switch (response.getResponseType()) {
            // Both property response kinds carry a single Value plus the store property that
            // describes its type, so they share one primitive conversion.
            case ENTITY_TYPE_PROPERTY:
            case COMPLEX_TYPE_PROPERTY: {
                dataValue = createDataValueFromValue(response.getPropertyResult().getValue(),
                                                     response.getPropertyResult().getProperty());
                break;
            }
            case COUNT: {
                // The count is wrapped as a LongValue regardless of which set was counted.
                dataValue = LongValue.of(response.getCount());
                break;
            }
            case MEDIA_STREAM: {
                // The media stream wraps the Response itself, so the content is read later through
                // that object rather than copied here.
                dataValue = new OfflineODataByteStream(response);
                break;
            }
            case ENTITY_TYPE: {
                EntityTypeResult entityTypeResult = response.getEntityTypeResult();
                // A single entity is built with isDeep false, so nested navigation properties are
                // filled the non-deep way described in
                // populateInlineEntitiesFromEntityTypeInstance.
                dataValue = createEntityValueFromEntityTypeInstance(entityTypeResult.getEntityTypeInstance(),
                                                                    entityTypeResult.getEntityType(),
                                                                    entityTypeResult.getEntitySet(), document, false);
                break;
            }
            case ENTITY_SET: {
                // Entity sets need the query as well, because media and non-media sets are
                // converted by different paths.
                dataValue = getEntitySetDataValue(response, document, query);
                break;
            }
            case COMPLEX_TYPE: {
                ComplexTypeResult complexTypeResult = response.getComplexTypeResult();
                // Returns null when the store reports no instance or a null instance, as handled
                // in createComplexValueFromComplexTypeInstance.
                dataValue = createComplexValueFromComplexTypeInstance(complexTypeResult.getComplexTypeInstance(),
                                                                      complexTypeResult.getComplexType(), document);
                break;
            }

            default: {
                // Any other response type is reported through Assert.error with the type's name in
                // the message.
                Assert.error(String.format(ErrorCode.INVALID_RESPONSE_TYPE_TO_XSCRIPT.getMessage(),
                                           response.getResponseType().name()));
                break;
            }
        }
        return dataValue;
    }

    // Converter functions - Entity
    // Converter from EntityTypeInstance to EntityValue
    public static void populateEntityValueFromEntityTypeInstance(EntityValue entityValue,
                                                                 EntityTypeInstance entityTypeInstance,
                                                                 EntityType entityType, EntitySet entitySet,
                                                                 CsdlDocument document, boolean isDeep)
            throws OfflineODataException {

        // The ETag is copied as the store returns it, without any path handling.
        entityValue.setEntityTag(entityTypeInstance.getETag());

        // Remove the leading slash from the entityID, readLink, and editLink.
        entityValue.setEntityID(removeLeadingForwardSlash(entityTypeInstance.getEntityID()));
        // The value path is set from the already stripped read link, so both hold the same text;
        // e.g. "/Customers(1)" becomes "Customers(1)" for entity ID, read link and value path
        // alike.
        entityValue.setReadLink(removeLeadingForwardSlash(entityTypeInstance.getReadLink()));
        entityValue.setValuePath(entityValue.getReadLink());
        entityValue.setEditLink(removeLeadingForwardSlash(entityTypeInstance.getEditLink()));

        // These state flags are copied straight from the store instance each time the entity is
        // populated.
        entityValue.setLocal(entityTypeInstance.isLocal());
        entityValue.setInErrorState(entityTypeInstance.inErrorState());
        entityValue.setDeleted(entityTypeInstance.isDeleteError());
        entityValue.setPendingChanges(entityTypeInstance.hasPendingChanges());

        // The relative flags are written only when the store marks them as set; otherwise the
        // entity value keeps whatever it held before.
        if (entityTypeInstance.getHasRelativesWithPendingChangesIsSet()) {
            entityValue.setRelativesWithPendingChanges(entityTypeInstance.hasRelativesWithPendingChanges());
        }
        if (entityTypeInstance.getHasLocalRelativesIsSet()) {
            entityValue.setLocalRelatives(entityTypeInstance.hasLocalRelatives());
        }

        // Entities read from the store are marked not new, which later makes PATCH send only
        // changed properties and makes deep inserts bind them instead of nesting them.
        entityValue.setNew(false);

        // The entity set is assigned only when the value has none yet, and never for the two
        // system sets RequestQueue and CustomHeaders, whose names are not looked up in the service
        // document.
        if (entityValue.getEntitySet() == com.sap.cloud.mobile.odata.EntitySet.undefined &&
                !"RequestQueue".equals(entitySet.getName()) &&
                !"CustomHeaders".equals(entitySet.getName())) {
            entityValue.setEntitySet(document.getEntitySet(entitySet.getName()));

        }

        // handle media type
        if (entityValue.getEntityType().isMedia()) {
            // For media entities the stream link takes its ETag, content type and offline flag
            // from the store instance before the links are chosen.
            StreamLink streamLink = entityValue.getMediaStream();
            streamLink.setEntityTag(entityTypeInstance.getMediaETag());
            streamLink.setMediaType(entityTypeInstance.getMediaContentType());
            streamLink.setOffline(entityTypeInstance.isMediaStreamOffline());

            // If there are store links, set the URL links, else the server links must be set
            if (streamLink.isOffline()) {
                // An offline stream uses the store's own media links; otherwise the server's media
                // links are used. Both are stripped of one leading slash.
                streamLink.setEditLink(removeLeadingForwardSlash(entityTypeInstance.getMediaEditLink()));
                streamLink.setReadLink(removeLeadingForwardSlash(entityTypeInstance.getMediaReadLink()));
            } else {
                streamLink.setEditLink(removeLeadingForwardSlash(entityTypeInstance.getServerMediaEditLink()));
                streamLink.setReadLink(removeLeadingForwardSlash(entityTypeInstance.getServerMediaReadLink()));
            }
        }

        // Structural and complex properties are filled before navigation properties, so nested
        // entities are attached to a value whose own fields are already set.
        populateStructureValuePropertiesFromTypeInstance(entityValue, entityTypeInstance, entityType, document);

        // isDeep decides whether missing or null navigation properties are unset or given explicit
        // empty or null values.
        populateInlineEntitiesFromEntityTypeInstance(entityValue, entityTypeInstance, entityType, entitySet, document, isDeep);

        // The old-value snapshot is taken last so it includes every property and nested entity
        // written above; later change checks such as isNewOrChanged compare against this state.
        entityValue.rememberOld();
    }

    // Converter from EntityValue to ModifiedEntityTypeInstance
    public static ModifiedEntityTypeInstance createModifiedETypeInstanceFromEntityValue(
            EntityValue entityValue, boolean isDeep, RequestSingle requestSingle, Store store,
            CsdlDocument document, boolean nestedDeepEntity) throws OfflineODataException {

        // The ErrorHelper is closed when the block exits, including when an exception is thrown
        // from the checks below.
        try (ErrorHelper errorHelper = ErrorHelper.create()) {
            LODataError error = errorHelper.getError();

            // The qualified name is used both for the read-only check and for the store lookup.
            String entityTypeName = entityValue.getEntityType().getQualifiedName();

            // The Offline OData system entity types are read-only.
            if (entityTypeName.equals("OfflineOData.Error") ||
                    entityTypeName.equals("OfflineOData.Event") ||
                    entityTypeName.equals("OfflineOData.CustomHeader") ||
                    entityTypeName.equals("OfflineOData.Request")) {

                // The system entity types are rejected before any store lookup or allocation, with
                // the type name in the message.
                throw createOfflineODataException(ErrorCode.CREATE_READONLY_ENTITY_INSTANCE, entityTypeName);
            }

            // The lookup fills error on failure, and the next line turns that into an exception,
            // so entityType is used only when the lookup succeeded.
            EntityType entityType = store.getEntityTypeByName(entityTypeName, error);
            checkErrorOrThrowException(error);

            // The instance is allocated from the request's allocator, so it belongs to that
            // request.
            ModifiedEntityTypeInstance modifiedEntityTypeInstance = new ModifiedEntityTypeInstance(entityType,
                                                                                              requestSingle.getAllocator());
            // The edit link and ETag are passed as the entity value holds them; unlike on reads,
            // no leading slash is removed here.
            modifiedEntityTypeInstance.setEditLink(entityValue.getEditLink());
            modifiedEntityTypeInstance.setETag(entityValue.getEntityTag());

            // Properties are copied first; PATCH handling inside limits them to changed ones for
            // existing entities.
            populatePropertiesFromStructureValue(entityValue, isDeep, entityType, modifiedEntityTypeInstance, store,
                                                 requestSingle);

            // Navigation properties are handled last and may recurse back into this method for
            // nested new entities.
            populateInlineEntitiesFromEntityValue(entityValue, isDeep, modifiedEntityTypeInstance, store, requestSingle,
                                                  document, nestedDeepEntity);

            return modifiedEntityTypeInstance;
        }
    }

    /**
     * Returns the entity's edit link when it has one; otherwise builds a canonical URL from the
     * entity's key values, which may also set the entity's entity set as a side effect.
     */
    public static String resolveEditLink(EntityValue entityValue, CsdlDocument document, Store store) {
        String editLink = entityValue.getEditLink();

        if (editLink == null) {
            // If the entitySet was not found in the entityValue then set the EntitySet so
            // we can use it later to retrieve the edit link.
            if (entityValue.getEntitySet().equals(com.sap.cloud.mobile.odata.EntitySet.undefined)) {
                // The entity set name is found from the store by the type's unqualified name; a
                // store error here is thrown as a DataServiceException rather than returned.
                entityValue.setEntitySet(document.getEntitySet(getEntitySetFromEntityType(store, entityValue.getEntityType().getName())));
            }

            // Generate the editLink based on the keys of the entityValue.
            editLink = QueryFormatter.formatCanonicalURL(entityValue, getDataContext(document, entityValue.getEntitySet()));
        }

        // A null link at this point fails the assertion with the UNABLE_TO_DETERMINE_URL message.
        Assert.isFalse(editLink == null, ErrorCode.UNABLE_TO_DETERMINE_URL.getMessage());

        return editLink;
    }

    public static DataContext getDataContext(CsdlDocument document, com.sap.cloud.mobile.odata.EntitySet entitySet) {

        // Every context built here uses version 200; an expected entity set is added only when one
        // is given.
        DataContext dataContext = new DataContext(document);

        if (entitySet != null) {
            return dataContext.withExpected(entitySet).withVersion(200);
        }

        return dataContext.withVersion(200);
    }

    /**
     * Throws DataServiceException, an unchecked exception since no throws clause is declared, when
     * the store cannot map the type to a set.
     */
    public static String getEntitySetFromEntityType(Store store, String entityTypeName) {
        try (ErrorHelper errorHelper = ErrorHelper.create()) {
            LODataError error = errorHelper.getError();
            String entitySetName = store.getEntitySetNameFromEntityType(entityTypeName, error);
            if (!error.isOK()) {
                throw OfflineODataConverter.createDataServiceException(error);
            }

            return entitySetName;
        }
    }

    private static String getResponseInJSON(final Response response) throws OfflineODataException {
        try (ErrorHelper errorHelper = ErrorHelper.create()) {
            LODataError error = errorHelper.getError();
            // The whole response is rendered as JSON without whitespace and in the USED_BY_XSCRIPT
            // mode, with both optional arguments passed as null.
            String responseInJSON = response.generateJSON(JSONEncoderFlag.flags(EnumSet.of(JSONEncoderFlag.NO_WHITE_SPACE,
                                                                                           JSONEncoderFlag.USED_BY_XSCRIPT)),
                                                          null, null, error);
            // A failed render becomes an OfflineODataException, so callers never parse a partial
            // string.
            if (!error.isOK()) {
                throw createOfflineODataException(error);
            }

            return responseInJSON;
        }
    }

    private static DataValue getEntitySetDataValue(Response response, CsdlDocument document, DataQuery query)
            throws OfflineODataException {
        // Media entity sets are built entity by entity; all other sets are rendered to JSON and
        // parsed back against the service metadata.
        DataValue dataValue;

        // handle media type
        if (response.getEntitySetResult().getEntityType().isMediaEntity()) {
            // Each media entity is converted with isDeep false, the same way a single entity
            // response is.
            EntitySetResult entitySetResult = response.getEntitySetResult();
            List<EntityTypeInstance> instances = entitySetResult.getEntityTypeInstances();

            // The list is sized to the number of instances, and the next link is copied so paging
            // can continue.
            EntityValueList entityValueList = new EntityValueList(instances.size());
            entityValueList.setNextLink(entitySetResult.getNextLink());

            for (EntityTypeInstance e : instances) {
                entityValueList.add(createEntityValueFromEntityTypeInstance(e, entitySetResult.getEntityType(),
                                                                            entitySetResult.getEntitySet(), document, false));
            }
            // When the query targets a defined property, the list takes that property's type;
            // otherwise it keeps the type it was built with.
            if (query != null && query.getPropertyPath() != null && query.getPropertyPath().getDefinedProperty() != null) {
                entityValueList.withType(query.getPropertyPath().getDefinedProperty().getType());
            }

            // The total count is set only when the store reports an inline count, so a missing
            // count is distinct from zero.
            if (entitySetResult.hasInlinecount()) {
                entityValueList.setTotalCount(entitySetResult.getInlinecount());
            }
            dataValue = entityValueList;

        } else {
            DataType type;
            com.sap.cloud.mobile.odata.EntitySet entitySet = null;
            // The set name picks the element type: the two system sets use built-in types, any
            // other name is looked up in the document.
            String entitySetName = response.getEntitySetResult().getEntitySet().getName();

            // The two system sets are typed from BuiltinProxyServiceMetadata and not looked up in the
            // service document. entitySet stays null, so the data context carries no expected set.
            if ("RequestQueue".equals(entitySetName)) {
                type = DataType.listOf(BuiltinProxyServiceMetadata.EntityTypes.request);

            } else if ("CustomHeaders".equals(entitySetName)) {
                type = DataType.listOf(BuiltinProxyServiceMetadata.EntityTypes.customHeader);

            } else {
                // Only this branch assigns entitySet, so the data context below has an expected
                // set only for sets from the service document.
                entitySet = document.getEntitySet(response.getEntitySetResult().getEntitySet().getName());
                type = DataType.listOf(entitySet.getEntityType());
            }
            DataContext dataContext = getDataContext(document, entitySet);
            // The bind options value is applied to the context before parsing.
            dataContext.setBindOptions(2048);

            String responseInJSON = getResponseInJSON(response);
            // Parsing the JSON against the chosen list type produces the client values, so the
            // property and navigation conversions used for single entities are not run on this
            // path.
            dataValue = JsonValue.parseDocument(JsonElement.parseObject(responseInJSON), type, dataContext);

         }
        return dataValue;
    }

    // Converter from ComplexValue to ComplexTypeInstance
    private static ComplexTypeInstance createComplexTypeInstanceFromComplexValue(ComplexValue complexValue, String complexTypeName,
                                                                                 boolean isDeep, Store store, RequestSingle requestSingle)
            throws OfflineODataException {
        // The ErrorHelper is released when the block exits, also when the type lookup fails.
        try (ErrorHelper errorHelper = ErrorHelper.create()) {
            LODataError error = errorHelper.getError();

            ComplexType complexType = store.getComplexTypeByName(complexTypeName, error);
            checkErrorOrThrowException(error);

            // Allocated from the request's allocator, like the parent instance it is attached to.
            ComplexTypeInstance complexTypeInstance = new ComplexTypeInstance(complexType, requestSingle.getAllocator());

            // A null complex value still yields an instance, marked null, so the property is sent
            // as an explicit null rather than left out.
            if (complexValue == null) {
                complexTypeInstance.setNull(true);
            } else {
                // Non-null values recurse into the same property copy used for entities, so nested
                // complex properties are converted too.
                populatePropertiesFromStructureValue(complexValue, isDeep, complexType, complexTypeInstance, store, requestSingle);
            }
            return complexTypeInstance;
        }
    }

    // Switches on the DataType code of the property.
    private static Value createValueFromDataValue(DataValue dataValue,
                                                  Property property,
                                                  ArenaAllocator arenaAllocator)
            throws OfflineODataException {
        Value value;
        // A null client value becomes the store's null value, so setting a property to null is
        // sent explicitly.
        if (dataValue == null) {
            value = Value.nullValue(arenaAllocator);
        } else {
            // The client property's DataType code picks the conversion; each case unwraps the
            // value with the matching wrapper class and creates the corresponding store Value in
            // the given allocator.
            switch (property.getDataType().getCode()) {
                case 1: {
                    value = Value.stringValue(arenaAllocator, StringValue.unwrap(dataValue));
                    break;
                }
                case 2: {
                    value = Value.binaryValue(arenaAllocator, BinaryValue.unwrap(dataValue));
                    break;
                }
                case 3: {
                    value = Value.boolValue(arenaAllocator, BooleanValue.unwrap(dataValue));
                    break;
                }
                case 18: {
                    // GUIDs are passed to the store in their string form.
                    value = Value.guidValue(arenaAllocator, dataValue.toString());
                    break;
                }
                case 10: {
                    // Decimals are passed as strings; toPlainString avoids exponent notation, e.g.
                    // 1E+3 is sent as "1000".
                    value = Value.stringValue(arenaAllocator, DecimalValue.unwrap(dataValue).toPlainString());
                    break;
                }
                case 9: {
                    // Big integers are likewise passed as their decimal string.
                    value = Value.stringValue(arenaAllocator, IntegerValue.unwrap(dataValue).toString());
                    break;
                }
                case 5: {
                    value = Value.int8Value(arenaAllocator, ByteValue.unwrap(dataValue));
                    break;
                }
                case 6: {
                    value = Value.int16Value(arenaAllocator, ShortValue.unwrap(dataValue));
                    break;
                }
                case 7: {
                    value = Value.int32Value(arenaAllocator, IntValue.unwrap(dataValue));
                    break;
                }
                case 8: {
                    value = Value.int64Value(arenaAllocator, LongValue.unwrap(dataValue));
                    break;
                }
                case 13: {
                    value = Value.byteValue(arenaAllocator, UnsignedByte.unwrap(dataValue));
                    break;
                }
                case 11: {
                    value = Value.floatValue(arenaAllocator, FloatValue.unwrap(dataValue));
                    break;
                }
                case 12: {
                    value = Value.doubleValue(arenaAllocator, DoubleValue.unwrap(dataValue));
                    break;
                }
                case 23: {
                    // A local time is stored as a day-time duration string.
                    LocalTime localTime = (LocalTime) dataValue;
                    DayTimeDuration dayTimeDuration = DayTimeDuration.of(0, 0,
                                                                         localTime.getHour(), localTime.getMinute(),
                                                                         localTime.getSecond(), localTime.getNano());
                    value = Value.stringValue(arenaAllocator, dayTimeDuration.toString());
                    break;
                }
                case 24:
                case 25: {
                    // These two codes are stored as the value's own string form.
                    value = Value.stringValue(arenaAllocator, dataValue.toString());
                    break;
                }
                default: {
                    // Any code without a case throws, naming the data type, so unsupported types
                    // are never sent.
                    throw createOfflineODataException(ErrorCode.DATA_TYPE_NOT_SUPPORTED_SCP, property.getDataType().getName());
                }
            }
        }
        return value;
    }

    private static void populatePropertiesFromStructureValue(StructureBase structureBase, boolean isDeep,
                                                             StructuralType structuralType, TypeInstance typeInstance,
                                                             Store store, RequestSingle requestSingle)
            throws OfflineODataException {

        // Reused for each primitive property in the loop below.
        Value value  = null;

        // The loop walks the client type's structural properties, so the store type must know
        // every property that is set on the value.
        for (final Property structProp : structureBase.getStructureType().getStructuralProperties()) {

            // Properties that were never set are skipped, so they are not written to the store
            // instance at all.
            if(!(structureBase.hasDataValue(structProp))) {
                continue;
            }
            // For PATCH on an existing entity only changed properties are sent; new entities and
            // complex values send every set property.
            if (requestSingle.getMethod() == Method.PATCH) {
                if (structureBase instanceof EntityValue) {
                    if (! ((EntityValue) structureBase).isNew()) {
                        // only handle properties which have changed
                        if (!((EntityValue) structureBase).isNewOrChanged(structProp)) {
                            continue;
                        }
                    }
                }
            }

            // Complex properties are matched to the store's complex property by name and converted
            // recursively.
            if (structProp.getDataType().isComplex()) {
                // Get the property from the structuralType
                ComplexTypeProperty prop = structuralType.getComplexTypeProperty(structProp.getName());
                // A property missing from the store type throws with the property name, namespace
                // and type name.
                if (prop == null) {
                    throw createOfflineODataException(ErrorCode.PROPERTY_NOT_FOUND_NS_TYPE,
                                                      structProp.getName(),
                                                      structuralType.getNamespace().getName(),
                                                      structuralType.getName());
                }
                // The value may be null here; the callee then creates a null-marked instance.
                ComplexValue complexValue = (ComplexValue) structureBase.getDataValue(structProp);
                final ComplexTypeInstance complexTypeInstance = createComplexTypeInstanceFromComplexValue(complexValue,
                                                                                                             structProp.getDataType().getName(),
                                                                                                             isDeep, store, requestSingle);
                // The nested instance is attached to the parent's store instance under the matched
                // property.
                typeInstance.setComplexProperty(prop, complexTypeInstance);

            } else {
                // Get the property from the structuralType
                com.sap.smp.client.odata.offline.lodata.Property prop = structuralType.getProperty(structProp.getName());
                // Same name check as for complex properties, against the store's primitive
                // properties.
                if (prop == null) {
                    throw createOfflineODataException(ErrorCode.PROPERTY_NOT_FOUND_NS_TYPE,
                                                      structProp.getName(),
                                                      structuralType.getNamespace().getName(),
                                                      structuralType.getName());
                }

                // Conversion uses the client property's DataType and the request's allocator.
                value = createValueFromDataValue(structureBase.getDataValue(structProp), structProp, requestSingle.getAllocator());
                // The converted value is stored on the instance under the matching store property.
                typeInstance.setProperty(prop, value);
            }
        }
    }

    private static void addInlineEntityFromEntityValue(EntityValue entityValue, Property property,
                                                       ModifiedEntityTypeInstance modifiedEntityTypeInstance, boolean isDeep,
                                                       RequestSingle requestSingle, Store store, CsdlDocument document,
                                                       boolean nestedDeepEntity)
            throws OfflineODataException {
         // Get the property from the entityType
        NavigationProperty prop = modifiedEntityTypeInstance.getEntityType().getNavigationProperty(property.getName());
        // The navigation property must exist on the store entity type by the same name, or an
        // exception naming it is thrown.
        if (prop == null) {
            throw createOfflineODataException(ErrorCode.PROPERTY_NOT_FOUND_NS_TYPE,
                                              property.getName(),
                                              modifiedEntityTypeInstance.getEntityType().getNamespace().getName(),
                                              modifiedEntityTypeInstance.getEntityType().getName());
        }

        // New entities in a deep request are nested; otherwise a binding is added.
        if ((isDeep || nestedDeepEntity) && entityValue.isNew()) {
               // A new entity in a deep or nested request is built recursively and nested; the
               // same isDeep and nestedDeepEntity flags are passed down.
               modifiedEntityTypeInstance.addDeepEntity(prop, createModifiedETypeInstanceFromEntityValue(entityValue, isDeep,
                                                                                                         requestSingle,
                                                                                                         store, document,
                                                                                                         nestedDeepEntity));
        } else {
            // Any other case, including an existing entity in a deep request, is sent as a link to
            // that entity.
            addEntityBinding(entityValue, modifiedEntityTypeInstance, prop, document, store);
        } 
    }

    private static void addEntityBinding(EntityValue entityValue, ModifiedEntityTypeInstance modifiedEntityTypeInstance,
                                         NavigationProperty prop, CsdlDocument document, Store store) {
        // A binding is added only when the entity is marked as a binding or is not a reference; a
        // non-binding reference adds nothing.
        if (entityValue.isBinding() || !entityValue.isReference()) {
            // resolveEditLink supplies the entity's edit link or a canonical URL built from its
            // keys.
            String bindingLink = resolveEditLink(entityValue, document, store);
            modifiedEntityTypeInstance.addEntityBinding(prop, bindingLink);
        }
    }

    private static void populateInlineEntitiesFromEntityValue(EntityValue entityValue, boolean isDeep,
                                                              ModifiedEntityTypeInstance entityInstance, Store store,
                                                              RequestSingle requestSingle, CsdlDocument document,
                                                              boolean nestedDeepEntity) throws OfflineODataException {

        // Without a deep or nested request and without changed bindings there is nothing to send,
        // so navigation properties are not examined.
        if (!isDeep && !nestedDeepEntity && !entityValue.hasChangedBindings()) {
            return;
        }

        // Only navigation properties that hold a value on the entity are processed; the rest are
        // skipped.
        for (Property property : entityValue.getEntityType().getNavigationProperties()) {

            if (entityValue.hasDataValue(property) == false) {
                continue;
            }
            // DataType codes: 52 is a single entity, 63 an entity list.
            switch (property.getDataType().getCode()) {
                case 52: {
                    // A null single navigation value adds nothing.
                    EntityValue nestedEntity = property.getNullableEntity(entityValue);
                    if (nestedEntity!=null) {
                        addInlineEntityFromEntityValue(nestedEntity, property, entityInstance, isDeep,
                                                       requestSingle, store, document, nestedDeepEntity);
                    }
                    break;
                }
                case 63: {
                    // Each list member is passed with nestedDeepEntity false, so in a request that
                    // is nested but not deep, e.g. isDeep false and nestedDeepEntity true, a new
                    // member of a list is bound, while a new single related entity is nested.
                    EntityValueList nestedEntityList = property.getEntityList(entityValue);
                    for (EntityValue nestedEntity : nestedEntityList) {
                        addInlineEntityFromEntityValue(nestedEntity, property, entityInstance, isDeep,
                                                       requestSingle, store, document, false);
                    }
                    break;
                }
                default: {
                    // Any other code is reported through Assert.error with the data type's name.
                    Assert.error(String.format(ErrorCode.INVALID_DATA_TYPE_FROM_XSCRIPT.getMessage(),
                                               property.getDataType().getName()));
                    break;
                }
            }
        }
    }

    
    // Converter functions - DataPropertyValue
    private static DataValue createDataValueFromValue(Value value, com.sap.smp.client.odata.offline.lodata.Property property) {
        // Stays null when the Value is missing or marked null, so both cases map to a client null.
        DataValue dataValue = null;

        if ((value != null) && (!value.isNull())) {
            // The store property's type, not the client type, picks the getter and wrapper.
            switch (property.getType()) {
                case BINARY: {
                    dataValue = BinaryValue.of(value.getBinary());
                    break;
                }
                case BOOLEAN: {
                    dataValue = BooleanValue.of(value.getBoolean());
                    break;
                }
                case BYTE: {
                    // The store's BYTE maps to UnsignedByte, while SBYTE below maps to ByteValue.
                    dataValue = UnsignedByte.of(value.getByte());
                    break;
                }
                case DATETIME: {
                    // Both date-time kinds arrive as strings and are parsed by the client types.
                    dataValue = LocalDateTime.parse(value.getString());
                    break;
                }
                case DATETIME_OFFSET: {
                    dataValue = GlobalDateTime.parse(value.getString());
                    break;
                }
                // A decimal with scale 0 is returned as an integer value.
                case DECIMAL: {
                    // A scale of 0 gives an IntegerValue, e.g. "42" becomes IntegerValue 42, while
                    // scale 2 with "42.50" gives a DecimalValue; a string with a fraction at scale
                    // 0 would make the BigInteger constructor throw NumberFormatException.
                    if (property.getScale() == 0) {
                        dataValue = IntegerValue.of(new BigInteger(value.getString()));
                    } else {
                        dataValue = DecimalValue.of(new BigDecimal(value.getString()));
                    }
                    break;
                }
                case DOUBLE: {
                    dataValue = DoubleValue.of(value.getDouble());
                    break;
                }
                case GUID: {
                    // The store's GUID getter result is parsed into a GuidValue.
                    dataValue = GuidValue.parse(value.getGuid());
                    break;
                }
                case INT16: {
                    dataValue = ShortValue.of(value.getInt16());
                    break;
                }
                case INT32: {
                    dataValue = IntValue.of(value.getInt32());
                    break;
                }
                case INT64: {
                    dataValue = LongValue.of(value.getInt64());
                    break;
                }
                case SINGLE: {
                    dataValue = FloatValue.of(value.getFloat());
                    break;
                }
                case SBYTE: {
                    dataValue = ByteValue.of(value.getInt8());
                    break;
                }
                case STRING: {
                    dataValue = StringValue.of(value.getString());
                    break;
                }
                case TIME: {
                    // The time is read as a day-time duration string.
                    DayTimeDuration dayTimeDuration = DayTimeDuration.parse(value.getString());

                    // A string that does not parse as a duration fails the assertion with the type
                    // name and the raw text in the message.
                    Assert.isTrue(dayTimeDuration != null, String.format(ErrorCode.INVALID_RESPONSE_TYPE_TO_XSCRIPT.getMessage(),
                                                                         property.getType().name() + " - " + value.getString()));

                    // Hours, minutes, seconds and nanoseconds of the duration are copied into the
                    // time of day.
                    dataValue = LocalTime.of(dayTimeDuration.getHours(), dayTimeDuration.getMinutes(), dayTimeDuration.getSeconds(),
                                             dayTimeDuration.getNanos());
                    break;
                }
                default: {
                    // Any other store type is reported through Assert.error with its name.
                    Assert.error(String.format(ErrorCode.INVALID_EDM_TYPE_TO_XSCRIPT.getMessage(), property.getType().name()));
                }

            }
        }
        return dataValue;
    }

    // Converter functions - Complex
    // Converter from ComplexTypeInstance to ComplexValue
    private static ComplexValue createComplexValueFromComplexTypeInstance(ComplexTypeInstance complexTypeInstance, ComplexType edmxComplexType,
                                                                          CsdlDocument document) throws OfflineODataException {
        ComplexValue complexValue = null;

        // A missing or null-marked instance yields null, matching how
        // createComplexTypeInstanceFromComplexValue writes nulls.
        if ((complexTypeInstance == null) ||
                complexTypeInstance.isNull()) {
            complexValue = null;
        } else {
            // The client complex type is found in the document by the store type's qualified name,
            // so both metadata sets must use the same names.
            final ComplexValue newComplexValue = ComplexValue.ofType(document.getComplexType(edmxComplexType.getQualifiedName()));
            // Shares the property copy with entities, which recurses into nested complex
            // properties.
            populateStructureValuePropertiesFromTypeInstance(newComplexValue, complexTypeInstance,
                                                             edmxComplexType, document);
            complexValue = newComplexValue;
        }
        return complexValue;
    }

    // Converter functions - Entity
    // Converter from EntityTypeInstance to EntityValue
    private static EntityValue createEntityValueFromEntityTypeInstance(EntityTypeInstance entityTypeInstance, EntityType edmxEntityType,
                                                                       EntitySet edmxEntitySet, CsdlDocument document,
                                                                       boolean isDeep) throws OfflineODataException {
        EntityValue entityValue = null;

        // A null instance yields a null entity, so nested lists or single links can hold nulls
        // from the store.
        if (entityTypeInstance == null) {
            entityValue = null;
        } else {
            EntityValue newEntityValue;
            // The client entity type is found in the document by the store type's qualified name.
            entityValue = newEntityValue = EntityValue.ofType(document.getEntityType(edmxEntityType.getQualifiedName()));

            // isDeep is passed through so nested entities are handled the same way as their
            // parent.
            populateEntityValueFromEntityTypeInstance(newEntityValue, entityTypeInstance,
                                                      edmxEntityType, edmxEntitySet, document, isDeep);
        }

        return entityValue;
    }

    // Converter function that is shared by DataValues of type complex or entity
    private static void populateStructureValuePropertiesFromTypeInstance(StructureBase structureBase, 
                                                                         TypeInstance typeInstance, StructuralType type,
                                                                         CsdlDocument document)
            throws OfflineODataException {
        // Primitive Types
        for (int i = 0, size = type.getNumberOfProperties(); i < size; i++) {
            // Properties are read by index from the store type, and each one is looked up on the
            // instance.
            com.sap.smp.client.odata.offline.lodata.Property prop = type.getProperty(i);
            Value value = typeInstance.getProperty(prop);

            // A null Value means the store returned nothing for that property, so the client value
            // is left untouched; a Value marked null becomes an explicit null instead.
            if (value != null) {
                // Properties are matched by name; a store property unknown to the client type is
                // skipped.
                Property structProp = structureBase.getStructureType().getPropertyMap().get(prop.getName());
                if (structProp != null) {
                    DataValue dataValue = createDataValueFromValue(value, prop);
                    // setOptionalValue accepts the null that createDataValueFromValue returns for
                    // null store values.
                    structureBase.setOptionalValue(structProp, dataValue);
                }
            }
        }

        // ComplexTypes
        for (int i = 0, size = type.getNumberOfComplexTypeProperties(); i < size; i++) {
            // Complex properties are read by index in the same way and converted recursively.
            ComplexTypeProperty prop = type.getComplexTypeProperty(i);
            ComplexTypeInstance complexTypeInstance = typeInstance.getComplexProperty(prop);

            if (complexTypeInstance != null) {
                // A store complex property with no matching client property is skipped.
                Property structProp = structureBase.getStructureType().getPropertyMap().get(prop.getName());

                if (structProp != null) {
                    ComplexValue complexValue = createComplexValueFromComplexTypeInstance(complexTypeInstance, prop.getComplexType(),
                                                                                          document);
                    // A null-marked complex instance results in a null client value being set.
                    structureBase.setOptionalValue(structProp, complexValue);
                }
            }
        }
    }

    // Converter function to populate deepEntities
    private static void populateInlineEntitiesFromEntityTypeInstance(EntityValue dataValue, EntityTypeInstance entityTypeInstance,
                                                                     EntityType edmxEntityType, EntitySet edmxEntitySet, CsdlDocument document,
                                                                     boolean isDeep) throws OfflineODataException {

        // The internal data list and has-value array are fetched only for non-deep conversion,
        // because only that mode writes explicit nulls through them below.
        UntypedList list = null;
        BooleanArray hasValue = null;

        if (!isDeep) {
            list = DataInternal.structureDataList(dataValue).getUntypedList();
            hasValue = DataInternal.structureHasArray(dataValue);
            // A value without these internal arrays cannot be filled in non-deep mode, so a fatal
            // internal error is thrown.
            if ((list == null) || (hasValue == null)) {
                throw createOfflineODataException(ErrorCode.FATAL_INTERNAL_ERROR);
            }
        }

        for (NavigationProperty prop : edmxEntityType.getNavigationProperties()) {
            // Inline entities are read for each store navigation property, and the client property
            // is matched by name; names unknown to the client type are skipped.
            InlineEntities inlineEntities = entityTypeInstance.getInlineEntities(prop);
            Property dataProp = dataValue.getEntityType().getPropertyMap().get(prop.getName());
            if (dataProp == null) {
                continue;
            }

            // The target entity set comes from following the navigation from the parent set;
            // without a parent set there is no target.
            EntitySet nextedEntitySet = edmxEntitySet == null ? null : edmxEntitySet.getNextEntitySet(prop);
            EntityType edmxRelatedEntityType = prop.getType();

            // Without a target set or related type the navigation property is unset on the client
            // value.
            if (nextedEntitySet == null || edmxRelatedEntityType == null) {
                dataValue.unsetDataValue(dataProp);
            } else {

                // With no inline data, deep mode unsets the property, while non-deep mode gives
                // collection properties an empty list typed with the related entity type and
                // leaves single ones as they are.
                if (inlineEntities == null) {
                    if (isDeep) {
                        dataValue.unsetDataValue(dataProp);
                    } else {
                        // Set up an empty entity list for collection navigation properties without inline entities.
                        final com.sap.cloud.mobile.odata.EntityType edmxRelatedEntityType2 = document.getEntityType(edmxRelatedEntityType.getQualifiedName());
                        if (prop.getIsCollection()) {
                            final EntityValueList entityList = new EntityValueList(0).withItemType(edmxRelatedEntityType2);
                            dataProp.setEntityList(dataValue, entityList);
                        }
                    }
                } else if (inlineEntities.getIsCollection()) {
                    // Inline collections always get a list, empty when the store holds no
                    // instances, so the property reads as an empty collection rather than unset.
                    EntityValueList nestedEntityValueList = new EntityValueList();
                    if (inlineEntities.getNumberOfEntityTypeInstances() > 0) {
                        List<EntityTypeInstance> nestedEntityTypeInstances = inlineEntities.getEntityTypeInstances();

                        for (EntityTypeInstance nestedEntityTypeInstance : nestedEntityTypeInstances) {
                            // Each nested instance is converted with the related type and target
                            // set, recursing into its own navigation properties.
                            nestedEntityValueList.add(createEntityValueFromEntityTypeInstance(nestedEntityTypeInstance, edmxRelatedEntityType,
                                                                                              nextedEntitySet, document, isDeep));
                        }
                    }
                    dataProp.setEntityList(dataValue, nestedEntityValueList);
                } else {
                    // An inline single navigation with an instance is converted recursively; one
                    // without an instance is handled as a null.
                    EntityTypeInstance nestedEntityTypeInstance = inlineEntities.getEntityTypeInstance();

                    if (nestedEntityTypeInstance != null) {
                        dataProp.setEntity(dataValue,
                                           createEntityValueFromEntityTypeInstance(nestedEntityTypeInstance, edmxRelatedEntityType,
                                                                                   nextedEntitySet, document, isDeep));
                    } else {
                        // Only nullable properties are touched when the inline entity is absent;
                        // non-nullable ones are left as they were.
                        if (dataProp.isNullable()) {
                            if (isDeep) {
                                dataValue.unsetDataValue(dataProp);
                            } else {
                                // In non-deep mode the null is written directly into the internal
                                // list and flagged as having a value, so the property reads as
                                // explicitly null instead of unset.
                                list.set(dataProp.getId(), null);
                                hasValue.set(dataProp.getId(), true);
                            }
                        }
                    }
                }
            }
        }
    }

    private static String removeLeadingForwardSlash(String url) {
        // Only a single leading slash is removed, e.g. "/Products(5)" becomes "Products(5)" and
        // "//x" becomes "/x"; null, empty and slash-free strings are returned unchanged.
        if ((url != null) && (!url.isEmpty()) && url.startsWith("/")) {
            return url.substring(1);
        } else {
            return url;
        }
    }
}
