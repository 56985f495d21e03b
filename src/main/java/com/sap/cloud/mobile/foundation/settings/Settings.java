/*
 * Wraps the mobile services storage endpoints for application, current user and device settings,
 * and sends JSON requests through one OkHttp client. The constructor derives one base URL per
 * target, and builds the device URL only when a device id is given; getTargetUrlString picks among
 * them. load sends a GET through SettingLoadTask and delete sends a DELETE through
 * SettingModifyTask. store runs SettingStoreTask, which tries a PUT via update and falls back to a
 * POST via create when the PUT does not answer 204. Each task makes its blocking call on the
 * AsyncTask thread pool and reports to the caller's CallbackListener from onPostExecute.
 */
package com.sap.cloud.mobile.foundation.settings;

import android.os.AsyncTask;

import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.common.SettingsProvider;
import com.sap.cloud.mobile.foundation.networking.HttpException;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * settings initializer class.
 * Loads, stores and deletes settings on the server storage using AsyncTasks.
 */
public class Settings {
    private static Logger loggerInstance = LoggerFactory.getLogger(Settings.class);

    /**
     * Client that executes every request; its blocking execute calls are made only from the tasks'
     * doInBackground.
     */
    private OkHttpClient urlSession;
    private String appSettingsUrl;
    /**
     * Stays null when no device id was supplied, and then every DEVICE operation fails with the
     * target-not-specified error.
     */
    private String deviceSettingUrl = null;
    private String userSettingsUrl;

    /**
     * Together these form the path
     * mobileservices/application/{appId}/Storage/v1/runtime/application/{appId}, with the
     * application id repeated in both segments.
     */
    private static final String MOBILE_SERVICES_APP_PREFIX = "mobileservices/application/";
    private static final String MOBILE_STORAGE_RUNTIME_APP = "/Storage/v1/runtime/application/";

    /**
     * Uses the shared client and the globally provided parameters, so both providers must be set
     * up before this constructor runs.
     */
    public Settings() {
        this(ClientProvider.get(), SettingsProvider.get());
    }

    /**
     * initializes the settings
     */
    public Settings(OkHttpClient urlSession, SettingsParameters settingsParameters) {
        this.urlSession = urlSession;
        // The trailing-slash check keeps exactly one separator. For a backend written as B or as
        // B/ with application id A, both branches yield
        // B/mobileservices/application/A/Storage/v1/runtime/application/A/global, and the user URL
        // is the same with /currentuser at the end.
        String backendUrl = settingsParameters.getBackendUrl().toString();
        if (backendUrl.endsWith("/")) {
            appSettingsUrl = backendUrl + MOBILE_SERVICES_APP_PREFIX + settingsParameters.getApplicationId() +
                    MOBILE_STORAGE_RUNTIME_APP + settingsParameters.getApplicationId() + "/global";

            userSettingsUrl = backendUrl + MOBILE_SERVICES_APP_PREFIX + settingsParameters.getApplicationId() +
                    MOBILE_STORAGE_RUNTIME_APP + settingsParameters.getApplicationId() + "/currentuser";
        } else {
            appSettingsUrl = backendUrl + "/" + MOBILE_SERVICES_APP_PREFIX + settingsParameters.getApplicationId() +
                    MOBILE_STORAGE_RUNTIME_APP + settingsParameters.getApplicationId() + "/global";
            userSettingsUrl = backendUrl + "/" + MOBILE_SERVICES_APP_PREFIX + settingsParameters.getApplicationId() +
                    MOBILE_STORAGE_RUNTIME_APP + settingsParameters.getApplicationId() + "/currentuser";
        }
        // The device URL ends in /device/ followed by the id, under the same application prefix.
        String deviceId = settingsParameters.getDeviceId();
        if (deviceId != null) {
            if (backendUrl.endsWith("/")) {
                deviceSettingUrl = backendUrl + MOBILE_SERVICES_APP_PREFIX + settingsParameters.getApplicationId() +
                        MOBILE_STORAGE_RUNTIME_APP + settingsParameters.getApplicationId() + "/device/" + deviceId;
            } else {
                deviceSettingUrl = backendUrl + "/" + MOBILE_SERVICES_APP_PREFIX + settingsParameters.getApplicationId() +
                        MOBILE_STORAGE_RUNTIME_APP + settingsParameters.getApplicationId() + "/device/" + deviceId;
            }
        }
    }

