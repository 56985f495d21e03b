package com.sap.cloud.mobile.odata.offline;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sap.cloud.mobile.odata.DataQuery;
import com.sap.cloud.mobile.odata.DataService;
import com.sap.cloud.mobile.odata.DataServiceProvider;
import com.sap.cloud.mobile.odata.MetadataLock;
import com.sap.cloud.mobile.odata.ProxyInternal;
import com.sap.cloud.mobile.odata.RequestOptions;
import com.sap.cloud.mobile.odata.core.Action0;
import com.sap.cloud.mobile.odata.core.Action1;
import com.sap.cloud.mobile.odata.http.HttpHeaders;

import java.util.List;

/**
 * Typed read access to the ErrorArchive and EventLog entity sets. Each read has shorter overloads
 * that pass null down to one full overload, plus Async variants that run that overload through
 * asyncFunction.
 */
class BuiltinProxyService extends DataService {
    
    @Override
    public MetadataLock getMetadataLock() {
        // Every instance returns the same static lock, so all of them share one lock for this
        // metadata.
        return BuiltinProxyServiceMetadata.lock;
    }

    public BuiltinProxyService(@NonNull final DataServiceProvider provider) {
        super(provider);
    }
    
    /**
    * Reads one {@link OfflineODataErrorArchiveEntity} entity from the {@code ErrorArchive} entity set.
    *
    * @param query the data query to use in reading the entity.
    * @return the queried entity.
    * @see #getErrorArchive(DataQuery)
    * @see #getErrorArchiveAsync(DataQuery, Action1, Action1)
    * @see #getErrorArchive(DataQuery, HttpHeaders)
    * @see #getErrorArchive(DataQuery, HttpHeaders, RequestOptions)
    */
    @NonNull
    public OfflineODataErrorArchiveEntity getErrorArchiveEntity(@NonNull final DataQuery query) {
        // Headers and options go down as null; the full overload normalises them.
        return getErrorArchiveEntity(query, (HttpHeaders)null, (RequestOptions)null);
    }

    /**
    * Reads one {@link OfflineODataErrorArchiveEntity} entity from the {@code ErrorArchive} entity set.
    *
    * @param query the data query to use in reading the entity.
    * @param headers optional HTTP headers to include in the query request.
    * @return the queried entity.
    * @see #getErrorArchive(DataQuery)
    * @see #getErrorArchiveAsync(DataQuery, Action1, Action1)
    * @see #getErrorArchive(DataQuery, HttpHeaders)
    * @see #getErrorArchive(DataQuery, HttpHeaders, RequestOptions)
    */
    @NonNull
    public OfflineODataErrorArchiveEntity getErrorArchiveEntity(@NonNull final DataQuery query, @Nullable final HttpHeaders headers) {
        // Options stay null and are normalised in the full overload.
        return getErrorArchiveEntity(query, headers, (RequestOptions)null);
    }

    /**
    * Reads one {@link OfflineODataErrorArchiveEntity} entity from the {@code ErrorArchive} entity set.
    *
    * @param query the data query to use in reading the entity.
    * @param headers optional HTTP headers to include in the query request.
    * @param options optional per-request options to apply when accessing the HttpConversation.
    * @return the queried entity.
    * @see #getErrorArchive(DataQuery)
    * @see #getErrorArchiveAsync(DataQuery, Action1, Action1)
    * @see #getErrorArchive(DataQuery, HttpHeaders)
    * @see #getErrorArchive(DataQuery, HttpHeaders, RequestOptions)
    */
    @NonNull
    public OfflineODataErrorArchiveEntity getErrorArchiveEntity(@NonNull final DataQuery query, @Nullable final HttpHeaders headers, @Nullable final RequestOptions options) {
        // Normalised here, so every shorter overload may pass null.
        final HttpHeaders _headers = HttpHeaders.emptyIfNull(headers);
        final RequestOptions _options = RequestOptions.noneIfNull(options);
        // query is dereferenced, so it must be non-null here, unlike in getErrorArchive. The query
        // is aimed at the ErrorArchive set.
        final DataQuery _query = query.fromDefault(BuiltinProxyServiceMetadata.EntitySets.errorArchive);
        // The entity comes back untyped and is cast to the proxy class that
        // BuiltinProxyServiceFactory registers for this entity type.
        return Any_as_com_sap_cloud_mobile_odata_offline_OfflineODataErrorArchiveEntity.cast(executeQuery(_query, _headers, _options).getRequiredEntity());
    }

    /**
    * Asynchronously reads one {@link OfflineODataErrorArchiveEntity} entity from the {@code ErrorArchive} entity set.
    *
    * @param query the data query to use in reading the entity.
    * @param resultCallback a callback to be passed the queried entity.
    * @param errorCallback an error callback that should be prepared to handle any runtime exception.
    * @see #getErrorArchiveEntity(DataQuery)
    * @see #getErrorArchiveEntityAsync(DataQuery, Action1, Action1)
    */
    public void getErrorArchiveEntityAsync(
        @NonNull final DataQuery query,
        @NonNull final Action1<OfflineODataErrorArchiveEntity> resultCallback,
        @NonNull final Action1<RuntimeException> errorCallback) {
        // Null headers and options are passed on to the five-argument overload.
        getErrorArchiveEntityAsync(query, resultCallback, errorCallback, null, null);
    }

