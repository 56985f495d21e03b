/*
 * Exposes the parsed CSDL document for the built-in offline proxy service, together with its two
 * entity sets and four entity types looked up by name. It also holds the lock that
 * BuiltinProxyService hands out from getMetadataLock. Initializing document runs resolve, which
 * registers the factories and sets flags on the shared parsed document before returning it.
 */
package com.sap.cloud.mobile.odata.offline;

import com.sap.cloud.mobile.odata.EntitySet;
import com.sap.cloud.mobile.odata.EntityType;
import com.sap.cloud.mobile.odata.MetadataLock;
import com.sap.cloud.mobile.odata.csdl.CsdlDocument;

public abstract class BuiltinProxyServiceMetadata {
    
    /**
     * Assigned during class initialization; volatile makes a later reassignment visible to other
     * threads.
     */
    public static volatile CsdlDocument document = resolve();
    
    public static final MetadataLock lock = new MetadataLock();
    
    /**
     * Changes BuiltinProxyServiceMetadataParser.parsed in place and returns that same object. As a
     * result, document and every set and type lookup refer to one document.
     */
    private static CsdlDocument resolve() {
        BuiltinProxyServiceFactory.registerAll();
        BuiltinProxyServiceMetadataParser.parsed.setGeneratedProxies(true);
        BuiltinProxyServiceMetadataParser.parsed.setOpenEnumerations(true);
        return BuiltinProxyServiceMetadataParser.parsed;
    }
    
    public abstract static class EntitySets {
        
        /**
         * These names must match the parsed document; BuiltinProxyService builds its ErrorArchive
         * and EventLog queries from these fields.
         */
        public static volatile EntitySet errorArchive = BuiltinProxyServiceMetadataParser.parsed.getEntitySet("ErrorArchive");
        public static volatile EntitySet eventLog = BuiltinProxyServiceMetadataParser.parsed.getEntitySet("EventLog");
        
    }
    
    public abstract static class EntityTypes {
        
        /**
         * Qualified type names; registerAll attaches a factory to each of these four types.
         */
        public static volatile EntityType customHeader = BuiltinProxyServiceMetadataParser.parsed.getEntityType("OfflineOData.CustomHeader");
        public static volatile EntityType errorArchiveEntity = BuiltinProxyServiceMetadataParser.parsed.getEntityType("OfflineOData.Error");
        public static volatile EntityType event = BuiltinProxyServiceMetadataParser.parsed.getEntityType("OfflineOData.Event");
        public static volatile EntityType request = BuiltinProxyServiceMetadataParser.parsed.getEntityType("OfflineOData.Request");
        
    }
    
}
