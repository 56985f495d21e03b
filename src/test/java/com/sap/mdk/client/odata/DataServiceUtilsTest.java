/*
 * Covers DataServiceUtils' file helpers and its related-media creation. copyExternalStorageFile
 * replaces a same-named file in the target folder, and copyAssetFile reports a missing asset as an
 * IOException with a fixed message prefix. createRelatedMediaAsync runs against a LocalODataServer
 * that answers the navigation POST with a canned OData v2 entity. The test then checks the request
 * that went out and how the local category entity is filled from the answer.
 */
package com.sap.mdk.client.odata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sap.cloud.mobile.odata.ByteStream;
import com.sap.cloud.mobile.odata.DataService;
import com.sap.cloud.mobile.odata.EntityType;
import com.sap.cloud.mobile.odata.EntityValue;
import com.sap.cloud.mobile.odata.LocalODataServer;
import com.sap.cloud.mobile.odata.LongValue;
import com.sap.cloud.mobile.odata.OnlineODataProvider;
import com.sap.cloud.mobile.odata.RequestOptions;
import com.sap.cloud.mobile.odata.StringValue;
import com.sap.cloud.mobile.odata.http.HttpHeaders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class DataServiceUtilsTest {
    @Test
    public void copiesTheDemoDatabaseOverAnOldOne() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File from = Files.createTempDirectory("from").toFile();
        File to = Files.createTempDirectory("to").toFile();
        Files.write(new File(from, "demo.udb").toPath(), "new".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(to, "demo.udb").toPath(), "old data".getBytes(StandardCharsets.UTF_8));
        DataServiceUtils.copyExternalStorageFile(context, from.getPath(), to.getPath(), "demo.udb");
        // The old file held "old data", which is longer than "new", so reading back exactly "new"
        // shows the target was replaced in full rather than overwritten from the start.
        assertEquals("new", new String(Files.readAllBytes(new File(to, "demo.udb").toPath()), StandardCharsets.UTF_8));
        try {
            // No asset "db/missing.udb" exists, so this copy has to throw.
            DataServiceUtils.copyAssetFile(context, "db", to.getPath(), "missing.udb");
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Failed to initialize demo database:"));
        }
    }

    @Test
    public void createsRelatedMediaThroughTheOnlineProvider() throws Exception {
        LocalODataServer server = new LocalODataServer();
        try {
            OnlineODataProvider provider = new OnlineODataProvider("nw", server.url("/nw/"), new OkHttpClient());
            EntityType productType = provider.getMetadata().getEntityType("NW.Product");
            EntityValue product = EntityValue.ofType(productType);
            product.setDataValue(productType.getProperty("ID"), StringValue.of("p1"));
            EntityValue category = EntityValue.ofType(provider.getMetadata().getEntityType("NW.Category"));
            String url = server.url("/nw/Categories(5L)");
            // The canned 201 answer carries media metadata, the CatID "5" and a Location header
            // for the new category, which the client reads back into the entity.
            server.answer("POST /nw/Products('p1')/Category", LocalODataServer.v2(201, "{\"d\":{\"__metadata\":{\"uri\":\"" + url
                + "\",\"media_src\":\"" + url + "/$value\",\"edit_media\":\"" + url + "/$value\",\"content_type\":\"image/png\"},\"CatID\":\"5\"}}")
                .setHeader("Location", url));
            ByteStream content = ByteStream.fromBinary(new byte[] { 9, 8 });
            content.setMediaType("image/png");
            CountDownLatch done = new CountDownLatch(1);
            // One-element array so the failure lambda can record the exception it is handed.
            RuntimeException[] failed = new RuntimeException[1];
            // Posts the category as media under the product's Category navigation property; either
            // handler counts down the latch and ends the wait.
            DataServiceUtils.createRelatedMediaAsync(new DataService(provider), category, content, product, productType.getProperty("Category"),
                done::countDown, e -> { failed[0] = e; done.countDown(); }, HttpHeaders.empty, RequestOptions.none);
            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertNull(failed[0]);
            RecordedRequest post = server.last();
            assertEquals("/nw/Products('p1')/Category", post.getPath());
            assertEquals("image/png", post.getHeader("Content-Type"));
            // The body is exactly the two raw bytes of the stream, sent with the stream's media
            // type.
            assertEquals(2, post.getBodySize());
            // CatID arrives as the string "5" and is read back as the long 5, so the entity was
            // updated from the response.
            assertEquals(5L, LongValue.unwrap(category.getDataValue(category.getEntityType().getProperty("CatID"))));
            assertEquals("image/png", category.getMediaStream().getMediaType());
            assertTrue(category.isCreated());
        } finally {
            server.stop();
        }
    }
}
