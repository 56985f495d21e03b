package com.sap.cloud.mobile.odata.xml;

import com.sap.cloud.mobile.odata.core.CharBuffer;
import com.sap.cloud.mobile.odata.core.StringFunction;
import com.sap.cloud.mobile.odata.core.UndefinedException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An XML element: its name as written (with prefix), attributes, and child nodes (elements,
 * comments, and text as String). Namespace URIs are known after resolveNamespaces.
 */
public class XmlElement extends XmlNode {

  private static final String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";

  private final XmlName name_;

  private final XmlAttributeList attributes_ = new XmlAttributeList();

  private final List<Object> children_ = new ArrayList<>();

  private String namespaceURI_;

  public XmlElement(String name) {
    name_ = XmlName.parse(name);
  }

  public int getType() {
    return 0;
  }

  /** Adds indent levels of two spaces each (nothing for an indent below 1). */
  public static void addIndent(CharBuffer b, int indent) {
    for (int i = 0; i < indent; i++) {
      b.append("  ");
    }
  }

  public void addAttribute(XmlAttribute attribute) {
    attributes_.add(attribute);
  }

  /** Adds a child: an XmlElement, an XmlComment or text (a String). */
  public void addChild(Object child) {
    children_.add(child);
  }

  /**
   * Writes the element; indent -1 writes it on one line, an indent of 0 or more writes child
   * elements on lines of their own, indented one level deeper.
   */
  public void appendTo(CharBuffer b, int indent) {
    addIndent(b, indent);
    b.add('<');
    b.append(getName());
    for (int i = 0, n = attributes_.length(); i < n; i++) {
      b.add(' ');
      b.append(attributes_.get(i).toString());
    }
    if (children_.isEmpty()) {
      b.append("/>");
      return;
    }
    b.add('>');
    boolean textOnly = true;
    for (Object child : children_) {
      textOnly &= child instanceof String;
    }
    int inner = indent < 0 ? -1 : indent + 1;
    for (Object child : children_) {
      if (child instanceof String) {
        if (textOnly || indent < 0) {
          b.append(StringFunction.xmlEscape((String)child));
        }
        else if (((String)child).trim().length() != 0) {
          b.add('\n');
          addIndent(b, inner);
          b.append(StringFunction.xmlEscape(((String)child).trim()));
        }
        continue;
      }
      if (indent >= 0) {
        b.add('\n');
      }
      if (child instanceof XmlElement) {
        ((XmlElement)child).appendTo(b, inner);
      }
      else {
        addIndent(b, inner);
        b.append(child.toString());
      }
    }
    if (indent >= 0 && !textOnly) {
      b.add('\n');
      addIndent(b, indent);
    }
    b.append("</");
    b.append(getName());
    b.add('>');
  }

  /** The child elements with the name (as written, with prefix). */
  public XmlElementList elementsNamed(String name) {
    XmlElementList list = new XmlElementList();
    for (Object child : children_) {
      if (child instanceof XmlElement && ((XmlElement)child).getName().equals(name)) {
        list.add((XmlElement)child);
      }
    }
    return list;
  }

  /** The value of the attribute with the name (as written), or null. */
  public String getAttribute(String name) {
    for (int i = 0, n = attributes_.length(); i < n; i++) {
      if (attributes_.get(i).getName().equals(name)) {
        return attributes_.get(i).getValue();
      }
    }
    return null;
  }

  /** The value of the attribute with the local name (any prefix), or null. */
  public String getAttributeLocal(String localName) {
    for (int i = 0, n = attributes_.length(); i < n; i++) {
      if (attributes_.get(i).getLocalName().equals(localName)) {
        return attributes_.get(i).getValue();
      }
    }
    return null;
  }

  public XmlAttributeList getAttributes() {
    return attributes_;
  }

  /** The child elements. */
  public XmlElementList getChildElements() {
    XmlElementList list = new XmlElementList();
    for (Object child : children_) {
      if (child instanceof XmlElement) {
        list.add((XmlElement)child);
      }
    }
    return list;
  }

  /** The first child element with the name (as written), or null. */
  public XmlElement getElement(String name) {
    XmlElementList list = elementsNamed(name);
    return list.length() == 0 ? null : list.get(0);
  }

  public String getLocalName() {
    return name_.getLocalName();
  }

  /** The name as written, e.g. "m:properties". */
  public String getName() {
    return name_.getFullName();
  }

  public String getNamespaceURI() {
    return namespaceURI_;
  }

  public String getPrefix() {
    return name_.getPrefix();
  }

  /** The first child element with the name; throws UndefinedException when there is none. */
  public XmlElement getRequiredElement(String name) {
    XmlElement element = getElement(name);
    if (element == null) {
      throw UndefinedException.withMessage(CharBuffer.join5("Element <", getName(), "> has no child element <", name, ">."));
    }
    return element;
  }

  /** The text directly inside the element (the text children joined). */
  public String getText() {
    CharBuffer b = new CharBuffer();
    for (Object child : children_) {
      if (child instanceof String) {
        b.append((String)child);
      }
    }
    return b.toString();
  }

  /** Sets the namespace URIs of this element, its attributes and its descendants from the xmlns declarations in scope. */
  public void resolveNamespaces() {
    HashMap<String, String> scope = new HashMap<>();
    scope.put("xml", XML_NAMESPACE);
    resolveNamespaces(scope);
  }

  private void resolveNamespaces(HashMap<String, String> outer) {
    HashMap<String, String> scope = outer;
    for (int i = 0, n = attributes_.length(); i < n; i++) {
      XmlAttribute a = attributes_.get(i);
      if (a.getName().equals("xmlns") || "xmlns".equals(a.getPrefix())) {
        if (scope == outer) {
          scope = new HashMap<>(outer);
        }
        scope.put(a.getName().equals("xmlns") ? "" : a.getLocalName(), a.getValue());
      }
    }
    namespaceURI_ = scope.get(getPrefix() == null ? "" : getPrefix());
    for (int i = 0, n = attributes_.length(); i < n; i++) {
      XmlAttribute a = attributes_.get(i);
      if (a.hasPrefix() && !"xmlns".equals(a.getPrefix())) {
        a.setNamespaceURI(scope.get(a.getPrefix()));
      }
    }
    for (Object child : children_) {
      if (child instanceof XmlElement) {
        ((XmlElement)child).resolveNamespaces(scope);
      }
    }
  }

  public String toString() {
    CharBuffer b = new CharBuffer();
    appendTo(b, -1);
    return b.toString();
  }
}
