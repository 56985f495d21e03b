package com.sap.cloud.mobile.odata.xml;

import com.sap.cloud.mobile.odata.core.CharBuffer;

/**
 * XML text with each element on a line of its own, indented by depth.
 */
public abstract class XmlPretty {

  public static String printDocument(XmlDocument document) {
    CharBuffer b = new CharBuffer();
    document.appendTo(b, 0);
    return b.toString();
  }

  public static String printElement(XmlElement element) {
    CharBuffer b = new CharBuffer();
    element.appendTo(b, 0);
    return b.toString();
  }
}
