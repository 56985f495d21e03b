package com.sap.cloud.mobile.odata.offline;

import com.sap.cloud.mobile.foundation.authentication.SslClientAuth;
import com.sap.cloud.mobile.odata.ByteStream;
import com.sap.cloud.mobile.odata.CancelToken;
import com.sap.cloud.mobile.odata.CancellationListener;
import com.sap.cloud.mobile.odata.ChangedLink;
import com.sap.cloud.mobile.odata.CharStream;
import com.sap.cloud.mobile.odata.DataInternal;
import com.sap.cloud.mobile.odata.DataMethod;
import com.sap.cloud.mobile.odata.DataQuery;
import com.sap.cloud.mobile.odata.DataServiceException;
import com.sap.cloud.mobile.odata.DataServiceProvider;
import com.sap.cloud.mobile.odata.DataValue;
import com.sap.cloud.mobile.odata.EntitySet;
import com.sap.cloud.mobile.odata.EntitySetMap;
import com.sap.cloud.mobile.odata.EntityType;
import com.sap.cloud.mobile.odata.EntityValue;
import com.sap.cloud.mobile.odata.EntityValueList;
import com.sap.cloud.mobile.odata.ParameterList;
import com.sap.cloud.mobile.odata.PathResolver;
import com.sap.cloud.mobile.odata.Property;
import com.sap.cloud.mobile.odata.QueryFormatter;
import com.sap.cloud.mobile.odata.QueryResult;
import com.sap.cloud.mobile.odata.RequestBatch;
import com.sap.cloud.mobile.odata.RequestOptions;
import com.sap.cloud.mobile.odata.StreamBase;
import com.sap.cloud.mobile.odata.StreamLink;
import com.sap.cloud.mobile.odata.StringMap;
import com.sap.cloud.mobile.odata.UpdateMode;
import com.sap.cloud.mobile.odata.core.Action0;
import com.sap.cloud.mobile.odata.core.Action1;
import com.sap.cloud.mobile.odata.core.AndroidSystem;
import com.sap.cloud.mobile.odata.core.Assert;
import com.sap.cloud.mobile.odata.core.CharBuffer;
import com.sap.cloud.mobile.odata.core.Ignore;
import com.sap.cloud.mobile.odata.core.StringFunction;
import com.sap.cloud.mobile.odata.csdl.CsdlDocument;
import com.sap.cloud.mobile.odata.csdl.CsdlParser;
import com.sap.cloud.mobile.odata.http.HttpHeaders;
import com.sap.cloud.mobile.odata.offline.internal.CancellableOperation;
import com.sap.cloud.mobile.odata.offline.internal.Constant;
import com.sap.cloud.mobile.odata.offline.internal.ErrorCode;
import com.sap.cloud.mobile.odata.offline.internal.ErrorHelper;
import com.sap.cloud.mobile.odata.offline.internal.LODataListenerImpl;
import com.sap.cloud.mobile.odata.offline.internal.LocalOperationStatusHandler;
import com.sap.cloud.mobile.odata.offline.internal.MessageCode;
import com.sap.cloud.mobile.odata.offline.internal.OfflineODataConverter;
import com.sap.cloud.mobile.odata.offline.internal.OfflineODataHttpClient;
import com.sap.cloud.mobile.odata.offline.internal.OfflineODataLogger;
import com.sap.cloud.mobile.odata.offline.internal.OperationSessionInfo;
import com.sap.cloud.mobile.odata.offline.internal.OperationType;
import com.sap.cloud.mobile.odata.offline.internal.ProgressUpdateHelper;
import com.sap.cloud.mobile.odata.offline.internal.RequestBatchHelper;
import com.sap.cloud.mobile.odata.offline.internal.ResponseHelper;
import com.sap.cloud.mobile.odata.offline.internal.StoreInfoHelper;
import com.sap.smp.client.odata.offline.lodata.BatchItemType;
import com.sap.smp.client.odata.offline.lodata.ChangeSet;
import com.sap.smp.client.odata.offline.lodata.ClientLogLevel;
import com.sap.smp.client.odata.offline.lodata.EntityTypeResult;
import com.sap.smp.client.odata.offline.lodata.LODataError;
import com.sap.smp.client.odata.offline.lodata.LODataSendStoreProgressListener;
import com.sap.smp.client.odata.offline.lodata.Manager;
import com.sap.smp.client.odata.offline.lodata.Method;
import com.sap.smp.client.odata.offline.lodata.OperationProgressStatus;
import com.sap.smp.client.odata.offline.lodata.ProgressState;
import com.sap.smp.client.odata.offline.lodata.ProgressStatus;
import com.sap.smp.client.odata.offline.lodata.RequestSingle;
import com.sap.smp.client.odata.offline.lodata.Response;
import com.sap.smp.client.odata.offline.lodata.ResponseBatchItem;
import com.sap.smp.client.odata.offline.lodata.ResponseType;
import com.sap.smp.client.odata.offline.lodata.SendStoreProgressStatus;
import com.sap.smp.client.odata.offline.lodata.Store;
import com.sap.smp.client.odata.offline.lodata.StoreInfo;
import com.sap.smp.client.odata.offline.lodata.StreamWriter;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import okhttp3.OkHttpClient;

import org.slf4j.event.Level;

/**
 * An implementation of the {@link DataServiceProvider} interface,
 * for offline OData.
 */
public final class OfflineODataProvider implements DataServiceProvider, AutoCloseable {
    public static final String LOGGER_NAME = "com.sap.cloud.mobile.odata.offline";

    /**
     * Loads the native library when the class is initialized.
     */
    static
    {
        // Runs once, when the class is first initialized, so the native library is requested
        // before any constructor or static method can reach native code.
        load();
    }

    /**
     * Create a new instance of a provider for an existing, but un-opened, OData store.
     *
     * @param serviceRoot the root URL for the OData service.
     * @param storeParameters store parameters.
     * @param okHttpClient configured HTTP client used to access network resources.
     * @param authProvider client authentication to use for SSL connections (may be null).
     * @param storeDelegate delegate to be notified of store state changes.
     * @throws OfflineODataException if this method cannot create the provider.
     * The exception explains the cause of the problem.
     */
    @Deprecated
    public OfflineODataProvider(
        URL serviceRoot,
        OfflineODataParameters storeParameters,
        OkHttpClient okHttpClient,
        SslClientAuth authProvider,
        OfflineODataDelegate storeDelegate) throws OfflineODataException
    {
        this.serviceRoot = serviceRoot;
        // validate() returns the parameter object that is kept. The static validate then checks it
        // together with the service root. Either check can throw OfflineODataException, which
        // aborts construction before the HTTP client is created.
        this.storeParameters = storeParameters.validate();
        OfflineODataParameters.validate(serviceRoot, this.storeParameters);
        // The wrapper holds the OkHttp client and the optional SSL client authentication. Later it
        // supplies the authentication stream parameters and system certificates during open, and
        // fini releases it when the provider closes.
        httpClient = new OfflineODataHttpClient(okHttpClient, authProvider);
        // This deprecated constructor fills only storeDelegate and leaves providerDelegate null.
        // The listener selection in synchronousOpen, synchronousUpload and synchronousDownload
        // tests storeDelegate first, so this provider reports through the older delegate
        // interface.
        this.storeDelegate = storeDelegate;
        // Builds the first piece of the stream-parameter string that getMergedStreamParams
        // prepends to every open, refresh, flush and send call. The (Locale) null argument formats
        // without localization. The trailing ';' separates this piece from the authentication,
        // proxy, header and cookie pieces that follow it. An Android context must be available at
        // construction time.
        streamLibLocation = String.format((Locale) null, "_stream_library_location=%s;", AndroidSystem.getRequiredContext().getApplicationInfo().nativeLibraryDir);
    }

    /**
     * Create a new instance of a provider for an existing, but un-opened, OData store.
     *
     * @param serviceRoot the root URL for the OData service.
     * @param storeParameters store parameters.
     * @param okHttpClient configured HTTP client used to access network resources.
     * @param authProvider client authentication to use for SSL connections (may be null).
     * @param providerDelegate delegate to be notified of operation progress.
     * @throws OfflineODataException if this method cannot create the provider.
     * The exception explains the cause of the problem.
     */
    public OfflineODataProvider(
        URL serviceRoot,
        OfflineODataParameters storeParameters,
        OkHttpClient okHttpClient,
        SslClientAuth authProvider,
        OfflineODataProviderDelegate providerDelegate) throws OfflineODataException
    {
        this.serviceRoot = serviceRoot;
        this.storeParameters = storeParameters.validate();
        OfflineODataParameters.validate(serviceRoot, this.storeParameters);
        httpClient = new OfflineODataHttpClient(okHttpClient, authProvider);
        // Leaves storeDelegate null, so the progress-reporting listeners built later wrap
        // providerDelegate and get an OperationSessionInfo for each open, upload, download or
        // send-store call.
        this.providerDelegate = providerDelegate;
        streamLibLocation = String.format((Locale) null, "_stream_library_location=%s;", AndroidSystem.getRequiredContext().getApplicationInfo().nativeLibraryDir);
    }

    /**
     * Loads the shared library containing the native code for this module.
     */
    private static void load() {
        OfflineODataLogger.log(ClientLogLevel.INFO, "loading shared libraries");
        try {
            // System.loadLibrary resolves the bare name to the platform's shared-library file
            // name, which on Android is the lib-prefixed .so file in the application's native
            // library directory.
            System.loadLibrary("odataofflinejni");
        } catch (Exception | UnsatisfiedLinkError exception) {
            OfflineODataLogger.log(exception);
        }
        OfflineODataLogger.log(ClientLogLevel.INFO, "loaded shared libraries");
    }

    /**
     * Create a new instance of a provider for an existing, but un-opened, OData store.
     *
     * @param serviceRoot the root URL for the OData service.
     * @param storeParameters store parameters.
     * @param okHttpClient configured HTTP client used to access network resources.
     * @throws OfflineODataException if this method cannot create the provider.
     * The exception explains the cause of the problem.
     */
    public OfflineODataProvider(
        URL serviceRoot,
        OfflineODataParameters storeParameters,
        OkHttpClient okHttpClient) throws OfflineODataException
    {
        // The cast selects the non-deprecated overload. A bare null would match both delegate
        // parameter types, and the call would not compile.
        this(serviceRoot, storeParameters, okHttpClient, null, (OfflineODataProviderDelegate) null);
    }

    /**
     * Create a new instance of a provider for an existing, but un-opened, OData store.
     *
     * @param serviceRoot the root URL for the OData service.
     * @param storeParameters store parameters.
     * @param okHttpClient configured HTTP client used to access network resources.
     * @param delegate delegate to be notified of store state changes.
     * @throws OfflineODataException if this method cannot create the provider.
     * The exception explains the cause of the problem.
     */
    @Deprecated
    public OfflineODataProvider(
            URL serviceRoot,
            OfflineODataParameters storeParameters,
            OkHttpClient okHttpClient,
            OfflineODataDelegate delegate) throws OfflineODataException
    {
        // Forwards with a null SSL authentication provider. The delegate's static type already
        // selects the deprecated store-delegate constructor.
        this(serviceRoot, storeParameters, okHttpClient, null, delegate);
    }

    /**
     * Create a new instance of a provider for an existing, but un-opened, OData store.
     *
     * @param serviceRoot the root URL for the OData service.
     * @param storeParameters store parameters.
     * @param okHttpClient configured HTTP client used to access network resources.
     * @param delegate delegate to be notified of operation progress.
     * @throws OfflineODataException if this method cannot create the provider.
     * The exception explains the cause of the problem.
     */
    public OfflineODataProvider(
            URL serviceRoot,
            OfflineODataParameters storeParameters,
            OkHttpClient okHttpClient,
            OfflineODataProviderDelegate delegate) throws OfflineODataException
    {
        this(serviceRoot, storeParameters, okHttpClient, null, delegate);
    }

    /**
     * Create a new instance of a provider for an existing, but un-opened, OData store.
     *
     * @param serviceRoot the root URL for the OData service.
     * @param storeParameters store parameters.
     * @param okHttpClient configured HTTP client used to access network resources.
     * @param authProvider client authentication to use for SSL connections (may be null).
     * @throws OfflineODataException if this method cannot create the provider.
     * The exception explains the cause of the problem.
     */
    public OfflineODataProvider(
        URL serviceRoot,
        OfflineODataParameters storeParameters,
        OkHttpClient okHttpClient,
        SslClientAuth authProvider) throws OfflineODataException
    {
        // The cast to OfflineODataProviderDelegate resolves the ambiguity between the two
        // five-argument constructors when no delegate is given.
        this(serviceRoot, storeParameters, okHttpClient, authProvider, (OfflineODataProviderDelegate) null);
    }

    @Override
    public void close() throws OfflineODataException {
        // Running downloads and uploads are flagged as cancelled before the store is closed.
        // cancelAll only marks the operations, and each one stops at its next cancellation check.
        cancelAll(downloadMap);
        cancelAll(uploadMap);
        try (ErrorHelper helper = ErrorHelper.create()) {
            LODataError error = helper.getError();
            // storeMonitor serializes access to the store reference with fini and the cancel
            // methods, so the store cannot be set to null between the null check and the native
            // close call.
            synchronized (storeMonitor) {
                if (store != null) {
                    store.close(error);
                    // A close error is thrown from here. The state notification below is then
                    // skipped, but the finally block still runs.
                    OfflineODataConverter.checkErrorOrThrowException(error);
                }
            }
            // Only the deprecated store delegate is told about the Closed state. A
            // providerDelegate gets no notification from close.
            if (storeDelegate != null) {
                storeDelegate.updateStoreState(this, OfflineODataStoreState.Closed);
            }
        } finally {
            // Runs even when the native close failed, so the provider always ends up marked not
            // open and without a native store. A later open finds open false and creates a new
            // store through Manager.createStore.
            open.set(false);
            // fini takes the write lock. It therefore blocks until every in-flight read-locked
            // call, such as a running upload or download, has released the lock.
            fini();
        }
    }

    /**
     * Returns the library version.
     */
    public static String libraryVersion() {
        // The same value is logged at DEBUG level at the start of each synchronousOpen.
        return Manager.getLibraryVersion();
    }

    /**
     * Clears the store with the given name in the default directory.
     *
     * @param storeName name of the store to clear
     * @throws OfflineODataException if the clear operation fails
     */
    public static void clear(String storeName) throws OfflineODataException {
        // A null path makes the two-argument overload use the application's files directory.
        clear(null, storeName);
    }

    /**
     * Clears the store with the given name in the directory specified by a URL.
     *
     * @param storePath directory in which to locate the store (may be null for default directory)
     * @param storeName name of the store to clear (null or "" selects the default store name)
     * @throws OfflineODataException if the clear operation fails
     */
    public static void clear(URL storePath, String storeName) throws OfflineODataException {
        // StoreInfoHelper owns a native StoreInfo together with an error object.
        // try-with-resources releases both when the block exits, including when an exception is
        // thrown.
        try (StoreInfoHelper helper = StoreInfoHelper.create()) {
            StoreInfo storeInfo = helper.getStoreInfo();
            LODataError error = helper.getErrorHelper().getError();
          // A null or empty name becomes "localstore", the same default that getServiceName and
          // the instance clear() use. This way the static and instance forms target the same file
          // for an unnamed store.
          storeInfo.setStoreName(((storeName != null) && !storeName.isEmpty()) ? storeName : "localstore");
          // The path is validated before setupStoreInfo turns it into a file-system path.
          // Validation can throw before any native drop call is made.
          OfflineODataParameters.validate(storePath);
          setupStoreInfo(storePath, storeInfo);
            // Unlike the instance clear(), no encryption key is placed on the StoreInfo here.
            Manager.dropStore(storeInfo, error);
            OfflineODataConverter.checkErrorOrThrowException(error);
        }
    }

    /**
     * Gets the options (advanced settings) for the OData service.
     *
     * The returned object is always non-null.
     * If an application has not assigned options,
     * the object has all default values.
     *
     * @return {@link OfflineODataServiceOptions} object.
     * It is never {@code null}.
     */
    public OfflineODataServiceOptions getServiceOptions() {
        // The reference starts with a default OfflineODataServiceOptions, and the setter replaces
        // null with a new default object, so get() cannot return null.
        return serviceOptionsRef.get();
    }

    /**
     * Sets options (advanced settings) for the OData service.
     *
     * The argument must be {@code null} or a valid object. If the argument
     * is {@code null} this method immediately creates a new object with
     * default values.
     *
     * @param options {@link OfflineODataServiceOptions} object.
     * It may be {@code null}.
     */
    public void setServiceOptions(OfflineODataServiceOptions options) {
        if (options != null) {
            // The options object is stored by reference. Later changes made by the caller
            // therefore affect initUpdateMethod, fetchMetadata parsing and the bind setting used
            // at the next open.
            serviceOptionsRef.set(options);
        } else {
            serviceOptionsRef.set(new OfflineODataServiceOptions());
        }
    }

    /**
     * Closes this provider and deletes the local offline OData store.
     *
     * @throws OfflineODataException if this offline OData cannot close or delete the local store
     */
    public void clear() throws OfflineODataException {
        try (StoreInfoHelper helper = StoreInfoHelper.create()) {
            StoreInfo storeInfo = helper.getStoreInfo();
            LODataError error = helper.getErrorHelper().getError();
            // Closing first cancels running operations and finalizes the native store before its
            // file is dropped. If close throws, the drop below is not attempted.
            close();
            // Defining queries kept while the provider was closed are discarded, so a later open
            // on a new store does not register them.
            definingQueries.clear();

            String storeName = storeParameters.getStoreName();
            // Mirrors the static clear and getServiceName: a missing or empty configured name
            // selects "localstore".
            if (storeName != null && !storeName.isEmpty()) {
                storeInfo.setStoreName(storeName);
            } else {
                storeInfo.setStoreName("localstore");
            }

            setupStoreInfo(storeParameters.getStorePath(), storeInfo);
            // Unlike the static clear, the configured encryption key is passed along with the name
            // and path of the store to drop.
            if (storeParameters.getStoreEncryptionKey() != null) {
                storeInfo.setStoreEncryptionKey(storeParameters.getStoreEncryptionKey());
            }

            Manager.dropStore(storeInfo, error);
            OfflineODataConverter.checkErrorOrThrowException(error);
        }
    }

