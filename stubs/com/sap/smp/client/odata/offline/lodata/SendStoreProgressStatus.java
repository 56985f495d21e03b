// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

public final class SendStoreProgressStatus {
    private final long currentFileBytesSent;
    private final long currentFileSize;
    private final int currentFileIndex;
    private final String currentFileName;
    private final int totalNumberOfFiles;
    private final long totalSize;
    private final long totalBytesSent;

    SendStoreProgressStatus(long currentFileBytesSent, long currentFileSize, int currentFileIndex, String currentFileName,
                            int totalNumberOfFiles, long totalSize, long totalBytesSent) {
        this.currentFileBytesSent = currentFileBytesSent;
        this.currentFileSize = currentFileSize;
        this.currentFileIndex = currentFileIndex;
        this.currentFileName = currentFileName;
        this.totalNumberOfFiles = totalNumberOfFiles;
        this.totalSize = totalSize;
        this.totalBytesSent = totalBytesSent;
    }

    public long getCurrentFileBytesSent() { return currentFileBytesSent; }
    public long getCurrentFileSize() { return currentFileSize; }
    public int getCurrentFileIndex() { return currentFileIndex; }
    public String getCurrentFileName() { return currentFileName; }
    public int getTotalNumberOfFiles() { return totalNumberOfFiles; }
    public long getTotalSize() { return totalSize; }
    public long getTotalBytesSent() { return totalBytesSent; }
}
