/*
 * Tests Logging's log files. It covers uploading the current log and removing it on success,
 * keeping it after a 500, deleting numbered segments, and the automatic upload that LogService
 * sets up and Logging.UploadWorker performs. A shared UploadListener writes success or the error
 * into an AtomicReference, which outcome polls and then clears. setUp removes any rolling file
 * appender left attached to the root logger and installs a DEBUG configuration before each test
 * calls initialize. tearDown removes the listener, clears the configuration and sets the root
 * level back to ERROR.
 */
package com.sap.cloud.mobile.foundation.logging;

import static com.sap.cloud.mobile.foundation.FoundationTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import ch.qos.logback.classic.Level;
import ch.qos.logback.core.Appender;

import com.sap.cloud.mobile.foundation.FoundationTests;
import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.mobileservices.MobileServices;
import com.sap.cloud.mobile.foundation.networking.AppHeadersInterceptor;
import com.sap.cloud.mobile.foundation.networking.HttpException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    private final AtomicReference<Object> result = new AtomicReference<>();
    /**
     * Added in setUp and removed in tearDown; onProgress does nothing because the tests check only
     * the final outcome.
     */
    private final Logging.UploadListener listener = new Logging.UploadListener() {
        @Override
        public void onSuccess() {
            result.set("success");
        }

        @Override
        public void onError(Throwable throwable) {
            result.set(throwable);
        }

        @Override
        public void onProgress(int progress) {
        }
    };
    private SettingsParameters settings;

    @Before
    public void setUp() {
        // The log files of an earlier test's app are gone with it.
        Appender<?> appender = Logging.getRootLogger().getAppender(Logging.SAP_ROLLING_FILE_APPENDER_NAME);
        // Only the appender registered under the rolling file name is stopped and detached; any
        // other root appenders stay.
        if (appender != null) {
            appender.stop();
            Logging.getRootLogger().detachAppender(appender.getName());
        }
        // DEBUG lets the WARN, ERROR and INFO lines that the tests write all reach the log file.
        Logging.setConfigurationBuilder(new Logging.ConfigurationBuilder().initialLevel(Level.DEBUG).build());
        Logging.addUploadListener(listener);
        settings = new SettingsParameters(server.url("/").toString(), "app1", "dev1", "1.0");
    }

    @After
    public void tearDown() throws Exception {
        Logging.removeUploadListener(listener);
        Logging.setConfigurationBuilder(null);
        // Sets the root logger back to ERROR so later tests don't inherit the DEBUG level.
        Logging.getRootLogger().setLevel(Level.ERROR);
        server.shutdown();
    }

    private Object outcome() throws InterruptedException {
        await(() -> result.get() != null);
        return result.getAndSet(null);
    }

    @Test
    public void logIsUploadedAndDeleted() throws Exception {
        Logging.initialize(context);
        LoggerFactory.getLogger("com.example.Sync").warn("Disk #1 full");
        // A 201 answer must yield success on the listener and leave no pending log.
        server.enqueue(new MockResponse().setResponseCode(201));

        Logging.upload(new OkHttpClient(), settings, Logging.UploadType.DEFAULT);

        assertEquals("success", outcome());
        RecordedRequest request = server.takeRequest();
        assertEquals("/mobileservices/application/app1/clientlogs/v1/runtime/log/application/app1", request.getPath());
        String body = request.getBody().readUtf8();
        // The log is sent as a multipart part named file, with upload.log as its file name.
        assertTrue(body.contains("name=\"file\"; filename=\"upload.log\""));
        assertTrue(body.matches("(?s).*#WARN##com\\.example\\.Sync#[^#]*#Disk \\\\u00231 full#\n.*"));
        // Besides the test's own line, the upload holds an INFO record with device details under
        // the foundation logger name.
        assertTrue(body.contains("#INFO##com.sap.cloud.mobile.foundation##Device["));
        assertFalse(Logging.hasPendingLog());
    }

    @Test
    public void failedUploadKeepsTheLog() throws Exception {
        Logging.initialize(context);
        LoggerFactory.getLogger("x").error("lost");
        server.enqueue(new MockResponse().setResponseCode(500));

        // With LAST and a 500 answer, the listener gets an HttpException carrying the code, and
        // the log stays pending.
        Logging.upload(new OkHttpClient(), settings, Logging.UploadType.LAST);

        assertEquals(500, ((HttpException) outcome()).code());
        assertTrue(Logging.hasPendingLog());
    }

    @Test
    public void deleteAllLogFilesDeletesTwoDigitSegments() throws Exception {
        // A count of twelve files allows two-digit segment numbers, such as 10 in the log.10.log
        // file created below.
        Logging.initialize(context, new Logging.ConfigurationBuilder().logFileCount(12).build());
        File segment = new File(context.getFilesDir(), "log.10.log");
        assertTrue(segment.createNewFile());

        // deleteAllLogFiles must also match a segment whose index has two digits.
        assertTrue(Logging.deleteAllLogFiles());
        assertFalse(segment.exists());
    }

    @Test
    public void logServiceUploadsWhenTheFirstSessionIsCreatedEvenInANewProcess() throws Exception {
        FoundationTests.allowMobileServicesStart();
        // LogService's instance from getInstance keeps isUploaded between tests, so the flag is
        // set back to false through reflection.
        Field uploaded = LogService.class.getDeclaredField("isUploaded");
        uploaded.setAccessible(true);
        uploaded.setBoolean(LogService.getInstance(), false);
        // WorkManager as the app's merged manifest starts it, without running work: the worker runs below.
        WorkManager.initialize(context, new Configuration.Builder().setExecutor(command -> { }).setTaskExecutor(command -> { }).build());
        try {
            ClientProvider.set(new OkHttpClient.Builder().addInterceptor(new AppHeadersInterceptor(settings)).build());
            MobileServices.start(RuntimeEnvironment.getApplication(), ClientProvider.get(), settings, LogService.class);
            LoggerFactory.getLogger("x").info("started");
            server.enqueue(new MockResponse());
            // A request through the shared client, which now carries the interceptors that start
            // added, leads to the session event; after it, the auto-upload file must hold the
            // logged line.
            ClientProvider.get().newCall(new Request.Builder().url(server.url("/data")).build()).execute().close();
            server.takeRequest();
            File file = new File(context.getFilesDir(), "auto-upload0.log");
            assertTrue(file.length() > 0);

            // WorkManager runs the work in a new process: nothing of the old one is left but the app's start.
            Field params = Logging.class.getDeclaredField("sAutoUploadParams");
            params.setAccessible(true);
            Field client = params.getType().getDeclaredField("client");
            client.setAccessible(true);
            // Sets the client field of the static auto-upload parameters to null; the worker must
            // still upload, per the assertions below.
            client.set(params.get(null), null);
            server.enqueue(new MockResponse());
            // The worker's only input is the path of the log file, under LOG_FILE_PATH.
            Data input = new Data.Builder().putString("LOG_FILE_PATH", file.getPath()).build();
            // The parameters are built by hand with an inline executor, so doWork runs on the test
            // thread and returns its result directly.
            ListenableWorker.Result result = new Logging.UploadWorker(context, new WorkerParameters(UUID.randomUUID(), input,
                    Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null)).doWork();

            assertEquals(ListenableWorker.Result.success(), result);
            String body = server.takeRequest().getBody().readUtf8();
            assertTrue(body.contains("filename=\"auto-upload0.log\""));
            assertTrue(body.contains("#INFO##x#"));
            // A successful upload deletes the auto-upload file.
            assertFalse(file.exists());
        } finally {
            // Clears the WorkManager instance that initialize set, so a later test can initialize
            // WorkManager again.
            WorkManagerImpl.setDelegate(null);
        }
    }
}
