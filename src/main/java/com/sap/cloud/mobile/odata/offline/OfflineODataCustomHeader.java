/*
 * Read-only proxy whose getters read Name and Value through the static Property fields, which
 * BuiltinProxyServiceStaticResolver reassigns after a metadata merge.
 */
package com.sap.cloud.mobile.odata.offline;

import com.sap.cloud.mobile.odata.EntityValue;
import com.sap.cloud.mobile.odata.Property;
import com.sap.cloud.mobile.odata.StringValue;

/**
 * Proxy entity for the custom header entity type of BuiltinProxyServiceMetadata: a header sent
 * with queued requests (read-only).
 */
public class OfflineODataCustomHeader extends EntityValue {
    /**
     * Package-private, so only this package creates instances; it binds to the customHeader type
     * that is current at construction.
     */
    OfflineODataCustomHeader(boolean tracksChanges) {
        super(tracksChanges, BuiltinProxyServiceMetadata.EntityTypes.customHeader);
    }

    public String getName() {
        // StringValue.toNullable turns the optional value into a plain String or null.
        return StringValue.toNullable(getOptionalValue(name));
    }

    public String getValue() {
        return StringValue.toNullable(getOptionalValue(value));
    }

    @Override
    public boolean isProxy() {
        return true;
    }

    /**
     * Set at class load and replaced by resolve; volatile so that other threads see the
     * replacement.
     */
    public static volatile Property name = BuiltinProxyServiceMetadata.EntityTypes.customHeader.getProperty("Name");
    public static volatile Property value = BuiltinProxyServiceMetadata.EntityTypes.customHeader.getProperty("Value");
}
