package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.UntypedList;
import com.sap.cloud.mobile.odata.core.UsageException;

/**
 * Base of the typed lists: the items are held in an UntypedList. A list made with capacity
 * Integer.MIN_VALUE is a frozen empty list.
 */
public abstract class ListBase extends DataValue {
    private UntypedList untypedList_;
    private DataType dataType_ = DataType.listOf(DataType.unknown);

    public ListBase(int capacity) {
        untypedList_ = new UntypedList(capacity);
    }

    public DataType getDataType() {
        return dataType_;
    }

    protected void setDataType(DataType type) {
        dataType_ = type;
    }

    public UntypedList getUntypedList() {
        return untypedList_;
    }

    public int length() {
        return untypedList_.length();
    }

    /**
     * Makes this list use the items of source, unless filtered says that this list holds only
     * some of source's items (then it keeps its own copy).
     */
    public void shareWith(ListBase source, boolean filtered) {
        if (!filtered) {
            untypedList_ = source.getUntypedList();
        }
    }

    /**
     * Returns an item to be added; typed lists hold no null items.
     */
    public <T> T validate(T item) {
        if (item == null) {
            throw UsageException.withMessage("A null item cannot be added to this list.");
        }
        return item;
    }
}
