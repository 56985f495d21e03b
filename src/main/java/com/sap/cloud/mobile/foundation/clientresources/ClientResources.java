/*
 * Builds Mobile Services bundle URLs from the backend URL and application id, then downloads
 * bundle bytes, lists bundle metadata, or saves a bundle to a file. Each public method resolves a
 * path against the server URI and starts a fresh AsyncTask. It passes the URL, the client and the
 * listener as untyped parameters, and the task reports through CallbackListener from
 * onPostExecute. The file overloads chain two tasks: a download task, then a ResourceFileWriter
 * started from the download's success callback. The base path is fixed in the constructor and only
 * copied afterwards, so calls do not affect one another.
 */
package com.sap.cloud.mobile.foundation.clientresources;

import android.os.AsyncTask;

import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.common.SettingsProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Access resource bundles for mobile applications.
 */
public class ClientResources {

    private static Logger logger = LoggerFactory.getLogger(ClientResources.class);

    /**
     * Callback interface for methods to report when a download is done.
     */
    public interface CallbackListener<T> {
        /**
         * Invoked from AsyncTask.onPostExecute, so it runs on the main thread; each task calls
         * exactly one of the two methods, once.
         */
        void onSuccess(T resource);

        /**
         * May receive a null Throwable when a task fails without recording an exception.
         */
        void onError(Throwable error);
    }

    private URI server;
    /**
     * Shared base path, built once and never mutated; overloads that add segments copy it first so
     * repeated calls do not accumulate text.
     */
    private StringBuilder path;

    private OkHttpClient okHttpClient;

    private static final String BUNDLE_NAME_KEY = "BundleName";
    private static final String BUNDLE_VERSION_KEY = "BundleVersion";
    private static final String BUNDLE_EXTENSION_KEY = "BundleExtension";
    private static final String IS_DEFAULT_KEY = "IsDefault";
    private static final String RESOURCE_BUNDLES_KEY = "ResourceBundles";

    private static final String MOBILESERVICES_PREFIX = "/mobileservices/application/";
    private static final String MOBILESERVICES_SUFFIX = "/bundles/v1/runtime/bundle/application/";
    private static final String BUNDLE = "/bundle";
    private static final String VERSION = "version";

    /**
     * Uses OkHttpClient instance to create an instance of ClientResources API.
     */
    public ClientResources(OkHttpClient okHttpClient, SettingsParameters settingsParameters) {
        Objects.requireNonNull(okHttpClient);
        // Both arguments are checked before use, so a bad argument fails here rather than later
        // inside a background task.
        Objects.requireNonNull(settingsParameters);
        this.okHttpClient = okHttpClient;
        this.server = URI.create(settingsParameters.getBackendUrl());
        // For application id "app1" the base path is
        // "/mobileservices/application/app1/bundles/v1/runtime/bundle/application/app1". Because
        // it starts with "/", resolving it against the backend URI replaces any path the backend
        // URL already had.
        this.path = new StringBuilder().append(MOBILESERVICES_PREFIX).append(settingsParameters.getApplicationId())
                .append(MOBILESERVICES_SUFFIX).append(settingsParameters.getApplicationId());
    }

    /**
     * Creates an instance using the default OkHttpClient and settings parameters.
     */
    public ClientResources() {
        // Takes the client and settings from the process-wide providers; both must already be set
        // up, or the null checks above throw.
        this(ClientProvider.get(), SettingsProvider.get());
    }

    /**
     * Downloads default resource asynchronously. The result is passed as bytes in a
     * the callback listener.
     *
     * @param callbackListener The callback listener.
     */
    public void downloadResource(CallbackListener<byte[]> callbackListener) {
        Objects.requireNonNull(callbackListener);
        // URI.resolve keeps the backend's scheme, host and port and supplies the absolute path,
        // giving the URL of the default bundle.
        String url = server.resolve(path.toString()).toString();
        ClientResourceDownloadTask fetch = new ClientResourceDownloadTask();
        // AsyncTask.execute must be called on the main thread, so every download and fetch method
        // here has that precondition.
        fetch.execute(url, okHttpClient, callbackListener);
    }

    /**
     * Downloads named resource asynchronously. The result is passed as bytes in a
     * the callback listener.
     *
     * @param resourceName     name of the resource to download
     * @param callbackListener callback listener
     */
    public void downloadResource(String resourceName, CallbackListener<byte[]> callbackListener) {
        Objects.requireNonNull(resourceName);
        Objects.requireNonNull(callbackListener);
        // Copies the base path so the appended segments stay local to this call.
        StringBuilder path = new StringBuilder(this.path);
        path.append(BUNDLE);
        // Exactly one slash separates "/bundle" from the name, and a trailing slash is dropped.
        // For example, "web/" and "/web" both become ".../app1/bundle/web".
        if (!resourceName.startsWith("/")) {
            path.append("/");
        }
        if (resourceName.endsWith("/")) {
            path.append(resourceName.substring(0, resourceName.length() - 1));
        } else {
            path.append(resourceName);
        }
        String url = server.resolve(path.toString()).toString();
        ClientResourceDownloadTask fetch = new ClientResourceDownloadTask();
        fetch.execute(url, okHttpClient, callbackListener);
    }

