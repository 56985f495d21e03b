/*
 * Returns the object when it is an OfflineODataRequest, and otherwise throws CastException naming
 * that type.
 */
package com.sap.cloud.mobile.odata.offline;

import com.sap.cloud.mobile.odata.core.CastException;

/** @exclude */
abstract class Any_as_com_sap_cloud_mobile_odata_offline_OfflineODataRequest {
    public static OfflineODataRequest cast(Object o) {
        if (o instanceof OfflineODataRequest) {
            return (OfflineODataRequest) o;
        }
        // Null fails the instanceof test, so null also throws rather than being returned.
        throw CastException.cannotCast(o, "com.sap.cloud.mobile.odata.offline.OfflineODataRequest");
    }
}
