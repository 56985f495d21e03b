package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.Action0;

/**
 * Entities read one at a time from a (delta) query response; removed entities come flagged as
 * deleted. Closing the stream runs its close action (e.g. closing the HTTP request).
 */
public abstract class DeltaStream extends DataValue {
    private Action0 closeAction_;
    private EntityValue entity_;
    private String nextLink_;
    private String deltaLink_;

    public void close() {
        Action0 action = closeAction_;
        closeAction_ = null;
        if (action != null) {
            action.call();
        }
    }

    public DataType getDataType() {
        return DataType.listOf(EntityType.undefined);
    }

    /**
     * The delta link at the end of the response (for the next delta query), or null.
     */
    public String getDeltaLink() {
        return deltaLink_;
    }

    /**
     * The entity that the last successful next() read.
     */
    public EntityValue getEntity() {
        return entity_;
    }

    /**
     * The next link at the end of the response, or null.
     */
    public String getNextLink() {
        return nextLink_;
    }

    /**
     * Reads the next entity; false at the end of the response.
     */
    public boolean next() {
        entity_ = readNext();
        return entity_ != null;
    }

    /**
     * The next entity of the response, or null at its end.
     */
    protected abstract EntityValue readNext();

    public void setCloseAction(Action0 action) {
        closeAction_ = action;
    }

    protected void setDeltaLink(String value) {
        deltaLink_ = value;
    }

    protected void setNextLink(String value) {
        nextLink_ = value;
    }
}
