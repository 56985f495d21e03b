/*
 * Reads a whole file into a String, decoding the bytes as UTF-8 only after all of them have been
 * read.
 */
package com.sap.cloud.mobile.odata.file;

import com.sap.cloud.mobile.odata.core.CharBuffer;
import com.sap.cloud.mobile.odata.core.UsageException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads text files (UTF-8); see FileManager for where a relative path points.
 */
public abstract class TextFileReader {
    public static String readFile(String path) {
        // The stream is closed on success and failure alike; any IOException, including a missing
        // file, becomes a UsageException naming the path.
        try (InputStream in = new FileInputStream(FileManager.resolve(path))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at end of file; n counts the bytes filled by one read, up to 8192.
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw UsageException.withMessage(CharBuffer.join4("Cannot read file '", path, "': ", String.valueOf(e.getMessage())));
        }
    }
}
