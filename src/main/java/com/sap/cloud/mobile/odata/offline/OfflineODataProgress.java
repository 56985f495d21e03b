package com.sap.cloud.mobile.odata.offline;

/**
 * Bytes received and sent so far by a download or upload.
 */
public class OfflineODataProgress {
    private final long bytesReceived;
    private final long bytesSent;

    public OfflineODataProgress(long bytesReceived, long bytesSent) {
        this.bytesReceived = bytesReceived;
        this.bytesSent = bytesSent;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public long getBytesSent() {
        return bytesSent;
    }
}
