/*
 * Tests reading and writing of Atom XML against the version 2 test metadata, with one version 4
 * case. FEED is a one-entry feed carrying a count, an etag, an edit link, an inline expanded
 * Category with a media link, a null property and a next link. The first test parses FEED into an
 * EntityValueList, writes a new entry and reads it back, and round-trips small numeric values. The
 * second test streams the same feed, with a deleted-entry appended, through AtomDeltaStream. Each
 * test builds its DataContext from the metadata and service root, and the first two also pass the
 * Products entity set to withExpected.
 */
package com.sap.cloud.mobile.odata.atom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sap.cloud.mobile.odata.ByteValue;
import com.sap.cloud.mobile.odata.CharStream;
import com.sap.cloud.mobile.odata.DataContext;
import com.sap.cloud.mobile.odata.DataType;
import com.sap.cloud.mobile.odata.DataValue;
import com.sap.cloud.mobile.odata.DecimalValue;
import com.sap.cloud.mobile.odata.EntityType;
import com.sap.cloud.mobile.odata.EntityValue;
import com.sap.cloud.mobile.odata.EntityValueList;
import com.sap.cloud.mobile.odata.FloatValue;
import com.sap.cloud.mobile.odata.LongValue;
import com.sap.cloud.mobile.odata.ODataTestData;
import com.sap.cloud.mobile.odata.QueryParser;
import com.sap.cloud.mobile.odata.ShortValue;
import com.sap.cloud.mobile.odata.StringValue;
import com.sap.cloud.mobile.odata.UnsignedByte;
import com.sap.cloud.mobile.odata.csdl.CsdlDocument;
import com.sap.cloud.mobile.odata.xml.XmlDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class AtomValueTest {
    /**
     * Namespace declarations for the Atom default namespace and the m: and d: prefixes, added to
     * each root element so every snippet parses on its own.
     */
    private static final String NS = " xmlns='http://www.w3.org/2005/Atom' xmlns:m='http://schemas.microsoft.com/ado/2007/08/dataservices/metadata'"
        + " xmlns:d='http://schemas.microsoft.com/ado/2007/08/dataservices'";
    private static final String FEED = "<feed" + NS + "><m:count>1</m:count><entry m:etag='W/1'><id>http://localhost/nw/Products('P1')</id>"
        + "<category term='NW.Product' scheme='s'/><link rel='edit' href='http://localhost/nw/Products(%27P1%27)'/>"
        + "<link rel='http://schemas.microsoft.com/ado/2007/08/dataservices/related/Category' href='Products(%27P1%27)/Category'><m:inline>"
        + "<entry><category term='NW.Category' scheme='s'/><link rel='edit-media' href='Categories(7L)/$value' m:etag='m1'/>"
        + "<content type='image/png' src='Categories(7L)/$value'/><m:properties><d:CatID>7</d:CatID></m:properties></entry>"
        + "</m:inline></link><content type='application/xml'><m:properties><d:ID>P1</d:ID><d:Price>10.50</d:Price>"
        + "<d:Created m:null='true'/></m:properties></content></entry><link rel='next' href='Products?$skiptoken=1'/></feed>";

    @Test
    public void readsFeedsAndWritesEntries() {
        CsdlDocument metadata = ODataTestData.v2();
        DataContext context = new DataContext(metadata, "http://localhost/nw/").withExpected(metadata.getEntitySet("Products"));
        EntityType product = metadata.getEntityType("NW.Product");
        // Asking for a list of products returns an EntityValueList whose total count comes from
        // m:count and whose next link comes from the feed-level rel='next' link.
        EntityValueList list = (EntityValueList) AtomValue.parseDocument(XmlDocument.parse(FEED).getRootElement(), DataType.listOf(product), context);
        assertEquals(Long.valueOf(1), list.getTotalCount());
        assertEquals("Products?$skiptoken=1", list.getNextLink());
        EntityValue p1 = list.get(0);
        assertEquals("W/1", p1.getEntityTag());
        assertEquals("Products(%27P1%27)", p1.getEditLink());
        // The element text 10.50 must compare equal to a DecimalValue of 10.5.
        assertEquals(DecimalValue.of(new BigDecimal("10.5")), p1.getDataValue(product.getProperty("Price")));
        // The m:null='true' attribute makes Created present with a null value, which is distinct
        // from an absent property.
        assertTrue(p1.hasDataValue(product.getProperty("Created")));
        assertNull(p1.getDataValue(product.getProperty("Created")));
        // The inline entry is reached through the Category navigation property, and its entity set
        // resolves to Categories. Its key is read from CatID as a LongValue, and its media read
        // link and etag come from the edit-media link.
        EntityValue category = product.getProperty("Category").getEntity(p1);
        assertSame(metadata.getEntitySet("Categories"), category.getEntitySet());
        assertEquals(LongValue.of(7), category.getEntityKey().getValue(0));
        assertEquals("Categories(7L)/$value", category.getMediaStream().getReadLink());
        assertEquals("m1", category.getMediaStream().getEntityTag());

        EntityValue created = EntityValue.ofType(product);
        // The angle brackets in the ID check that text is escaped on write and restored on read.
        created.setDataValue(product.getProperty("ID"), StringValue.of("P<2>"));
        created.setDataValue(product.getProperty("Category"), category);
        String entry = AtomValue.entryDocument(created, context);
        // A navigation value holding an existing entity is written as an Atom link to the
        // category's relative URL Categories(7L), typed as an entry and titled with the property
        // name.
        assertTrue(entry.contains("<link rel='http://schemas.microsoft.com/ado/2007/08/dataservices/related/Category'"
            + " type='application/atom+xml;type=entry' title='Category' href='Categories(7L)'/>"));
        EntityValue read = AtomValue.toEntityValue(XmlDocument.parse(entry).getRootElement(), product, context);
        assertEquals(StringValue.of("P<2>"), read.getDataValue(product.getProperty("ID")));
        // Price was never set on the created entity, so it is absent after the round trip rather
        // than null.
        assertFalse(read.hasDataValue(product.getProperty("Price")));
        // formatLink writes a uri element whose text is the service root followed by
        // Categories(7L).
        assertEquals("<uri xmlns='http://schemas.microsoft.com/ado/2007/08/dataservices'>http://localhost/nw/Categories(7L)</uri>",
            AtomValue.formatLink(category, context));
        // Each value's toString becomes the element text, and parsing it with the value's own data
        // type must give back an equal value, including a byte of -1, an unsigned byte of 200 and
        // negative infinity.
        for (DataValue small : new DataValue[] {ByteValue.of((byte) -1), ShortValue.of((short) 300), UnsignedByte.of(200), FloatValue.of(1.5f), FloatValue.of(Float.NEGATIVE_INFINITY)}) {
            assertEquals(small, AtomValue.parseDocument(XmlDocument.parse("<d:V" + NS + ">" + small + "</d:V>").getRootElement(), small.getDataType(), context));
        }
    }

    @Test
    public void streamsFeedEntriesAndDeletedEntries() {
        CsdlDocument metadata = ODataTestData.v2();
        DataContext context = new DataContext(metadata, "http://localhost/nw/").withExpected(metadata.getEntitySet("Products"));
        // The deleted-entry is inserted just before the closing feed tag, after the next link.
        AtomDeltaStream stream = AtomDeltaStream.fromStream(CharStream.fromString(FEED.replace("</feed>",
            "<deleted-entry ref='http://localhost/nw/Products(%27P9%27)'/></feed>")), context);
        // The first next yields the regular entry and the second yields the deleted one, whose key
        // P9 comes from its ref URL. The third next returns false.
        assertTrue(stream.next());
        assertEquals("W/1", stream.getEntity().getEntityTag());
        assertTrue(stream.next());
        assertTrue(stream.getEntity().isDeleted());
        assertEquals(StringValue.of("P9"), stream.getEntity().getEntityKey().getValue(0));
        assertFalse(stream.next());
        // The next link is read only after the stream reports no more entries.
        assertEquals("Products?$skiptoken=1", stream.getNextLink());
    }

    @Test
    public void version4EntriesLinkThroughTheRelatedNamespace() {
        CsdlDocument metadata = ODataTestData.v4();
        DataContext context = new DataContext(metadata, "http://localhost/svc/");
        EntityType order = metadata.getEntityType("Demo.Model.Order");
        EntityValue created = EntityValue.ofType(order);
        // The order's Customer is an entity obtained by parsing the relative URL Customers(1)
        // against the context.
        created.setDataValue(order.getProperty("Customer"), QueryParser.parseCanonicalURL("Customers(1)", context));
        // With version 4 metadata, the navigation link's rel uses the related namespace under
        // docs.oasis-open.org instead of the version 2 data services namespace.
        assertTrue(AtomValue.entryDocument(created, context).contains("<link rel='http://docs.oasis-open.org/odata/ns/related/Customer'"));
    }
}
