/*
 * Holds one XML attribute's full name, local part, prefix, namespace URI and value, and renders it
 * as name='value' with the value XML-escaped.
 */
package com.sap.cloud.mobile.odata.xml;

import com.sap.cloud.mobile.odata.core.CharBuffer;
import com.sap.cloud.mobile.odata.core.StringFunction;

public class XmlAttribute {

  private String name_ = "";

  private String localName_ = "";

  private String value_ = "";

  /**
   * A null prefix means none; hasPrefix tests exactly for null.
   */
  private String prefix_;

  /**
   * This stays null until setNamespaceURI is called; withName and withQName never set it.
   */
  private String namespaceURI_;



  public XmlAttribute() {
  }



  public XmlAttribute andValue(String value) {
    setValue(value);
    return this;
  }



  public String getLocalName() {
    return localName_;
  }

  public String getName() {
    return name_;
  }

  public String getNamespaceURI() {
    return namespaceURI_;
  }

  public String getPrefix() {
    return prefix_;
  }

  public String getValue() {
    return value_;
  }

  public boolean hasPrefix() {
    return null != getPrefix();
  }



  public void setLocalName(String value) {
    localName_ = value;
  }

  public void setName(String value) {
    name_ = value;
  }

  public void setNamespaceURI(String value) {
    namespaceURI_ = value;
  }

  public void setPrefix(String value) {
    prefix_ = value;
  }

  public void setValue(String value) {
    value_ = value;
  }



  public String toString() {
    // Only the full name is written, never the prefix or namespace URI, and the value is escaped
    // and wrapped in single quotes.
    return CharBuffer.join4(getName(), "='", StringFunction.xmlEscape(getValue()), "'");
  }



  public static XmlAttribute withName(String name) {
    // XmlName.parse splits the name into prefix and local part; the value stays empty until
    // andValue or setValue sets it.
    return withQName(XmlName.parse(name));
  }

  public static XmlAttribute withQName(XmlName qname) {
    return _new1(qname.getLocalName(), qname.getPrefix(), qname.getFullName());
  }



  private static XmlAttribute _new1(String localName, String prefix, String name) {
    XmlAttribute self = new XmlAttribute();
    self.setLocalName(localName);
    self.setPrefix(prefix);
    self.setName(name);
    return self;
  }
}
