/*
 * Tests the provider from its parameters to closing and clearing, against the fixture's server and
 * store folder. The constructor cases check the defaults and the error codes of rejected
 * parameters. The open tests check the files and requests a new store needs, and that reopening
 * works with the server stopped. Later tests read with query options, change the defining queries,
 * download subsets, log, encrypt, ping, sign in again and switch updates from PATCH to PUT.
 */
package com.sap.cloud.mobile.odata.offline;

import static com.sap.cloud.mobile.odata.offline.OfflineFixture.await;
import static com.sap.cloud.mobile.odata.offline.OfflineFixture.check;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.cloud.mobile.odata.DataPath;
import com.sap.cloud.mobile.odata.DataQuery;
import com.sap.cloud.mobile.odata.DataServiceException;
import com.sap.cloud.mobile.odata.DecimalValue;
import com.sap.cloud.mobile.odata.EntityKey;
import com.sap.cloud.mobile.odata.EntityValue;
import com.sap.cloud.mobile.odata.EntityValueList;
import com.sap.cloud.mobile.odata.LocalODataServer;
import com.sap.cloud.mobile.odata.LongValue;
import com.sap.cloud.mobile.odata.Property;
import com.sap.cloud.mobile.odata.QueryFilter;
import com.sap.cloud.mobile.odata.StringValue;
import com.sap.cloud.mobile.odata.csdl.CsdlDocument;
import com.sap.cloud.mobile.odata.http.HttpHeaders;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;

