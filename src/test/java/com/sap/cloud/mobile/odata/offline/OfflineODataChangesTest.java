/*
 * Tests local writes and their upload against a store that @Before opens fresh from the fixture,
 * holding products 1 (10.5) and 2 (3) and category 7. Each test changes the store through the
 * provider, registers the server's answers for the write requests just before uploading, and uses
 * uploads() to check the order and content of what was sent. Reads go back to the store each time,
 * so assertions see stored values rather than the edited objects.
 */
package com.sap.cloud.mobile.odata.offline;

import static com.sap.cloud.mobile.odata.offline.OfflineFixture.await;
import static com.sap.cloud.mobile.odata.offline.OfflineFixture.check;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;

import com.sap.cloud.mobile.odata.ByteStream;
import com.sap.cloud.mobile.odata.CharStream;
import com.sap.cloud.mobile.odata.ChangeSet;
import com.sap.cloud.mobile.odata.DataMethod;
import com.sap.cloud.mobile.odata.DataQuery;
import com.sap.cloud.mobile.odata.DataServiceException;
import com.sap.cloud.mobile.odata.EntityValueList;
import com.sap.cloud.mobile.odata.ParameterList;
import com.sap.cloud.mobile.odata.RequestBatch;
import com.sap.cloud.mobile.odata.DecimalValue;
import com.sap.cloud.mobile.odata.EntityKey;
import com.sap.cloud.mobile.odata.EntityType;
import com.sap.cloud.mobile.odata.EntityValue;
import com.sap.cloud.mobile.odata.LocalODataServer;
import com.sap.cloud.mobile.odata.Property;
import com.sap.cloud.mobile.odata.ShortValue;
import com.sap.cloud.mobile.odata.StringValue;
import com.sap.cloud.mobile.odata.csdl.CsdlDocument;
import com.sap.cloud.mobile.odata.http.HttpHeaders;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Local writes queued for upload, uploads (by category), failed requests in the error archive,
 * the request queue and undoing changes.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineODataChangesTest {
    private OfflineFixture fixture;
    private OfflineODataProvider provider;
    private CsdlDocument metadata;
    private EntityType product;
    private Property price;

    @Before
    public void start() throws Exception {
        fixture = new OfflineFixture();
        provider = fixture.open();
        metadata = provider.getMetadata();
        product = metadata.getEntityType("NW.Product");
        price = product.getProperty("Price");
    }

    @After
    public void stop() throws Exception {
        provider.close();
        fixture.stop();
    }

    /**
     * Looks up one product by its string ID in the local store; getRequiredEntity expects a row.
     */
    private EntityValue read(String id) {
        return provider.executeQuery(new DataQuery().from(metadata.getEntitySet("Products"))
            .withKey(new EntityKey().with("ID", StringValue.of(id))), null, null).getRequiredEntity();
    }

    private EntityValue newProduct(String id, String cost) {
        EntityValue entity = EntityValue.ofType(product);
        entity.setDataValue(product.getProperty("ID"), StringValue.of(id));
        entity.setDataValue(price, DecimalValue.of(new BigDecimal(cost)));
        return entity;
    }

    /**
     * Keeps only the non-GET calls, in the order the server received them, which are the writes an
     * upload sends.
     */
    private List<String> uploads() {
        List<String> calls = fixture.server.calls();
        calls.removeIf(call -> call.startsWith("GET "));
        return calls;
    }

    @Test
    public void writesLocallyAndUploadsTheQueue() throws Exception {
        EntityValue created = newProduct("3", "1.5");
        created.setDataValue(product.getProperty("Stock"), ShortValue.of((short) 300));
        // The create is applied locally: the entity is flagged created and gets the edit link
        // Products('3') before anything reaches the server.
        provider.createEntity(created, new HttpHeaders(), null);
        assertTrue(created.isCreated());
        assertEquals(ShortValue.of((short) 300), read("3").getDataValue(product.getProperty("Stock")));
        assertEquals("Products('3')", created.getEditLink());
        EntityValue one = read("1");
        one.setDataValue(price, DecimalValue.of(new BigDecimal("12")));
        provider.updateEntity(one, new HttpHeaders(), null);
        provider.deleteEntity(read("2"), new HttpHeaders(), null);
        assertEquals(new BigDecimal("12"), DecimalValue.unwrap(read("1").getDataValue(price)));
        // The create, the update and the delete now wait in the request queue.
        assertFalse(provider.isRequestQueueEmpty());

        // The answers are registered only now, because the writes go out during the upload.
        fixture.server.answer("POST /nw/Products", LocalODataServer.v2(201, "{\"d\":" + fixture.product("3", "1.5", "") + "}"));
        fixture.server.answer("PATCH /nw/Products('1')", LocalODataServer.v2(204, ""));
        fixture.server.answer("DELETE /nw/Products('2')", LocalODataServer.v2(204, ""));
        check(await(provider::upload));
        // Requests go out in the order the changes were made.
        assertEquals(List.of("POST /nw/Products", "PATCH /nw/Products('1')", "DELETE /nw/Products('2')"), uploads());
        // The PATCH is second to last because the DELETE came after it.
        RecordedRequest patch = fixture.server.requests.get(fixture.server.requests.size() - 2);
        // Only the changed Price is sent, as the v2 decimal string "12".
        assertEquals("{\"Price\":\"12\"}", patch.getBody().readUtf8());
        // The If-Match is the etag the server gave product 1 on download.
        assertEquals("W/\"1\"", patch.getHeader("If-Match"));
        assertTrue(provider.isRequestQueueEmpty());
        // After the upload, the entity takes the etag from the server's POST answer, W/"3".
        assertEquals("W/\"3\"", read("3").getEntityTag());
    }

    @Test
    public void keepsTheLaterChangesOfAnEntityCreatedBeforeTheUpload() throws Exception {
        EntityValue created = newProduct("3", "1.5");
        provider.createEntity(created, new HttpHeaders(), null);
        created.setDataValue(price, DecimalValue.of(new BigDecimal("2")));
        provider.updateEntity(created, new HttpHeaders(), null);
        fixture.server.answer("POST /nw/Products", LocalODataServer.v2(201, "{\"d\":" + fixture.product("3", "1.5", "") + "}"));
        fixture.server.answer("PATCH /nw/Products('3')", LocalODataServer.v2(204, ""));
        check(await(provider::upload));
        assertEquals(List.of("POST /nw/Products", "PATCH /nw/Products('3')"), uploads());
        // The POST answer says 1.5, yet the stored price stays at the later local value 2 sent by
        // the PATCH.
        assertEquals(new BigDecimal("2"), DecimalValue.unwrap(read("3").getDataValue(price)));
    }

    @Test
    public void uploadsTheRequestsOfTheGivenCategories() throws Exception {
        OfflineODataRequestOptions first = new OfflineODataRequestOptions();
        first.setUploadCategory(new OfflineODataRequestOptions.UploadCategory("first"));
        // Only this create is tagged with the upload category "first"; the one below has none.
        provider.createEntity(newProduct("3", "1"), new HttpHeaders(), first);
        provider.createEntity(newProduct("4", "2"), new HttpHeaders(), null);
        fixture.server.answer("POST /nw/Products", LocalODataServer.v2(201, "{\"d\":" + fixture.product("3", "1", "") + "}"));
        // Uploading just the "first" category sends the POST for product 3 and leaves product 4's
        // create queued.
        check(await((ok, fail) -> provider.upload(new OfflineODataRequestOptions.UploadCategory[] {first.getUploadCategory()}, ok, fail)));
        assertEquals(List.of("POST /nw/Products"), uploads());
        assertTrue(fixture.server.last().getBody().readUtf8().contains("\"ID\":\"3\""));
        assertFalse(provider.isRequestQueueEmpty());
    }

    @Test
    public void keepsFailedRequestsInTheErrorArchive() throws Exception {
        EntityValue one = read("1");
        one.setDataValue(price, DecimalValue.of(new BigDecimal("-1")));
        provider.updateEntity(one, new HttpHeaders(), null);
        // The server rejects the PATCH with 400 and a v2 error body that carries a code and a
        // message.
        fixture.server.answer("PATCH /nw/Products('1')", LocalODataServer.v2(400,
            "{\"error\":{\"code\":\"NEG\",\"message\":{\"lang\":\"en\",\"value\":\"Price below 0\"}}}"));
        // The upload as a whole still succeeds; the rejected request goes to the error archive and
        // out of the queue.
        check(await(provider::upload));
        List<OfflineODataErrorArchiveEntity> errors = provider.getErrorArchive();
        assertEquals(1, errors.size());
        assertEquals(Integer.valueOf(400), errors.get(0).getHTTPStatusCode());
        assertEquals("NEG", errors.get(0).getCode());
        assertEquals("Price below 0", errors.get(0).getMessage());
        assertEquals("PATCH", errors.get(0).getRequestMethod());
        // The archived URL is relative to the service root.
        assertEquals("Products('1')", errors.get(0).getRequestURL());
        assertEquals("Upload", provider.getEventLog().get(provider.getEventLog().size() - 1).getType());
        assertTrue(provider.isRequestQueueEmpty());
    }

    @Test
    public void undoesAnEntitysPendingChanges() throws Exception {
        EntityValue one = read("1");
        one.setDataValue(price, DecimalValue.of(new BigDecimal("99")));
        provider.updateEntity(one, new HttpHeaders(), null);
        // Undo drops the queued update and restores the downloaded price of 10.5.
        provider.undoPendingChanges(one);
        assertEquals(new BigDecimal("10.5"), DecimalValue.unwrap(read("1").getDataValue(price)));
        assertTrue(provider.isRequestQueueEmpty());
    }

    @Test
    public void createsAndReplacesMediaLocally() throws Exception {
        EntityValue category = EntityValue.ofType(metadata.getEntityType("NW.Category"));
        // Content from a character stream is stored with the media type text/plain;charset=utf-8.
        provider.createMedia(category, CharStream.fromString("first"), new HttpHeaders(), null);
        assertEquals("text/plain;charset=utf-8", category.getMediaStream().getMediaType());
        assertEquals("first", new String(provider.downloadMedia(category, null, null).readAndClose(), StandardCharsets.UTF_8));
        byte[] picture = new byte[5000];
        // A nonzero last byte shows that all 5000 bytes come back.
        picture[4999] = 3;
        ByteStream image = ByteStream.fromBinary(picture);
        image.setMediaType("image/png");
        provider.uploadMedia(category, image, new HttpHeaders(), null);
        ByteStream content = provider.downloadMedia(category, null, null);
        assertEquals("image/png", content.getMediaType());
        assertArrayEquals(picture, content.readAndClose());
        fixture.server.answer("POST /nw/Categories", LocalODataServer.v2(201, "{\"d\":" + fixture.category("8") + "}"));
        // The server's POST answer gives the new entity the key 8, which the media PUT then uses.
        fixture.server.answer("PUT /nw/Categories(8L)/$value", new MockResponse().setResponseCode(204).setHeader("ETag", "m2"));
        check(await(provider::upload));
        // The create goes out as a POST carrying the first content, and the replacement goes out
        // as a PUT of $value with the image's media type.
        assertEquals(List.of("POST /nw/Categories", "PUT /nw/Categories(8L)/$value"), uploads());
        assertEquals("first", fixture.server.requests.get(fixture.server.requests.size() - 2).getBody().readUtf8());
        assertEquals("image/png", fixture.server.last().getHeader("Content-Type"));
    }

    @Test
    public void listsAndParcelsTheQueuedRequests() throws Exception {
        provider.deleteEntity(read("2"), new HttpHeaders(), null);
        DataQuery queue = new DataQuery();
        // The request queue is read through the query path RequestQueue, and list wraps its rows
        // as OfflineODataRequest objects.
        queue.setRequestPath("RequestQueue");
        OfflineODataRequest request = OfflineODataRequest.list(provider.executeQuery(queue, null, null).getEntityList()).get(0);
        assertEquals("DELETE", request.getMethod());
        assertEquals("Products('2')", request.getUrl());
        // A single queued request is addressed by its ID with an L suffix.
        queue.setRequestPath("RequestQueue(" + request.getRequestID() + "L)");
        assertEquals(request.getRequestID(), ((OfflineODataRequest) provider.executeQuery(queue, null, null).getRequiredEntity()).getRequestID());
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(request, 0);
        // The read position must go back to 0 before the request can be read from the parcel.
        parcel.setDataPosition(0);
        OfflineODataRequest copy = parcel.readParcelable(OfflineODataRequest.class.getClassLoader());
        assertEquals(request.getRequestID(), copy.getRequestID());
        assertEquals("Products('2')", copy.getUrl());
    }

    @Test
    public void processesABatchAndUndoesAChangeSetThatFails() throws Exception {
        EntityValue five = newProduct("5", "2");
        ChangeSet good = new ChangeSet();
        good.createEntity(five, new HttpHeaders(), null);
        // The link target is product 1's category 7, read through a query that expands Category.
        good.createLink(five, product.getProperty("Category"), read("1").getEntityType().getProperty("Category").getEntity(
            provider.executeQuery(new DataQuery().from(metadata.getEntitySet("Products")).withKey(new EntityKey().with("ID", StringValue.of("1")))
                .expand(product.getProperty("Category")), null, null).getRequiredEntity()), new HttpHeaders(), null);
        ChangeSet bad = new ChangeSet();
        bad.createEntity(newProduct("6", "1"), new HttpHeaders(), null);
        EntityValue one = read("1");
        one.setDataValue(price, DecimalValue.of(BigDecimal.ZERO));
        HttpHeaders stale = new HttpHeaders();
        // Product 1's stored etag is W/"1", so this stale W/"0" makes the update fail.
        stale.set("If-Match", "W/\"0\"");
        bad.updateEntity(one, stale, null);
        DataQuery all = new DataQuery().from(metadata.getEntitySet("Products")).expand(product.getProperty("Category")).orderBy(product.getProperty("ID"));
        RequestBatch batch = new RequestBatch();
        batch.addChanges(good);
        batch.addChanges(bad);
        batch.addQuery(all);
        // The bad change set fails with 412 and is undone as a whole, so product 6 is not created,
        // while the good change set stays applied.
        provider.processBatch(batch, new HttpHeaders(), null);
        assertEquals("Products('5')", five.getEditLink());
        assertEquals(412, bad.getStatus());
        EntityValueList products = batch.getQueryResult(all).getEntityList();
        // Products 1, 2 and 5 remain; ordered by ID, index 2 is product 5, which is linked to
        // category 7.
        assertEquals(3, products.length());
        assertEquals("Categories(7L)", product.getProperty("Category").getEntity(products.get(2)).getEditLink());
        // Product 1 keeps its price of 10.5 because its update belonged to the undone set.
        assertEquals(new BigDecimal("10.5"), DecimalValue.unwrap(read("1").getDataValue(price)));
    }

    @Test
    public void answersAFunctionImportThatADefiningQueryRan() throws Exception {
        // The function import call, with M marking the decimal 10, is answered with product 2 and
        // runs as a defining query.
        fixture.server.answer("GET /nw/Cheapest?maxPrice=10M", LocalODataServer.v2(200, "{\"d\":" + fixture.product("2", "3", "") + "}"));
        provider.addDefiningQuery(new OfflineODataDefiningQuery("cheapest", "Cheapest?maxPrice=10M", false));
        check(await(provider::download));
        DataMethod cheapest = metadata.getDataMethod("Cheapest");
        // A call with the same parameters as the downloaded one is answered from the store.
        EntityValue result = (EntityValue) provider.executeMethod(cheapest, new ParameterList().with("maxPrice", DecimalValue.of(BigDecimal.TEN)), null, null);
        assertEquals("Products('2')", result.getEditLink());
        try {
            // A maxPrice of 1 was never downloaded, so the call fails with code -10371.
            provider.executeMethod(cheapest, new ParameterList().with("maxPrice", DecimalValue.of(BigDecimal.ONE)), null, null);
            fail();
        } catch (DataServiceException e) {
            assertEquals("-10371", e.getResponse().getCode());
        }
    }
}
