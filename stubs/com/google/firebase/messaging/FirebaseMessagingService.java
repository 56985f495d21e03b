// Stand-in for Firebase Cloud Messaging's service (not served): the push service delivers new tokens and messages
// to an app by calling onNewToken and onMessageReceived of its subclass; both do nothing here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
