/*
 * Each test starts a LocalODataServer, connects an OnlineODataProvider to its /svc/ service and
 * reads the Customer type from the fetched metadata. It then answers POST /svc/$batch with
 * hand-written multipart bodies. The tests check what the provider sent and how it passed the
 * parts of the answer back to the change sets, entities and queries of the batch.
 */
package com.sap.cloud.mobile.odata;

import static com.sap.cloud.mobile.odata.LocalODataServer.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.cloud.mobile.odata.http.HttpHeaders;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;

/**
 * $batch requests: change sets and queries in one multipart POST, and the answers spread back.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineODataBatchTest {
    private LocalODataServer server;
    private OnlineODataProvider provider;
    private EntityType customerType;

    @Before
    public void start() throws Exception {
        server = new LocalODataServer();
        provider = new OnlineODataProvider("svc", server.url("/svc/"), new OkHttpClient());
        // Error logging is off because the second test provokes failing answers.
        provider.getServiceOptions().setLogErrors(false);
        customerType = provider.getMetadata().getEntityType("Demo.Model.Customer");
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    /**
     * Sets the ID and entity tag, remembers that state as the old one, then changes Name. An
     * update thus has a changed property to send, and the tag, when given, shows up as an
     * If-Match.
     */
    private EntityValue customer(int id, String tag) {
        EntityValue customer = EntityValue.ofType(customerType);
        customer.setDataValue(customerType.getProperty("ID"), IntValue.of(id));
        customer.setEntityTag(tag);
        customer.rememberOld();
        customer.setDataValue(customerType.getProperty("Name"), StringValue.of("N" + id));
        return customer;
    }

    /**
     * Multipart bodies need CRLF line ends.
     */
    private static String lines(String... lines) {
        return String.join("\r\n", lines);
    }

    /**
     * Starts from the JSON helper for the status and OData-Version header, then replaces the
     * content type with a multipart one that names the boundary.
     */
    private static MockResponse multipart(String boundary, String body) {
        return json(200, body).setHeader("Content-Type", "multipart/mixed; boundary=" + boundary);
    }

    @Test
    public void sendsChangeSetsAndQueriesInOneRequest() {
        EntityValue created = EntityValue.ofType(customerType);
        created.setDataValue(customerType.getProperty("Name"), StringValue.of("New"));
        ChangeSet changes = new ChangeSet();
        changes.createEntity(created, HttpHeaders.empty, RequestOptions.none);
        EntityValue updated = customer(1, "e1");
        changes.updateEntity(updated, HttpHeaders.empty, RequestOptions.none);
        changes.deleteEntity(customer(2, "e2"), HttpHeaders.empty, RequestOptions.none);
        DataQuery query = new DataQuery().from(provider.getMetadata().getEntitySet("Customers"));
        RequestBatch batch = new RequestBatch();
        batch.addChanges(changes);
        batch.addQuery(query);
        // Change-set boundary c1 is nested inside batch boundary b1. Part 1 answers the create
        // with 201, a Location, ETag e9 and the new entity. Parts 2 and 3 answer the update and
        // the delete with 204. The last outer part answers the query with two customers.
        server.answer("POST /svc/$batch", multipart("b1", lines("--b1", "Content-Type: multipart/mixed; boundary=c1", "",
            "--c1", "Content-Type: application/http", "Content-ID: 1", "", "HTTP/1.1 201 Created", "Content-Type: application/json",
            "Location: " + server.url("/svc/Customers(9)"), "ETag: e9", "", "{\"ID\":9,\"Name\":\"New\"}",
            "--c1", "Content-Type: application/http", "Content-ID: 2", "", "HTTP/1.1 204 No Content", "ETag: e1b", "", "",
            "--c1", "Content-Type: application/http", "Content-ID: 3", "", "HTTP/1.1 204 No Content", "", "", "--c1--",
            "--b1", "Content-Type: application/http", "", "HTTP/1.1 200 OK", "Content-Type: application/json", "",
            "{\"value\":[{\"ID\":1},{\"ID\":9}]}", "--b1--", "")));
        provider.processBatch(batch, HttpHeaders.empty, RequestOptions.none);

        String sent = server.last().getBody().readUtf8();
        // The provider picks its own boundary, starting with B_.
        assertTrue(server.last().getHeader("Content-Type").startsWith("multipart/mixed; boundary=B_"));
        // Requests inside the batch use paths relative to the service root, e.g. Customers(1)
        // rather than a full URL.
        assertTrue(sent, sent.contains("\r\n\r\nPOST Customers HTTP/1.1\r\n") && sent.contains("\r\n\r\nPATCH Customers(1) HTTP/1.1\r\n")
            && sent.contains("\r\n\r\nDELETE Customers(2) HTTP/1.1\r\n") && sent.contains("\r\nGET Customers HTTP/1.1\r\n"));
        // Splitting on If-Match yields one more piece than there are matches. Two matches: the
        // update (tag e1) and the delete (tag e2); the create has no tag.
        assertEquals(2, sent.split("If-Match").length - 1);
        // The created entity takes its key 9 from the 201 body.
        assertEquals(9, IntValue.unwrap(created.getDataValue(customerType.getProperty("ID"))));
        // The entity tags the server answered with replace the old ones.
        assertEquals("e9", created.getEntityTag());
        assertEquals("e1b", updated.getEntityTag());
        assertNull(changes.getError());
        assertEquals(204, changes.getStatus());
        assertEquals(2, batch.getQueryResult(query).getEntityList().length());
    }

    @Test
    public void singleAnswersAndFailuresReachTheirChangeSetsAndQueries() {
        // An update that must be tunnelled where tunnelling is not allowed goes through $batch.
        provider.getNetworkOptions().getTunneledMethods().add("PATCH");
        provider.getNetworkOptions().setAllowTunneling(false);
        // A single 204 part answers the one update sent through the batch.
        server.answer("POST /svc/$batch", multipart("b2", lines("--b2", "Content-Type: application/http", "",
            "HTTP/1.1 204 No Content", "", "", "--b2--", "")));
        EntityValue ann = customer(1, null);
        provider.updateEntity(ann, HttpHeaders.empty, RequestOptions.none);
        assertTrue(server.last().getBody().readUtf8().contains("PATCH Customers(1) HTTP/1.1"));
        // OData 3.0 updates are MERGE in a batch, as they are alone.
        provider.getServiceOptions().setDataVersion(300);
        server.answer("POST /svc/$batch", multipart("b2", lines("--b2", "Content-Type: application/http", "",
            "HTTP/1.1 204 No Content", "", "", "--b2--", "")).setHeader("DataServiceVersion", "3.0"));
        ChangeSet merge = new ChangeSet();
        merge.updateEntity(customer(2, null), HttpHeaders.empty, RequestOptions.none);
        RequestBatch v3 = new RequestBatch();
        v3.addChanges(merge);
        provider.processBatch(v3, HttpHeaders.empty, RequestOptions.none);
        assertTrue(server.last().getBody().readUtf8().contains("MERGE Customers(2) HTTP/1.1"));
        // Restores the version setting for the rest of the test.
        provider.getServiceOptions().setDataVersion(0);

        ChangeSet changes = new ChangeSet();
        changes.updateEntity(customer(3, null), HttpHeaders.empty, RequestOptions.none);
        DataQuery query = new DataQuery().from(provider.getMetadata().getEntitySet("Customers"));
        RequestBatch batch = new RequestBatch();
        batch.addChanges(changes);
        batch.addQuery(query);
        // The first part answers the change set with 412 and an OData error body; the second
        // answers the query with 404. Each failure must land on its own target.
        server.answer("POST /svc/$batch", multipart("b3", lines("--b3", "Content-Type: application/http", "",
            "HTTP/1.1 412 Precondition Failed", "Content-Type: application/json", "", "{\"error\":{\"code\":\"E\",\"message\":\"changed\"}}",
            "--b3", "Content-Type: application/http", "", "HTTP/1.1 404 Not Found", "", "", "--b3--", "")));
        provider.processBatch(batch, HttpHeaders.empty, RequestOptions.none);
        assertEquals(412, changes.getError().getStatus());
        assertEquals("changed", changes.getError().getResponse().getMessage());
        assertEquals(404, batch.getQueryResult(query).getError().getStatus());

        // Replaces the queued answers, so the whole $batch now fails with 500.
        server.answer("POST /svc/$batch", json(500, ""));
        try {
            provider.processBatch(batch, HttpHeaders.empty, RequestOptions.none);
            fail();
        } catch (DataServiceException e) {
            assertEquals(500, e.getStatus());
            // The exception thrown for the batch is also stored as the change set's error.
            assertEquals(e, changes.getError());
        }
    }
}