    /**
    * Asynchronously reads one {@link OfflineODataErrorArchiveEntity} entity from the {@code ErrorArchive} entity set.
    *
    * @param query the data query to use in reading the entity.
    * @param resultCallback a callback to be passed the queried entity.
    * @param errorCallback an error callback that should be prepared to handle any runtime exception.
    * @param headers optional HTTP headers to include in the query request.
    * @see #getErrorArchiveEntity(DataQuery, HttpHeaders)
    * @see #getErrorArchiveEntityAsync(DataQuery, Action1, Action1)
    */
    public void getErrorArchiveEntityAsync(
        @NonNull final DataQuery query,
        @NonNull final Action1<OfflineODataErrorArchiveEntity> resultCallback,
        @NonNull final Action1<RuntimeException> errorCallback,
        @Nullable final HttpHeaders headers) {
        // Options stay null until the synchronous read normalises them.
        getErrorArchiveEntityAsync(query, resultCallback, errorCallback, headers, null);
    }

    /**
    * Asynchronously reads one {@link OfflineODataErrorArchiveEntity} entity from the {@code ErrorArchive} entity set.
    *
    * @param query the data query to use in reading the entity.
    * @param resultCallback a callback to be passed the queried entity.
    * @param errorCallback an error callback that should be prepared to handle any runtime exception.
    * @param headers optional HTTP headers to include in the query request.
    * @param options optional per-request options to apply when accessing the HttpConversation.
    * @see #getErrorArchiveEntity(DataQuery, HttpHeaders, RequestOptions)
    * @see #getErrorArchiveEntityAsync(DataQuery, Action1, Action1)
    */
    public void getErrorArchiveEntityAsync(
        @NonNull final DataQuery query,
        @NonNull final Action1<OfflineODataErrorArchiveEntity> resultCallback,
        @NonNull final Action1<RuntimeException> errorCallback,
        @Nullable final HttpHeaders headers,
        @Nullable final RequestOptions options) {
        // The synchronous read runs inside asyncFunction. Null headers and options are normalised
        // only when it runs.
        asyncFunction(() -> this.getErrorArchiveEntity(query, headers, options), resultCallback, errorCallback);
    }

    /**
    * Reads one {@link OfflineODataErrorArchiveEntity} entity from the {@code ErrorArchive} entity set.
    *
    * @param key the key of the entity to read.
    * @return the queried entity.
    * @see #getErrorArchiveEntity(DataQuery)
    * @see #getErrorArchiveAsync(DataQuery, Action1, Action1)
    * @see #getErrorArchive(DataQuery, HttpHeaders)
    * @see #getErrorArchive(DataQuery, HttpHeaders, RequestOptions)
    */
    @NonNull
    public OfflineODataErrorArchiveEntity getErrorArchiveEntityWithKey(@Nullable final Long key) {
        // A null query is allowed here; the four-argument overload replaces it with a new query.
        return getErrorArchiveEntityWithKey(key, null, (HttpHeaders)null, (RequestOptions)null);
    }

    /**
    * Reads one {@link OfflineODataErrorArchiveEntity} entity from the {@code ErrorArchive} entity set.
    *
    * @param key the key of the entity to read.
    * @param query an optional data query to use in reading the entity.
    * @return the queried entity.
    * @see #getErrorArchiveEntity(DataQuery)
    * @see #getErrorArchiveAsync(DataQuery, Action1, Action1)
    * @see #getErrorArchive(DataQuery, HttpHeaders)
    * @see #getErrorArchive(DataQuery, HttpHeaders, RequestOptions)
    */
    @NonNull
    public OfflineODataErrorArchiveEntity getErrorArchiveEntityWithKey(@Nullable final Long key, @Nullable final DataQuery query) {
        // Headers and options stay null until getErrorArchiveEntity normalises them.
        return getErrorArchiveEntityWithKey(key, query, (HttpHeaders)null, (RequestOptions)null);
    }

    /**
    * Reads one {@link OfflineODataErrorArchiveEntity} entity from the {@code ErrorArchive} entity set.
    *
    * @param key the key of the entity to read.
    * @param query an optional data query to use in reading the entity.
    * @param headers optional HTTP headers to include in the query request.
    * @return the queried entity.
    * @see #getErrorArchiveEntity(DataQuery)
    * @see #getErrorArchiveAsync(DataQuery, Action1, Action1)
    * @see #getErrorArchive(DataQuery, HttpHeaders)
    * @see #getErrorArchive(DataQuery, HttpHeaders, RequestOptions)
    */
    @NonNull
    public OfflineODataErrorArchiveEntity getErrorArchiveEntityWithKey(@Nullable final Long key, @Nullable final DataQuery query, @Nullable final HttpHeaders headers) {
        // Options stay null until getErrorArchiveEntity normalises them.
        return getErrorArchiveEntityWithKey(key, query, headers, (RequestOptions)null);
    }

