package com.sap.cloud.mobile.foundation.user;

import android.os.AsyncTask;

import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.common.SettingsProvider;
import com.sap.cloud.mobile.foundation.networking.HttpException;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UserRoles queries the user information and user roles from the server.
 * This information about the user and user roles can be used for enabling or disabling of certain screens and operations of
 * the application.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class UserRoles {

    private static Logger loggerInstance = LoggerFactory.getLogger(UserRoles.class);

    //url and request object
    private String requestURL = null;

    private OkHttpClient urlSession = null;

    public static final String MOBILESERVICES_APPLICATION = "/mobileservices/application/";

    public static final String ROLESERVICE_APPLICATION = "/roleservice/application/";

    /**
     * Creates a UserRoles instance querying the backend described by the given settings.
     *
     * @param httpClient
     *            the client used to send the request.
     * @param parameters
     *            the settings providing the backend URL and the application id.
     */
    public UserRoles(OkHttpClient httpClient, SettingsParameters parameters){
        // Built once at construction, so later settings changes are not picked up. The application
        // id appears twice: for backend B and id A the URL is
        // B/mobileservices/application/A/roleservice/application/A/v2/Me.
        requestURL = parameters.getBackendUrl() + MOBILESERVICES_APPLICATION + parameters.getApplicationId() + ROLESERVICE_APPLICATION + parameters.getApplicationId() + "/v2/Me";

        this.urlSession = httpClient;
    }

    /**
     * Creates a UserRoles instance using the default client and settings.
     */
    public UserRoles(){
        this(ClientProvider.get(), SettingsProvider.get());
    }

    /**
     * Loads the user information asynchronously.
     *
     * @param listener
     *            the callback notified with the result.
     */
    public void load(CallbackListener listener) {
        Request request = new Request.Builder()
                .url(requestURL)
                .get()
                .addHeader("Accept", "Application/json")
                .addHeader("Content-Type", "Application/json")
                .build();

        // THREAD_POOL_EXECUTOR lets loads run in parallel instead of queuing on AsyncTask's serial
        // executor. The argument order must match the casts in doInBackground.
        new UserLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlSession, request, listener);
    }

    private static class UserLoadTask extends AsyncTask<Object, Void, UserInfo> {
        private Exception executionUserRolesException = null;

        private CallbackListener callbackListener = null;

        @Override
        protected UserInfo doInBackground(Object[] params) {
            String responseString = null;
            UserInfo userInfo = null;
            // Params are positional: client, request, listener. Any other order fails with
            // ClassCastException.
            OkHttpClient httpClient = (OkHttpClient) params[0];
            Request httpRequest = (Request) params[1];
            callbackListener = (CallbackListener) params[2];

            try {
                Response httpResponse = httpClient.newCall(httpRequest).execute();

                // Only status 200 counts as success. Every other status, including other 2xx
                // codes, is reported as HttpException.
                if (httpResponse.code() == 200) {
                    try {
                        responseString = httpResponse.body().string();
                        JSONObject jSONObject = new JSONObject(responseString);

                        // id and userName are required. If either is missing, a JSONException is
                        // thrown and the listener's onError is called.
                        String id = jSONObject.getString("id");
                        String userName = jSONObject.getString("userName");

                        String[] roles;
                        // roles is optional. If absent, the user gets an empty array rather than
                        // null.
                        if (jSONObject.has("roles")) {
                            JSONArray jsonArr = jSONObject.getJSONArray("roles");
                            roles = new String[jsonArr.length()];
                            for (int counter = 0; counter < jsonArr.length(); counter++) {
                                roles[counter] = (String) jsonArr.get(counter);
                            }
                        } else {
                            roles = new String[0];
                        }
                        userInfo = new UserInfo(id, userName, roles);
                    } catch (JSONException ex) {
                        loggerInstance.error("Invalid Response from server. " + ex.getMessage());
                        executionUserRolesException = ex;
                    }
                } else {
                    loggerInstance.error("Unexpected HTTP response " + httpResponse.code() + ".");
                    executionUserRolesException = new HttpException(httpResponse);
                    httpResponse.close();
                }
            } catch (IOException ex) {
                loggerInstance.error(ex.getMessage());
                // Network failures are wrapped with the original exception kept as the cause.
                executionUserRolesException = new IOException("Could not reach server.", ex);
            }

            // A null result marks failure. onPostExecute then delivers the recorded exception
            // instead.
            return userInfo;
        }

        @Override
        protected void onPostExecute(UserInfo userInfo) {
            // onPostExecute runs on the main thread, so both callbacks are delivered on the UI
            // thread.
            if(userInfo != null)
                callbackListener.onSuccess(userInfo);
            else
                callbackListener.onError(executionUserRolesException);
        }

    }

    /**
     * Interface definition for a callback to be invoked when the {@link UserRoles } has successfully queried for user roles
     * or the call has failed.
     */
    public interface CallbackListener {

        /**
         * Called when the user information was loaded.
         *
         * @param userInfo
         *            the loaded user information.
         */
        void onSuccess(UserInfo userInfo);

        /**
         * Called when loading the user information failed.
         *
         * @param exp
         *            the cause of the failure.
         */
        void onError(Throwable exp);
    }
}
