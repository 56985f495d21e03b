/*
 * Runs the online provider against a local OData server rooted at /svc/. One test registers a JSON
 * answer for the Customers set and checks the service name, the row count and the request path.
 * The other registers no answer and expects the 404 to reach the caller as a DataServiceException.
 */
package com.sap.cloud.mobile.odata.mdk;

import static com.sap.cloud.mobile.odata.LocalODataServer.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sap.cloud.mobile.odata.DataQuery;
import com.sap.cloud.mobile.odata.DataServiceException;
import com.sap.cloud.mobile.odata.EntityValueList;
import com.sap.cloud.mobile.odata.LocalODataServer;
import com.sap.cloud.mobile.odata.RequestOptions;
import com.sap.cloud.mobile.odata.http.HttpHeaders;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkHttpClient;

/** From the script side: the client's provider opens a service and runs queries on its worker. */
@RunWith(RobolectricTestRunner.class)
public class MDKOnlineODataProviderTest {
    private LocalODataServer server;

    /**
     * Each test assigns the server itself, so this stops the one that test started.
     */
    @After
    public void stop() throws Exception {
        server.stop();
    }

    @Test
    public void queriesRunOnTheProvidersWorkerAgainstTheServiceUrl() throws Exception {
        server = new LocalODataServer();
        MDKOnlineODataProvider provider = new MDKOnlineODataProvider(server.url("/svc/"), "svc", new OkHttpClient());
        server.answer("GET /svc/Customers", json(200, "{\"value\":[{\"ID\":1,\"Name\":\"Ann\"}]}"));

        // The query targets the entity set from the provider's own metadata and sends no extra
        // headers or options.
        EntityValueList list = provider.executeQuery(new DataQuery().from(provider.getMetadata().getEntitySet("Customers")),
                HttpHeaders.empty, RequestOptions.none).getEntityList();

        assertEquals("svc", provider.getServiceName());
        assertEquals(1, list.length());
        // The path shows that the entity set was appended to the path of the service root.
        assertEquals("/svc/Customers", server.last().getPath());
    }

    @Test
    public void aFailedQueryKeepsTheServicesError() throws Exception {
        server = new LocalODataServer();
        MDKOnlineODataProvider provider = new MDKOnlineODataProvider(server.url("/svc/"), "svc", new OkHttpClient());
        try {
            // No answer is registered for this route, so the server replies 404.
            provider.executeQuery(new DataQuery().from(provider.getMetadata().getEntitySet("Customers")), HttpHeaders.empty, RequestOptions.none);
            fail();
        } catch (DataServiceException e) {
            assertEquals(404, e.getStatus());
        }
    }
}