    /**
    * Reads one {@link OfflineODataErrorArchiveEntity} entity from the {@code ErrorArchive} entity set.
    *
    * @param key the key of the entity to read.
    * @param query an optional data query to use in reading the entity.
    * @param headers optional HTTP headers to include in the query request.
    * @param options optional per-request options to apply when accessing the HttpConversation.
    * @return the queried entity.
    * @see #getErrorArchiveEntity(DataQuery)
    * @see #getErrorArchiveAsync(DataQuery, Action1, Action1)
    * @see #getErrorArchive(DataQuery, HttpHeaders)
    * @see #getErrorArchive(DataQuery, HttpHeaders, RequestOptions)
    */
    @NonNull
    public OfflineODataErrorArchiveEntity getErrorArchiveEntityWithKey(@Nullable final Long key, @Nullable final DataQuery query, @Nullable final HttpHeaders headers, @Nullable final RequestOptions options) {
        // The key is attached to the query, and the read then goes through getErrorArchiveEntity,
        // so key reads and query reads share one path and one cast.
        return getErrorArchiveEntity(DataQuery.newIfNull(query).withKey(OfflineODataErrorArchiveEntity.key(key)), headers, options);
    }

    /**
    * Asynchronously reads one {@link OfflineODataErrorArchiveEntity} entity from the {@code ErrorArchive} entity set.
    *
    * @param query an optional data query to use in reading the entity.
    * @param resultCallback a callback to be passed the queried entity.
    * @param errorCallback an error callback that should be prepared to handle any runtime exception.
    * @see #getErrorArchiveEntity(DataQuery)
    * @see #getErrorArchiveEntityAsync(DataQuery, Action1, Action1)
    */
    public void getErrorArchiveEntityWithKeyAsync(
        @Nullable final Long key,
        @Nullable final DataQuery query,
        @NonNull final Action1<OfflineODataErrorArchiveEntity> resultCallback,
        @NonNull final Action1<RuntimeException> errorCallback) {
        // Headers and options default to null.
        getErrorArchiveEntityWithKeyAsync(key, query, resultCallback, errorCallback, null, null);
    }

    /**
    * Asynchronously reads one {@link OfflineODataErrorArchiveEntity} entity from the {@code ErrorArchive} entity set.
    *
    * @param query an optional data query to use in reading the entity.
    * @param resultCallback a callback to be passed the queried entity.
    * @param errorCallback an error callback that should be prepared to handle any runtime exception.
    * @param headers optional HTTP headers to include in the query request.
    * @see #getErrorArchiveEntity(DataQuery, HttpHeaders)
    * @see #getErrorArchiveEntityAsync(DataQuery, Action1, Action1)
    */
    public void getErrorArchiveEntityWithKeyAsync(
        @Nullable final Long key,
        @Nullable final DataQuery query,
        @NonNull final Action1<OfflineODataErrorArchiveEntity> resultCallback,
        @NonNull final Action1<RuntimeException> errorCallback,
        @Nullable final HttpHeaders headers) {
        // Options default to null.
        getErrorArchiveEntityWithKeyAsync(key, query, resultCallback, errorCallback, headers, null);
    }

    /**
    * Asynchronously reads one {@link OfflineODataErrorArchiveEntity} entity from the {@code ErrorArchive} entity set.
    *
    * @param query an optional data query to use in reading the entity.
    * @param resultCallback a callback to be passed the queried entity.
    * @param errorCallback an error callback that should be prepared to handle any runtime exception.
    * @param headers optional HTTP headers to include in the query request.
    * @param options optional per-request options to apply when accessing the HttpConversation.
    * @see #getErrorArchiveEntity(DataQuery, HttpHeaders, RequestOptions)
    * @see #getErrorArchiveEntityAsync(DataQuery, Action1, Action1)
    */
    public void getErrorArchiveEntityWithKeyAsync(
        @Nullable final Long key,
        @Nullable final DataQuery query,
        @NonNull final Action1<OfflineODataErrorArchiveEntity> resultCallback,
        @NonNull final Action1<RuntimeException> errorCallback,
        @Nullable final HttpHeaders headers,
        @Nullable final RequestOptions options) {
        // Runs the synchronous key read inside asyncFunction, with the arguments captured as
        // given.
        asyncFunction(() -> this.getErrorArchiveEntityWithKey(key, query, headers, options), resultCallback, errorCallback);
    }

    /**
    * Reads all {@link OfflineODataErrorArchiveEntity} entities from the {@code ErrorArchive} entity set.
    *
    * @return the queried entities.
    * @see #getErrorArchiveEntity(DataQuery, HttpHeaders)
    * @see #getErrorArchiveEntity(DataQuery, HttpHeaders, RequestOptions)
    * @see #getErrorArchive(DataQuery, HttpHeaders)
    * @see #getErrorArchive(DataQuery, HttpHeaders, RequestOptions)
    */
    @NonNull
    public List<OfflineODataErrorArchiveEntity> getErrorArchive() {
        // With every argument null, the whole ErrorArchive set is read.
        return getErrorArchive((DataQuery)null, (HttpHeaders)null, (RequestOptions)null);
    }

