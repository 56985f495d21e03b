package com.sap.cloud.mobile.foundation.remotenotification;

import android.app.Application;
import android.content.res.Resources;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sap.cloud.mobile.foundation.R;
import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.cloud.mobile.foundation.common.SDKApplicationState;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.mobileservices.MobileService;
import com.sap.cloud.mobile.foundation.mobileservices.MobileServices;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Define a client side Push service which holds the helper methods to
 * register and unregister the device for push notifications and to report notification status.
 */

public class PushService extends MobileService {

    private static final String TOKEN_REG_FAILURE = "Failed to register device token to CP server";
    private static final String NOT_FB_FAILURE = "Failed to acknowledge notification";
    private static final String TOKEN_REG_SUCCESS = "Device token successfully registered to CP server";
    private static final String NOT_CLIENT_ERROR = "Notification client couldn't be created";
    private static final String NOT_FB_SUCCESS = "Notification is acknowledged to server";

    private static final Logger LOGGER = LoggerFactory.getLogger(PushService.class);

    /**
     * Eager singleton. The private constructor keeps this the only instance, and init forwards to
     * it.
     */
    private static final PushService pushService = new PushService();
    /**
     * Shared by every static method. It stays null until initPush succeeds, and the null checks
     * below rely on that.
     */
    private static RemoteNotificationClient remoteNotificationClient;
    /**
     * Cleared on unregistering and when there is no token or no usable client, and set again only
     * by the registration callbacks. onEvent retries registration while it is false.
     */
    private static boolean isRegisted = false;
    private PushCallbackListener callbackListener;

    private PushService() {
        // Disallow direct instantiation of the singleton
    }

    public static PushService getInstance() {
        return pushService;
    }


    @Override
    public void init(Application application, SettingsParameters settingsParameter) {

        // Get the instance and call initPushService
        getInstance().initPush(application, settingsParameter);
    }

    /**
     * The callback listener must be set first through setPushCallbackListenner. Without it, no
     * client is created, and later calls only log NOT_CLIENT_ERROR.
     */
    private void initPush(Application application, SettingsParameters settingsParameters) {
        if (this.callbackListener == null) {
            LOGGER.error("callback listenner not set");
            return;
        }
        try {
            // If the URL is malformed, the field keeps its previous value, which is null on first
            // use.
            remoteNotificationClient = new RemoteNotificationClient(ClientProvider.get(), settingsParameters);
        } catch (MalformedURLException e) {
            Resources resources = application.getResources();
            LOGGER.error(resources.getString(R.string.push_error));
        }

    }

