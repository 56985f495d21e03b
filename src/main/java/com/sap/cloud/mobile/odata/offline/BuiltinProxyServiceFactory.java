/*
 * Attaches an object factory to each of the four proxy entity types, then runs the static
 * resolver. BuiltinProxyServiceMetadata triggers this while initializing its document. Each
 * factory builds its proxy object by passing false to its constructor.
 */
package com.sap.cloud.mobile.odata.offline;

import com.sap.cloud.mobile.odata.core.ObjectFactory;

/**
* Static class for registration of object factories for proxy types.
*/
abstract class BuiltinProxyServiceFactory {
    
    /**
     * Called from BuiltinProxyServiceMetadata.resolve during that class's static initialization.
     * Touching EntityTypes here looks up the types in the shared parsed document.
     */
    public static void registerAll() {
        BuiltinProxyServiceMetadata.EntityTypes.customHeader.registerFactory(new CreateOfflineODataCustomHeader());
        BuiltinProxyServiceMetadata.EntityTypes.errorArchiveEntity.registerFactory(new CreateOfflineODataErrorArchiveEntity());
        BuiltinProxyServiceMetadata.EntityTypes.event.registerFactory(new CreateOfflineODataEvent());
        BuiltinProxyServiceMetadata.EntityTypes.request.registerFactory(new CreateOfflineODataRequest());
        BuiltinProxyServiceStaticResolver.resolve();
    }
    
    /**
     * Each nested factory returns a new instance on every create() call.
     */
    public static class CreateOfflineODataCustomHeader extends ObjectFactory {
        @Override
        public Object create() {
            return new OfflineODataCustomHeader(false);
        }
    }
    
    public static class CreateOfflineODataErrorArchiveEntity extends ObjectFactory {
        @Override
        public Object create() {
            return new OfflineODataErrorArchiveEntity(false);
        }
    }
    
    public static class CreateOfflineODataEvent extends ObjectFactory {
        @Override
        public Object create() {
            return new OfflineODataEvent(false);
        }
    }
    
    public static class CreateOfflineODataRequest extends ObjectFactory {
        @Override
        public Object create() {
            return new OfflineODataRequest(false);
        }
    }
    
}
