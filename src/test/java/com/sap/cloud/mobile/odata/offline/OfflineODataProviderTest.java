package com.sap.cloud.mobile.odata.offline;

import static com.sap.cloud.mobile.odata.offline.OfflineFixture.await;
import static com.sap.cloud.mobile.odata.offline.OfflineFixture.check;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sap.cloud.mobile.odata.DataQuery;
import com.sap.cloud.mobile.odata.EntityValue;
import com.sap.cloud.mobile.odata.EntityValueList;
import com.sap.cloud.mobile.odata.QueryFilter;
import com.sap.cloud.mobile.odata.StringValue;
import com.sap.cloud.mobile.odata.csdl.CsdlDocument;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Creating a provider, opening (and building) its store from the defining queries, reading it.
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

    @Test
    public void opensANewStoreFromTheDefiningQueries() throws Exception {
        OfflineODataProvider provider = fixture.open();
        assertTrue(new File(fixture.folder, "test.udb").exists());
        CsdlDocument metadata = provider.getMetadata();
        EntityValueList products = provider.executeQuery(new DataQuery().from(metadata.getEntitySet("Products"))
            .filter(QueryFilter.greaterThan(metadata.getEntityType("NW.Product").getProperty("Price"), com.sap.cloud.mobile.odata.DecimalValue.of(new java.math.BigDecimal("5")))), null, null).getEntityList();
        assertEquals(1, products.length());
        EntityValue product = products.get(0);
        assertEquals("1", StringValue.unwrap(product.getDataValue(metadata.getEntityType("NW.Product").getProperty("ID"))));
        assertEquals("Products('1')", product.getEditLink());
        provider.close();
    }
}
