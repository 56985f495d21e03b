package com.sap.cloud.mobile.odata;

/**
 * A property path within an entity ("Address/City"), optionally selecting one entity (by key)
 * of a navigation collection or one item (by index) of a complex collection.
 */
public class DataPath {
    private final String path_;
    private EntityKey entityKey_;
    private Integer itemIndex_;

    private DataPath(String path) {
        path_ = path;
    }

    public static DataPath of(String path) {
        return new DataPath(path);
    }

    /**
     * The property the path was made from; null for a path given as text (see of).
     */
    public Property getDefinedProperty() {
        return null;
    }

    public EntityKey getEntityKey() {
        return entityKey_;
    }

    public Integer getItemIndex() {
        return itemIndex_;
    }

    public DataPath withItemIndex(int index) {
        itemIndex_ = index;
        return this;
    }

    public DataPath withKey(EntityKey key) {
        entityKey_ = key;
        return this;
    }

    public String toString() {
        return path_;
    }
}