    /**
     * Gets information on whether the pending-request queue is empty. The store must be open.
     * @return true if the queue is empty
     * @throws OfflineODataException if the request-queue empty check cannot complete. The exception explains the
     *                              cause of the problem.
     */
    public boolean isRequestQueueEmpty() throws OfflineODataException {
        try {
            // The read lock lets many data calls run at once. It blocks only while synchronousOpen
            // or fini holds the write lock, so the store field cannot be replaced during this
            // call.
            storeLock.readLock().lock();
            try (ErrorHelper helper = ErrorHelper.create()) {
                LODataError error = helper.getError();
                // The open check comes after the lock is taken. A store that is closing is
                // therefore seen as closed rather than half-finalized. A store that is not open
                // throws STORE_NOT_OPEN.
                checkOfflineStoreOpenStatus();

                // The native call reports failure through the error object instead of throwing.
                // checkErrorOrThrowException turns a non-OK error into an OfflineODataException.
                boolean result = store.getRequestQueueIsEmpty(error);
                OfflineODataConverter.checkErrorOrThrowException(error);
                return result;
            }
        } finally {
            storeLock.readLock().unlock();
        }
    }

    /**
     * Indicates whether the store has a pending download.
     */
    public boolean hasPendingDownload() throws OfflineODataException {
        try {
            // Uses the same lock, open check and error conversion as isRequestQueueEmpty, with the
            // store's pending-download flag as the result.
            storeLock.readLock().lock();
            try (ErrorHelper helper = ErrorHelper.create()) {
                LODataError error = helper.getError();
                checkOfflineStoreOpenStatus();

                boolean result = store.getHasPendingDownload(error);
                OfflineODataConverter.checkErrorOrThrowException(error);

                return result;
            }
        } finally {
            storeLock.readLock().unlock();
        }
    }

    /**
     * Indicates whether the store has a pending upload.
     */
    public boolean hasPendingUpload() throws OfflineODataException {
        try {
            // Uses the same lock, open check and error conversion as isRequestQueueEmpty, with the
            // store's pending-upload flag as the result.
            storeLock.readLock().lock();
            try (ErrorHelper helper = ErrorHelper.create()) {
                LODataError error = helper.getError();
                checkOfflineStoreOpenStatus();

                boolean result = store.getHasPendingUpload(error);
                OfflineODataConverter.checkErrorOrThrowException(error);

                return result;
            }
        } finally {
            storeLock.readLock().unlock();
        }
    }

    /**
     * Opens the store on a background thread. All data requests must occur
     * after the {@literal success} callback has been invoked.
     *
     * @param successHandler callback to complete with no argument
     * @param errorHandler callback to complete with an {@link OfflineODataException}
     */
    public void open(Action0 successHandler, Action1<OfflineODataException> errorHandler) {
        // The CancelToken that executeOperation returns is dropped here. An open can still be
        // cancelled through cancelDownload, because synchronousOpen registers its operation in
        // downloadMap.
        executeOperation(OperationType.OPEN, successHandler, errorHandler);
    }

    /**
     * Uploads the request-queue entries
     * on a background thread. The {@literal success} or {@literal fail} callback is invoked on completion.
     *
     * @param successHandler callback to complete with no argument.
     * @param errorHandler callback to complete with an {@link OfflineODataException}
     */
    public void upload(Action0 successHandler, Action1<OfflineODataException> errorHandler) {
        // Null categories reach ToStringArray, which returns null, and that null array is what
        // flushQueuedRequests receives.
        executeOperation(OperationType.UPLOAD, null, successHandler, errorHandler);
    }

    /**
     * Uploads the request-queue entries based on the specified UploadCategory array
     * on a background thread. The {@literal success} or {@literal fail} callback is invoked on completion.
     *
     * @param categories the upload categories of request queue entries to be uploaded.
     * @param successHandler callback to complete with no argument.
     * @param errorHandler callback to complete with an {@link OfflineODataException}
     */
    public void upload(OfflineODataRequestOptions.UploadCategory[] categories, Action0 successHandler, Action1<OfflineODataException> errorHandler) {
        // Categories are turned into strings only inside the retry lambda. An invalid category
        // type therefore surfaces through the error callback, not as an exception from this call.
        executeOperation(OperationType.UPLOAD, categories, null, successHandler, errorHandler);
    }

    /**
     * Downloads the entire OData service on a background thread.
     *
     * @param successHandler callback to complete with no argument
     * @param errorHandler callback to complete
     * @return a {@link CancelToken} to cancel the download before it completes
     */
    public CancelToken download(Action0 successHandler, Action1<OfflineODataException> errorHandler) {
        // A null subset leaves the comma-joined id list null in synchronousDownload, and that null
        // is what store.refresh receives.
        return download(null, successHandler, errorHandler);
    }

    /**
     * Downloads those data specified by a list of {@link OfflineODataDefiningQuery} on a background thread.
     *
     * @param subset the defining queries to download (null or empty downloads everything)
     * @param successHandler callback to complete with no argument
     * @param errorHandler callback to complete
     * @return a {@link CancelToken} to cancel the download before it completes
     */
    public CancelToken download(List<OfflineODataDefiningQuery> subset, Action0 successHandler, Action1<OfflineODataException> errorHandler) {
        // The returned token is wired to the download's CancellableOperation in
        // synchronousDownload. Cancelling it stops the operation at the next cancellation check.
        return executeOperation(OperationType.DOWNLOAD, subset, successHandler, errorHandler);
    }


    /**
     * Sends the local store to the OData service on a background thread.
     *
     * @param successHandler callback to complete with no argument
     * @param errorHandler callback to complete with error
     */
    public void sendStore(Action0 successHandler, Action1<OfflineODataException> errorHandler) {
        // A null new key is passed through to store.sendStore.
        executeOperation(OperationType.SEND_STORE, successHandler, errorHandler);
    }

    /**
     * Sends the local store to the OData service on a background thread,
     * along with the new encryption key.
     *
     * @param newKey new encryption key
     * @param successHandler callback to complete with no argument
     * @param errorHandler callback to complete with error
     */
    public void sendEncryptedStore(String newKey, Action0 successHandler, Action1<OfflineODataException> errorHandler) {
        // The key is stored in the Task and reaches store.sendStore unchanged on every attempt of
        // the retry loop.
        executeOperation(OperationType.SEND_STORE, null, null, successHandler, errorHandler, newKey);
    }

    /**
     * Clears the cached authentication parameters so that they are obtained again
     * at the next operation that contacts the server.
     */
    public void forceReauthentication() {

        // Synchronizing on the same AtomicReference object that loadAuthStreamParams locks
        // prevents this reset from interleaving with a fetch-and-set. Setting the value to ""
        // rather than null keeps getMergedStreamParams from concatenating the text "null". The
        // empty value makes the next open, upload, download or send-store fetch the parameters
        // again.
        synchronized (this.authStreamParams) {
            authStreamParams.set("");
        }
    }

    /**
     * Defines a filter that limits the scope of an {@link #open} or {@link #download} operation.
     *
     * If the store is open, the query is registered with the store immediately;
     * otherwise it is kept and registered when the store is opened.
     *
     * @param definingQuery query-parameters object that specifies the query to be run
     *
     * @throws OfflineODataException if the registration fails for any reason e.g, a registration with this name already exists
     */
    public void addDefiningQuery(OfflineODataDefiningQuery definingQuery)  throws OfflineODataException {
        try {
            // The read lock excludes synchronousOpen, which holds the write lock while it copies
            // definingQueries into the StoreInfo and then clears the map. Without the lock, a
            // query added between that copy and that clear would be lost.
            storeLock.readLock().lock();
            try (ErrorHelper helper = ErrorHelper.create()) {
                LODataError error = helper.getError();
                if (this.open.get()) {
                    store.addDefiningQuery(definingQuery.getName(), definingQuery.getQuery(), definingQuery.isAutomaticallyRetrievesStreams(), error);
                    OfflineODataConverter.checkErrorOrThrowException(error);
                } else {
                    // While the provider is closed, queries are kept by name. A second query with
                    // the same name silently replaces the first, and setupStoreInfo registers
                    // whatever is present at the next open.
                    this.definingQueries.put(definingQuery.getName(), definingQuery);
                }
            }
        } finally {
            storeLock.readLock().unlock();
        }
    }

    /**
     * Removes a filter that limits the scope of an {@link #open} or {@link #download} operation.
     *
     * @param definingQuery defining query to be removed
     *
     * @throws OfflineODataException if the removal fails for any reason e.g, a registration with this name does not exist
     */
    public void removeDefiningQuery(OfflineODataDefiningQuery definingQuery)  throws OfflineODataException {
        try {
            storeLock.readLock().lock();
            try (ErrorHelper helper = ErrorHelper.create()) {
                LODataError error = helper.getError();
                if (this.open.get()) {
                    // On an open store, removal goes straight to the native store by name, and no
                    // local map is consulted.
                    store.unregisterStreamRequest(definingQuery.getName(), error);
                    OfflineODataConverter.checkErrorOrThrowException(error);
                } else {
                    // When the provider is closed, a query still pending is simply forgotten. If
                    // it was never pending, a stream-retrieving query is remembered so that
                    // synchronousOpen can unregister it after the store opens. Any other query
                    // throws DEFINING_QUERY_NOT_FOUND.
                    if (definingQueries.remove(definingQuery.getName()) == null) {
                      if (definingQuery.isAutomaticallyRetrievesStreams())
                        this.unregistedStreams.put(definingQuery.getName(), definingQuery);
                      else
                        throw OfflineODataConverter.createOfflineODataException(ErrorCode.DEFINING_QUERY_NOT_FOUND, definingQuery.getName());
                    }
                }
            }
        } finally {
            storeLock.readLock().unlock();
        }
    }

    /**
     * Cancels an asynchronous download operation.
     *
     * @throws OfflineODataException if no download is running or the cancel operation fails.
     */
    public void cancelDownload() throws OfflineODataException {
        // cancelAll returns false only when downloadMap is empty, so calling this with no running
        // download or open throws ERROR_CANCEL_NO_DOWNLOAD before the store is touched.
        if (!cancelAll(downloadMap))
            throw OfflineODataConverter.createOfflineODataException(ErrorCode.ERROR_CANCEL_NO_DOWNLOAD);
        try (ErrorHelper helper = ErrorHelper.create()) {
            LODataError error = helper.getError();
            synchronized (this.storeMonitor) {
                // The store can already be null after a concurrent close. The native cancel is
                // then skipped, the error stays OK, and the check below does not throw.
                if (store != null) {
                    this.store.cancelDownload(error);
                }
            }
            OfflineODataConverter.checkErrorOrThrowException(error);
        }
    }

    /**
     * Cancels an asynchronous upload operation.
     *
     * @throws OfflineODataException if no upload is running or the cancel operation fails.
     */
    public void cancelUpload() throws OfflineODataException {
        // Cancellation flags are set first. The native flush cancel then runs under the read lock
        // and storeMonitor, so it cannot overlap fini replacing the store.
        if (cancelAll(uploadMap)) {
            try {
                storeLock.readLock().lock();
                try (ErrorHelper helper = ErrorHelper.create()) {
                    LODataError error = helper.getError();
                    synchronized (this.storeMonitor) {
                        if (store != null) {
                            this.store.cancelFlush(error);
                        }
                    }
                    OfflineODataConverter.checkErrorOrThrowException(error);
                }
            } finally {
                storeLock.readLock().unlock();
            }
        } else {
            throw OfflineODataConverter.createOfflineODataException(ErrorCode.ERROR_CANCEL_NO_UPLOAD);
        }
    }

    /**
     * Logs a printout of the request queue.
     *
     * @param level log level
     *
     * @throws OfflineODataException if the print operation cannot complete. The exception explains the
     * cause of the problem.
     */
    public void logRequestQueue(Level level) throws OfflineODataException {
        // Returns before taking the lock or asking the native store to format the queue when the
        // level would discard the message.
        if (!OfflineODataLogger.isLogLevelEnabled(level)) {
            return;
        }

        try {
            storeLock.readLock().lock();
            try (ErrorHelper helper = ErrorHelper.create()) {
                checkOfflineStoreOpenStatus();
                LODataError error = helper.getError();
                // The native store renders the queue as text. A failure is thrown before anything
                // is logged.
                String msg = store.printRequestQueue(error);
                OfflineODataConverter.checkErrorOrThrowException(error);
                OfflineODataLogger.log(level, msg);
            }
        } finally {
            storeLock.readLock().unlock();
        }
    }

    /**
     * Logs a printout of the defining queries.
     *
     * @param level log level
     *
     * @throws OfflineODataException if the print operation cannot complete. The exception explains the
     * cause of the problem.
     */
    public void logDefiningQueries(Level level) throws OfflineODataException{
        // Same early return as logRequestQueue, so no native formatting is done for a disabled
        // level.
        if (!OfflineODataLogger.isLogLevelEnabled(level)) {
            return;
        }
        try {
            storeLock.readLock().lock();
            try (ErrorHelper helper = ErrorHelper.create()) {
                checkOfflineStoreOpenStatus();
                LODataError error = helper.getError();
                String msg = store.printDefiningRequests(error);
                OfflineODataConverter.checkErrorOrThrowException(error);
                OfflineODataLogger.log(level, msg);
            }
        } finally {
            storeLock.readLock().unlock();
        }
    }

    /**
     * Reads the error archive. This entity set is not part of the service's $metadata.
     *
     * @return list of error archive entries retrieved from the local store
     * @throws OfflineODataException if the store is not open
     */
    public List<OfflineODataErrorArchiveEntity> getErrorArchive() throws OfflineODataException {
        checkOfflineStoreOpenStatus();

        // builtinProxyService is filled only by addOfflineMetadata, which runs when metadata with
        // a default container is loaded. Before that, get() returns null.
        return builtinProxyService.get().getErrorArchive(null, null,
          null);
    }

    /**
     * Reads the error archive entries selected by a query. This entity set is not part of the service's $metadata.
     *
     * @param query query on the error archive entity set
     * @return list of error archive entries retrieved from the local store
     * @throws OfflineODataException if the store is not open or the query targets another entity set
     */
    public List<OfflineODataErrorArchiveEntity> getErrorArchive(DataQuery query) throws OfflineODataException {
        checkOfflineStoreOpenStatus();

        // A query with no entity set is accepted as is. A query naming a different set throws
        // QUERY_ON_WRONG_ENTITYSET with the expected and actual qualified names.
        if (query.getEntitySet() != null && !query.getEntitySet().getQualifiedName().equals(BuiltinProxyServiceMetadata.EntitySets.errorArchive.getQualifiedName())) {
            throw OfflineODataConverter.createOfflineODataException(ErrorCode.QUERY_ON_WRONG_ENTITYSET, BuiltinProxyServiceMetadata.EntitySets.errorArchive.getQualifiedName(), query.getEntitySet().getQualifiedName());
        }

        return builtinProxyService.get().getErrorArchive(query, null,
          null);
    }

    /**
     * Reads the event log. This entity set is not part of the service's $metadata.
     *
     * @return list of events retrieved from the local store
     * @throws OfflineODataException if the store is not open
     */
    public List<OfflineODataEvent> getEventLog() throws OfflineODataException {
        checkOfflineStoreOpenStatus();

        return builtinProxyService.get().getEventLog(null, null,
          null);
    }

    /**
     * Reads the events selected by a query. This entity set is not part of the service's $metadata.
     *
     * @param query query on the event log entity set
     * @return list of events retrieved from the local store
     * @throws OfflineODataException if the store is not open or the query targets another entity set
     */
    public List<OfflineODataEvent> getEventLog(DataQuery query) throws OfflineODataException {
        checkOfflineStoreOpenStatus();

        // Same guard as getErrorArchive(DataQuery), but checked against the event-log entity set.
        if (query.getEntitySet() != null && !query.getEntitySet().getQualifiedName().equals(BuiltinProxyServiceMetadata.EntitySets.eventLog.getQualifiedName())) {
            throw OfflineODataConverter.createOfflineODataException(ErrorCode.QUERY_ON_WRONG_ENTITYSET, BuiltinProxyServiceMetadata.EntitySets.eventLog.getQualifiedName(), query.getEntitySet().getQualifiedName());
        }

        return builtinProxyService.get().getEventLog(query, null,
          null);
    }

    /**
     * Undoes local changes to an entity, backing it out to its
     * pre-modified value.
     *
     * @param entity entity on which the operation performs
     */
    public void undoPendingChanges(EntityValue entity) throws OfflineODataException {
        try {
            storeLock.readLock().lock();
            try (ErrorHelper helper = ErrorHelper.create()) {
                LODataError error = helper.getError();
                // The entity is identified by its edit link in the store. checkOpenAndGetMetadata
                // throws first if the store is closed or no metadata is cached.
                String id = OfflineODataConverter.resolveEditLink(entity, checkOpenAndGetMetadata(), this.store);
                this.store.undoPendingChanges(id, error);
                OfflineODataConverter.checkErrorOrThrowException(error);
            }
        } finally {
            storeLock.readLock().unlock();
        }
    }

