/*
 * Drives the change operations of OnlineODataProvider against a LocalODataServer. Each test
 * scripts answers with server.answer by method and path and then calls the provider. It then
 * checks the recorded request through server.last, the order of requests through server.calls, and
 * what the provider wrote back into the entity or stream link. A new server and provider are made
 * before each test, and the server is stopped after it, so scripted answers and recorded calls
 * stay within one test. Keys and entity tags pass from step to step: a response fills them in, and
 * the next request sends them in its URL or If-Match header.
 */
package com.sap.cloud.mobile.odata;

import static com.sap.cloud.mobile.odata.LocalODataServer.json;
import static com.sap.cloud.mobile.odata.LocalODataServer.v2;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sap.cloud.mobile.odata.http.HttpHeaders;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Creating, updating and deleting entities, links and streams against a local OData server.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineODataChangesTest {
    private LocalODataServer server;
    private OnlineODataProvider provider;
    /**
     * Looked up in the provider's metadata once the provider exists; the tests build their
     * customers from it.
     */
    private EntityType customerType;

    @Before
    public void start() throws Exception {
        server = new LocalODataServer();
        provider = new OnlineODataProvider("svc", server.url("/svc/"), new OkHttpClient());
        customerType = provider.getMetadata().getEntityType("Demo.Model.Customer");
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    /**
     * Builds a customer with the given ID and Name Ann, then calls rememberOld, so a later edit
     * counts as a change against that state rather than as new data.
     */
    private EntityValue customer(int id) {
        EntityValue customer = EntityValue.ofType(customerType);
        customer.setDataValue(customerType.getProperty("ID"), IntValue.of(id));
        customer.setDataValue(customerType.getProperty("Name"), StringValue.of("Ann"));
        customer.rememberOld();
        return customer;
    }

    /**
     * Takes one entity through create, update and delete; each step relies on the key and tag that
     * the previous response stored in the entity.
     */
    @Test
    public void createsUpdatesAndDeletesEntities() {
        Property name = customerType.getProperty("Name");
        EntityValue ann = EntityValue.ofType(customerType);
        ann.setDataValue(name, StringValue.of("Ann"));
        // The 201 answer supplies the server's ID 7 and the weak tag W/"1" in its body; the
        // asserts below check that both are copied into ann.
        server.answer("POST /svc/Customers", json(201, "{\"@odata.etag\":\"W/\\\"1\\\"\",\"ID\":7,\"Name\":\"Ann\"}")
            .setHeader("Location", server.url("/svc/Customers(7)")));
        provider.createEntity(ann, HttpHeaders.empty, RequestOptions.none);
        // With no options, create asks for the representation back, which is how the ID and tag
        // reach the entity.
        assertEquals("return=representation", server.last().getHeader("Prefer"));
        assertEquals("{\"Name\":\"Ann\"}", server.last().getBody().readUtf8());
        assertEquals(7, IntValue.unwrap(ann.getDataValue(customerType.getProperty("ID"))));
        assertEquals("W/\"1\"", ann.getEntityTag());
        assertTrue(ann.isCreated());

        // Only the changed Name goes into the PATCH body; the 204 has no body, so the new tag
        // W/"2" can come only from the ETag header.
        ann.setDataValue(name, StringValue.of("Anna"));
        server.answer("PATCH /svc/Customers(7)", json(204, "").setHeader("ETag", "W/\"2\""));
        provider.updateEntity(ann, HttpHeaders.empty, RequestOptions.none);
        // The tag learned on create goes out as If-Match, so the server can refuse an update based
        // on a stale copy.
        assertEquals("W/\"1\"", server.last().getHeader("If-Match"));
        assertEquals("{\"Name\":\"Anna\"}", server.last().getBody().readUtf8());
        assertEquals("W/\"2\"", ann.getEntityTag());
        assertTrue(ann.isUpdated());

        server.answer("DELETE /svc/Customers(7)", json(204, ""));
        provider.deleteEntity(ann, HttpHeaders.empty, RequestOptions.none);
        // Delete sends the tag stored from the PATCH reply, not the one from create.
        assertEquals("W/\"2\"", server.last().getHeader("If-Match"));
        assertTrue(ann.isDeleted());
        assertEquals(Arrays.asList("POST /svc/Customers", "PATCH /svc/Customers(7)", "DELETE /svc/Customers(7)"), server.calls());
    }

    /**
     * The HTTP method of an update depends on the update mode, the tunnelled methods and the
     * protocol version; three cases show this, and the final call list confirms them.
     */
    @Test
    public void updatesChooseTheirMethodByVersionModeAndTunnelling() {
        EntityValue ann = customer(1);
        ann.setDataValue(customerType.getProperty("Name"), StringValue.of("Anna"));
        // REPLACE mode sends PUT with the whole entity, so the unchanged ID is in the body too.
        RequestOptions replace = new RequestOptions();
        replace.setUpdateMode(UpdateMode.REPLACE);
        server.answer("PUT /svc/Customers(1)", json(204, ""));
        provider.updateEntity(ann, HttpHeaders.empty, replace);
        assertEquals("{\"ID\":1,\"Name\":\"Anna\"}", server.last().getBody().readUtf8());

        // Once PATCH is tunnelled, the update goes as a POST to the same URL, with the real method
        // in X-HTTP-Method.
        provider.getNetworkOptions().getTunneledMethods().add("PATCH");
        ann.setDataValue(customerType.getProperty("Name"), StringValue.of("Annie"));
        server.answer("POST /svc/Customers(1)", json(204, ""));
        provider.updateEntity(ann, HttpHeaders.empty, RequestOptions.none);
        assertEquals("PATCH", server.last().getHeader("X-HTTP-Method"));

        // A second provider on /nw/ reads the version 2.0 model from the same server; its partial
        // update is sent as a POST with X-HTTP-Method MERGE and DataServiceVersion 2.0.
        OnlineODataProvider nw = new OnlineODataProvider("nw", server.url("/nw/"), new OkHttpClient());
        EntityType productType = nw.getMetadata().getEntityType("NW.Product");
        EntityValue product = EntityValue.ofType(productType);
        product.setDataValue(productType.getProperty("ID"), StringValue.of("p1"));
        product.rememberOld();
        product.setDataValue(productType.getProperty("Price"), DecimalValue.of(new java.math.BigDecimal("2.5")));
        server.answer("POST /nw/Products('p1')", v2(204, ""));
        nw.updateEntity(product, HttpHeaders.empty, RequestOptions.none);
        assertEquals("MERGE", server.last().getHeader("X-HTTP-Method"));
        assertEquals("2.0", server.last().getHeader("DataServiceVersion"));
        assertEquals(Arrays.asList("PUT /svc/Customers(1)", "POST /svc/Customers(1)", "POST /nw/Products('p1')"), server.calls());
    }

    /**
     * With repeatable set, a create carries RequestID and RepeatabilityCreation headers. A second
     * create with the same options object, even for another entity, sends the same two values, so
     * they belong to the options object.
     */
    @Test
    public void repeatableRequestsSendTheSameIdAgain() {
        RequestOptions options = new RequestOptions();
        options.setRepeatable(true);
        // preferNoContent makes Prefer return=minimal, so the 204 carries no entity: ID 3 must be
        // read from the Location URL Customers(3), and the tag e3 from the ETag header.
        options.setPreferNoContent(true);
        server.answer("POST /svc/Customers", json(204, "").setHeader("Location", server.url("/svc/Customers(3)")).setHeader("ETag", "e3"));
        EntityValue first = EntityValue.ofType(customerType);
        provider.createEntity(first, HttpHeaders.empty, options);
        RecordedRequest sent = server.last();
        assertEquals("return=minimal", sent.getHeader("Prefer"));
        // The request id is 32 lowercase hex digits, and the creation time is an HTTP date in GMT.
        assertTrue(sent.getHeader("RequestID").matches("[0-9a-f]{32}"));
        assertTrue(sent.getHeader("RepeatabilityCreation").matches("\\w{3}, \\d\\d \\w{3} \\d{4} \\d\\d:\\d\\d:\\d\\d GMT"));
        assertEquals(3, IntValue.unwrap(first.getDataValue(customerType.getProperty("ID"))));
        assertEquals("e3", first.getEntityTag());
        provider.createEntity(EntityValue.ofType(customerType), HttpHeaders.empty, options);
        assertEquals(sent.getHeader("RequestID"), server.last().getHeader("RequestID"));
        assertEquals(sent.getHeader("RepeatabilityCreation"), server.last().getHeader("RepeatabilityCreation"));
    }

    @Test
    public void maintainsLinksWithRefOrLinksUrls() {
        EntityValue ann = customer(1);
        EntityType orderType = provider.getMetadata().getEntityType("Demo.Model.Order");
        EntityValue order = EntityValue.ofType(orderType);
        // A 32-digit GUID and the int 2 form a composite key, written in 4.0 syntax as the
        // unquoted, hyphenated GUID and Line=2 seen in orderUrl.
        order.setDataValue(orderType.getProperty("OrderID"), GuidValue.parse("0123456789abcdef0123456789abcdef"));
        order.setDataValue(orderType.getProperty("Line"), IntValue.of(2));
        String orderUrl = "Orders(OrderID=01234567-89ab-cdef-0123-456789abcdef,Line=2)";
        server.answer("POST /svc/Customers(1)/Orders/$ref", json(204, ""));
        provider.createLink(ann, customerType.getProperty("Orders"), order, HttpHeaders.empty, RequestOptions.none);
        // createLink posts to the collection's $ref, and the target URL is built under the service
        // root.
        assertEquals("{\"@odata.id\":\"" + server.url("/svc/") + orderUrl + "\"}", server.last().getBody().readUtf8());
        server.answer("PUT /svc/" + orderUrl + "/Customer/$ref", json(204, ""));
        // For the single-valued Customer property, updateLink uses PUT on its $ref.
        provider.updateLink(order, orderType.getProperty("Customer"), ann, HttpHeaders.empty, RequestOptions.none);
        assertEquals("{\"@odata.id\":\"" + server.url("/svc/Customers(1)") + "\"}", server.last().getBody().readUtf8());
        // Removing one member of a collection link names it in a $id query option.
        server.answer("DELETE /svc/Customers(1)/Orders/$ref?$id=" + orderUrl, json(204, ""));
        provider.deleteLink(ann, customerType.getProperty("Orders"), order, HttpHeaders.empty, RequestOptions.none);

        OnlineODataProvider nw = new OnlineODataProvider("nw", server.url("/nw/"), new OkHttpClient());
        EntityType categoryType = nw.getMetadata().getEntityType("NW.Category");
        EntityValue category = EntityValue.ofType(categoryType);
        // The long key 5 is written with an L suffix in the 2.0 URL, giving Categories(5L).
        category.setDataValue(categoryType.getProperty("CatID"), LongValue.of(5));
        EntityValue product = EntityValue.ofType(nw.getMetadata().getEntityType("NW.Product"));
        product.setDataValue(product.getEntityType().getProperty("ID"), StringValue.of("p1"));
        server.answer("POST /nw/Categories(5L)/$links/Products", v2(204, ""));
        nw.createLink(category, categoryType.getProperty("Products"), product, HttpHeaders.empty, RequestOptions.none);
        assertEquals(Arrays.asList("POST /svc/Customers(1)/Orders/$ref", "PUT /svc/" + orderUrl + "/Customer/$ref",
            "DELETE /svc/Customers(1)/Orders/$ref?$id=" + orderUrl, "POST /nw/Categories(5L)/$links/Products"), server.calls());
    }

    /**
     * Covers the named stream Photo. The download stores the response's tag and media type on the
     * StreamLink, the upload and delete send that tag as If-Match, and each of them updates the
     * tag from its own reply.
     */
    @Test
    public void uploadsDownloadsAndDeletesNamedStreams() {
        EntityValue ann = customer(1);
        Property photo = customerType.getProperty("Photo");
        // The canned body is replaced by three raw bytes, served as image/png with tag p1.
        server.answer("GET /svc/Customers(1)/Photo", json(200, "").setHeader("Content-Type", "image/png").setHeader("ETag", "p1")
            .setBody(new okio.Buffer().write(new byte[] { 1, 2, 3 })));
        StreamLink link = new StreamLink(photo);
        ann.setDataValue(photo, link);
        ByteStream download = provider.downloadStream(ann, link, HttpHeaders.empty, RequestOptions.none);
        assertArrayEquals(new byte[] { 1, 2, 3 }, download.readAndClose());
        assertEquals("p1", link.getEntityTag());
        assertEquals("image/png", link.getMediaType());

        server.answer("PUT /svc/Customers(1)/Photo", json(204, "").setHeader("ETag", "p2"));
        ByteStream content = ByteStream.fromBinary(new byte[] { 4, 5 });
        provider.uploadStream(ann, link, content, HttpHeaders.empty, RequestOptions.none);
        assertEquals("p1", server.last().getHeader("If-Match"));
        // The upload's Content-Type reuses the media type the download learned.
        assertEquals("image/png", server.last().getHeader("Content-Type"));
        assertArrayEquals(new byte[] { 4, 5 }, server.last().getBody().readByteArray());
        // The ETag p2 of the 204 reply replaces p1 on the link.
        assertEquals("p2", link.getEntityTag());

        server.answer("DELETE /svc/Customers(1)/Photo", json(204, ""));
        provider.deleteStream(ann, link, HttpHeaders.empty, RequestOptions.none);
        assertEquals("p2", server.last().getHeader("If-Match"));
        assertNull(link.getEntityTag());
    }
}
