/*
 * Swaps each built-in entity set and type for the refreshed document's entry of the same name, and
 * keeps the current one when the document has no such entry. It then re-points the proxies' static
 * properties at the new types.
 */
package com.sap.cloud.mobile.odata.offline;

import com.sap.cloud.mobile.odata.EntitySet;
import com.sap.cloud.mobile.odata.EntityType;
import com.sap.cloud.mobile.odata.csdl.CsdlDocument;

/**
 * After a metadata refresh: the built-in entity sets and types (and the proxies' properties) are
 * those of the refreshed document where it has them.
 */
abstract class BuiltinProxyServiceMetadataChanges {
    static void merge(CsdlDocument document) {
        BuiltinProxyServiceMetadata.document = document;
        BuiltinProxyServiceMetadata.EntitySets.errorArchive = set(document, BuiltinProxyServiceMetadata.EntitySets.errorArchive);
        BuiltinProxyServiceMetadata.EntitySets.eventLog = set(document, BuiltinProxyServiceMetadata.EntitySets.eventLog);
        BuiltinProxyServiceMetadata.EntityTypes.customHeader = type(document, BuiltinProxyServiceMetadata.EntityTypes.customHeader);
        BuiltinProxyServiceMetadata.EntityTypes.errorArchiveEntity = type(document, BuiltinProxyServiceMetadata.EntityTypes.errorArchiveEntity);
        BuiltinProxyServiceMetadata.EntityTypes.event = type(document, BuiltinProxyServiceMetadata.EntityTypes.event);
        BuiltinProxyServiceMetadata.EntityTypes.request = type(document, BuiltinProxyServiceMetadata.EntityTypes.request);
        // Must run after all four type assignments, because resolve reads those types; run
        // earlier, the proxies would keep the properties of the old types.
        BuiltinProxyServiceStaticResolver.resolve();
    }

    /**
     * Sets are matched by plain name, so a document with no set of that name leaves the current
     * set unchanged.
     */
    private static EntitySet set(CsdlDocument document, EntitySet current) {
        EntitySet set = document.getLookupSets().get(current.getName());
        return set == null ? current : set;
    }

    /**
     * Types are matched by qualified name, and the cast expects any entry under that name to be an
     * entity type.
     */
    private static EntityType type(CsdlDocument document, EntityType current) {
        EntityType type = (EntityType) document.getEntityTypes().get(current.getQualifiedName());
        return type == null ? current : type;
    }
}