    /**
     * Downloads named version of named resource asynchronously. The result is passed
     * as bytes in a the callback listener.
     *
     * @param resourceName     name of the resource to download
     * @param resourceVersion  version of the resource to download
     * @param callbackListener callback listener
     */
    public void downloadResource(String resourceName, String resourceVersion, CallbackListener<byte[]> callbackListener) {
        Objects.requireNonNull(resourceName);
        Objects.requireNonNull(resourceVersion);
        Objects.requireNonNull(callbackListener);
        StringBuilder path = new StringBuilder(this.path);
        path.append(BUNDLE);
        // The name always ends up followed by one slash before "version". For example, name "web"
        // and version "2" give ".../bundle/web/version/2", and version "/2" gives the same result.
        if (!resourceName.startsWith("/")) {
            path.append("/");
        }
        if (resourceName.endsWith("/")) {
            path.append(resourceName);
        } else {
            path.append(resourceName).append("/");
        }
        path.append(VERSION);
        if (!resourceVersion.startsWith("/")) {
            path.append("/");
        }
        path.append(resourceVersion);
        String url = server.resolve(path.toString()).toString();
        ClientResourceDownloadTask clientResourceDownloadTask = new ClientResourceDownloadTask();
        clientResourceDownloadTask.execute(url, okHttpClient, callbackListener);
    }

    /**
     * Downloads default resource and writes it to a file asynchronously.
     *
     * @param fileName          path name of a file in which to write the resource
     * @param canOverwrite      if true then target file is overwritten if it exists
     * @param callbackListener  callback listener
     */
    public void downloadResource(String fileName, boolean canOverwrite, CallbackListener<Void> callbackListener) {
        Objects.requireNonNull(fileName);
        Objects.requireNonNull(callbackListener);
        // Downloads the bytes first; the writer task starts only after onSuccess arrives on the
        // main thread, which satisfies execute's threading rule.
        downloadResource(new CallbackListener<byte[]>() {
            @Override
            public void onSuccess(byte[] resource) {
                ResourceFileWriter fileWriter = new ResourceFileWriter();
                fileWriter.execute(resource, fileName, canOverwrite, callbackListener);
            }

            @Override
            public void onError(Throwable error) {
                // A download error is forwarded unchanged, and no file is touched.
                callbackListener.onError(error);
            }

        });
    }

    /**
     * Downloads version of named resource and writes it to a file asynchronously.
     *
     * @param resourceName      name of the resource to download
     * @param resourceVersion   version of the resource to download
     * @param fileName          path name of a file in which to write the resource
     * @param canOverwrite      if true then target file is overwritten if it exists
     * @param callbackListener  callback listener
     */
    public void downloadResource(String resourceName, String resourceVersion, String fileName, boolean canOverwrite,
            CallbackListener callbackListener) {
        Objects.requireNonNull(resourceName);
        Objects.requireNonNull(resourceVersion);
        Objects.requireNonNull(callbackListener);
        // Same chain as the default-bundle overload, but with the name and version path; the raw
        // listener type is passed through to the writer.
        downloadResource(resourceName, resourceVersion, new CallbackListener<byte[]>() {
            @Override
            public void onSuccess(byte[] resource) {
                ResourceFileWriter fileWriter = new ResourceFileWriter();
                fileWriter.execute(resource, fileName, canOverwrite, callbackListener);
            }

            @Override
            public void onError(Throwable error) {
                callbackListener.onError(error);
            }
        });
    }

    /**
     * Fetches resource bundle information asynchronously.
     *
     * @param callbackListener  callback listener
     */
    public void fetchResourceInfo(CallbackListener<ResourceBundle[]> callbackListener) {
        Objects.requireNonNull(callbackListener);
        String url = server.resolve(path.toString()).toString();
        ResourceInfoTask fetch = new ResourceInfoTask();
        fetch.execute(url, okHttpClient, callbackListener);
    }

    /**
     * Fetches and parses the bundle list; it produces either a non-null array or a recorded
     * exception.
     */
    private static class ResourceInfoTask extends AsyncTask<Object, Void, ResourceBundle[]> {

        private CallbackListener<ResourceBundle[]> callbackListener = null;
        private Exception causedException = null;

