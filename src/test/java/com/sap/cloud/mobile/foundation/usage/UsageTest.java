/*
 * Robolectric tests of usage recording, upload and consent. Each test starts the mobile-services
 * runtime with the usage service against a local mock server, then records sessions by moving the
 * application state to the front and back. It then uploads, reconfigures the store or changes
 * consent. Upload outcomes arrive on one shared listener that stores either "success" or the error
 * in a single reference, which outcome() waits on and clears. Uploaded multipart bodies are parsed
 * back into a set of event keys, so the tests can check which events reached the server and
 * whether the local store was emptied or kept.
 */
package com.sap.cloud.mobile.foundation.usage;

import static com.sap.cloud.mobile.foundation.FoundationTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.sap.cloud.mobile.foundation.FoundationTests;
import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.cloud.mobile.foundation.common.SDKApplicationState;
import com.sap.cloud.mobile.foundation.common.SDKApplicationState.SDKEventType;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.mobileservices.MobileServices;
import com.sap.cloud.mobile.foundation.networking.AppHeadersInterceptor;
import com.sap.cloud.mobile.foundation.networking.HttpException;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import sap.mdkclient.device.AndroidKeyStore;

@RunWith(RobolectricTestRunner.class)
public class UsageTest {
    /** An application's own usage events. */
    enum Screen { OPENED }

    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * Holds the latest upload outcome: the string "success" or the Throwable passed to onError;
     * null means nothing has arrived yet.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();
    /**
     * Registered in setUp and removed in tearDown, so it sees every upload a test starts; progress
     * reports are ignored.
     */
    private final AppUsageUploader.UploadListener listener = new AppUsageUploader.UploadListener() {
        @Override
        public void onSuccess() {
            result.set("success");
        }

        @Override
        public void onError(Throwable t) {
            result.set(t);
        }

        @Override
        public void onProgress(int percentage) {
        }
    };

    @Before
    public void setUp() throws Exception {
        AndroidKeyStore.install();
        FoundationTests.allowMobileServicesStart();
        // The app's settings have no device id.
        SettingsParameters settings = new SettingsParameters(server.url("/").toString(), "app1", null, "2.0");
        // The same client is registered in ClientProvider and passed to start, and its interceptor
        // takes the app headers from these settings.
        ClientProvider.set(new OkHttpClient.Builder().addInterceptor(new AppHeadersInterceptor(settings)).build());
        MobileServices.start(RuntimeEnvironment.getApplication(), ClientProvider.get(), settings, UsageService.class);
        AppUsageUploader.addUploadListener(listener);
    }

    @After
    public void tearDown() throws Exception {
        // Undoes setUp so the next test starts with no listener, no usage store and no settings
        // left in the static UsageBroker field.
        AppUsageUploader.removeUploadListener(listener);
        UsageBroker.deleteStore(context);
        UsageBroker.settingsParameters = null;
        server.shutdown();
    }

    /**
     * Records one session: the app goes to the front, the given work runs, and the app goes to the
     * background.
     */
    private static void session(Runnable inSession) {
        SDKApplicationState.get().setApplicationState(SDKEventType.ONFRONT);
        inSession.run();
        SDKApplicationState.get().setApplicationState(SDKEventType.ONBACKGROUD);
    }

    /**
     * Waits until the listener has reported, then returns the outcome and resets the reference to
     * null so a later upload can be awaited again.
     */
    private Object outcome() throws InterruptedException {
        await(() -> result.get() != null);
        return result.getAndSet(null);
    }

    /**
     * Checks that the upload part is named after the app version (usage.2.0 for version 2.0) and
     * that appInfo carries app1 and 2.0. It then collects the key of every event in every session;
     * an event without a key adds the empty string, since optString returns that.
     */
    private static Set<String> uploadedEventKeys(RecordedRequest request) throws Exception {
        String body = request.getBody().readUtf8();
        assertTrue(body.contains("name=\"file\"; filename=\"usage.2.0\""));
        // The report is cut from the first '{' to the last '}' of the multipart body, which drops
        // the part headers and the closing boundary.
        JSONObject report = new JSONObject(body.substring(body.indexOf('{'), body.lastIndexOf('}') + 1));
        assertEquals("app1", report.getJSONObject("appInfo").getString("application"));
        assertEquals("2.0", report.getJSONObject("appInfo").getString("appVersion"));
        Set<String> keys = new HashSet<>();
        JSONArray sessions = report.getJSONArray("sessions");
        for (int i = 0; i < sessions.length(); i++) {
            JSONArray events = sessions.getJSONObject(i).getJSONArray("events");
            for (int j = 0; j < events.length(); j++) {
                keys.add(events.getJSONObject(j).optString("key"));
            }
        }
        return keys;
    }

