/*
 * Tests what delegates are told while a provider works against the fixture's server. storeDelegate
 * turns each callback into a short string in heard, so a test can compare the sequence with a
 * list. The provider delegate test serves a status service and records each open step with its
 * message. A third test sends the store file and an encrypted copy.
 */
package com.sap.cloud.mobile.odata.offline;

import static com.sap.cloud.mobile.odata.offline.OfflineFixture.await;
import static com.sap.cloud.mobile.odata.offline.OfflineFixture.check;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sap.cloud.mobile.odata.DataQuery;
import com.sap.cloud.mobile.odata.EntityValue;
import com.sap.cloud.mobile.odata.LocalODataServer;
import com.sap.cloud.mobile.odata.http.HttpHeaders;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * What the delegates hear: store states and byte progress, failed requests, the steps of an
 * operation and the server's progress of it; sending the store.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineODataProgressTest {
    /**
     * Metadata of the status service: a SyncStatus entity keyed by OperationID, with step, time
     * and parameters, in the set SyncStatusSet that the fixture's dispatch answers.
     */
    private static final String PROGRESS_SERVICE = "<edmx:Edmx xmlns:edmx='http://docs.oasis-open.org/odata/ns/edmx' Version='4.0'><edmx:DataServices>"
        + "<Schema xmlns='http://docs.oasis-open.org/odata/ns/edm' Namespace='SP'><EntityType Name='SyncStatus'><Key><PropertyRef Name='OperationID'/></Key>"
        + "<Property Name='OperationID' Type='Edm.String' Nullable='false'/><Property Name='CurrentStepID' Type='Edm.Int32'/>"
        + "<Property Name='CurrentStepNumber' Type='Edm.Int32'/><Property Name='Time' Type='Edm.DateTimeOffset'/>"
        + "<Property Name='Parameters' Type='Collection(Edm.String)'/></EntityType><EntityContainer Name='C'>"
        + "<EntitySet Name='SyncStatusSet' EntityType='SP.SyncStatus'/></EntityContainer></Schema></edmx:DataServices></edmx:Edmx>";

    private OfflineFixture fixture;
    /**
     * Copy-on-write, because callbacks may arrive from the provider's threads while the test reads
     * the list.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        fixture = new OfflineFixture();
    }

    @After
    public void stop() throws Exception {
        fixture.stop();
    }

    private final OfflineODataDelegate storeDelegate = new OfflineODataDelegate() {
        @Override
        public void updateStoreState(OfflineODataProvider provider, OfflineODataStoreState state) {
            heard.add(state.name());
        }

        @Override
        public void updateFileDownloadProgress(OfflineODataProvider provider, OfflineODataFileDownloadProgress progress) {
            // Progress that has both a file size and received bytes counts as "store file";
            // anything else counts as "store data".
            heard.add(progress.getFileSize() > 0 && progress.getBytesReceived() > 0 ? "store file" : "store data");
        }

        @Override
        public void updateUploadProgress(OfflineODataProvider provider, OfflineODataProgress progress) {
            // Records only whether any bytes had been sent.
            heard.add("sent " + (progress.getBytesSent() > 0));
        }

        @Override
        public void updateFailedRequest(OfflineODataProvider provider, OfflineODataFailedRequest request) {
            heard.add("failed " + request.getErrorCode());
        }

        @Override
        public void updateSendStoreProgress(OfflineODataProvider provider, OfflineODataSendStoreProgress progress) {
            heard.add(progress.getCurrentFileName() + " " + progress.getTotalBytesSent());
        }
    };

    @Test
    public void tellsTheStoreDelegateStatesBytesAndFailures() throws Exception {
        OfflineODataProvider provider = fixture.provider(storeDelegate);
        check(await(provider::open));
        // The first four states arrive in this order.
        assertEquals(List.of("Opening", "Initializing", "InitialCommunication", "FileDownloading"), heard.subList(0, 4));
        // Data progress appears somewhere, and store file progress is the last event before Open.
        assertTrue(heard.contains("store data") && heard.get(heard.size() - 2).equals("store file") && heard.get(heard.size() - 1).equals("Open"));
        heard.clear();
        EntityValue one = provider.executeQuery(new DataQuery().from(provider.getMetadata().getEntitySet("Products")), null, null).getEntityList().get(0);
        one.setDataValue(one.getEntityType().getProperty("Price"), null);
        provider.updateEntity(one, new HttpHeaders(), null);
        // The edit link, such as Products('1'), is relative to /nw/; the 409 is reported as a
        // failed request.
        fixture.server.answer("PATCH /nw/" + one.getEditLink(), LocalODataServer.v2(409, "{}"));
        check(await(provider::upload));
        // The list must match exactly, so no other event comes between Uploading and the byte
        // count.
        assertEquals(List.of("Uploading", "failed 409", "sent true"), heard);
        heard.clear();
        provider.close();
        // Closing reports only Closed.
        assertEquals(List.of("Closed"), heard);
    }

    @Test
    public void tellsTheProviderDelegateTheStepsAndTheServersProgress() throws Exception {
        // The metadata path of the status service carries app1, the same ID the client sends in
        // the X-SMP-APPID header.
        fixture.server.answer("GET /nw/mobileservices/application/app1/syncprogress/v1/runtime/$metadata", LocalODataServer.xml(PROGRESS_SERVICE));
        // The fixture fills %s with the operation ID from the status request's path; the "2 KB"
        // parameter shows up in the step message.
        fixture.progress = "{\"OperationID\":\"%s\",\"CurrentStepID\":5184,\"CurrentStepNumber\":3,\"Time\":\"2024-01-01T00:00:00Z\",\"Parameters\":[\"2 KB\"]}";
        // The 700 ms delay, with a 50 ms pull interval, leaves room for several status pulls while
        // the categories download.
        fixture.server.answer("GET /nw/Categories", LocalODataServer.v2(200, "{\"d\":{\"results\":[]}}").setBodyDelay(700, TimeUnit.MILLISECONDS));
        // Adds the app ID header to every request this client sends.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("X-SMP-APPID", "app1").build())).build();
        List<OfflineODataProviderOperationProgress> steps = new CopyOnWriteArrayList<>();
        OfflineODataProvider provider = new OfflineODataProvider(new URL(fixture.root), fixture.parameters("test"), client, new OfflineODataProviderDelegate() {
            public long getCloudProgressPullInterval() {
                return 50;
            }

            public void updateOpenProgress(OfflineODataProvider provider, OfflineODataProviderOperationProgress progress) {
                steps.add(progress);
            }

            public void updateDownloadProgress(OfflineODataProvider provider, OfflineODataProviderDownloadProgress progress) {
            }

            public void updateUploadProgress(OfflineODataProvider provider, OfflineODataProviderOperationProgress progress) {
            }

            public void updateSendStoreProgress(OfflineODataProvider provider, OfflineODataProviderOperationProgress progress) {
            }
        });
        provider.addDefiningQuery(new OfflineODataDefiningQuery("categories", "Categories", false));
        check(await(provider::open));
        assertEquals("Performing step 2 of 4: Loading the metadata", steps.get(1).getMessage());
        OfflineODataProviderOperationProgress fromServer = steps.stream().filter(p -> p.getStep() == OfflineODataOperationStep.RECEIVING_DATA_FROM_SERVER)
            .findFirst().get();
        assertEquals("Performing step 3 of 4: Receiving data from the server. Received 2 KB so far", fromServer.getMessage());
        RecordedRequest categories = fixture.server.requests.stream().filter(r -> r.getPath().equals("/nw/Categories")).findFirst().get();
        // The operation ID sent as a header on the download equals the one in the progress, which
        // ties the status pulls to that request.
        assertEquals(fromServer.getOperationId(), categories.getHeader("OfflineOData.OperationID"));
        assertEquals("app1", categories.getHeader("X-SMP-APPID"));
        provider.close();
    }

    @Test
    public void sendsTheStoreFile() throws Exception {
        OfflineODataProvider provider = fixture.provider(storeDelegate);
        check(await(provider::open));
        fixture.server.answer("POST /MobiLink/ServletAsync", new MockResponse());
        check(await(provider::sendStore));
        // The store lives in the folder as the store name plus .udb.
        long size = new File(fixture.folder, "test.udb").length();
        // The POST body is the whole store file, equal to it in size.
        assertEquals(size, fixture.server.last().getBodySize());
        assertTrue(fixture.server.last().getBody().readUtf8().startsWith("{"));
        // The last progress names the file and gives the total sent, which equals its size.
        assertEquals("test.udb " + size, heard.get(heard.size() - 1));
        check(await((ok, fail) -> provider.sendEncryptedStore("new key", ok, fail)));
        // When encrypted with a key, the body no longer starts with '{' as the plain one does.
        assertNotEquals('{', (char) fixture.server.last().getBody().readByte());
        // A key of one space is refused, and the error comes back through the failure callback.
        assertEquals(-10400, await((ok, fail) -> provider.sendEncryptedStore(" ", ok, fail)).getErrorCode());
        provider.close();
    }
}