    /**
     * Creates a new entity in the local store.
     *
     * @param entity entity (with its {@link EntityValue} type) which must have a valid
     * entity type and entity set.
     * @param options OData request options for the method call (may be null).
     */
    @Override
    public void createEntity(EntityValue entity, HttpHeaders headers, RequestOptions options) {
        try {
            storeLock.readLock().lock();
            // ResponseHelper owns the native RequestSingle and the response. Closing it at the end
            // of the block releases them even when a step throws.
            try (ResponseHelper responseHelper = ResponseHelper.create()) {

                CsdlDocument metadata = checkOpenAndGetMetadata();
                // A deep insert posts to the parent's navigation path. Otherwise the request posts
                // to the entity set, or to a set looked up from the entity type.
                String id = getCreateURL(entity, metadata);

                RequestSingle requestSingle = responseHelper.getRequestSingle();
                requestSingle.init(id, Method.POST);

                // Adds the RemoveAfterUpload header when the offline options ask for it. The same
                // call then applies the other option-derived headers and copies the caller's
                // headers onto the request.
                pouplateRequestSingleOfCreateEntity(requestSingle, entity, headers, options);
                // The true flag marks this payload as a creation, matching entity.isCreated() in
                // the batch path. The final false is the soft-undelete flag that updateEntity
                // computes from the edit link.
                requestSingle.setEntityPayload(OfflineODataConverter.createModifiedETypeInstanceFromEntityValue(entity, true, requestSingle, store, metadata, false));
                Response response = responseHelper.executeRequest(this.store);

                EntityTypeResult entityResult = response.getEntityTypeResult();
                // The store's stored instance, including any key or links it assigned, is copied
                // back into the caller's object. The final true is the same flag processBatch
                // passes for created entities.
                OfflineODataConverter.populateEntityValueFromEntityTypeInstance(entity, entityResult.getEntityTypeInstance(),
                        entityResult.getEntityType(), entityResult.getEntitySet(), metadata, true);
                // Flags the entity as created, local and pending. Binding-only navigation values
                // are dropped, and the current state is remembered as the old state.
                updateEntityStatusAfterCreation(entity);

                // Recomputes paths for the entity relative to the data context of its entity set,
                // so that later calls see paths consistent with the new edit link.
                PathResolver.resolvePaths(metadata, OfflineODataConverter.getDataContext(metadata, entity.getEntitySet()), entity);
            }
        } catch (OfflineODataException e) {
            // The interface methods declare no checked exceptions, so the offline exception is
            // wrapped in the unchecked DataServiceException.
            throw OfflineODataConverter.createDataServiceException(e);
        } finally {
            storeLock.readLock().unlock();
        }
    }

    /**
     * Creates a new relation between two entities.
     *
     * @param source Entity containing the property to be linked to the target entity.
     * @param property The source entity's property to link to the target entity.
     * @param target The target entity that the source entity's property is linked to.
     * @param options OData request options for the method call (may be null).
     *
     */
    @Override
    public void createLink(EntityValue source, Property property, EntityValue target, HttpHeaders headers, RequestOptions options) {
        try {
            storeLock.readLock().lock();
            try (ResponseHelper responseHelper = ResponseHelper.create()) {

                CsdlDocument metadata = checkOpenAndGetMetadata();
                RequestSingle requestSingle = responseHelper.getRequestSingle();
                // Collection navigation properties get a POST to the $links segment that adds one
                // member. A single-valued property delegates to updateLink, which replaces the
                // link with a PUT. updateLink takes the read lock again, which the reentrant lock
                // allows.
                if (property.getDataType().isList()) {
                    // Collection navigation property: POST the target to the source's $links segment
                    String id = CharBuffer.join3(
                        OfflineODataConverter.resolveEditLink(source, metadata, this.store),
                        "/$links/", StringFunction.percentEncode(property.getName()));
                    requestSingle.init(id, Method.POST);

                    populateRequestSingle(requestSingle, headers, options);
                    // The link body is the target entity's edit link, resolved in the same store
                    // as the source.
                    requestSingle.setLinkPayload(OfflineODataConverter.resolveEditLink(target, metadata, this.store));

                    responseHelper.executeRequest(this.store);
                } else {
                    updateLink(source, property, target, headers, options);
                }
            }
        } catch (OfflineODataException e) {
            throw OfflineODataConverter.createDataServiceException(e);
        } finally {
            storeLock.readLock().unlock();
        }
    }

    /**
     * Creates a media entity with its content stream.
     *
     * @param entity entity associated with the stream
     * @param content data to be sent
     * @param options OData request options for the method call (may be null).
     */
    @Override
    public void createMedia(EntityValue entity, StreamBase content, HttpHeaders headers, RequestOptions options) {
        try {
            storeLock.readLock().lock();
            try (ResponseHelper responseHelper = ResponseHelper.create()) {

                RequestSingle requestSingle = responseHelper.getRequestSingle();
                CsdlDocument metadata = checkOpenAndGetMetadata();

                // headers must be non-null here, because populateMediaType reads Content-Type from
                // it. The chosen type is also written onto the entity's media stream and onto the
                // content.
                String mediaType = populateMediaType(entity, entity.getMediaStream(), content, headers);

                // Character content is converted to a byte stream, because the native stream
                // writer accepts only bytes.
                ByteStream stream = (content instanceof ByteStream) ? ((ByteStream) content) : ByteStream.fromText(((CharStream) content));
                // A media entity is created by posting its content to the entity set. The entity's
                // property values are not the body here, and properties set beforehand are sent
                // afterwards by the follow-up update below.
                requestSingle.init(getCreateURL(entity, metadata), Method.POST);
                pouplateRequestSingleOfCreateEntity(requestSingle, entity, headers, options);
                populateStreamWrite(requestSingle, stream);
                // setRequestHeader adds Content-Type only when the caller's headers do not already
                // contain one. Otherwise the caller's value, which populateMediaType already
                // chose, is copied through populateRequestSingle.
                setRequestHeader(requestSingle, headers, "Content-Type", mediaType);

                Response createResponse = responseHelper.executeRequest(this.store);

                EntityTypeResult entityResult = createResponse.getEntityTypeResult();
                // Snapshot of the caller's values before the store's result overwrites them. The
                // loop below uses it to find the properties the caller set.
                EntityValue original = entity.copyEntity();
                // The ETag from the create response becomes the entity's and the content's tag, so
                // a later uploadStream or update can send it as If-Match.
                String etag = createResponse.getHeader("ETag");
                entity.setEntityTag(etag);
                content.setEntityTag(etag);
                OfflineODataConverter.populateEntityValueFromEntityTypeInstance(entity, entityResult.getEntityTypeInstance(),
                        entityResult.getEntityType(), entityResult.getEntitySet(), metadata, true);
                updateEntityStatusAfterCreation(entity);
                // resolveEntity is called on the metadata with the refreshed entity after the
                // status flags are reset.
                metadata.resolveEntity(entity);
                boolean hasUnsentProperties = false;
                EntityValue old = entity.getOldEntity();
                // For every structural property the caller had set, the value is unset in the old
                // snapshot so that it counts as changed. Non-key values are restored into the
                // entity. For example, with ID and Name given before the call, both are unset in
                // the old state but only Name is restored, and it triggers an update.
                for (Property p : entity.getEntityType().getStructuralProperties()) {
                    if (original.hasDataValue(p)) {
                        old.unsetDataValue(p);
                        if (!p.isKey()) {
                            hasUnsentProperties = true;
                            entity.setOptionalValue(p, original.getDataValue(p));
                        }
                    }
                }
                // Properties given before creation are sent with a follow-up update
                if (hasUnsentProperties) {
                    // RemoveAfterUpload belongs only on the create request. The header is removed
                    // from a copy so the caller's headers stay unchanged, and the option flag is
                    // cleared only for the update and restored in finally, even if the update
                    // throws.
                    if (hasRemoveAfterUpload(headers, options)) {
                        if (headers != null) {
                            headers = headers.copy();
                            headers.delete("OfflineOData.RemoveAfterUpload");
                        }
                        boolean removeAfterUpload = false;
                        if (options instanceof OfflineODataRequestOptions) {
                            OfflineODataRequestOptions offlineODataRequestOptions = (OfflineODataRequestOptions) options;
                            removeAfterUpload = offlineODataRequestOptions.isRemoveCreatedEntityAfterUpload();
                            if (removeAfterUpload) {
                                offlineODataRequestOptions.setRemoveCreatedEntityAfterUpload(false);
                            }
                            try {
                                updateEntity(entity, headers, offlineODataRequestOptions);
                            } finally {
                                offlineODataRequestOptions.setRemoveCreatedEntityAfterUpload(removeAfterUpload);
                            }
                        } else {
                            updateEntity(entity, headers, options);
                        }
                    } else {
                        updateEntity(entity, headers, options);
                    }
                }
                // updateEntity leaves the entity flagged as updated. Applying the creation status
                // again restores the created flags and remembers the state that includes the
                // follow-up values.
                updateEntityStatusAfterCreation(entity);
                PathResolver.resolvePaths(metadata, OfflineODataConverter.getDataContext(metadata, entity.getEntitySet()), entity);
            } catch (OfflineODataException e) {
                throw OfflineODataConverter.createDataServiceException(e);
            } finally {
                // The content is closed whether creation succeeded or failed, so the caller must
                // not read it again after this call.
                if (content != null) {
                    content.close();
                }
            }
        } finally {
            storeLock.readLock().unlock();
        }
    }

    /**
     * Deletes all entities that satisfy the given query.
     *
     * @param query defines the entities to be deleted
     * @param options OData request options for the method call (may be null).
     */
    @Override
    public void deleteByQuery(DataQuery query, HttpHeaders headers, RequestOptions options) {
        try {
            storeLock.readLock().lock();
            Ignore.valueOf_any(storeLock);
            checkOfflineStoreOpenStatus();
            // executeQuery takes the read lock again, which the reentrant lock allows. Each
            // matched entity is then deleted with its own request, so a failure part-way leaves
            // the earlier deletions queued.
            QueryResult queryResult = executeQuery(query, headers, options);
            EntityValueList entityValueList = queryResult.getEntityList();
            // A result with no entity list is treated as zero matches, so nothing is deleted.
            int count = (entityValueList == null) ? 0 : entityValueList.length();

            for (int i = 0; i < count; ++i) {
                deleteEntity(entityValueList.get(i), headers, options);
            }
        } catch (OfflineODataException e) {
            throw OfflineODataConverter.createDataServiceException(e);
        } finally {
            storeLock.readLock().unlock();
        }
    }

    /**
     * Deletes an entity.
     *
     * @param entity entity which the operation performs
     * @param options OData request options for the method call (may be null).
     */
    @Override
    public void deleteEntity(EntityValue entity, HttpHeaders headers, RequestOptions options) {
        try {
            storeLock.readLock().lock();
            try (ResponseHelper responseHelper = ResponseHelper.create()) {
                CsdlDocument metadata = checkOpenAndGetMetadata();
                String id = OfflineODataConverter.resolveEditLink(entity, metadata, this.store);
                RequestSingle requestSingle = responseHelper.getRequestSingle();
                requestSingle.init(id, Method.DEL);
                String etag = entity.getEntityTag();
                // setETagHeader adds If-Match only when the entity has a tag and headers is
                // non-null without its own If-Match. With null headers, no precondition is sent.
                setETagHeader(etag, headers, requestSingle);
                populateRequestSingle(requestSingle, headers, options);
                responseHelper.executeRequest(this.store);
                // Marks the entity deleted, local and pending. Unlike the other status updates,
                // bindings are not filtered and the old state is not remembered.
                updateEntityStatusAfterDeletion(entity);
            }
        } catch (OfflineODataException e) {
            throw OfflineODataConverter.createDataServiceException(e);
        } finally {
            storeLock.readLock().unlock();
        }
    }

    /**
     * Deletes a relation between two entities.
     *
     * @param source The source entity of the deleted link.
     * @param property The property of the source entity of the deleted link.
     * @param target The target entity of the deleted link. It can be null.
     * @param options OData request options for the method call (may be null).
     */
    @Override
    public void deleteLink(EntityValue source, Property property, EntityValue target, HttpHeaders headers, RequestOptions options) {

        try {
            storeLock.readLock().lock();
            try (ResponseHelper responseHelper = ResponseHelper.create()) {

                // For a collection property the target's key predicate is appended to the $links
                // URL. For a single-valued property the whole link is deleted and the target is
                // not needed.
                String id = createDeleteLinkURL(source, property, target, checkOpenAndGetMetadata());
                RequestSingle requestSingle = responseHelper.getRequestSingle();
                requestSingle.init(id, Method.DEL);

                populateRequestSingle(requestSingle, headers, options);
                responseHelper.executeRequest(this.store);
            }
        } catch (OfflineODataException e) {
            throw OfflineODataConverter.createDataServiceException(e);
        } finally {
            storeLock.readLock().unlock();
        }
    }

    /**
     * Deletes a media entity's content stream by deleting the entity.
     *
     * @param entity Source entity.
     * @param stream The reference to the entity's stream.
     * @param options OData request options for the method call (may be null).
     */
    @Override
    public void deleteStream(EntityValue entity, StreamLink stream, HttpHeaders headers, RequestOptions options) {
        deleteEntity(entity, headers, options);
    }

    /**
     * Downloads a media entity's content stream.
     *
     * @param entity Source entity.
     * @param options OData request options for the method call (may be null).
     */
    @Override
    public ByteStream downloadMedia(EntityValue entity, HttpHeaders headers, RequestOptions options) {
        return downloadStream(entity, entity.getMediaStream(), headers, options);
    }

    /**
     * Downloads a content stream associated with an entity.
     *
     * @param entity Source entity.
     * @param streamInfo The reference to the entity stream.
     * @param options OData request options for the method call (may be null).
     */
    @Override
    public ByteStream downloadStream(EntityValue entity, StreamLink streamInfo, HttpHeaders headers, RequestOptions options) {
        try {
            storeLock.readLock().lock();
            Ignore.valueOf_any(storeLock);
            CsdlDocument metadata = checkOpenAndGetMetadata();
            DataQuery query = new DataQuery();
            String id = null;
            // The stream location is chosen in this order: read link, then edit link, then value
            // path. For example, a link with only a value path "Photos(1)/$value" uses that path.
            if (streamInfo != null) {
                if (streamInfo.getReadLink() != null) {
                    id = streamInfo.getReadLink();
                } else {
                    id = streamInfo.getEditLink();
                }
                if (id == null) {
                    id = streamInfo.getValuePath();
                }
            }
            if (id == null) {
                // With no usable stream link, the request falls back to the entity's edit link
                // plus "/$value", for example "Photos(1)" becomes "Photos(1)/$value".
                id = CharBuffer.join2(OfflineODataConverter.resolveEditLink(entity, metadata, this.store), "/$value");
                if (id == null) {
                    throw OfflineODataConverter.createOfflineODataException(ErrorCode.NO_READ_EDIT_LINK_FOR_DOWNLOADSTREAM);
                }
            }
            query.setRequestPath(id);
            // The stream is read with an ordinary GET query through the local store. The caller's
            // headers and options are applied, and the converted result is cast to a ByteStream.
            QueryResult queryResult = executeQueryWithMetadata(query, headers, metadata, options);
            return (ByteStream) queryResult.getResult();
        } catch (OfflineODataException e) {
            throw OfflineODataConverter.createDataServiceException(e);
        } finally {
            storeLock.readLock().unlock();
        }
    }

    /**
     * Executes a service method.
     *
     * @param method service method providing the code to run
     * @param parameters named parameters for the method call
     * @param options OData request options for the method call (may be null).
     */
    @Override
    public DataValue executeMethod(DataMethod method, ParameterList parameters, HttpHeaders headers, RequestOptions options) {
        try {
            storeLock.readLock().lock();
            Ignore.valueOf_any(storeLock);
            // executeRequest takes no lock of its own. It depends on this read lock and on the
            // metadata resolved here under it.
            return executeRequest(method, parameters, headers, options, checkOpenAndGetMetadata());
        } catch (OfflineODataException e) {
            throw OfflineODataConverter.createDataServiceException(e);
        } finally {
            storeLock.readLock().unlock();
        }
    }

    /**
     * Executes a query, or the method call the query contains.
     *
     * @param query query representing data request.
     * @param options OData request options for the method call (may be null).
     */
    @Override
    public QueryResult executeQuery(DataQuery query, HttpHeaders headers, RequestOptions options) {
        try {
            storeLock.readLock().lock();
            Ignore.valueOf_any(storeLock);
            CsdlDocument metadata = checkOpenAndGetMetadata();
            // A query that wraps a function or action call is run through executeMethod and its
            // value is wrapped in a QueryResult. Any other query is a GET against the local store.
            if (query.getMethodCall() != null) {
                return new QueryResult(query,
                                executeMethod(query.getMethodCall().getMethod(), query.getMethodCall().getParameters(), headers, options));
            } else {
                return executeQueryWithMetadata(query, headers, metadata, options);
            }
        } catch (OfflineODataException e) {
            throw OfflineODataConverter.createDataServiceException(e);
        } finally {
            storeLock.readLock().unlock();
        }
    }

    /**
     * Fetches metadata from the store.
     *
     * @param options OData request options for the method call (may be null).
     * @return metadata document.
     */
    @Override
    public CsdlDocument fetchMetadata(HttpHeaders headers, RequestOptions options) {
        // Holds the same monitor as loadMetadata, setMetadata, unloadMetadata and synchronousOpen.
        // The document returned is parsed freshly from the store and is not cached or extended
        // with the offline entity sets.
        synchronized (this.localMetadata) {
            try {
                return fetchMetadata(true);
            } catch (OfflineODataException e) {
                throw OfflineODataConverter.createDataServiceException(e);
            } catch (RuntimeException e) {
                // Runtime exceptions, including DataServiceException from the private fetch, pass
                // through unchanged.
                throw e;
            }
        }
    }

    /**
     * Returns metadata of the service. If no metadata is present, calling this method
     * raises an error.
     *
     * @return the service's metadata
     */
    @Override
    public CsdlDocument getMetadata() {
        CsdlDocument metadata = this.localMetadata.get();
        if (metadata == null) {
            // A missing cache raises METADATA_NOT_LOADED instead of returning null, so callers
            // either get a document or an exception.
            throw OfflineODataConverter.createDataServiceException(
                    OfflineODataConverter.createOfflineODataException(ErrorCode.METADATA_NOT_LOADED));
        }

        return metadata;
    }

    /**
     * Returns the service's name, which is the store name.
     *
     * @return the store name, or the default store name if none was given.
     */
    @Override
    public String getServiceName() {
        // Same naming rule as clear(): a missing or empty configured store name reports
        // "localstore".
        return ((this.storeParameters.getStoreName() != null && !this.storeParameters.getStoreName().isEmpty())
            ? this.storeParameters.getStoreName() : "localstore");
    }

