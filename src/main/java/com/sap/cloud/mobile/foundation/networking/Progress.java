package com.sap.cloud.mobile.foundation.networking;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

/**
 * Utility classes for monitoring the progress of reading a source.
 */
public final class Progress {

    private Progress() {
    }

    /**
     * Creates a new pass-through `Source` for monitoring read progress. All
     * bytes read from 'source` are passed through to the returned `Source`.
     * Whenever the percentage read increases, `progressListener` will be invoked with
     * the number of bytes read so far, as well as the percentage of the Source's total size.
     */
    public static Source sourceWithProgress(Source source, final long sourceLength, final ProgressListener progressListener) {
        return new ForwardingSource(source) {
            long totalBytesWritten = 0L;
            // Starting at 0 means no update is sent at 0%.
            int lastPercent = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read returns -1 at end of stream, and Math.max keeps that out of the total.
                totalBytesWritten += Math.max(bytesRead, 0);
                // sourceLength should be the exact positive byte count, since a smaller value
                // reports over 100. Example: 250 of 1000 bytes gives 25, and the listener runs
                // only when the whole percent rises.
                int percent = (int)((totalBytesWritten * 100.0) / sourceLength);
                if (percent > lastPercent) {
                    progressListener.update(totalBytesWritten, percent);
                    lastPercent = percent;
                }
                return bytesRead;
            }
        };
    }
}
