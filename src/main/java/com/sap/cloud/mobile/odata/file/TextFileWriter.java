/*
 * Writes a string to a file as UTF-8, creating missing parent folders first.
 */
package com.sap.cloud.mobile.odata.file;

import com.sap.cloud.mobile.odata.core.CharBuffer;
import com.sap.cloud.mobile.odata.core.UsageException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Writes text files (UTF-8), replacing an existing file; see FileManager for where a relative
 * path points.
 */
public abstract class TextFileWriter {
    public static void writeFile(String path, String text) {
        File file = FileManager.resolve(path);
        // When the folders cannot be made, opening the FileOutputStream below fails and the catch
        // reports it.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // FileOutputStream truncates an existing file, so none of its older, longer content
        // remains after the new text.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw UsageException.withMessage(CharBuffer.join4("Cannot write file '", path, "': ", String.valueOf(e.getMessage())));
        }
    }
}