    /**
    * Reads {@link OfflineODataErrorArchiveEntity} entities from the {@code ErrorArchive} entity set.
    *
    * @param query an optional data query to use in reading the entity.
    * @return the queried entities.
    * @see #getErrorArchiveEntity(DataQuery)
    * @see #getErrorArchiveEntity(DataQuery, HttpHeaders)
    * @see #getErrorArchiveEntity(DataQuery, HttpHeaders, RequestOptions)
    * @see #getErrorArchive(DataQuery, HttpHeaders)
    * @see #getErrorArchive(DataQuery, HttpHeaders, RequestOptions)
    */
    @NonNull
    public List<OfflineODataErrorArchiveEntity> getErrorArchive(@Nullable final DataQuery query) {
        // Headers and options are normalised in the full overload.
        return getErrorArchive(query, (HttpHeaders)null, (RequestOptions)null);
    }

    /**
    * Reads {@link OfflineODataErrorArchiveEntity} entities from the {@code ErrorArchive} entity set.
    *
    * @param query an optional data query to use in reading the entity.
    * @param headers optional HTTP headers to include in the query request.
    * @return the queried entities.
    * @see #getErrorArchiveEntity(DataQuery)
    * @see #getErrorArchiveEntity(DataQuery, HttpHeaders)
    * @see #getErrorArchiveEntity(DataQuery, HttpHeaders, RequestOptions)
    * @see #getErrorArchive(DataQuery, HttpHeaders)
    * @see #getErrorArchive(DataQuery, HttpHeaders, RequestOptions)
    */
    @NonNull
    public List<OfflineODataErrorArchiveEntity> getErrorArchive(@Nullable final DataQuery query, @Nullable final HttpHeaders headers) {
        // Options are normalised in the full overload.
        return getErrorArchive(query, headers, (RequestOptions)null);
    }

    /**
    * Reads {@link OfflineODataErrorArchiveEntity} entities from the {@code ErrorArchive} entity set.
    *
    * @param query an optional data query to use in reading the entity.
    * @param headers optional HTTP headers to include in the query request.
    * @param options optional per-request options to apply when accessing the HttpConversation.
    * @return the queried entities.
    * @see #getErrorArchiveEntity(DataQuery)
    * @see #getErrorArchiveEntity(DataQuery, HttpHeaders)
    * @see #getErrorArchiveEntity(DataQuery, HttpHeaders, RequestOptions)
    * @see #getErrorArchive(DataQuery, HttpHeaders)
    * @see #getErrorArchive(DataQuery, HttpHeaders, RequestOptions)
    */
    @NonNull
    public List<OfflineODataErrorArchiveEntity> getErrorArchive(@Nullable final DataQuery query, @Nullable final HttpHeaders headers, @Nullable final RequestOptions options) {
        // Unlike getErrorArchiveEntity, a null query is accepted here and replaced.
        final DataQuery _query = DataQuery.newIfNull(query);
        final HttpHeaders _headers = HttpHeaders.emptyIfNull(headers);
        final RequestOptions _options = RequestOptions.noneIfNull(options);
        // fromDefault aims the query at ErrorArchive; OfflineODataErrorArchiveEntity.list converts
        // the untyped result list.
        return OfflineODataErrorArchiveEntity.list(executeQuery(_query.fromDefault(BuiltinProxyServiceMetadata.EntitySets.errorArchive), _headers, _options).getEntityList());
    }

    /**
    * Asynchronously reads {@link OfflineODataErrorArchiveEntity} entities from the {@code ErrorArchive} entity set.
    *
    * @param query an optional data query to use in reading the entity.
    * @param resultCallback a callback to be passed the queried entities.
    * @param errorCallback an error callback that should be prepared to handle any runtime exception.
    * @see #getErrorArchiveEntity(DataQuery)
    * @see #getErrorArchiveEntityAsync(DataQuery, Action1, Action1)
    */
    public void getErrorArchiveAsync(
        @Nullable final DataQuery query,
        @NonNull final Action1<List<OfflineODataErrorArchiveEntity>> resultCallback,
        @NonNull final Action1<RuntimeException> errorCallback) {
        getErrorArchiveAsync(query, resultCallback, errorCallback, null, null);
    }

    /**
    * Asynchronously reads {@link OfflineODataErrorArchiveEntity} entities from the {@code ErrorArchive} entity set.
    *
    * @param query an optional data query to use in reading the entity.
    * @param resultCallback a callback to be passed the queried entities.
    * @param errorCallback an error callback that should be prepared to handle any runtime exception.
    * @param headers optional HTTP headers to include in the query request.
    * @see #getErrorArchiveEntity(DataQuery, HttpHeaders)
    * @see #getErrorArchiveEntityAsync(DataQuery, Action1, Action1)
    */
    public void getErrorArchiveAsync(
        @Nullable final DataQuery query,
        @NonNull final Action1<List<OfflineODataErrorArchiveEntity>> resultCallback,
        @NonNull final Action1<RuntimeException> errorCallback,
        @Nullable final HttpHeaders headers) {
        getErrorArchiveAsync(query, resultCallback, errorCallback, headers, null);
    }