    /**
     * Determines whether metadata has been loaded by this service provider.
     *
     * @return boolean specifying whether the service metadata is available.
     */
    @Override
    public boolean hasMetadata() {
        return this.localMetadata.get() != null;
    }

    /**
     * Retrieves and caches this service's metadata. After invoking this method,
     * the {@link #getMetadata()} method is able to return metadata immediately.
     *
     * @param options OData request options for the method call (may be null).
     */
    @Override
    public void loadMetadata(HttpHeaders headers, RequestOptions options) {
        synchronized (this.localMetadata) {
            // Called with force set to false, so when application metadata is absent the store is
            // read only if nothing is cached yet. An existing cache is kept.
            loadMetadata(true, false);
        }
    }

    /**
     * Pings the underlying data service.
     *
     * @param options OData request options for the method call (may be null).
     */
    @Override
    public void pingServer(HttpHeaders headers, RequestOptions options) {
        try {
            storeLock.readLock().lock();
            try (ErrorHelper errorHelper = ErrorHelper.create()) {
                LODataError error = errorHelper.getError();
                checkOfflineStoreOpenStatus();
                this.store.pingServer(error);
                if (!error.isOK()) {
                    throw OfflineODataConverter.createDataServiceException(error);
                }
            }
        } catch (OfflineODataException e) {
            throw OfflineODataConverter.createDataServiceException(e);
        } finally {
            storeLock.readLock().unlock();
        }
    }

    /**
     * Processes a batch of requests defined by a {@link RequestBatch}: queries and
     * change sets of entity, link and action operations.
     *
     * @param batch Batch of requests to process.
     * @param options OData request options for the method call (may be null).
     */
    @Override
    public void processBatch(RequestBatch batch, HttpHeaders headers, RequestOptions options) {
        // An empty batch returns before the lock or the open check, so it succeeds even on a
        // closed store.
        if (batch.size() == 0) {
            return;
        }
        try {
            storeLock.readLock().lock();
            try (RequestBatchHelper requestBatchHelper = RequestBatchHelper.create()) {
                com.sap.smp.client.odata.offline.lodata.RequestBatch batchRequest = requestBatchHelper.getRequestBatch();
                // Collects the generated IDs of created entities whose options ask for a generated
                // transaction ID or upload category. Later operations in the same batch are
                // accepted as referencing such an entity only when its ID is already in this set.
                HashSet<String> assignedUUIDs = new HashSet<>();
                CsdlDocument metadata = checkOpenAndGetMetadata();

                for (int batchItemIndex = 0; batchItemIndex < batch.size(); ++batchItemIndex) {
                    if (batch.isChangeSet(batchItemIndex)) {
                        com.sap.cloud.mobile.odata.ChangeSet changeSet = batch.getChangeSet(batchItemIndex);
                        ChangeSet requestChangeSet = batchRequest.createChangeSet();
                        for (int changeSetItemIndex = 0; changeSetItemIndex < changeSet.size(); ++changeSetItemIndex) {
                            RequestSingle updateRequest = requestChangeSet.createOperation();
                            // Content IDs restart at 1 in each change set. For example, the third
                            // operation of any change set is "3".
                            String contentId = String.valueOf(changeSetItemIndex + 1);
                            HttpHeaders updateHeaders = changeSet.getHeaders(changeSetItemIndex);
                            RequestOptions updateOptions = changeSet.getOptions(changeSetItemIndex);
                            // The item position plus one is shared by every operation of a change
                            // set and becomes the prefix of generated IDs. For example, a change
                            // set at position 0 gives prefix "1", and a created entity with edit
                            // link "$2" gets generated ID "1$2".
                            final int autogenOrdinal = batchItemIndex + 1;
                            if (changeSet.isEntity(changeSetItemIndex)) {
                                //
                                // Construct the entity operation.
                                //
                                EntityValue entity = changeSet.getEntity(changeSetItemIndex);
                                String etag = entity.getEntityTag();
                                // A copy is edited so the caller's change-set headers stay intact.
                                // Any caller Content-ID is removed so that setRequestHeader, which
                                // skips keys already present, can set the computed one.
                                HttpHeaders headersCopy = updateHeaders.copy();
                                headersCopy.delete("Content-ID");
                                setRequestHeader(updateRequest, headersCopy, "Content-ID", contentId);
                                if (entity.isDeleted()) {
                                    updateRequest.init(OfflineODataConverter.resolveEditLink(entity, metadata, this.store), Method.DEL);
                                    setETagHeader(etag, headersCopy, updateRequest);
                                    populateRequestSingle(updateRequest, headersCopy, updateOptions, assignedUUIDs, String.valueOf(autogenOrdinal));
                                } else {
                                    if (entity.isCreated()) {
                                        // Setting the edit link to "$" plus the content ID lets
                                        // later operations in the same change set address the new
                                        // entity by content ID, and the link becomes part of the
                                        // generated ID.
                                        entity.setEditLink("$" + contentId);
                                        // The entity is registered before its own request is
                                        // populated, so that populateEntityTransactionID and
                                        // populateEntityUploadCategory find its generated ID when
                                        // later operations reference it.
                                        generateIDforAutoGenID(assignedUUIDs,
                                          updateOptions, autoGeneratedID(String.valueOf(autogenOrdinal), entity));
                                        updateRequest.init(getCreateURL(entity, metadata), Method.POST);
                                        pouplateRequestSingleOfCreateEntity(updateRequest, entity, headersCopy, updateOptions, assignedUUIDs, String.valueOf(autogenOrdinal));
                                    } else {
                                        // An entity that is neither deleted nor created must be
                                        // flagged as updated. Any other state fails the assertion
                                        // with INVALID_ENTITY_OPERATION.
                                        Assert.isTrue(entity.isUpdated(), ErrorCode.INVALID_ENTITY_OPERATION.getMessage());
                                        String id = OfflineODataConverter.resolveEditLink(entity, metadata, this.store);
                                        initUpdateMethod(updateRequest, id, updateOptions);
                                        setETagHeader(etag, headersCopy, updateRequest);
                                        pouplateRequestSingleOfPatchEntity(updateRequest, headersCopy, updateOptions, assignedUUIDs, String.valueOf(autogenOrdinal));
                                    }
                                    // Created entities get a full creation payload and updated
                                    // entities a change payload, using the same flag the
                                    // single-entity methods use.
                                    updateRequest.setEntityPayload(OfflineODataConverter.createModifiedETypeInstanceFromEntityValue(entity, entity.isCreated(), updateRequest, this.store, metadata, false));
                                }
                            } else if (changeSet.isAction(changeSetItemIndex)) {
                                DataQuery query = changeSet.getAction(changeSetItemIndex);

                                String uri = getQueryURL(query, metadata);
                                Method method = Method.NOT_SET;
                                // Maps the action's HTTP method to the native enum, with MERGE
                                // treated as PATCH. An unlisted method leaves Method.NOT_SET.
                                switch (query.getMethodCall().getMethod().getHttpMethod())
                                {
                                    case "GET":
                                        method = Method.GET;
                                        break;
                                    case "POST":
                                        method = Method.POST;
                                        break;
                                    case "PUT":
                                        method = Method.PUT;
                                        break;
                                    case "PATCH":
                                    case "MERGE":
                                        method = Method.PATCH;
                                        break;
                                    case "DELETE":
                                        method = Method.DEL;
                                        break;
                                  }
                                updateRequest.init(uri, method);
                                populateRequestSingle(updateRequest, updateHeaders, updateOptions, assignedUUIDs, String.valueOf(autogenOrdinal));
                            } else {
                                //
                                // Construct the link management operation.
                                //
                                ChangedLink changedLink = changeSet.getLink(changeSetItemIndex);
                                // Link changes use the same URLs as the single-call methods:
                                // DELETE through createDeleteLinkURL, POST to add, and PUT to
                                // replace. The target's edit link is the body.
                                if (changedLink.isDeleted()) {
                                    updateRequest.init(createDeleteLinkURL(changedLink.getSource(), changedLink.getSourceProperty(), changedLink.getTarget(), metadata), Method.DEL);
                                } else {
                                    String urlBase = CharBuffer.join3(
                                        OfflineODataConverter.resolveEditLink(changedLink.getSource(), metadata, this.store),
                                        "/$links/", StringFunction.percentEncode(changedLink.getSourceProperty().getName()));
                                    if (changedLink.isCreated()) {
                                        updateRequest.init(urlBase, Method.POST);
                                    } else {
                                        Assert.isTrue(changedLink.isUpdated(), ErrorCode.INVALID_LINK_OPERATION.getMessage());
                                        updateRequest.init(urlBase, Method.PUT);
                                    }
                                    updateRequest.setLinkPayload(
                                        OfflineODataConverter.resolveEditLink(changedLink.getTarget(), metadata, this.store));
                                }
                                populateRequestSingle(updateRequest, updateHeaders, updateOptions, assignedUUIDs, String.valueOf(autogenOrdinal));
                            }
                        }
                    } else {
                        // Query items are sent as plain GETs built from the data query.
                        RequestSingle queryRequest = batchRequest.createQueryOperation();
                        queryRequest.init(getQueryURL(
                                batch.getDataQuery(batchItemIndex), metadata), Method.GET);
                    }
                }
                // Batch-level headers are copied onto the native batch itself, separately from the
                // per-operation headers.
                populateRequestBatch(batchRequest, headers);
                // Counts batch items in step with the response items. Response items are expected
                // to arrive one per batch item and in the same order, so the counter can pick the
                // matching change set or query.
                int queryNumber = 0;
                for (ResponseBatchItem responseItem : this.store.executeBatchRequest(batchRequest).getItems()) {
                    if (responseItem.getBatchItemType() == BatchItemType.CHANGESET) {
                        com.sap.cloud.mobile.odata.ChangeSet changeSet = batch.getChangeSet(queryNumber);
                        int responseNumber = 0;
                        // Responses inside a change set are matched to operations by position.
                        // Only entity operations update the caller's objects: created ones are
                        // refreshed from the stored instance, and updated ones get the new ETag
                        // and the store's modification flag.
                        for (Response response : responseItem.getChangeSetResponse().getResponses()) {
                            if (changeSet.isEntity(responseNumber)) {
                                EntityValue entity = changeSet.getEntity(responseNumber);
                                if (entity.isCreated()) {
                                    EntityTypeResult entityResult = response.getEntityTypeResult();
                                    OfflineODataConverter.populateEntityValueFromEntityTypeInstance(entity, entityResult.getEntityTypeInstance(),
                                      entityResult.getEntityType(), entityResult.getEntitySet(), metadata, true);
                                    updateEntityStatusAfterCreation(entity);
                                } else if (entity.isUpdated()) {
                                    entity.setEntityTag(response.getHeader("ETag"));
                                    updateEntityStatusAfterUpdating(entity, response.getStoredModification());
                                } else {
                                    Assert.isTrue(entity.isDeleted(), ErrorCode.INVALID_ENTITY_OPERATION.getMessage());
                                    updateEntityStatusAfterDeletion(entity);
                                }
                            }
                            ++responseNumber;
                        }
                    } else {
                        // A failed item records its status and error: on the query's QueryResult
                        // for a query, or on the change set itself for a change set. The method
                        // then moves on instead of throwing.
                        if (responseItem.getResponse().getResponseType() == ResponseType.ERR) {
                            DataServiceException dataServiceException =
                              OfflineODataConverter.createDataServiceException(responseItem.getResponse().getError());
                            if (batch.isDataQuery(queryNumber)) {
                                DataQuery query = batch.getDataQuery(queryNumber);
                                batch.addQueryResult(query, new QueryResult(query, null,
                                        responseItem.getResponse().getStatusCode(), dataServiceException));
                            } else {
                                Assert.isTrue(batch.isChangeSet(queryNumber), ErrorCode.INVALID_BATCH_TYPE.getMessage());
                                com.sap.cloud.mobile.odata.ChangeSet changeSet = batch.getChangeSet(queryNumber);
                                changeSet.setStatus(responseItem.getResponse().getStatusCode());
                                changeSet.setError(dataServiceException);
                            }
                        } else if (batch.isDataQuery(queryNumber)){
                            DataQuery query = batch.getDataQuery(queryNumber);
                            DataValue dataValue = OfflineODataConverter.createDataValueFromResponse(responseItem.getResponse(), metadata, query);
                            batch.addQueryResult(query, new QueryResult(query, dataValue, responseItem.getResponse().getStatusCode()));
                        }
                    }
                    queryNumber++;
                }
            }
        } catch (OfflineODataException e) {
            throw OfflineODataConverter.createDataServiceException(e);
        } finally {
            storeLock.readLock().unlock();
        }
    }

    /**
     * Attaches metadata to this service provider. The offline-specific entity sets and
     * types are added to it and it becomes the metadata returned by this provider.
     *
     * @param metadata a metadata object, or null to fall back to the store's metadata.
     */
    @Override
    public void setMetadata(CsdlDocument metadata) {
        synchronized (this.localMetadata) {
            // Nothing happens when the same document is set again. A change moves the ownership
            // registration from the old document to the new one before the cache is reloaded.
            if (this.proxyMetadata != metadata) {
                if (this.proxyMetadata != null) {
                    this.proxyMetadata.removeOwner(this);
                }
                this.proxyMetadata = metadata;
                if (this.proxyMetadata != null) {
                    this.proxyMetadata.addOwner(this);
                }
                // With application metadata present, loadMetadata adds the offline entity sets and
                // types to it and caches it as the provider's metadata.
                loadMetadata(HttpHeaders.empty, RequestOptions.none);
            }
        }
    }

    /**
     * Unloads metadata associated with this service provider.
     * After invoking this method, the {@link #getMetadata} method
     * is not able to return metadata until it is loaded again.
     */
    @Override
    public void unloadMetadata() {
        synchronized (this.localMetadata) {
            // Clearing the cache makes getMetadata throw, and makes checkOpenAndGetMetadata fail
            // for every data call, until metadata is loaded again.
            this.localMetadata.set(null);
            if (this.proxyMetadata != null) {
                this.proxyMetadata.removeOwner(this);
                this.proxyMetadata = null;
            }
        }
    }

    /**
     * Updates an entity.
     *
     * @param entity Entity which the operation performs.
     * @param options OData request options for the method call (may be null).
     */
    @Override
    public void updateEntity(EntityValue entity, HttpHeaders headers, RequestOptions options) {
        try {
            storeLock.readLock().lock();
            try (ResponseHelper responseHelper = ResponseHelper.create()) {

                CsdlDocument metadata = checkOpenAndGetMetadata();
                RequestSingle requestSingle = responseHelper.getRequestSingle();
                String id = OfflineODataConverter.resolveEditLink(entity, metadata, this.store);
                // Edit links that contain "ErrorArchive" or "RequestEntity" set the soft-undelete
                // flag passed to the payload builder.
                boolean isSoftUndelete = id.contains("ErrorArchive")
                        || id.contains("RequestEntity");
                // PATCH is used when the service options allow it and the request is not a REPLACE
                // update. Otherwise the request is a PUT.
                initUpdateMethod(requestSingle, id, options);
                requestSingle.setEntityPayload(OfflineODataConverter.createModifiedETypeInstanceFromEntityValue(
                        entity, false, requestSingle, this.store, metadata, isSoftUndelete));

                setETagHeader(entity.getEntityTag(), headers, requestSingle);

                // Adds the SendEmptyPatch header for PATCH requests whose options ask for empty
                // updates, then the usual option and caller headers.
                pouplateRequestSingleOfPatchEntity(requestSingle, headers, options);
                Response response = responseHelper.executeRequest(this.store);

                entity.setEntityTag(response.getHeader("ETag"));
                // The store's stored-modification result decides whether the entity is flagged
                // updated and pending. When nothing was stored, those flags keep their earlier
                // values.
                updateEntityStatusAfterUpdating(entity, response.getStoredModification());
            }
        } catch (OfflineODataException e) {
            throw OfflineODataConverter.createDataServiceException(e);
        } finally {
            storeLock.readLock().unlock();
        }
    }

    /**
     * Sets the relation of a source entity's property to a target entity.
     *
     * @param source Entity containing the property to be linked to the target entity.
     * @param property The source entity's property to link to the target entity.
     * @param target The target entity that the source entity's property is linked to.
     * @param options OData request options for the method call (may be null).
     */
    @Override
    public void updateLink(EntityValue source, Property property,
            EntityValue target, HttpHeaders headers, RequestOptions options) {
        try {
            storeLock.readLock().lock();
            try (ResponseHelper responseHelper = ResponseHelper.create()) {

                CsdlDocument metadata = checkOpenAndGetMetadata();
                RequestSingle requestSingle = responseHelper.getRequestSingle();
                // The source's $links segment for the property is replaced with the target, for
                // example "Orders(1)/$links/Customer".
                String urlBase = CharBuffer.join3(
                    OfflineODataConverter.resolveEditLink(source, metadata, this.store),
                    "/$links/", StringFunction.percentEncode(property.getName()));
                requestSingle.init(urlBase, Method.PUT);

                requestSingle.setLinkPayload(
                    OfflineODataConverter.resolveEditLink(target, metadata, this.store));
                populateRequestSingle(requestSingle, headers, options);

                responseHelper.executeRequest(this.store);
            }
        } catch (OfflineODataException e) {
            throw OfflineODataConverter.createDataServiceException(e);
        } finally {
            storeLock.readLock().unlock();
        }
    }

    /**
     * Updates a media stream. Calls {@link #uploadStream(EntityValue, StreamLink, StreamBase, HttpHeaders, RequestOptions)}
     * with the entity's media stream.
     */
    @Override
    public void uploadMedia(EntityValue entity, StreamBase media, HttpHeaders headers, RequestOptions options) {
        // entity.getMediaStream() supplies both the stream link and the object that
        // populateMediaType updates.
        uploadStream(entity, entity.getMediaStream(), media, headers, options);
    }

    /**
     * For internal use only.
     */
    public OfflineODataParameters getStoreParameters() {
        return storeParameters;
    }

