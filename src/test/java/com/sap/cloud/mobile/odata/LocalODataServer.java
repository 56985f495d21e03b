/*
 * The class keeps a map from "METHOD /path" to a queue of canned responses. The mock server calls
 * dispatch on that map for every request, on its own threads. The constructor preloads the
 * metadata and token answers before it starts listening, and tests then add answers and read the
 * recorded requests afterwards.
 */
package com.sap.cloud.mobile.odata;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * An OData server on 127.0.0.1 for the provider tests: answers "METHOD /path" with the responses
 * a test gives (in turn, the last one repeated), serves the V4 test metadata under /svc/ and the
 * V2 one under /nw/, and
 * records every request.
 */
public class LocalODataServer extends Dispatcher {
    public final MockWebServer server = new MockWebServer();
    /**
     * Written from the server's threads and read by the test thread, hence a copy-on-write list.
     */
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /**
     * Keys are the method plus the path as RecordedRequest.getPath returns it, query included.
     */
    private final Map<String, Deque<MockResponse>> answers = new HashMap<>();

    public LocalODataServer() throws IOException {
        answer("GET /svc/$metadata", xml(ODataTestData.V4));
        answer("GET /svc/Common.xml", xml(ODataTestData.COMMON));
        answer("HEAD /svc/", new MockResponse().setHeader("X-CSRF-Token", "t1"));
        answer("GET /nw/$metadata", xml(ODataTestData.V2));
        answer("HEAD /nw/", new MockResponse().setHeader("X-CSRF-Token", "t1"));
        // The dispatcher is set before start, so the very first request is already answered from
        // the map.
        server.setDispatcher(this);
        // Port 0 lets the system pick a free port; url() resolves paths against it.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public String url(String path) {
        return server.url(path).toString();
    }

    /**
     * Replaces any earlier answers for the same request rather than appending to them.
     */
    public void answer(String request, MockResponse... responses) {
        answers.put(request, new ArrayDeque<>(Arrays.asList(responses)));
    }

    public static MockResponse xml(String body) {
        return new MockResponse().setHeader("Content-Type", "application/xml").setBody(body);
    }

    public static MockResponse json(int status, String body) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json").setHeader("OData-Version", "4.0").setBody(body);
    }

    /**
     * A JSON answer of an OData 2.0 service.
     */
    public static MockResponse v2(int status, String body) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json").setHeader("DataServiceVersion", "2.0").setBody(body);
    }

    /**
     * The recorded requests other than those for metadata and the token (HEAD), as "METHOD /path".
     */
    public List<String> calls() {
        List<String> calls = new ArrayList<>();
        for (RecordedRequest request : requests) {
            String call = request.getMethod() + " " + request.getPath();
            if (!call.endsWith("$metadata") && !call.endsWith("Common.xml") && !call.startsWith("HEAD ")) {
                calls.add(call);
            }
        }
        return calls;
    }

    /**
     * Throws IndexOutOfBoundsException when no request has arrived yet.
     */
    public RecordedRequest last() {
        return requests.get(requests.size() - 1);
    }

    /**
     * Synchronized because the HashMap and its deques are shared across server threads. Given
     * three answers, the first request gets the first, the next the second, and every later one
     * the third. A clone is returned each time, so the kept answer is never the object sent.
     * Unknown requests get 404.
     */
    public synchronized MockResponse dispatch(RecordedRequest request) {
        requests.add(request);
        Deque<MockResponse> queue = answers.get(request.getMethod() + " " + request.getPath());
        if (queue == null) {
            return new MockResponse().setResponseCode(404);
        }
        return (queue.size() > 1 ? queue.poll() : queue.peek()).clone();
    }

    public void stop() throws IOException {
        server.shutdown();
    }
}