    /**
     * Revoke the push feature, delete the existing FirebaseMessaging ID, and remove the registration info in the server.
     * @param callback - called when the removal of the registration completes
     */
    static public void unregisterPush(RemoteNotificationClient.CallbackListener callback) {
        // Token deletion runs on its own thread and is not awaited, so the server removal below
        // starts right away.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit( () -> {
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId();
            } catch (IOException e) {
                LOGGER.error("PushService token couldn't be revoked!", e);
            }
        });
        executor.shutdown();
        setIsRegisted(false);
        removeRegistrationFromServer(callback);
    }

    static public void unregisterPushSync(RemoteNotificationClient.CallbackListener callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit( () -> {
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId();
            } catch (IOException e) {
                LOGGER.error("PushService token couldn't be revoked!", e);
            }
        });
        executor.shutdown();
        setIsRegisted(false);
        // The callback runs on the calling thread. Without a client it gets an error, as in
        // removeRegistrationFromServer.
        if (remoteNotificationClient != null) {
            remoteNotificationClient.unregisterDeviceTokenSync(callback);
        } else {
            LOGGER.error(NOT_CLIENT_ERROR);
            callback.onError(new Exception(NOT_CLIENT_ERROR));
        }
    }

    /**
     * Whenever there is a new Firebase token, this method needs to be triggered to update the new token to the CP server
     */
    static public void registerFirebaseTokenToServer() {

        try {
            String fbToken = FirebaseInstanceId.getInstance().getToken();
            // When there is no token, the flag is cleared and nothing is sent.
            if (fbToken != null) {
                sendRegistrationToServer(fbToken);
            } else {
                isRegisted = false;
                LOGGER.error("No FCM token, push feature won't work!");
            }

        } catch (IllegalStateException e) {
            // Logged and swallowed, so the registration flag keeps its previous value.
            LOGGER.error("Google Service plugin is not added: ", e);
        }
    }

    /**
     * Send the Firebase messaging ID to CP server with default notification parameters.
     *
     * @param token unique Firebase messaging ID
     */
    static public void sendRegistrationToServer(String token) {
        // Register device to push
        if (remoteNotificationClient != null && MobileServices.getInstance().isOnboarding() && !isRegistered()) {
            // Defaults: device type "Android", every other field unset and left out of the
            // request.
            RemoteNotificationParameters parameters = new RemoteNotificationParameters();
            remoteNotificationClient.registerDeviceToken(token, parameters,
                    new RemoteNotificationClient.CallbackListener() {
                        @Override
                        public void onSuccess() {
                            LOGGER.info(TOKEN_REG_SUCCESS);
                            // The flag changes only here, asynchronously, after the server
                            // answers.
                            setIsRegisted(true);
                        }

                        @Override
                        public void onError(Throwable error) {
                            LOGGER.error(TOKEN_REG_FAILURE, error);
                            setIsRegisted(false);
                        }
                    });
        } else if (remoteNotificationClient == null) {
            setIsRegisted(false);
            LOGGER.error(NOT_CLIENT_ERROR);
        }
    }

    /**
     * This callback listener will be used to handle the message received from Firebase server.
     * The implementors of the listener should instantiate the Listener and call this method to pass the listener instance.
     * @param pushCallbackListener the listener instance
     */
    static public void setPushCallbackListenner(PushCallbackListener pushCallbackListener) {
        PushService.getInstance().callbackListener = pushCallbackListener;
    }

    public PushCallbackListener getCallbackListener() {
        return this.callbackListener;
    }

    /**
     * Remove the device token from CP server
     * @param callback called when the request completes
     */
    static public void removeRegistrationFromServer(RemoteNotificationClient.CallbackListener callback) {
        if (remoteNotificationClient != null) {
            remoteNotificationClient.unregisterDeviceToken(callback);
        } else {
            LOGGER.error(NOT_CLIENT_ERROR);
            // Without a client the callback still gets an error, so the caller is not left
            // waiting.
            callback.onError(new Exception(NOT_CLIENT_ERROR));
        }
    }

    /**
     * Send feedback for push message
     * @param notificationID unique push message id from CP server
     * @param status push message status
     */
    static public void setPushMessageStatus(String notificationID, NotificationStatus status) {
        if (remoteNotificationClient != null) {
            // The enum name is lowercased with a fixed locale, e.g. RECEIVED becomes "received". A
            // fixed locale keeps the path segment independent of the device language.
            remoteNotificationClient.updateNotificationStatus(notificationID, status.name().toLowerCase(Locale.ENGLISH),
                    new RemoteNotificationClient.CallbackListener() {
                        @Override
                        public void onSuccess() {
                            LOGGER.error(NOT_FB_SUCCESS);
                        }

                        @Override
                        public void onError(Throwable error) {
                            LOGGER.error(NOT_FB_FAILURE, error);
                        }
                    });
        } else {
            LOGGER.error(NOT_CLIENT_ERROR);
        }
    }

    /**
     * Once session is created and registration hasn't been done, (re-)trigger the FCM registration
     *
     * @param type SDK event type
     */
    @Override
    public void onEvent(SDKApplicationState.SDKEventType type) {
        // Each new session retries registration until one succeeds.
        if (type == SDKApplicationState.SDKEventType.SESSION_CREATED) {
            if (!isRegistered()) {
                registerFirebaseTokenToServer();
            }
        }
    }

    public static boolean isRegistered() {
        return isRegisted;
    }

    public static void setIsRegisted(boolean isRegisted) {
        PushService.isRegisted = isRegisted;
    }

    /**
     * Sent lowercased as the last segment of the status URL.
     */
    public enum NotificationStatus {
        RECEIVED, CONSUMED
    }

}
