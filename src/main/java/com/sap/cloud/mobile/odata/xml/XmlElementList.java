/*
 * A list of XmlElement items kept in ListBase's untyped list, with a typed add and get.
 */
package com.sap.cloud.mobile.odata.xml;

import com.sap.cloud.mobile.odata.ListBase;

public class XmlElementList extends ListBase {

  public XmlElementList() {
    super(4);
  }

  public void add(XmlElement item) {
    // Each item passes through validate before it is stored.
    getUntypedList().add(validate(item));
  }

  public XmlElement get(int index) {
    return (XmlElement)getUntypedList().get(index);
  }
}
