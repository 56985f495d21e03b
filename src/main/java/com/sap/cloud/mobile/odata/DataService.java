package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.Action0;
import com.sap.cloud.mobile.odata.core.Action1;
import com.sap.cloud.mobile.odata.http.HttpHeaders;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A data service: the calls of an application, carried out by a provider.
 */
public class DataService {
    private static final ExecutorService background = Executors.newCachedThreadPool();

    private final DataServiceProvider provider_;
    private final MetadataLock metadataLock_ = new MetadataLock();

    public DataService(DataServiceProvider provider) {
        provider_ = provider;
    }

    /**
     * Runs the action on a background thread, then (on that thread) onSuccess, or onError with
     * the RuntimeException the action threw.
     */
    public void asyncAction(final Action0 action, final Action0 onSuccess, final Action1<RuntimeException> onError) {
        background.execute(new Runnable() {
            public void run() {
                try {
                    action.call();
                } catch (RuntimeException e) {
                    onError.call(e);
                    return;
                }
                onSuccess.call();
            }
        });
    }

    /**
     * Runs the function on a background thread, then (on that thread) onSuccess with its result,
     * or onError with the RuntimeException it threw.
     */
    protected <T> void asyncFunction(final java.util.function.Supplier<T> function, final Action1<T> onSuccess, final Action1<RuntimeException> onError) {
        background.execute(new Runnable() {
            public void run() {
                T result;
                try {
                    result = function.get();
                } catch (RuntimeException e) {
                    onError.call(e);
                    return;
                }
                onSuccess.call(result);
            }
        });
    }

    public QueryResult executeQuery(DataQuery query) {
        return executeQuery(query, HttpHeaders.empty, RequestOptions.none);
    }

    public QueryResult executeQuery(DataQuery query, HttpHeaders headers, RequestOptions options) {
        return provider_.executeQuery(query, HttpHeaders.emptyIfNull(headers), RequestOptions.noneIfNull(options));
    }

    public void executeQueryAsync(final DataQuery query, final Action1<QueryResult> onSuccess, final Action1<RuntimeException> onError) {
        asyncFunction(() -> executeQuery(query), onSuccess, onError);
    }

    public com.sap.cloud.mobile.odata.csdl.CsdlDocument getMetadata() {
        return provider_.getMetadata();
    }

    /**
     * The lock taken while this service's metadata is refreshed (services of the same metadata
     * share one).
     */
    public MetadataLock getMetadataLock() {
        return metadataLock_;
    }

    /**
     * Loads the metadata from the service again (see ProxyInternal.refreshMetadataWithLock).
     */
    public void refreshMetadata() {
        ProxyInternal.refreshMetadataWithLock(this, null, 0, null);
    }

    /**
     * Creates a media entity as related entity of parent (through its navigation property).
     */
    public void createRelatedMedia(EntityValue entity, StreamBase content, EntityValue parent, Property property, HttpHeaders headers, RequestOptions options) {
        entity.setParentEntity(parent);
        entity.setParentProperty(property);
        provider_.createMedia(entity, content, headers, options);
    }

    public DataServiceProvider getProvider() {
        return provider_;
    }
}
