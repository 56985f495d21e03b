package com.sap.cloud.mobile.foundation.logging;

import android.app.Application;
import android.content.Context;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.IThrowableProxy;
import ch.qos.logback.classic.spi.ThrowableProxyUtil;
import ch.qos.logback.core.LayoutBase;
import ch.qos.logback.core.encoder.LayoutWrappingEncoder;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.RolloverFailure;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.status.OnConsoleStatusListener;
import ch.qos.logback.core.util.FileSize;
import ch.qos.logback.core.util.StatusListenerConfigHelper;

import com.sap.cloud.mobile.foundation.common.SDKApplicationState;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.mobileservices.MobileService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * <p>Log service</p>
 * <ul>
 * <li>Setup log file, log level, log file name, etc.</li>
 * <li>Setup the maximum size of log file</li>
 * <li>Setup how many log files to keep</li>
 * <li>Auto upload when the log file is full</li>
 * </ul>
 * <p>Processing workflow</p>
 * <ul>
 * <li>Log files are automatically rotated when the current file is full</li>
 * <li>Uploads the log file when log rotation event happens</li>
 * </ul>
 */
public class LogService extends MobileService {

    private static LogService logService = new LogService();

    private boolean isUploaded = false;

    private boolean autoUpload = true;

    private LogService() {
    }

    public static LogService getInstance() {
        return logService;
    }

    @Override
    protected void init(Application application, SettingsParameters settings) {
        LogService.getInstance().initLog(application);
    }

    @Override
    public void onEvent(SDKApplicationState.SDKEventType eventType) {
        if (eventType == SDKApplicationState.SDKEventType.SESSION_CREATED && !isUploaded) {
            Logging.autoUpload();
            isUploaded = true;
        }
    }

    public LogService setAutoUpload(boolean autoUpload) {
        this.autoUpload = autoUpload;
        return this;
    }

    void initLog(Context context) {
        if (Logging.getConfigurationBuilder() == null) {
            initLog(context, new Logging.ConfigurationBuilder().build());
        } else {
            initLog(context, Logging.getConfigurationBuilder());
        }
    }

