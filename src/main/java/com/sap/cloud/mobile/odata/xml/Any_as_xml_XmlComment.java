/*
 * Casts an object to XmlComment and throws CastException for any other object, including null,
 * since instanceof is false for null.
 */
package com.sap.cloud.mobile.odata.xml;

import com.sap.cloud.mobile.odata.core.CastException;

/** @exclude */
abstract class Any_as_xml_XmlComment {
  public static XmlComment cast(Object o) {
    if (o instanceof XmlComment) {
      return (XmlComment)o;
    }
    throw CastException.cannotCast(o, "com.sap.cloud.mobile.odata.xml.XmlComment");
  }
}
