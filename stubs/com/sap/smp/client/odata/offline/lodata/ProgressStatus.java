// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

/**
 * Progress of a download or upload: the phase, bytes received and sent so far, and (for a store
 * being built) the size of the data received.
 */
public final class ProgressStatus {
    private final ProgressState state;
    private final long bytesReceived;
    private final long bytesSent;
    private final long fileSize;

    ProgressStatus(ProgressState state, long bytesReceived, long bytesSent, long fileSize) {
        this.state = state;
        this.bytesReceived = bytesReceived;
        this.bytesSent = bytesSent;
        this.fileSize = fileSize;
    }

    public ProgressState getProgressState() { return state; }
    public long getBytesReceived() { return bytesReceived; }
    public long getBytesSent() { return bytesSent; }
    public long getFileSize() { return fileSize; }
}
