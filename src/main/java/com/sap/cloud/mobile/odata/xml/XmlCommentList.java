package com.sap.cloud.mobile.odata.xml;

import com.sap.cloud.mobile.odata.ListBase;
import com.sap.cloud.mobile.odata.core.GenericList;
import com.sap.cloud.mobile.odata.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * Same contract as XmlAttributeList, but typed for XmlComment.
 */
public class XmlCommentList extends ListBase implements Iterable<XmlComment> {

  /**
   * A single instance shared by all callers. It is built with Integer.MIN_VALUE rather than an
   * ordinary capacity.
   */
  public static final XmlCommentList empty = new XmlCommentList(Integer.MIN_VALUE);



  /** Construct an empty list with a default initial capacity. */
  public XmlCommentList() {
    this(4);
  }

  /** Construct an empty list with the specified capacity. */
  public XmlCommentList(int capacity) {
    super(capacity);
  }



  /** Add the item at the end of the list. */
  public void add(XmlComment item) {
    // Only add goes through validate. insertAt and set store the item directly.
    getUntypedList().add(validate(item));
  }

  /** Add the full content of other to the end of this. */
  public void addAll(XmlCommentList other) {
    getUntypedList().addAll(other.getUntypedList());
  }

  /** Add the item at the end of the list and return the list. */
  public XmlCommentList addThis(XmlComment item) {
    add(item);
    return this;
  }



  /** Returns a new copy of the list. */
  public XmlCommentList copy() {
    // A new list with its own storage holding the same XmlComment objects, from index 0 through
    // the end.
    return slice(0);
  }

  /** Returns the item at index 0. */
  public XmlComment first() {
    return Any_as_xml_XmlComment.cast(getUntypedList().first());
  }

  /** Create a list that shares data */
  public static XmlCommentList from(List<XmlComment> a) {
    // Wraps the Java list and passes it to share, so non-comment items are filtered the same way.
    return share(new GenericList<XmlComment>(a).toAnyList());
  }

  /** Returns the item at index or throws OutOfRangeError. */
  public XmlComment get(int index) {
    return Any_as_xml_XmlComment.cast(getUntypedList().get(index));
  }

  /** Whether the item is contained in the list. */
  public boolean includes(XmlComment item) {
    return -1 != indexOf(item);
  }

  /** Return the index of the item in the list or -1. */
  public int indexOf(XmlComment item) {
    return indexOf(item, 0);
  }

  /** Return the index of the item in the list or -1 starting at the index or throws OutOfRangeError. */
  public int indexOf(XmlComment item, int from) {
    return getUntypedList().indexOf(item, from);
  }

  /** Insert all items at the index or throws OutOfRangeError. */
  public void insertAll(int index, XmlCommentList items) {
    getUntypedList().insertAll(index, items.getUntypedList());
  }

  /** Insert the item at the index or throws OutOfRangeError. */
  public void insertAt(int index, XmlComment item) {
    getUntypedList().insertAt(index, item);
  }

  /** Returns an iterator. */
  public Iterator<XmlComment> iterator() {
    return toGeneric().iterator();
  }

  /** Returns the item at the last index. */
  public XmlComment last() {
    return Any_as_xml_XmlComment.cast(getUntypedList().last());
  }

  /** Return the last index of the item in the list or -1. */
  public int lastIndexOf(XmlComment item) {
    // Integer.MAX_VALUE as the starting index means the search begins at the end.
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  /** Return the last index of the item in the list or -1 starting at the end or at the index or throws OutOfRangeError. */
  public int lastIndexOf(XmlComment item, int at) {
    return getUntypedList().lastIndexOf(item, at);
  }

  /** Set the item at the index or throws OutOfRangeError. */
  public void set(int index, XmlComment item) {
    getUntypedList().set(index, item);
  }



  /**
   * The result holds only the XmlComment items, in order. The flag tells shareWith whether
   * anything was skipped. For example, [comment, 5, comment] gives a list of length 2 with the
   * flag true.
   */
  public static XmlCommentList share(ListBase list) {
    UntypedList untypedList = list.getUntypedList();
    final int length = untypedList.length();
    XmlCommentList result = new XmlCommentList(length);
    boolean containsOutsider = false;
    for (int index = 0; index < length; index++) {
      Object item = untypedList.get(index);
      if (item instanceof XmlComment) {
        result.add((XmlComment)item);
      }
      else {
        containsOutsider = true;
      }
    }
    result.shareWith(list, containsOutsider);
    return result;
  }

  /** Returns the only item or otherwise throws UnsupportedOperationError. */
  public XmlComment single() {
    return Any_as_xml_XmlComment.cast(getUntypedList().single());
  }

  /** Returns a new list with significant values in the interval from..last. */
  public XmlCommentList slice(int from) {
    // Integer.MAX_VALUE as till means up to the end, after endRange.
    return slice(from, Integer.MAX_VALUE);
  }

  /** Returns a new list with significant values in the interval from..till. */
  public XmlCommentList slice(int from, int till) {
    UntypedList untypedList = getUntypedList();
    // Both bounds are normalised by the untyped list, and capacity comes from the normalised span.
    int start = untypedList.startRange(from);
    int end = untypedList.endRange(till);
    XmlCommentList result = new XmlCommentList(end-start);
    result.getUntypedList().addRange(untypedList, start, end);
    return result;
  }

  /** Convert to generic Java list. */
  public List<XmlComment> toGeneric() {
    return new GenericList<XmlComment>(this);
  }
}