    /**
     * <p>Initiates the logging service</p>
     * <ul>
     * <li>Setup log file, log level, log file name, etc.</li>
     * </ul>
     */
    void initLog(Context context, final Logging.ConfigurationBuilder configurationBuilder) {

        Logging.sContext = context;

        boolean debugLogback = configurationBuilder.builderDebugLogback;
        Level initialLevel = configurationBuilder.builderInitialLevel;
        boolean logToConsole = configurationBuilder.builderLogToConsole;
        int logFileCount = configurationBuilder.builderLogFileCount;
        String logFileSizeText = configurationBuilder.builderLogFileSize;
        Logging.sLogFileSize = FileSize.valueOf(logFileSizeText);

        int logExpiration = configurationBuilder.builderLogExpiration;
        Logging.sLogExpiration = logExpiration <= 0 ? 0 : logExpiration;

        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        if (debugLogback) {
            // add the listener
            OnConsoleStatusListener consoleListener = new OnConsoleStatusListener();
            StatusListenerConfigHelper.addOnConsoleListenerInstance(lc, consoleListener);
        }

        Logger sapRootLogger = Logging.getRootLogger();
        sapRootLogger.setLevel(initialLevel);

        RollingFileAppender<ILoggingEvent> rollingFileAppender = (RollingFileAppender<ILoggingEvent>) sapRootLogger.getAppender("SAPRollingFileAppender");

        if (rollingFileAppender == null) {
            LayoutWrappingEncoder<ILoggingEvent> lwe = new LayoutWrappingEncoder<>();
            SapFileLayout layout = new SapFileLayout();
            lwe.setLayout(layout);
            lwe.setImmediateFlush(true);

            String fileName = context.getFilesDir().getAbsolutePath() + File.separator + "log";
            rollingFileAppender = new RollingFileAppender<>();
            rollingFileAppender.setName("SAPRollingFileAppender");
            rollingFileAppender.setAppend(true);
            rollingFileAppender.setContext(lc);
            rollingFileAppender.setEncoder(lwe);
            rollingFileAppender.setFile(fileName + ".0.log");

            FixedWindowRollingPolicy rollingPolicy = new SapFixedWindowRollingPolicy();
            rollingPolicy.setFileNamePattern(fileName + ".%i.log");
            rollingPolicy.setMinIndex(1);
            rollingPolicy.setMaxIndex(logFileCount);
            rollingPolicy.setContext(lc);
            rollingPolicy.setParent(rollingFileAppender);
            rollingPolicy.start();

            SizeBasedTriggeringPolicy<ILoggingEvent> triggerPolicy = new SizeBasedTriggeringPolicy<>();
            triggerPolicy.setMaxFileSize(Logging.sLogFileSize);
            triggerPolicy.setContext(lc);
            triggerPolicy.start();

            rollingFileAppender.setRollingPolicy(rollingPolicy);
            rollingFileAppender.setTriggeringPolicy(triggerPolicy);
            rollingFileAppender.start();
            sapRootLogger.addAppender(rollingFileAppender);
        } else {
            rollingFileAppender.rollover();
            rollingFileAppender.stop();
            ((FixedWindowRollingPolicy) rollingFileAppender.getRollingPolicy()).setMaxIndex(logFileCount);
            ((SizeBasedTriggeringPolicy<ILoggingEvent>) rollingFileAppender.getTriggeringPolicy()).setMaxFileSize(Logging.sLogFileSize);
            rollingFileAppender.getRollingPolicy().start();
            rollingFileAppender.getTriggeringPolicy().start();
            rollingFileAppender.start();
        }

        // now add the logic to shut off logging to console after doing above setup
        LogcatAppender consoleLogAppender = (LogcatAppender) sapRootLogger.getAppender("SAPLogcatAppender");
        if (logToConsole) {
            if (consoleLogAppender == null) {
                PatternLayoutEncoder encoder = new PatternLayoutEncoder();
                encoder.setContext(lc);
                encoder.setPattern(Logging.sConsoleLoggerPattern);
                encoder.start();

                consoleLogAppender = new LogcatAppender();
                consoleLogAppender.setName("SAPLogcatAppender");
                consoleLogAppender.setContext(lc);
                consoleLogAppender.setEncoder(encoder);
                consoleLogAppender.start();
                sapRootLogger.addAppender(consoleLogAppender);
            } else {
                consoleLogAppender.stop();
                consoleLogAppender.start();
            }
        } else {
            if (consoleLogAppender != null) {
                consoleLogAppender.stop();
            }
        }
    }

    public static boolean isInitialized() {
        RollingFileAppender<ILoggingEvent> rollingFileAppender = (RollingFileAppender<ILoggingEvent>) Logging.getRootLogger().getAppender("SAPRollingFileAppender");

        if (rollingFileAppender == null) {
            return false;
        } else {
            FixedWindowRollingPolicy logRollingPolicy = (FixedWindowRollingPolicy) rollingFileAppender.getRollingPolicy();
            return logRollingPolicy != null;
        }
    }

    static String getLogFolder() {
        File activeLog = getActiveLog();
        return activeLog.getParent() + File.separator;
    }

