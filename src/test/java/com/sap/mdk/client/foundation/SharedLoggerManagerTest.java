/*
 * Captures events on the logback root logger from Logging and checks how SharedLoggerManager maps
 * levels. Level names match in any case, names without a match log at DEBUG, and the MDC helpers
 * log under "SAP.MDC" with printf-style formatting. Events below the root level are dropped.
 * tearDown detaches the appender and resets the root level to ERROR, so each test attaches the
 * appender itself.
 */
package com.sap.mdk.client.foundation;

import static org.junit.Assert.assertEquals;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

import com.sap.cloud.mobile.foundation.logging.Logging;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SharedLoggerManagerTest {
    private final List<ILoggingEvent> logged = new ArrayList<>();
    /**
     * Keeps every event that reaches the root logger, in arrival order, for the string comparison
     * below.
     */
    private final AppenderBase<ILoggingEvent> appender = new AppenderBase<ILoggingEvent>() {
        @Override
        protected void append(ILoggingEvent event) {
            logged.add(event);
        }
    };

    @After
    public void tearDown() {
        Logging.getRootLogger().detachAppender(appender);
        Logging.getRootLogger().setLevel(Level.ERROR);
    }

    @Test
    public void messagesBelowTheRootLevelAreDropped() {
        appender.start();
        Logging.getRootLogger().addAppender(appender);
        Logging.getRootLogger().setLevel(Level.WARN);

        // With the root at WARN, "info" and the MDC debug line are dropped, while "ERROR" in
        // capitals still matches. mdcWarn formats "%d items left" with 3. mdcError, called without
        // arguments, keeps "100% done" as is.
        SharedLoggerManager.log("app.page", "info", "opened");
        SharedLoggerManager.log("app.page", "ERROR", "failed");
        SharedLoggerManager.mdcWarn("%d items left", 3);
        SharedLoggerManager.mdcError("100% done");
        SharedLoggerManager.mdcDebug("details");

        assertEquals("app.page ERROR failed|SAP.MDC WARN 3 items left|SAP.MDC ERROR 100% done", logged.stream()
                .map(event -> event.getLoggerName() + " " + event.getLevel() + " " + event.getFormattedMessage())
                .collect(Collectors.joining("|")));
        // getLogger wraps a logback logger with the same name.
        assertEquals("app.page", SharedLoggerManager.getLogger("app.page").getLogger().getName());
    }

    @Test
    public void levelsWithoutAMatchAreLoggedAsDebug() {
        appender.start();
        Logging.getRootLogger().addAppender(appender);
        Logging.getRootLogger().setLevel(Level.DEBUG);

        // "trace" has no match and is logged at DEBUG, which passes here only because the root is
        // set to DEBUG.
        SharedLoggerManager.log("app.page", "trace", "details");

        assertEquals("DEBUG details", logged.get(0).getLevel() + " " + logged.get(0).getFormattedMessage());
    }
}
