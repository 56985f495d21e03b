package com.sap.cloud.mobile.foundation.remotenotification;

import android.os.AsyncTask;

import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.common.SettingsProvider;
import com.sap.cloud.mobile.foundation.networking.HttpException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RemoteNotificationClient for registering/un the client device to the push service with the parameter provided and updating the status
 */
public class RemoteNotificationClient {

    /**
     * Device URL = backendUrl + URL_PART_1 + appId + URL_PART_2 (or URL_PART_2_4_BAIDU) +
     * deviceId. For backend B, app A and device D this gives
     * B/mobileservices/push/v1/runtime/applications/A/os/android/devices/D.
     */
    private static final String URL_PART_1 = "/mobileservices/push/v1/runtime/applications/";
    private static final String URL_PART_2 = "/os/android/devices/";
    private static final String URL_PART_2_4_BAIDU = "/os/baidu/devices/";
    private static final String FEEDBACK_URL_PART_2 = "/notifications";
    private static final String FEEDBACK_URL_PART_3 = "/status/";
    private static final String USER_LOCALE_KEY = "userLocale";
    private static final String PUSH_TOKEN_KEY = "pushToken";
    private static final String DEVICE_MODELKEY = "deviceModel";
    private static final String PUSH_GROUP_KEY = "pushGroup";
    private static final String FORM_FACTOR_KEY = "formFactor";
    private static final String TIME_ZONE_KEY = "timeZone";
    private static final String LAST_KNOWN_LOCATION_KEY = "lastKnownLocation";
    private static final String LATITUDE_KEY = "latitude";
    private static final String LONGITUDEKEY = "longitude";
    private static final String CAPABILITIES_KEY = "capabilities";
    private static final String CATEGORY_KEY = "category";
    private static final String NAME_KEY = "name";
    private static final String VALUE_KEY = "value";

    private static Logger loggerInstance = LoggerFactory.getLogger(RemoteNotificationClient.class);

    private final OkHttpClient urlHttpClient;
    private final URL destinationUrl;
    private final URL feedbackUrl;

    /**
     * Constructor
     * @param httpClient an http client
     * @param settingsParameter configuration/user settings parameters
     * @throws MalformedURLException throw an exception If a protocol handler for a destination URL is not found or the string can't be parsed as a URL
     */
    public RemoteNotificationClient(OkHttpClient httpClient,
                                    SettingsParameters settingsParameter) throws MalformedURLException {
        // Null arguments fail here. A null device id raises IllegalArgumentException rather than
        // MalformedURLException.
        Objects.requireNonNull(httpClient);
        Objects.requireNonNull(settingsParameter);
        String appId = settingsParameter.getApplicationId();
        String urlPart = "";
        // Only BAIDU changes the path. Every other push service value uses the android segment.
        if (settingsParameter.getPushService() == SettingsParameters.PushService.BAIDU) {
            urlPart = URL_PART_2_4_BAIDU;
        } else {
            urlPart = URL_PART_2;
        }
        String deviceId = settingsParameter.getDeviceId();
        if (deviceId == null) {
            loggerInstance.error("Device in the settingsParameter cannot be null");
            throw new IllegalArgumentException("Device in the settingsParameter cannot be null");
        }
        String dservicesURLString = settingsParameter.getBackendUrl() + URL_PART_1 + appId + urlPart + deviceId;

        // The feedback base has no device part. updateNotificationStatus appends
        // "/id/status/value" to it.
        String feedbackURLString = settingsParameter.getBackendUrl() + URL_PART_1 + appId + FEEDBACK_URL_PART_2;

        urlHttpClient = httpClient;
        // Both URLs are parsed once here. A malformed backend URL makes the constructor throw, so
        // no half-built client exists.
        destinationUrl = new URL(dservicesURLString);
        feedbackUrl = new URL(feedbackURLString);
    }

    /**
     * Default Constructor
     * @throws MalformedURLException throw an exception If a protocol handler for a destination URL is not found or the string can't be parsed as a URL
     */
    public RemoteNotificationClient() throws MalformedURLException {
        this(ClientProvider.get(), SettingsProvider.get());
    }