    /**
    * Asynchronously reads {@link OfflineODataErrorArchiveEntity} entities from the {@code ErrorArchive} entity set.
    *
    * @param query an optional data query to use in reading the entity.
    * @param resultCallback a callback to be passed the queried entities.
    * @param errorCallback an error callback that should be prepared to handle any runtime exception.
    * @param headers optional HTTP headers to include in the query request.
    * @param options optional per-request options to apply when accessing the HttpConversation.
    * @see #getErrorArchiveEntity(DataQuery, HttpHeaders, RequestOptions)
    * @see #getErrorArchiveEntityAsync(DataQuery, Action1, Action1)
    */
    public void getErrorArchiveAsync(
        @Nullable final DataQuery query,
        @NonNull final Action1<List<OfflineODataErrorArchiveEntity>> resultCallback,
        @NonNull final Action1<RuntimeException> errorCallback,
        @Nullable final HttpHeaders headers,
        @Nullable final RequestOptions options) {
        // The synchronous list read runs inside asyncFunction; nulls are normalised only when it
        // runs.
        asyncFunction(() -> this.getErrorArchive(query, headers, options), resultCallback, errorCallback);
    }

    /**
    * Reads one {@link OfflineODataEvent} entity from the {@code EventLog} entity set.
    *
    * @param query the data query to use in reading the entity.
    * @return the queried entity.
    * @see #getEventLog(DataQuery)
    * @see #getEventLogAsync(DataQuery, Action1, Action1)
    * @see #getEventLog(DataQuery, HttpHeaders)
    * @see #getEventLog(DataQuery, HttpHeaders, RequestOptions)
    */
    @NonNull
    public OfflineODataEvent getEvent(@NonNull final DataQuery query) {
        // Headers and options go down as null; the full overload normalises them.
        return getEvent(query, (HttpHeaders)null, (RequestOptions)null);
    }

    /**
    * Reads one {@link OfflineODataEvent} entity from the {@code EventLog} entity set.
    *
    * @param query the data query to use in reading the entity.
    * @param headers optional HTTP headers to include in the query request.
    * @return the queried entity.
    * @see #getEventLog(DataQuery)
    * @see #getEventLogAsync(DataQuery, Action1, Action1)
    * @see #getEventLog(DataQuery, HttpHeaders)
    * @see #getEventLog(DataQuery, HttpHeaders, RequestOptions)
    */
    @NonNull
    public OfflineODataEvent getEvent(@NonNull final DataQuery query, @Nullable final HttpHeaders headers) {
        // Options stay null and are normalised in the full overload.
        return getEvent(query, headers, (RequestOptions)null);
    }

    /**
    * Reads one {@link OfflineODataEvent} entity from the {@code EventLog} entity set.
    *
    * @param query the data query to use in reading the entity.
    * @param headers optional HTTP headers to include in the query request.
    * @param options optional per-request options to apply when accessing the HttpConversation.
    * @return the queried entity.
    * @see #getEventLog(DataQuery)
    * @see #getEventLogAsync(DataQuery, Action1, Action1)
    * @see #getEventLog(DataQuery, HttpHeaders)
    * @see #getEventLog(DataQuery, HttpHeaders, RequestOptions)
    */
    @NonNull
    public OfflineODataEvent getEvent(@NonNull final DataQuery query, @Nullable final HttpHeaders headers, @Nullable final RequestOptions options) {
        // Normalised here, so every shorter overload may pass null.
        final HttpHeaders _headers = HttpHeaders.emptyIfNull(headers);
        final RequestOptions _options = RequestOptions.noneIfNull(options);
        // query is dereferenced, so it must be non-null here, unlike in getEventLog. The query is
        // aimed at the EventLog set.
        final DataQuery _query = query.fromDefault(BuiltinProxyServiceMetadata.EntitySets.eventLog);
        // The untyped entity is cast to the proxy class that BuiltinProxyServiceFactory registers
        // for this entity type.
        return Any_as_com_sap_cloud_mobile_odata_offline_OfflineODataEvent.cast(executeQuery(_query, _headers, _options).getRequiredEntity());
    }

    /**
    * Asynchronously reads one {@link OfflineODataEvent} entity from the {@code EventLog} entity set.
    *
    * @param query the data query to use in reading the entity.
    * @param resultCallback a callback to be passed the queried entity.
    * @param errorCallback an error callback that should be prepared to handle any runtime exception.
    * @see #getEvent(DataQuery)
    * @see #getEventAsync(DataQuery, Action1, Action1)
    */
    public void getEventAsync(
        @NonNull final DataQuery query,
        @NonNull final Action1<OfflineODataEvent> resultCallback,
        @NonNull final Action1<RuntimeException> errorCallback) {
        // Null headers and options are passed on to the five-argument overload.
        getEventAsync(query, resultCallback, errorCallback, null, null);
    }

