/*
 * Reassigns every proxy's static Property field from the types currently held in
 * BuiltinProxyServiceMetadata.EntityTypes, so that getters and list conversions read the
 * properties of those types. The proxies' own field initializers make the same lookups once, at
 * class load, and merge calls this method again after it swaps the types. Each name string here
 * must match a property name in the CSDL.
 */
package com.sap.cloud.mobile.odata.offline;

/**
 * Points the proxies' static properties at those of the current built-in entity types.
 */
abstract class BuiltinProxyServiceStaticResolver {
    /**
     * Each field is volatile, so every single write is visible to other threads, but the fields
     * are assigned one at a time and not as one unit.
     */
    static void resolve() {
        // Each group reads only its own type, so the order of the groups does not matter, as long
        // as the types were replaced first.
        OfflineODataErrorArchiveEntity.requestID = BuiltinProxyServiceMetadata.EntityTypes.errorArchiveEntity.getProperty("RequestID");
        OfflineODataErrorArchiveEntity.httpStatusCode = BuiltinProxyServiceMetadata.EntityTypes.errorArchiveEntity.getProperty("HTTPStatusCode");
        OfflineODataErrorArchiveEntity.code = BuiltinProxyServiceMetadata.EntityTypes.errorArchiveEntity.getProperty("Code");
        OfflineODataErrorArchiveEntity.message = BuiltinProxyServiceMetadata.EntityTypes.errorArchiveEntity.getProperty("Message");
        OfflineODataErrorArchiveEntity.requestMethod = BuiltinProxyServiceMetadata.EntityTypes.errorArchiveEntity.getProperty("RequestMethod");
        OfflineODataErrorArchiveEntity.requestURL = BuiltinProxyServiceMetadata.EntityTypes.errorArchiveEntity.getProperty("RequestURL");
        OfflineODataErrorArchiveEntity.requestBody = BuiltinProxyServiceMetadata.EntityTypes.errorArchiveEntity.getProperty("RequestBody");
        OfflineODataErrorArchiveEntity.customTag = BuiltinProxyServiceMetadata.EntityTypes.errorArchiveEntity.getProperty("CustomTag");
        // Event properties are read from the event type.
        OfflineODataEvent.eventID = BuiltinProxyServiceMetadata.EntityTypes.event.getProperty("EventID");
        OfflineODataEvent.type = BuiltinProxyServiceMetadata.EntityTypes.event.getProperty("Type");
        OfflineODataEvent.time = BuiltinProxyServiceMetadata.EntityTypes.event.getProperty("Time");
        OfflineODataEvent.details = BuiltinProxyServiceMetadata.EntityTypes.event.getProperty("Details");
        // Request properties are read from the request type, which the built-in container gives no
        // entity set.
        OfflineODataRequest.requestID = BuiltinProxyServiceMetadata.EntityTypes.request.getProperty("RequestID");
        OfflineODataRequest.status = BuiltinProxyServiceMetadata.EntityTypes.request.getProperty("Status");
        OfflineODataRequest.method = BuiltinProxyServiceMetadata.EntityTypes.request.getProperty("Method");
        OfflineODataRequest.url = BuiltinProxyServiceMetadata.EntityTypes.request.getProperty("URL");
        OfflineODataRequest.body = BuiltinProxyServiceMetadata.EntityTypes.request.getProperty("Body");
        // Custom header properties are read from the customHeader type.
        OfflineODataCustomHeader.name = BuiltinProxyServiceMetadata.EntityTypes.customHeader.getProperty("Name");
        OfflineODataCustomHeader.value = BuiltinProxyServiceMetadata.EntityTypes.customHeader.getProperty("Value");
    }
}
