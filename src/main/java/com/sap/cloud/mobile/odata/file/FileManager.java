package com.sap.cloud.mobile.odata.file;

import com.sap.cloud.mobile.odata.core.AndroidSystem;

import java.io.File;

/**
 * Local files. A path that is not absolute names a file in the application's private files
 * folder.
 */
public abstract class FileManager {
    public static boolean fileExists(String path) {
        return resolve(path).isFile();
    }

    static File resolve(String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(AndroidSystem.getRequiredContext().getFilesDir(), path);
    }
}