    /**
    * Asynchronously reads one {@link OfflineODataEvent} entity from the {@code EventLog} entity set.
    *
    * @param query the data query to use in reading the entity.
    * @param resultCallback a callback to be passed the queried entity.
    * @param errorCallback an error callback that should be prepared to handle any runtime exception.
    * @param headers optional HTTP headers to include in the query request.
    * @see #getEvent(DataQuery, HttpHeaders)
    * @see #getEventAsync(DataQuery, Action1, Action1)
    */
    public void getEventAsync(
        @NonNull final DataQuery query,
        @NonNull final Action1<OfflineODataEvent> resultCallback,
        @NonNull final Action1<RuntimeException> errorCallback,
        @Nullable final HttpHeaders headers) {
        // Options stay null until the synchronous read normalises them.
        getEventAsync(query, resultCallback, errorCallback, headers, null);
    }

    /**
    * Asynchronously reads one {@link OfflineODataEvent} entity from the {@code EventLog} entity set.
    *
    * @param query the data query to use in reading the entity.
    * @param resultCallback a callback to be passed the queried entity.
    * @param errorCallback an error callback that should be prepared to handle any runtime exception.
    * @param headers optional HTTP headers to include in the query request.
    * @param options optional per-request options to apply when accessing the HttpConversation.
    * @see #getEvent(DataQuery, HttpHeaders, RequestOptions)
    * @see #getEventAsync(DataQuery, Action1, Action1)
    */
    public void getEventAsync(
        @NonNull final DataQuery query,
        @NonNull final Action1<OfflineODataEvent> resultCallback,
        @NonNull final Action1<RuntimeException> errorCallback,
        @Nullable final HttpHeaders headers,
        @Nullable final RequestOptions options) {
        // The synchronous read runs inside asyncFunction, with the arguments captured as given.
        asyncFunction(() -> this.getEvent(query, headers, options), resultCallback, errorCallback);
    }

    /**
    * Reads all {@link OfflineODataEvent} entities from the {@code EventLog} entity set.
    *
    * @return the queried entities.
    * @see #getEvent(DataQuery, HttpHeaders)
    * @see #getEvent(DataQuery, HttpHeaders, RequestOptions)
    * @see #getEventLog(DataQuery, HttpHeaders)
    * @see #getEventLog(DataQuery, HttpHeaders, RequestOptions)
    */
    @NonNull
    public List<OfflineODataEvent> getEventLog() {
        // With every argument null, the whole EventLog set is read.
        return getEventLog((DataQuery)null, (HttpHeaders)null, (RequestOptions)null);
    }

    /**
    * Reads {@link OfflineODataEvent} entities from the {@code EventLog} entity set.
    *
    * @param query an optional data query to use in reading the entity.
    * @return the queried entities.
    * @see #getEvent(DataQuery)
    * @see #getEvent(DataQuery, HttpHeaders)
    * @see #getEvent(DataQuery, HttpHeaders, RequestOptions)
    * @see #getEventLog(DataQuery, HttpHeaders)
    * @see #getEventLog(DataQuery, HttpHeaders, RequestOptions)
    */
    @NonNull
    public List<OfflineODataEvent> getEventLog(@Nullable final DataQuery query) {
        // Headers and options are normalised in the full overload.
        return getEventLog(query, (HttpHeaders)null, (RequestOptions)null);
    }

    /**
    * Reads {@link OfflineODataEvent} entities from the {@code EventLog} entity set.
    *
    * @param query an optional data query to use in reading the entity.
    * @param headers optional HTTP headers to include in the query request.
    * @return the queried entities.
    * @see #getEvent(DataQuery)
    * @see #getEvent(DataQuery, HttpHeaders)
    * @see #getEvent(DataQuery, HttpHeaders, RequestOptions)
    * @see #getEventLog(DataQuery, HttpHeaders)
    * @see #getEventLog(DataQuery, HttpHeaders, RequestOptions)
    */
    @NonNull
    public List<OfflineODataEvent> getEventLog(@Nullable final DataQuery query, @Nullable final HttpHeaders headers) {
        // Options are normalised in the full overload.
        return getEventLog(query, headers, (RequestOptions)null);
    }

