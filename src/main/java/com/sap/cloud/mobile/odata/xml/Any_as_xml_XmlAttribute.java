/*
 * Casts an object to XmlAttribute and throws CastException for any other object, including null,
 * since instanceof is false for null.
 */
package com.sap.cloud.mobile.odata.xml;

import com.sap.cloud.mobile.odata.core.CastException;

/** @exclude */
abstract class Any_as_xml_XmlAttribute {
  public static XmlAttribute cast(Object o) {
    if (o instanceof XmlAttribute) {
      return (XmlAttribute)o;
    }
    throw CastException.cannotCast(o, "com.sap.cloud.mobile.odata.xml.XmlAttribute");
  }
}
