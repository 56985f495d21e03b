package com.sap.cloud.mobile.odata;

/**
 * A list of data schemas (namespaces) of a metadata document.
 */
public class DataSchemaList extends ListBase {
    public DataSchemaList() {
        super(4);
    }
}
