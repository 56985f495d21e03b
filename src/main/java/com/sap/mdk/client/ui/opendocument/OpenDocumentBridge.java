package com.sap.mdk.client.ui.opendocument;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.mdk.client.foundation.IPromiseCallback;
import com.sap.mdk.client.foundation.SharedLoggerManager;
import com.sap.mdk.client.ui.common.CommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Bridge class for open document service.
 */
public class OpenDocumentBridge {

    /**
     * Request code passed to startActivityForResult, so the host activity can recognise the viewer
     * returning.
     */
    public static final short REQUEST_CODE = 9999;
    /**
     * Shared by every instance; built once by the first constructor and discarded by clearCache.
     */
    private static OkHttpClient okHttpClient;

    private final Context context;
    /**
     * Cached copy that onViewFinish deletes; set by the asset and download routes and left null
     * for local files, so a caller's own file is never removed.
     */
    static File file;

    public OpenDocumentBridge(final Context context) {
        this.context = context;
        initialize();
    }

    static OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    private void initialize() {
        // Makes the cache folder on every construction, even when the client is already built,
        // because the asset and download routes write into it.
        new File(context.getCacheDir().getAbsolutePath() + "/document_cache").mkdirs();

        if (okHttpClient == null) {
            okHttpClient = ClientProvider.get();
            // Add a cache only when the client does not have one yet
            if (okHttpClient != null && okHttpClient.cache() == null) {
                // Create cache folder
                final File cacheDirectory = new File(context.getCacheDir().getAbsolutePath() + "/document_cache");
                boolean cacheDirExists = cacheDirectory.exists();

                if (!cacheDirExists) {
                    cacheDirExists = cacheDirectory.mkdirs();
                }

                if (cacheDirExists) {
                    // Passes a 512 MiB default (536,870,912 bytes) and the "DocumentCacheSizeMB"
                    // key to CommonUtil.getCacheSize.
                    final long cacheSize = CommonUtil.getCacheSize(512 * 1024 * 1024L, "DocumentCacheSizeMB");
                    final Cache cache = new Cache(cacheDirectory, cacheSize);

                    // Create OKHttpClient with cache
                    okHttpClient = okHttpClient.newBuilder().cache(cache).build();
                } else {
                    SharedLoggerManager.mdcError("OpenDocument: Failed to create cache directory");
                }
            }
        }
    }