        @Override
        protected ResourceBundle[] doInBackground(Object... params) {
            String url = (String) params[0];
            OkHttpClient okHttpClient = (OkHttpClient) params[1];
            // Fields set here are read in onPostExecute; AsyncTask guarantees that writes made in
            // doInBackground are visible there.
            callbackListener = (CallbackListener) params[2];

            // The list endpoint sits directly under the base application path.
            url += "/list";

            Request.Builder builder = new Request.Builder().url(url);
            Request request = builder.get().build();
            ResponseBody body = null;
            Response response = null;
            int idx = 0;
            try {
                response = okHttpClient.newCall(request).execute();
                body = response.body();
                // If there is no body, no exception is recorded, so onPostExecute reports an error
                // of null.
                if (body != null) {
                    try {
                        String bodyString = body.string();
                        JSONObject rootNode = new JSONObject(bodyString);
                        // Expects
                        // {"ResourceBundles":[{"BundleName":..,"BundleVersion":..,"BundleExtension":..,"IsDefault":true}]}.
                        // A missing key in any entry throws JSONException, and the whole list
                        // fails.
                        JSONArray resources = rootNode.getJSONArray(RESOURCE_BUNDLES_KEY);
                        ResourceBundle[] resourceBundleInfos = new ResourceBundle[resources.length()];
                        for (idx = 0; idx < resourceBundleInfos.length; ++idx) {
                            JSONObject resourceObject = resources.getJSONObject(idx);
                            resourceBundleInfos[idx] = new ResourceBundle(resourceObject.getString(BUNDLE_NAME_KEY),
                                    resourceObject.getString(BUNDLE_VERSION_KEY),
                                    resourceObject.getString(BUNDLE_EXTENSION_KEY),
                                    resourceObject.getBoolean(IS_DEFAULT_KEY));
                        }
                        // An empty "ResourceBundles" array yields a zero-length array, which still
                        // counts as success because it is non-null.
                        return resourceBundleInfos;
                    } catch (JSONException e) {
                        causedException = e;
                    }
                }
            } catch (IOException e) {
                causedException = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(ResourceBundle[] bundles) {
            // A null result is the only failure signal; causedException carries the reason.
            if (bundles != null) {
                callbackListener.onSuccess(bundles);
            } else {
                callbackListener.onError(causedException);
            }
        }

    }

    /**
     * Writes downloaded bytes to a path on a background thread and reports success with a null
     * value.
     */
    private static class ResourceFileWriter extends AsyncTask<Object, Void, Boolean> {
        private Exception causedException = null;
        CallbackListener<Void> callbackListener = null;

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean success = false;
            byte[] bytes = (byte[]) params[0];
            String fileName = (String) params[1];
            boolean canOverwrite = (boolean) params[2];
            callbackListener = (CallbackListener<Void>) params[3];

            File targetFile = new File(fileName);
            FileOutputStream fos = null;
            try {
                // createNewFile returns false when the file already exists. In that case the write
                // goes ahead only if canOverwrite is set, and FileOutputStream then truncates the
                // old contents. A missing parent directory raises IOException here.
                if (!targetFile.createNewFile() && !canOverwrite) {
                    causedException = new Exception("File cannot be overwritten");
                    return false;
                }
                fos = new FileOutputStream(targetFile);
                // The whole array is written in one call; the bytes are already fully in memory
                // from the download.
                fos.write(bytes);
                success = true;
            } catch (IOException e) {
                causedException = e;
            } finally {
                // A failed close is only logged and does not change success, so the listener may
                // still see onSuccess.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ioe) {
                        logger.error("IOException closing fileInputStream: " + ioe.getMessage(), ioe);
                    }
                }
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                // The listener is typed on Void, so success carries no payload.
                callbackListener.onSuccess(null);
            } else {
                callbackListener.onError(causedException);
            }
        }
    }

    /**
     * Performs one GET and returns the full body bytes, or null after recording the reason.
     */
    private static class ClientResourceDownloadTask extends AsyncTask<Object, Void, byte[]> {

        private Exception causedException = null;
        private CallbackListener<byte[]> callbackListener = null;

        @Override
        protected byte[] doInBackground(Object... params) {
            String url = (String) params[0];
            OkHttpClient okHttpClient = (OkHttpClient) params[1];
            callbackListener = (CallbackListener) params[2];

            Request.Builder builder = new Request.Builder().url(url);
            Request request = builder.get().build();
            ResponseBody body = null;
            Response response = null;
            try {
                response = okHttpClient.newCall(request).execute();
                // Only 2xx responses count; otherwise the HTTP reason phrase becomes the error
                // message, and the response is closed at once.
                if (response.isSuccessful()) {
                    body = response.body();
                    if (body != null) {
                        // ResponseBody.bytes reads the entire body into memory and closes it, so
                        // large bundles are held in memory as a whole.
                        return body.bytes();
                    } else {
                        causedException = new Exception("Invalid response: body cannot be null");
                    }
                } else {
                    causedException = new Exception(response.message());
                    response.close();
                }
            } catch (IOException e) {
                // Network failures, such as an unreachable host or a timeout, arrive here as
                // IOException and are reported through onError.
                causedException = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            // A null array means failure; an empty body still yields a non-null zero-length array
            // and is treated as success.
            if (bytes != null) {
                callbackListener.onSuccess(bytes);
            } else {
                callbackListener.onError(causedException);
            }
        }

    }

}