    /**
     * Updates a stream of an entity.
     *
     * @param entity entity owning the stream
     * @param stream reference to the stream (may be null)
     * @param content data to be sent
     * @param options OData request options for the method call (may be null).
     */
    @Override
    public void uploadStream(EntityValue entity, StreamLink stream,
            StreamBase content, HttpHeaders headers, RequestOptions options) {
        try {
            storeLock.readLock().lock();
            try (ResponseHelper responseHelper = ResponseHelper.create()) {

                CsdlDocument metadata = checkOpenAndGetMetadata();
                RequestSingle requestSingle = responseHelper.getRequestSingle();
                String id = null;
                String mediaType = populateMediaType(entity, stream, content, headers);
                // ETags are taken in this order: the content's own tag, then the stream link's
                // tag, then the entity media stream's tag.
                String eTag = content.getEntityTag();
                ByteStream stm = (content instanceof ByteStream) ? ((ByteStream) content) : ByteStream.fromText(((CharStream) content));
                // Unlike downloadStream, the read link is ignored here. The edit link wins, then
                // the value path.
                if (stream != null) {
                    if (stream.getEditLink() != null) {
                        id = stream.getEditLink();
                    } else {
                        id = stream.getValuePath();
                    }
                    if (eTag == null)
                      eTag = stream.getEntityTag();
                }

                if (id == null) {
                    //
                    // Fall back to the entity's edit link.
                    //
                    id = CharBuffer.join2(
                        OfflineODataConverter.resolveEditLink(entity, metadata, this.store),
                        "/$value");
                    if (id == null) {
                        throw OfflineODataConverter.createOfflineODataException(ErrorCode.NO_EDIT_LINK_FOR_UPLOADSTREAM);
                    }
                }
                // A leading slash is removed from the chosen path, for example "/Photos(1)/$value"
                // becomes "Photos(1)/$value".
                if (id.startsWith("/")) {
                  id = id.substring(1);
                }
                if (eTag == null && entity.getMediaStream() != null) {
                  eTag = entity.getMediaStream().getEntityTag();
                }
                requestSingle.init(id, Method.PUT);
                setETagHeader(eTag, headers, requestSingle);
                populateStreamWrite(requestSingle, stm);
                setRequestHeader(requestSingle, headers, "Content-Type", mediaType);
                populateRequestSingle(requestSingle, headers, options);

                Response response = responseHelper.executeRequest(this.store);
                // The new ETag and media type are written back to the stream link and to the
                // content, so a following upload can send the new tag as If-Match.
                String etag = response.getHeader("ETag");
                if (stream != null) {
                    stream.setMediaType(mediaType);
                    stream.setEntityTag(etag);
                }
                content.setEntityTag(etag);
                content.setMediaType(mediaType);

            } catch (OfflineODataException e) {
                throw OfflineODataConverter.createDataServiceException(e);
            } finally {
                // The content is closed after success or failure, so it cannot be reused by the
                // caller.
                if (content != null) {
                    content.close();
                }
            }
        } finally {
            storeLock.readLock().unlock();
        }
    }

    private String populateMediaType(EntityValue entity, StreamLink stream, StreamBase content, HttpHeaders headers)
            throws OfflineODataException {
        // The media type is chosen in this order: the caller's Content-Type header, then the
        // content's type, then the stream link's type. If none is given, bytes default to
        // "application/binary" and characters to "text/plain;charset=utf-8". Blank strings count
        // as missing, and any other stream class throws INVALID_MEDIA_TYPE.
        String mediaType = headers.get("Content-Type");
        if (mediaType == null || mediaType.trim().isEmpty()) {
            if (content.getMediaType() != null && !content.getMediaType().trim().isEmpty()) {
                mediaType = content.getMediaType();
            } else if (stream != null && stream.getMediaType() != null && !stream.getMediaType().trim().isEmpty()) {
                mediaType = stream.getMediaType();
            } else if (content instanceof ByteStream) {
                mediaType = "application/binary";
            } else if (content instanceof CharStream) {
                mediaType = "text/plain;charset=utf-8";
            } else {
                throw OfflineODataConverter.createOfflineODataException(ErrorCode.INVALID_MEDIA_TYPE);
            }
        }
        // Writes the chosen type onto the entity's media stream, so the entity must have one, and
        // onto the content.
        entity.getMediaStream().setMediaType(mediaType);
        content.setMediaType(mediaType);
        return mediaType;
    }

    private void populateStreamWrite(RequestSingle requestSingle, ByteStream stream)
            throws OfflineODataException {
        try (ErrorHelper errorHelper = ErrorHelper.create()) {
            LODataError error = errorHelper.getError();
            // A native writer attached to this request receives the body. Creation errors are
            // thrown before any bytes are read.
            StreamWriter writer = store.createStreamWriter(requestSingle, error);
            OfflineODataConverter.checkErrorOrThrowException(error);
            // The content is copied in chunks of up to BUFFER_LEN bytes until readBinary returns
            // null or an empty array. For example, 10000 bytes read in full chunks are written as
            // 4096, 4096 and 1808 bytes.
            byte[] buffer = stream.readBinary(BUFFER_LEN);
            while (buffer != null && buffer.length != 0) {
                writer.writeNextChunk(buffer, buffer.length);
                buffer = stream.readBinary(BUFFER_LEN);
            }
        }
    }

    private void addOfflineMetadata(CsdlDocument proxyMetadata) {
        // The built-in sets and types can be attached only to a document with a default container.
        // Otherwise a warning is logged and the previous builtinProxyService is left in place.
        if (proxyMetadata.getDefaultContainer() != null) {
            Ignore.valueOf_any( BuiltinProxyServiceMetadata.document ); // forces the built-in metadata to initialize
            applyOfflineSpecificEntitySet(proxyMetadata, BuiltinProxyServiceMetadata.EntitySets.errorArchive);
            applyOfflineSpecificEntitySet(proxyMetadata, BuiltinProxyServiceMetadata.EntitySets.eventLog);
            applyOfflineSpecificEntityType(proxyMetadata, BuiltinProxyServiceMetadata.EntityTypes.errorArchiveEntity);
            applyOfflineSpecificEntityType(proxyMetadata, BuiltinProxyServiceMetadata.EntityTypes.event);
            applyOfflineSpecificEntityType(proxyMetadata, BuiltinProxyServiceMetadata.EntityTypes.request);
            applyOfflineSpecificEntityType(proxyMetadata, BuiltinProxyServiceMetadata.EntityTypes.customHeader);
            // A new built-in service is created each time metadata is installed, so error-archive
            // and event-log reads use the current document.
            this.builtinProxyService.set(new BuiltinProxyService(this));
        } else {
          OfflineODataLogger.log(ClientLogLevel.WARNING, MessageCode.CSDL_CONTAINER_NOT_AVAILABLE.getMessage(true));
        }
    }

    private void applyOfflineSpecificEntitySet(CsdlDocument proxyMetadata, EntitySet entitySet) {
        entitySet.setCanBeRemoved(true);
        EntitySetMap lookupEntitySets = proxyMetadata.getLookupSets();
        // Registering the set under both its local and its qualified name lets lookups by either
        // form find it.
        lookupEntitySets.set(entitySet.getLocalName(), entitySet);
        lookupEntitySets.set(entitySet.getName(), entitySet);
    }

    private void applyOfflineSpecificEntityType(CsdlDocument proxyMetadata, EntityType entityType) {
        entityType.setCanBeRemoved(true);
        // Entity types are registered only under their qualified name.
        proxyMetadata.getEntityTypes().set(entityType.getQualifiedName(), entityType);
    }

    private CsdlDocument fetchMetadata(boolean openChk) throws OfflineODataException, RuntimeException {
        try {
            String metadata = loadOfflineODataMetadata(openChk);
            CsdlParser parser = new CsdlParser();
            // The CSDL options are read from the current service options at each parse, so
            // changing the options affects the next metadata load.
            parser.setCsdlOptions(this.serviceOptionsRef.get().getCsdlOptions());
            return parser.parse(metadata, "");
        } catch (OfflineODataException e) {
            // Offline failures leave this method as unchecked DataServiceException, the form the
            // public metadata methods throw.
            throw OfflineODataConverter.createDataServiceException(e);
        } catch (RuntimeException e) {
            throw e;
        }
    }

    private String loadOfflineODataMetadata(boolean openChk) throws OfflineODataException {
        try {
            storeLock.readLock().lock();
            try (ResponseHelper responseHelper = ResponseHelper.create()) {
                // synchronousOpen passes false, because it loads metadata before it sets the open
                // flag. The write lock that open holds also allows this read lock to be taken by
                // the same thread.
                if (openChk) {
                    checkOfflineStoreOpenStatus();
                }
                RequestSingle requestSingle = responseHelper.getRequestSingle();
                // The metadata document is requested from the local store with the standard
                // "/$metadata" path, like any other read.
                requestSingle.init("/$metadata", Method.GET);
                Response response = responseHelper.executeRequest(this.store);
                // An error response becomes an OfflineODataException carrying the store's error.
                if (response.getResponseType() == ResponseType.ERR) {
                    throw OfflineODataConverter.createOfflineODataException(response.getError());
                }
                return response.getMetadataDocument();
            }
        } finally {
            storeLock.readLock().unlock();
        }
    }

    private void loadMetadata(boolean openChk, boolean same) {
        try {
            // Without application metadata, the store's document is parsed and extended when
            // nothing is cached or when the force flag is set, as after a store file download or
            // an authentication retry during open. With application metadata, it is installed only
            // when it is not already the cached document.
            if (this.proxyMetadata == null) {
                if (same || this.localMetadata.get() == null) {
                    CsdlDocument proxyMetadata = fetchMetadata(openChk);
                    addOfflineMetadata(proxyMetadata);
                    this.localMetadata.set(proxyMetadata);
                }
            } else if (this.proxyMetadata != this.localMetadata.get()) {
                addOfflineMetadata(this.proxyMetadata);
                this.localMetadata.set(this.proxyMetadata);
            }
        } catch (OfflineODataException e) {
            // Any failure empties the cache, so hasMetadata reports false instead of keeping a
            // document that may no longer match the store.
            this.localMetadata.set(null);
            throw OfflineODataConverter.createDataServiceException(e);
        } catch (RuntimeException e) {
            this.localMetadata.set(null);
            throw e;
        }
    }

    private DataValue executeRequest(DataMethod method, ParameterList parameters,
            HttpHeaders headers, RequestOptions options, CsdlDocument metadata) {
        try (ResponseHelper responseHelper = ResponseHelper.create()) {

            checkOfflineStoreOpenStatus();
            RequestSingle requestSingle = responseHelper.getRequestSingle();
            Method m = Method.NOT_SET;
            // Same HTTP-method mapping as the batch action path. An unlisted method leaves
            // Method.NOT_SET.
            switch (method.getHttpMethod())
            {
                case "GET":
                    m = Method.GET;
                    break;
                case "POST":
                    m = Method.POST;
                    break;
                case "PUT":
                    m = Method.PUT;
                    break;
                case "PATCH":
                case "MERGE":
                    m = Method.PATCH;
                    break;
                case "DELETE":
                    m = Method.DEL;
                    break;
            }
            // The URL comes from a temporary DataQuery that invokes the method with its
            // parameters, formatted against the metadata.
            requestSingle.init(getQueryURL(
                    new DataQuery().invoke(method, parameters), metadata), m);
            populateRequestSingle(requestSingle, headers, options);

            // Unlike the other calls, the request goes to the store directly rather than through
            // ResponseHelper, so the error response is checked here explicitly.
            Response response = this.store.executeRequest(requestSingle);
            if (response.getResponseType() == ResponseType.ERR) {
                throw OfflineODataConverter.createOfflineODataException(response.getError());
            }

            if (response.getResponseType() != ResponseType.NO_CONTENT) {
                return OfflineODataConverter.createDataValueFromResponse(response, metadata, null);
            }
            // A response without content, as for a request only queued for upload, gives null when
            // the method is nullable or its return type code is 0. Otherwise it gives the return
            // type's default value.
            if (method.isNullable() || method.getReturnType().getCode() == 0) {
                return null;
            } else {
                // A request queued for upload has no result yet: the return type's default value is returned.
                return DataInternal.defaultForDataType(method.getReturnType());
            }
        } catch (OfflineODataException e) {
            throw OfflineODataConverter.createDataServiceException(e);
        }
    }

    private QueryResult executeQueryWithMetadata(DataQuery query, HttpHeaders headers,
            CsdlDocument metadata, RequestOptions options) {
        try {
            storeLock.readLock().lock();
            try (ResponseHelper responseHelper = ResponseHelper.create()) {

                checkOfflineStoreOpenStatus();
                String id = getQueryURL(query, metadata);
                RequestSingle requestSingle = responseHelper.getRequestSingle();
                requestSingle.init(id, Method.GET);
                // A positive page size is passed as a Prefer header, for example 50 becomes
                // "odata.maxpagesize=50". The header is set only when headers is non-null and does
                // not already carry Prefer.
                if ((query.getPageSize() != null) && (query.getPageSize() > 0)) {
                    setRequestHeader(requestSingle, headers, "Prefer",
                            String.format((Locale) null, "odata.maxpagesize=%d", query.getPageSize()));
                }
                populateRequestSingle(requestSingle, headers, options);
                Response response = responseHelper.executeRequest(this.store);
                DataValue dataValue = OfflineODataConverter.createDataValueFromResponse(response, metadata, query);
                return new QueryResult(query, dataValue, response.getStatusCode());
            }
        } catch (OfflineODataException e) {
            throw OfflineODataConverter.createDataServiceException(e);
        } finally {
            storeLock.readLock().unlock();
        }
    }

    private String getCreateURL(EntityValue entity, CsdlDocument metadata) {
        String id;
        if ((entity.getParentProperty() != null) && (entity.getParentEntity() != null)) {
            // Deep insert: POST to the parent entity's navigation property path
            id = CharBuffer.join3(
                OfflineODataConverter.resolveEditLink(entity.getParentEntity(), metadata, this.store),
                "/", StringFunction.percentEncode(entity.getParentProperty().getName()));
        } else {
            // An entity with a defined set posts to the percent-encoded qualified set name.
            // Otherwise the store is asked which set holds the entity type.
            if (!entity.getEntitySet().equals(EntitySet.undefined)) {
                id = StringFunction.percentEncode(entity.getEntitySet().getQualifiedName());
            } else {
                String entitySetName = getEntitySetFromEntityType(entity.getEntityType().getName());
                id = StringFunction.percentEncode(entitySetName);
            }
        }

        return id;
    }

    private String getEntitySetFromEntityType(String entityName) {
        return OfflineODataConverter.getEntitySetFromEntityType(this.store, entityName);
    }

    private void checkOfflineStoreOpenStatus() throws OfflineODataException {
        // Every data call depends on this check, which reads the flag that synchronousOpen sets
        // last and close clears.
        if (!open.get()) {
            throw OfflineODataConverter.createOfflineODataException(ErrorCode.STORE_NOT_OPEN);
        }
    }

    private void setupStoreInfo(StoreInfo storeInfo) throws OfflineODataException {
        try (ErrorHelper errorHelper = ErrorHelper.create()) {
            LODataError error = errorHelper.getError();

            storeInfo.setStoreName(this.storeParameters.getStoreName());
            storeInfo.setEnableRepeatableRequests(this.storeParameters.isEnableRepeatableRequests());
            setupStoreInfo(this.storeParameters.getStorePath(), storeInfo);
            storeInfo.setPageSize(this.storeParameters.getPageSize());
            storeInfo.setTimeout(this.storeParameters.getTimeout());
            storeInfo.setServiceRoot(this.storeParameters.getServiceRoot());
            storeInfo.setHost(this.storeParameters.getHost());
            storeInfo.setPort(this.storeParameters.getPort());
            storeInfo.setEnableHttps(this.storeParameters.isEnableHttps());

            storeInfo.setEnableAlwaysMerge(this.storeParameters.isEnableRequestQueueOptimization());
            storeInfo.setEnableCreateDeleteMerge(this.storeParameters.isEnableUndoLocalCreation());
            storeInfo.setEnableTransactionMerge(this.storeParameters.isEnableTransactionBuilder());
            storeInfo.setEnableIndividualErrorArchiveDeletion(this.storeParameters.isEnableIndividualErrorArchiveDeletion());
            // Always enabled, matching the percent-encoding this class applies to entity set and
            // property names in the URLs it builds.
            storeInfo.setEnablePercentEncodeURI(true);

            //
            // Optional parameters.
            //
            if (this.storeParameters.getStoreEncryptionKey() != null) {
                storeInfo.setStoreEncryptionKey(this.storeParameters.getStoreEncryptionKey());
            }

            if (this.storeParameters.getURLSuffix() != null) {
                storeInfo.setURLSuffix(this.storeParameters.getURLSuffix());
            }

            if (this.storeParameters.getExtraStreamParameters() != null) {
                storeInfo.setExtraStreamParms(this.storeParameters.getExtraStreamParameters());
            }
            // Defining queries added while the provider was closed are registered on the StoreInfo
            // before the native open. A registration error stops the open.
            for (Map.Entry<String, OfflineODataDefiningQuery> entry : definingQueries.entrySet()) {
                storeInfo.addDefiningRequest(entry.getValue().getName(), entry.getValue().getQuery(), entry.getValue().isAutomaticallyRetrievesStreams(), error);
                OfflineODataConverter.checkErrorOrThrowException(error);
            }

            // The bind setting is read only when the store is opened. Changing the service options
            // later does not reach an already open store.
            storeInfo.setServerSupportsBind(this.serviceOptionsRef.get().getSupportsBind());
        }
    }

    private String getMergedStreamParams() throws OfflineODataException {
        // The pieces are joined in a fixed order: library location, authentication, proxy, custom
        // headers, then cookies. The headers and cookies are re-read on each call, so an invalid
        // custom header or cookie fails every open, refresh, flush or send attempt.
        return streamLibLocation + this.authStreamParams.get() + getSystemProxyStreamParams() + headersToStream() + cookiesToStream();
    }