    /**
    * Reads {@link OfflineODataEvent} entities from the {@code EventLog} entity set.
    *
    * @param query an optional data query to use in reading the entity.
    * @param headers optional HTTP headers to include in the query request.
    * @param options optional per-request options to apply when accessing the HttpConversation.
    * @return the queried entities.
    * @see #getEvent(DataQuery)
    * @see #getEvent(DataQuery, HttpHeaders)
    * @see #getEvent(DataQuery, HttpHeaders, RequestOptions)
    * @see #getEventLog(DataQuery, HttpHeaders)
    * @see #getEventLog(DataQuery, HttpHeaders, RequestOptions)
    */
    @NonNull
    public List<OfflineODataEvent> getEventLog(@Nullable final DataQuery query, @Nullable final HttpHeaders headers, @Nullable final RequestOptions options) {
        // Unlike getEvent, a null query is accepted here and replaced.
        final DataQuery _query = DataQuery.newIfNull(query);
        final HttpHeaders _headers = HttpHeaders.emptyIfNull(headers);
        final RequestOptions _options = RequestOptions.noneIfNull(options);
        // fromDefault aims the query at EventLog; OfflineODataEvent.list converts the untyped
        // result list.
        return OfflineODataEvent.list(executeQuery(_query.fromDefault(BuiltinProxyServiceMetadata.EntitySets.eventLog), _headers, _options).getEntityList());
    }

    /**
    * Asynchronously reads {@link OfflineODataEvent} entities from the {@code EventLog} entity set.
    *
    * @param query an optional data query to use in reading the entity.
    * @param resultCallback a callback to be passed the queried entities.
    * @param errorCallback an error callback that should be prepared to handle any runtime exception.
    * @see #getEvent(DataQuery)
    * @see #getEventAsync(DataQuery, Action1, Action1)
    */
    public void getEventLogAsync(
        @Nullable final DataQuery query,
        @NonNull final Action1<List<OfflineODataEvent>> resultCallback,
        @NonNull final Action1<RuntimeException> errorCallback) {
        // Headers and options default to null.
        getEventLogAsync(query, resultCallback, errorCallback, null, null);
    }

    /**
    * Asynchronously reads {@link OfflineODataEvent} entities from the {@code EventLog} entity set.
    *
    * @param query an optional data query to use in reading the entity.
    * @param resultCallback a callback to be passed the queried entities.
    * @param errorCallback an error callback that should be prepared to handle any runtime exception.
    * @param headers optional HTTP headers to include in the query request.
    * @see #getEvent(DataQuery, HttpHeaders)
    * @see #getEventAsync(DataQuery, Action1, Action1)
    */
    public void getEventLogAsync(
        @Nullable final DataQuery query,
        @NonNull final Action1<List<OfflineODataEvent>> resultCallback,
        @NonNull final Action1<RuntimeException> errorCallback,
        @Nullable final HttpHeaders headers) {
        // Options default to null.
        getEventLogAsync(query, resultCallback, errorCallback, headers, null);
    }

    /**
    * Asynchronously reads {@link OfflineODataEvent} entities from the {@code EventLog} entity set.
    *
    * @param query an optional data query to use in reading the entity.
    * @param resultCallback a callback to be passed the queried entities.
    * @param errorCallback an error callback that should be prepared to handle any runtime exception.
    * @param headers optional HTTP headers to include in the query request.
    * @param options optional per-request options to apply when accessing the HttpConversation.
    * @see #getEvent(DataQuery, HttpHeaders, RequestOptions)
    * @see #getEventAsync(DataQuery, Action1, Action1)
    */
    public void getEventLogAsync(
        @Nullable final DataQuery query,
        @NonNull final Action1<List<OfflineODataEvent>> resultCallback,
        @NonNull final Action1<RuntimeException> errorCallback,
        @Nullable final HttpHeaders headers,
        @Nullable final RequestOptions options) {
        // The synchronous list read runs inside asyncFunction; nulls are normalised only when it
        // runs.
        asyncFunction(() -> this.getEventLog(query, headers, options), resultCallback, errorCallback);
    }

    /**
    * Reads one {@link OfflineODataEvent} entity from the {@code EventLog} entity set.
    *
    * @param key the key of the entity to read.
    * @return the queried entity.
    * @see #getEvent(DataQuery)
    * @see #getEventAsync(DataQuery, Action1, Action1)
    * @see #getEventLog(DataQuery, HttpHeaders)
    * @see #getEventLog(DataQuery, HttpHeaders, RequestOptions)
    */
    @NonNull
    public OfflineODataEvent getEventWithKey(@Nullable final Long key) {
        // A null query is allowed here; the four-argument overload replaces it with a new query.
        return getEventWithKey(key, null, (HttpHeaders)null, (RequestOptions)null);
    }

    /**
    * Reads one {@link OfflineODataEvent} entity from the {@code EventLog} entity set.
    *
    * @param key the key of the entity to read.
    * @param query an optional data query to use in reading the entity.
    * @return the queried entity.
    * @see #getEvent(DataQuery)
    * @see #getEventAsync(DataQuery, Action1, Action1)
    * @see #getEventLog(DataQuery, HttpHeaders)
    * @see #getEventLog(DataQuery, HttpHeaders, RequestOptions)
    */
    @NonNull
    public OfflineODataEvent getEventWithKey(@Nullable final Long key, @Nullable final DataQuery query) {
        // Headers and options stay null until getEvent normalises them.
        return getEventWithKey(key, query, (HttpHeaders)null, (RequestOptions)null);
    }

