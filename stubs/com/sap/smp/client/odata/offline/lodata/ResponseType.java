// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

/**
 * What a response holds: an entity, an entity list, a property, a complex value, a count, a
 * media stream, the metadata document, nothing (a stored change), or an error.
 */
public enum ResponseType {
    ENTITY_TYPE_PROPERTY, COMPLEX_TYPE_PROPERTY, COUNT, MEDIA_STREAM, ENTITY_TYPE, ENTITY_SET, COMPLEX_TYPE, METADATA, NO_CONTENT, ERR
}