    private void loadAuthStreamParams(boolean changed, CancellableOperation op) throws OfflineODataException {

        synchronized (this.authStreamParams) {
            // Fetches new parameters when forced, as on an authentication retry, or when none are
            // cached. A cached value is otherwise reused.
            if (changed || this.authStreamParams.get() == null || this.authStreamParams.get().isEmpty()) {
                this.authStreamParams.set(this.httpClient.getAuthStreamParams(this.storeParameters.getAuthURL(), op));
            }
        }
    }

    private String getSystemProxyStreamParams() {
        ProxySelector proxySelector = ProxySelector.getDefault();
        // The default ProxySelector is asked about the authentication URL. The first proxy with an
        // inet address yields, for example, "proxy_host=proxy;proxy_port=8080;". A NO_PROXY entry
        // ends the search with an empty string.
        List<Proxy> proxies = proxySelector.select(URI.create(this.storeParameters.getAuthURL()));
        for (Proxy proxy : proxies) {
            if (proxy == Proxy.NO_PROXY) {
                break;
            }
            SocketAddress address = proxy.address();
            if (address instanceof InetSocketAddress){
                InetSocketAddress inetAddress = (InetSocketAddress) address;
                return String.format((Locale) null, "proxy_host=%s;proxy_port=%d;", inetAddress.getHostName(), inetAddress.getPort());
            }
        }
        return "";
    }

    private boolean localStoreExists(StoreInfo storeInfo) {

        // The file is looked up as the store path, a separator, the store name and the ".udb"
        // extension. Its absence decides whether synchronousOpen fetches authentication parameters
        // before opening.
        String filePath = storeInfo.getStorePath() + File.separator + storeInfo.getStoreName() + ".udb";
        return new File(filePath).exists();
    }

    private void fini() {
        try {
            // The write lock waits for all running read-locked calls and blocks new ones while the
            // HTTP client and the native store are finalized.
            storeLock.writeLock().lock();
            Ignore.valueOf_any(storeLock);
            this.httpClient.fini();

            // storeMonitor is also held so that cancelDownload and cancelUpload, which take only
            // the monitor, never use a store being finalized.
            synchronized (this.storeMonitor) {
                if (this.store != null) {
                  this.store.fini(null);
                  this.store = null;
                }
            }
        } finally {
          storeLock.writeLock().unlock();
        }
    }

    private void synchronousOpen() throws OfflineODataException {
        // Passed to the open listener. Its value after the open decides whether loadMetadata
        // refetches the store's metadata.
        final AtomicBoolean authRetried = new AtomicBoolean(false);
        // Holding the metadata monitor for the whole open makes concurrent metadata loads wait for
        // the freshly opened store.
        synchronized (this.localMetadata) {
          OfflineODataLogger.log(ClientLogLevel.DEBUG, "Version: " + libraryVersion());
          OfflineODataLogger.log(ClientLogLevel.DEBUG, MessageCode.OPENING_STORE);
            try {
                // The write lock gives the open exclusive use of the store fields against every
                // data call, and against another synchronousOpen.
                storeLock.writeLock().lock();
                try (StoreInfoHelper storeInfoHelper = StoreInfoHelper.create();
                     CancellableOperation op = new CancellableOperation(downloadMap)) {
                    final StoreInfo storeInfo = storeInfoHelper.getStoreInfo();
                    LODataError error = storeInfoHelper.getErrorHelper().getError();
                    // A second open on an already open provider does nothing, and the success
                    // callback still runs.
                    if (!this.open.get()) {
                        // Each open creates a new native store object, which replaces the
                        // reference that close and fini set to null.
                        this.store = Manager.createStore();

                        this.httpClient.loadCertificatesFromSystemStore();

                        setupStoreInfo(storeInfo);
                        // A cancellation requested during setup stops the open before the native
                        // open is attempted.
                        if (op.isCancelled()) {
                            throw OfflineODataConverter.createOfflineODataException(ErrorCode.SYNC_FILE_OPERATION_INTERRUPTED, "open");
                        }

                        // Authentication parameters are fetched in advance only when no local
                        // store file exists yet.
                        if (!localStoreExists(storeInfo)) {
                            loadAuthStreamParams(false, op);
                        }

                        // Session information and the progress operation header are produced only
                        // with a providerDelegate. Without one, the header is the empty string.
                        OperationSessionInfo progressUpdateSessionInfos = null;
                        if (this.providerDelegate != null) {
                          progressUpdateSessionInfos = new OperationSessionInfo(UUID.randomUUID().toString(), OperationType.OPEN, this.serviceRoot, this.httpClient);
                        }

                        final String progressUpdateOperationHeader = this.providerDelegate == null ? "" :
                            ProgressUpdateHelper.getProgressUpdateOperationHeader(progressUpdateSessionInfos.operationId);

                        // The listener wraps storeDelegate if present, otherwise providerDelegate
                        // with its session, otherwise neither. All three share authRetried.
                        final LODataListenerImpl delegateAdapter =
                            this.storeDelegate != null
                                ? new LODataListenerImpl(this, this.storeDelegate, authRetried)
                                : this.providerDelegate != null
                                  ? new LODataListenerImpl(this, this.providerDelegate, progressUpdateSessionInfos, authRetried)
                                  : new LODataListenerImpl(this, authRetried);
                        // getMergedStreamParams runs on each attempt, so the second attempt after
                        // an authentication error uses the refreshed parameters. The listener is
                        // passed in the first two listener slots only when a delegate exists.
                        final OperationToRetry retryOperation = (OfflineODataProvider odataProvider, LODataError retryError) -> {
                            odataProvider.store.open(storeInfo,
                                    getMergedStreamParams() + progressUpdateOperationHeader,
                                    op.getIsCancelled(),
                                    ((odataProvider.storeDelegate == null && odataProvider.providerDelegate == null) ? null : delegateAdapter),
                                    ((odataProvider.storeDelegate == null && odataProvider.providerDelegate == null) ? null : delegateAdapter),
                                    delegateAdapter, delegateAdapter, retryError);
                            if (delegateAdapter != null) {
                                delegateAdapter.serverCommunicationFinished();
                            }
                        };
                        // Runs the native open through the cancellation-aware loop, which allows
                        // at most one authentication retry.
                        retry(OperationType.OPEN, retryOperation, op, error);
                        // The open check is skipped because the open flag is set only after this.
                        // A refetch is forced when authRetried was set during the open.
                        loadMetadata(false, authRetried.get());
                        // Stream queries that were removed while the provider was closed are
                        // unregistered now that the store exists. An error here makes the whole
                        // open fail.
                        for (OfflineODataDefiningQuery definingQuery : unregistedStreams.values()) {
                            this.store.unregisterStreamRequest(definingQuery.getName(), error);
                            OfflineODataConverter.checkErrorOrThrowException(error);
                        }
                        // The flag is set only after the store, metadata and unregistrations have
                        // succeeded, so data calls never see a partly opened store. The pending
                        // maps are then cleared.
                        this.open.set(true);
                        this.definingQueries.clear();
                        this.unregistedStreams.clear();
                        if (this.storeDelegate != null) {
                            this.storeDelegate.updateStoreState(this, OfflineODataStoreState.Open);
                        }
                    }
                } catch (Exception e) {
                    // Any failure closes the provider again: operations are cancelled, the native
                    // store is finalized and the open flag cleared. A close error is only logged,
                    // and the original exception is rethrown to Task.
                    try {
                        close();
                    } catch (OfflineODataException e2) {
                        OfflineODataLogger.log(e2);
                    }
                    throw e;
                }
            } finally {
                this.storeLock.writeLock().unlock();
            }
        }
    }

    private String[] ToStringArray(OfflineODataRequestOptions.UploadCategory[] categories) throws OfflineODataException {
        String[] result = null;
        // Null or empty input returns null. Otherwise each category becomes its string literal or
        // its entity's ID, for example a literal "A" and an entity with ID "Orders(1)" give ["A",
        // "Orders(1)"].
        if (categories != null && categories.length > 0) {
            result = new String[categories.length];
            for (int i = 0; i < categories.length; ++i) {
                switch (categories[i].getUploadCategoryType()) {
                    case StringLiteral:
                        result[i] = categories[i].getStringLiteral();
                        break;
                    case EntityValue:
                        result[i] = categories[i].getEntityValue().getEntityID();
                        break;
                    default:
                        // The generated-ID category types refer to IDs assigned in a batch and
                        // cannot name entries at upload time, so they throw
                        // GENERATE_ID_NOT_ALLOWED_WHEN_UPLOAD.
                        throw OfflineODataConverter.createOfflineODataException(ErrorCode.GENERATE_ID_NOT_ALLOWED_WHEN_UPLOAD);
                }
            }
        }

        return result;
    }

    private void synchronousUpload(OfflineODataRequestOptions.UploadCategory[] categories) throws OfflineODataException {
        try {
            // The read lock is held for the whole upload, so close and fini wait until it finishes
            // or is cancelled.
            storeLock.readLock().lock();
            try (ErrorHelper errorHelper = ErrorHelper.create();
                 CancellableOperation op = new CancellableOperation(uploadMap)) {
              OfflineODataLogger.log(ClientLogLevel.DEBUG, MessageCode.UPLOADING_QUEUED_REQUESTS);

                if (op.isCancelled()) {
                    throw OfflineODataConverter.createOfflineODataException(ErrorCode.SYNC_FILE_OPERATION_INTERRUPTED, "upload");
                }

                LODataError error = errorHelper.getError();
                OperationSessionInfo progressUpdateSessionInfos = null;
                if (this.providerDelegate != null) {
                  progressUpdateSessionInfos = new OperationSessionInfo(UUID.randomUUID().toString(), OperationType.UPLOAD, this.serviceRoot, this.httpClient);
                }

                final String progressUpdateOperationHeader = this.providerDelegate == null ? "" :
                    ProgressUpdateHelper.getProgressUpdateOperationHeader(progressUpdateSessionInfos.operationId);

                // Unlike open, no listener is passed when there is no delegate.
                final LODataListenerImpl delegateAdapter =
                    this.storeDelegate != null
                        ? new LODataListenerImpl(this, this.storeDelegate, null)
                        : this.providerDelegate != null
                          ? new LODataListenerImpl(this, this.providerDelegate, progressUpdateSessionInfos, null)
                          : null;
                final OperationToRetry retryOperation = (OfflineODataProvider odataProvider, LODataError retryError) -> {
                    // The open state and authentication parameters are checked on every attempt.
                    // The categories are converted on every attempt too, so a bad category fails
                    // the first attempt.
                    odataProvider.checkOfflineStoreOpenStatus();
                    odataProvider.loadAuthStreamParams(false, op);
                    odataProvider.store.flushQueuedRequests(
                            odataProvider.getMergedStreamParams() + progressUpdateOperationHeader,
                            op.getIsCancelled(), retryError, delegateAdapter,
                            ToStringArray(categories));
                    if (delegateAdapter != null) {
                        delegateAdapter.serverCommunicationFinished();
                    }
                };
                retry(OperationType.UPLOAD, retryOperation, op, error);
                OfflineODataLogger.log(ClientLogLevel.DEBUG,MessageCode.FINISHED_UPLOAD);
            }
        } finally {
            storeLock.readLock().unlock();
        }
    }

    private void synchronousDownload(List<OfflineODataDefiningQuery> subset, CancelToken cancelToken) throws OfflineODataException {
        AtomicBoolean needUpdateMetadata = new AtomicBoolean(false);
        try (CancellableOperation op = new CancellableOperation(downloadMap)) {

            // Cancelling the returned token flags the operation, which the retry loop checks
            // before each attempt and which the native refresh observes through
            // op.getIsCancelled().
            cancelToken.addListener(new CancellationListener() {
                @Override
                public void onCancel(CancelToken token) {
                    OfflineODataLogger.log(ClientLogLevel.DEBUG,MessageCode.CANCELLING_DOWNLOAD);
                    op.cancel();
                }
            });

            // A token already cancelled before the download started stops it at once.
            if (cancelToken.isCancelled()) {
                throw OfflineODataConverter.createOfflineODataException(ErrorCode.SYNC_FILE_OPERATION_INTERRUPTED, "download");
            }

            OfflineODataLogger.log(ClientLogLevel.DEBUG,MessageCode.DOWNLOADING_STORE);
            // Subset names are joined with commas, for example queries A and B give "A,B". A null
            // or empty subset leaves the list null.
            final StringBuilder defQueries = ((subset == null) || subset.isEmpty()) ? null : new StringBuilder();
            if (defQueries != null) {
                for (OfflineODataDefiningQuery query : subset) {
                    if (defQueries.length() == 0) {
                        defQueries.append(query.getName());
                    } else {
                        defQueries.append(',').append(query.getName());
                    }
                }
            }

            // Checked again just before the read lock is requested, in case a cancel arrived while
            // the names were being joined.
            if (op.isCancelled()) {
                throw OfflineODataConverter.createOfflineODataException(ErrorCode.SYNC_FILE_OPERATION_INTERRUPTED, "download");
            }

            try {
                storeLock.readLock().lock();
                try (ErrorHelper errorHelper = ErrorHelper.create()) {
                    LODataError error = errorHelper.getError();
                    final String ids = defQueries == null ? null : defQueries.toString();

                    OperationSessionInfo progressUpdateSessionInfos = null;
                    if (this.providerDelegate != null) {
                        progressUpdateSessionInfos = new OperationSessionInfo(UUID.randomUUID().toString(), OperationType.DOWNLOAD, this.serviceRoot, this.httpClient, subset);
                    }
                    final String progressUpdateOperationHeader = this.providerDelegate == null ? "" :
                        ProgressUpdateHelper.getProgressUpdateOperationHeader(progressUpdateSessionInfos.operationId);

                    // The listeners note when a store file was downloaded, so the metadata is reloaded afterwards.
                    final LODataListenerImpl delegateAdapter =
                            this.storeDelegate != null
                              ? new LODataListenerImpl(this, this.storeDelegate, null) {
                                    // Calls the normal progress handling first, then notes that a
                                    // store file with a positive size was downloaded.
                                    @Override
                                    public void updateSyncProgress(ProgressStatus status) {
                                        super.updateSyncProgress(status);
                                        if (status.getProgressState() == ProgressState.STORE_DOWNLOADING && status.getFileSize() > 0) {
                                          needUpdateMetadata.set(true);
                                        }
                                    }
                                  }
                              : this.providerDelegate != null
                                ? new LODataListenerImpl(this, this.providerDelegate, progressUpdateSessionInfos, null) {
                                    @Override
                                    public void updateSyncProgress(ProgressStatus status) {
                                      super.updateSyncProgress(status);
                                      if (status.getProgressState() == ProgressState.STORE_DOWNLOADING && status.getFileSize() > 0) {
                                        needUpdateMetadata.set(true);
                                      }
                                    }
                                  }
                                : new LODataListenerImpl(this, null) {
                                    @Override
                                    public void updateSyncProgress(ProgressStatus status) {
                                        // Without a delegate, the listener only watches for a
                                        // store download and does not call the base progress
                                        // handling.
                                        if (status.getProgressState() == ProgressState.STORE_DOWNLOADING && status.getFileSize() > 0) {
                                          needUpdateMetadata.set(true);
                                        }
                                    }
                                  };
                    // Re-checks the open state and loads authentication parameters on every
                    // attempt before refreshing the listed defining queries, or all of them when
                    // the list is null.
                    final OperationToRetry retryOperation = (OfflineODataProvider odataProvider, LODataError retryError) -> {
                        odataProvider.checkOfflineStoreOpenStatus();
                        odataProvider.loadAuthStreamParams(false, op);
                        odataProvider.store.refresh(
                                ids,
                                odataProvider.getMergedStreamParams() + progressUpdateOperationHeader,
                                op.getIsCancelled(), retryError,
                                delegateAdapter);
                        if (delegateAdapter != null) {
                          delegateAdapter.serverCommunicationFinished();
                        }
                    };
                    retry(OperationType.DOWNLOAD, retryOperation, op, error);
                    OfflineODataLogger.log(ClientLogLevel.DEBUG,MessageCode.FINISHED_DOWNLOADING_STORE);
                }
            } finally {
                storeLock.readLock().unlock();
            }
            // The metadata reload runs after the read lock is released, under the metadata
            // monitor. The force flag makes it refetch from the store even though metadata is
            // already cached.
            if (needUpdateMetadata.get()) {
              synchronized (this.localMetadata) {
                loadMetadata(true, true);
              }
            }
        }
    }

    private void synchronousSendStore(String newKey) throws OfflineODataException {
        try {
            storeLock.readLock().lock();
            try (ErrorHelper errorHelper = ErrorHelper.create()) {
                LODataError error = errorHelper.getError();
                final OperationToRetry retryOperation = (OfflineODataProvider odataProvider, LODataError retryError) -> {
                    odataProvider.checkOfflineStoreOpenStatus();
                    // No CancellableOperation is created for a send, so null is passed. Neither
                    // the retry loop nor the authentication fetch can stop a send through
                    // cancellation.
                    odataProvider.loadAuthStreamParams(false, null);

                    // The session information is created inside the lambda, so each attempt of a
                    // retried send gets a new operation ID.
                    OperationSessionInfo progressUpdateSessionInfos = null;
                    if (this.providerDelegate != null) {
                        progressUpdateSessionInfos = new OperationSessionInfo(UUID.randomUUID().toString(), OperationType.SEND_STORE, this.serviceRoot, this.httpClient);
                    }
                    final String progressUpdateOperationHeader = this.providerDelegate == null ? "" :
                        ProgressUpdateHelper.getProgressUpdateOperationHeader(progressUpdateSessionInfos.operationId);

                    LODataSendStoreProgressListener progressListener = null;
                    // A progress listener is created only when some delegate exists. Without one,
                    // the native send receives null.
                    if (odataProvider.storeDelegate != null || odataProvider.providerDelegate != null) {
                        progressListener = new LODataSendStoreProgressListenerImpl(this, progressUpdateSessionInfos);
                    }
                    odataProvider.store.sendStore(
                        odataProvider.getMergedStreamParams() + progressUpdateOperationHeader,
                            retryError, progressListener, newKey);
                    if (progressListener != null) {
                        progressListener.serverCommunicationFinished();
                    }
                };
                // The null operation makes checkIfOperationCancelled a no-op. SEND_STORE is also
                // absent from its switch.
                retry(OperationType.SEND_STORE, retryOperation, null, error);
            }
        } finally {
            storeLock.readLock().unlock();
        }
    }

