/*
 * Represents an XML comment node holding raw text, and renders it between comment delimiters.
 */
package com.sap.cloud.mobile.odata.xml;

import com.sap.cloud.mobile.odata.core.CharBuffer;

public class XmlComment extends XmlNode {

  private String text_ = "";

  /** Text of the comment including entity references. */
  public String getText() {
    return text_;
  }

  public void setText(String value) {
    text_ = value;
  }



  public String toString() {
    // The text is inserted as is, without escaping, with one space added inside each delimiter.
    return CharBuffer.join3("<!-- ", getText(), " -->");
  }



  public static XmlComment withText(String text) {
    return _new1(text);
  }



  private static XmlComment _new1(String text) {
    XmlComment self = new XmlComment();
    self.setText(text);
    return self;
  }

  public int getType() { return 1; }
}
