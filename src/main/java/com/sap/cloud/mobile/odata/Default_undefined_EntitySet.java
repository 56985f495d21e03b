/*
 * Maps a null entity set to EntitySet.undefined and passes any other set unchanged.
 */
package com.sap.cloud.mobile.odata;

/** @exclude */
abstract class Default_undefined_EntitySet {
    public static EntitySet ifNull(EntitySet set) {
        return EntitySet.undefinedIfNull(set);
    }
}
