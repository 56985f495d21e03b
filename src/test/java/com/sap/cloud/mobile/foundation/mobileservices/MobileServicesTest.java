/*
 * Tests MobileServices.start with RecordingService, a MobileService that records the settings
 * passed to init and each event passed to onEvent in one list. setUp resets MobileServices'
 * started flag and AppLifecycleCallbackHandler's started-minus-stopped count through reflection,
 * so each test begins like a fresh app start. The first test drives an activity and two requests,
 * then checks the exact order of recorded calls. The second expects IllegalArgumentException when
 * the headers interceptor was added as a network interceptor and no settings are given, and
 * expects no call to reach the service.
 */
package com.sap.cloud.mobile.foundation.mobileservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sap.cloud.mobile.foundation.authentication.AppLifecycleCallbackHandler;
import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.cloud.mobile.foundation.common.SDKApplicationState.SDKEventType;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.common.SettingsProvider;
import com.sap.cloud.mobile.foundation.networking.AppHeadersInterceptor;
import com.sap.cloud.mobile.foundation.remotenotification.SessionCreatedCheckinterceptor;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import sap.mdkclient.MDKAndroidActivity;

@RunWith(RobolectricTestRunner.class)
public class MobileServicesTest {
    private final MockWebServer server = new MockWebServer();

    public static class RecordingService extends MobileService {
        /**
         * The single instance start is expected to use; the test reads the recorded calls through
         * getInstance.
         */
        private static final RecordingService instance = new RecordingService();
        /**
         * Settings and event types in arrival order; cleared in setUp because the instance
         * outlives each test.
         */
        final List<Object> calls = new ArrayList<>();

        public static RecordingService getInstance() {
            return instance;
        }

        @Override
        protected void init(Application application, SettingsParameters settingsParameters) {
            calls.add(settingsParameters);
        }

        @Override
        protected void onEvent(SDKEventType eventType) {
            calls.add(eventType);
        }
    }

    @Before
    public void setUp() throws Exception {
        // MobileServices starts once a process and the tracker counts the process's activities; each test is a new
        // start of the app, after other tests' activities.
        Field initialized = MobileServices.class.getDeclaredField("isInitialized");
        // The flag is an AtomicBoolean held by the MobileServices instance; setting it to false
        // allows start to run again in this process.
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(MobileServices.getInstance())).set(false);
        Field started = AppLifecycleCallbackHandler.class.getDeclaredField("startedMinusStopped");
        started.setAccessible(true);
        // A count left over from other tests' activities would skew the foreground and background
        // events this test expects.
        started.setInt(AppLifecycleCallbackHandler.getInstance(), 0);
        RecordingService.getInstance().calls.clear();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void get(Request.Builder request) throws Exception {
        // Requests with a Cookie header are answered 401 and others 200; the test pairs this with
        // isOnboarding going from true to false.
        server.enqueue(new MockResponse().setResponseCode(request.build().header("Cookie") == null ? 200 : 401));
        ClientProvider.get().newCall(request.build()).execute().close();
    }

    @Test
    public void startedServicesFollowSessionsAndTheAppsForegroundState() throws Exception {
        SettingsParameters settings = new SettingsParameters(server.url("/").toString(), "app", "device", "1.0");
        ClientProvider.set(new OkHttpClient.Builder().addInterceptor(new AppHeadersInterceptor(settings)).build());
        // The class is passed twice, yet the expected calls hold the settings only once, so a
        // repeated class is initialized once.
        MobileServices.start(RuntimeEnvironment.getApplication(), ClientProvider.get(), settings, RecordingService.class, RecordingService.class);
        assertSame(settings, SettingsProvider.get());
        // start places SessionCreatedCheckinterceptor first among the shared client's network
        // interceptors.
        assertTrue(ClientProvider.get().networkInterceptors().get(0) instanceof SessionCreatedCheckinterceptor);

        // The app tracks its activities (the script side registers the tracker when the app is created).
        ActivityController<MDKAndroidActivity> activity = Robolectric.buildActivity(MDKAndroidActivity.class).setup();
        // Once created, the activity is the one the tracker reports as current.
        assertSame(activity.get(), AppLifecycleCallbackHandler.getInstance().getActivity());
        // Recreation stops and restarts the activity, and the expected calls below show no
        // background event and no second foreground event from it.
        activity.recreate();
        get(new Request.Builder().url(server.url("/")));
        assertTrue(MobileServices.getInstance().isOnboarding());
        get(new Request.Builder().url(server.url("/")).header("Cookie", "session=1"));
        assertFalse(MobileServices.getInstance().isOnboarding());
        // Stopping the only activity produces ONBACKGROUD, the last expected call.
        activity.pause().stop().destroy();

        // The init settings come first, then foreground, the two session events raised by the
        // requests, and background.
        assertEquals(Arrays.asList(settings, SDKEventType.ONFRONT, SDKEventType.SESSION_CREATED, SDKEventType.SESSION_START,
                SDKEventType.ONBACKGROUD), RecordingService.getInstance().calls);
    }

    @Test
    public void startNeedsTheHeadersInterceptorOnTheSharedClient() {
        ClientProvider.set(new OkHttpClient.Builder().addNetworkInterceptor(new AppHeadersInterceptor("app")).build());
        try {
            MobileServices.start(RuntimeEnvironment.getApplication(), ClientProvider.get(), null, RecordingService.class);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // The failed start reached no service's init.
        assertTrue(RecordingService.getInstance().calls.isEmpty());
    }
}
