package com.sap.cloud.mobile.odata.xml;

/**
 * A node of an XML document: an element (type 0) or a comment (type 1).
 */
public abstract class XmlNode {
  public abstract int getType();
}
