/*
 * Pairs an optional XML declaration with a required root element. parse and parseMixed build it
 * through XmlParser, and appendTo and toString write the declaration and then the root.
 */
package com.sap.cloud.mobile.odata.xml;

import com.sap.cloud.mobile.odata.CharStream;
import com.sap.cloud.mobile.odata.core.CharBuffer;
import com.sap.cloud.mobile.odata.core.CheckProperty;

public class XmlDocument {

  private String declaration_;

  private XmlElement rootElement_;



  public XmlDocument() {
  }



  public void appendTo(CharBuffer b) { appendTo(b, -1); }

  public void appendTo(CharBuffer b, int indent) {
    XmlElement.addIndent(b, indent);
    if (null != getDeclaration()) {
      b.append(getDeclaration());
      b.append("\n");
    }
    else {
      // With no declaration set, a default version 1.0 UTF-8 declaration is written; a set
      // declaration is written verbatim, followed by a newline.
      b.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + "\n");
    }
    getRootElement().appendTo(b, indent);
  }



  public String getDeclaration() {
    return declaration_;
  }

  public XmlElement getRootElement() {
    // CheckProperty.isDefined guards the unset root, and appendTo, toString and resolveNamespaces
    // all go through this getter.
    return (XmlElement)CheckProperty.isDefined(this, "rootElement", rootElement_);
  }



  public static XmlDocument parse(String xml) {
    // parse is parseMixed with mixed set to false.
    final boolean mixed = false;
    return XmlParser.parseDocument(CharStream.fromString(xml), mixed);
  }

  public static XmlDocument parseMixed(String xml, boolean mixed) {
    return XmlParser.parseDocument(CharStream.fromString(xml), mixed);
  }

  public void resolveNamespaces() {
    getRootElement().resolveNamespaces();
  }

  public void setDeclaration(String value) {
    declaration_ = value;
  }

  public void setRootElement(XmlElement value) {
    rootElement_ = value;
  }

  public String toString() {
    CharBuffer b = new CharBuffer();
    appendTo(b);
    return b.toString();
  }
}
