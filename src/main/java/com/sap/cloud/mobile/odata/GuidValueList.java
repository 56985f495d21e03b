/*
 * Typed list of GuidValue items kept in the untyped list held by ListBase; each method forwards to
 * that list and casts items back on read. share builds a typed list from any ListBase and from
 * wraps a java.util.List. slice creates a new list over a range, and copy is a slice of the whole
 * list. toGeneric and iterator expose the same contents through GenericList, while toDynamic goes
 * the other way into a DataValueList tagged with the GUID type.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.GenericList;
import com.sap.cloud.mobile.odata.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class GuidValueList extends ListBase implements Iterable<GuidValue>
    {
    public GuidValueList()
        {
        this(4);
        }

    public GuidValueList(final int capacity)
        {
        super(capacity);
        }

    public void add(final GuidValue item)
        {
        // Each item passes through ListBase.validate before it is stored.
        getUntypedList().add(validate(item));
        }

    public void addAll(final GuidValueList items)
        {
        getUntypedList().addAll(items.getUntypedList());
        }

    public GuidValueList addThis(final GuidValue item)
        {
        add(item);
        return this;
        }

    public GuidValueList copy()
        {
        return slice(0);
        }

    public GuidValue first()
        {
        return Any_as_data_GuidValue.cast(getUntypedList().first());
        }

    public static GuidValueList from(final List<GuidValue> items)
        {
        return share(new GenericList<>(items).toAnyList());
        }

    public GuidValue get(final int index)
        {
        return Any_as_data_GuidValue.cast(getUntypedList().get(index));
        }

    public boolean includes(final GuidValue item)
        {
        // indexOf returns -1 when nothing matches, and this test relies on that.
        return indexOf(item) != -1;
        }

    public int indexOf(final GuidValue item)
        {
        return indexOf(item, 0);
        }

    public int indexOf(final GuidValue item, final int start)
        {
        return getUntypedList().indexOf(item, start);
        }

    public void insertAll(final int index, final GuidValueList items)
        {
        getUntypedList().insertAll(index, items.getUntypedList());
        }

    public void insertAt(final int index, final GuidValue item)
        {
        getUntypedList().insertAt(index, item);
        }

    public Iterator<GuidValue> iterator()
        {
        return toGeneric().iterator();
        }

    public GuidValue last()
        {
        return Any_as_data_GuidValue.cast(getUntypedList().last());
        }

    public int lastIndexOf(final GuidValue item)
        {
        // Integer.MAX_VALUE as the end bound covers the whole list.
        return lastIndexOf(item, Integer.MAX_VALUE);
        }

    public int lastIndexOf(final GuidValue item, final int end)
        {
        return getUntypedList().lastIndexOf(item, end);
        }

    public void set(final int index, final GuidValue item)
        {
        getUntypedList().set(index, item);
        }

    public static GuidValueList share(final ListBase items)
        {
        // Copies each element that is already a GuidValue into a new list sized to the source, and
        // records in bad whether any element had another type. For example, a source holding a
        // GuidValue, an IntValue and another GuidValue gives a two-item result with bad set to
        // true. The source list and that flag are then handed to shareWith.
        final UntypedList untyped = items.getUntypedList();
        final int size = untyped.length();
        final GuidValueList result = new GuidValueList(size);
        boolean bad = false;
        for (int i = 0; i < size; i++)
            {
            final Object item = untyped.get(i);
            if (item instanceof GuidValue)
                result.add((GuidValue) item);
            else
                bad = true;
            }
        result.shareWith(items, bad);
        return result;
        }

    public GuidValue single()
        {
        return Any_as_data_GuidValue.cast(getUntypedList().single());
        }

    public GuidValueList slice(final int start)
        {
        return slice(start, Integer.MAX_VALUE);
        }

    public GuidValueList slice(final int start, final int end)
        {
        final UntypedList array = getUntypedList();
        // startRange and endRange turn the requested bounds into positions a and b of this list,
        // so b - a is the size of the new list and addRange fills it from a up to b.
        final int a = array.startRange(start);
        final int b = array.endRange(end);
        final GuidValueList result = new GuidValueList(b - a);
        result.getUntypedList().addRange(array, a, b);
        return result;
        }

    public ListBase toDynamic()
        {
        // Shares this list's items into a DataValueList and marks the item type as GUID_VALUE so
        // generic consumers know what each element is.
        return DataValueList.share(this).withItemType(BasicType.GUID_VALUE);
        }

    public List<GuidValue> toGeneric()
        {
        // Wraps this list in a GenericList, which also backs iterator.
        return new GenericList<>(this);
        }

    public static final GuidValueList empty = new GuidValueList(Integer.MIN_VALUE);
    }
