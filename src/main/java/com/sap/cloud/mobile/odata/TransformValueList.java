package com.sap.cloud.mobile.odata;

/**
 * The transformations ($apply) of a query.
 */
public class TransformValueList extends ListBase {
    public TransformValueList() {
        super(4);
    }
}
