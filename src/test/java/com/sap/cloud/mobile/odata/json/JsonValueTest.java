/*
 * Tests reading and writing of JSON values against the version 4 and version 2 test metadata, plus
 * delta streaming, the JSON parser and the pretty printer. CUSTOMERS is a version 4 collection
 * response with a count and a next link. It holds one fully populated customer, with complex,
 * collection, date, stream and expanded navigation values, and one VipCustomer carrying only its
 * key and Level. Reading goes through JsonValue.parseDocument, given an expected DataType and a
 * DataContext with the metadata and service root. Writing goes through fromEntityValue,
 * formatValue and formatLink, whose output depends on the context's bind options and version.
 */
package com.sap.cloud.mobile.odata.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.cloud.mobile.odata.BasicType;
import com.sap.cloud.mobile.odata.ByteValue;
import com.sap.cloud.mobile.odata.CharStream;
import com.sap.cloud.mobile.odata.ComplexValue;
import com.sap.cloud.mobile.odata.DataContext;
import com.sap.cloud.mobile.odata.DataType;
import com.sap.cloud.mobile.odata.DataValue;
import com.sap.cloud.mobile.odata.DataValueList;
import com.sap.cloud.mobile.odata.DecimalValue;
import com.sap.cloud.mobile.odata.EntityType;
import com.sap.cloud.mobile.odata.EntityValue;
import com.sap.cloud.mobile.odata.EntityValueList;
import com.sap.cloud.mobile.odata.FloatValue;
import com.sap.cloud.mobile.odata.GlobalDateTime;
import com.sap.cloud.mobile.odata.IntValue;
import com.sap.cloud.mobile.odata.IntegerValue;
import com.sap.cloud.mobile.odata.LocalDateTime;
import com.sap.cloud.mobile.odata.LongValue;
import com.sap.cloud.mobile.odata.ODataTestData;
import com.sap.cloud.mobile.odata.QueryResult;
import com.sap.cloud.mobile.odata.ShortValue;
import com.sap.cloud.mobile.odata.StreamLink;
import com.sap.cloud.mobile.odata.StringValue;
import com.sap.cloud.mobile.odata.UnsignedByte;
import com.sap.cloud.mobile.odata.core.UsageException;
import com.sap.cloud.mobile.odata.csdl.CsdlDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.math.BigInteger;

@RunWith(RobolectricTestRunner.class)
public class JsonValueTest {
    private static final String CUSTOMERS = "{'@odata.count':2,'value':[{'@odata.etag':'W/1','ID':1,'Name':'Ann',"
        + "'Address':{'City':'Rome','Zip':null},'Tags':['a','b'],'Since':'2024-02-29T13:05:00+01:00',"
        + "'Photo@odata.mediaReadLink':'http://localhost/svc/Customers(1)/Photo',"
        + "'Orders':[{'OrderID':'01234567-89ab-cdef-0123-456789abcdef','Line':1,'Amount':12.50,'Currency':'EUR'}]},"
        + "{'@odata.type':'#Demo.Model.VipCustomer','ID':2,'Level':9007199254740993}],"
        + "'@odata.nextLink':'http://localhost/svc/Customers?$skiptoken=2'}";

    /**
     * Turns every single quote into a double quote, so fixtures stay readable in Java; a fixture
     * cannot hold a literal apostrophe inside a string.
     */
    private static JsonElement json(String text) {
        return JsonElement.parse(text.replace('\'', '"'));
    }

