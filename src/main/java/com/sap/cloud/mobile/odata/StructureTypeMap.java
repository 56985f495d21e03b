package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.CheckProperty;
import com.sap.cloud.mobile.odata.core.EmptyMapFromString;
import com.sap.cloud.mobile.odata.core.GenericList;
import com.sap.cloud.mobile.odata.core.MapFromString;
import com.sap.cloud.mobile.odata.core.MapIteratorFromString;
import com.sap.cloud.mobile.odata.core.UntypedList;
import com.sap.cloud.mobile.odata.core.UntypedMap;

import java.util.Iterator;
import java.util.List;

/**
 * A map class keyed by String and containing typed objects StructureType.
 */
public class StructureTypeMap extends MapBase {

  
  /**
   * An empty static Map. The map is frozen.
   */
  public static final StructureTypeMap empty = new StructureTypeMap(Integer.MIN_VALUE);

  /**
   * This class defines a named item.
   */
  public static class Entry {

    /**
     * Default constructor for Entry.
     */
    public Entry() {
    }

    /**
     * Get the value of the key property for this object.
     * @return the current value
     */
    public String getKey() {
      // Defaults to "" when setKey is never called.
      return key_;
    }

    /**
     * Get the value of the value property for this object.
     * @return the current value
     */
    public StructureType getValue() {
      // Unlike key, value has no default, so reading it before setValue goes through the isDefined
      // check.
      return (StructureType)CheckProperty.isDefined(this, "value", value_);
    }

    /**
     * Set the value of the key property for this object.<p>If this method is not invoked, then the value will default to "".</p>
     * @param newValue
     */
    public void setKey(String newValue) {

      key_ = newValue;
    }

    /**
     * Set the value of the value property for this object.
     * @param newValue
     */
    public void setValue(StructureType newValue) {

      value_ = newValue;
    }

    private String key_ = "";

    private StructureType value_;

  }

  /**
   * A list used for Entry items.
   */
  public static class EntryList extends ListBase implements Iterable<Entry> {

    
    /**
     * An empty static list of Entry. The list is frozen.
     */
    public static final EntryList empty = new EntryList(Integer.MIN_VALUE);

    /**
     * Create a new Entry list with default capacity.
     */
    public EntryList() {
      // The default capacity is 4, as for StructureTypeList.
      this(4);
    }

    /**
     * Create a new Entry list with the specified capacity.
     */
    public EntryList(int capacity) {
      super(capacity);
    }

    /**
     * Append an item to the end of the list.
     * @param item
     */
    public void add(Entry item) {

      // Only add validates; insertAt, insertAll, set and addAll store entries as given.
      getUntypedList().add(validate(item));
    }

    /**
     * Append a range of list items to the end of this list.
     * @param range
     */
    public void addAll(EntryList range) {

      getUntypedList().addAll(range.getUntypedList());
    }

    /**
     * Append an item to the end of the list.
     *  
     * @param item
     * @return the current list
     */
    public EntryList addThis(Entry item) {

      add(item);
      return this;
    }

    /**
     * Create a list copy.
     * @return a new list of the same size and content
     */
    public EntryList copy() {
      return slice(0);
    }

    /**
     * Get the first item in this list or throw an exception otherwise.
     * @throws IndexOutOfBoundsException
     * @return the first item of this list
     */
    public Entry first() throws IndexOutOfBoundsException {
      return Any_as_data_StructureTypeMap_Entry.cast(getUntypedList().first());
    }

    /**
     * Create a new List from a generic list.
     * @param list
     * @return the new list
     */
    static public EntryList from(List<Entry> list) {
      // Goes through share, so only Entry items from the generic list are kept.
      return share(new GenericList<Entry>(list).toAnyList());
    }

    /**
     * Get an item at specified index.
     * @param index
     * @return the specified item.
     * @throws IndexOutOfBoundsException
     */
    public Entry get(int index) throws IndexOutOfBoundsException, 
        ClassCastException {
      return Any_as_data_StructureTypeMap_Entry.cast(getUntypedList().get(index));
    }

    /**
     * Returns true if an item in this list is the same object reference as the specified item.
     * @param item
     */
    public boolean includes(Entry item) {
      // Matches by reference, so a different Entry with the same key and value is not found.
      return indexOf(item) != -1;
    }