    /**
     * A missing "uri" key makes getString throw, which the catch below turns into a rejection.
     */
    public void openDocument(final JSONObject params, final IPromiseCallback resolve, final IPromiseCallback reject) {
        InputStream in = null;
        FileOutputStream fo = null;
        try {
            final String uri = params.getString("uri");
            String filename = getFilename(uri);
            final String uniqueFileName = getUniqueFileName(uri);
            if ((uri != null) && uri.startsWith("res://")) {
                // Asset copies are keyed by the whole URI, so an existing copy is reused instead
                // of read again.
                file = new File(context.getCacheDir().getAbsolutePath() + "/document_cache", uniqueFileName);
                if (!file.exists()) {
                    in = context.getAssets().open(filename);
                    fo = new FileOutputStream(file);
                    final byte[] buf = new byte[4096];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        fo.write(buf, 0, len);
                    }
                }
                showContent(file, resolve, reject);
            } else {
                if (uri != null) {

                    if (uri.startsWith("https://")) {
                        final Request request = new Request.Builder().url(uri).build();
                        // Completes asynchronously; resolve or reject is called later from the
                        // callback, not from this method.
                        okHttpClient.newCall(request).enqueue(getCallback(uniqueFileName, resolve, reject));

                    } else if (uri.startsWith("http://")) {
                        // Plain http URLs are rejected without any request being made.
                        reject.onRejected("", "OpenDocument: Failed to open document, cannot open http urls", null);
                    } else {
                        file = new File(uri);
                        final boolean fileExists = file.exists();

                        if (fileExists) {
                            // On API levels 23 to 25 a file whose extension has capitals is opened
                            // through a sibling copy with a lowercased extension, made only if
                            // missing; for "/x/Report.PDF" the copy is "/x/Report.pdf".
                            if ((Build.VERSION.SDK_INT == 23) || (Build.VERSION.SDK_INT == 24) || (Build.VERSION.SDK_INT == 25)) {
                                final int index = filename.lastIndexOf(".");
                                if (index > 0) {
                                    final String lastFileExtension = filename.substring(index);
                                    if (lastFileExtension.toLowerCase() != lastFileExtension) {
                                        // The cut is at the last occurrence of the extension in
                                        // the full path, so only the ending is rewritten.
                                        final int lastIndex = uri.lastIndexOf(lastFileExtension);
                                        final String fullPathWithoutExt = uri.substring(0, lastIndex);
                                        final String newFullPath = fullPathWithoutExt + lastFileExtension.toLowerCase();
                                        final File newFile = new File(newFullPath);

                                        if (!newFile.exists()) {
                                            copyFile(file, newFile);
                                        }

                                        file = newFile;
                                    }
                                }
                            }
                        }
                        final File localFile = file;
                        // Cleared before showing so onViewFinish will not delete a local file or
                        // the lowercased copy.
                        file = null;
                        showContent(localFile, resolve, reject);
                    }
                }
            }
        } catch (final Exception e) {
            SharedLoggerManager.mdcError("OpenDocument: Failed to open document", e);
            reject.onRejected("", "OpenDocument: Failed to open document, " + e.getMessage(), null);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException e) {
                    SharedLoggerManager.mdcError("OpenDocument: Error closing file", e);
                }
            }
            if (fo != null) {
                try {
                    fo.close();
                } catch (final IOException e) {
                    SharedLoggerManager.mdcError("OpenDocument: Error closing file", e);
                }
            }
        }
    }

    /**
     * Deletes the on-disk cache and drops the shared client, so the next constructed bridge builds
     * a fresh one.
     */
    public void clearCache() {
        try {
            if (okHttpClient != null && okHttpClient.cache() != null) {
                okHttpClient.cache().delete();
                okHttpClient = null;
            }
        } catch (final IOException e) {
            SharedLoggerManager.mdcError("OpenDocument : Failed to clear cache", e);
        }
    }

    /**
     * The canonical path is used only to confirm the file exists; a null or missing file rejects
     * without starting anything.
     */
    private void showContent(final File file, final IPromiseCallback resolve, final IPromiseCallback reject) throws IOException {

        String filePath = null;
        if (file != null && file.exists()) {
            filePath = file.getCanonicalPath();
        }

        if (filePath == null) {
            reject.onRejected("", "OpenDocument: Failed to open document", null);
        } else {
            final Uri path = getContentUri(file);
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(path);
            // Lets the chosen viewer read the content URI without broader file access.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Checking for a matching activity first means the case of no installed viewer is
            // rejected instead of failing at launch.
            final ActivityInfo activityInfo = intent.resolveActivityInfo(context.getPackageManager(),
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (activityInfo != null) {
                launchIntent(intent);
                // Resolves as soon as the viewer is launched, not when it closes.
                resolve.onResolve("");
            } else {
                reject.onRejected("", "No viewer available", null);
            }
        }
    }

    Callback getCallback(final String filename,
                         final IPromiseCallback resolve,
                         final IPromiseCallback reject) {
        return new OpenDocumentRequestCallback(filename, resolve, reject);
    }

    void launchIntent(final Intent intent) {
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Inner class so it can write the shared file field and reach the context and client.
     */
    class OpenDocumentRequestCallback implements Callback {

        /**
         * Not final because an extension taken from the response content type may be appended.
         */
        private String filename;
        private final IPromiseCallback reject;
        private final IPromiseCallback resolve;

        public OpenDocumentRequestCallback(final String filename,
                                               final IPromiseCallback resolve,
                                               final IPromiseCallback reject) {
            this.filename = filename;
            this.resolve = resolve;
            this.reject = reject;
        }

        @Override
        public void onFailure(final Call call, final IOException e) {
            // Log the error and notify the rejecter
            SharedLoggerManager.mdcError("OpenDocument: Failed to open document", e);
            reject.onRejected("", "OpenDocument: Failed to open document", e);
        }


        @Override
        public void onResponse(final Call call, final Response response) {
            InputStream in = null;
            FileOutputStream fo = null;
            // Clears any earlier path so a rejected response leaves nothing for onViewFinish to
            // delete.
            file = null;

            try {
                Log.d("OpenDocumentBridge", "Network Response : " + response.networkResponse());
                Log.d("OpenDocumentBridge", "Cache Response : " + response.cacheResponse());

                if (okHttpClient.cache() != null) {
                    Log.d("OpenDocumentBridge", "OkHttpClient Cache Hit : " + okHttpClient.cache().hitCount());
                }

                if (!response.isSuccessful()) {
                    reject.onRejected("", "OpenDocument: Failed to open document, " + response.message(), null);
                } else {
                    // For "document123_report" with a content type of "application/pdf" the name
                    // becomes "document123_report.pdf".
                    if (filename != null && filename.lastIndexOf('.') == -1 && response.body().contentType() != null) {
                        // Update filename if extension is not present
                        filename = filename + "." + response.body().contentType().subtype();
                    }
                    file = new File(context.getCacheDir().getAbsolutePath() + "/document_cache", filename);

                    // Reuse the stored file when the response was served from the cache
                    if (response.networkResponse() != null || !file.exists()) {
                        fo = new FileOutputStream(file);
                        in = response.body().byteStream();
                        final byte[] buf = new byte[4096];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            fo.write(buf, 0, len);
                        }
                    }
                    showContent(file, resolve, reject);
                }
            } catch (final IOException ex) {
                SharedLoggerManager.mdcError("OpenDocument: Failed to open document", ex);
                reject.onRejected("", "OpenDocument: Failed to open document", ex);
            } catch (final RuntimeException ex) {
                SharedLoggerManager.mdcError("OpenDocument: Failed to open document", ex);
                reject.onRejected("", "OpenDocument: Failed to open document, " + ex.getMessage(), null);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (final IOException e) {
                        SharedLoggerManager.mdcError("OpenDocument: Error closing file", e);
                    }
                }
                if (fo != null) {
                    try {
                        fo.close();
                    } catch (final IOException e) {
                        SharedLoggerManager.mdcError("OpenDocument: Error closing file", e);
                    }
                }
                // Closing the response releases its body and connection whether or not the body
                // was read.
                response.close();
            }

        }
    }
    /**
     * @param file file to expose
     * @return content uri of the file from the app's file provider
     */
    Uri getContentUri(final File file) {
        // The authority is the package name plus ".fileprovider", which must match a provider the
        // app declares.
        return FileProvider.getUriForFile(context, context.getApplicationInfo().packageName + ".fileprovider", file);
    }

    /**
     * Returns the text after the last slash, or an empty string when the URL has no slash.
     */
    private static String getFilename(final String fileUrl) {
        String filename = "";
        final int lastSlashIndex = fileUrl.lastIndexOf('/');
        if (lastSlashIndex >= 0) {
            filename = fileUrl.substring(lastSlashIndex + 1);
        }
        return filename;
    }

    static String getUniqueFileName(final String fileUrl) {
        // String.hashCode can be negative, so names may read "document-123_a.pdf"; the suffix
        // keeps the original extension.
        return "document" + fileUrl.hashCode() + "_" + getFilename(fileUrl);
    }

    /**
     * Deletes the cached copy left by the last asset or download open; failures are only logged
     * and the field keeps its value.
     */
    public static void onViewFinish()
    {
        if (file != null && file.exists()) {
            try {
                if (!file.delete()) {
                    SharedLoggerManager.mdcInfo("OpenDocument: Failed to delete file");
                }
                else {
                    SharedLoggerManager.mdcInfo("OpenDocument: Successfully deleted file");
                }
            }
            catch (final SecurityException e) {
                SharedLoggerManager.mdcError("OpenDocument: Security manager method denies to delete file", e);
            }
        }
    }

    /**
     * Copies the content of one file to another.
     * @param source file source
     * @param destination file destination
     */
    static void copyFile(final File source, final File destination) throws IOException {
        // try-with-resources closes both streams even when the copy fails.
        try (final InputStream in = new FileInputStream(source); final OutputStream out = new FileOutputStream(destination)) {
            final byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (final IOException e) {
            SharedLoggerManager.mdcError("OpenDocument : Failed to copy document", e);
            // Removes the partial destination so a later open does not reuse a truncated copy,
            // then rethrows so openDocument rejects.
            destination.delete();
            throw e;
        }
    }
}
