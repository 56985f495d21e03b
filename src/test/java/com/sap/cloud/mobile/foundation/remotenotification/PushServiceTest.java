/*
 * Drives PushService through a Mobile Services start, device registration on session creation,
 * message receipt and unregistration, against a MockWebServer. PushService keeps static state,
 * namely the callback listener, the registered flag and the notification client. tearDown resets
 * the first two so tests do not leak into one another. Asynchronous steps are awaited by polling
 * with FoundationTests.await.
 */
package com.sap.cloud.mobile.foundation.remotenotification;

import static com.sap.cloud.mobile.foundation.FoundationTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.sap.cloud.mobile.foundation.FoundationTests;
import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.cloud.mobile.foundation.common.SDKApplicationState;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.mobileservices.MobileServices;
import com.sap.cloud.mobile.foundation.networking.AppHeadersInterceptor;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    /**
     * Device resource path for app1 and dev1, matching the settings built in the first test.
     */
    private static final String DEVICE = "/mobileservices/push/v1/runtime/applications/app1/os/android/devices/dev1";
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        PushService.setPushCallbackListenner(null);
        PushService.setIsRegisted(false);
    }

    @Test
    public void deviceIsRegisteredWithTheFirstSessionAndReceivesMessages() throws Exception {
        FoundationTests.allowMobileServicesStart();
        // The trailing slash is stripped from the server URL; every recorded path is expected to
        // begin with /mobileservices.
        SettingsParameters settings = new SettingsParameters(server.url("/").toString().replaceAll("/$", ""), "app1", "dev1", "1.0");
        ClientProvider.set(new OkHttpClient.Builder().addInterceptor(new AppHeadersInterceptor(settings)).build());
        AtomicReference<PushRemoteMessage> received = new AtomicReference<>();
        // The listener keeps the last delivered message so the test can check it after the service
        // call returns.
        PushService.setPushCallbackListenner((context, message) -> received.set(message));
        MobileServices.start(RuntimeEnvironment.getApplication(), ClientProvider.get(), settings, PushService.class);
        // Not registered yet: the PUT finds no registration and the device is added with a POST. A device that is
        // no longer registered counts as unregistered.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Any non-POST request to the device path gets 404, and everything else gets 201.
                // So the registering PUT fails and the POST succeeds, and the later DELETE also
                // gets 404.
                return new MockResponse().setResponseCode(request.getPath().equals(DEVICE) && !request.getMethod().equals("POST") ? 404 : 201);
            }
        });

        // Reporting a created session is what starts registration; the test waits for the flag
        // below rather than for a callback.
        SDKApplicationState.get().setApplicationState(SDKApplicationState.SDKEventType.SESSION_CREATED);

        await(PushService::isRegistered);
        RecordedRequest put = server.takeRequest();
        assertEquals("PUT " + DEVICE, put.getMethod() + " " + put.getPath());
        // The PUT body's pushToken must be the Firebase token of this instance.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), new JSONObject(put.getBody().readUtf8()).getString("pushToken"));
        RecordedRequest post = server.takeRequest();
        assertEquals("POST " + DEVICE, post.getMethod() + " " + post.getPath());
        // A registered device stays registered when asked again, so the next session does not register it anew.
        PushService.sendRegistrationToServer(FirebaseInstanceId.getInstance().getToken());
        assertTrue(PushService.isRegistered());

        // The push service delivers a message; its receipt is acknowledged.
        Robolectric.setupService(SAPFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("mobileservices.notificationId", "42"), null));
        // The notification ID comes from the message's "mobileservices.notificationId" data entry.
        assertEquals("42", received.get().getNotificationID());

        // Holds either "removed" or the error, so the wait below ends on success or failure alike.
        AtomicReference<Object> removed = new AtomicReference<>();
        PushService.unregisterPush(new RemoteNotificationClient.CallbackListener() {
            @Override
            public void onSuccess() {
                removed.set("removed");
            }

            @Override
            public void onError(Throwable error) {
                removed.set(error);
            }
        });
        // The dispatcher answers the DELETE with 404, yet onSuccess runs, because a device that is
        // gone counts as unregistered.
        await(() -> removed.get() != null);
        assertEquals("removed", removed.get());
        // (The POST's success itself reports a created session, which may register the device once more.)
        List<String> later = new ArrayList<>();
        // Drains requests until none arrives within a second. Their order is not fixed, so the
        // checks below use contains rather than positions.
        for (RecordedRequest request; (request = server.takeRequest(1, TimeUnit.SECONDS)) != null; ) {
            later.add(request.getMethod() + " " + request.getPath());
        }
        // The receipt of notification 42 is acknowledged with a PUT to its status/received
        // resource.
        assertTrue(later.toString(), later.contains("PUT /mobileservices/push/v1/runtime/applications/app1/notifications/42/status/received"));
        assertTrue(later.toString(), later.contains("DELETE " + DEVICE));
    }

    @Test
    public void anUnregisteredDeviceIsNoLongerRegistered() {
        // No server is set up here; the flag is already cleared when unregisterPush returns,
        // whatever the callback later reports.
        PushService.setIsRegisted(true);
        PushService.unregisterPush(new RemoteNotificationClient.CallbackListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Throwable error) {
            }
        });
        assertFalse(PushService.isRegistered());
    }

    @Test
    public void unregisteringWithoutAClientReportsAnError() throws Exception {
        // The static client is set to null by reflection. The synchronous variant then reports the
        // error to onError before returning, so no wait is needed.
        FoundationTests.setStatic(PushService.class, "remoteNotificationClient", null);
        AtomicReference<Throwable> failed = new AtomicReference<>();
        PushService.unregisterPushSync(new RemoteNotificationClient.CallbackListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Throwable error) {
                failed.set(error);
            }
        });
        assertEquals("Notification client couldn't be created", failed.get().getMessage());
    }
}
