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
