/*
 * List of int values kept as IntValue objects in ListBase's untyped list. Writes wrap each int
 * with IntValue.of, and reads unwrap with IntValue.unwrap, which throws CastException for any
 * other element type. share and from build lists from other lists, while slice and copy make new
 * lists over a range. toGeneric, iterator and toDynamic expose the contents as boxed Integers or
 * as a DataValueList of type INT.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.GenericList;
import com.sap.cloud.mobile.odata.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class IntList extends ListBase implements Iterable<Integer>
    {
    public IntList()
        {
        this(4);
        }

    public IntList(final int capacity)
        {
        super(capacity);
        }

    public void add(final int item)
        {
        // The int is boxed into a new IntValue and checked by validate before it is stored.
        getUntypedList().add(validate(IntValue.of(item)));
        }

    public void addAll(final IntList items)
        {
        getUntypedList().addAll(items.getUntypedList());
        }

    public IntList addThis(final int item)
        {
        add(item);
        return this;
        }

    public IntList copy()
        {
        return slice(0);
        }

    public int first()
        {
        // Unwrapping throws CastException if the stored element is not an IntValue.
        return IntValue.unwrap(getUntypedList().first());
        }

    public static IntList from(final List<Integer> items)
        {
        return share(new GenericList.OfInt(items).toAnyList());
        }

    public int get(final int index)
        {
        return IntValue.unwrap(getUntypedList().get(index));
        }

    public boolean includes(final int item)
        {
        return indexOf(item) != -1;
        }

    public int indexOf(final int item)
        {
        return indexOf(item, 0);
        }

    public int indexOf(final int item, final int start)
        {
        // A fresh wrapper is built for the search; IntValue.equals compares the wrapped ints
        // rather than object identity.
        return getUntypedList().indexOf(IntValue.of(item), start);
        }

    public void insertAll(final int index, final IntList items)
        {
        getUntypedList().insertAll(index, items.getUntypedList());
        }

    public void insertAt(final int index, final int item)
        {
        getUntypedList().insertAt(index, IntValue.of(item));
        }

    public Iterator<Integer> iterator()
        {
        return toGeneric().iterator();
        }

    public int last()
        {
        return IntValue.unwrap(getUntypedList().last());
        }

    public int lastIndexOf(final int item)
        {
        return lastIndexOf(item, Integer.MAX_VALUE);
        }

    public int lastIndexOf(final int item, final int end)
        {
        return getUntypedList().lastIndexOf(IntValue.of(item), end);
        }

    public void set(final int index, final int item)
        {
        getUntypedList().set(index, IntValue.of(item));
        }

    public static IntList share(final ListBase items)
        {
        // Only IntValue elements are unwrapped and re-added, so each gets a new wrapper. Any other
        // element sets bad, which is passed with the source to shareWith.
        final UntypedList untyped = items.getUntypedList();
        final int size = untyped.length();
        final IntList result = new IntList(size);
        boolean bad = false;
        for (int i = 0; i < size; i++)
            {
            final Object item = untyped.get(i);
            if (item instanceof IntValue)
                result.add(IntValue.unwrap(item));
            else
                bad = true;
            }
        result.shareWith(items, bad);
        return result;
        }

    public int single()
        {
        return IntValue.unwrap(getUntypedList().single());
        }

    public IntList slice(final int start)
        {
        return slice(start, Integer.MAX_VALUE);
        }

    public IntList slice(final int start, final int end)
        {
        final UntypedList array = getUntypedList();
        // startRange and endRange produce the bounds a and b, the new list is sized b - a, and
        // addRange copies the elements between them.
        final int a = array.startRange(start);
        final int b = array.endRange(end);
        final IntList result = new IntList(b - a);
        result.getUntypedList().addRange(array, a, b);
        return result;
        }

    public ListBase toDynamic()
        {
        return DataValueList.share(this).withItemType(BasicType.INT);
        }

    public List<Integer> toGeneric()
        {
        // GenericList.OfInt presents the list as Integer values for iteration and java.util use.
        return new GenericList.OfInt(this);
        }

    public static final IntList empty = new IntList(Integer.MIN_VALUE);
    }
