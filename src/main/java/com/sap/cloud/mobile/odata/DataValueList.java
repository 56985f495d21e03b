package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.UntypedList;

/**
 * A list of data values (null items allowed), e.g. a collection of basic values.
 */
public class DataValueList extends ListBase implements Iterable<DataValue> {
    private String nextLink_;

    public DataValueList() {
        this(4);
    }

    public DataValueList(int capacity) {
        super(capacity);
    }

    public void add(DataValue item) {
        getUntypedList().add(item);
    }

    public DataValue get(int index) {
        return (DataValue) getUntypedList().get(index);
    }

    public java.util.Iterator<DataValue> iterator() {
        return new com.sap.cloud.mobile.odata.core.GenericList<DataValue>(this).iterator();
    }

    public String getNextLink() {
        return nextLink_;
    }

    public void setNextLink(String value) {
        nextLink_ = value;
    }

    /**
     * A list over the same items as the given list, which must all be DataValues or null.
     */
    public static DataValueList share(ListBase items) {
        UntypedList untyped = items.getUntypedList();
        DataValueList result = new DataValueList(untyped.length());
        boolean filtered = false;
        for (int i = 0, n = untyped.length(); i < n; i++) {
            Object item = untyped.get(i);
            if (item == null || item instanceof DataValue) {
                result.add((DataValue) item);
            } else {
                filtered = true;
            }
        }
        result.shareWith(items, filtered);
        return result;
    }

    public ListBase withItemType(DataType itemType) {
        setDataType(DataType.listOf(itemType));
        return this;
    }
}
