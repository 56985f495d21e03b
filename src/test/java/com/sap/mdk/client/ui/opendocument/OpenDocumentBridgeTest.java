/*
 * Checks how OpenDocumentBridge opens a document, driving it through its promise callbacks and
 * then reading the intent the activity was asked to start. An https URL is downloaded through the
 * client that ClientProvider holds into the cache's document_cache folder. It is handed to a
 * viewer as a readable content URI and deleted once ActivityHandler passes on the viewer's result.
 * A local file opens and survives that result, while a plain http URL and a missing file are
 * rejected. Each test sets its own client and builds an activity with a viewer registered.
 */
package com.sap.mdk.client.ui.opendocument;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.sap.cloud.mobile.fiori.attachment.FileProviderRoots;
import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.mdk.client.foundation.IPromiseCallback;
import com.sap.mdk.client.ui.fiori.activityHandler.ActivityHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

@RunWith(RobolectricTestRunner.class)
public class OpenDocumentBridgeTest {
    /**
     * Only the https test starts this server; tearDown still shuts it down after every test.
     */
    private final MockWebServer server = new MockWebServer();

    /**
     * Runs FileProviderRoots.forget before every test, so each test starts from the same
     * FileProviderRoots state.
     */
    @Before
    public void freshFileProviderRoots() throws Exception {
        FileProviderRoots.forget();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The outcome of one openDocument: "resolved" or the rejection message. */
    private static String open(OpenDocumentBridge bridge, String uri) throws Exception {
        // The bridge answers through callbacks, maybe on another thread, so a future turns that
        // into a blocking result. If neither callback fires within ten seconds, get throws
        // TimeoutException and the test fails.
        CompletableFuture<String> outcome = new CompletableFuture<>();
        IPromiseCallback promise = new IPromiseCallback() {
            @Override
            public void onResolve(Object result) {
                outcome.complete("resolved");
            }

            @Override
            public void onRejected(String result, String message, Exception error) {
                // A rejection yields its message argument, not the first string, so tests compare
                // against texts like "OpenDocument: Failed to open document".
                outcome.complete(message);
            }
        };
        // The same object serves as both promise arguments; whichever callback fires first
        // completes the future, and a later completion is ignored.
        bridge.openDocument(new JSONObject().put("uri", uri), promise, promise);
        return outcome.get(10, TimeUnit.SECONDS);
    }

    /**
     * Without a package manager entry for a VIEW activity with DEFAULT category and the content
     * scheme, no activity would match the bridge's viewing intent.
     */
    private static AppCompatActivity activityWithPdfViewer() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.ViewActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        return activity;
    }

    @Test
    public void httpsDocumentIsDownloadedShownInAViewerAndDeletedAfterwards() throws Exception {
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("localhost").addSubjectAlternativeName("127.0.0.1").build();
        // The false turns off proxy tunnelling, so the server answers plain https requests
        // directly.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/pdf").setBody("%PDF-1.4 manual"));
        // Port 0 lets the system pick a free port; server.url later supplies it.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        HandshakeCertificates trust = new HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate()).build();
        // This client trusts only the test certificate, so the download succeeds only if the
        // bridge fetches through the client installed here.
        ClientProvider.set(new OkHttpClient.Builder().sslSocketFactory(trust.sslSocketFactory(), trust.trustManager()).build());
        AppCompatActivity activity = activityWithPdfViewer();
        OpenDocumentBridge bridge = new OpenDocumentBridge(activity);

        // The path /docs/manual has no extension, yet the cached name must end in _manual.pdf. The
        // extension therefore comes from the application/pdf Content-Type, with something placed
        // before the last path segment.
        assertEquals("resolved", open(bridge, server.url("/docs/manual").toString()));
        ShadowActivity.IntentForResult viewing = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OpenDocumentBridge.REQUEST_CODE, viewing.requestCode);
        assertEquals(Intent.ACTION_VIEW, viewing.intent.getAction());
        assertTrue((viewing.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri document = viewing.intent.getData();
        assertEquals("sap.mdkclient.fileprovider", document.getAuthority());
        assertTrue(document.getPath().endsWith("_manual.pdf"));
        // The cached copy is found by the URI's last segment under cacheDir/document_cache; its
        // bytes must equal the served body.
        File cached = new File(activity.getCacheDir(), "document_cache/" + document.getLastPathSegment());
        assertArrayEquals("%PDF-1.4 manual".getBytes(), Files.readAllBytes(cached.toPath()));
        // The viewer's result is replayed through ActivityHandler with the bridge's request code.
        // A cancelled result is enough to delete the downloaded copy.
        ActivityHandler.onActivityResult(viewing.requestCode, Activity.RESULT_CANCELED, null, activity);
        assertFalse(cached.exists());
        bridge.clearCache();
    }

    @Test
    public void localFilesOpenAndPlainHttpOrMissingFilesAreRejected() throws Exception {
        // A plain client is enough here because no test in this method reaches a server.
        ClientProvider.set(new OkHttpClient());
        AppCompatActivity activity = activityWithPdfViewer();
        OpenDocumentBridge bridge = new OpenDocumentBridge(activity);
        File local = new File(activity.getFilesDir(), "offline/report.pdf");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), "%PDF".getBytes());

        assertEquals("resolved", open(bridge, local.getPath()));
        assertTrue(shadowOf(activity).getNextStartedActivityForResult().intent.getData().getPath().endsWith("/report.pdf"));
        // Plain http is rejected; only part of the message is matched.
        assertTrue(open(bridge, "http://127.0.0.1/report.pdf").contains("cannot open http urls"));
        // A nonexistent path is rejected with this exact message.
        assertEquals("OpenDocument: Failed to open document", open(bridge, local.getPath() + ".missing"));
        bridge.clearCache();
    }

    @Test
    public void aLocalFileIsKeptWhenItsViewerCloses() throws Exception {
        ClientProvider.set(new OkHttpClient());
        AppCompatActivity activity = activityWithPdfViewer();
        OpenDocumentBridge bridge = new OpenDocumentBridge(activity);
        File local = new File(activity.getFilesDir(), "offline/kept.pdf");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), "%PDF".getBytes());

        assertEquals("resolved", open(bridge, local.getPath()));
        // Sends the result with REQUEST_CODE directly; unlike a downloaded copy, the caller's own
        // file must still exist afterwards.
        ActivityHandler.onActivityResult(OpenDocumentBridge.REQUEST_CODE, Activity.RESULT_CANCELED, null, activity);
        assertTrue(local.exists());
        bridge.clearCache();
    }
}
