/*
 * Immutable snapshot of sending the store files: the bytes sent and size of the current file, that
 * file's index and name, the file count, and the totals across all files. All values are fixed in
 * the constructor and only read afterward.
 */
package com.sap.cloud.mobile.odata.offline;

/**
 * Progress of sending the store files: the current file and the whole.
 */
public class OfflineODataSendStoreProgress {
    private final long currentFileBytesSent;
    private final long currentFileSize;
    private final int currentFileIndex;
    private final String currentFileName;
    private final int totalNumberOfFiles;
    private final long totalSize;
    private final long totalBytesSent;

    /**
     * The seven arguments are positional, and their order must be kept: bytes sent come before
     * size for the current file, but total size comes before total bytes sent. For example, (512,
     * 2048, i, "f", 3, 6144, 2560) means 512 of 2048 bytes of the current file and 2560 of 6144
     * bytes overall.
     */
    public OfflineODataSendStoreProgress(long currentFileBytesSent, long currentFileSize, int currentFileIndex, String currentFileName,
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
