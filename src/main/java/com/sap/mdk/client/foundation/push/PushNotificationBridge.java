package com.sap.mdk.client.foundation.push;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.remotenotification.RemoteNotificationClient;
import com.sap.cloud.mobile.foundation.remotenotification.RemoteNotificationParameters;
import com.sap.mdk.client.foundation.IPromiseCallback;
import com.sap.mdk.client.foundation.SecureStoreHandler;

import java.net.MalformedURLException;
import java.util.Map;

/**
 * Process-wide singleton. It reads the saved token, registers and unregisters with the server,
 * shows notifications and forwards messages to one listener. initialize must run first, because
 * _context stays null until then.
 */
public class PushNotificationBridge implements IEventCallback {
    private static final PushNotificationBridge instance = new PushNotificationBridge();
    private static final String CHANNEL_ID = "MDK_Notification";
    private static final String CHANNEL_NAME = "MDK Notification";
    private static final int NOTIFICATION_ID = 6578;
    private static final int REQUEST_CODE = 1;
    private Context _context = null;
    private IEventCallback _eventCallback = null;

    private PushNotificationBridge() {
    }

    public static PushNotificationBridge getInstance() {
        return instance;
    }

    /**
     * get token from the secure store, do not support from memory.
     *
     * @return string of FCM token or null
     */
    public String getToken() {
        // Reads only the secure store. Returns null until PushNotificationService has stored a
        // token under this key.
        return SecureStoreHandler.getInstance(_context).getString(PushNotificationService.PREFERENCES_KEY);
    }

    /**
     * register to push notification service. two step registration.
     *
     * @param appId  app id of client endpoint
     * @param appUrl m2m server endpoint
     * @param appKey App Client Key
     * @param formFactor form factor of the device
     * @param callback callback.onRejected will be called with a string message if this interface is called when there's no token saved
     *                 or if registration fails;
     *                 callback.onResolve will be called with the token if registration to foundation server succeed;
     */
    public void registerForPushNotification(String appId, String appUrl, String appKey, String formFactor,
                                            final IPromiseCallback callback) {
        final String token = getToken();
        // Without a stored token the server call is never made and the caller is rejected.
        if (token != null) {
            // 1. register with firebase messaging service
            // taken care of by firebase messaging service.

            // 2. register with foundation service
            try {
                // A malformed appUrl makes this throw MalformedURLException, which is reported
                // through the same callback instead of escaping.
                sendPushTokenToServer(token, formFactor, new SettingsParameters(appUrl, appId, deviceId(), "", appKey), callback);
            } catch (MalformedURLException e) {
                callback.onRejected(null, e.getMessage(), e);
            }
        } else {
            callback.onRejected(null, "invalid token", new Exception("invalid token"));
        }
    }

    /**
     * remove registration from foundation server
     *
     * @param appId  app id of client endpoint
     * @param appUrl m2m server endpoint
     * @param appKey App Client Key
     * @param formFactor form factor of the device
     * @param callback callback.onRejected will be called if failed or callback.onResolve will be called if succeed.
     */
    public void unregisterForPushNotification(String appId, String appUrl, String appKey, String formFactor,
                                              final IPromiseCallback callback) {
        // Clears every notification of this app before the server call, so they are gone even if
        // unregistration then fails.
        NotificationManagerCompat.from(_context).cancelAll();
        try {
            unregisterPush(formFactor, new SettingsParameters(appUrl, appId, deviceId(), "", appKey), callback);
        } catch (MalformedURLException e) {
            callback.onRejected(null, e.getMessage(), e);
        }
    }

    /**
     * The device id the client registers with the mobile services (as in its client and settings).
     */
    private String deviceId() {
        return Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Must be called before any other method, since they all dereference _context. The channel is
     * created here so notifications have a channel to post to on API 26 and above.
     */
    public void initialize(Context context) {
        _context = context;
        createNotificationChannel();
    }

    /**
     * Holds only one listener. A new call replaces the previous one, and null stops forwarding.
     */
    public void updateEventCallback(IEventCallback callback) {
        _eventCallback = callback;
    }

    @Override
    public void onMessage(Object object) {
        // Messages that arrive while no listener is set are dropped.
        if (_eventCallback != null) {
            _eventCallback.onMessage(object);
        }
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26. Creating an existing channel again does
        // not change its importance, so repeated initialize calls are harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = _context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Every call posts under the same NOTIFICATION_ID and REQUEST_CODE. A new notification
     * therefore replaces the shown one, and FLAG_UPDATE_CURRENT replaces the pending intent's
     * extras with the latest ones.
     */
    public void showNotifications(String title, String alert, String icon, String sound, Map<String, String> extras,
                           Activity mainActivity) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(_context, PushNotificationBridge.CHANNEL_ID)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setContentText(alert)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true);
        Intent intent = new Intent(_context, mainActivity.getClass());
        // If mainActivity's class is already in the task, the activities above it are closed
        // instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (title != null) {
            builder.setContentTitle(title);
        }

        // A null or "default" icon falls back to the app icon. Any other value must name a
        // drawable; getIdentifier returns 0 when none matches.
        if (icon != null && !"default".equals(icon)) {
            builder.setSmallIcon(_context.getResources().getIdentifier(icon, "drawable", _context.getPackageName()));
        } else {
            builder.setSmallIcon(_context.getApplicationInfo().icon);
        }

        // A non-default sound must name a file in res/raw. Otherwise the DEFAULT_ALL sound is
        // kept.
        if (sound != null && !"default".equals(sound)) {
            builder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                _context.getPackageName() + "/raw/" + sound));
        }
        if (extras != null) {
            for (String key : extras.keySet()) {
                intent.putExtra(key, extras.get(key));
            }
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(_context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT
            | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager =
            (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    private void sendPushTokenToServer(String token, String formFactor, SettingsParameters settingsParameters, IPromiseCallback callback) throws MalformedURLException {
        // A new client is built per call on the shared OkHttp client from ClientProvider.
        RemoteNotificationClient registratonClient = new RemoteNotificationClient(ClientProvider.get(), settingsParameters);

        registratonClient.registerDeviceToken(token, new RemoteNotificationParameters.Builder().
            deviceType("Android").formFactor(formFactor).build(), new RemoteNotificationClient.CallbackListener() {
            @Override
            public void onSuccess() {
                // Resolves with the same token that was sent.
                callback.onResolve(token);
            }

            @Override
            public void onError(@NonNull Throwable t) {
                callback.onRejected(null, t.getMessage(), new Exception(t));
            }
        });
    }

    private void unregisterPush(String formFactor, SettingsParameters settingsParameters, final IPromiseCallback callback) throws MalformedURLException {
        RemoteNotificationParameters parameters = new RemoteNotificationParameters.Builder().
            deviceType("Android").formFactor(formFactor).build();
        RemoteNotificationClient registratonClient = new RemoteNotificationClient(ClientProvider.get(), settingsParameters);

        registratonClient.unregisterDeviceToken(new RemoteNotificationClient.CallbackListener() {
            @Override
            public void onSuccess() {
                // Unregistration resolves with null; there is no value to return.
                callback.onResolve(null);
            }

            @Override
            public void onError(@NonNull Throwable t) {
                callback.onRejected(null, t.getMessage(), new Exception(t));
            }
        });
    }
}