    /**
    * Reads one {@link OfflineODataEvent} entity from the {@code EventLog} entity set.
    *
    * @param key the key of the entity to read.
    * @param query an optional data query to use in reading the entity.
    * @param headers optional HTTP headers to include in the query request.
    * @return the queried entity.
    * @see #getEvent(DataQuery)
    * @see #getEventAsync(DataQuery, Action1, Action1)
    * @see #getEventLog(DataQuery, HttpHeaders)
    * @see #getEventLog(DataQuery, HttpHeaders, RequestOptions)
    */
    @NonNull
    public OfflineODataEvent getEventWithKey(@Nullable final Long key, @Nullable final DataQuery query, @Nullable final HttpHeaders headers) {
        // Options stay null until getEvent normalises them.
        return getEventWithKey(key, query, headers, (RequestOptions)null);
    }

    /**
    * Reads one {@link OfflineODataEvent} entity from the {@code EventLog} entity set.
    *
    * @param key the key of the entity to read.
    * @param query an optional data query to use in reading the entity.
    * @param headers optional HTTP headers to include in the query request.
    * @param options optional per-request options to apply when accessing the HttpConversation.
    * @return the queried entity.
    * @see #getEvent(DataQuery)
    * @see #getEventAsync(DataQuery, Action1, Action1)
    * @see #getEventLog(DataQuery, HttpHeaders)
    * @see #getEventLog(DataQuery, HttpHeaders, RequestOptions)
    */
    @NonNull
    public OfflineODataEvent getEventWithKey(@Nullable final Long key, @Nullable final DataQuery query, @Nullable final HttpHeaders headers, @Nullable final RequestOptions options) {
        // The key is attached to the query, and the read then goes through getEvent, so key reads
        // and query reads share one path and one cast.
        return getEvent(DataQuery.newIfNull(query).withKey(OfflineODataEvent.key(key)), headers, options);
    }

    /**
    * Asynchronously reads one {@link OfflineODataEvent} entity from the {@code EventLog} entity set.
    *
    * @param query an optional data query to use in reading the entity.
    * @param resultCallback a callback to be passed the queried entity.
    * @param errorCallback an error callback that should be prepared to handle any runtime exception.
    * @see #getEvent(DataQuery)
    * @see #getEventAsync(DataQuery, Action1, Action1)
    */
    public void getEventWithKeyAsync(
        @Nullable final Long key,
        @Nullable final DataQuery query,
        @NonNull final Action1<OfflineODataEvent> resultCallback,
        @NonNull final Action1<RuntimeException> errorCallback) {
        // Headers and options default to null.
        getEventWithKeyAsync(key, query, resultCallback, errorCallback, null, null);
    }

    /**
    * Asynchronously reads one {@link OfflineODataEvent} entity from the {@code EventLog} entity set.
    *
    * @param query an optional data query to use in reading the entity.
    * @param resultCallback a callback to be passed the queried entity.
    * @param errorCallback an error callback that should be prepared to handle any runtime exception.
    * @param headers optional HTTP headers to include in the query request.
    * @see #getEvent(DataQuery, HttpHeaders)
    * @see #getEventAsync(DataQuery, Action1, Action1)
    */
    public void getEventWithKeyAsync(
        @Nullable final Long key,
        @Nullable final DataQuery query,
        @NonNull final Action1<OfflineODataEvent> resultCallback,
        @NonNull final Action1<RuntimeException> errorCallback,
        @Nullable final HttpHeaders headers) {
        // Options default to null.
        getEventWithKeyAsync(key, query, resultCallback, errorCallback, headers, null);
    }

    /**
    * Asynchronously reads one {@link OfflineODataEvent} entity from the {@code EventLog} entity set.
    *
    * @param query an optional data query to use in reading the entity.
    * @param resultCallback a callback to be passed the queried entity.
    * @param errorCallback an error callback that should be prepared to handle any runtime exception.
    * @param headers optional HTTP headers to include in the query request.
    * @param options optional per-request options to apply when accessing the HttpConversation.
    * @see #getEvent(DataQuery, HttpHeaders, RequestOptions)
    * @see #getEventAsync(DataQuery, Action1, Action1)
    */
    public void getEventWithKeyAsync(
        @Nullable final Long key,
        @Nullable final DataQuery query,
        @NonNull final Action1<OfflineODataEvent> resultCallback,
        @NonNull final Action1<RuntimeException> errorCallback,
        @Nullable final HttpHeaders headers,
        @Nullable final RequestOptions options) {
        // Runs the synchronous key read inside asyncFunction, with the arguments captured as
        // given.
        asyncFunction(() -> this.getEventWithKey(key, query, headers, options), resultCallback, errorCallback);
    }

    @Override
    public void refreshMetadata() {
        // Synchronised on this instance, so two refreshes of the same service do not overlap.
        synchronized (this) {
            // After the refresh, the callback merges BuiltinProxyServiceMetadataChanges into this
            // service's refreshed metadata.
            ProxyInternal.refreshMetadataWithLock(this, null, 143619, new Action0() { @Override public void call() {
                BuiltinProxyServiceMetadataChanges.merge(BuiltinProxyService.this.getMetadata());
            }});
        }
    }
    
}
