/*
 * Checks the conversion of queries and entities to URL text and back, without a server.
 * QueryFormatter.format writes one DataQuery in 4.0 and 2.0 syntax, and
 * QueryParser.parseCanonicalURL and QueryFormatter.formatCanonicalURL round-trip entity keys.
 * PathResolver fills stream paths from an entity's key or edit link. Models come from
 * ODataTestData, and the DataContext version selects the syntax.
 */
package com.sap.cloud.mobile.odata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sap.cloud.mobile.odata.core.UsageException;
import com.sap.cloud.mobile.odata.csdl.CsdlDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class QueryFormatterTest {
    /**
     * Between versions, contains becomes substringof with its arguments swapped, and $count=true
     * becomes $inlinecount=allpages. In both, the quote in O'Neil is doubled and & is encoded as
     * %26, so it cannot split the query string.
     */
    @Test
    public void formatsQueryOptionsForEachVersion() {
        CsdlDocument metadata = ODataTestData.v4();
        EntitySet customers = metadata.getEntitySet("Customers");
        EntityType type = customers.getEntityType();
        Property name = type.getProperty("Name");
        DataQuery query = new DataQuery().from(customers)
            .filter(QueryFilter.equal(name, StringValue.of("O'Neil")).or(QueryFilter.contains(name, "a&b").not()))
            .select(type.getProperty("ID"), name).expand(type.getProperty("Orders")).orderByDescending(name).top(10).skip(20).inlineCount();
        DataContext context = new DataContext(metadata);
        assertEquals("Customers?$filter=(Name%20eq%20'O''Neil')%20or%20(not%20(contains(Name,'a%26b')))&$expand=Orders&$select=ID,Name"
            + "&$orderby=Name%20desc&$top=10&$skip=20&$count=true", QueryFormatter.format(query, context));
        assertEquals("Customers?$filter=(Name%20eq%20'O''Neil')%20or%20(not%20(substringof('a%26b',Name)))&$expand=Orders&$select=ID,Name"
            + "&$orderby=Name%20desc&$top=10&$skip=20&$inlinecount=allpages", QueryFormatter.format(query, context.withVersion(200)));

        EntityKey key = new EntityKey().with("OrderID", GuidValue.parse("01234567-89ab-cdef-0123-456789abcdef")).with("Line", IntValue.of(1));
        DataQuery order = new DataQuery().from(metadata.getEntitySet("Orders")).withKey(key);
        // The context without withVersion writes the GUID as guid'...', while withVersion(400)
        // writes it bare.
        assertEquals("Orders(OrderID=guid'01234567-89ab-cdef-0123-456789abcdef',Line=1)", QueryFormatter.format(order, context));
        assertEquals("Orders(OrderID=01234567-89ab-cdef-0123-456789abcdef,Line=1)", QueryFormatter.format(order, context.withVersion(400)));
        DataQuery count = new DataQuery().from(customers).withKey(new EntityKey().with("ID", IntValue.of(7))).property(DataPath.of("Orders")).count();
        assertEquals("Customers(7)/Orders/$count", QueryFormatter.format(count, context));
        ParameterList arguments = new ParameterList().with("count", IntValue.of(5));
        assertEquals("TopCustomers(count=5)", QueryFormatter.format(new DataQuery().invoke(metadata.getDataMethod("TopCustomers"), arguments), context));
        CsdlDocument v2 = ODataTestData.v2();
        DataQuery cheapest = new DataQuery().invoke(v2.getDataMethod("Cheapest"), new ParameterList().with("maxPrice", DecimalValue.of(new BigDecimal("9.5"))));
        // A 2.0 function takes its argument in the query string, and the decimal 9.5 carries the M
        // suffix.
        assertEquals("Cheapest?maxPrice=9.5M", QueryFormatter.format(cheapest, new DataContext(v2)));
    }

    @Test
    public void canonicalUrlsParseBackAndAvoidCharactersThroughAliases() {
        CsdlDocument metadata = ODataTestData.v4();
        DataContext context = new DataContext(metadata).withVersion(200);
        // Parsing yields an entity only for a full key of the right type on an entity set; a
        // partial composite key, a wrong key type or a navigation path gives null.
        EntityValue order = QueryParser.parseCanonicalURL("Orders(OrderID=guid'01234567-89ab-cdef-0123-456789abcdef',Line=1)", context);
        assertEquals("Orders(OrderID=guid'01234567-89ab-cdef-0123-456789abcdef',Line=1)", QueryFormatter.formatCanonicalURL(order, context));
        assertNull(QueryParser.parseCanonicalURL("Orders(1)", context));
        assertNull(QueryParser.parseCanonicalURL("Customers('x')", context));
        assertNull(QueryParser.parseCanonicalURL("Customers(1)/Orders", context));
        // A value stored with set_canon is returned unchanged as the canonical URL.
        order.set_canon("$1");
        assertEquals("$1", QueryFormatter.formatCanonicalURL(order, context));

        CsdlDocument v2 = ODataTestData.v2();
        // The %2F in the key is decoded, giving the string a/b.
        EntityValue product = QueryParser.parseCanonicalURL("Products('a%2Fb')", new DataContext(v2));
        assertEquals(StringValue.of("a/b"), product.getDataValue(product.getEntityType().getProperty("ID")));
        // With aliases allowed and / to be avoided in paths, the key becomes the alias @p1 and its
        // value lands in the alias map, which the formatter creates after setAliasValues(null).
        DataContext aliasing = new DataContext(v2).allowAlias(true);
        aliasing.setAvoidInPaths("/");
        aliasing.setAliasValues(null);
        aliasing.setBindOptions(0x100);
        assertEquals("Products(@p1)", QueryFormatter.formatCanonicalURL(product, aliasing));
        assertEquals(StringValue.of("a/b"), aliasing.getAliasValues().get("p1"));
        try {
            // A query with top but no source set fails its check.
            new DataQuery().top(1).check();
            org.junit.Assert.fail();
        } catch (UsageException expected) {
        }
    }

    /**
     * No stream link is made while the key is unset; a 2.0 media entity's value path is its own
     * path plus /$value.
     */
    @Test
    public void streamPathsFollowTheEntityUrl() {
        CsdlDocument metadata = ODataTestData.v4();
        EntityType customer = metadata.getEntityType("Demo.Model.Customer");
        EntityValue entity = EntityValue.ofType(customer);
        PathResolver.resolvePaths(metadata, new DataContext(metadata), entity);
        assertNull(entity.getDataValue(customer.getProperty("Photo")));
        entity.setDataValue(customer.getProperty("ID"), IntValue.of(4));
        PathResolver.resolvePaths(metadata, new DataContext(metadata), entity);
        assertEquals("Customers(4)/Photo", ((StreamLink) entity.getDataValue(customer.getProperty("Photo"))).getValuePath());
        CsdlDocument v2 = ODataTestData.v2();
        EntityValue category = QueryParser.parseCanonicalURL("Categories(7L)", new DataContext(v2));
        category.setEditLink("http://localhost/nw/Categories(7L)");
        PathResolver.resolvePaths(v2, new DataContext(v2, "http://localhost/nw/"), category);
        assertEquals("Categories(7L)/$value", category.getMediaStream().getValuePath());
    }

    /**
     * A bare GUID whose last character is a letter must survive the round trip unchanged.
     */
    @Test
    public void bareGuidKeysKeepTheirLastCharacter() {
        DataContext context = new DataContext(ODataTestData.v4()).withVersion(400);
        String url = "Orders(OrderID=01234567-89ab-cdef-0123-45678901234d,Line=1)";
        assertEquals(url, QueryFormatter.formatCanonicalURL(QueryParser.parseCanonicalURL(url, context), context));
    }
}
