// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

import com.sap.cloud.mobile.odata.offline.internal.ErrorCode;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a store is opened with: name and directory (the store is the file
 * "&lt;storePath&gt;/&lt;storeName&gt;.udb"), the service, encryption key, and the defining
 * requests (name: query and whether it retrieves media streams).
 */
public final class StoreInfo {
    String storeName;
    String storePath;
    Integer pageSize;
    Integer timeout;
    String serviceRoot;
    String host;
    int port;
    boolean enableHttps;
    boolean repeatableRequests;
    boolean alwaysMerge;
    boolean createDeleteMerge;
    boolean transactionMerge;
    boolean individualErrorArchiveDeletion;
    boolean percentEncodeURI;
    boolean serverSupportsBind;
    String encryptionKey;
    String urlSuffix;
    String extraStreamParms;
    final Map<String, Object[]> definingRequests = new LinkedHashMap<>();

    public String getStoreName() { return storeName; }
    public String getStorePath() { return storePath; }
    public void setStoreName(String value) { storeName = value; }
    public void setStorePath(String value) { storePath = value; }
    public void setPageSize(Integer value) { pageSize = value; }
    public void setTimeout(Integer value) { timeout = value; }
    public void setServiceRoot(String value) { serviceRoot = value; }
    public void setHost(String value) { host = value; }
    public void setPort(int value) { port = value; }
    public void setEnableHttps(boolean value) { enableHttps = value; }
    public void setEnableRepeatableRequests(boolean value) { repeatableRequests = value; }
    public void setEnableAlwaysMerge(boolean value) { alwaysMerge = value; }
    public void setEnableCreateDeleteMerge(boolean value) { createDeleteMerge = value; }
    public void setEnableTransactionMerge(boolean value) { transactionMerge = value; }
    public void setEnableIndividualErrorArchiveDeletion(boolean value) { individualErrorArchiveDeletion = value; }
    public void setEnablePercentEncodeURI(boolean value) { percentEncodeURI = value; }
    public void setServerSupportsBind(boolean value) { serverSupportsBind = value; }
    public void setStoreEncryptionKey(String value) { encryptionKey = value; }
    public void setURLSuffix(String value) { urlSuffix = value; }
    public void setExtraStreamParms(String value) { extraStreamParms = value; }

    public void addDefiningRequest(String name, String query, boolean streams, LODataError error) {
        try {
            Store.checkDefiningRequest(definingRequests, name, query);
            definingRequests.put(name, new Object[] {query, streams});
        } catch (StoreException e) {
            error.set(e);
        }
    }

    File file() {
        return new File(storePath, storeName + ".udb");
    }

    /**
     * The offline server's address (sending the store goes there).
     */
    String syncURL() {
        return (enableHttps ? "https://" : "http://") + host + ":" + port + (urlSuffix == null ? "" : urlSuffix) + "/MobiLink/ServletAsync";
    }

    static void check(boolean ok, ErrorCode code, Object... args) {
        if (!ok) {
            throw new StoreException(code, args);
        }
    }
}
