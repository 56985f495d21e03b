/*
 * Serves one kind of request: executeQuery turns the JSON text that a FromJSON query carries into
 * a single EntityValue, typed with the metadata given at construction. Metadata calls answer from
 * that fixed document, loading and unloading do nothing, and setMetadata and every create, update,
 * delete, stream, method, ping and batch call throw the UsageException from unsupported, so the
 * provider never sends a request to a service.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.UsageException;
import com.sap.cloud.mobile.odata.csdl.CsdlDocument;
import com.sap.cloud.mobile.odata.http.HttpHeaders;
import com.sap.cloud.mobile.odata.json.JsonElement;
import com.sap.cloud.mobile.odata.json.JsonValue;

/**
 * A provider whose queries (made by FromJSON) carry their result as JSON text: it only reads
 * those, with the given metadata.
 */
public class JsonEntityProvider implements DataServiceProvider {
    /**
     * Fixed at construction; returned by getMetadata and fetchMetadata and used to type every
     * parsed entity.
     */
    private final CsdlDocument metadata;

    private JsonEntityProvider(CsdlDocument metadata) {
        this.metadata = metadata;
    }

    public static JsonEntityProvider withMetadata(CsdlDocument metadata) {
        return new JsonEntityProvider(metadata);
    }

    /**
     * Builds a new exception on each call for the caller to throw, keeping the message in one
     * place.
     */
    private static UsageException unsupported() {
        return UsageException.withMessage("JsonEntityProvider only reads the entities of FromJSON queries.");
    }

    /**
     * The entity of the query's JSON text, of the query's entity type.
     */
    public QueryResult executeQuery(DataQuery query, HttpHeaders headers, RequestOptions options) {
        // A query not made by FromJSON has no JSON text, and without an entity type the properties
        // cannot be mapped, so both cases are refused.
        if (query.json_ == null || query.getEntityType() == null) {
            throw unsupported();
        }
        // Each call makes a fresh context fixed at OData V4, so the text is read as a V4 JSON
        // payload.
        DataContext context = new DataContext(metadata).withVersion(DataVersion.ODATA_V4);
        // parseObject expects the whole text to be one JSON object; the result pairs the single
        // entity with the original query.
        return new QueryResult(query, JsonValue.toEntityValue(JsonElement.parseObject(query.json_), query.getEntityType(), context));
    }

    public CsdlDocument getMetadata() { return metadata; }
    public boolean hasMetadata() { return true; }
    public String getServiceName() { return "json"; }
    public CsdlDocument fetchMetadata(HttpHeaders headers, RequestOptions options) { return metadata; }
    /**
     * Nothing to load or unload because the document is always held, which is why hasMetadata
     * returns true unconditionally.
     */
    public void loadMetadata(HttpHeaders headers, RequestOptions options) { }
    /**
     * Replacing the metadata is refused, so the document passed to withMetadata stays in use for
     * the provider's whole lifetime.
     */
    public void setMetadata(CsdlDocument document) { throw unsupported(); }
    public void unloadMetadata() { }
    public void createEntity(EntityValue entity, HttpHeaders headers, RequestOptions options) { throw unsupported(); }
    public void createLink(EntityValue from, Property property, EntityValue to, HttpHeaders headers, RequestOptions options) { throw unsupported(); }
    public void createMedia(EntityValue entity, StreamBase content, HttpHeaders headers, RequestOptions options) { throw unsupported(); }
    public void deleteByQuery(DataQuery query, HttpHeaders headers, RequestOptions options) { throw unsupported(); }
    public void deleteEntity(EntityValue entity, HttpHeaders headers, RequestOptions options) { throw unsupported(); }
    public void deleteLink(EntityValue from, Property property, EntityValue to, HttpHeaders headers, RequestOptions options) { throw unsupported(); }
    public void deleteStream(EntityValue entity, StreamLink link, HttpHeaders headers, RequestOptions options) { throw unsupported(); }
    public ByteStream downloadMedia(EntityValue entity, HttpHeaders headers, RequestOptions options) { throw unsupported(); }
    public ByteStream downloadStream(EntityValue entity, StreamLink link, HttpHeaders headers, RequestOptions options) { throw unsupported(); }
    public DataValue executeMethod(DataMethod method, ParameterList parameters, HttpHeaders headers, RequestOptions options) { throw unsupported(); }
    public void pingServer(HttpHeaders headers, RequestOptions options) { throw unsupported(); }
    public void processBatch(RequestBatch batch, HttpHeaders headers, RequestOptions options) { throw unsupported(); }
    public void updateEntity(EntityValue entity, HttpHeaders headers, RequestOptions options) { throw unsupported(); }
    public void updateLink(EntityValue from, Property property, EntityValue to, HttpHeaders headers, RequestOptions options) { throw unsupported(); }
    public void uploadMedia(EntityValue entity, StreamBase content, HttpHeaders headers, RequestOptions options) { throw unsupported(); }
    public void uploadStream(EntityValue entity, StreamLink link, StreamBase content, HttpHeaders headers, RequestOptions options) { throw unsupported(); }
}
