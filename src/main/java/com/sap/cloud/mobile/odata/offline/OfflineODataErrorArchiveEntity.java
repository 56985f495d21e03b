/*
 * Read-only proxy over an error entity: each getter reads one property through a static Property
 * field and converts it to a nullable Java value. key builds a lookup key from a RequestID, and
 * list turns a generic entity list into a typed one. BuiltinProxyServiceStaticResolver reassigns
 * the Property fields whenever the metadata merges.
 */
package com.sap.cloud.mobile.odata.offline;

import com.sap.cloud.mobile.odata.EntityKey;
import com.sap.cloud.mobile.odata.EntityValueList;
import com.sap.cloud.mobile.odata.EntityValue;
import com.sap.cloud.mobile.odata.IntValue;
import com.sap.cloud.mobile.odata.LongValue;
import com.sap.cloud.mobile.odata.Property;
import com.sap.cloud.mobile.odata.StringValue;
import com.sap.cloud.mobile.odata.core.ListConverter;

import java.util.List;

/**
 * Proxy entity for the error entity type of BuiltinProxyServiceMetadata: a queued request that
 * failed in an upload (read-only).
 */
public class OfflineODataErrorArchiveEntity extends EntityValue {
    /**
     * Binds to whichever errorArchiveEntity type is current when the object is built.
     */
    OfflineODataErrorArchiveEntity(boolean tracksChanges) {
        super(tracksChanges, BuiltinProxyServiceMetadata.EntityTypes.errorArchiveEntity);
    }

    public Long getRequestID() {
        // Returns a boxed Long, so a missing value can come back as null even though the key is
        // declared non-nullable.
        return LongValue.toNullable(getOptionalValue(requestID));
    }

    public Integer getHTTPStatusCode() {
        // Edm.Int32 and nullable in the CSDL, so the getter returns an Integer that may be null.
        return IntValue.toNullable(getOptionalValue(httpStatusCode));
    }

    public String getCode() {
        return StringValue.toNullable(getOptionalValue(code));
    }

    public String getMessage() {
        return StringValue.toNullable(getOptionalValue(message));
    }

    public String getRequestMethod() {
        return StringValue.toNullable(getOptionalValue(requestMethod));
    }

    public String getRequestURL() {
        return StringValue.toNullable(getOptionalValue(requestURL));
    }

    public String getRequestBody() {
        return StringValue.toNullable(getOptionalValue(requestBody));
    }

    public String getCustomTag() {
        return StringValue.toNullable(getOptionalValue(customTag));
    }

    @Override
    public boolean isProxy() {
        return true;
    }

    public static EntityKey key(Long requestID) {
        // For example, key(42L) yields a key mapping "RequestID" to LongValue 42, and a null
        // argument goes through LongValue.ofNullable.
        return new EntityKey().with("RequestID", LongValue.ofNullable(requestID));
    }

    public static List<OfflineODataErrorArchiveEntity> list(EntityValueList arg) {
        // The element type comes from the declared return type, so each element is expected to be
        // an OfflineODataErrorArchiveEntity.
        return ListConverter.convert(arg.toGeneric());
    }

    /**
     * All eight fields start from the type current at class load, and resolve replaces them after
     * a merge.
     */
    public static volatile Property requestID = BuiltinProxyServiceMetadata.EntityTypes.errorArchiveEntity.getProperty("RequestID");
    public static volatile Property httpStatusCode = BuiltinProxyServiceMetadata.EntityTypes.errorArchiveEntity.getProperty("HTTPStatusCode");
    public static volatile Property code = BuiltinProxyServiceMetadata.EntityTypes.errorArchiveEntity.getProperty("Code");
    public static volatile Property message = BuiltinProxyServiceMetadata.EntityTypes.errorArchiveEntity.getProperty("Message");
    public static volatile Property requestMethod = BuiltinProxyServiceMetadata.EntityTypes.errorArchiveEntity.getProperty("RequestMethod");
    public static volatile Property requestURL = BuiltinProxyServiceMetadata.EntityTypes.errorArchiveEntity.getProperty("RequestURL");
    public static volatile Property requestBody = BuiltinProxyServiceMetadata.EntityTypes.errorArchiveEntity.getProperty("RequestBody");
    public static volatile Property customTag = BuiltinProxyServiceMetadata.EntityTypes.errorArchiveEntity.getProperty("CustomTag");
}
