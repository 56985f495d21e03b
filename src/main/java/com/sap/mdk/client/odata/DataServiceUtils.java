/*
 * Copies a file, either from app assets or from a file-system path, into a target folder, and runs
 * an OData related-media creation through the data service's asynchronous action. Both copy
 * methods open a source stream and pass it to one shared writer, which overwrites any existing
 * target file. Any I/O failure is rethrown as a new IOException whose message uses the
 * demo-database format.
 */
package com.sap.mdk.client.odata;

import android.content.Context;
import android.os.Build;

import com.sap.cloud.mobile.odata.DataService;
import com.sap.cloud.mobile.odata.EntityValue;
import com.sap.cloud.mobile.odata.Property;
import com.sap.cloud.mobile.odata.RequestOptions;
import com.sap.cloud.mobile.odata.StreamBase;
import com.sap.cloud.mobile.odata.core.Action0;
import com.sap.cloud.mobile.odata.core.Action1;
import com.sap.cloud.mobile.odata.http.HttpHeaders;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class DataServiceUtils {
    /**
     * Format for copy errors; %1$s receives the message of the underlying exception.
     */
    private static final String INIT_DEMODB_FAILED = "Failed to initialize demo database:%1$s";

    public static void copyAssetFile(Context context, String rootFolder, String targetFolder, String fileName) throws IOException {
        // The asset path is built as rootFolder/fileName, and try-with-resources closes the stream
        // even when copying fails.
        try (InputStream stream = context.getAssets().open(rootFolder + "/" + fileName)) {
            copyResourceFile(stream, targetFolder, fileName);
        } catch (IOException e) {
            // The new exception carries only the original message, not the original cause.
            throw new IOException(String.format(INIT_DEMODB_FAILED, e.getMessage()));
        }
    }

    public static void copyExternalStorageFile(Context context, String rootFolder, String targetFolder, String fileName) throws IOException {
        String filePath = rootFolder + "/" + fileName;
        try (FileInputStream stream = new FileInputStream(filePath)) {
            copyResourceFile(stream, targetFolder, fileName);
        } catch (IOException e) {
            throw new IOException(String.format(INIT_DEMODB_FAILED, e.getMessage()));
        }
    }

    /**
     * Wraps createRelatedMedia in an Action0 so that asyncAction can run it and report the outcome
     * through onSuccess or onError.
     */
    public static void createRelatedMediaAsync(
            final DataService dataService,
            final EntityValue entity, final StreamBase content, final EntityValue parentEntity,
            final Property property, final Action0 onSuccess,
            final Action1<RuntimeException> onError,
            final HttpHeaders customHeaders, final RequestOptions options) {
        dataService.asyncAction(
                new Action0() {
                    @Override public void call() {
                        dataService.createRelatedMedia(entity, content, parentEntity, property, customHeaders, options);
                    }
                },
                onSuccess,
                onError
        );
    }

    private static void copyResourceFile(InputStream stream, String targetFolder, String fileName) throws IOException {
        File file = new File(targetFolder, fileName);
        // From API 26, Files.copy writes the stream and replaces an existing file. Older versions
        // copy by hand through FileOutputStream, which also truncates an existing file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Files.copy(stream, Paths.get(file.getPath()), StandardCopyOption.REPLACE_EXISTING);
        } else {
            // Older OS
            try (OutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream, and only the bytes actually read are written,
                // so a short last chunk is never padded.
                while ((length = stream.read(buffer)) != -1) {
                    output.write(buffer, 0, length);
                }
                output.flush();
            }
        }
    }
}
