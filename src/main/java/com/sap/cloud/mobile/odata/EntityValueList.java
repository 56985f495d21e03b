package com.sap.cloud.mobile.odata;

/**
 * A list of entities, with the paging information of a query result.
 */
public class EntityValueList extends ListBase {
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
}