    /**
     * Relays the native send-store callbacks: file and byte progress goes to the deprecated store
     * delegate, and operation progress and communication start or end go to the provider
     * delegate's status handler.
     */
    private static class LODataSendStoreProgressListenerImpl implements LODataSendStoreProgressListener {

      /**
       * Stays null unless the provider has a providerDelegate. Each operation callback below then
       * returns without doing anything.
       */
      private LocalOperationStatusHandler operationStatusHandler = null;
      public LODataSendStoreProgressListenerImpl(OfflineODataProvider provider, OperationSessionInfo progressUpdateSessionInfos) {
        this.provider = provider;
        if (this.provider.providerDelegate != null) {
          this.operationStatusHandler =
            new LocalOperationStatusHandler(this.provider, progressUpdateSessionInfos, this.provider.providerDelegate);
        }
      }

      @Override
      public void updateSendStoreProgress(SendStoreProgressStatus status) {
        // Only the deprecated store delegate receives send-store progress. With only a provider
        // delegate, this callback does nothing.
        if (this.provider.storeDelegate == null) {
          return;
        }
        // The native status fields are copied into the public progress object: current-file bytes
        // and size, file index and name, then totals.
        OfflineODataSendStoreProgress sendStoreProgress = new OfflineODataSendStoreProgress(status.getCurrentFileBytesSent(), status.getCurrentFileSize(), status.getCurrentFileIndex(), status.getCurrentFileName(),
                status.getTotalNumberOfFiles(), status.getTotalSize(), status.getTotalBytesSent());
        this.provider.storeDelegate.updateSendStoreProgress(this.provider, sendStoreProgress);
      }

      @Override
      public void updateOperationProgress(OperationProgressStatus status) {
        if (this.operationStatusHandler == null) { return; }
        this.operationStatusHandler.updateOperationProgress(status);
      }

      @Override
      public void serverCommunicationStarted() {
        if (this.operationStatusHandler == null) { return; }
        this.operationStatusHandler.serverCommunicationStarted();
      }

      @Override
      public void serverCommunicationFinished() {
        if (this.operationStatusHandler == null) { return; }
        this.operationStatusHandler.serverCommunicationFinished();
      }

      private OfflineODataProvider provider;
    }

    private void removeBinds(EntityValue entity) {
        //
        // Removes navigation values that only reference (bind) existing entities.
        //
        if (!entity.hasChangedBindings()) { return; }
        for (Property p : entity.getEntityType().getNavigationProperties())
        {
            if (!entity.hasDataValue(p))
            {
                continue;
            }

            switch (p.getDataType().getCode())
            {
                case 52: // single entity
                    {
                      EntityValue target = p.getEntity(entity);
                      // A single-valued navigation whose target is a reference is unset entirely.
                      if (target.isReference()) {
                        entity.unsetDataValue(p);
                      }
                    }
                    break;
                case 63: // entity list
                    {
                      EntityValueList targets = p.getEntityList(entity);
                      int length = targets.length();
                      // The filtered list is built only when the first reference turns up: it
                      // starts as a slice of the items before it, and later non-references are
                      // appended. For example, [A, refB, C] gives slice [A], then C is added,
                      // giving [A, C]. A list without references is left untouched.
                      EntityValueList filteredTargets = null;
                      for (int index = 0; index < length; ++index)
                      {
                        EntityValue target = targets.get(index);
                        if (target.isReference())
                        {
                          if (filteredTargets == null)
                            filteredTargets = targets.slice(0, index);
                        }
                        else if (filteredTargets != null)
                            filteredTargets.add(target);
                      }
                      if (filteredTargets != null) {
                        entity.unsetDataValue(p);
                        p.setEntityList(entity, filteredTargets);
                      }
                    }
                    break;
                default:
                  // Any other data type on a navigation property fails the assertion with the
                  // type's name.
                  Assert.error( String.format(ErrorCode.INVALID_DATA_TYPE_FROM_XSCRIPT.getMessage(), p.getDataType().getName()));
                  break;
            }
        }
    }

    /**
     * After a create, the entity counts as created, local and pending, not new. The remembered old
     * state lets later edits be detected against what the store holds.
     */
    private void updateEntityStatusAfterCreation(EntityValue entity) {
        entity.setNew(false);
        entity.setCreated(true);
        entity.setUpdated(false);
        entity.setDeleted(false);
        entity.setLocal(true);
        entity.setPendingChanges(true);
        removeBinds(entity);
        entity.setChangedBindings(false);
        entity.rememberOld();
    }

    /**
     * New, created and deleted are always cleared. Updated, local and pending are set only when
     * the store stored a modification, and otherwise keep their previous values.
     */
    private void updateEntityStatusAfterUpdating(EntityValue entity, final boolean changed) {
        entity.setNew(false);
        entity.setCreated(false);
        entity.setDeleted(false);
        if (changed) {
            entity.setUpdated(true);
            entity.setLocal(true);
            entity.setPendingChanges(true);
        }
        removeBinds(entity);
        entity.setChangedBindings(false);
        entity.rememberOld();
    }

    /**
     * A deleted entity is not filtered for bindings and its old state is not refreshed.
     */
    private void updateEntityStatusAfterDeletion(EntityValue entity) {
        entity.setNew(false);
        entity.setCreated(false);
        entity.setUpdated(false);
        entity.setDeleted(true);
        entity.setLocal(true);
        entity.setPendingChanges(true);
        entity.setChangedBindings(false);
    }

    private CsdlDocument checkOpenAndGetMetadata() throws OfflineODataException {
        checkOfflineStoreOpenStatus();

        // getMetadata already throws when nothing is cached, so a missing cache surfaces as its
        // DataServiceException.
        CsdlDocument metadata = getMetadata();
        if (metadata == null) {
            throw OfflineODataConverter.createOfflineODataException(ErrorCode.METADATA_NOT_LOADED);
        }

        return metadata;
    }

    private String createDeleteLinkURL(EntityValue source, Property property, EntityValue target,
            CsdlDocument metadata) throws OfflineODataException {
        // For a collection property, the target's key predicate is cut from its edit link,
        // starting at the first '(' after the last '/'. For example, "Svc/Customers(5)" gives
        // "(5)", and the URL becomes the source link + "/$links/" + property + "(5)".
        if (property.getDataType().isList()) {
            // Collection navigation property: append the target's key predicate to the $links URL
            if ((target == null) || (target.getEntityType() == EntityType.undefined)) {
                throw OfflineODataConverter.createOfflineODataException(ErrorCode.NO_TARGET_ENTITY_FOR_DELETE_LINK);
            }
            String targetId = OfflineODataConverter.resolveEditLink(target, metadata, this.store);
            int typeId_end = targetId.lastIndexOf('/');
            typeId_end = (typeId_end == -1) ? targetId.indexOf('(') : targetId.indexOf('(', typeId_end);
            targetId = targetId.substring(typeId_end, targetId.length());
            return CharBuffer.join4(
                OfflineODataConverter.resolveEditLink(source, metadata, this.store),
                "/$links/", StringFunction.percentEncode(property.getName()), targetId);
        } else {
            // Single navigation property: DELETE the source's $links segment
            return CharBuffer.join3(
                OfflineODataConverter.resolveEditLink(source, metadata, this.store),
                "/$links/", StringFunction.percentEncode(property.getName()));
        }
    }

    private String getQueryURL(DataQuery query, CsdlDocument metadata) {
        // The query is validated before formatting, and its entity set chooses the data context
        // used for the URL.
        query.check();
        return QueryFormatter.format(query, OfflineODataConverter.getDataContext(metadata, query.getEntitySet()));
    }

    private void initUpdateMethod(RequestSingle requestSingle, String id, RequestOptions options) {
        // PATCH requires both service support and a non-REPLACE update mode. Null options count as
        // non-REPLACE.
        if (this.serviceOptionsRef.get().getSupportsPatch() && ((options == null) || (options.getUpdateMode() != UpdateMode.REPLACE))) {
            requestSingle.init(id, Method.PATCH);
        } else {
            requestSingle.init(id, Method.PUT);
        }
    }

    private void checkIfOperationCancelled(OperationType operation, CancellableOperation op) throws OfflineODataException {
        // Only open, download and upload raise SYNC_FILE_OPERATION_INTERRUPTED, with the
        // operation's name. A null operation or a send-store never does.
        if (op != null && op.isCancelled()) {
            switch (operation) {
                case OPEN:
                    throw OfflineODataConverter.createOfflineODataException(ErrorCode.SYNC_FILE_OPERATION_INTERRUPTED, "open");
                case DOWNLOAD:
                    throw OfflineODataConverter.createOfflineODataException(ErrorCode.SYNC_FILE_OPERATION_INTERRUPTED, "download");
                case UPLOAD:
                    throw OfflineODataConverter.createOfflineODataException(ErrorCode.SYNC_FILE_OPERATION_INTERRUPTED, "upload");
            }
        }
    }

    private void retry(OperationType operation, final OperationToRetry retryOperation, CancellableOperation op, LODataError error) throws OfflineODataException {
        // A fresh flag on each call limits every operation to one authentication retry. For
        // example, auth error, refresh, second auth error ends with the second error thrown.
        AtomicBoolean authRetried = new AtomicBoolean(false);
        // Cancellation is checked before each attempt, so a cancel that arrives during the first
        // attempt stops the authentication retry.
        do {
            checkIfOperationCancelled(operation, op);
            retryOperation.execute(this, error);
        } while (shouldRetryOnError(operation, error, authRetried, op));
    }

    private boolean shouldRetryOnError(OperationType operation, LODataError error, AtomicBoolean authRetried, CancellableOperation op) throws OfflineODataException {
        if (!error.isOK()) {
            // An error whose code is marked for authentication retry, on the first failure, forces
            // new authentication parameters, clears the shared error and repeats. Any other error,
            // or a second failure, is thrown.
            if (ErrorCode.getByCode(error.getErrorCode()).getAuthRetry() && !authRetried.get()) {
                checkIfOperationCancelled(operation, op);
                loadAuthStreamParams(true, op);
                // The error object is shared across attempts, so it must be cleared before the
                // retry or the next check would see the old failure.
                error.clear();
                authRetried.set(true);
                return true;
            } else {
                throw OfflineODataConverter.createOfflineODataException(error);
            }
        } else {
            return false;
        }
    }

    private boolean hasRemoveAfterUpload(HttpHeaders headers, RequestOptions options) {
        // The header counts only when it parses as true, which Boolean.parseBoolean accepts
        // case-insensitively. Otherwise the offline option flag decides.
        if ((headers != null) && headers.has("OfflineOData.RemoveAfterUpload") &&
                Boolean.parseBoolean(headers.get("OfflineOData.RemoveAfterUpload"))) {
            return true;
        }
        if (options instanceof OfflineODataRequestOptions) {
            return ((OfflineODataRequestOptions)options).isRemoveCreatedEntityAfterUpload();
        }

        return false;
    }

    private void pouplateRequestSingleOfPatchEntity(RequestSingle requestSingle,
            HttpHeaders headers, RequestOptions options)  throws OfflineODataException {
        pouplateRequestSingleOfPatchEntity(requestSingle, headers, options, null, null);
    }

    private void pouplateRequestSingleOfPatchEntity(RequestSingle requestSingle,
                            HttpHeaders headers, RequestOptions options, Set<String> assignedUUIDs, String generateUUIDPrefix)  throws OfflineODataException {
      // The empty-update header is added only for PATCH. A PUT chosen by initUpdateMethod ignores
      // the option.
      if ((options != null) && options.getSendEmptyUpdate() && requestSingle.getMethod() == Method.PATCH) {
            setRequestHeader(requestSingle, headers, "OfflineOData.SendEmptyPatch", Constant.TRUE);
        }

      // No entity is passed, so the generated-ID transaction and category types throw for update
      // requests.
      populateRequestSingle(requestSingle, headers, options, null, assignedUUIDs, generateUUIDPrefix);
    }

    private void pouplateRequestSingleOfCreateEntity(RequestSingle requestSingle, EntityValue entity,
            HttpHeaders headers, RequestOptions options)  throws OfflineODataException {

      pouplateRequestSingleOfCreateEntity(requestSingle, entity, headers, options, null, null);
    }

  private CharSequence autoGeneratedID(String generateUUIDPrefix, EntityValue entity) {
    // The item-position prefix followed by the entity's edit link, for example "1" and "$2" give
    // "1$2". The same text is stored in assignedUUIDs and searched there.
    return new StringBuilder(generateUUIDPrefix).append(entity.getEditLink());
  }

    private void generateIDforAutoGenID(Set<String> assignedUUIDs, RequestOptions options, CharSequence id) {
    // Only offline options can ask for generated IDs. The ID is recorded once for each kind that
    // asks, and a set ignores the second add.
    if (options instanceof OfflineODataRequestOptions) {
      OfflineODataRequestOptions offlineODataRequestOptions = (OfflineODataRequestOptions) options;
      OfflineODataRequestOptions.TransactionID transactionID = offlineODataRequestOptions.getTransactionID();
      if ((transactionID != null) && (transactionID.getTransactionIDType() == OfflineODataRequestOptions.TransactionIDType.UseGeneratedIDForTransactionID)) {
        assignedUUIDs.add(id.toString());
      }
      OfflineODataRequestOptions.UploadCategory uploadCategory = offlineODataRequestOptions.getUploadCategory();
      if ((uploadCategory != null) && (uploadCategory.getUploadCategoryType() == OfflineODataRequestOptions.UploadCategoryType.UseGeneratedIDForUploadCategory)) {
        assignedUUIDs.add(id.toString());
      }
    }
  }

  private void pouplateRequestSingleOfCreateEntity(RequestSingle requestSingle, EntityValue entity,
                            HttpHeaders headers, RequestOptions options, Set<String> assignedUUIDs, String generateUUIDPrefix)  throws OfflineODataException {

      // Marks the create request for removal after upload when the offline options ask for it and
      // the caller's headers do not already say otherwise.
      if (options instanceof OfflineODataRequestOptions && ((OfflineODataRequestOptions)options).isRemoveCreatedEntityAfterUpload()) {
            setRequestHeader(requestSingle, headers, "OfflineOData.RemoveAfterUpload", Constant.TRUE);
        }

      populateRequestSingle(requestSingle, headers, options, entity, assignedUUIDs, generateUUIDPrefix);
    }

    private void populateRequestSingle(RequestSingle requestSingle, HttpHeaders headers, RequestOptions options)
            throws OfflineODataException {
        populateRequestSingle(requestSingle, headers, options, null, null, null);
    }

    private void populateRequestSingle(RequestSingle requestSingle, HttpHeaders headers, RequestOptions options, Set<String> assignedUUIDs, String generateUUIDPrefix)
            throws OfflineODataException {
        populateRequestSingle(requestSingle, headers, options, null, assignedUUIDs, generateUUIDPrefix);
    }

    private void populateRequestSingle(RequestSingle requestSingle,
            HttpHeaders headers, RequestOptions options, EntityValue entity, Set<String> assignedUUIDs, String generateUUIDPrefix) throws OfflineODataException {
        try (ErrorHelper errorHelper = ErrorHelper.create()) {
            LODataError error = errorHelper.getError();

            // Option-derived headers are set first. setRequestHeader skips keys the caller's
            // headers already contain, and those caller headers are copied below, so a
            // caller-supplied header wins without being set twice.
            if (options instanceof OfflineODataRequestOptions) {
                populateRequestSingle(requestSingle, headers, (OfflineODataRequestOptions)options, entity, assignedUUIDs, generateUUIDPrefix);
            }

            if (headers != null) {
                // Every caller header is copied onto the native request, and an error on any one
                // of them stops the request.
                for (StringMap.Entry header : headers.concurrent().entries()) {
                    requestSingle.setHeader(header.getKey(), header.getValue(), error);
                    OfflineODataConverter.checkErrorOrThrowException(error);
                }
            }
        }
    }

    private void populateRequestSingle(RequestSingle requestSingle, HttpHeaders headers, OfflineODataRequestOptions options, EntityValue entity, Set<String> assignedUUIDs, String generateUUIDPrefix) throws OfflineODataException {
        // These option headers go through setRequestHeader, which adds nothing when headers is
        // null. The transaction ID and upload category below are instead set directly on the
        // request.
        if (options.isUnmodifiableRequest()) {
            setRequestHeader(requestSingle, headers, "OfflineOData.NonMergeable", Constant.TRUE);
        }
        if (options.getCustomHeaderFormatTemplate() != null) {
            setRequestHeader(requestSingle, headers, "OfflineOData.HeaderFormat", options.getCustomHeaderFormatTemplate());
        }
        // A transaction ID already present in the caller's headers takes precedence, and the
        // option is then ignored.
        if (((headers == null) || !headers.has("OfflineOData.TransactionID")) && (options.getTransactionID() != null)) {
            try (ErrorHelper errorHelper = ErrorHelper.create()) {
                LODataError error = errorHelper.getError();
                switch (options.getTransactionID().getTransactionIDType()) {
                    case StringLiteral:
                        requestSingle.setHeader("OfflineOData.TransactionID", options.getTransactionID().getStringLiteral(), error);
                        break;
                    case EntityValue:
                        populateEntityTransactionID(requestSingle, options, assignedUUIDs, generateUUIDPrefix);
                        break;
                    case UseGeneratedIDForTransactionID:
                        if (entity == null) {
                          throw OfflineODataConverter.createOfflineODataException(ErrorCode.INVALID_REQUEST_FOR_GENERATE_TRANSACTION_ID);
                        }
                        // Outside a batch the header is the plain new-ID marker. In a batch the
                        // entity's generated ID is appended, for example "OfflineOData.NewID" +
                        // "1$2".
                        if (assignedUUIDs == null) {
                          requestSingle.setHeader("OfflineOData.TransactionID", "OfflineOData.NewID", error);
                        } else {
                          requestSingle.setHeader("OfflineOData.TransactionID", "OfflineOData.NewID" + autoGeneratedID(generateUUIDPrefix, entity), error);
                        }
                        break;
                }
                OfflineODataConverter.checkErrorOrThrowException(error);
            }
        }
        // Same precedence and cases as the transaction ID, applied to the upload category header.
        if (((headers == null) || !headers.has("OfflineOData.UploadCategory")) && (options.getUploadCategory() != null)) {
            try (ErrorHelper errorHelper = ErrorHelper.create()) {
                LODataError error = errorHelper.getError();
                switch (options.getUploadCategory().getUploadCategoryType()) {
                    case StringLiteral:
                        requestSingle.setHeader("OfflineOData.UploadCategory", options.getUploadCategory().getStringLiteral(), error);
                        break;
                    case EntityValue:
                        populateEntityUploadCategory(requestSingle, options, assignedUUIDs, generateUUIDPrefix);
                        break;
                    case UseGeneratedIDForUploadCategory:
                        if (entity == null) {
                          throw OfflineODataConverter.createOfflineODataException(ErrorCode.INVALID_REQUEST_FOR_GENERATE_UPLOAD_CATEGORY);
                        }
                        if (assignedUUIDs == null) {
                          requestSingle.setHeader("OfflineOData.UploadCategory", "OfflineOData.NewID", error);
                        } else {
                          requestSingle.setHeader("OfflineOData.UploadCategory", "OfflineOData.NewID" + autoGeneratedID(generateUUIDPrefix, entity), error);
                        }
                        break;
                }
                OfflineODataConverter.checkErrorOrThrowException(error);
            }
        }
    }

