/*
 * Tests CsdlParser and the CsdlDocument model it builds from the V4 and V2 test documents. V4
 * refers to a second document, COMMON, which the parser obtains through a fetcher callback.
 * Without a fetcher, parsing V4 fails on the undefined type SM.Currency. The tests cover keeping
 * the original text for a cache file, the version 4 model (keys, bindings, inheritance,
 * annotations, functions and actions), version 2 associations, the mapping of small numeric types,
 * error messages and a base type taken from the referenced document. Several tests derive variants
 * with String.replace before parsing, so each search string must match the test data exactly.
 */
package com.sap.cloud.mobile.odata.csdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.cloud.mobile.odata.BasicType;
import com.sap.cloud.mobile.odata.DataMethod;
import com.sap.cloud.mobile.odata.EntitySet;
import com.sap.cloud.mobile.odata.EntityType;
import com.sap.cloud.mobile.odata.ODataTestData;
import com.sap.cloud.mobile.odata.StringValue;
import com.sap.cloud.mobile.odata.core.UndefinedException;
import com.sap.cloud.mobile.odata.file.FileManager;
import com.sap.cloud.mobile.odata.file.TextFileReader;
import com.sap.cloud.mobile.odata.file.TextFileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CsdlParserTest {
    /** Metadata parsed for caching keeps its text, which the cache file gives back. */
    @Test
    public void loadsMetadataThroughTheCacheFile() {
        // Records each URL the parser asks the fetcher for.
        List<String> fetched = new ArrayList<>();
        CsdlParser parser = new CsdlParser();
        parser.setCsdlFetcher(url -> { fetched.add(url); return ODataTestData.COMMON; });
        // With these options the parsed document keeps its original text. The second parser sets
        // no options, and its document's original text is null.
        parser.setCsdlOptions(6);
        CsdlDocument document = parser.parse(ODataTestData.V4, "http://localhost/svc/$metadata");
        assertEquals("[http://localhost/svc/Common.xml]", fetched.toString());
        // The cache file must not exist before the test writes it.
        assertFalse(FileManager.fileExists("Demo.csdl.cache.xml"));
        TextFileWriter.writeFile("Demo.csdl.cache.xml", document.getOriginalText());
        assertTrue(FileManager.fileExists("Demo.csdl.cache.xml"));

        CsdlParser cached = new CsdlParser();
        cached.setCsdlFetcher(url -> ODataTestData.COMMON);
        // The second parse uses the cache file's name as the document URL and still needs a
        // fetcher, because the cached text refers to COMMON as well.
        CsdlDocument reloaded = cached.parse(TextFileReader.readFile("Demo.csdl.cache.xml"), "Demo.csdl.cache.xml");
        assertNull(reloaded.getOriginalText());
        // Version 4 documents report the version code 400.
        assertEquals(400, reloaded.getVersionCode());
        assertEquals("Demo.Model.Customer", reloaded.getEntitySet("Customers").getEntityType().getQualifiedName());
    }

    @Test
    public void readsTheModelOfAVersion4Document() {
        CsdlDocument document = ODataTestData.v4();
        EntitySet customers = document.getEntitySet("Customers");
        EntityType customer = customers.getEntityType();
        assertEquals("ID", customer.getKeyProperties().get(0).getName());
        // Order has a composite key of two properties.
        assertEquals(2, document.getEntityType("Demo.Model.Order").getKeyProperties().length());
        // The navigation property binding maps the Orders path to the same EntitySet object the
        // document returns by name.
        assertSame(document.getEntitySet("Orders"), customers.getPathBindings().get("Orders"));
        assertTrue(customer.getProperty("Orders").getType().isEntityList());
        assertTrue(customer.getProperty("Address").getType().isComplex());
        assertSame(BasicType.STREAM, customer.getProperty("Photo").getType());
        assertEquals(1, customer.getStreamProperties().length());
        // Currency is declared with the referenced type SM.Currency, which resolves to the basic
        // string type.
        assertSame(BasicType.STRING, document.getEntityType("Demo.Model.Order").getProperty("Currency").getType());
        assertTrue(document.getEntitySet("Me").isSingleton());
        // Lookup sets map an entity type's qualified name to its entity set.
        assertSame(customers, document.getLookupSets().get("Demo.Model.Customer"));

        EntityType vip = document.getEntityType("Demo.Model.VipCustomer");
        assertSame(customer, vip.getBaseType());
        // The derived type reuses the very key Property object of its base type.
        assertSame(customer.getProperty("ID"), vip.getKeyProperties().get(0));
        assertEquals(8, vip.getPropertyList().length());
        assertEquals("A customer", ((StringValue) customer.getAnnotation("Core.Description").getValue()).getValue());

        // The function import TopCustomers is called with GET and returns a list of entities from
        // the Customers set, while the bound action Reset uses POST.
        DataMethod top = document.getDataMethod("TopCustomers");
        assertEquals("GET", top.getHttpMethod());
        assertSame(customers, top.getEntitySet());
        assertTrue(top.getReturnType().isEntityList());
        DataMethod reset = document.getDataMethod("Demo.Model.Reset");
        assertTrue(reset.isBound());
        assertEquals("POST", reset.getHttpMethod());
        assertFalse(reset.isFunction());
    }

    @Test
    public void readsAssociationsOfAVersion2Document() {
        CsdlDocument document = ODataTestData.v2();
        // Version 2 documents report the code 200 and name their default container.
        assertEquals(200, document.getVersionCode());
        assertEquals("NWEntities", document.getDefaultContainer());
        EntityType product = document.getEntityType("NW.Product");
        // A single-valued navigation property has the target entity type itself as its type, while
        // the reverse end, Products, is a collection.
        assertSame(document.getEntityType("NW.Category"), product.getProperty("Category").getType());
        assertTrue(document.getEntityType("NW.Category").getProperty("Products").isCollection());
        // The association is bound in both directions between the Products and Categories sets.
        assertSame(document.getEntitySet("Categories"), document.getEntitySet("Products").getPathBindings().get("Category"));
        assertSame(document.getEntitySet("Products"), document.getEntitySet("Categories").getPathBindings().get("Products"));
        assertTrue(document.getEntityType("NW.Category").isMedia());
        // Created resolves to LOCAL_DATE_TIME.
        assertSame(BasicType.LOCAL_DATE_TIME, product.getProperty("Created").getType());
        DataMethod cheapest = document.getDataMethod("Cheapest");
        assertEquals("GET", cheapest.getHttpMethod());
        assertSame(product, cheapest.getReturnType());
        assertEquals("maxPrice", cheapest.getParameters().get(0).getName());
    }

    @Test
    public void typesSmallNumbersAsTheOfflineConverterReadsThem() {
        // Price is replaced by four properties so each small numeric type can be checked: Edm.Byte
        // maps to UNSIGNED_BYTE, Edm.SByte to BYTE, Edm.Int16 to SHORT and Edm.Single to FLOAT.
        EntityType product = new CsdlParser().parse(ODataTestData.V2.replace("<Property Name='Price' Type='Edm.Decimal'/>",
            "<Property Name='A' Type='Edm.Byte'/><Property Name='B' Type='Edm.SByte'/><Property Name='C' Type='Edm.Int16'/><Property Name='D' Type='Edm.Single'/>"),
            "http://localhost/nw/$metadata").getEntityType("NW.Product");
        assertSame(BasicType.UNSIGNED_BYTE, product.getProperty("A").getType());
        assertSame(BasicType.BYTE, product.getProperty("B").getType());
        assertSame(BasicType.SHORT, product.getProperty("C").getType());
        assertSame(BasicType.FLOAT, product.getProperty("D").getType());
    }

    @Test
    public void reportsWhatIsMissing() {
        try {
            // No fetcher is set, so the reference to COMMON cannot be loaded.
            new CsdlParser().parse(ODataTestData.V4, "http://localhost/svc/$metadata");
            fail();
        } catch (UndefinedException e) {
            assertEquals("Type 'SM.Currency' is not defined in the service metadata.", e.getMessage());
        }
        try {
            ODataTestData.v2().getEntitySet("Orders");
            fail();
        } catch (UndefinedException e) {
            assertEquals("Entity set 'Orders' is not defined in the service metadata.", e.getMessage());
        }
    }

    @Test
    public void readsABaseTypeOfAReferencedDocument() {
        CsdlParser parser = new CsdlParser();
        // The fetcher adds an entity type Party, with key PartyID, to COMMON just before its
        // TypeDefinition.
        parser.setCsdlFetcher(url -> ODataTestData.COMMON.replace("<TypeDefinition",
            "<EntityType Name='Party'><Key><PropertyRef Name='PartyID'/></Key><Property Name='PartyID' Type='Edm.String'/></EntityType><TypeDefinition"));
        // VipCustomer now derives from SM.Party instead of DM.Customer, and Currency is given the
        // built-in Edm.String type.
        CsdlDocument document = parser.parse(ODataTestData.V4.replace("BaseType='DM.Customer'", "BaseType='SM.Party'")
            .replace("Type='SM.Currency'", "Type='Edm.String'"), "http://localhost/svc/$metadata");
        // The key of VipCustomer comes from the base type in the referenced document.
        assertEquals("PartyID", document.getEntityType("Demo.Model.VipCustomer").getKeyProperties().get(0).getName());
    }
}
