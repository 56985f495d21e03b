/*
 * Read-only proxy over an event-log entity: its getters read EventID, Type, Time and Details
 * through static Property fields that BuiltinProxyServiceStaticResolver reassigns after a merge.
 * key and list serve lookups and typed lists.
 */
package com.sap.cloud.mobile.odata.offline;

import com.sap.cloud.mobile.odata.EntityKey;
import com.sap.cloud.mobile.odata.EntityValueList;
import com.sap.cloud.mobile.odata.EntityValue;
import com.sap.cloud.mobile.odata.GlobalDateTime;
import com.sap.cloud.mobile.odata.LongValue;
import com.sap.cloud.mobile.odata.Property;
import com.sap.cloud.mobile.odata.StringValue;
import com.sap.cloud.mobile.odata.core.ListConverter;

import java.util.List;

/**
 * Proxy entity for the event entity type of BuiltinProxyServiceMetadata: an event of the store's
 * log (e.g. a download or upload; read-only).
 */
public class OfflineODataEvent extends EntityValue {
    OfflineODataEvent(boolean tracksChanges) {
        super(tracksChanges, BuiltinProxyServiceMetadata.EntityTypes.event);
    }

    public Long getEventID() {
        return LongValue.toNullable(getOptionalValue(eventID));
    }

    public String getType() {
        return StringValue.toNullable(getOptionalValue(type));
    }

    public GlobalDateTime getTime() {
        // Read by a direct cast rather than a toNullable helper, so the stored value must be a
        // GlobalDateTime; a null value stays null.
        return (GlobalDateTime) getOptionalValue(time);
    }

    public String getDetails() {
        return StringValue.toNullable(getOptionalValue(details));
    }

    @Override
    public boolean isProxy() {
        return true;
    }

    public static EntityKey key(Long eventID) {
        // For example, key(7L) yields a key mapping "EventID" to LongValue 7.
        return new EntityKey().with("EventID", LongValue.ofNullable(eventID));
    }

    public static List<OfflineODataEvent> list(EntityValueList arg) {
        // Each element of the generic list is expected to be an OfflineODataEvent.
        return ListConverter.convert(arg.toGeneric());
    }

    /**
     * Set at class load and replaced by resolve; volatile so that other threads see the new value.
     */
    public static volatile Property eventID = BuiltinProxyServiceMetadata.EntityTypes.event.getProperty("EventID");
    public static volatile Property type = BuiltinProxyServiceMetadata.EntityTypes.event.getProperty("Type");
    public static volatile Property time = BuiltinProxyServiceMetadata.EntityTypes.event.getProperty("Time");
    public static volatile Property details = BuiltinProxyServiceMetadata.EntityTypes.event.getProperty("Details");
}
