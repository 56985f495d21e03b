/*
 * Saves each new Firebase token to the secure store and passes each received message to the push
 * bridge singleton, which hands it on to its registered event callback.
 */
package com.sap.mdk.client.foundation.push;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sap.mdk.client.foundation.SecureStoreHandler;

public class PushNotificationService extends FirebaseMessagingService {
    /**
     * The bridge reads the saved token back under this same key, so both sides must use it.
     */
    public static final String PREFERENCES_KEY = "firebase_token";

    @Override
    public void onNewToken(@NonNull String token) {
        // continue to store token, in this external lib implementation, token will be
        // put into the secure store.
        super.onNewToken(token);

        putToken(getBaseContext(), token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);
        // The bridge drops the message without notice if no event callback has been set.
        PushNotificationBridge.getInstance().onMessage(message);
    }

    public void putToken(Context context, String token) {
        SecureStoreHandler.getInstance(context).putString(PREFERENCES_KEY, token);
    }
}
