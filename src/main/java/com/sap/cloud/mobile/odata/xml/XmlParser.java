/*
 * Parses XML text into an XmlDocument with a pull parser. Start tags push elements on a stack and
 * end tags pop them, and consecutive text pieces merge into one text child of the innermost open
 * element. The XML declaration is copied from the raw text. Namespace processing is off, so names
 * keep their prefixes, and resolveNamespaces sets the URIs once the tree is complete.
 */
package com.sap.cloud.mobile.odata.xml;

import com.sap.cloud.mobile.odata.CharStream;
import com.sap.cloud.mobile.odata.core.CharBuffer;
import com.sap.cloud.mobile.odata.core.UsageException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;

/**
 * Reads XML text into an XmlDocument. Without mixed content, text that is only white space is
 * dropped; with it, all text is kept.
 */
public abstract class XmlParser {

  public static XmlDocument parseDocument(CharStream stream, boolean mixed) {
    String text = stream.readAndClose();
    XmlDocument document = new XmlDocument();
    String trimmed = text.trim();
    // Taken up to the first "?>". For example, "<?xml version="1.0"?><a/>" gives "<?xml
    // version="1.0"?>".
    if (trimmed.startsWith("<?xml") && trimmed.indexOf("?>") != -1) {
      document.setDeclaration(trimmed.substring(0, trimmed.indexOf("?>") + 2));
    }
    try {
      XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
      // With namespaces off, getName returns a name such as "m:properties" as written, which
      // XmlName splits into prefix and local name.
      parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
      parser.setInput(new StringReader(text));
      ArrayDeque<XmlElement> open = new ArrayDeque<>();
      StringBuilder run = new StringBuilder();
      // nextToken, rather than next, reports comments, entity references, CDATA and white space as
      // separate tokens that the switch below handles.
      for (int token = parser.nextToken(); token != XmlPullParser.END_DOCUMENT; token = parser.nextToken()) {
        boolean isText = token == XmlPullParser.TEXT || token == XmlPullParser.CDSECT || token == XmlPullParser.ENTITY_REF
            || token == XmlPullParser.IGNORABLE_WHITESPACE;
        if (!isText && run.length() != 0) {
          // A run of text pieces (text, entity references, CDATA) becomes one text child.
          if (!open.isEmpty() && (mixed || run.toString().trim().length() != 0)) {
            open.peek().addChild(run.toString());
          }
          run.setLength(0);
        }
        switch (token) {
          case XmlPullParser.START_TAG:
            XmlElement element = new XmlElement(parser.getName());
            for (int i = 0, n = parser.getAttributeCount(); i < n; i++) {
              element.addAttribute(XmlAttribute.withName(parser.getAttributeName(i)).andValue(parser.getAttributeValue(i)));
            }
            // The first start tag with no open element becomes the root.
            if (open.isEmpty()) {
              document.setRootElement(element);
            }
            else {
              open.peek().addChild(element);
            }
            open.push(element);
            break;
          case XmlPullParser.END_TAG:
            open.pop();
            break;
          case XmlPullParser.TEXT:
          case XmlPullParser.CDSECT:
          case XmlPullParser.ENTITY_REF:
          case XmlPullParser.IGNORABLE_WHITESPACE:
            run.append(parser.getText());
            break;
          case XmlPullParser.COMMENT:
            if (!open.isEmpty()) {
              // Comments outside the root element are dropped, and the kept comment text is
              // trimmed.
              open.peek().addChild(XmlComment.withText(parser.getText().trim()));
            }
            break;
          default:
            break;
        }
      }
    }
    catch (XmlPullParserException | IOException e) {
      // Parser and read errors become a UsageException that carries the parser's message.
      throw UsageException.withMessage(CharBuffer.join2("Invalid XML: ", String.valueOf(e.getMessage())));
    }
    // Resolved once, from the root down, after every element and attribute exists, so each element
    // sees the xmlns declarations of all its ancestors.
    document.getRootElement().resolveNamespaces();
    return document;
  }
}
