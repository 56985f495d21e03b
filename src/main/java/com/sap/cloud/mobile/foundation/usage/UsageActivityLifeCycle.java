/*
 * Counts activities that are started but not yet stopped, so it can tell when the whole app moves
 * between foreground and background. It records a usage session start when the count rises to one
 * and a session end when it falls to zero. A flag captured when an activity stops suppresses both
 * steps during a configuration change, so a rotation does not split a session. Session start and
 * end each write lifecycle events through AppUsage, plus a batch of device info events. Location
 * results are recorded separately through locationEvent.
 */
package com.sap.cloud.mobile.foundation.usage;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.Locale;

/**
 * Implementation of {@link Application.ActivityLifecycleCallbacks},
 * UsageActivityLifeCycle records session start and end when the application enters the foreground or
 * background, along with basic device information.
 * End usage event is only logged when the application has no activities in the foreground.
 *
 * @see com.sap.cloud.mobile.foundation.usage.UsageActivityLifeCycle#DEVICE_INFO
 *
 */

class UsageActivityLifeCycle implements Application.ActivityLifecycleCallbacks {
    private static final String DEVICE_INFO = "DeviceInfo";
    private static final String LOCATION_UNKNOWN = "unknown";
    private static final String GPS_DENIED = "denied";
    private static final String GPS_ACCEPTED = "authorizedAlways";

    static final String SESSION_START = "SessionStart";
    static final String SESSION_END = "SessionEnd";
    static final String OS_LIFECYCLE = "OSLifecycle";
    static final String ENTER_APPLICATION = "EnterApplication";
    static final String ENTER_BACKGROUND = "EnterBackground";

    /**
     * Activities currently between onActivityStarted and onActivityStopped; zero means no activity
     * of the app is visible.
     */
    private int activityReferences = 0;
    /**
     * Written only in onActivityStopped and kept until the next stop, so the restart that follows
     * a rotation still sees true and opens no new session.
     */
    private boolean isActivityChangingConfigurations = false;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: A starts (count 1, session start), B starts (2, nothing), A stops (1), B stops
        // (0, session end).
        if (++activityReferences == 1 && !isActivityChangingConfigurations) {
            // App enters foreground
            recordSessionStart(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {
        // Read before the decrement, so a stop caused by a configuration change is not taken as
        // leaving the app.
        isActivityChangingConfigurations = activity.isChangingConfigurations();
        if (--activityReferences == 0 && !isActivityChangingConfigurations) {
            // App enters background
            recordSessionEnd(activity.getApplicationContext());
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    static void recordSessionStart(Context context) {
        // Both start and end are gated on UsageBroker.isStarted, so neither is recorded while the
        // broker is not started.
        if (UsageBroker.isStarted()) {
            DeviceScreenInfo screenInfo = DeviceInfo.getScreenInfo(context.getApplicationContext());
            AppUsage.sessionStart();
            AppUsage.event(null, SESSION_START, null, new AppUsageInfo());
            // Height comes first, then width; screenInfo.y 1920 and x 1080 give "(1920h) x (1080w)
            // pixels".
            AppUsage.event(null, OS_LIFECYCLE, 1L, new AppUsageInfo().screen(String.format("(%sh) x (%sw) pixels", screenInfo.y, screenInfo.x)).value(ENTER_APPLICATION));
            // Opens a timed SessionEnd event that recordSessionEnd closes with eventEnd before
            // calling sessionEnd.
            AppUsage.eventStart(null, SESSION_END, new AppUsageInfo());
            logDeviceInfoEvents(context);
        }
    }

    static void recordSessionEnd(Context context) {
        if (UsageBroker.isStarted()) {
            // Device info is written while the session is still open, before the background event
            // and sessionEnd.
            logDeviceInfoEvents(context);
            DeviceScreenInfo screenInfo = DeviceInfo.getScreenInfo(context.getApplicationContext());
            AppUsage.event(null, OS_LIFECYCLE, null, new AppUsageInfo().screen(String.format("(%sh) x (%sw) pixels", screenInfo.y, screenInfo.x)).value(ENTER_BACKGROUND));
            // Must come before sessionEnd so the timed event is closed inside the session it
            // started in.
            AppUsage.eventEnd(null, SESSION_END, new AppUsageInfo());
            AppUsage.sessionEnd();
        }
    }

    /**
     * Gated on AppUsage.isInitialized rather than UsageBroker, so it can record outside a
     * broker-started session.
     */
    static void locationEvent(DeviceLocationInfo locationInfo) {
        // Only record when AppUsage is initialized
        if (AppUsage.isInitialized()) {
            AppUsageInfo info = new AppUsageInfo().value("location");
            // Coordinates are written only when permission was granted and a location was found;
            // otherwise only the denied marker is recorded.
            if (locationInfo.permissionAccepted && locationInfo.locationFound) {
                // Latitude goes in view and longitude in element.
                info.screen(GPS_ACCEPTED).view(locationInfo.latitude.toString()).element(locationInfo.longitude.toString());
                // With a resolved place name, the country name and code are added; without one,
                // the action is set to unknown.
                if (locationInfo.location != null) {
                    info.action(locationInfo.location);
                    info.behavior(locationInfo.countryName);
                    info.setCase(locationInfo.countryCode);
                } else {
                    info.action(LOCATION_UNKNOWN);
                }
            } else {
                info.screen(GPS_DENIED);
            }
            AppUsage.event(null, DEVICE_INFO, null, info);
        }
    }

    /*
     * Write device info event records.
     * This is called at session start and end.
     */
    private static void logDeviceInfoEvents(Context context) {
        if (AppUsage.isInitialized()) {
            DeviceScreenInfo screenInfo = DeviceInfo.getScreenInfo(context.getApplicationContext());
            DeviceNetworkInfo networkInfo = DeviceInfo.getNetworkingInfo(context.getApplicationContext());
            DeviceMemoryInfo memoryInfo = DeviceInfo.getMemoryInfo(context.getApplicationContext());
            DeviceInfo.getLocation(context.getApplicationContext());
            // screen:, view:, element:, action:, behavior:, value:
            AppUsageInfo networkingEvent = new AppUsageInfo()
                    .screen(networkInfo.isConnected.toString())
                    .view(networkInfo.isWifiConnected.toString())
                    .element(networkInfo.isCellConnected.toString())
                    .value("networking");
            // Carrier name and radio type are added only on a cellular connection.
            if (networkInfo.isCellConnected) {
                networkingEvent.action(networkInfo.carrierName)
                        .behavior(networkInfo.radioType);
            }
            // screen:, view:, element:, action:, behavior:, value:
            AppUsage.event(null, DEVICE_INFO, null,
                    new AppUsageInfo()
                            .screen(screenInfo.y.toString())
                            .view(screenInfo.x.toString())
                            .element("Android")
                            .action(Locale.getDefault().toString())
                            .behavior(screenInfo.orientation)
                            .value("device"));
            // screen:, view:, element:, action:, behavior:, value:
            AppUsage.event(null, DEVICE_INFO, null,
                    new AppUsageInfo()
                            .screen(memoryInfo.ramTotalBytes.toString())
                            .view(memoryInfo.storageTotalBytes.toString())
                            .element(memoryInfo.storageUsedBytes.toString())
                            .value("memory"));
            // The networking event is built first but written last, after the device and memory
            // events.
            AppUsage.event(null, DEVICE_INFO, null, networkingEvent);
        }
    }
}
