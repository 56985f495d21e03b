/*
 * Declares every operation that DataService hands to its provider: entity, link, media and stream
 * changes, queries, method calls, batches, and loading, fetching and dropping metadata. Every
 * request operation takes HTTP headers and request options. For executeQuery, DataService replaces
 * null with empty headers and no options before the call.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.csdl.CsdlDocument;
import com.sap.cloud.mobile.odata.http.HttpHeaders;

/**
 * What a data service does, implemented by the online and offline providers.
 */
public interface DataServiceProvider {
    void createEntity(EntityValue entity, HttpHeaders headers, RequestOptions options);

    void createLink(EntityValue from, Property property, EntityValue to, HttpHeaders headers, RequestOptions options);

    /**
     * DataService.createRelatedMedia sets the entity's parent entity and parent property before
     * calling this, so the entity carries its navigation context when it arrives here.
     */
    void createMedia(EntityValue entity, StreamBase content, HttpHeaders headers, RequestOptions options);

    void deleteByQuery(DataQuery query, HttpHeaders headers, RequestOptions options);

    void deleteEntity(EntityValue entity, HttpHeaders headers, RequestOptions options);

    void deleteLink(EntityValue from, Property property, EntityValue to, HttpHeaders headers, RequestOptions options);

    void deleteStream(EntityValue entity, StreamLink link, HttpHeaders headers, RequestOptions options);

    ByteStream downloadMedia(EntityValue entity, HttpHeaders headers, RequestOptions options);

    ByteStream downloadStream(EntityValue entity, StreamLink link, HttpHeaders headers, RequestOptions options);

    /**
     * Takes the method and its parameters directly, unlike executeQuery, where a method call
     * travels inside the DataQuery.
     */
    DataValue executeMethod(DataMethod method, ParameterList parameters, HttpHeaders headers, RequestOptions options);

    /**
     * Called by DataService.executeQuery, which never passes null headers or options.
     */
    QueryResult executeQuery(DataQuery query, HttpHeaders headers, RequestOptions options);

    CsdlDocument fetchMetadata(HttpHeaders headers, RequestOptions options);

    CsdlDocument getMetadata();

    String getServiceName();

    boolean hasMetadata();

    void loadMetadata(HttpHeaders headers, RequestOptions options);

    void pingServer(HttpHeaders headers, RequestOptions options);

    void processBatch(RequestBatch batch, HttpHeaders headers, RequestOptions options);

    void setMetadata(CsdlDocument metadata);

    void unloadMetadata();

    void updateEntity(EntityValue entity, HttpHeaders headers, RequestOptions options);

    void updateLink(EntityValue from, Property property, EntityValue to, HttpHeaders headers, RequestOptions options);

    void uploadMedia(EntityValue entity, StreamBase content, HttpHeaders headers, RequestOptions options);

    void uploadStream(EntityValue entity, StreamLink link, StreamBase content, HttpHeaders headers, RequestOptions options);
}