    @Test
    public void readsVersion4Entities() {
        CsdlDocument metadata = ODataTestData.v4();
        DataContext context = new DataContext(metadata, "http://localhost/svc/").withExpected(metadata.getEntitySet("Customers"));
        EntityType customer = metadata.getEntityType("Demo.Model.Customer");
        EntityValueList list = (EntityValueList) JsonValue.parseDocument(json(CUSTOMERS), DataType.listOf(customer), context);
        assertEquals(Long.valueOf(2), list.getTotalCount());
        assertEquals("http://localhost/svc/Customers?$skiptoken=2", list.getNextLink());
        EntityValue ann = list.get(0);
        // An entity read from a response is not new.
        assertFalse(ann.isNew());
        assertEquals("W/1", ann.getEntityTag());
        assertEquals(StringValue.of("Ann"), ann.getDataValue(customer.getProperty("Name")));
        // City is read from the nested complex value through the Address/City path property.
        assertEquals(StringValue.of("Rome"), ((ComplexValue) ann.getDataValue(customer.getProperty("Address"))).getDataValue(customer.getProperty("Address/City")));
        assertEquals(2, ((DataValueList) ann.getDataValue(customer.getProperty("Tags"))).length());
        // The +01:00 offset in Since gives an offset of 60 minutes.
        assertEquals(60, ((GlobalDateTime) ann.getDataValue(customer.getProperty("Since"))).getOffset());
        assertEquals("Customers(1)/Photo", ((StreamLink) ann.getDataValue(customer.getProperty("Photo"))).getReadLink());
        // Expanded orders get the Orders set through Customer's navigation binding, and the amount
        // 12.50 compares equal to 12.5.
        EntityValue order = customer.getProperty("Orders").getEntityList(ann).get(0);
        assertSame(metadata.getEntitySet("Orders"), order.getEntitySet());
        assertEquals(DecimalValue.of(new BigDecimal("12.5")), order.getDataValue(order.getEntityType().getProperty("Amount")));
        EntityValue vip = list.get(1);
        // @odata.type selects the derived type. Level 9007199254740993 is 2^53 + 1, which a double
        // would round to ...992, so the exact LongValue shows the number was read as an integer.
        assertEquals("Demo.Model.VipCustomer", vip.getEntityType().getQualifiedName());
        assertEquals(LongValue.of(9007199254740993L), vip.getDataValue(vip.getEntityType().getProperty("Level")));

        // The VIP payload had no Name. After check with this argument, Name is present and Tags is
        // an empty list, but the navigation property Orders stays absent.
        assertFalse(vip.hasDataValue(customer.getProperty("Name")));
        new QueryResult(null, list).check(3);
        assertTrue(vip.hasDataValue(customer.getProperty("Name")));
        assertEquals(0, ((DataValueList) vip.getDataValue(customer.getProperty("Tags"))).length());
        assertFalse(vip.hasDataValue(customer.getProperty("Orders")));
    }

    @Test
    public void readsVersion2VerboseJson() {
        CsdlDocument metadata = ODataTestData.v2();
        DataContext context = new DataContext(metadata, "http://localhost/nw/").withExpected(metadata.getEntitySet("Products"));
        EntityType product = metadata.getEntityType("NW.Product");
        // Version 2 verbose JSON wraps the payload in d, with the count as a string in __count,
        // the next link in __next, the items in results, and the URI, etag and type of each entity
        // in __metadata.
        EntityValueList list = (EntityValueList) JsonValue.parseDocument(json("{'d':{'__count':'1','__next':'Products?$skiptoken=1','results':[{"
            + "'__metadata':{'uri':'http://localhost/nw/Products(%27P1%27)','etag':'W/x','type':'NW.Product'},'ID':'P1','Price':'10.5',"
            + "'Created':'\\/Date(1700000000000)\\/','Category':{'__deferred':{'uri':'x'}}}]}}"), DataType.listOf(product), context);
        assertEquals(Long.valueOf(1), list.getTotalCount());
        EntityValue p1 = list.get(0);
        assertEquals("Products(%27P1%27)", p1.getEditLink());
        // /Date(1700000000000)/ is milliseconds since the epoch: 1,700,000,000 seconds is
        // 2023-11-14 22:13:20.
        assertEquals(LocalDateTime.of(2023, 11, 14, 22, 13, 20), p1.getDataValue(product.getProperty("Created")));
        // A __deferred navigation value leaves the property unset.
        assertFalse(p1.hasDataValue(product.getProperty("Category")));
        // In version 2, a single value comes wrapped in d under its property name, and decimals
        // arrive as strings.
        assertEquals(DecimalValue.of(new BigDecimal("10.5")), JsonValue.parseDocument(json("{'d':{'Price':'10.50'}}"), BasicType.DECIMAL, context));
    }

    @Test
    public void readsIntegersOfAnySize() {
        DataContext context = new DataContext(ODataTestData.v4(), "http://localhost/svc/");
        // The 21-digit number is beyond the range of long, so it must be read into a BigInteger
        // without passing through a double.
        assertEquals(IntegerValue.of(new BigInteger("123456789012345678901")),
            JsonValue.parseDocument(json("{'value':123456789012345678901}"), BasicType.INTEGER, context));
    }