    /**
     * Find the first list index that holds a specified search item that starts looking from index 
     * position 0.
     * <p>The search uses item reference equality to find the specified item.</p>
     * @param item
     * @return the list index value or -1 if not found.
     */
    public int indexOf(Entry item) {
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
    public int indexOf(Entry item, int start) {
      return getUntypedList().indexOf(item, start);
    }

    /**
     * Insert an item list at the specified index.
     * @param index the insertion point
     * @param items the list of items to insert at the specified location
     */
    public void insertAll(int index, EntryList items) {
      getUntypedList().insertAll(index, items.getUntypedList());
    }

    /**
     * Insert an item at the specified index.
     * @param index
     * @param item
     */
    public void insertAt(int index, Entry item) {
      getUntypedList().insertAt(index, item);
    }

    /**
     * Iterator for the list
     * @return a Java compatible iterator that returns items of type StructureTypeMap.Entry
     */
    public Iterator<Entry> iterator() { 
      return toGeneric().iterator();
    }

    /**
     * Get the last item in this list or throw an exception otherwise.
     * @throws IndexOutOfBoundsException
     * @return the last item of this list
     */
    public Entry last() throws IndexOutOfBoundsException {
      return Any_as_data_StructureTypeMap_Entry.cast(getUntypedList().last());
    }

    /**
     * Find the last list index that holds a specified search item, searching backwards from the
     * end of the list.
     * <p>The search uses item reference equality to find the specified item.</p>
     * @param item
     * @return the list index value or -1 if not found.
     */
    public int lastIndexOf(Entry item) {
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
    public int lastIndexOf(Entry item, int start) {
      return getUntypedList().lastIndexOf(item, start);
    }

    /**
     * Set an item at a specified index. The index value must be within the bounds of the index.
     * @param index
     * @param item
     */
    public void set(int index, Entry item) {
      getUntypedList().set(index, item);
    }

    /**
     * Create a list that shares the contents of another list.
     * @param list
     * @return the new list
     */
    static public EntryList share(ListBase list) {
      // Non-Entry items are skipped and isSharedSource records that. For a source of [e1, 7, e2],
      // the target holds [e1, e2] and the flag is true.
      UntypedList source = list.getUntypedList();
      int size = source.length();
      EntryList target = new EntryList(size);
      boolean isSharedSource = false;
      for (int i = 0; i < size; i++) {
        Object item = source.get(i);
        if (item instanceof Entry) {
          target.add((Entry)item);
        }
        else isSharedSource = true;
      }
      target.shareWith(list, isSharedSource);
      return target;
    }

    /**
     * Get the only item in this list or throw an exception otherwise.
     * @return the only item of this list
     */
    public Entry single() {
      return Any_as_data_StructureTypeMap_Entry.cast(getUntypedList().single());
    }

    /**
     * Create a slice of the list from a specified start to end of list range.
     * @param start
     * @return a new list containing a slice of this list
     * @throws IndexOutOfBoundsException
     */
    public EntryList slice(int start) throws IndexOutOfBoundsException {
      return slice(start, Integer.MAX_VALUE);
    }

    /**
     * Create a slice of the list from a specified start to end of list range.
     * @param start
     * @param end
     * @return a new list containing a slice of this list
     * @throws IndexOutOfBoundsException
     */
    public EntryList slice(int start, int end) throws IndexOutOfBoundsException {
      UntypedList list = getUntypedList();
      // Bounds are normalized by the untyped list; on a 4-entry list, slice(2) yields the last two
      // entries.
      int i = list.startRange(start);
      int e = list.endRange(end);
      EntryList result = new EntryList(e - i);
      result.getUntypedList().addRange(list, i, e);
      return result;
    }

    /**
     * Return a Java generic array list of the correct size and content
     * @return a new generic list
     */
    public List<Entry> toGeneric() {
      return new GenericList<Entry>(this);
    }

  }

  /**
   * Create a new StructureType map with default initial capacity of 16.
   */
  public StructureTypeMap() {
    // The default capacity is 16, not the 4 used by the list types.
    this(16);
  }

  /**
   * Create a new StructureType map with the specified initial capacity.
   * @param capacity
   */
  public StructureTypeMap(int capacity) {
    // Integer.MIN_VALUE is the marker used by the static empty instance and selects
    // EmptyMapFromString. Every other capacity, including other negative values, goes to
    // MapFromString.
    set_untyped(capacity == Integer.MIN_VALUE ? Any_as_core_MapFromString.cast(new EmptyMapFromString()) : new MapFromString(capacity));
  }

  /**
   * Delete a selected item from the map.
   * @param key
   * @return true if the item is successfully deleted.
   */
  public boolean delete(String key) {
    return get_untyped().deleteWithString(key);
  }

  /**
   * Return a list of key value pair entries in the map
   */
  public EntryList entries() {
    // Each pair becomes a new Entry, so changing an entry's key or value later does not change
    // this map. The StructureType objects are still the same references.
    EntryList list = new EntryList(get_untyped().size());
    MapIteratorFromString iter = get_untyped().iteratorFromString();
    // next() is called before the first pair is read, and the loop ends when it returns false.
    while (iter.next()) {
      String name = iter.getKey();
      // _new1 takes the value first and the key second.
      list.add(_new1(Any_as_data_StructureType.cast(iter.getValue()), name));
    }
    return list;
  }

  /**
   * Get a selected item from the map. The key given identifies the item required.
   * @param key
   * @return the named item or null if not found
   */
  public StructureType get(String key) {
    Object item = get_untyped().getWithString(key);
    // A null item is returned without casting. Since get also gives null for a missing key,
    // callers that must tell the cases apart should use has.
    if (item != null) return Any_as_data_StructureType.cast(item);
    return null;
  }

  /**
   * Get a selected item from the map. The key given identifies the item required.
   * @param key
   * @return the named item; an exception is thrown if it is not found
   */
  public StructureType getRequired(String key) {
    // Unlike get, a missing key is reported by the underlying map rather than returned as null.
    return Any_as_data_StructureType.cast(get_untyped().getRequiredWithString(key));
  }

  /**
   * Get an UntypedMap view of this Map.
   * @return an UntypedMap for this map
   */
  public UntypedMap getUntypedMap() {
    // Returns the backing map itself, so changes made through it are visible in this map.
    return get_untyped();
  }

  /**
   * Returns true if there is an item with the given key in this map
   * @return true if a named item exists.
   */
  public boolean has(String key) {
    return get_untyped().hasWithString(key);
  }

  private MapFromString get_untyped() {
    // The constructor always sets _untyped_, so the check matters only if that assignment is
    // bypassed.
    return (MapFromString)CheckProperty.isDefined(this, "_untyped", _untyped_);
  }

  /**
   * Return a list of all of the item keys in the map
   * @return a list of all item keys
   */
  public StringList keys() {
    // The list is sized to the current count, then filled straight from the backing map.
    StringList list = new StringList(size());
    get_untyped().copyKeysTo(list.getUntypedList());
    return list;
  }

  /**
   * Set an item. Setting a value is like an upsert. If the item does not exist, then it will be created.
   * @param key
   * @param value
   */
  public void set(String key, StructureType value) {
    // A second set with the same key replaces the earlier value, so keys stay unique.
    get_untyped().setWithString(key, value);
  }

  /**
   * Set an item. Setting a value is like an upsert. If the item does not exist, then it will be created.
   * @param key
   * @param value
   * @return the current map
   */
  public StructureTypeMap setThis(String key, StructureType value) {
    // Same as set, but returns this so calls can be chained.
    get_untyped().setWithString(key, value);
    return this;
  }

  private void set_untyped(MapFromString map) {
    _untyped_ = map;
  }

  /**
   * Return a list of all of the item values in the map
   * @return a list of all item values
   */
  public StructureTypeList values() {
    // The new list is separate from the map, but its items are the same StructureType references.
    StructureTypeList list = new StructureTypeList(size());
    get_untyped().copyValuesTo(list.getUntypedList());
    return list;
  }

  /**
   * Create a new StructureTypeMap.Entry object reference.
   * @param _value
   * @param _key
   */
  private static Entry _new1(StructureType _value, String _key) {
    StructureTypeMap.Entry _entry = new StructureTypeMap.Entry();
    _entry.setValue(_value);
    _entry.setKey(_key);
    return _entry;
  }

  private MapFromString _untyped_;

}
