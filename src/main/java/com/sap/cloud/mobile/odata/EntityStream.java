package com.sap.cloud.mobile.odata;

/**
 * The entities of a query response, read one at a time (removed entities are skipped).
 */
public class EntityStream {
    private final DeltaStream delta_;

    public EntityStream(DeltaStream delta) {
        delta_ = delta;
    }

    public void close() {
        delta_.close();
    }

    public EntityValue getEntity() {
        return delta_.getEntity();
    }

    public String getNextLink() {
        return delta_.getNextLink();
    }

    /**
     * Reads the next entity; false at the end.
     */
    public boolean next() {
        while (delta_.next()) {
            if (!delta_.getEntity().isDeleted()) {
                return true;
            }
        }
        return false;
    }
}
