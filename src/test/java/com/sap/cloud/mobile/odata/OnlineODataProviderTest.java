/*
 * Tests OnlineODataProvider end to end against a LocalODataServer. The ground covered is opening
 * the service through a given client, the CSRF token ping and its retry, queries with paging,
 * counts and keys, and lazily read streams. It also covers function and action calls, the mapping
 * of failed responses to DataServiceException, session settings, redirects and the metadata cache.
 * Each test scripts answers with server.answer by method and path; several answers for one path
 * are used in the order given. A new server is started before each test and stopped after it, and
 * provider() builds a fresh provider on the /svc/ root.
 */
package com.sap.cloud.mobile.odata;

import static com.sap.cloud.mobile.odata.LocalODataServer.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.cloud.mobile.odata.http.HttpHandler;
import com.sap.cloud.mobile.odata.http.HttpHeaders;
import com.sap.cloud.mobile.odata.http.HttpRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Opening a service, the token ping, queries, streams, functions, errors and session settings,
 * against a local OData server.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineODataProviderTest {
    /**
     * Two customers as a JSON collection; one test compares its length with a byte metric, which
     * holds because the text is plain ASCII.
     */
    private static final String TWO = "{\"value\":[{\"ID\":1,\"Name\":\"Ann\"},{\"ID\":2,\"Name\":\"Bob\"}]}";

    private LocalODataServer server;

    @Before
    public void start() throws Exception {
        server = new LocalODataServer();
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    private OnlineODataProvider provider() {
        return new OnlineODataProvider("svc", server.url("/svc/"), new OkHttpClient());
    }

    /**
     * Takes the Customers set from the given provider's metadata, so the query belongs to that
     * provider's model.
     */
    private static DataQuery customers(OnlineODataProvider provider) {
        return new DataQuery().from(provider.getMetadata().getEntitySet("Customers"));
    }

    /**
     * An empty service name is taken from the root's last segment, and the root, given without a
     * trailing slash, gets one.
     */
    @Test
    public void opensServiceThroughTheGivenClient() {
        // The interceptor stamps X-App on every request, so finding it on all recorded requests
        // shows the provider used this client throughout.
        OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("X-App", "demo").build())).build();
        OnlineODataProvider provider = new OnlineODataProvider("", server.url("/svc").replaceAll("/$", ""), client);
        assertEquals("svc", provider.getServiceName());
        assertEquals(server.url("/svc/"), provider.getServiceRoot());
        server.answer("GET /svc/Customers", json(200, TWO));
        EntityValueList list = provider.executeQuery(customers(provider), HttpHeaders.empty, RequestOptions.none).getEntityList();
        assertEquals(2, list.length());
        assertEquals("Bob", list.get(1).getDataValue(list.get(1).getEntityType().getProperty("Name")).toString());
        // The metadata's version code 400 goes with the OData-Version 4.0 header checked below.
        assertEquals(400, provider.getMetadata().getVersionCode());
        for (RecordedRequest request : server.requests) {
            assertEquals("demo", request.getHeader("X-App"));
        }
        assertEquals("4.0", server.last().getHeader("OData-Version"));
    }

    @Test
    public void pingFetchesTokenFallsBackToGetAndFindsSessionRedirect() {
        OnlineODataProvider provider = provider();
        provider.loadMetadata(HttpHeaders.empty, RequestOptions.none);
        server.answer("HEAD /svc/", new MockResponse().setResponseCode(405));
        server.answer("GET /svc/", json(200, "{\"@odata.context\":\"" + server.url("/svc/(S(x1))/$metadata") + "\",\"value\":[]}")
            .setHeader("X-CSRF-Token", "t2"));
        provider.acquireToken();
        // The header map is read here in lower case, so it matches names regardless of case.
        assertEquals("t2", provider.getHttpHeaders().get("x-csrf-token"));
        assertEquals("GET", provider.getServiceOptions().getPingMethod());
        // The ping asks for a token by sending X-CSRF-Token: Fetch.
        assertEquals("Fetch", server.last().getHeader("X-CSRF-Token"));
        server.answer("GET /svc/(S(x1))/Customers", json(200, TWO));
        provider.executeQuery(customers(provider), HttpHeaders.empty, RequestOptions.none);
        assertEquals("t2", server.last().getHeader("X-CSRF-Token"));
        // Metadata loading fetches $metadata and then Common.xml before the two pings.
        assertEquals(Arrays.asList("GET /svc/$metadata", "GET /svc/Common.xml", "HEAD /svc/", "GET /svc/", "GET /svc/(S(x1))/Customers"),
            paths(server.requests));
    }

    /**
     * A 403 whose X-CSRF-Token is Required means the token is no longer accepted, so the provider
     * pings once more and resends the request. If the fresh token is also refused, the create
     * fails with an error instead of retrying again.
     */
    @Test
    public void tokenRequiredAgainIsFetchedOnceAndTheRequestResent() {
        OnlineODataProvider provider = provider();
        // Answers are used in order: t1 for the first ping, t2 for the ping after the 403.
        server.answer("HEAD /svc/", new MockResponse().setHeader("X-CSRF-Token", "t1"), new MockResponse().setHeader("X-CSRF-Token", "t2"));
        server.answer("POST /svc/Customers", new MockResponse().setResponseCode(403).setHeader("X-CSRF-Token", "Required"),
            json(201, "{\"ID\":5,\"Name\":\"Eve\"}").setHeader("Location", server.url("/svc/Customers(5)")));
        EntityValue customer = EntityValue.ofType(provider.getMetadata().getEntityType("Demo.Model.Customer"));
        customer.setDataValue(customer.getEntityType().getProperty("Name"), StringValue.of("Eve"));
        provider.createEntity(customer, HttpHeaders.empty, RequestOptions.none);
        List<RecordedRequest> posts = new ArrayList<>();
        for (RecordedRequest request : server.requests) {
            if (request.getMethod().equals("POST")) {
                posts.add(request);
            }
        }
        assertEquals(2, posts.size());
        assertEquals("t1", posts.get(0).getHeader("X-CSRF-Token"));
        assertEquals("t2", posts.get(1).getHeader("X-CSRF-Token"));
        // Both POSTs carry the same body and the retry keeps its JSON Content-Type, so the request
        // is rebuilt in full for the resend.
        assertEquals(posts.get(0).getBody().readUtf8(), posts.get(1).getBody().readUtf8());
        assertEquals("application/json", posts.get(1).getHeader("Content-Type"));

        // Now the ping itself returns Required, and the POST is refused again.
        server.answer("HEAD /svc/", new MockResponse().setHeader("X-CSRF-Token", "Required"));
        server.answer("POST /svc/Customers", new MockResponse().setResponseCode(403).setHeader("X-CSRF-Token", "Required"));
        try {
            provider.createEntity(EntityValue.ofType(customer.getEntityType()), HttpHeaders.empty, RequestOptions.none);
            fail();
        } catch (DataServiceException e) {
            assertEquals("Failed to fetch a valid CSRF token.", e.getMessage());
        }
    }

    /**
     * Next links are followed and the pages merged into one list unless the query is paged; a
     * paged query asks for a page size through Prefer and hands the next link back.
     */
    @Test
    public void queriesFollowNextLinksUnlessPagedAndReadCountsAndKeys() {
        OnlineODataProvider provider = provider();
        server.answer("GET /svc/Customers", json(200, "{\"value\":[{\"ID\":1}],\"@odata.nextLink\":\"Customers?$skiptoken=1\"}"));
        server.answer("GET /svc/Customers?$skiptoken=1", json(200, "{\"value\":[{\"ID\":2}]}"));
        EntityValueList all = provider.executeQuery(customers(provider), HttpHeaders.empty, RequestOptions.none).getEntityList();
        assertEquals(2, all.length());
        assertNull(all.getNextLink());
        // Following one next link adds 1 to the metric, one fewer than the two page requests.
        assertEquals(2, provider.getMetadata().getEntitySet("Customers").getMetrics().getOnlineFollowedNextCount().getTotal() + 1);

        EntityValueList page = provider.executeQuery(customers(provider).page(1), HttpHeaders.empty, RequestOptions.none).getEntityList();
        assertEquals(1, page.length());
        assertEquals("Customers?$skiptoken=1", page.getNextLink());
        assertEquals("odata.maxpagesize=1", server.last().getHeader("Prefer"));

        // The count body starts with a byte order mark, which must be skipped to read 42.
        server.answer("GET /svc/Customers/$count", new MockResponse().setHeader("OData-Version", "4.0").setBody("\ufeff42"));
        DataValue count = provider.executeQuery(customers(provider).count(), HttpHeaders.empty, RequestOptions.none).getResult();
        assertEquals(42L, LongValue.unwrap(count));

        server.answer("GET /svc/Customers(2)", json(200, "{\"ID\":2,\"Name\":\"Bob\"}"));
        // A key on the query addresses Customers(2) and returns the single entity.
        EntityValue bob = provider.executeQuery(customers(provider).withKey(new EntityKey().with("ID", IntValue.of(2))),
            HttpHeaders.empty, RequestOptions.none).getRequiredEntity();
        assertEquals("Bob", bob.getDataValue(bob.getEntityType().getProperty("Name")).toString());
        assertEquals(Arrays.asList("GET /svc/Customers", "GET /svc/Customers?$skiptoken=1", "GET /svc/Customers",
            "GET /svc/Customers/$count", "GET /svc/Customers(2)"), server.calls());
    }

    /**
     * A custom handler logs each request it closes. This shows that responses are read lazily and
     * that a request is closed by closing the stream, not by reading to its end.
     */
    @Test
    public void streamsReadTheResponseLazilyAndCloseTheRequest() {
        List<HttpRequest> closed = new ArrayList<>();
        HttpHandler handler = new HttpHandler() {
            public int getType() { return 1; }
            public boolean hasCookieHandling() { return false; }
            public void send(HttpRequest request) { request.send(); }
            public void close(HttpRequest request) { closed.add(request); request.close(); }
        };
        OnlineODataProvider provider = new OnlineODataProvider("svc", server.url("/svc/"), handler);
        provider.getNetworkOptions().setStreamDownloads(true);
        server.answer("GET /svc/Customers", json(200, TWO));
        EntityStream stream = provider.entityStream(customers(provider));
        // Counting from this baseline leaves out closes made before the stream was opened.
        int before = closed.size();
        assertTrue(stream.next());
        assertTrue(stream.next());
        assertEquals("Bob", stream.getEntity().getDataValue(stream.getEntity().getEntityType().getProperty("Name")).toString());
        assertFalse(stream.next());
        // Reading past the last entity has not closed the request.
        assertEquals(before, closed.size());
        stream.close();
        assertEquals(before + 1, closed.size());

        EntitySet customers = provider.getMetadata().getEntitySet("Customers");
        long bytesBefore = customers.getMetrics().getOnlineQueryResultBytes().getTotal();
        // A stream() query yields a DeltaStream. Closing it after one entity still closes its
        // request, and the result-byte metric grows by the whole body, TWO.length().
        DeltaStream delta = (DeltaStream) provider.executeQuery(customers(provider).stream(), HttpHeaders.empty, RequestOptions.none).getResult();
        assertTrue(delta.next());
        delta.close();
        assertEquals(before + 2, closed.size());
        assertEquals(bytesBefore + TWO.length(), customers.getMetrics().getOnlineQueryResultBytes().getTotal());

        EntityValue ann = EntityValue.ofType(customers.getEntityType());
        ann.setDataValue(customers.getEntityType().getProperty("ID"), IntValue.of(1));
        StreamLink link = new StreamLink(customers.getEntityType().getProperty("Photo"));
        ann.setDataValue(link.getStreamProperty(), link);
        server.answer("GET /svc/Customers(1)/Photo", json(200, "png"));
        ByteStream photo = provider.downloadStream(ann, link, HttpHeaders.empty, RequestOptions.none);
        // The open ByteStream keeps its request open until the photo is closed.
        assertEquals(before + 2, closed.size());
        photo.close();
        assertEquals(before + 3, closed.size());
    }

    /**
     * Functions go out as GET, with parameters in the path and without a CSRF token; a bound
     * action is a POST on the bound entity's URL and carries a token.
     */
    @Test
    public void callsFunctionsAndBoundActions() {
        OnlineODataProvider provider = provider();
        server.answer("GET /svc/TopCustomers(count=2)", json(200, TWO));
        DataValue top = provider.executeMethod(provider.getMetadata().getDataMethod("TopCustomers"),
            new ParameterList().with("count", IntValue.of(2)), HttpHeaders.empty, RequestOptions.none);
        assertEquals(2, ((EntityValueList) top).length());
        assertNull(server.last().getHeader("X-CSRF-Token"));

        EntityValue customer = ((EntityValueList) top).get(0);
        server.answer("POST /svc/Customers(1)/Demo.Model.Reset", json(204, ""));
        assertNull(provider.executeMethod(provider.getMetadata().getDataMethod("Demo.Model.Reset"),
            new ParameterList().with("customer", customer), HttpHeaders.empty, RequestOptions.none));
        assertEquals("t1", server.last().getHeader("X-CSRF-Token"));
        // The bound customer goes into the URL, so the action's body is an empty JSON object.
        assertEquals("{}", server.last().getBody().readUtf8());
    }

    /**
     * A 204 that declares gzip encoding but has no body still counts as success, and the action
     * returns null.
     */
    @Test
    public void anEmptyGzipBodyIsNoResponseError() {
        OnlineODataProvider provider = provider();
        server.answer("GET /svc/Customers", json(200, TWO));
        EntityValue customer = provider.executeQuery(customers(provider), HttpHeaders.empty, RequestOptions.none).getEntityList().get(0);
        server.answer("POST /svc/Customers(1)/Demo.Model.Reset", json(204, "").setHeader("Content-Encoding", "gzip"));
        assertNull(provider.executeMethod(provider.getMetadata().getDataMethod("Demo.Model.Reset"),
            new ParameterList().with("customer", customer), HttpHeaders.empty, RequestOptions.none));
    }

    /**
     * Returns the DataServiceException thrown by the call. If the call completes, an
     * AssertionError fails the test, and other exceptions pass through.
     */
    private static DataServiceException error(Runnable call) {
        try {
            call.run();
        } catch (DataServiceException e) {
            return e;
        }
        throw new AssertionError("no error");
    }

    /**
     * Covers three error body shapes: a 4.0 JSON error object, an XML error whose language comes
     * from Content-Language, and a JSON object with Message, whose other members become the inner
     * details.
     */
    @Test
    public void failedResponsesBecomeErrorsWithTheServersDetails() {
        OnlineODataProvider provider = provider();
        // Turns off error logging for these expected failures.
        provider.getServiceOptions().setLogErrors(false);
        server.answer("GET /svc/Customers(9)", json(404, "{\"error\":{\"code\":\"NF\",\"message\":{\"lang\":\"de\",\"value\":\"Nicht da\"},"
            + "\"target\":\"ID\",\"details\":[{\"code\":\"D1\",\"message\":\"first\"}],\"innererror\":{\"trace\":\"x\"}}}")
            .setStatus("HTTP/1.1 404 Not Found"));
        DataServiceException e = error(() -> provider.executeQuery(customers(provider).withKey(new EntityKey().with("ID", IntValue.of(9))),
            HttpHeaders.empty, RequestOptions.none));
        assertEquals(404, e.getStatus());
        // The message holds the status, reason phrase, method and URL, then the body from the next
        // line.
        assertTrue(e.getMessage(), e.getMessage().startsWith("Error 404 (Not Found); GET " + server.url("/svc/Customers(9)") + "\n{"));
        ErrorResponse response = e.getResponse();
        // The message text and language come from the nested message object and the first detail's
        // code from details, while innererror is kept as JSON text.
        assertEquals(Arrays.asList("NF", "Nicht da", "de", "ID", "D1", "{\"trace\":\"x\"}"), Arrays.asList(response.getCode(),
            response.getMessage(), response.getLanguage(), response.getTarget(), response.getDetails().get(0).getCode(), response.getInnerDetails()));

        // The status line has no reason phrase, so the provider supplies Bad Request for 400 in
        // the message.
        server.answer("GET /svc/Customers", new MockResponse().setStatus("HTTP/1.1 400").setHeader("Content-Language", "en")
            .setBody("<?xml version=\"1.0\"?><error><code>C</code><message>Bad filter</message></error>"));
        e = error(() -> provider.executeQuery(customers(provider), HttpHeaders.empty, RequestOptions.none));
        assertTrue(e.getMessage(), e.getMessage().startsWith("Error 400 (Bad Request); GET "));
        assertEquals(Arrays.asList("C", "Bad filter", "en"), Arrays.asList(e.getResponse().getCode(), e.getResponse().getMessage(),
            e.getResponse().getLanguage()));

        server.answer("GET /svc/Customers", json(500, "{\"Message\":\"Oops\",\"Code\":\"c1\"}"));
        e = error(() -> provider.executeQuery(customers(provider), HttpHeaders.empty, RequestOptions.none));
        assertEquals("Oops", e.getResponse().getMessage());
        // Code, the member besides Message, stays as JSON text in the inner details.
        assertEquals("{\"Code\":\"c1\"}", e.getResponse().getInnerDetails());
    }

    /**
     * Settings on the provider go with each request: a session header, a hand-set cookie plus one
     * received through Set-Cookie, and basic credentials from login.
     */
    @Test
    public void sessionHeadersCookiesAndCredentialsGoWithEveryRequest() {
        OnlineODataProvider provider = provider();
        provider.getHttpHeaders().set("X-Tenant", "t7");
        provider.getHttpCookies().set("pref", "a");
        provider.login("ann", "secret");
        server.answer("GET /svc/Customers", json(200, TWO).addHeader("Set-Cookie", "sid=abc; Path=/; HttpOnly"));
        provider.executeQuery(customers(provider), HttpHeaders.empty, RequestOptions.none);
        provider.executeQuery(customers(provider), HttpHeaders.empty, RequestOptions.none);
        RecordedRequest last = server.last();
        assertEquals("t7", last.getHeader("X-Tenant"));
        // The second request sends the received sid after the hand-set pref.
        assertEquals("pref=a; sid=abc", last.getHeader("Cookie"));
        assertEquals(Credentials.basic("ann", "secret"), last.getHeader("Authorization"));

        // A new service root moves later requests to /other. With both trace flags on, the
        // OData.Http tag logs the request line and the status, each prefixed by the service name,
        // followed by the body.
        provider.setServiceRoot(server.url("/other"));
        provider.setTraceRequests(true);
        provider.setTraceWithData(true);
        server.answer("GET /other/Customers", json(200, TWO));
        provider.executeQuery(customers(provider), HttpHeaders.empty, RequestOptions.none);
        assertEquals("/other/Customers", server.last().getPath());
        List<String> trace = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OData.Http")) {
            trace.add(item.msg);
        }
        assertEquals(Arrays.asList("svc: GET " + server.url("/other/Customers"), "svc: 200 OK", TWO), trace);
    }

    /**
     * A redirect on $metadata is followed and moves the service root, so metadata, its reference
     * Common.xml and the data requests all go to /v2. A redirect on a data request is refused with
     * an error naming its target.
     */
    @Test
    public void followsOnlyRedirectsToMetadata() {
        server.answer("GET /svc/$metadata", new MockResponse().setResponseCode(302).setHeader("Location", "/v2/$metadata"));
        server.answer("GET /v2/$metadata", LocalODataServer.xml(ODataTestData.V4));
        server.answer("GET /v2/Common.xml", LocalODataServer.xml(ODataTestData.COMMON));
        server.answer("GET /v2/Customers", json(200, TWO));
        OnlineODataProvider provider = provider();
        assertEquals(2, provider.executeQuery(customers(provider), HttpHeaders.empty, RequestOptions.none).getEntityList().length());
        assertEquals("/v2/Customers", server.last().getPath());

        server.answer("GET /v2/Customers", new MockResponse().setResponseCode(301).setHeader("Location", "/v3/Customers"));
        provider.getServiceOptions().setLogErrors(false);
        assertEquals("Cannot handle redirect as it is not for service metadata: /v3/Customers",
            error(() -> provider.executeQuery(customers(provider), HttpHeaders.empty, RequestOptions.none)).getMessage());
    }

    /** The first load writes the metadata cache; a reload reads it, fetching only its references from the service. */
    @Test
    public void cachedMetadataIsReadAgainFromTheLocalFile() {
        OnlineODataProvider provider = provider();
        provider.getServiceOptions().setCacheMetadata(true);
        provider.loadMetadata(HttpHeaders.empty, RequestOptions.none);
        // Unloading clears the in-memory model, which hasMetadata reflects.
        provider.unloadMetadata();
        assertFalse(provider.hasMetadata());
        provider.loadMetadata(HttpHeaders.empty, RequestOptions.none);
        assertEquals(400, provider.getMetadata().getVersionCode());
        assertEquals(Arrays.asList("GET /svc/$metadata", "GET /svc/Common.xml", "GET /svc/Common.xml"), paths(server.requests));
    }

    /**
     * Lists every recorded request as method and path, the same form as server.calls, including
     * metadata fetches and pings.
     */
    private static List<String> paths(List<RecordedRequest> requests) {
        List<String> paths = new ArrayList<>();
        for (RecordedRequest request : requests) {
            paths.add(request.getMethod() + " " + request.getPath());
        }
        return paths;
    }
}