    /**
     * Helper function for registering the device token identified by the given string for push notifications.
     *
     * @param deviceToken The push token of the device.
     * @param parameters  Optional registration parameters sent with the request; default parameters are used when null.
     * @param callback    A callback function to be called upon request completion.
     */
    public void registerDeviceToken(String deviceToken, RemoteNotificationParameters parameters, final CallbackListener callback) {

        JSONObject jsonObjectDic = null;
        // Null parameters fall back to the defaults of the no-arg constructor.
        if (parameters != null) {
            jsonObjectDic = createParametersDictionary(parameters, deviceToken);
        } else {
            jsonObjectDic = createParametersDictionary(new RemoteNotificationParameters(), deviceToken);
        }

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");


        // Stays null when JSON building failed. RegisterTokenTask then reports "Invalid request
        // body" through the callback instead of throwing here.
        RequestBody body = null;
        if (jsonObjectDic != null) {
            body = RequestBody.create(JSON, jsonObjectDic.toString());
        }

        // Run task to execute the network call and response handling.
        new RegisterTokenTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, urlHttpClient, destinationUrl, body, deviceToken, callback);

    }

    /**
     * Helper function for deregistering the device token identified by the given string for push notifications.
     *
     * @param callback A callback function to be called upon request completion.
     */
    public void unregisterDeviceToken(final CallbackListener callback) {
        // DELETE on the device URL. RemoteNotificationUpdateTask treats a 404 answer as success.
        Request request = new Request.Builder().url(destinationUrl).delete().build();

        // Run task to execute the delete request and handle the response.
        new RemoteNotificationUpdateTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, urlHttpClient, request, callback);
    }

    /**
     * Blocks the calling thread, so it cannot run on the Android main thread. It uses
     * ClientProvider.get() rather than the client given to the constructor. Non-2xx answers,
     * including 404, are reported as errors.
     */
    public void unregisterDeviceTokenSync(final CallbackListener callback) {
        Request request = new Request.Builder().url(destinationUrl).delete().build();
        OkHttpClient okHttpClient = ClientProvider.get();
        Throwable exception = null;
        Response response = null;

        try {
            response = okHttpClient.newCall(request).execute();
        } catch (IOException e) {
            loggerInstance.error(e.getMessage());
            exception = e;
        }

        if (response == null) {
            exception = new Throwable("failed to reach server!");
        }

        // Exactly one of onError or onSuccess is invoked.
        if (exception != null) {
            callback.onError(exception);
        } else {
            if (response.isSuccessful()) {
                callback.onSuccess();
            } else {
                callback.onError(new HttpException(response));
            }
            response.close();
        }

    }

    /**
     * Helper function for updating the status of a push notification on the server.
     *
     * @param notificationId    The ID of the notification.
     * @param notificationStatus The status to be updated.
     * @param callback          A callback function to be called upon request completion.
     */
    public void updateNotificationStatus(String notificationId, String notificationStatus, final CallbackListener callback) {
        StringBuilder url = new StringBuilder();
        // For feedback base F, id 42 and status "received" this builds F/42/status/received.
        url.append(feedbackUrl.toString()).append("/" + notificationId).append(FEEDBACK_URL_PART_3).append(notificationStatus);

        // OkHttp requires a body for PUT, so an empty one is sent.
        RequestBody body = RequestBody.create(null,"");
        Request request = new Request.Builder().url(url.toString()).put(body).build();

        // Run task to execute the network call and response handling.
        new RemoteNotificationUpdateTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, urlHttpClient, request, callback);
    }

    /**
     * Returns null on JSONException, and the caller then sends no body. Null values passed to
     * JSONObject.put drop the key, so unset fields are left out of the JSON.
     */
    private JSONObject createParametersDictionary(RemoteNotificationParameters parameters,
                                                 String pushToken) {

        JSONObject parametersObj = new JSONObject();
        try {
            parametersObj.put(DEVICE_MODELKEY, parameters.getDeviceType());
            parametersObj.put(PUSH_TOKEN_KEY, pushToken);
            parametersObj.put(PUSH_GROUP_KEY, parameters.getPushGroup());
            parametersObj.put(USER_LOCALE_KEY, parameters.getUserLocale());
            parametersObj.put(TIME_ZONE_KEY, parameters.getTimeZone());
            parametersObj.put(FORM_FACTOR_KEY, parameters.getFormFactor());

            if (parameters.getLastKnownLocation() != null) {
                JSONObject locationObj = new JSONObject();
                locationObj.put(LATITUDE_KEY, parameters.getLastKnownLocation().getLatitude());
                locationObj.put(LONGITUDEKEY, parameters.getLastKnownLocation().getLongitude());
                parametersObj.put(LAST_KNOWN_LOCATION_KEY, locationObj);
            }

            JSONArray capabilitiesArray;
            // The capabilities key is left out when the array is null or empty.
            if (parameters.getCapabilities() != null && parameters.getCapabilities().length != 0) {
                capabilitiesArray = new JSONArray();
                for (int i = 0; i < parameters.getCapabilities().length; i++) {
                    JSONObject capability = new JSONObject();
                    capability.put(CATEGORY_KEY, parameters.getCapabilities()[i].getCategory());
                    capability.put(NAME_KEY, parameters.getCapabilities()[i].getName());
                    capability.put(VALUE_KEY, parameters.getCapabilities()[i].getValue());
                    capabilitiesArray.put(capability);
                }
                parametersObj.put(CAPABILITIES_KEY, capabilitiesArray);
            }
        } catch (JSONException e) {
            loggerInstance.error(e.getMessage(), e);
            return null;
        }

        return parametersObj;
    }

    // Async task used to run a network call and handle response for registering devise token for remote notifications.
    private static class RegisterTokenTask extends AsyncTask<Object, Void, Response> {

        //Used to store exceptions occurred and called by onPostExecutions
        private Throwable executionNotificationException = null;
        /**
         * Set in doInBackground and read in onPostExecute. AsyncTask makes the write visible on
         * the main thread.
         */
        CallbackListener callbackListener = null;

        // checked request, and invoke network call, return the response
        @Override
        protected Response doInBackground(Object... objects) {
            // Init objects
            Response response = null;

            // Retrieve all objects passed to executeOnExecutor and cast correct object type
            OkHttpClient urlHttpClient = (OkHttpClient) objects[0];
            // Positions must match the executeOnExecutor call in registerDeviceToken: client, URL,
            // body, token, callback.
            URL destinationUrl = (URL) objects[1];
            RequestBody body = (RequestBody) objects[2];
            String deviceToken = (String) objects[3];
            callbackListener = (CallbackListener) objects[4];

            // The body is checked before the token. In both failure cases no network call is made.
            if (body == null) {
                loggerInstance.error("Invalid request body");
                executionNotificationException = new Exception("Invalid request body");
            } else {
                Request request = new Request.Builder()
                        .url(destinationUrl)
                        .put(body)
                        .header("content-type", "application/json")
                        .build();

                //	The Device Token has to be appended to the http body
                if (deviceToken == null || deviceToken.length() == 0) {
                    // An empty token never reaches the server.
                    executionNotificationException = new Exception("Invalid Message Body");
                } else {
                    try {

                        //Try to execute the request, and return the response
                        Response firstResponse = urlHttpClient.newCall(request).execute();

                        //If the registration doesn't exist yet (404), the request is repeated as POST
                        if (firstResponse != null && firstResponse.code() == 404) {
                            // PUT updates an existing registration. On 404 the same URL, header
                            // and body are sent again as POST to create it.
                            Request revisedRequest = request.newBuilder().post(body).build();
                            firstResponse.close();

                            //Try to execute the request, and return the response
                            response = urlHttpClient.newCall(revisedRequest).execute();

                        } else {
                            // Any other status, including errors, goes straight to onPostExecute.
                            response = firstResponse;
                        }

                    } catch (IOException e) {
                        //Reaches this catch in case of any kind of Exception produced by the Network call
                        loggerInstance.error(e.getMessage());
                        executionNotificationException = e;

                    }
                    //If no HTTP-response comes after the request, this particular error occurs.
                    //Set an exception and return null for the onPost
                    if (response == null) {
                        // Replaces any IOException stored above with this generic message.
                        loggerInstance.error("Request failed without any response");
                        executionNotificationException = new Exception("Request failed without any response");
                    }
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(Response response) {
            // Runs on the main thread, so callbacks from this task arrive there.
            if (response != null) {
                // A 409 conflict still counts as success and is only logged as a warning.
                if (response.isSuccessful() || response.code() == 409) {
                    if (response.code() == 409) {
                        loggerInstance.warn("token conflic" + response.message());
                    }
                    callbackListener.onSuccess();
                } else {
                    callbackListener.onError(new HttpException(response));
                }
            } else {
                // Holds the reason recorded in doInBackground for the missing response.
                callbackListener.onError(executionNotificationException);
            }
        }
    }

    // Async task for handling the response when updating a notification status or deleting the registered device token.
    private static class RemoteNotificationUpdateTask extends AsyncTask<Object, Void, Response> {

        //Storage of possible errors in case of executions str.
        Throwable executionNotificationException = null;
        CallbackListener callbackListener = null;

        // Checked request (update feedback/de-registering the device) and execute it. Return the http response from request, if successful
        @Override
        protected Response doInBackground(Object... objects) {
            //Init objects
            Response response = null;
            // Positions must match the executeOnExecutor calls: client, request, callback.
            OkHttpClient urlHttpConnection = (OkHttpClient) objects[0];
            Request request = (Request) objects[1];
            callbackListener = (CallbackListener) objects[2];

            // checked request, and invoke network call, return the response
            try {
                // Execute request
                response = urlHttpConnection.newCall(request).execute();
            } catch (IOException e) {
                loggerInstance.error("Request failed Check notification parameters");
                executionNotificationException = e;
            }

            if (response == null) {
                //If no HTTP-response comes after the request, this particular error occurs.
                //Set an exception and return null for the onPost
                loggerInstance.error("Failed to reach server");
                executionNotificationException = new Exception("Failed to reach server");
            }

            return response;
        }

        // Logic for handling response and exceptions. The callback has to be invoked
        @Override
        protected void onPostExecute(Response response) {
            if (response != null) {
                if (response.isSuccessful()) {
                    callbackListener.onSuccess();
                } else {
                    // A 404 on DELETE means there is no registration left, so unregistering twice
                    // still succeeds. A 404 on a status PUT stays an error.
                    if (response.request().method().equals("DELETE") && response.code() == 404) {
                        loggerInstance.info("No device registration.");
                        callbackListener.onSuccess();
                    } else {
                        callbackListener.onError(new HttpException(response));
                    }
                }
            } else {
                callbackListener.onError(executionNotificationException);
            }
        }
    }


    /**
     * A callback to handle response.
     */
    public interface CallbackListener {
        /**
         * Being called when response is successful.
         */
        void onSuccess();

        /**
         * Being called when error occurs.
         *
         * @param error a response error when a response finished with exception. It can be a {@link HttpException}.
         */
        void onError(Throwable error);
    }
}
