package com.sap.cloud.mobile.odata;

/**
 * A list of entities, with the paging information of a query result.
 */
public class EntityValueList extends ListBase implements Iterable<EntityValue> {
    private String nextLink_;
    private String deltaLink_;
    private Long totalCount_;

    public EntityValueList() {
        this(4);
    }

    public EntityValueList(int capacity) {
        super(capacity);
        setDataType(DataType.listOf(EntityType.undefined));
    }

    public void add(EntityValue item) {
        getUntypedList().add(validate(item));
    }

    public EntityValue get(int index) {
        return (EntityValue) getUntypedList().get(index);
    }

    public java.util.Iterator<EntityValue> iterator() {
        return toGeneric().iterator();
    }

    /**
     * The items from start (inclusive) to end (exclusive), as a new list of the same type.
     */
    public EntityValueList slice(int start, int end) {
        EntityValueList slice = new EntityValueList(end - start).withType(getDataType());
        slice.getUntypedList().addRange(getUntypedList(), start, end);
        return slice;
    }

    public java.util.List<EntityValue> toGeneric() {
        return new com.sap.cloud.mobile.odata.core.GenericList<EntityValue>(this);
    }

    /**
     * The link of a delta response's last page (for the next delta request), or null.
     */
    public String getDeltaLink() {
        return deltaLink_;
    }

    public String getNextLink() {
        return nextLink_;
    }

    /**
     * The count the service sent with the result (inline count), or null.
     */
    public Long getTotalCount() {
        return totalCount_;
    }

    public void setDeltaLink(String value) {
        deltaLink_ = value;
    }

    public void setNextLink(String value) {
        nextLink_ = value;
    }

    public void setTotalCount(Long value) {
        totalCount_ = value;
    }

    public EntityValueList withType(DataType type) {
        setDataType(type);
        return this;
    }

    public EntityValueList withItemType(EntityType type) {
        return withType(DataType.listOf(type));
    }
}
