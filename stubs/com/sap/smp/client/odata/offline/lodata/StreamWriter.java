// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

import java.io.ByteArrayOutputStream;

/**
 * Takes the media content of a request in chunks.
 */
public final class StreamWriter {
    private final ByteArrayOutputStream out;

    StreamWriter(ByteArrayOutputStream out) {
        this.out = out;
    }

    public void writeNextChunk(byte[] chunk, int length) {
        out.write(chunk, 0, length);
    }
}
