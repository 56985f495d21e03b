package com.sap.cloud.mobile.foundation.networking;

/**
 * Receives the progress of reading a source, see {@link Progress}.
 */
public interface ProgressListener {
    /**
     * @param bytesRead  the bytes read so far
     * @param percentage the share of the source read so far, in percent
     */
    void update(long bytesRead, int percentage);
}