    private static File getActiveLog() {
        Logger sapRootLogger = Logging.getRootLogger();
        RollingFileAppender<ILoggingEvent> rollingFileAppender = (RollingFileAppender<ILoggingEvent>) sapRootLogger.getAppender("SAPRollingFileAppender");
        return new File(rollingFileAppender.getFile());
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    private class SapFixedWindowRollingPolicy extends FixedWindowRollingPolicy {

        private boolean beforeAutoUpload = true;

        @Override
        public void rollover() throws RolloverFailure {

            if (autoUpload) {
                File activeLog = new File(LogService.getLogFolder() + "log.0.log");

                if (activeLog.length() >= Logging.sLogFileSize.getSize()) {
                    if (beforeAutoUpload) { // Upload the full log file once before rolling it over
                        beforeAutoUpload = false;
                        Logging.autoUpload();
                    } else {
                        beforeAutoUpload = true;
                        super.rollover();
                    }
                } else {
                    beforeAutoUpload = true;
                    super.rollover();
                }
            } else {
                super.rollover();
            }
        }
    }

    private static class SapFileLayout extends LayoutBase<ILoggingEvent> {
        private SimpleDateFormat mLogDateFormat;

        {
            mLogDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.ENGLISH);
        }

        /**
         * @return a formatted log string
         */
        @Override
        public String doLayout(ILoggingEvent event) {
            StringBuilder sb = new StringBuilder(128);
            // These are the "columns" of the .log file:
            sb.append('#');
            synchronized (mLogDateFormat) {
                sb.append(mLogDateFormat.format(event.getTimeStamp())).append('#');
            }

            // show Path# for trace statements
            if (event.getLevel().toString().equals("TRACE")) {
                sb.append("PATH#");
            } else {
                sb.append(event.getLevel()).append('#');
            }

            // Correlation ID is there in the MDC it will be automatically propagated to the log
            String correlationID = MDC.get("X-SAP-CorrelationID");
            if (correlationID != null && correlationID.trim().length() > 0) {
                sb.append(correlationID).append('#');
            } else {
                sb.append('#');
            }
            sb.append(replaceInvalidChars(event.getLoggerName())).append('#');
            sb.append(replaceInvalidChars(event.getThreadName())).append('#');
            // Fetches the message and adds it to the logger string
            String message = event.getFormattedMessage();
            sb.append(replaceInvalidChars(message));
            IThrowableProxy throwableProxy = event.getThrowableProxy();
            // If a throwable is there then the stack trace is appended, preceded by "\\u000D" when there is a message
            if (throwableProxy != null) {
                if (message.trim().length() > 0) {
                    sb.append("\\u000D");
                }
                sb.append(replaceInvalidChars(ThrowableProxyUtil.asString(throwableProxy)));
            }
            sb.append('#').append('\n');
            return sb.toString();
        }

        /**
         * Replaces #,\n,\r chars wth their represntative String literals so the log records can be handled properly and no extra records are created
         *
         * @param logString
         * @return escaped representation
         */
        private String replaceInvalidChars(String logString) {
            // since # is used to split the log format, it should not appear in the logstring
            int hashIndex = logString.indexOf('#');

            // no crlf should appear in the logstring
            int nIndex = logString.indexOf('\n');
            int rIndex = logString.indexOf('\r');

            // no need to do any string changes if none of the characters were present
            if (hashIndex == -1 && nIndex == -1 && rIndex == -1) {
                return logString;
            }

            // else find the first one of these and start processing the string
            int MAX_LENGTH = Integer.MAX_VALUE;
            int loc = Math.min((hashIndex == -1) ? MAX_LENGTH : hashIndex, Math.min((nIndex == -1) ? MAX_LENGTH : nIndex, (rIndex == -1) ? MAX_LENGTH : rIndex));

            int len = logString.length();

            StringBuilder modifiedString = new StringBuilder(2 * len);
            if (loc > 0) {
                modifiedString.append(logString, 0, loc);
            }

            // process the rest of the string character by character
            for (int i = loc; i < len; ++i) {
                char currentChar = logString.charAt(i);
                switch (currentChar) {
                    case '#':
                        // escape the special character
                        modifiedString.append("\\u0023");
                        break;
                    case '\r':
                        // escape the carriage return
                        modifiedString.append("\\r");
                        break;
                    case '\n':
                        // escape new line
                        modifiedString.append("\\n");
                        break;
                    default:
                        modifiedString.append(currentChar);
                        break;
                }
            }
            logString = modifiedString.toString();
            return logString;
        }
    }
}
