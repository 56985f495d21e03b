/*
 * Exercises the push bridge end to end against a MockWebServer. Initialization creates the
 * notification channel, and a token delivered to the messaging service becomes the bridge's token.
 * Registration and unregistration send PUT and DELETE requests keyed by the device's ANDROID_ID,
 * incoming messages reach the event callback, and showNotifications posts a system notification.
 * The steps share the singleton bridge, whose token and callback carry from one step to the next.
 * The promise stores its outcome in settled, and outcome() waits for it and then clears it, so
 * each asynchronous call is checked before the next one starts.
 */
package com.sap.mdk.client.foundation.push;

import static com.sap.cloud.mobile.foundation.FoundationTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;
import com.sap.cloud.mobile.foundation.FoundationTests;
import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.mdk.client.foundation.IPromiseCallback;
import com.sap.mdk.client.foundation.SecureStoreHandler;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import sap.mdkclient.device.AndroidKeyStore;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationBridgeTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Holds the last promise outcome until outcome() takes it; null means nothing has settled yet.
     */
    private final AtomicReference<Object> settled = new AtomicReference<>();
    private final IPromiseCallback promise = new IPromiseCallback() {
        @Override
        public void onResolve(Object result) {
            // A resolve without a value is stored as "resolved", because a stored null would look
            // like no outcome and outcome() would keep waiting.
            settled.set(result == null ? "resolved" : result);
        }

        @Override
        public void onRejected(String result, String errorStringResult, Exception error) {
            // A rejection stores the exception, so a failure ends the wait and shows up as a
            // mismatched assertion.
            settled.set(error);
        }
    };

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // The bridge is a singleton, so the callback set during the test would otherwise survive
        // into later tests.
        PushNotificationBridge.getInstance().updateEventCallback(null);
    }

    private Object outcome() throws InterruptedException {
        await(() -> settled.get() != null);
        // Clearing the value makes the next call wait for a new outcome instead of seeing this one
        // again.
        return settled.getAndSet(null);
    }

    @Test
    public void bridgeRegistersTheStoredTokenForTheDeviceAndForwardsMessages() throws Exception {
        AndroidKeyStore.install();
        FoundationTests.setStatic(SecureStoreHandler.class, "_secureStoreHandlerInstance", null);
        Context context = RuntimeEnvironment.getApplication();
        // The device id becomes the last segment of the register and unregister paths, "android1"
        // here.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "android1");
        ClientProvider.set(new OkHttpClient());
        PushNotificationBridge bridge = PushNotificationBridge.getInstance();
        bridge.initialize(context);
        assertNotNull(context.getSystemService(NotificationManager.class).getNotificationChannel("MDK_Notification"));

        PushNotificationService service = Robolectric.setupService(PushNotificationService.class);
        service.onNewToken("token1");
        assertEquals("token1", bridge.getToken());

        server.enqueue(new MockResponse().setResponseCode(201));
        // Drops the trailing slash so that the path the bridge appends starts with a single slash,
        // giving the "/mobileservices/..." paths asserted below.
        String url = server.url("/").toString().replaceAll("/$", "");
        bridge.registerForPushNotification("app1", url, "appKey1", "phone", promise);
        // Registration resolves with the token that onNewToken stored, not with the server's
        // response.
        assertEquals("token1", outcome());
        RecordedRequest put = server.takeRequest();
        assertEquals("PUT /mobileservices/push/v1/runtime/applications/app1/os/android/devices/android1", put.getMethod() + " " + put.getPath());
        assertEquals("phone", new JSONObject(put.getBody().readUtf8()).getString("formFactor"));

        AtomicReference<Object> event = new AtomicReference<>();
        bridge.updateEventCallback(event::set);
        RemoteMessage message = new RemoteMessage("sender", Collections.singletonMap("alert", "Hi"), null);
        service.onMessageReceived(message);
        assertSame(message, event.get());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        bridge.showNotifications("Title", "Hi", "default", "default", Collections.singletonMap("id", "7"), activity);
        // The posted notification is looked up by the id the bridge posts it under.
        Notification shown = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(6578);
        assertEquals("Title", shown.extras.getString(Notification.EXTRA_TITLE));

        server.enqueue(new MockResponse().setResponseCode(204));
        bridge.unregisterForPushNotification("app1", url, "appKey1", "phone", promise);
        // The 204 unregister resolves without a value, hence the "resolved" marker.
        assertEquals("resolved", outcome());
        assertEquals("DELETE /mobileservices/push/v1/runtime/applications/app1/os/android/devices/android1",
                server.takeRequest().getRequestLine().replace(" HTTP/1.1", ""));
    }
}