    private void populateEntityUploadCategory(RequestSingle requestSingle, OfflineODataRequestOptions options, Set<String> assignedUUIDs, String generateUUIDPrefix) throws OfflineODataException {
        try {
            // The read lock is taken again, which the reentrant lock allows, because the metadata
            // and store lookups below need an open store.
            storeLock.readLock().lock();
            try (ErrorHelper errorHelper = ErrorHelper.create()) {

                LODataError error = errorHelper.getError();
                CsdlDocument metadata = checkOpenAndGetMetadata();
                EntityValue entity = options.getUploadCategory().getEntityValue();
                // A new entity can be named only inside a batch, where assignedUUIDs exists. A
                // single request naming one throws UPLOAD_CATEGORY_FROM_NEW_ENTITY.
                if (entity.isNew() && assignedUUIDs == null) { throw OfflineODataConverter.createOfflineODataException(ErrorCode.UPLOAD_CATEGORY_FROM_NEW_ENTITY); }

                if (!entity.isNew()) {
                    requestSingle.setHeader("OfflineOData.UploadCategory", getEntityIDForHeader(entity, metadata), error);
                } else {
                    // The referenced new entity must have been created earlier in the same change
                    // set, because the key uses the current item's prefix. For example, prefix "1"
                    // and edit link "$2" must already be recorded as "1$2".
                    String assignedID = autoGeneratedID(generateUUIDPrefix, entity).toString();
                    if (assignedUUIDs.contains(assignedID)) {
                        requestSingle.setHeader("OfflineOData.UploadCategory", "$OfflineOData.NewID" + assignedID, error);
                    } else {
                        throw OfflineODataConverter.createOfflineODataException(ErrorCode.NO_UPLOAD_CATEGORY_ASSOCIATED);
                    }
                }
                OfflineODataConverter.checkErrorOrThrowException(error);
            }
        } finally {
            storeLock.readLock().unlock();
        }
    }

    private void populateEntityTransactionID(RequestSingle requestSingle, OfflineODataRequestOptions options, Set<String> assignedUUIDs, String generateUUIDPrefix) throws OfflineODataException {
        try {
            storeLock.readLock().lock();
            try (ErrorHelper errorHelper = ErrorHelper.create()) {

                LODataError error = errorHelper.getError();
                CsdlDocument metadata = checkOpenAndGetMetadata();
                EntityValue entity = options.getTransactionID().getEntityValue();
                // Same rules as populateEntityUploadCategory, applied to the transaction ID header
                // and its error codes.
                if (entity.isNew() && assignedUUIDs == null) { throw OfflineODataConverter.createOfflineODataException(ErrorCode.TRANSACTION_ID_FROM_NEW_ENTITY); }

                if (!entity.isNew()) {
                    requestSingle.setHeader("OfflineOData.TransactionID", getEntityIDForHeader(entity, metadata), error);
                } else {
                    String assignedID = autoGeneratedID(generateUUIDPrefix, entity).toString();
                    if (assignedUUIDs.contains(assignedID)) {
                        requestSingle.setHeader("OfflineOData.TransactionID", "$OfflineOData.NewID" + assignedID, error);
                    } else {
                        throw OfflineODataConverter.createOfflineODataException(ErrorCode.NO_TRANSACTION_ID_ASSOCIATED);
                    }
                }
                OfflineODataConverter.checkErrorOrThrowException(error);
            }
        } finally {
            storeLock.readLock().unlock();
        }
    }

    private void populateRequestBatch(com.sap.smp.client.odata.offline.lodata.RequestBatch requestBatch, HttpHeaders headers) throws OfflineODataException {
        // Without headers, the batch gets no batch-level headers. Otherwise every header is
        // copied, and an error on any one of them stops the batch.
        if (headers != null) {
            try (ErrorHelper errorHelper = ErrorHelper.create()) {
                LODataError error = errorHelper.getError();

                for (StringMap.Entry header : headers.concurrent().entries()) {
                    requestBatch.setHeader(header.getKey(), header.getValue(), error);
                    OfflineODataConverter.checkErrorOrThrowException(error);
                }
            }
        }
    }

    private String getEntityIDForHeader(EntityValue entity, CsdlDocument metadata) throws OfflineODataException {
        if (entity.getEntityID() != null) {
            String id = entity.getEntityID();
            //
            // adjust the leading '/' to what the store requires
            //
            if (id.contains("lodata_sys_eid")) {
                if (id.startsWith("/")) {
                    if (!this.store.getRequiresLeadingSlash()) {
                        id = id.substring(1);
                    }
                } else {
                    if (this.store.getRequiresLeadingSlash()) {
                      id = "/" + id;
                    }
                }
            }
            return id;
        } else {
            try {
                // Without an entity ID, the edit link serves as the ID. Any resolution failure
                // becomes COULD_NOT_DETERMINE_ENTITY_ID_FOR_TRANSACTION_ID.
                return OfflineODataConverter.resolveEditLink(entity, metadata, this.store);
            } catch (Exception e) {
                throw OfflineODataConverter.createOfflineODataException(ErrorCode.COULD_NOT_DETERMINE_ENTITY_ID_FOR_TRANSACTION_ID);
            }
        }
    }

    private void setETagHeader(String etag, HttpHeaders headers,
            RequestSingle requestSingle) throws OfflineODataException {
        // Without an ETag, no If-Match is sent, so the request carries no precondition.
        if (etag == null) {
            return;
        }

        setRequestHeader(requestSingle, headers, "If-Match", etag);
    }

    private void setRequestHeader(RequestSingle requestSingle, HttpHeaders headers,
            String key, String value) throws OfflineODataException {
        // Skips when headers is null or already has the key. Callers rely on this so a
        // caller-supplied value wins over the computed one.
        if ((headers == null) || headers.has(key)) {
            return;
        }

        try (ErrorHelper errorHelper = ErrorHelper.create()) {
            LODataError error = errorHelper.getError();

            requestSingle.setHeader(key, value, error);
            OfflineODataConverter.checkErrorOrThrowException(error);
        }
    }

    private boolean cancelAll(ConcurrentHashMap<Long, CancellableOperation> map) {
        boolean result = false;
        // Each registered operation is flagged. Entries are not removed here, and the result is
        // true when at least one existed.
        for (CancellableOperation op : map.values()) {
            op.cancel();
            result = true;
        }
        return result;
    }

    private static void setupStoreInfo(URL storeURL, StoreInfo storeInfo) {
        if (storeURL == null) {
            // A null URL selects the application's files directory.
            storeInfo.setStorePath(AndroidSystem.getRequiredContext().getFilesDir().toString());
        } else {
            final StringBuilder sb = new StringBuilder("");
            if (!storeURL.getHost().isEmpty()) {
                sb.append("/").append(storeURL.getHost());
            }
            sb.append(storeURL.getFile());
            if ((sb.charAt(sb.length() - 1)) == File.separatorChar) {
                storeInfo.setStorePath(sb.substring(0, sb.length() - 1));
            } else {
                storeInfo.setStorePath(sb.toString());
            }
        }
    }

    /**
     * Returns the stream parameters for the custom headers.
     * Each header is emitted twice: as given, and with the name prefixed by "lodata_".
     *
     * @return the stream parameter string
     *
     * @throws OfflineODataException if a custom header has an empty name or empty value
     */
    private String headersToStream() throws OfflineODataException {
        StringBuilder result = new StringBuilder();

        for (Map.Entry<String, String> parameter : this.storeParameters.getCustomHeaders().entrySet()) {
            // An empty name or a null or empty value throws INVALID_CUSTOM_HEADER, which makes
            // every open, refresh, flush or send attempt fail.
            if (parameter.getKey().isEmpty() || (parameter.getValue() == null) || parameter.getValue().isEmpty()) {
                throw OfflineODataConverter
                        .createOfflineODataException(ErrorCode.INVALID_CUSTOM_HEADER, parameter.getKey(), parameter.getValue());
            }

            final String name = parameter.getKey();
            final String value = parameter.getValue();
            // Each header yields two parameters, for example X-A:1 gives
            // "custom_header='X-A:1';custom_header='lodata_X-A:1';".
            result.append("custom_header").append("=")
                .append("'").append(name).append(":").append(value).append("'")
                .append(";");
            result.append("custom_header").append("=")
                .append("'").append("lodata_").append(name).append(":").append(value).append("'")
                .append(";");
        }
        return result.toString();
    }

    /**
     * Returns the stream parameters for the custom cookies.
     *
     * @return the stream parameter string
     *
     * @throws OfflineODataException if a custom cookie has an empty name or empty value
     */
    private String cookiesToStream() throws OfflineODataException {
        final StringBuilder result = new StringBuilder();

        for (Map.Entry<String, String> parameter : this.storeParameters.getCustomCookies().entrySet()) {
            // Same validation as custom headers, reported as INVALID_CUSTOM_COOKIE.
            if (parameter.getKey().isEmpty() || (parameter.getValue() == null) || parameter.getValue().isEmpty()) {
                throw OfflineODataConverter
                        .createOfflineODataException(ErrorCode.INVALID_CUSTOM_COOKIE, parameter.getKey(), parameter.getValue());
            }

            final String key = parameter.getKey();
            final String value = parameter.getValue();
            // Each cookie yields one parameter, for example sid=abc gives "set_cookie='sid=abc';".
            result.append("set_cookie").append("=")
                .append("'").append(key).append("=").append(value).append("'")
                .append(";");
        }
        return result.toString();
    }

    private CancelToken executeOperation(OperationType operationType, Action0 successBlock, Action1<OfflineODataException> errorBlock) {
        return executeOperation(operationType, null, null, successBlock, errorBlock, null);
    }

    private CancelToken executeOperation(OperationType operationType, List<OfflineODataDefiningQuery> subset, Action0 successBlock, Action1<OfflineODataException> errorBlock) {
        return executeOperation(operationType, null, subset, successBlock, errorBlock, null);
    }

    private CancelToken executeOperation(OperationType operationType, OfflineODataRequestOptions.UploadCategory[] categories, List<OfflineODataDefiningQuery> subset, Action0 successBlock, Action1<OfflineODataException> errorBlock) {
        return executeOperation(operationType, categories, subset, successBlock, errorBlock, null);
    }

    private CancelToken executeOperation(OperationType operationType, OfflineODataRequestOptions.UploadCategory[] categories, List<OfflineODataDefiningQuery> subset, Action0 successBlock, Action1<OfflineODataException> errorBlock,
        String newKey) {
        // A new token is created for every operation. Only synchronousDownload attaches a listener
        // to it, so cancelling the token affects only downloads.
        final CancelToken cancelToken = new CancelToken();
        // Each call starts its own thread, so concurrent operations are ordered only by the store
        // lock and the metadata monitor, not by call order.
        new Task(operationType, this, categories, subset, cancelToken, successBlock, errorBlock, newKey).execute();
        return cancelToken;
    }

    /**
     * One attempt of a server operation. It reports failure through the shared error object, which
     * retry inspects after each attempt.
     */
    private interface OperationToRetry {
        void execute(OfflineODataProvider odataProvider, LODataError error) throws OfflineODataException;
    }

    /**
     * Carries one asynchronous operation's arguments to a background thread. It dispatches by
     * operation type and reports the outcome through exactly one callback.
     */
    private static class Task implements Runnable {
        private OfflineODataProvider provider;
        private OfflineODataRequestOptions.UploadCategory[] categories;
        private Action0 successBlock;
        private Action1<OfflineODataException> errorBlock;
        private List<OfflineODataDefiningQuery> subset;
        private CancelToken cancelToken;
        private OperationType operationType;
        private String newKey;

        private Task(
                OperationType operationType,
                OfflineODataProvider provider,
                OfflineODataRequestOptions.UploadCategory[] categories,
                List<OfflineODataDefiningQuery> subset,
                CancelToken cancelToken,
                Action0 successBlock, Action1<OfflineODataException> errorBlock,
                String newKey) {
            this.operationType = operationType;
            this.provider = provider;
            this.categories = categories;
            this.successBlock = successBlock;
            this.errorBlock = errorBlock;
            this.subset = subset;
            this.cancelToken = cancelToken;
            this.newKey = newKey;
        }

        @Override
        public void run() {
            try {
                // Each operation type maps to its synchronous method. Upload uses categories,
                // download uses the subset and token, and send-store uses the new key.
                switch (this.operationType) {
                    case OPEN:
                        this.provider.synchronousOpen();
                        break;
                    case DOWNLOAD:
                        this.provider.synchronousDownload(this.subset, this.cancelToken);
                        break;
                    case UPLOAD:
                        this.provider.synchronousUpload(this.categories);
                        break;
                    case SEND_STORE:
                        this.provider.synchronousSendStore(this.newKey);
                        break;
                }
            } catch (Exception exception) {
                // Non-offline exceptions are wrapped so the error callback always receives an
                // OfflineODataException. Callbacks run on the background thread, not on the
                // caller's thread.
                OfflineODataException error = (exception instanceof OfflineODataException) ?
                        ((OfflineODataException) exception)
                        : OfflineODataConverter.createOfflineODataException(exception);
                if (this.errorBlock != null) {
                    try {
                        this.errorBlock.call(error);
                    } catch (RuntimeException ex) {
                        // An exception thrown by the callback is logged and rethrown, which ends
                        // the background thread with that exception.
                        OfflineODataLogger.log(ex);
                        throw ex;
                    }
                }
                return;
            }

            // The success callback runs only when the operation returned without an exception.
            if (this.successBlock != null) {
                try {
                    this.successBlock.call();
                } catch (RuntimeException ex) {
                    OfflineODataLogger.log(ex);
                    throw ex;
                }
            }
        }

        /**
         * Uses a new thread for every call, with no pooling.
         */
        void execute() {
            (new Thread(this)).start();
        }
    }

    /**
     * Set only by the deprecated constructor. When present, it takes precedence over
     * providerDelegate in listener selection.
     */
    private OfflineODataDelegate storeDelegate = null;
    private OfflineODataProviderDelegate providerDelegate = null;

    /**
     * Defining queries added while the provider was closed, keyed by name. They are registered at
     * the next open and cleared afterwards or by clear().
     */
    private final Map<String, OfflineODataDefiningQuery> definingQueries = new ConcurrentHashMap<>();
    /**
     * Queries with stream retrieval that were removed while the provider was closed. They are
     * unregistered right after the next open succeeds.
     */
    private final Map<String, OfflineODataDefiningQuery> unregistedStreams = new ConcurrentHashMap<>();
    /**
     * An empty string means the parameters are not loaded. loadAuthStreamParams fetches them, and
     * forceReauthentication resets the value to empty.
     */
    private final AtomicReference<String> authStreamParams = new AtomicReference<>("");
    /**
     * Becomes true only at the end of a successful synchronousOpen, and false in close, whether or
     * not close succeeds.
     */
    private final AtomicBoolean open = new AtomicBoolean(false);
    private final AtomicReference<OfflineODataServiceOptions> serviceOptionsRef = new AtomicReference<>(new OfflineODataServiceOptions());
    /**
     * The cached metadata with the offline sets added. The object is also the monitor that
     * serializes metadata loading with open.
     */
    private final AtomicReference<CsdlDocument> localMetadata = new AtomicReference<>();
    private AtomicReference<BuiltinProxyService> builtinProxyService = new AtomicReference<>();
    private final ConcurrentHashMap<Long, CancellableOperation> downloadMap = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, CancellableOperation> uploadMap = new ConcurrentHashMap<>();
    /**
     * Fair mode grants the lock roughly in arrival order, so an open or fini waiting for the write
     * lock is not starved by a steady flow of data calls.
     */
    private final ReentrantReadWriteLock storeLock = new ReentrantReadWriteLock(true);
    /**
     * Guards the store reference for the calls that use it without the read lock: close,
     * cancelDownload and fini.
     */
    private final Object storeMonitor = new Object();
    private final URL serviceRoot;
    private final OfflineODataParameters storeParameters;
    private final OfflineODataHttpClient httpClient;
    /**
     * Metadata supplied by the application through setMetadata. When set, it is extended and
     * cached instead of the store's own document.
     */
    private CsdlDocument proxyMetadata;
    /**
     * Volatile because open and fini replace it while other threads read it outside storeMonitor.
     */
    private volatile Store store;
    private final String streamLibLocation;
    /**
     * The chunk size populateStreamWrite asks readBinary for.
     */
    private static final int BUFFER_LEN = 4096;
}
