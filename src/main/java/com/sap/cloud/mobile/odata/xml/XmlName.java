package com.sap.cloud.mobile.odata.xml;

/**
 * A qualified XML name: an optional prefix and a local name.
 */
public class XmlName {

  private final String prefix_;

  private final String localName_;

  private XmlName(String prefix, String localName) {
    prefix_ = prefix;
    localName_ = localName;
  }

  /** "p:name" gives prefix "p" and local name "name"; "name" gives a null prefix. */
  public static XmlName parse(String name) {
    int colon = name.indexOf(':');
    return colon == -1 ? new XmlName(null, name) : new XmlName(name.substring(0, colon), name.substring(colon + 1));
  }

  public String getFullName() {
    return prefix_ == null ? localName_ : prefix_ + ":" + localName_;
  }

  public String getLocalName() {
    return localName_;
  }

  public String getPrefix() {
    return prefix_;
  }
}