    /**
     * Load settings from device storage
     *
     * @param keyPathOptional optional keyPath to use
     * @param callback        Handler for success and error callbacks
     */
    public void load(String keyPathOptional, final CallbackListener callback) {
        // Shorthand that targets DEVICE, so it fails when the instance was built without a device
        // id.
        load(SettingTarget.DEVICE, keyPathOptional, callback);
    }

    /**
     * load settings from the server
     *
     * @param targetLocation  we are targeting a particular location for the load mechanism used when scoping settings CRUD and CRUDL
     * @param keyPathOptional optional keyPath to use
     * @param callback        handler for error or success callbacks
     */
    public void load(SettingTarget targetLocation, String keyPathOptional, final CallbackListener callback) {

        // For key path mobileservices/settingsExchange on APPLICATION, the GET goes to the global
        // URL plus /mobileservices/settingsExchange. A key path that already starts with a slash
        // is appended as it is, so no double slash appears.
        String targetUrlString = getTargetUrlString(targetLocation);

        if (keyPathOptional != null && targetUrlString != null) {
            if (keyPathOptional.startsWith("/")) {
                targetUrlString += keyPathOptional;
            } else {
                targetUrlString += "/" + keyPathOptional;
            }
        }

        // When the target has no URL, the request stays null and is still passed to the task,
        // which turns it into an error callback instead of throwing here.
        Request taskRequest = null;
        if (targetUrlString != null) {
            taskRequest = new Request.Builder().url(targetUrlString)
                    .get()
                    .addHeader("Accept", "Application/json")
                    .addHeader("Content-Type", "Application/json")
                    .build();
        }

        // SettingLoadTask reads its arguments by position: client, then request, then callback.
        new SettingLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlSession, taskRequest, callback);
    }

    /**
     * Delete settings for specified key path
     *
     * @param keyPathOptional optional keyPath to use
     * @param callback        Handler for success and error callbacks
     */
    public void delete(String keyPathOptional, final CallbackListener callback) {
        // Shorthand that targets DEVICE, like the load overload.
        delete(SettingTarget.DEVICE, keyPathOptional, callback);
    }

    /**
     * Delete settings for specified key path
     *
     * @param targetLocation  we are targeting a particular location for the delete mechanism used when scoping settings CRUD and CRUDL
     * @param keyPathOptional optional keyPath to use
     * @param callback        Handler for success and error callbacks
     */
    public void delete(SettingTarget targetLocation, String keyPathOptional, final CallbackListener callback) {
        Request taskRequest = null;

        String targetUrlString = getTargetUrlString(targetLocation);

        // The key path is always joined with one separating slash.
        if (targetUrlString != null) {
            if (keyPathOptional != null) {
                targetUrlString += "/" + keyPathOptional;
            }
            taskRequest = new Request.Builder().addHeader("Accept", "Application/json")
                    .addHeader("Content-Type", "Application/json")
                    .url(targetUrlString)
                    .delete()
                    .build();
        }
        // The task starts even with a null request, so the failure reaches the callback
        // asynchronously, like every other outcome.
        new SettingModifyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlSession, taskRequest, callback);
    }

    public void store(String keyPathOptional, JSONObject valueJson, CallbackListener callback) {
        // DEVICE is the default target here, as in load and delete.
        store(SettingTarget.DEVICE, keyPathOptional, valueJson, callback);
    }


    /**
     * Stores the settings
     *
     * @param targetLocation  we are targeting a particular location for the store mechanism used when scoping settings CRUD and CRUDL
     * @param keyPathOptional optional keyPath to use
     * @param valueJson       the settings being uploaded
     * @param callback        Handler for success and error callbacks
     */
    public void store(SettingTarget targetLocation, String keyPathOptional, JSONObject valueJson, CallbackListener callback) {
        // Unlike load and delete, URL resolution happens inside the task through update and
        // create. The task reads its arguments by position: target, key path, value, callback.
        new SettingStoreTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, targetLocation, keyPathOptional, valueJson, callback);
    }

    //private methods
    private void update(SettingTarget targetLocation,
                        String keyPathOptional,
                        JSONObject valueJson,
                        final CallbackUpdateListener callbackListener) {

        // The JSON is sent as UTF-8 bytes with the application/json media type.
        RequestBody requestBodyB = RequestBody.create(MediaType.parse("application/json"),
                valueJson.toString().getBytes(Charset.forName("UTF-8")));
        String targetUrlString = getTargetUrlString(targetLocation);
        // A missing target URL is reported through the callback, and no request is made.
        if (targetUrlString == null) {
            callbackListener.onError(new Exception("Specified target is not specified check your constructor for settings"));
            return;
        }

        if (keyPathOptional != null) {
            targetUrlString += "/" + keyPathOptional;
        }

        Request taskRequest = new Request.Builder().addHeader("Accept", "Application/json")
                .addHeader("Content-Type", "Application/json")
                .url(targetUrlString)
                .put(requestBodyB)
                .build();


        // This call blocks, so the method must run off the main thread; it is reached only from
        // SettingStoreTask.doInBackground. Any HTTP status, including error statuses, goes to
        // onSuccess so the caller can choose between keeping the result and creating the setting;
        // only I/O failures reach onError.
        try {
            Response response = urlSession.newCall(taskRequest).execute();
            callbackListener.onSuccess(response);

        } catch (IOException e) {
            loggerInstance.error(e.getMessage(), e);
            // The IOException is logged and replaced by a generic message for the callback.
            callbackListener.onError(new Exception("Could not reach server"));
        }
    }

    private void create(SettingTarget targetLocation,
                        String keyPathOptional,
                        JSONObject valueJson,
                        final CallbackUpdateListener callback) {

        // Builds the same request as update but sends it as a POST; SettingStoreTask uses it when
        // the PUT did not return 204.
        RequestBody requestBodyB = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), valueJson.toString());
        String targetUrlString = getTargetUrlString(targetLocation);
        if (targetUrlString == null) {
            callback.onError(new Exception("Specified target is not specified check your constructor for settings"));
        } else {
            if (keyPathOptional != null) {
                targetUrlString += "/" + keyPathOptional;
            }

            Request taskRequest = new Request.Builder().addHeader("Accept", "Application/json")
                    .addHeader("Content-Type", "Application/json")
                    .url(targetUrlString)
                    .post(requestBodyB)
                    .build();
            // Blocks like update. The response is passed on whatever its status and is judged
            // later in onPostExecute.
            try {
                Response response = urlSession.newCall(taskRequest).execute();
                callback.onSuccess(response);
            } catch (IOException e) {
                loggerInstance.error(e.getMessage(), e);
                callback.onError(new Exception("Could not reach server"));
            }
        }
    }

    /**
     * Returns null for DEVICE when no device id was given; every caller checks for that.
     */
    private String getTargetUrlString(SettingTarget targetLocation) {
        String targetUrlString;
        switch (targetLocation) {
            case APPLICATION:
                targetUrlString = appSettingsUrl;
                break;
            case USER:
                targetUrlString = userSettingsUrl;
                break;
            case DEVICE:
                targetUrlString = deviceSettingUrl;
                break;
            // The three constants never reach this branch, but without it the local would not be
            // definitely assigned for the compiler; it falls back to the user URL.
            default:
                targetUrlString = userSettingsUrl;
                break;
        }
        return targetUrlString;
    }


    /**
     * keypaths that indicate where settings lie
     */
    public static class KeyPath {
        public static final String MOBILESERVICES = "mobileservices";
        /**
         * Every other constant is built by appending segments to this prefix; for example,
         * LOGLEVEL becomes mobileservices/settingsExchange/logSettings/logLevel. These key paths
         * are passed to load, store or delete and appended to a target URL.
         */
        public static final String SETTINGSEXCHANGE = MOBILESERVICES + "/settingsExchange"; //keyPathprefix for reference

        //all settings keypaths

        public static final String LOGSETTINGS = SETTINGSEXCHANGE + "/logSettings";
        public static final String LOGLEVEL = LOGSETTINGS + "/logLevel";
        public static final String LOGENTRYEXPIRY = LOGSETTINGS + "/logEntryExpiry";
        public static final String LOGENABLED = LOGSETTINGS + "/logEnabled";

        public static final String FEATUREVECTORPOLICIES = SETTINGSEXCHANGE + "/featureVectorPolicies";
        public static final String FEATUREVECTORPOLICYALLENABLED = FEATUREVECTORPOLICIES + "/featureVectorPolicyAllEnabled";
        public static final String RESTRICTEDPOLICIES = FEATUREVECTORPOLICIES + "/restrictedPolicies";

        public static final String USAGEPOLICY = SETTINGSEXCHANGE + "/usagePolicy";
        public static final String DATACOLLECTIONENABLED = USAGEPOLICY + "/dataCollectionEnabled";
        public static final String UPLOADDATAAFTERDAYS = USAGEPOLICY + "/uploadDataAfterDays";

        public static final String PASSWORDPOLICY = SETTINGSEXCHANGE + "/passwordPolicy";
        public static final String PASSWORDPOLICYDEFAULTPASSWORDALLOWED = PASSWORDPOLICY + "/passwordPolicyDefaultPasswordAllowed";
        public static final String PASSWORDPOLICYDIGITREQUIRED = PASSWORDPOLICY + "/passwordPolicyDigitRequired";
        public static final String PASSWORDPOLICYENABLED = PASSWORDPOLICY + "/passwordPolicyEnabled";
        public static final String PASSWORDPOLICYEXPIRESINNDAYS = PASSWORDPOLICY + "/passwordPolicyExpiresInNDays";
        public static final String PASSWORDPOLICYFINGERPRINTENABLED = PASSWORDPOLICY + "/passwordPolicyFingerprintEnabled";
        public static final String PASSWORDPOLICYLOCKTIMEOUT = PASSWORDPOLICY + "/passwordPolicyLockTimeout";
        public static final String PASSWORDPOLICYLOWERREQUIRED = PASSWORDPOLICY + "/passwordPolicyLowerRequired";
        public static final String PASSWORDPOLICYMINLENGTH = PASSWORDPOLICY + "/passwordPolicyMinLength";
        public static final String PASSWORDPOLICYMINUNIQUECHARS = PASSWORDPOLICY + "/passwordPolicyMinUniqueChars";
        public static final String PASSWORDPOLICYRETRYLIMIT = PASSWORDPOLICY + "/passwordPolicyRetryLimit";
        public static final String PASSWORDPOLICYSPECIALREQUIRED = PASSWORDPOLICY + "/passwordPolicySpecialRequired";
        public static final String PASSWORDPOLICYUPPERREQUIRED = PASSWORDPOLICY + "/passwordPolicyUpperRequired";

        public static final String NETWORK_POLICY = SETTINGSEXCHANGE + "/NetworkPolicy";
        /**
         * Written out in full, this equals NETWORK_POLICY plus /NetworkPolicyEnabled.
         */
        public static final String NETWORKPOLICY_ENABLED = SETTINGSEXCHANGE + "/NetworkPolicy/NetworkPolicyEnabled";
        /**
         * Each network policy group (offline OData, analytics, client resource, logs) has wifi,
         * mobileNetwork and roaming entries.
         */
        public static final String NETWORK_POLICY_OFFLINE_ODATA = NETWORK_POLICY + "/offlineOData";
        public static final String NETWORK_POLICY_OFFLINE_ODATA_WIFI = NETWORK_POLICY_OFFLINE_ODATA + "/wifi";
        public static final String NETWORK_POLICY_OFFLINE_ODATA_MOBILE = NETWORK_POLICY_OFFLINE_ODATA + "/mobileNetwork";
        public static final String NETWORK_POLICY_OFFLINE_ODATA_ROAMING = NETWORK_POLICY_OFFLINE_ODATA + "/roaming";

        public static final String NETWORK_POLICY_ANALYTICS = NETWORK_POLICY + "/analytics";
        public static final String NETWORK_POLICY_ANALYTICS_WIFI = NETWORK_POLICY_ANALYTICS + "/wifi";
        public static final String NETWORK_POLICY_ANALYTICS_MOBILE = NETWORK_POLICY_ANALYTICS + "/mobileNetwork";
        public static final String NETWORK_POLICY_ANALYTICS_ROAMING = NETWORK_POLICY_ANALYTICS + "/roaming";

        public static final String NETWORK_POLICY_CLIENT_RESOURCE = NETWORK_POLICY + "/clientResource";
        public static final String NETWORK_POLICY_CLIENT_RESOURCE_WIFI = NETWORK_POLICY_CLIENT_RESOURCE + "/wifi";
        public static final String NETWORK_POLICY_CLIENT_RESOURCE_MOBILE = NETWORK_POLICY_CLIENT_RESOURCE + "/mobileNetwork";
        public static final String NETWORK_POLICY_CLIENT_RESOURCE_ROAMING = NETWORK_POLICY_CLIENT_RESOURCE + "/roaming";

        public static final String NETWORK_POLICY_LOGS = NETWORK_POLICY + "/logs";
        public static final String NETWORK_POLICY_LOGS_WIFI = NETWORK_POLICY_LOGS + "/wifi";
        public static final String NETWORK_POLICY_LOGS_MOBILE = NETWORK_POLICY_LOGS + "/mobileNetwork";
        public static final String NETWORK_POLICY_LOGS_ROAMING = NETWORK_POLICY_LOGS + "/roaming";
    }

    /**
     * Non-static so it can call the enclosing instance's update and create. The three fields carry
     * state from doInBackground to onPostExecute, which AsyncTask runs on the main thread after
     * the background step.
     */
    private class SettingStoreTask extends AsyncTask<Object, Void, Response> {
        CallbackListener callbackListener = null;
        /**
         * Holds the error from update or create, or a generic one when neither produced a
         * response.
         */
        private Throwable executionSettingsException = null;
        private Response executionResponse = null;

        @Override
        protected Response doInBackground(Object... params) {
            // The parameter order must match store's executeOnExecutor call; a mismatch fails here
            // with a ClassCastException.
            final SettingTarget targetLocation = (SettingTarget) params[0];
            final String keyPathOptional = (String) params[1];
            final JSONObject valueJson = (JSONObject) params[2];
            callbackListener = (CallbackListener) params[3];
            // update and create run their callbacks synchronously on this background thread, so
            // executionResponse and executionSettingsException are already set when the code below
            // reads them.
            update(targetLocation, keyPathOptional, valueJson, new CallbackUpdateListener() {
                @Override
                public void onSuccess(Response response) {
                    // Only 204 counts as an existing setting being replaced. Any other status,
                    // including other 2xx codes, leads to a POST; for example, a 404 from the PUT
                    // is closed and followed by create, whose response is kept whatever its
                    // status.
                    if (response.code() == 204) {
                        executionResponse = response;
                    } else {
                        // the setting does not exist yet, so create it
                        response.close();
                        create(targetLocation, keyPathOptional, valueJson, new CallbackUpdateListener() {
                            @Override
                            public void onSuccess(Response response) {
                                executionResponse = response;
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                executionSettingsException = throwable;
                            }
                        });
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    executionSettingsException = throwable;
                }
            });
            // A missing response means either the PUT or the POST failed. Any error recorded by
            // the callbacks is kept; this generic one is used only when none was recorded.
            if (executionResponse == null) {
                // Logged on every path without a response, even when a specific error was
                // recorded.
                loggerInstance.error("Failed to reach server");
                if (executionSettingsException == null) {
                    executionSettingsException = new Exception("Failed to reach server");
                }
            }

            // Null on any failure path, which tells onPostExecute to use the recorded exception.
            return executionResponse;
        }

        @Override
        protected void onPostExecute(Response response) {
            // A successful status produces a fixed JSON reply with code 1 in place of the server
            // body. A failing status, such as a 4xx from the POST, becomes an HttpException.
            if (response != null) {
                if (response.isSuccessful()) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code", 1);
                        jsonObject.put("message", "Update operation Successful");
                        callbackListener.onSuccess(jsonObject);
                    } catch (JSONException jsonError) {
                        loggerInstance.error(jsonError.getMessage());
                        callbackListener.onError(new IOException("Failed to construct settings response.", jsonError));
                    }
                } else {
                    loggerInstance.error("Unexpected HTTP response " + response.code() + ".");
                    callbackListener.onError(new HttpException(response));
                }
                // Closed after the callbacks run so the connection is released; this happens for
                // both successful and failing statuses.
                response.close();
            } else {
                // executionSettingsException is never null here, because doInBackground fills in a
                // generic error when no response was kept.
                callbackListener.onError(executionSettingsException);
            }
        }
    }

    /**
     * Static, so it receives the client, request and callback as positional parameters instead of
     * reading the outer instance.
     */
    private static class SettingLoadTask extends AsyncTask<Object, Void, JSONObject> {
        private Exception executionSettingsException = null;
        private CallbackListener callbackListener = null;

        @Override
        protected JSONObject doInBackground(Object... params) {
            JSONObject result = null;
            OkHttpClient targetUrlSession = (OkHttpClient) params[0];
            Request taskRequest = (Request) params[1];
            callbackListener = (CallbackListener) params[2];
            if (taskRequest != null) {
                try {
                    Response response = targetUrlSession.newCall(taskRequest).execute();
                    ResponseBody responseBody = response.body();
                    // Only 200 is accepted; any other status, even another 2xx code such as 204,
                    // is turned into an HttpException.
                    if (response.code() == 200) {
                        if (responseBody != null) {
                            String bodyString = responseBody.string();
                            try {
                                // The body must be a JSON object; a top-level array or plain text
                                // fails parsing and is reported as the JSONException.
                                result = new JSONObject(bodyString);
                            } catch (JSONException jsonE) {
                                executionSettingsException = jsonE;
                                loggerInstance.debug("Failed to get the settings from server", jsonE);
                            }
                        } else {
                            loggerInstance.error("Response contains invalid body");
                            executionSettingsException = new Exception("Response contains invalid body");
                        }
                    } else {
                        // The HttpException is built from the response, and the status is also
                        // logged.
                        executionSettingsException = new HttpException(response);
                        loggerInstance.debug("Failed to get the settings from server with http code [" + Integer.toString(response.code()) + "]");
                    }
                } catch (IOException e) {
                    loggerInstance.error(e.getMessage(), e);
                    // The I/O cause is logged and replaced by a generic message.
                    executionSettingsException = new Exception("Could not reach server");
                }
            } else {
                // A null request happens only for DEVICE on an instance built without a device id,
                // since the application and user URLs are always set.
                loggerInstance.error("Specified target is not specified check your constructor for settings");
                executionSettingsException = new Exception("Specified target is not specified check your constructor for settings");
            }
            // Null whenever an exception was recorded, which selects onError in onPostExecute.
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject downloadResult) {
            if (downloadResult != null) {
                callbackListener.onSuccess(downloadResult);

            } else {
                callbackListener.onError(executionSettingsException);
            }
        }
    }

    /**
     * Runs the DELETE built by delete. It executes whatever request it receives and tells the
     * outcomes apart in onPostExecute.
     */
    private static class SettingModifyTask extends AsyncTask<Object, Void, Response> {
        CallbackListener callbackListener = null;
        private Exception executionSettingsException = null;
        Response response = null;

        @Override
        protected Response doInBackground(Object... params) {
            OkHttpClient targetUrlSession = (OkHttpClient) params[0];
            Request taskRequest = (Request) params[1];
            callbackListener = (CallbackListener) params[2];
            // With a null request no call is made; only the error is recorded.
            if (taskRequest == null) {
                executionSettingsException = new Exception("Specified target is not specified check your constructor for settings");
                return null;
            }

            try {
                response = targetUrlSession.newCall(taskRequest).execute();
                return response;
            } catch (IOException e) {
                // The I/O failure is kept as the cause of the new IOException passed to the
                // callback.
                loggerInstance.error(e.getMessage());
                executionSettingsException = new IOException("Could not reach server.", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Response response) {
            if (response != null) {
                // The method of the sent request picks the success message: DELETE gives Delete
                // operation Successful, and any other method gives the update message.
                String httpOption = response.request().method().toLowerCase(Locale.getDefault());
                JSONObject jsonObject = new JSONObject();
                try {
                    if (response.isSuccessful()) {
                        if (httpOption.equalsIgnoreCase("delete")) {
                            jsonObject.put("code", 1);
                            jsonObject.put("message", "Delete operation Successful");
                        } else {
                            jsonObject.put("code", 1);
                            jsonObject.put("message", "Update operation Successful");
                        }
                        callbackListener.onSuccess(jsonObject);
                    } else {
                        loggerInstance.error("Unexpected HTTP response " + response.code() + ".");
                        callbackListener.onError(new HttpException(response));
                    }
                } catch (JSONException jsonError) {
                    loggerInstance.error(jsonError.getMessage(), jsonError);
                    callbackListener.onError(new IOException("Failed to construct settings response.", jsonError));
                }
                // The response is closed on every non-null path, after the success or error
                // callback.
                response.close();
            } else {
                callbackListener.onError(executionSettingsException);
            }
        }
    }

    /**
     * Location targets for Settings
     */
    public enum SettingTarget {
        /**
         * Working on application settings
         */
        APPLICATION,
        /**
         * Working with applications user settings
         */
        USER,
        /**
         * Working with device settings
         */
        DEVICE
    }

    /**
     * Internal callback that hands back the raw Response so SettingStoreTask can branch on the
     * status code.
     */
    private interface CallbackUpdateListener {
        /**
         * useful to determine if we need to do create, update, delete or do a fetch
         *
         * @param response the response is useful in understanding what mechanism to use after a call.
         *                 We will depend on the response to determine what mechanism to use.
         */
        void onSuccess(Response response);

        /**
         * Reports a missing target URL or an I/O failure; HTTP error statuses arrive through
         * onSuccess instead.
         */
        void onError(Throwable ex);
    }

    /**
     * Settings class to be implemented for success and error callbacks after fetching settings
     */
    public interface CallbackListener {
        /**
         * called after settings are fetched successfully
         *
         * @param settings json in format you expect your client to be
         */
        void onSuccess(JSONObject settings);

        /**
         * Receives the recorded failure: an HttpException for a non-success status, or a generic
         * exception when the server could not be reached or the target had no URL.
         */
        void onError(Throwable error);
    }
}