    @Test
    public void writesChangesBindingsAndLinks() {
        CsdlDocument metadata = ODataTestData.v4();
        DataContext context = new DataContext(metadata, "http://localhost/svc/").withExpected(metadata.getEntitySet("Customers"));
        EntityType customerType = metadata.getEntityType("Demo.Model.Customer");
        EntityValue customer = ((EntityValueList) JsonValue.parseDocument(json(CUSTOMERS), DataType.listOf(customerType), context)).get(0);
        customer.setDataValue(customerType.getProperty("Name"), StringValue.of("Bob"));
        assertTrue(customer.hasChangedPropertiesForUpdate());
        // With these bind options the update body holds only the changed Name.
        context.setBindOptions(2);
        assertEquals("{\"Name\":\"Bob\"}", JsonValue.fromEntityValue(customer, context).toString());

        EntityType orderType = metadata.getEntityType("Demo.Model.Order");
        EntityValue order = EntityValue.ofType(orderType);
        order.setDataValue(orderType.getProperty("Line"), IntValue.of(2));
        order.setDataValue(orderType.getProperty("Amount"), DecimalValue.of(new BigDecimal("1.10")));
        order.setDataValue(orderType.getProperty("Customer"), customer);
        context.setBindOptions(0x40);
        assertEquals("{\"@odata.type\":\"#Demo.Model.Order\",\"Line\":2,\"Amount\":1.10,\"Customer@odata.bind\":\"Customers(1)\"}",
            JsonValue.fromEntityValue(order, context).toString());
        // With options cleared and version 200, the output takes the version 2 shape: no type
        // annotation, the decimal as a string, and the related entity as an object holding only
        // __metadata with its uri.
        context.setBindOptions(0);
        context.withVersion(200);
        assertEquals("{\"Line\":2,\"Amount\":\"1.10\",\"Customer\":{\"__metadata\":{\"uri\":\"Customers(1)\"}}}",
            JsonValue.fromEntityValue(order, context).toString());
        // In version 2, a link is an object whose uri is the service root plus the entity's
        // relative URL.
        assertEquals("{\"uri\":\"http://localhost/svc/Customers(1)\"}", JsonValue.formatLink(customer, context).toString());
        // Each small value must format to the same text as its toString and parse back, with its
        // own data type, to an equal value.
        for (DataValue small : new DataValue[] {ByteValue.of((byte) -1), ShortValue.of((short) 300), UnsignedByte.of(200), FloatValue.of(1.5f)}) {
            JsonElement written = JsonValue.formatValue(small, context);
            assertEquals(small.toString(), written.toString());
            assertEquals(small, JsonValue.parseDocument(written, small.getDataType(), context));
        }
    }

    @Test
    public void streamsDeltaResponses() {
        CsdlDocument metadata = ODataTestData.v4();
        DataContext context = new DataContext(metadata, "http://localhost/svc/").withExpected(metadata.getEntitySet("Customers"));
        // A one-element array lets the close lambda set a flag the test can read afterwards.
        boolean[] closed = { false };
        // The delta holds one changed entity and one removed entry that is identified only by its
        // @odata.id URL.
        JsonDeltaStream stream = JsonDeltaStream.fromStream(CharStream.fromString(("{'@odata.context':'$metadata#Customers/$delta',"
            + "'value':[{'ID':5,'Name':'Eve'},{'@removed':{'reason':'deleted'},'@odata.id':'http://localhost/svc/Customers(3)'}],"
            + "'@odata.deltaLink':'Customers?$deltatoken=9'}").replace('\'', '"')), context);
        stream.setCloseAction(() -> closed[0] = true);
        assertTrue(stream.next());
        assertFalse(stream.getEntity().isDeleted());
        assertTrue(stream.next());
        assertTrue(stream.getEntity().isDeleted());
        // The removed entry's key, 3, is taken from the Customers(3) id URL.
        assertEquals(IntValue.of(3), stream.getEntity().getEntityKey().getValue(0));
        // The delta link follows the value array, so it stays null until next has run past the
        // last entry.
        assertNull(stream.getDeltaLink());
        assertFalse(stream.next());
        assertEquals("Customers?$deltatoken=9", stream.getDeltaLink());
        // close runs the action given to setCloseAction.
        stream.close();
        assertTrue(closed[0]);
    }

    @Test
    public void rejectsInvalidJson() {
        // Each input is malformed: a missing value, an unclosed array, trailing text, and the
        // unknown escape \q. Every one must throw UsageException.
        for (String text : new String[] { "{\"a\":}", "[1,2", "{\"a\":1} x", "\"\\q\"" }) {
            try {
                JsonElement.parse(text);
                fail(text);
            } catch (UsageException expected) {
            }
        }
        // The pretty printer indents with two spaces and puts each array element and object member
        // on its own line.
        assertEquals("{\n  \"a\": [\n    1,\n    null\n  ]\n}", JsonPretty.print(JsonElement.parse("{\"a\":[1,null]}")));
    }
}
