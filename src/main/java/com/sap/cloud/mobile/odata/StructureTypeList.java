package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.GenericList;
import com.sap.cloud.mobile.odata.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * A list of StructureType object references.
 */
public class StructureTypeList extends ListBase implements Iterable<StructureType> {

  
  /**
   * An empty static list of StructureType. The list is frozen.
   */
  public static final StructureTypeList empty = new StructureTypeList(Integer.MIN_VALUE);

  /**
   * Create a new StructureType list with default capacity.
   */
  public StructureTypeList() {
    this(4);
  }

  /**
   * Create a new StructureType list with the specified capacity.
   */
  public StructureTypeList(int capacity) {
    // The frozen empty instance passes Integer.MIN_VALUE here; ListBase receives the capacity as
    // given.
    super(capacity);
  }

  /**
   * Append an item to the end of the list.
   * @param item
   */
  public void add(StructureType item) {

    // Only add passes the item through validate; insertAt, insertAll, set and addAll store items
    // as given.
    getUntypedList().add(validate(item));
  }

  /**
   * Append a range of list items to the end of this list.
   * @param range
   */
  public void addAll(StructureTypeList range) {

    getUntypedList().addAll(range.getUntypedList());
  }

  /**
   * Append an item to the end of the list.
   *  
   * @param item
   * @return the current list
   */
  public StructureTypeList addThis(StructureType item) {

    add(item);
    return this;
  }

  /**
   * Create a list copy.
   * @return a new list of the same size and content
   */
  public StructureTypeList copy() {
    // The new list holds the same item references; the items themselves are not duplicated.
    return slice(0);
  }

  /**
   * Get the first item in this list or throw an exception otherwise.
   * @throws IndexOutOfBoundsException
   * @return the first item of this list
   */
  public StructureType first() throws IndexOutOfBoundsException {
    return Any_as_data_StructureType.cast(getUntypedList().first());
  }

  /**
   * Create a new List from a generic list.
   * @param list
   * @return the new list
   */
  static public StructureTypeList from(List<StructureType> list) {
    // The generic list is turned into an untyped list and then goes through share, which keeps
    // only StructureType items.
    return share(new GenericList<StructureType>(list).toAnyList());
  }

  /**
   * Get an item at specified index.
   * @param index
   * @return the specified item.
   * @throws IndexOutOfBoundsException
   */
  public StructureType get(int index) throws IndexOutOfBoundsException, 
      ClassCastException {
    return Any_as_data_StructureType.cast(getUntypedList().get(index));
  }

  /**
   * Returns true if an item in this list is the same object reference as the specified item.
   * @param item
   */
  public boolean includes(StructureType item) {
    // Matches by reference, so an equal but distinct object is not found.
    return indexOf(item) != -1;
  }

  /**
   * Find the first list index that holds a specified search item that starts looking from index 
   * position 0.
   * <p>The search uses item reference equality to find the specified item.</p>
   * @param item
   * @return the list index value or -1 if not found.
   */
  public int indexOf(StructureType item) {
    return indexOf(item, 0);
  }

  /**
   * Find the first next list index that holds a specified search item that starts looking from 
   * index position.
   * <p>The search uses item reference equality to find the specified item.</p>
   * @param item the item to find.
   * @param start the start index for the search.
   * @return the list index value or -1 if not found.
   */
  public int indexOf(StructureType item, int start) {
    return getUntypedList().indexOf(item, start);
  }

  /**
   * Insert an item list at the specified index.
   * @param index the insertion point
   * @param items the list of items to insert at the specified location
   */
  public void insertAll(int index, StructureTypeList items) {
    getUntypedList().insertAll(index, items.getUntypedList());
  }

  /**
   * Insert an item at the specified index.
   * @param index
   * @param item
   */
  public void insertAt(int index, StructureType item) {
    getUntypedList().insertAt(index, item);
  }

  /**
   * Iterator for the list
   * @return a Java compatible iterator that returns items of type StructureType
   */
  public Iterator<StructureType> iterator() { 
    // Iterates over the list that toGeneric builds on each call.
    return toGeneric().iterator();
  }

  /**
   * Get the last item in this list or throw an exception otherwise.
   * @throws IndexOutOfBoundsException
   * @return the last item of this list
   */
  public StructureType last() throws IndexOutOfBoundsException {
    return Any_as_data_StructureType.cast(getUntypedList().last());
  }

  /**
   * Find the last list index that holds a specified search item, searching backwards from the
   * end of the list.
   * <p>The search uses item reference equality to find the specified item.</p>
   * @param item
   * @return the list index value or -1 if not found.
   */
  public int lastIndexOf(StructureType item) {
    // Integer.MAX_VALUE as start makes the backward search begin at the end of the list.
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  /**
   * Find the last list index that holds a specified search item, searching backwards from the
   * start index.
   * <p>The search uses item reference equality to find the specified item.</p>
   * @param item the item to find.
   * @param start the start index for the search.
   * @return the list index value or -1 if not found.
   */
  public int lastIndexOf(StructureType item, int start) {
    return getUntypedList().lastIndexOf(item, start);
  }

  /**
   * Set an item at a specified index. The index value must be within the bounds of the index.
   * @param index
   * @param item
   */
  public void set(int index, StructureType item) {
    getUntypedList().set(index, item);
  }

  /**
   * Create a list that shares the contents of another list.
   * @param list
   * @return the new list
   */
  static public StructureTypeList share(ListBase list) {
    // Items that are not StructureType are left out of the target, and isSharedSource records that
    // this happened. For a source of [A, "x", B], the target holds [A, B] and the flag is true.
    UntypedList source = list.getUntypedList();
    int size = source.length();
    StructureTypeList target = new StructureTypeList(size);
    boolean isSharedSource = false;
    for (int i = 0; i < size; i++) {
      Object item = source.get(i);
      if (item instanceof StructureType) {
        target.add((StructureType)item);
      }
      else isSharedSource = true;
    }
    // Runs after the loop, so the flag reflects every item of the source.
    target.shareWith(list, isSharedSource);
    return target;
  }

  /**
   * Get the only item in this list or throw an exception otherwise.
   * @return the only item of this list
   */
  public StructureType single() {
    return Any_as_data_StructureType.cast(getUntypedList().single());
  }

  /**
   * Create a slice of the list from a specified start to end of list range.
   * @param start
   * @return a new list containing a slice of this list
   * @throws IndexOutOfBoundsException
   */
  public StructureTypeList slice(int start) throws IndexOutOfBoundsException {
    return slice(start, Integer.MAX_VALUE);
  }

  /**
   * Create a slice of the list from a specified start to end of list range.
   * @param start
   * @param end
   * @return a new list containing a slice of this list
   * @throws IndexOutOfBoundsException
   */
  public StructureTypeList slice(int start, int end) throws IndexOutOfBoundsException {
    UntypedList list = getUntypedList();
    // Both bounds are normalized by the untyped list before use. slice(0) and slice(start) pass
    // Integer.MAX_VALUE as the end, meaning up to the end of the list.
    int i = list.startRange(start);
    int e = list.endRange(end);
    // The capacity is the slice length. On a 5-item list, slice(1, 3) copies items 1 and 2 into a
    // list sized 2.
    StructureTypeList result = new StructureTypeList(e - i);
    result.getUntypedList().addRange(list, i, e);
    return result;
  }

  /**
   * Return a Java generic array list of the correct size and content
   * @return a new generic list
   */
  public List<StructureType> toGeneric() {
    return new GenericList<StructureType>(this);
  }

}
