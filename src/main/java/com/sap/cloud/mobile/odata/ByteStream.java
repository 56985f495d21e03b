package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.UsageException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A stream of bytes read from an InputStream.
 */
public class ByteStream extends StreamBase {
    public static final ByteStream empty = fromBinary(new byte[0]);

    private final InputStream input_;

    protected ByteStream() {
        this(new ByteArrayInputStream(new byte[0]));
    }

    public ByteStream(InputStream input) {
        input_ = input;
    }

    public static ByteStream fromBinary(byte[] data) {
        return new ByteStream(new ByteArrayInputStream(data));
    }

    /**
     * The characters of the text stream as UTF-8 bytes, with its media type and entity tag.
     */
    public static ByteStream fromText(CharStream text) {
        ByteStream bytes = fromBinary(text.readAndClose().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        bytes.setMediaType(text.getMediaType());
        bytes.setEntityTag(text.getEntityTag());
        return bytes;
    }

    /**
     * The next bytes (up to max); empty at the end of the stream.
     */
    public byte[] readBinary(int max) {
        byte[] buffer = new byte[max];
        int n = readBytes(buffer, 0, max);
        return n <= 0 ? new byte[0] : java.util.Arrays.copyOf(buffer, n);
    }

    public void close() {
        try {
            input_.close();
        } catch (IOException e) {
            throw UsageException.withMessage("Cannot close stream: " + e.getMessage());
        }
    }

    /**
     * Reads the rest of the stream and closes it.
     */
    public byte[] readAndClose() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = readBytes(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            close();
        }
    }

    /**
     * Reads up to length bytes into the buffer; -1 at the end of the stream.
     */
    public int readBytes(byte[] buffer, int offset, int length) {
        try {
            return input_.read(buffer, offset, length);
        } catch (IOException e) {
            throw UsageException.withMessage("Cannot read stream: " + e.getMessage());
        }
    }
}