    @Test
    public void usageServiceRecordsSessionsThatAreUploaded() throws Exception {
        // One session holds a user-interaction event from UsageService and an app event reported
        // through a Usage reporter on the default target; that event's key value homeOpened later
        // shows up among the uploaded keys.
        session(() -> {
            UsageService.getInstance().eventBehaviorUserInteraction("ignite", "fiori", "Home", "button");
            new Usage(AppUsage.getStore()).getReporter(AppUsage.getDefaultTargetId())
                    .report(Screen.OPENED, new Date(), new AppUsageInfo().setValue("key", "homeOpened"));
        });
        server.enqueue(new MockResponse().setResponseCode(201));

        UsageBroker.upload(context, true);

        assertEquals("success", outcome());
        RecordedRequest request = server.takeRequest();
        assertEquals("/mobileservices/application/app1/clientusage/v1/runtime/clientusage/application/app1", request.getPath());
        Set<String> keys = uploadedEventKeys(request);
        assertTrue(keys.toString(), keys.containsAll(java.util.Arrays.asList("SessionStart", "OSLifecycle", "DeviceInfo",
                "userInteraction", "homeOpened", "SessionEnd")));
        // A successful upload leaves the store empty.
        assertEquals(0, AppUsage.getStore().getRecordCount());
    }

    @Test
    public void refusedUploadKeepsTheRecords() throws Exception {
        session(() -> { });
        int recorded = AppUsage.getStore().getRecordCount();
        // A 403 makes outcome() return an HttpException, and every record counted before the
        // upload must still be there.
        server.enqueue(new MockResponse().setResponseCode(403));

        UsageBroker.upload(context, true);

        assertEquals(403, ((HttpException) outcome()).code());
        assertEquals(recorded, AppUsage.getStore().getRecordCount());
    }

    @Test
    public void automaticUploadWorksInANewProcess() throws Exception {
        session(() -> { });
        // WorkManager runs the work in a new process: nothing of the old one is left but the app's start.
        Field params = AppUsageUploader.class.getDeclaredField("sAutoUploadParam");
        params.setAccessible(true);
        Field client = params.getType().getDeclaredField("client");
        client.setAccessible(true);
        client.set(params.get(null), null);
        server.enqueue(new MockResponse());
        // The target id under the key TARGET_ID is the worker's only input.
        Data input = new Data.Builder().putString("TARGET_ID", AppUsage.getDefaultTargetId()).build();

        // With Runnable::run as executor the test reads the listener's result right after doWork
        // returns, without awaiting it.
        ListenableWorker.Result done = new AppUsageUploader.UploadWorker(context, new WorkerParameters(UUID.randomUUID(), input,
                Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null)).doWork();

        assertEquals(ListenableWorker.Result.success(), done);
        assertTrue(uploadedEventKeys(server.takeRequest()).contains("SessionStart"));
        assertEquals("success", result.get());
        assertEquals(0, AppUsage.getStore().getRecordCount());
    }

    @Test
    public void sessionsRecordedBeforeTheUsersStoreAreUploaded() throws Exception {
        session(() -> { });
        // The session was recorded before a user store was configured; the upload after configure
        // must still carry its SessionStart.
        UsageBroker.configure(context, UUID.randomUUID(), false);
        server.enqueue(new MockResponse().setResponseCode(201));

        UsageBroker.upload(context, true);

        assertEquals("success", outcome());
        assertTrue(server.takeRequest().getBody().readUtf8().contains("SessionStart"));
    }

    @Test
    public void withdrawnConsentRemovesAndStopsTheAppsRecords() throws Exception {
        UUID app = UUID.randomUUID();
        // Configuring with an app id switches to a store named by that id, and the session below
        // is recorded there.
        UsageBroker.configure(context, app);
        assertEquals(app.toString(), AppUsage.getStore().getStoreName());
        session(() -> { });
        assertTrue(AppUsage.getStore().getRecordCount() > 0);

        // Withdrawing consent empties the store, and the session after it adds nothing.
        UsageBroker.consentForUser(context, app, false);
        session(() -> { });

        assertEquals(0, AppUsage.getStore().getRecordCount());
        assertFalse(UsageBroker.hasConsentForUser(context, app));
    }

    @Test
    public void unattributedStoreIsReopenedWithItsOwnKeyWhateverKeyIsGiven() throws Exception {
        session(() -> { });
        int recorded = AppUsage.getStore().getRecordCount();

        // A null id with a key: the store keeps the AUTO_USAGE_STORE name and still reads all
        // earlier records, so the given key does not decide how it is reopened.
        UsageBroker.configure(context, null, new byte[]{1, 2, 3, 4});

        assertEquals(UsageBroker.AUTO_USAGE_STORE, AppUsage.getStore().getStoreName());
        assertEquals(recorded, AppUsage.getStore().getRecordCount());
    }

    @Test
    public void consentForAnotherAppKeepsTheWithdrawnConsentOfTheAppInUse() throws Exception {
        UUID app = UUID.randomUUID();
        UsageBroker.configure(context, app);
        UsageBroker.consentForUser(context, app, false);

        // Consent given for a different UUID must not restore recording for the configured app.
        UsageBroker.consentForUser(context, UUID.randomUUID(), true);
        session(() -> { });

        assertEquals(0, AppUsage.getStore().getRecordCount());
        assertFalse(UsageBroker.hasConsentForUser(context, app));
    }
}
