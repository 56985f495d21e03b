package com.sap.cloud.mobile.odata.offline;

import java.util.List;

/**
 * A step of a download, with the defining queries it downloads (null: all).
 */
public interface OfflineODataProviderDownloadProgress extends OfflineODataProviderOperationProgress {
    List<OfflineODataDefiningQuery> getSubset();
}
