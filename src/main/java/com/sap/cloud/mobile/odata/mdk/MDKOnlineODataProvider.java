/*
 * Runs every query through one single-thread executor and blocks the caller until that query
 * finishes. As a result, queries from this provider run one at a time, in submission order. A
 * failure on the worker thread is handed back to the caller as an unchecked exception. Token
 * acquisition can also be started in the background through the data service's asyncAction.
 */
package com.sap.cloud.mobile.odata.mdk;

import androidx.annotation.NonNull;

import com.sap.cloud.mobile.odata.DataQuery;
import com.sap.cloud.mobile.odata.DataService;
import com.sap.cloud.mobile.odata.OnlineODataProvider;
import com.sap.cloud.mobile.odata.QueryResult;
import com.sap.cloud.mobile.odata.RequestOptions;
import com.sap.cloud.mobile.odata.core.Action0;
import com.sap.cloud.mobile.odata.core.Action1;
import com.sap.cloud.mobile.odata.http.HttpHeaders;
import com.sap.mdk.client.foundation.SharedLoggerManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

public class MDKOnlineODataProvider extends OnlineODataProvider {

    private static final String TAG = "MDKOnlineODataProvider";

    public MDKOnlineODataProvider(@NonNull String path, @NonNull String storeName, @NonNull OkHttpClient client) {
        super(storeName, path, client);
    }

    /**
     * Shared by all executeQuery calls on this instance, so a query waits in the queue while an
     * earlier one is still running.
     */
    final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Runs the inherited acquireToken through DataService.asyncAction. Completion goes to
     * resultCallback and a RuntimeException goes to errorCallback.
     */
    public void acquireTokenAsync(@NonNull DataService service,
                                  @NonNull Action0 resultCallback,
                                  @NonNull Action1<RuntimeException> errorCallback) {

        service.asyncAction(super::acquireToken, resultCallback, errorCallback);
    }

    @NonNull
    @Override
    public QueryResult executeQuery(
            @NonNull DataQuery query,
            @NonNull HttpHeaders httpHeaders,
            @NonNull RequestOptions requestOptions) {

        // The super call binds to OnlineODataProvider's query, so the worker thread runs the
        // parent implementation and does not enter this override again.
        Callable<QueryResult> run = () -> super.executeQuery(query, httpHeaders, requestOptions);
        QueryResult queryResult = null;
        try {
            // get() blocks the calling thread until the worker finishes the query, so the method
            // stays synchronous for its callers.
            queryResult =  executorService.submit(run).get();
        } catch (ExecutionException e) {
            // The original failure is rethrown as is when unchecked; otherwise it is attached
            // as the cause.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            // Checked causes are wrapped, keeping the ExecutionException message.
            throw new RuntimeException(e.getMessage(), cause);
        } catch (InterruptedException e) {
            // On interrupt, the flag is restored and the failure is thrown to the caller.
            SharedLoggerManager.mdcError("Error in %s : %s", TAG, e.getMessage());
            Thread.currentThread().interrupt();
            throw new RuntimeException(e.getMessage(), e);
        }

        return queryResult;
    }
}
