package com.sap.cloud.mobile.foundation.usage;

import android.content.Context;

import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.securestore.OpenFailureException;

import java.util.Date;

/**
 * Records the application's usage (sessions and events) in the open {@link AppUsageStore} through
 * its default reporter.
 */
final class AppUsage {
    private static final String DEFAULT_TARGET_ID = "AppUsage";
    private static final String BEHAVIOR_TYPE = "Behavior";

    private static AppUsageStore store;
    private static UsageReporter defaultReporter;
    private static SettingsParameters settingsParameters;

    private AppUsage() {
    }

    /**
     * Opens the store (closing the one open before) and an enabled default reporter on it.
     */
    static synchronized void initialize(Context context, String storeName, SettingsParameters parameters, byte[] key) throws OpenFailureException {
        SettingsParameters converted = convertSettingsParameters(parameters);
        AppUsageStore opened = new AppUsageStore(context.getApplicationContext(), storeName, converted, key);
        if (store != null) {
            store.close();
        }
        store = opened;
        settingsParameters = converted;
        defaultReporter = new UsageReporter(DEFAULT_TARGET_ID, store);
        defaultReporter.setEnabled(true);
    }

    static synchronized boolean isInitialized() {
        return store != null;
    }

    static synchronized AppUsageStore getStore() {
        return store;
    }

    static synchronized UsageReporter getDefaultReporter() {
        return defaultReporter;
    }

    static String getDefaultTargetId() {
        return DEFAULT_TARGET_ID;
    }

    static synchronized SettingsParameters getSettingsParameter() {
        return settingsParameters;
    }

    static String getAppId() {
        return getSettingsParameter().getApplicationId();
    }

    static String getBackendUrl() {
        return getSettingsParameter().getBackendUrl();
    }

    static String getDeviceId() {
        return getSettingsParameter().getDeviceId();
    }

    /**
     * @return the parameters with an empty device id and application version where they have none, or null for null
     */
    static SettingsParameters convertSettingsParameters(SettingsParameters parameters) {
        if (parameters == null) {
            return null;
        }
        return new SettingsParameters(parameters.getBackendUrl(), parameters.getApplicationId(),
                parameters.getDeviceId() == null ? "" : parameters.getDeviceId(),
                parameters.getApplicationVersion() == null ? "" : parameters.getApplicationVersion(), parameters.getApiKey());
    }

    /**
     * Deletes the store; nothing is recorded until it is initialized again.
     */
    static synchronized void deleteStore() {
        if (store != null) {
            store.reset();
        }
        store = null;
        defaultReporter = null;
    }

    static void sessionStart() {
        report(null, AppUsageRecord.sessionStart());
    }

    static void sessionEnd() {
        report(null, new AppUsageRecord(AppUsageRecord.Event.SESSION_END, new Date(), new AppUsageInfo()));
    }

    /**
     * Records an event.
     *
     * @param target   the reporter's target, or null for the default one
     * @param key      the event's key
     * @param duration the event's duration in seconds, or null
     */
    static void event(String target, String key, Long duration, AppUsageInfo info) {
        if (duration != null) {
            InfoType.DURATION.setValue(info, duration.toString());
        }
        report(target, record(AppUsageRecord.Event.EVENT, key, info));
    }

    /**
     * Starts a timed event; the end with the same key gives its duration.
     */
    static void eventStart(String target, String key, AppUsageInfo info) {
        report(target, record(AppUsageRecord.Event.EVENT_START, key, info));
    }

    static void eventEnd(String target, String key, AppUsageInfo info) {
        report(target, record(AppUsageRecord.Event.EVENT_END, key, info));
    }

    static void eventBehaviorViewDisplayed(String behavior, String rendering, String screen, String element) {
        event(null, "viewDisplayed", null, behaviorInfo(behavior, rendering, screen, element));
    }

    static void eventBehaviorUserInteraction(String behavior, String rendering, String screen, String element) {
        event(null, "userInteraction", null, behaviorInfo(behavior, rendering, screen, element));
    }

    private static AppUsageInfo behaviorInfo(String behavior, String rendering, String screen, String element) {
        AppUsageInfo info = new AppUsageInfo().behavior(behavior).view(rendering).screen(screen).element(element);
        InfoType.TYPE.setValue(info, BEHAVIOR_TYPE);
        return info;
    }

    private static AppUsageRecord record(AppUsageRecord.Event event, String key, AppUsageInfo info) {
        InfoType.KEY.setValue(info, key);
        return new AppUsageRecord(event, new Date(), info);
    }

    private static synchronized void report(String target, AppUsageRecord record) {
        if (target == null) {
            defaultReporter.report(record);
        } else {
            UsageReporter reporter = new UsageReporter(target, store);
            reporter.setEnabled(defaultReporter.isEnabled());
            reporter.report(record);
        }
    }
}
