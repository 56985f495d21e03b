/*
 * Parses a small namespaced error document and checks names, namespace URIs, decoded attribute and
 * text values, and lookups by qualified name. It then writes the document back both plainly and
 * pretty-printed, and does the same for a mixed-content paragraph. A second test builds
 * attributes, comments and their lists directly, including the shared empty attribute list, which
 * refuses changes.
 */
package com.sap.cloud.mobile.odata.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sap.cloud.mobile.odata.core.ImmutableException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlDocumentTest {
    /** Parse, look into and write back an XML document. */
    @Test
    public void parsesAndWritesDocuments() {
        XmlDocument document = XmlDocument.parse("<?xml version=\"1.0\"?>\n<m:error xmlns:m=\"urn:m\" a=\"1 &amp; 2\">"
            + "<m:code> 42 </m:code>\n  <m:message xml:lang=\"en\">Bad &lt;input&gt;</m:message><!-- note --></m:error>");
        XmlElement root = document.getRootElement();
        assertEquals("m:error", root.getName());
        assertEquals("urn:m", root.getNamespaceURI());
        assertEquals("1 & 2", root.getAttribute("a"));
        assertEquals(" 42 ", root.getRequiredElement("m:code").getText());
        assertEquals("Bad <input>", root.getElement("m:message").getText());
        assertEquals("http://www.w3.org/XML/1998/namespace", root.getElement("m:message").getAttributes().get(0).getNamespaceURI());
        assertNull(root.getElement("code"));
        // Written back, double quotes around attribute values become single quotes. The newline
        // and indent text between the two children is gone, while the prolog as parsed and the
        // comment both stay.
        assertEquals("<?xml version=\"1.0\"?>\n<m:error xmlns:m='urn:m' a='1 &amp; 2'><m:code> 42 </m:code>"
            + "<m:message xml:lang='en'>Bad &lt;input&gt;</m:message><!-- note --></m:error>", document.toString());
        // The pretty printer puts each child and the comment on its own line, indented by two
        // spaces.
        assertEquals("<m:error xmlns:m='urn:m' a='1 &amp; 2'>\n  <m:code> 42 </m:code>\n  <m:message xml:lang='en'>Bad &lt;input&gt;</m:message>\n"
            + "  <!-- note -->\n</m:error>", XmlPretty.printElement(root));
        // With parseMixed and true, the spaces around the inner b element survive. The written
        // prolog gains a utf-8 encoding declaration that the input did not have.
        XmlDocument mixed = XmlDocument.parseMixed("<p>a <b>b</b> c</p>", true);
        assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<p>a <b>b</b> c</p>", mixed.toString());
    }

    @Test
    public void buildsAttributesCommentsAndLists() {
        XmlAttribute attribute = XmlAttribute.withName("d:Name").andValue("O'Neil");
        assertEquals("d", attribute.getPrefix());
        assertEquals("Name", attribute.getLocalName());
        // The value is written in single quotes, so its apostrophe comes out as &apos;.
        assertEquals("d:Name='O&apos;Neil'", attribute.toString());
        // An unprefixed name gives a null prefix, not an empty one.
        assertNull(XmlAttribute.withQName(XmlName.parse("id")).getPrefix());
        assertEquals("<!-- hi -->", XmlComment.withText("hi").toString());
        XmlCommentList comments = new XmlCommentList();
        comments.add(XmlComment.withText("a"));
        comments.add(XmlComment.withText("b"));
        assertEquals("b", comments.last().getText());
        // slice(1) on the two comments leaves one, the comment from index 1 on.
        assertEquals(1, comments.slice(1).length());
        XmlAttributeList attributes = XmlAttributeList.from(java.util.Arrays.asList(attribute));
        assertEquals(attribute, attributes.single());
        try {
            // The shared empty list is immutable, so adding to it must throw ImmutableException.
            XmlAttributeList.empty.add(attribute);
            org.junit.Assert.fail();
        } catch (ImmutableException expected) {
        }
    }
}
