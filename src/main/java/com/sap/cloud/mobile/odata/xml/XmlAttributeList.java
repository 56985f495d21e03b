package com.sap.cloud.mobile.odata.xml;

import com.sap.cloud.mobile.odata.ListBase;
import com.sap.cloud.mobile.odata.core.GenericList;
import com.sap.cloud.mobile.odata.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class XmlAttributeList extends ListBase implements Iterable<XmlAttribute> {

  /**
   * A single instance shared by all callers. It is built with Integer.MIN_VALUE rather than an
   * ordinary capacity.
   */
  public static final XmlAttributeList empty = new XmlAttributeList(Integer.MIN_VALUE);



  /** Construct an empty list with a default initial capacity. */
  public XmlAttributeList() {
    this(4);
  }

  /** Construct an empty list with the specified capacity. */
  public XmlAttributeList(int capacity) {
    super(capacity);
  }



  /** Add the item at the end of the list. */
  public void add(XmlAttribute item) {
    // Only add goes through validate. insertAt and set store the item directly.
    getUntypedList().add(validate(item));
  }

  /** Add the full content of other to the end of this. */
  public void addAll(XmlAttributeList other) {
    getUntypedList().addAll(other.getUntypedList());
  }

  /** Add the item at the end of the list and return the list. */
  public XmlAttributeList addThis(XmlAttribute item) {
    add(item);
    return this;
  }



  /** Returns a new copy of the list. */
  public XmlAttributeList copy() {
    // A new list with its own storage holding the same XmlAttribute objects, from index 0 through
    // the end.
    return slice(0);
  }

  /** Returns the item at index 0. */
  public XmlAttribute first() {
    return Any_as_xml_XmlAttribute.cast(getUntypedList().first());
  }

  /** Create a list that shares data */
  public static XmlAttributeList from(List<XmlAttribute> a) {
    // Wraps the Java list and passes it to share, so non-attribute items are filtered the same
    // way.
    return share(new GenericList<XmlAttribute>(a).toAnyList());
  }

  /** Returns the item at index or throws OutOfRangeError. */
  public XmlAttribute get(int index) {
    return Any_as_xml_XmlAttribute.cast(getUntypedList().get(index));
  }

  /** Whether the item is contained in the list. */
  public boolean includes(XmlAttribute item) {
    return -1 != indexOf(item);
  }

  /** Return the index of the item in the list or -1. */
  public int indexOf(XmlAttribute item) {
    return indexOf(item, 0);
  }

  /** Return the index of the item in the list or -1 starting at the index or throws OutOfRangeError. */
  public int indexOf(XmlAttribute item, int from) {
    return getUntypedList().indexOf(item, from);
  }

  /** Insert all items at the index or throws OutOfRangeError. */
  public void insertAll(int index, XmlAttributeList items) {
    getUntypedList().insertAll(index, items.getUntypedList());
  }

  /** Insert the item at the index or throws OutOfRangeError. */
  public void insertAt(int index, XmlAttribute item) {
    getUntypedList().insertAt(index, item);
  }

  /** Returns an iterator. */
  public Iterator<XmlAttribute> iterator() {
    return toGeneric().iterator();
  }

  /** Returns the item at the last index. */
  public XmlAttribute last() {
    return Any_as_xml_XmlAttribute.cast(getUntypedList().last());
  }

  /** Return the last index of the item in the list or -1. */
  public int lastIndexOf(XmlAttribute item) {
    // Integer.MAX_VALUE as the starting index means the search begins at the end.
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  /** Return the last index of the item in the list or -1 starting at the end or at the index or throws OutOfRangeError. */
  public int lastIndexOf(XmlAttribute item, int at) {
    return getUntypedList().lastIndexOf(item, at);
  }

  /** Set the item at the index or throws OutOfRangeError. */
  public void set(int index, XmlAttribute item) {
    getUntypedList().set(index, item);
  }



  /**
   * The result holds only the XmlAttribute items, in order. The flag tells shareWith whether
   * anything was skipped. For example, [attr, "x", attr] gives a list of length 2 with the flag
   * true.
   */
  public static XmlAttributeList share(ListBase list) {
    UntypedList untypedList = list.getUntypedList();
    final int length = untypedList.length();
    XmlAttributeList result = new XmlAttributeList(length);
    boolean containsOutsider = false;
    for (int index = 0; index < length; index++) {
      Object item = untypedList.get(index);
      if (item instanceof XmlAttribute) {
        result.add((XmlAttribute)item);
      }
      else {
        containsOutsider = true;
      }
    }
    result.shareWith(list, containsOutsider);
    return result;
  }

  /** Returns the only item or otherwise throws UnsupportedOperationError. */
  public XmlAttribute single() {
    return Any_as_xml_XmlAttribute.cast(getUntypedList().single());
  }

  /** Returns a new list with significant values in the interval from..last. */
  public XmlAttributeList slice(int from) {
    // Integer.MAX_VALUE as till means up to the end, after endRange.
    return slice(from, Integer.MAX_VALUE);
  }

  /** Returns a new list with significant values in the interval from..till. */
  public XmlAttributeList slice(int from, int till) {
    UntypedList untypedList = getUntypedList();
    // Both bounds are normalised by the untyped list, and capacity comes from the normalised span.
    int start = untypedList.startRange(from);
    int end = untypedList.endRange(till);
    XmlAttributeList result = new XmlAttributeList(end-start);
    result.getUntypedList().addRange(untypedList, start, end);
    return result;
  }

  /** Convert to generic Java list. */
  public List<XmlAttribute> toGeneric() {
    return new GenericList<XmlAttribute>(this);
  }
}
