package com.sap.cloud.mobile.foundation.logging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.util.FileSize;

import com.sap.cloud.mobile.foundation.common.About;
import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.common.SettingsProvider;
import com.sap.cloud.mobile.foundation.networking.HttpException;
import com.sap.cloud.mobile.foundation.networking.ProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a simple API to control and use the Logback logging used by the SAP Cloud Platform SDK for Android.
 *
 * <p>
 * Logging to the Android logcat can be enabled with {@link ConfigurationBuilder#logToConsole(boolean)}.
 *
 * <p>
 * Each uploaded log file contains a header line describing the device, operation system version, and the SAP Cloud
 * Platform SDK for Android version. The character "#" in these header fields is converted to a Unicode escape.
 *
 * <p>
 * The latest log file segment can be uploaded individually to a cloud log endpoint. The log file segments can also be
 * concatenated or merged on upload.
 */
@SuppressWarnings("WeakerAccess")
public final class Logging
{
    private static final String KEY_LOG_FILE_PATH = "LOG_FILE_PATH";

    static final String SAP_LOGCAT_APPENDER_NAME = "SAPLogcatAppender";
    static final String SAP_ROLLING_FILE_APPENDER_NAME = "SAPRollingFileAppender";
    static final String CORRELATION_ID_HEADER_NAME = "X-SAP-CorrelationID";

    private static Logger sLogger = LoggerFactory.getLogger(Logging.class);

    // Current Logging configuration data
    private static ConfigurationBuilder sBuilder = null;

    // Log file upload support
    private static UploadTask sUploadTask = null;

    private static UploadParams sAutoUploadParams = new UploadParams();
    private static final List<UploadListener> sUploadListeners = new ArrayList<>();

    static Context sContext = null;
    static String sConsoleLoggerPattern = "[%thread] %msg{}%throwable{full}%n";
    static FileSize sLogFileSize = null;
    static int sLogExpiration = 0;

    /**
     * Used to define the nature of data to be uploaded.
     */
    public enum UploadType
    {
        /**
         * Default log upload, which will include all logs instead of latest log.
         * <ul>
         * <li>If the current log is empty, upload will fail with an {@link IOException}</li>
         * <li>The duration of the log upload may be longer than latest log upload</li>
         * <li>Use of {@code UploadType.DEFAULT} is the same as calling {@link #uploadLog} without specifying a log type</li>
         * </ul>
         */
        DEFAULT,

        /**
         * Latest log upload.
         * <ul>
         * <li>If the current log is empty, upload will fail with an {@link IOException}</li>
         * <li>The duration of the log upload should be much shorter than default upload.</li>
         * </ul>
         */
        LAST,

        /**
         * Merged log upload.
         * <ul>
         * <li>If the current log is empty, upload will fail with an {@link IOException}</li>
         * <li>The logs are appended to a previous log which was not uploaded</li>
         * <li>The duration of the log upload may be longer than latest log upload</li>
         * </ul>
         */
        MERGE
    }

    /**
     * The listener to the log upload state change.
     *
     */
    public interface UploadListener
    {
        /**
         * Triggered on successful upload.
         */
        void onSuccess();

        /**
         * Triggered on error during upload. Developers might want to check if there is more pending log to upload by
         * {@link #hasPendingLog()}.
         * @param throwable The detail information on error
         */
        void onError(Throwable throwable);

        /**
         * Triggered during an upload to let developer keep track of upload operation progress.
         * @param progress upload progress
         */
        void onProgress(int progress);
    }

    /**
     * Used to build a Logging configuration.
     */
    public static class ConfigurationBuilder
    {
        boolean builderDebugLogback = false;
        Level builderInitialLevel = Level.ERROR;
        boolean builderLogToConsole = false;
        int builderLogFileCount = 4;
        String builderLogFileSize = "100KB";
        int builderLogExpiration = 0;

        /**
         * Create a builder with default values. The default log file count is 4, file size is
         * 100KB, and initial level is {@code Level.ERROR}.
         */
        public ConfigurationBuilder()
        {
        }

        /**
         * Store all internal Logback status messages in the root appenders. This setting is used to turn on Logback
         * tracing and should only be used in special development situations.
         *
         * @param flag {@code true} to enable internal Logback logging.
         * @return This builder for chaining method calls.
         */
        public ConfigurationBuilder debugLogback(boolean flag) {
            builderDebugLogback = flag;
            return this;
        }

        /**
         * Set the default log level before Logging is initialized. Valid levels are ERROR, WARN, INFO, DEBUG, TRACE.
         *
         * @param level The default level to use before Logging is initialized.
         * @return This builder for chaining method calls.
         * @see Level
         */
        public ConfigurationBuilder initialLevel(Level level) {
            builderInitialLevel = level;
            return this;
        }

        /**
         * Set the count of log files to be kept. The default log file count is 4. Valid
         * values are 2 to 99.
         *
         * @param count count of log files to be kept
         * @return This builder for chaining method calls.
         * @throws IllegalArgumentException if count is out of range 2 to 99
         */
        public ConfigurationBuilder logFileCount(int count) {
            // The accepted range is 2 to 99, inclusive.
            if (count <2 || count > 99) {
                throw new IllegalArgumentException("logFileCount must be between 2 and 99");
            }
            builderLogFileCount = count;
            return this;
        }

        /**
         * Set flag to log to Android console. The default is {@code false}. Setting
         * flag to {@code true} will cause log messages to also be written to the Android console.
         * <p>
         * This setting is used to turn on console logging and should only be used in special development situations.
         *
         * @param flag {@code true} to enable console logging.
         * @return This builder for chaining method calls.
         */
        public ConfigurationBuilder logToConsole(boolean flag) {
            builderLogToConsole = flag;
            return this;
        }

        /**
         * Set the total log file Size. The default size is 100KB, and the size value
         * must be formatted as an Integer quantity followed by upper case units: KB, MB, or GB are acceptable, where 1KB = 1024b, 1MB = 1024KB, and so on.
         *
         * @param size total log file size
         * @return This builder for chaining method calls.
         * @throws IllegalArgumentException if size is not formatted as expected.
         */
        public ConfigurationBuilder logFileSize(String size) {
            try {
                // The size is parsed only to validate it; the original string is what gets stored.
                @SuppressWarnings("unused") FileSize fileSize = FileSize.valueOf(size);
                builderLogFileSize = size;
                return this;
            } catch (IllegalArgumentException cause) {
                throw new IllegalArgumentException("logFileSize must be formatted as an integer quantity followed by upper case character units (KB, MB)", cause);
            }
        }

        /**
         * Set the maximum number of days to keep the log file. The default is 0 and
         * means no expiration limit. Log files older than this are not included in an upload.
         *
         * @param days maximum number of days to keep the log file.
         * @return This builder for chaining method calls.
         */
        public ConfigurationBuilder logExpiration(int days) {
            builderLogExpiration = days;
            return this;
        }

        /**
         * Finish building the configuration.
         *
         * @return this builder
         */
        public ConfigurationBuilder build() {
            return this;
        }
    }

    private Logging()
    {
    }

    /**
     * Initialize Logging support. This method creates a basic Logback configuration. If these settings do not meet your
     * requirement, use the {@link #initialize(Context, ConfigurationBuilder)} method.
     *
     * @param context
     *            Android Context
     */
    public static void initialize(Context context)
    {
        // The context is kept because autoUpload needs it for WorkManager.
        sContext = context;
        LogService.getInstance().initLog(context);
    }

    /**
     * Initialize Logging support. This method creates a Logback configuration based on the builder object.
     *
     * @param context
     *            Android Context
     * @param builder
     *            Logging {@code ConfigurationBuilder} object
     */
    public static void initialize(Context context, ConfigurationBuilder builder)
    {
        // The builder is stored before initialization runs so it is in place when initialization
        // runs.
        setConfigurationBuilder(builder);
        initialize(context);
    }

    /**
     * Get current Logging configuration builder.
     * @return Logging {@code ConfigurationBuilder} object.
     */
    public static ConfigurationBuilder getConfigurationBuilder()
    {
        return sBuilder;
    }

    /**
     * set configuration builder
     * @param builder Logging {@code ConfigurationBuilder} object.
     */
    public static void setConfigurationBuilder(ConfigurationBuilder builder)
    {
        sBuilder = builder;
    }

    public static ch.qos.logback.classic.Logger getRootLogger()
    {
        return (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
    }

    /**
     * Delete all log files.
     * @return {@code true} if all log files deleted, {@code false} otherwise
     */
    public static boolean deleteAllLogFiles()
    {
        boolean allDeleted = false;

        RollingFileAppender<?> appender = (RollingFileAppender<?>) getRootLogger()
                .getAppender(SAP_ROLLING_FILE_APPENDER_NAME);
        if (appender != null)
        {
            FixedWindowRollingPolicy policy = (FixedWindowRollingPolicy) appender.getRollingPolicy();
            File activeFile = new File(policy.getActiveFileName());
            File activeDirectory = activeFile.getParentFile();
            // The appender is stopped first so the active file is closed before it is deleted and
            // nothing is written to it in between.
            appender.stop(); // Close current file and prevent further logging
            // quoteReplacement escapes backslashes and "$" in the pattern, and "%i" then becomes one
            // or more digits. String.matches compares the whole path, so the rolled segment paths
            // that fit the pattern are deleted, together with the active file.
            String fileNamePattern = Matcher.quoteReplacement(policy.getFileNamePattern()).replace("%i", "\\d+");
            File[] filesArray = activeDirectory.listFiles();
            allDeleted = true;
            for (File someFile : filesArray)
            {
                if ((someFile.toString().matches(fileNamePattern) || someFile.equals(activeFile)) && !someFile.delete())
                {
                    sLogger.debug("deleteAllLogFiles was not able to delete {}", someFile);
                    allDeleted = false;
                }
            }

            // Restart the logger components
            appender.getRollingPolicy().start();
            appender.getTriggeringPolicy().start();
            appender.start();
        }
        return allDeleted;
    }

    /**
     * Get the pattern used for formatting console log messages.
     * @return The current console logger pattern
     */
    public static String getConsoleLoggerPattern()
    {
        return Logging.sConsoleLoggerPattern;
    }

    /**
     * Set the pattern for formatting console log messages. The format of the pattern is defined by
     * Logback's PatternLayout.
     *
     * @param pattern the console logger pattern
     * @throws IllegalStateException if console logging is disabled
     */
    @SuppressWarnings("unused")
    public static void setConsoleLoggerPattern(String pattern)
    {
        // The pattern is stored before the check, so it is kept even when the exception is thrown.
        Logging.sConsoleLoggerPattern = pattern;
        LogcatAppender logcatAppender = (LogcatAppender) Logging.getRootLogger().getAppender(SAP_LOGCAT_APPENDER_NAME);
        if (logcatAppender == null) // The console has not been added so this is all we can do
        {
            throw new IllegalStateException("Console logging has been disabled, cannot set pattern");
        }
        // The encoder builds its layout on start, so it is stopped, given the new pattern and
        // started again for the change to take effect.
        logcatAppender.getEncoder().stop();
        logcatAppender.getEncoder().setPattern(Logging.sConsoleLoggerPattern);
        logcatAppender.getEncoder().start();
    }

    /**
     * Use {@link #addUploadListener(UploadListener)} instead.
     * @deprecated Use {@link #addUploadListener(UploadListener)}
     * @param listener upload listener
     */
    @Deprecated
    public static synchronized void addLogUploadListener(UploadListener listener)
    {
        addUploadListener(listener);
    }

    /**
     * Add log upload listener.
     * @param listener upload listener
     */
    public static synchronized void addUploadListener(UploadListener listener)
    {
        sUploadListeners.add(listener);
    }

    /**
     * Use {@link #removeUploadListener(UploadListener)} instead.
     * @deprecated Use {@link #removeUploadListener(UploadListener)}
     * @param listener upload Listener
     */
    @Deprecated
    public static synchronized void removeLogUploadListener(UploadListener listener)
    {
        removeUploadListener(listener);
    }

    /**
     * Remove log upload listener.
     * @param listener  upload Listener
     */
    public static synchronized void removeUploadListener(UploadListener listener)
    {
        sUploadListeners.remove(listener);
    }

    private static synchronized List<UploadListener> snapshotListeners()
    {
        return new ArrayList<>(sUploadListeners);
    }

    /**
     * Listeners are called on whichever thread raises the event: the main thread for UploadTask
     * and a WorkManager thread for UploadWorker.
     */
    private static void fireUploadSucess()
    {
        for (UploadListener listener : snapshotListeners()) {
            listener.onSuccess();
        }
    }

    private static void fireUploadError(Throwable throwable)
    {
        for (UploadListener listener : snapshotListeners())
        {
            listener.onError(throwable);
        }
    }

    private static void fireProgressEvent(int progress)
    {
        for (UploadListener listener : snapshotListeners())
        {
            listener.onProgress(progress);
        }
    }

    static void autoUpload() {
        // UploadWorker reads the client and settings from this static object. Only the file path
        // is passed through the work input data.
        sAutoUploadParams.client = ClientProvider.get();
        sAutoUploadParams.settingsParameters = SettingsProvider.get();
        sAutoUploadParams.uploadType = UploadType.DEFAULT;

        File upLoadFile;
        try {
            upLoadFile = generateLogToUpload(true, sAutoUploadParams);
        } catch (IOException e) {
            sLogger.debug("Stop auto-upload for log: ", e);
            return;
        }

        // The work runs only on a network that is not roaming.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.NOT_ROAMING)
                .build();

        Data data = new Data.Builder().putString(KEY_LOG_FILE_PATH, upLoadFile.getAbsolutePath()).build();

        // Exponential backoff starts at 30000 ms, so retries wait about 30 s and then 60 s before
        // the fourth run fails.
        OneTimeWorkRequest uploadWork = new OneTimeWorkRequest.Builder(UploadWorker.class)
                .setConstraints(constraints)
                .setInputData(data)
                .setBackoffCriteria(
                        BackoffPolicy.EXPONENTIAL,
                        30000L,
                        TimeUnit.MILLISECONDS)
                .addTag("logAutoUpload")
                .build();

        WorkManager.getInstance(sContext).enqueue(uploadWork);
    }

    /**
     * Use {@link #upload(OkHttpClient, SettingsParameters)} instead.
     * @deprecated Use {@link #upload(OkHttpClient, SettingsParameters)}
     * @param client HTTP client
     * @param settingsParameters settings parameters
     */
    @Deprecated
    public static void uploadLog (OkHttpClient client, SettingsParameters settingsParameters)
    {
        upload(client, settingsParameters);
    }

    /**
     * Upload log to the default log upload endpoint of the cloud. The path where the log is uploaded is formed as
     * "{@code baseUrl}/mobileservices/application/{@code applicationId}/clientlogs/v1/runtime/log/application/{@code applicationId}"
     * The upload operation is done asynchronously.
     * Only one upload operation can be run at a time. Attempts to run upload operation while another is in progress will result in an {@link IllegalStateException}
     *
     * @param okHttpClient The HTTP client that will perform the upload
     * @param settingsParameters The set of parameters that will be passed to the cloud logging endpoint
     */
    public static void upload(OkHttpClient okHttpClient, SettingsParameters settingsParameters)
    {
        upload(okHttpClient, settingsParameters, UploadType.DEFAULT);
    }

    /**
     * Upload log on default settings.
     * Upload default log to the default log upload endpoint defined by current settings. The path where the log is uploaded is formed as
     * "{@code baseUrl}/mobileservices/application/{@code applicationId}/clientlogs/v1/runtime/log/application/{@code applicationId}"
     * The upload operation is done asynchronously.
     * Only one upload operation can be run at a time. Attempts to run upload operation while another is in progress will result in an {@link IllegalStateException}
     * @see #upload(UploadType)
     */
    public static void upload() {
        upload(UploadType.DEFAULT);
    }

    /**
     * @deprecated Use {@link #upload(OkHttpClient, SettingsParameters, UploadType)}
     * @param okHttpClient The HTTP client that will perform the upload
     * @param settingsParameters The set of parameters that will be passed to the cloud logging endpoint
     * @param uploadType upload log type
     */
    @Deprecated
    public static void uploadLog (OkHttpClient okHttpClient, SettingsParameters settingsParameters, UploadType uploadType)
    {
        upload(okHttpClient, settingsParameters, uploadType);
    }

    /**
     * Upload log to the default log upload endpoint of the cloud. The path where the log is uploaded is formed as
     * "{@code baseUrl}/mobileservices/application/{@code applicationId}/clientlogs/v1/runtime/log/application/{@code applicationId}"
     * The upload operation is done asynchronously.
     * Only one upload operation can be run at a time. Attempts to run upload operation while another is in progress will result in an {@link IllegalStateException}
     *
     * <p>
     * Specifying {@code UploadType.LAST} only uploads the latest log segment.
     * </p>
     * <p>
     * Specifying {@code UploadType.MERGE} combines all log segments and appends them to the "upload.log" left from
     * a previous upload, uploading them in a single file.
     * </p>
     *
     * @param okHttpClient       The HTTP client that will perform the upload.
     * @param settingsParameters The set of parameters that will be passed to the cloud logging endpoint.
     * @param uploadType         The type of upload.
     */
    public static void upload(OkHttpClient okHttpClient, SettingsParameters settingsParameters, UploadType uploadType)
    {
        if (!LogService.isInitialized()) {
            throw new IllegalStateException("Logging has not been initialized or the logger context has been reset");
        }
        // Only a task in the RUNNING state blocks a new upload. A finished or cancelled task is
        // replaced.
        if (sUploadTask != null && sUploadTask.getStatus() == AsyncTask.Status.RUNNING) {
            throw new IllegalStateException("A log upload is already in progress");
        }

        UploadParams uploadParams = new UploadParams();
        uploadParams.client = okHttpClient;
        uploadParams.settingsParameters = settingsParameters;
        uploadParams.uploadType = uploadType;

        sUploadTask = new UploadTask();
        // THREAD_POOL_EXECUTOR runs the upload in parallel, not behind other AsyncTasks on the
        // serial executor.
        sUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uploadParams);
    }

    /**
     * Upload log on default settings.
     * Upload log to the default log upload endpoint defined by current settings. The path where the log is uploaded is formed as
     * "{@code baseUrl}/mobileservices/application/{@code applicationId}/clientlogs/v1/runtime/log/application/{@code applicationId}"
     * The upload operation is done asynchronously.
     * Only one upload operation can be run at a time. Attempts to run upload operation while another is in progress will result in an {@link IllegalStateException}
     * @see #upload(OkHttpClient, SettingsParameters, UploadType)
     * @param type upload type
     */
    public static void upload(UploadType type) {
        upload(ClientProvider.get(), SettingsProvider.get(), type);
    }

    /**
     * Check if there is any upload task running.
     * @return {@code true} if there is upload task running
     */
    public static boolean isTaskRunning()
    {
        return (null != sUploadTask && (AsyncTask.Status.RUNNING == sUploadTask.getStatus()));
    }

    /**
     * Check if there is any log to be uploaded.
     * @return {@code true} if there is pending log to be uploaded
     */
    public static boolean hasPendingLog()
    {
        if (!LogService.isInitialized()) {
            throw new IllegalStateException("Logging has not been initialized or the logger context has been reset");
        }
        // While an upload is running, its upload.log is already in use, so nothing is reported as
        // pending.
        if (null != sUploadTask && AsyncTask.Status.RUNNING == sUploadTask.getStatus()) {
            return false;
        }

        RollingFileAppender<ILoggingEvent> fileAppender = (RollingFileAppender<ILoggingEvent>) Logging.getRootLogger()
                .getAppender(Logging.SAP_ROLLING_FILE_APPENDER_NAME);
        File file = new File(fileAppender.getFile());

        File lastFile = new File(file.getParent() + File.separator + "upload.log");

        // An upload.log that is present and non-empty is left from an upload that did not finish
        // or did not succeed.
        return (lastFile.exists() && lastFile.length() > 0);
    }

    /**
     * Cancel an on-going upload and notify the listeners.
     */
    public static void cancelUploadLog()
    {
        if (null != sUploadTask)
        {
            // cancel(true) interrupts the background thread, and onCancelled then notifies the
            // listeners. The field is cleared in onCancelled once the task has ended.
            sUploadTask.cancel(true);
        } else {
            // With no task to cancel, listeners are still told that the upload was cancelled.
            fireUploadError(new IOException("The upload has been cancelled"));
        }
    }

    private static class UploadParams {
        OkHttpClient client;
        SettingsParameters settingsParameters;
        UploadType uploadType;
    }

    private static class UploadResult {
        Throwable throwable;
    }

    @SuppressLint("StaticFieldLeak")
    private static class UploadTask extends AsyncTask<UploadParams, Integer, UploadResult>
    {
        Call call = null;

        @Override
        protected UploadResult doInBackground(UploadParams... params) {
            // Only the first parameter object is used.
            OkHttpClient client = params[0].client;
            File file = null;
            UploadResult result = new UploadResult();

            try {
                // Cancellation is checked between steps, so a cancelled task skips generation or
                // the request. A null file then ends the task with an error result.
                if (!isCancelled()) {
                    file = generateLogToUpload(false, params);
                }

                if (null == file) {
                    result.throwable = new IllegalStateException("Failed to generate log to upload.");
                    return result;
                }

                sLogger.debug("Start upload log for {}.", file.getAbsolutePath());

                if (!isCancelled()) {
                    Request request = getUploadRequest(file, params);
                    call = client.newCall(request);
                    try (Response response = call.execute()) {
                        int status = response.code();

                        // Only 200 and 201 count as success. Any other status throws, which keeps the
                        // file for a later upload or a MERGE.
                        if( status !=  200 && status != 201) {
                            throw new HttpException(response);
                        }
                    }
                    // Deleting after success makes hasPendingLog return false and keeps MERGE from
                    // sending this content again.
                    deleteUploadedLog(file);
                }

                if (isCancelled()) {
                    sLogger.debug("Upload cancelled");
                }
            } catch (IOException | HttpException cause) {
                result.throwable = cause;
            }

            return result;
        }

        @Override
        protected void onPostExecute(UploadResult result) {
            if (null != result.throwable) {
                fireUploadError(result.throwable);
            } else {
                fireUploadSucess();
            }
            // onPostExecute runs on the main thread. Clearing the field here allows the next
            // upload.
            Logging.sUploadTask = null;
        }

        @Override
        protected void onCancelled(UploadResult result) {
            super.onCancelled(result);
            // Cancelling the OkHttp call unblocks a call.execute() that is still waiting on the
            // network.
            if (null != call && !call.isCanceled())
            {
                call.cancel();
            }
            fireUploadError(new IOException("The upload has been cancelled"));
            if (Logging.sUploadTask == this) {
                Logging.sUploadTask = null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            sLogger.debug("Sending completion percentage to listener: {}", values[0]) ;
            fireProgressEvent(values[0]);
        }

        public void updateProgress(int percentage) {
            // publishProgress is protected, so this is called from writeTo on the background
            // thread. onProgressUpdate then delivers the value on the main thread.
            sUploadTask.publishProgress(percentage);
        }
    }


    private static File getLogToUpload(boolean generateMultiple) {
        String logFolder = LogService.getLogFolder();
        File file;

        if (generateMultiple) {
            int index = 0;
            while(true) {
                // Auto-upload files are numbered from auto-upload0.log upward, and the first
                // unused number is taken. Each queued worker therefore owns its own file, and
                // pending jobs never overwrite one another.
                String fileName = String.format("auto-upload%d.log", index);
                // The folder is concatenated without a separator, so LogService.getLogFolder() is
                // expected to end with one.
                file = new File(logFolder + fileName);

                // Stop at the first file name that is not in use yet.
                if (!file.exists()) {
                    break;
                }
                index++;
            }

            try {
                // createNewFile reserves the chosen name so that the next auto-upload picks the
                // following index. A failure is only logged.
                if (!file.createNewFile()){
                    sLogger.debug("Failed to create new log file {} for auto-upload.", file);
                }
            } catch (IOException e) {
                sLogger.error("Failed to create new log file {} for auto-upload: {}", file, e);
            }
        } else {
            // Manual uploads always reuse upload.log. It is deleted after a successful upload, and
            // hasPendingLog and MERGE look for it.
            file = new File(logFolder + "upload.log");
        }
        return file;
    }

    private static File generateLogToUpload(boolean generateMultiple, UploadParams... params) throws IOException{
        UploadType uploadType = params[0].uploadType;

        File file ;
        RollingFileAppender<ILoggingEvent> fileAppender = (RollingFileAppender<ILoggingEvent>) Logging.getRootLogger()
                .getAppender(Logging.SAP_ROLLING_FILE_APPENDER_NAME);
        file = new File(fileAppender.getFile());

        // An empty or missing active log stops the upload here. autoUpload then returns without
        // scheduling work, and UploadTask reports the exception to the listeners.
        if ((! file.exists()) || file.length() == 0) {
            throw new IOException("Empty log, nothing to upload.");
        }

        // The file at the highest index is moved one index past the window before the rollover.
        // Rollover shifts every segment up by one, and the segment already at the top would
        // otherwise be dropped; renameLogs then collects it from index maxIndex + 1.
        saveMaxLogIfItExists(fileAppender);  // Saves log file with highest suffix so included in rename
        fileAppender.rollover();  // Rollover forces a new file to be created

        file = getLogToUpload(generateMultiple);

        // With LAST, only the segment the rollover just made (at the lowest index) is copied.
        // Last means just send last part of current log
        List<String> files = (uploadType == UploadType.LAST) ? Collections.singletonList(((FixedWindowRollingPolicy) fileAppender
                .getRollingPolicy()).getFileNamePattern().replace("%i", Integer.toString(((FixedWindowRollingPolicy) fileAppender
                .getRollingPolicy()).getMinIndex()))) : renameLogs(fileAppender);
        doConcatenate(files, file, uploadType);

        return file;
    }

    /**
     * Concatenates and deletes a set of files into the given file, then appends a {@code #} header line with the
     * current date, device, OS and SDK information.
     *
     * @param files         list of files which are concatenated into the single file.
     * @param file          the file to be uploaded. The caller takes ownership and will delete if needed.
     * @param uploadType    upload mode; with {@link UploadType#MERGE} the files are appended to the existing content.
     * @throws IOException
     *             If an error occurs during concatenation
     */
    private static void doConcatenate(List<String> files, File file, UploadType uploadType) throws IOException
    {
        // MERGE opens in append mode, so an upload.log left behind by an earlier upload keeps its
        // content. Every other type truncates the target first.
        try (FileOutputStream outputStream = new FileOutputStream(file, (uploadType == UploadType.MERGE))) {
            FileChannel fileChannel = outputStream.getChannel();
            // transferFrom writes at an absolute position, so with MERGE writing starts at the
            // current end of the file.
            long position = (uploadType == UploadType.MERGE) ? file.length() : 0;

            for (String currentFilePath : files) {
                File currentFile = new File(currentFilePath);
                try (FileInputStream inputStream = new FileInputStream(currentFile)) {
                    FileChannel fileChannel1 = inputStream.getChannel();
                    long channelSize = fileChannel1.size();

                    // The created fileChannels do not need to be closed since outputStream and inputStream closes them.
                    position += fileChannel.transferFrom(fileChannel1, position, channelSize);

                    // Each segment is deleted once it has been copied, so a later upload does not
                    // send it again. A failed delete is only logged.
                    if (!currentFile.delete()) {
                        sLogger.debug("Failed to delete log file before upload: {}", currentFilePath);
                    }
                }
            }
            outputStream.flush();
        }

        try (FileOutputStream outputStream = new FileOutputStream(file, true);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, Charset.defaultCharset())) {
            // Append a header line describing the device, OS and SDK versions
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.ENGLISH);
            outputStreamWriter
                    .write(new StringBuilder(220).append('#').append(dateFormat.format(new Date()))
                            .append("#INFO##com.sap.cloud.mobile.foundation##").append("Device[")
                            .append(About.getDeviceInfo().replace("#", "\\u0023")).append("] Android[")
                            .append(About.getOsVersion().replace("#", "\\u0023"))
                            .append("] SAP Cloud Platform SDK for Android[")
                            .append(About.getSdkVersion().replace("#", "\\u0023")).append("]#\n").toString());
            outputStreamWriter.flush();
        }
    }

    /**
     * Prepare log files for upload by renaming the non-empty, non-expired files in the rolling window, from the
     * highest index down, with a trailing "_".
     *
     * @return List of the renamed file paths
     */
    private static List<String> renameLogs(RollingFileAppender appender)
    {
        FixedWindowRollingPolicy rollingPolicy = (FixedWindowRollingPolicy) appender.getRollingPolicy();
        int minIndex = rollingPolicy.getMinIndex();
        int maxIndex = rollingPolicy.getMaxIndex();

        // The search starts one past the window so that it includes the segment saved by
        // saveMaxLogIfItExists. Higher indexes hold older segments, so walking downward lists
        // files oldest first, and doConcatenate keeps that order.
        int currentIndex = maxIndex + 1;

        String logPattern = rollingPolicy.getFileNamePattern();

        long currentTime = new Date().getTime();
        // The 1000L makes the whole product long arithmetic. In int it would overflow from 25 days
        // on: 25 * 86,400,000 = 2,160,000,000, which is above 2,147,483,647. For example, 7 days
        // gives a cutoff 604,800,000 ms before now. A value of 0 means every file counts as
        // unexpired.
        long expiration = (sLogExpiration > 0) ? currentTime - sLogExpiration * 1000L * 60 * 60 * 24 : 0;

        List<String> filesToRename = new ArrayList<>(currentIndex);
        while (currentIndex >= minIndex)
        {
            String baseName = logPattern.replace("%i", Integer.toString(currentIndex));
            File file = new File(baseName);
            if (file.exists())
            {
                long size = file.length();
                long modTime = file.lastModified();

                if (size > 0 && modTime > expiration)
                {
                    // The trailing "_" takes the name out of the appender's file name pattern.
                    // Later rollovers then cannot rename or delete the file before doConcatenate
                    // reads it.
                    File rollingFile = new File(baseName + "_");

                    if (file.renameTo(rollingFile))
                    {
                        filesToRename.add(baseName + "_");
                    }
                    else
                    {
                        sLogger.debug("Failed to rename file: {}", baseName);
                    }
                }
            }
            currentIndex--;
        }
        return filesToRename;
    }

    /**
     * Moves a non-empty, non-expired log file with the highest index to the next index so that the following
     * rollover does not overwrite it.
     */
    @SuppressWarnings("unchecked")
    private static void saveMaxLogIfItExists(RollingFileAppender appender)
    {
        FixedWindowRollingPolicy rollingPolicy = (FixedWindowRollingPolicy) appender.getRollingPolicy();
        int maxIndex = rollingPolicy.getMaxIndex();
        String logPattern = rollingPolicy.getFileNamePattern();
        long currentTime = new Date().getTime();
        // This uses the same cutoff rule as renameLogs, so a segment too old to upload is not
        // moved out of the window and is left for rollover to drop.
        long expiration = (sLogExpiration > 0) ? currentTime - sLogExpiration * 1000L * 60 * 60 * 24 : 0;

        String baseName = logPattern.replace("%i", Integer.toString(maxIndex));
        File file = new File(baseName);
        if (file.exists())
        {
            long size = file.length();
            long modTime = file.lastModified();
            if (size > 0 && modTime > expiration)
            {
                // maxIndex + 1 is outside the rolling window, so the next rollover neither
                // overwrites nor deletes this file.
                File secondaryMergeFile = new File(logPattern.replace("%i", Integer.toString(maxIndex + 1)));
                if (!file.renameTo(secondaryMergeFile))
                {
                    sLogger.debug("Failed to rename file from: {} to: {}", baseName, secondaryMergeFile.getName());
                }
            }
        }
    }

    private static void deleteUploadedLog(File file)
    {
        if (!file.delete())
        {
            sLogger.debug("Failed to delete uploaded log file: {}", file.getName());
        }
    }

    private static Request getUploadRequest(File file, UploadParams... params)
    {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(params[0].settingsParameters.getBackendUrl()).newBuilder();
        // addPathSegments splits on "/", while addPathSegment encodes the application id as a
        // single segment. With id app1 the path ends in
        // /mobileservices/application/app1/clientlogs/v1/runtime/log/application/app1.
        urlBuilder.addPathSegments("mobileservices/application")
                .addPathSegment(params[0].settingsParameters.getApplicationId())
                .addPathSegments("clientlogs/v1/runtime/log/application")
                .addPathSegment(params[0].settingsParameters.getApplicationId());

        HttpUrl url = urlBuilder.build();
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addPart(
                        Headers.of(
                                "Content-Disposition",
                                "form-data; name=\"file\"; filename=\""
                                        + file.getName() + "\""),
                        new ProgressRequestBody(file, MediaType.parse("text/plain"))
                ).build();

        return new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
    }

    private static class ProgressRequestBody extends RequestBody implements ProgressListener
    {
        private final File file;
        private final MediaType mediaType;

        ProgressRequestBody(File file, MediaType mediaType)
        {
            super();
            this.file = file;
            this.mediaType = mediaType;
        }

        @Override
        public MediaType contentType()
        {
            return this.mediaType;
        }

        @Override public long contentLength()
        {
            // The length is taken from the file, so the file must not change while it is being
            // sent.
            return this.file.length();
        }


        /**
         * Writes content to the given sink, stopping early if the upload task is cancelled.
         *
         * @param sink     the buffer being written to
         *
         * @throws IOException if the write fails
         */
        @Override
        public void writeTo(BufferedSink sink) throws IOException
        {
            Source source = null;
            try
            {
                source = com.sap.cloud.mobile.foundation.networking.Progress.sourceWithProgress(
                        Okio.source(this.file), contentLength(), this);
                // The file is read in 2048-byte chunks and flushed after each one, so progress
                // follows the bytes actually written. The loop stops early once the upload task is
                // cancelled.
                while (source.read(sink.buffer(), 2048L) != -1)
                {
                    if (null != sUploadTask && sUploadTask.isCancelled()) {
                        break;
                    }
                    sink.flush();
                }
            }
            finally
            {
                Util.closeQuietly(source);
            }
        }

        @Override
        public void update(long progress, int percentage)
        {
            // The null check is needed because auto-upload builds this body through UploadWorker,
            // where no UploadTask may exist.
            if (null != sUploadTask)
            {
                sUploadTask.updateProgress(percentage);
            }
        }
    }

    /**
     * Used with auto-upload logging to delay uploading until a network is available and then backoff on failure.
     */
    public static class UploadWorker extends Worker
    {
        public UploadWorker(Context appContext, WorkerParameters params)
        {
            super(appContext, params);
        }

        @Override
        public Result doWork() {

            // Only retry three times. Then return failure.
            if (getRunAttemptCount() > 2) {
                fireUploadError(new IOException("Log auto-upload failed for three times."));
                return Result.failure();
            }

            // In a new process (WorkManager runs pending work after a restart) the shared
            // parameters are empty: the client and settings the app's start set are taken.
            if (sAutoUploadParams.client == null) {
                sAutoUploadParams.client = ClientProvider.get();
                sAutoUploadParams.settingsParameters = SettingsProvider.get();
            }

            String filePath = getInputData().getString(KEY_LOG_FILE_PATH);
            File file = new File(filePath);

            sLogger.debug("Start auto-upload log for {}.", filePath);

            try {
                Request request  = getUploadRequest(file, sAutoUploadParams);
                try (Response response = sAutoUploadParams.client.newCall(request).execute()) {
                    int status = response.code();
                    // Any status other than 200 or 201 asks WorkManager to retry, and the file is kept
                    // for the next attempt.
                    if (status != 200 && status != 201) {
                        return Result.retry();
                    }
                }
                // The file is deleted only after a 200 or 201 response.
                deleteUploadedLog(file);
            } catch (IOException | HttpException e) {
                sLogger.error("Failed to auto-upload log for {}: {}", filePath, e);
                return Result.retry();
            }

            fireUploadSucess();
            return Result.success();
        }
    }
}
