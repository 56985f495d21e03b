/*
 * Exercises resource bundle downloads against a MockWebServer. One test starts MobileServices with
 * ClientResourceService and raises the SESSION_CREATED state to trigger the default bundle
 * download. The other calls a ClientResources instance directly for a named bundle, the bundle
 * list, a download onto an existing file, and a 404. Callback results land in one shared
 * AtomicReference, which outcome polls through FoundationTests.await and then clears. Because of
 * this, each step must read its outcome before the next call starts.
 */
package com.sap.cloud.mobile.foundation.clientresources;

import static com.sap.cloud.mobile.foundation.FoundationTests.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.cloud.mobile.foundation.FoundationTests;
import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.cloud.mobile.foundation.common.SDKApplicationState;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.mobileservices.MobileServices;
import com.sap.cloud.mobile.foundation.networking.AppHeadersInterceptor;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ClientResourcesTest {
    /**
     * Path every bundle request for application app1 starts with; named-bundle and list requests
     * append to it.
     */
    private static final String BUNDLES = "/mobileservices/application/app1/bundles/v1/runtime/bundle/application/app1";
    private final MockWebServer server = new MockWebServer();
    /**
     * Holds the latest callback value; outcome clears it so consecutive steps in one test don't
     * see each other's results.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // The raw download listener is set through a static method and outlives the test unless it
        // is cleared here.
        ClientResourceService.setRawDownloadListener(null);
    }

    private <T> ClientResources.CallbackListener<T> listener() {
        return new ClientResources.CallbackListener<T>() {
            @Override
            public void onSuccess(T resource) {
                // A null resource is stored as the string done, because outcome waits for a
                // non-null value and would otherwise time out.
                result.set(resource == null ? "done" : resource);
            }

            @Override
            public void onError(Throwable error) {
                result.set(error);
            }
        };
    }

    private Object outcome() throws InterruptedException {
        await(() -> result.get() != null);
        return result.getAndSet(null);
    }

    @Test
    public void clientResourceServiceDownloadsTheDefaultBundleWhenTheFirstSessionIsCreated() throws Exception {
        FoundationTests.allowMobileServicesStart();
        // The path in this URL is dropped: the asserted request path starts at the server root
        // with BUNDLES.
        SettingsParameters parameters = new SettingsParameters(server.url("/ignored/path").toString(), "app1", "dev1", "1.0");
        ClientProvider.set(new OkHttpClient.Builder().addInterceptor(new AppHeadersInterceptor(parameters)).build());
        MobileServices.start(RuntimeEnvironment.getApplication(), ClientProvider.get(), parameters, ClientResourceService.class);
        // Set after start but before the session event, so it receives the bytes of the download
        // that the event triggers.
        ClientResourceService.setRawDownloadListener(result::set);
        server.enqueue(new MockResponse().setBody("bundle"));

        SDKApplicationState.get().setApplicationState(SDKApplicationState.SDKEventType.SESSION_CREATED);

        assertArrayEquals("bundle".getBytes(), (byte[]) outcome());
        // The default bundle is requested at the bare BUNDLES path, with no bundle name or
        // version.
        assertEquals(BUNDLES, server.takeRequest().getPath());
    }

    @Test
    public void namedBundlesListsAndFiles() throws Exception {
        ClientResources resources = new ClientResources(new OkHttpClient(), new SettingsParameters(server.url("/").toString(), "app1", null, null));
        server.enqueue(new MockResponse().setBody("v2"));
        // The trailing slash of web/ does not reach the request path, as the next assertion
        // checks.
        resources.downloadResource("web/", "2.0", listener());
        assertArrayEquals("v2".getBytes(), (byte[]) outcome());
        assertEquals(BUNDLES + "/bundle/web/version/2.0", server.takeRequest().getPath());

        server.enqueue(new MockResponse().setBody("{\"ResourceBundles\":[{\"BundleName\":\"web\",\"BundleVersion\":\"2.0\","
                + "\"BundleExtension\":\"zip\",\"IsDefault\":true}]}"));
        resources.fetchResourceInfo(listener());
        ResourceBundle bundle = ((ResourceBundle[]) outcome())[0];
        assertEquals("web 2.0 zip true", bundle.getBundleName() + " " + bundle.getBundleVersion() + " " + bundle.getBundleExtension() + " " + bundle.isDefault());
        assertEquals(BUNDLES + "/list", server.takeRequest().getPath());

        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bundle.zip");
        server.enqueue(new MockResponse().setBody("new"));
        Files.write(file.toPath(), "old".getBytes());
        // The target file already exists; with false passed, the test expects an error and the
        // file to keep its old bytes.
        resources.downloadResource(file.getPath(), false, listener());
        assertTrue(outcome() instanceof Exception);
        assertEquals("old", new String(Files.readAllBytes(file.toPath())));

        // The reason phrase of the status line becomes the error message, per the assertion below.
        server.enqueue(new MockResponse().setResponseCode(404).setStatus("HTTP/1.1 404 No bundle"));
        resources.downloadResource("web", listener());
        assertEquals("No bundle", ((Exception) outcome()).getMessage());
    }
}
