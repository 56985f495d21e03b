/*
 * Sets up shared state for the offline tests: a local server with canned OData 2.0 answers under
 * /nw/, a new temporary folder for store files, and helpers that build providers of the store
 * "test" in that folder. The server's dispatch first answers status lookups from the progress
 * field and otherwise falls back to the registered answers; progress is volatile because tests set
 * it on their own thread while the server dispatches on its threads. await turns the
 * callback-style provider operations into blocking calls, and check turns their error into a test
 * failure. Tests must call stop when done.
 */
package com.sap.cloud.mobile.odata.offline;

import static org.junit.Assert.assertTrue;

import com.sap.cloud.mobile.odata.LocalODataServer;
import com.sap.cloud.mobile.odata.core.Action0;
import com.sap.cloud.mobile.odata.core.Action1;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A local OData 2.0 service (the test metadata's Products and Categories under /nw/, the offline
 * server's address answering) and offline providers of stores in a new folder.
 */
final class OfflineFixture {
    final LocalODataServer server;
    final String root;
    /**
     * A new temporary directory for each fixture, so each test starts without an existing store.
     */
    final File folder;
    /**
     * The server's progress of an operation as JSON (with %s for its ID), or null for none.
     */
    volatile String progress;

    OfflineFixture() throws Exception {
        server = new LocalODataServer() {
            @Override
            public synchronized MockResponse dispatch(RecordedRequest request) {
                // find matches the segment anywhere in the path, and group 1 is the ID inside the
                // quotes: "/x/SyncStatusSet('op1')" gives op1, which replaces %s. Paths that don't
                // match, or a null progress, go to the registered answers.
                Matcher status = Pattern.compile("/SyncStatusSet\\('([^']*)'\\)").matcher(request.getPath());
                return progress != null && status.find() ? json(200, String.format(progress, status.group(1))) : super.dispatch(request);
            }
        };
        root = server.url("/nw/");
        folder = Files.createTempDirectory("store").toFile();
        // An empty 200 answer on the auth path, which providers call when they sign in.
        server.answer("GET /MobiLink/ServletAsync", new MockResponse());
        // Product 1 costs 10.5 and carries category 7 inline; product 2 costs 3 and has no
        // category.
        server.answer("GET /nw/Products?$expand=Category", LocalODataServer.v2(200, "{\"d\":{\"results\":["
            + product("1", "10.5", ",\"Category\":" + category("7")) + "," + product("2", "3", ",\"Category\":null") + "]}}"));
        server.answer("GET /nw/Categories", LocalODataServer.v2(200, "{\"d\":{\"results\":[" + category("7") + "]}}"));
        server.answer("GET /nw/Categories(7L)/$value", new MockResponse().setHeader("Content-Type", "text/plain").setBody("photo"));
    }

    /**
     * The etag is W/"id", so product 1's is W/"1". more is appended as is after Created, so it
     * must be empty or start with a comma.
     */
    String product(String id, String price, String more) {
        return "{\"__metadata\":{\"uri\":\"" + root + "Products('" + id + "')\",\"type\":\"NW.Product\",\"etag\":\"W/\\\"" + id + "\\\"\"},"
            + "\"ID\":\"" + id + "\",\"Price\":\"" + price + "\",\"Created\":\"/Date(1577872800000)/\"" + more + "}";
    }

    /**
     * The key is written with an L suffix, as in Categories(7L), and the media link points at that
     * entry's $value.
     */
    String category(String id) {
        return "{\"__metadata\":{\"uri\":\"" + root + "Categories(" + id + "L)\",\"type\":\"NW.Category\",\"media_src\":\"" + root
            + "Categories(" + id + "L)/$value\",\"content_type\":\"text/plain\"},\"CatID\":\"" + id + "\",\"Products\":{\"__deferred\":{}}}";
    }

    OfflineODataParameters parameters(String name) throws Exception {
        OfflineODataParameters parameters = new OfflineODataParameters();
        parameters.setStoreName(name);
        parameters.setStorePath(new URL("file://" + folder.getPath()));
        return parameters;
    }

    /**
     * A provider of the store "test" with the defining queries "products" (Products with their
     * categories) and "categories" (with media).
     */
    OfflineODataProvider provider(OfflineODataDelegate delegate) throws Exception {
        OfflineODataProvider provider = new OfflineODataProvider(new URL(root), parameters("test"), new OkHttpClient(), delegate);
        provider.addDefiningQuery(new OfflineODataDefiningQuery("products", "Products?$expand=Category", false));
        provider.addDefiningQuery(new OfflineODataDefiningQuery("categories", "Categories", true));
        return provider;
    }

    OfflineODataProvider open() throws Exception {
        OfflineODataProvider provider = provider(null);
        check(await(provider::open));
        return provider;
    }

    /**
     * Runs an asynchronous operation: its error, or null when it succeeded.
     */
    static OfflineODataException await(BiConsumer<Action0, Action1<OfflineODataException>> operation) throws InterruptedException {
        // The failure callback stores the error before counting down, so get() after the latch
        // sees it. If neither callback runs within 20 seconds, the assertion fails.
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<OfflineODataException> error = new AtomicReference<>();
        operation.accept(done::countDown, e -> {
            error.set(e);
            done.countDown();
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return error.get();
    }

    static void check(OfflineODataException error) {
        if (error != null) {
            throw new AssertionError(error.getErrorCode() + " " + error.getMessage(), error);
        }
    }

    void stop() throws Exception {
        server.stop();
    }
}