/**
 * Creating a provider, its defining queries, opening (and building) its store, reading it,
 * downloading again, the store's lifecycle, reaching the server and the service options.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineODataProviderTest {
    private OfflineFixture fixture;

    @Before
    public void start() throws Exception {
        fixture = new OfflineFixture();
    }

    @After
    public void stop() throws Exception {
        fixture.stop();
    }

    /**
     * An OfflineODataException gives its numeric code as a string; anything else is cast to
     * DataServiceException and gives its response code.
     */
    private static String code(Exception e) {
        return e instanceof OfflineODataException ? String.valueOf(((OfflineODataException) e).getErrorCode())
            : ((DataServiceException) e).getResponse().getCode();
    }

    /**
     * Reads one product by its string ID from the provider's local store.
     */
    private static EntityValue product(OfflineODataProvider provider, String id) {
        CsdlDocument metadata = provider.getMetadata();
        return provider.executeQuery(new DataQuery().from(metadata.getEntitySet("Products")).withKey(new EntityKey().with("ID", StringValue.of(id))),
            null, null).getRequiredEntity();
    }

    @Test
    public void createsAProviderWithCheckedParameters() throws Exception {
        // With a null store name, the service name defaults to localstore.
        OfflineODataParameters parameters = fixture.parameters(null);
        parameters.setURLSuffix("odata/");
        OfflineODataProvider provider = new OfflineODataProvider(new URL(fixture.root), parameters, new OkHttpClient());
        assertEquals("localstore", provider.getServiceName());
        URL root = new URL(fixture.root);
        // The URL suffix goes right after host and port, ahead of the auth path, and the /nw/ path
        // of the service root is not used.
        assertEquals("http://" + root.getHost() + ":" + root.getPort() + "/odata/MobiLink/ServletAsync", provider.getStoreParameters().getAuthURL());
        assertEquals(Integer.valueOf(-1), provider.getStoreParameters().getPageSize());
    }

    @Test
    public void rejectsBadParameters() throws Exception {
        OfflineODataParameters zeroPages = fixture.parameters("a");
        zeroPages.setPageSize(0);
        OfflineODataParameters webPath = fixture.parameters("a");
        webPath.setStorePath(new URL("http://host/store"));
        OfflineODataParameters emptyHeader = fixture.parameters("a");
        emptyHeader.setCustomHeaders(Collections.singletonMap("X-A", ""));
        // Each row holds the service root, the parameters and the expected code: an ftp root, a
        // page size of 0, a store path that is not a file URL, and an empty custom header value.
        Object[][] cases = {{new URL("ftp://host/nw/"), fixture.parameters("a"), "-10191"}, {new URL(fixture.root), zeroPages, "-10257"},
            {new URL(fixture.root), webPath, "-10256"}, {new URL(fixture.root), emptyHeader, "-10156"}};
        for (Object[] c : cases) {
            try {
                new OfflineODataProvider((URL) c[0], (OfflineODataParameters) c[1], new OkHttpClient());
                // fail() throws AssertionError, which the catch below does not take, so a
                // constructor that accepts a case fails the test.
                fail();
            } catch (OfflineODataException e) {
                assertEquals(c[2], code(e));
            }
        }
    }

    @Test
    public void opensANewStoreFromTheDefiningQueries() throws Exception {
        OfflineODataProvider provider = fixture.open();
        // The store file is named after the store, test.udb.
        assertTrue(new File(fixture.folder, "test.udb").exists());
        // Opening a new store signs in, runs both defining queries and fetches category 7's media.
        assertTrue(fixture.server.calls().containsAll(List.of("GET /MobiLink/ServletAsync", "GET /nw/Products?$expand=Category",
            "GET /nw/Categories", "GET /nw/Categories(7L)/$value")));
        CsdlDocument metadata = provider.getMetadata();
        // The built-in ErrorArchive set uses the shared built-in entity type instance, compared by
        // identity.
        assertTrue(metadata.getEntitySet("ErrorArchive").getEntityType() == BuiltinProxyServiceMetadata.EntityTypes.errorArchiveEntity);
        EntityValue one = product(provider, "1");
        assertEquals("Products('1')", one.getEditLink());
        assertEquals("W/\"1\"", one.getEntityTag());
        // The /Date()/ value from the server is read back as a date-time with no offset.
        assertEquals("2020-01-01T10:00:00", one.getDataValue(metadata.getEntityType("NW.Product").getProperty("Created")).toString());
        provider.close();

        // With the server stopped, the second provider opens the existing store from disk and
        // still has product 1 at 10.5.
        fixture.stop();
        OfflineODataProvider again = fixture.provider(null);
        check(await(again::open));
        assertEquals(new BigDecimal("10.5"), DecimalValue.unwrap(product(again, "1").getDataValue(again.getMetadata().getEntityType("NW.Product").getProperty("Price"))));
        again.close();
    }

    @Test
    public void readsWithQueryOptionsPropertiesCountsAndMedia() throws Exception {
        OfflineODataProvider provider = fixture.open();
        CsdlDocument metadata = provider.getMetadata();
        Property price = metadata.getEntityType("NW.Product").getProperty("Price");
        DataQuery products = new DataQuery().from(metadata.getEntitySet("Products"));
        // Product 1 matches 10.50 by decimal value; product 2 is under 10 but is excluded because
        // its ID starts with 2. One row remains, and the inline count is 1 as well.
        EntityValueList cheap = provider.executeQuery(new DataQuery().from(metadata.getEntitySet("Products"))
            .filter(QueryFilter.lessThan(price, DecimalValue.of(BigDecimal.TEN)).or(QueryFilter.equal(price, DecimalValue.of(new BigDecimal("10.50"))))
                .and(QueryFilter.startsWith(metadata.getEntityType("NW.Product").getProperty("ID"), "2").not()))
            .orderByDescending(price).inlineCount().top(1), null, null).getEntityList();
        assertEquals(1, cheap.length());
        assertEquals(Long.valueOf(1), cheap.getTotalCount());
        // count() returns the number as a LongValue; here it covers both products.
        assertEquals(2L, LongValue.unwrap(provider.executeQuery(new DataQuery().from(metadata.getEntitySet("Products")).count(), null, null).getResult()));
        // property() reads one value of one entity: product 2's price, 3.
        assertEquals(new BigDecimal("3"), DecimalValue.unwrap(provider.executeQuery(products.withKey(new EntityKey().with("ID", StringValue.of("2")))
            .property(DataPath.of("Price")), null, null).getResult()));
        // After unloading, fetchMetadata still returns a document, and loadMetadata loads it again
        // before the set is read below.
        provider.unloadMetadata();
        assertFalse(provider.hasMetadata());
        assertTrue(provider.fetchMetadata(null, null).getEntitySet("Products") != null);
        provider.loadMetadata(null, null);
        metadata = provider.getMetadata();
        EntityValue category = provider.executeQuery(new DataQuery().from(metadata.getEntitySet("Categories")), null, null).getEntityList().get(0);
        // The defining query kept the category media offline, so downloadMedia returns the stored
        // text.
        assertTrue(category.getMediaStream().isOffline());
        assertEquals("photo", new String(provider.downloadMedia(category, null, null).readAndClose()));
        try {
            // A key with no row fails with status 404, as a service would.
            provider.executeQuery(new DataQuery().from(metadata.getEntitySet("Products")).withKey(new EntityKey().with("ID", StringValue.of("9"))), null, null);
            fail();
        } catch (DataServiceException e) {
            assertEquals(404, e.getStatus());
        }
        provider.close();
    }

    @Test
    public void definesAndDropsDefiningQueries() throws Exception {
        OfflineODataProvider provider = fixture.provider(null);
        try {
            // Removing a name the provider does not have throws -10133.
            provider.removeDefiningQuery(new OfflineODataDefiningQuery("unknown", "Products", false));
            fail();
        } catch (OfflineODataException e) {
            assertEquals("-10133", code(e));
        }
        // It is removed before open, so the categories query never runs.
        provider.removeDefiningQuery(new OfflineODataDefiningQuery("categories", "Categories", true));
        check(await(provider::open));
        assertFalse(fixture.server.calls().contains("GET /nw/Categories"));
        CsdlDocument metadata = provider.getMetadata();
        DataQuery categories = new DataQuery().from(metadata.getEntitySet("Categories")).count();
        // Category 7 still exists because it came inline with product 1 through the products
        // query's expand.
        assertEquals(1L, LongValue.unwrap(provider.executeQuery(categories, null, null).getResult()));
        check(await(provider::download));
        assertEquals(1L, LongValue.unwrap(provider.executeQuery(categories, null, null).getResult()));
        Property category = metadata.getEntityType("NW.Product").getProperty("Category");
        assertEquals("Categories(7L)", category.getEntity(provider.executeQuery(new DataQuery().from(metadata.getEntitySet("Products"))
            .withKey(new EntityKey().with("ID", StringValue.of("1"))).expand(category), null, null).getRequiredEntity()).getEditLink());
        // Removing a defining query after open takes its rows out of the store at once.
        provider.removeDefiningQuery(new OfflineODataDefiningQuery("products", "Products?$expand=Category", false));
        assertEquals(0, provider.executeQuery(new DataQuery().from(metadata.getEntitySet("Products")), null, null).getEntityList().length());
        // Added back without media and downloaded, category 7 is stored again.
        provider.addDefiningQuery(new OfflineODataDefiningQuery("categories", "Categories", false));
        check(await(provider::download));
        assertEquals(1, provider.executeQuery(new DataQuery().from(metadata.getEntitySet("Categories")), null, null).getEntityList().length());
        provider.close();
    }

    @Test
    public void downloadsASubsetKeepingLocalChanges() throws Exception {
        OfflineODataProvider provider = fixture.open();
        Property price = provider.getMetadata().getEntityType("NW.Product").getProperty("Price");
        EntityValue two = product(provider, "2");
        two.setDataValue(price, DecimalValue.of(new BigDecimal("4")));
        // A local change to product 2 stays queued while the server now has 11 and 5.
        provider.updateEntity(two, new HttpHeaders(), null);
        fixture.server.answer("GET /nw/Products?$expand=Category", LocalODataServer.v2(200, "{\"d\":{\"results\":["
            + fixture.product("1", "11", "") + "," + fixture.product("2", "5", "") + "]}}"));
        // The subset is given by name only; an empty path is enough to pick the products query.
        check(await((ok, fail) -> provider.download(List.of(new OfflineODataDefiningQuery("products", "", false)), ok, fail)));
        assertEquals(new BigDecimal("11"), DecimalValue.unwrap(product(provider, "1").getDataValue(price)));
        // Product 1 takes the server's 11, but product 2 keeps the local 4 because its update is
        // still pending.
        assertEquals(new BigDecimal("4"), DecimalValue.unwrap(product(provider, "2").getDataValue(price)));
        assertFalse(provider.hasPendingDownload());
        // The later calls hold no request for categories.
        assertFalse(fixture.server.calls().subList(3, fixture.server.calls().size()).contains("GET /nw/Categories"));
        try {
            // With no download running, cancelling throws -10303.
            provider.cancelDownload();
            fail();
        } catch (OfflineODataException e) {
            assertEquals("-10303", code(e));
        }
        provider.close();
    }

    @Test
    public void logsTheQueueAndTheDefiningQueries() throws Exception {
        OfflineODataProvider provider = fixture.open();
        provider.deleteEntity(product(provider, "2"), new HttpHeaders(), null);
        assertFalse(provider.hasPendingUpload());
        StringBuilder log = new StringBuilder();
        AppenderBase<ILoggingEvent> appender = new AppenderBase<ILoggingEvent>() {
            @Override
            protected void append(ILoggingEvent event) {
                log.append(event.getFormattedMessage()).append('\n');
            }
        };
        // The appender joins the logback context and starts before it is attached to the
        // provider's logger.
        appender.setContext((LoggerContext) LoggerFactory.getILoggerFactory());
        appender.start();
        Logger logger = (Logger) LoggerFactory.getLogger(OfflineODataProvider.LOGGER_NAME);
        logger.addAppender(appender);
        logger.setLevel(ch.qos.logback.classic.Level.INFO);
        // With the logger at INFO, a DEBUG log of the queue writes nothing.
        provider.logRequestQueue(Level.DEBUG);
        assertEquals("", log.toString());
        provider.logRequestQueue(Level.INFO);
        provider.logDefiningQueries(Level.INFO);
        // A null level makes the logger inherit its level again, and the appender is removed so
        // later tests log as before.
        logger.setLevel(null);
        logger.detachAppender(appender);
        // Queue lines show a short method name with the relative URL; defining query lines show
        // the name, a colon and the path.
        assertTrue(log.toString(), log.toString().contains("DEL Products('2')"));
        assertTrue(log.toString(), log.toString().contains("products: Products?$expand=Category"));
        provider.close();
    }

    @Test
    public void closesAndClearsTheStore() throws Exception {
        OfflineODataProvider provider = fixture.open();
        provider.close();
        try {
            // After close, store calls throw -10058.
            provider.isRequestQueueEmpty();
            fail();
        } catch (OfflineODataException e) {
            assertEquals("-10058", code(e));
        }
        // clear removes the closed store's file.
        provider.clear();
        assertFalse(new File(fixture.folder, "test.udb").exists());
        try {
            // The static clear names a store that no longer exists and throws -10149.
            OfflineODataProvider.clear(new URL("file://" + fixture.folder.getPath()), "test");
            fail();
        } catch (OfflineODataException e) {
            assertEquals("-10149", code(e));
        }
        assertFalse(OfflineODataProvider.libraryVersion().isEmpty());
    }

    @Test
    public void keepsAnEncryptedStoreClosedToAnotherKey() throws Exception {
        OfflineODataParameters parameters = fixture.parameters("secret");
        parameters.setStoreEncryptionKey("key1");
        OfflineODataProvider provider = new OfflineODataProvider(new URL(fixture.root), parameters, new OkHttpClient());
        check(await(provider::open));
        provider.close();
        // Once encrypted, the file holds no readable text "metadata".
        assertFalse(new String(java.nio.file.Files.readAllBytes(new File(fixture.folder, "secret.udb").toPath())).contains("metadata"));
        parameters.setStoreEncryptionKey("key2");
        // The same parameters with another key fail to open, and -10244 comes back through the
        // failure callback.
        OfflineODataException error = await(new OfflineODataProvider(new URL(fixture.root), parameters, new OkHttpClient())::open);
        assertEquals("-10244", code(error));
    }

    @Test
    public void pingsAndSignsInAgain() throws Exception {
        OfflineODataProvider provider = fixture.open();
        fixture.server.answer("GET /nw/", new MockResponse());
        // A 200 answer from the service root passes; the 503 below throws with code -10342.
        provider.pingServer(null, null);
        fixture.server.answer("GET /nw/", new MockResponse().setResponseCode(503));
        try {
            provider.pingServer(null, null);
            fail();
        } catch (DataServiceException e) {
            assertEquals("-10342", e.getResponse().getCode());
        }
        // The first answer is 401 and the next holds the rows, so the download signs in again and
        // retries.
        fixture.server.answer("GET /nw/Products?$expand=Category", new MockResponse().setResponseCode(401),
            LocalODataServer.v2(200, "{\"d\":{\"results\":[]}}"));
        check(await(provider::download));
        long signIns = fixture.server.requests.stream().filter(r -> r.getPath().equals("/MobiLink/ServletAsync")).count();
        // There are two requests to the auth path: one at open and one after the 401.
        assertEquals(2, signIns);
        provider.forceReauthentication();
        check(await(provider::upload));
        // forceReauthentication makes the next upload sign in once more.
        assertEquals(signIns + 1, fixture.server.requests.stream().filter(r -> r.getPath().equals("/MobiLink/ServletAsync")).count());
        provider.close();
    }

    @Test
    public void replacesInsteadOfPatchingWhenTheServiceSaysSo() throws Exception {
        OfflineODataProvider provider = fixture.open();
        OfflineODataServiceOptions options = new OfflineODataServiceOptions();
        options.setSupportsPatch(false);
        provider.setServiceOptions(options);
        EntityValue one = product(provider, "1");
        // The update is queued with no value changed; with patch turned off it goes out as a PUT.
        provider.updateEntity(one, new HttpHeaders(), null);
        fixture.server.answer("PUT /nw/Products('1')", LocalODataServer.v2(204, ""));
        check(await(provider::upload));
        assertEquals("PUT /nw/Products('1')", fixture.server.calls().get(fixture.server.calls().size() - 1));
        // Null options go back to the defaults, where PATCH is on.
        provider.setServiceOptions(null);
        assertTrue(provider.getServiceOptions().getSupportsPatch());
        provider.close();
    }
}
