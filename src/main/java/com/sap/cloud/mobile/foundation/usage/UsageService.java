package com.sap.cloud.mobile.foundation.usage;

import android.app.Application;
import android.content.Context;

import com.sap.cloud.mobile.foundation.common.EncryptionError;
import com.sap.cloud.mobile.foundation.common.SDKApplicationState;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.common.SettingsProvider;
import com.sap.cloud.mobile.foundation.mobileservices.MobileService;
import com.sap.cloud.mobile.foundation.securestore.OpenFailureException;

import java.util.Locale;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UsageService provides enhanced app usage event logs as standard kinds of event information. The
 * information includes view events instrumenting user interaction with the device display and the application
 * coming to the foreground or going to the background, as well as detail information about the operating system and
 * physical device in use. Usage events, including enhanced detail, are logged locally on the device and can be
 * uploaded automatically when the application goes to the background.
 */
public class UsageService extends MobileService {

    private static final Logger LOGGER = LoggerFactory.getLogger(UsageService.class);

    private static final String GPS_DENIED = "denied";

    private static final String GPS_ACCEPTED = "authorizedAlways";

    private static final String LOCATION_UNKNOWN = "unknown";

    private static final String ENTER_APPLICATION = "EnterApplication";

    private static final String ENTER_BACKGROUND = "EnterBackground";

    private static final String SESSION_START = "SessionStart";

    private static final String SESSION_END = "SessionEnd";

    private static final String OS_LIFECYCLE = "OSLifecycle";

    private static final String DEVICE_INFO = "DeviceInfo";

    private static UsageService usageService = new UsageService();

    private Boolean autoSession = true;

    private boolean autoUpload = true;

    /**
     * Upload threshold counted in records, not bytes. It is compared against the store's record
     * count when a session ends. The default of 1000 equals 100 KB at ten records per KB.
     */
    private int recordCount = 1000;

    private UUID storeName;

    private Application application;

    private UsageService() {
        // private constructor
    }

    public static UsageService getInstance() {
        return usageService;
    }

    @Override
    protected void init(Application application, SettingsParameters parameters) {
        this.application = application;
        startUsageBroker();
    }

    @Override
    protected void onEvent(SDKApplicationState.SDKEventType eventType) {
        LOGGER.debug(String.format("Event received %s", eventType.toString()));
        switch (eventType) {
            case ONFRONT:
                LOGGER.debug("Application brought to foregroud");
                // autoSession is read at each event, so changing it takes effect at the next
                // foreground or background transition.
                if (autoSession)
                    recordSessionStart(application);
                break;
            case ONBACKGROUD:
                LOGGER.debug("Application brought to background");
                if (autoSession)
                    recordSessionEnd(application);
                break;
            default:
                super.onEvent(eventType);
                break;
        }
    }

    /**
     * Set a different name for the encrypted store.
     * 
     * @param storeUUID
     *            UUID same as the mobile services application's unique identifier.
     * @return UsageService instance.
     */
    public UsageService setStoreName(UUID storeUUID) {
        this.storeName = storeUUID;
        return this;
    }

    /**
     * Set the usage service to automatially record the session start and end. By default session start is recorded when
     * application brought to the forground and the session end is recorded when the app goes to the background. Use
     * this call to change the default behavior.
     * 
     * @param autoSession
     *            true or false. Default is true.
     * @return UsageService instance.
     */
    public UsageService setAutoSession(boolean autoSession) {
        this.autoSession = autoSession;
        return this;
    }

    /**
     * Set the AutoUpload option for the UpsageService.
     * 
     * @param autoUpload
     *            True or False.
     * @return UsageService instance.
     */
    public UsageService setAutoUpload(boolean autoUpload) {
        this.autoUpload = autoUpload;
        return this;
    }

    /**
     * Set the upload threshold for the usage reporter. The SDK conservatively records and estimate of 10 records per KB
     * written. The tread hold is for the entire <code>AppUsageStore</code>, which will be uploaded if the estimate
     * reached the threshold when the application goes to the background.
     * 
     * @param kiloBytes
     *            The target upload size thread hold.
     * @return UsageService instance.
     */
    public UsageService setUploadThresholdKB(int kiloBytes) {
        // Converts kilobytes to records at ten records per KB. For example, 50 KB gives a
        // threshold of 500 records.
        this.recordCount = kiloBytes * 10;
        return this;
    }

    /**
     * Starts the usage broker. The usage broker records events to the encrypted store.
     */
    public void startUsageBroker() {
        // Start is skipped once the broker reports started, so repeated calls do not reopen the
        // store. storeName is only passed to configure here, so setStoreName has to be called
        // before the broker starts to have any effect.
        if (!UsageBroker.isStarted()) {
            try {
                String appVersion = SettingsProvider.get().getApplicationVersion();
                UsageBroker.start(this.application, application.getApplicationContext(), appVersion);
                UsageBroker.configure(application.getApplicationContext(), this.storeName);
            } catch (OpenFailureException | EncryptionError e) {
                // Store-open and encryption failures are rethrown unchecked, so init fails instead
                // of continuing without a usage store.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Stops the usage broker and deletes the physical encrypted store.
     */
    public void stopUsageBroker() {
        // The store is deleted only while the broker is started. Otherwise this call does nothing.
        if (UsageBroker.isStarted())
            UsageBroker.deleteStore(application.getApplicationContext());
    }

    /**
     * Records a behavior event that is triggered as the result of some view of a screen element.
     * 
     * @param behavior
     *            User's behavior driving the interaction.
     * @param rendering
     *            Rendering of UI application, such as BLUE or HORIZON.
     * @param screen
     *            The Screen that is displayed.
     * @param element
     *            Table, form, report, chart.
     */
    public void eventBehaviorViewDisplayed(String behavior, String rendering, String screen, String element) {
        if (UsageBroker.isStarted()) {
            AppUsage.eventBehaviorViewDisplayed(behavior, rendering, screen, element);
        }
    }

    /**
     * Records an event that results from a user interaction such as press. The event payload should include the
     * behavior that is driving the interaction as one of ignite/complete/cancel. Behaviors such as back, escape, close
     * and so forth map to a cancel behaviour.
     * 
     * @param behavior
     *            User's behavior driving the interaction.
     * @param rendering
     *            Rendering of UI application, such as BLUE or HORIZON.
     * @param screen
     *            The Screen that is displayed.
     * @param element
     *            Table, form, report, chart.
     */
    public void eventBehaviorUserInteraction(String behavior, String rendering, String screen, String element) {
        if (UsageBroker.isStarted()) {
            AppUsage.eventBehaviorUserInteraction(behavior, rendering, screen, element);
        }
    }

    /**
     * Records the start of a session together with the device info, such as screen, networking and memory
     * information.
     * 
     * @param context
     *            application context.
     */
    public void recordSessionStart(Context context) {
        if (UsageBroker.isStarted()) {
            DeviceScreenInfo screenInfo = DeviceInfo.getScreenInfo(context.getApplicationContext());
            // The session is opened before its events are written so they belong to it. The
            // SESSION_END eventStart here is matched by the eventEnd in recordSessionEnd.
            AppUsage.sessionStart();
            AppUsage.event(null, SESSION_START, null, new AppUsageInfo());
            AppUsage.event(null, OS_LIFECYCLE, 1L,
                    new AppUsageInfo().screen(String.format("(%sh) x (%sw) pixels", screenInfo.y, screenInfo.x))
                            .value(ENTER_APPLICATION));
            AppUsage.eventStart(null, SESSION_END, new AppUsageInfo());
            // Device info is logged last, inside the session opened above.
            logDeviceInfoEvents(context);
        }
    }

    /**
     * Records a final instrumentation entry for the application back-pressed to sent the application to background.
     * 
     * @param context
     *            application context.
     */
    public void recordSessionEnd(Context context) {
        if (UsageBroker.isStarted()) {
            // On the way out, device info is written before the session is closed, so it still
            // falls within the session.
            logDeviceInfoEvents(context);
            DeviceScreenInfo screenInfo = DeviceInfo.getScreenInfo(context.getApplicationContext());
            AppUsage.event(null, OS_LIFECYCLE, null,
                    new AppUsageInfo().screen(String.format("(%sh) x (%sw) pixels", screenInfo.y, screenInfo.x))
                            .value(ENTER_BACKGROUND));
            AppUsage.eventEnd(null, SESSION_END, new AppUsageInfo());
            // sessionEnd comes after the closing lifecycle and SESSION_END events so they are part
            // of the session.
            AppUsage.sessionEnd();

            // The count is read after the closing events are written, so they count toward the
            // threshold and are included in any upload.
            int storedRecordCount = AppUsage.getStore().getRecordCount();
            // Upload needs both autoUpload and a count at or above the threshold. For example,
            // with the default 1000, a store holding 999 records waits for a later session end.
            if ((autoUpload == true) && (storedRecordCount >= recordCount)) {
                LOGGER.debug("Reporter[{}]: auto-uploading usage data.", AppUsage.getDefaultTargetId());
                AppUsageUploader.autoUpload(AppUsage.getDefaultTargetId());
            }

        }
    }

    /**
     * Records an event that results from a user location update.
     * 
     * @param locationInfo
     *            device location information.
     */
    static void locationEvent(DeviceLocationInfo locationInfo) {
        // Guarded by AppUsage initialization rather than broker start, unlike the public event
        // methods.
        if (AppUsage.isInitialized()) {
            AppUsageInfo info = new AppUsageInfo().value("location");
            // Coordinates are written only when permission was accepted and a location was found.
            // Otherwise only the denied marker is recorded, whether permission was refused or no
            // location was found.
            if (locationInfo.permissionAccepted && locationInfo.locationFound) {
                info.screen(GPS_ACCEPTED).view(locationInfo.latitude.toString())
                        .element(locationInfo.longitude.toString());
                if (locationInfo.location != null) {
                    info.action(locationInfo.location);
                    info.behavior(locationInfo.countryName);
                    info.setCase(locationInfo.countryCode);
                } else {
                    // Without a resolved place, action holds the unknown marker and the country
                    // fields stay unset.
                    info.action(LOCATION_UNKNOWN);
                }
            } else {
                info.screen(GPS_DENIED);
            }
            AppUsage.event(null, DEVICE_INFO, null, info);
        }
    }

    private static void logDeviceInfoEvents(Context context) {
        if (AppUsage.isInitialized()) {
            DeviceScreenInfo screenInfo = DeviceInfo.getScreenInfo(context.getApplicationContext());
            DeviceNetworkInfo networkInfo = DeviceInfo.getNetworkingInfo(context.getApplicationContext());
            DeviceMemoryInfo memoryInfo = DeviceInfo.getMemoryInfo(context.getApplicationContext());
            // The return value is not used here.
            DeviceInfo.getLocation(context.getApplicationContext());

            // The networking record is built first but written last, after the device and memory
            // records. Carrier and radio type are set only when cell-connected.
            AppUsageInfo info = new AppUsageInfo().screen(networkInfo.isConnected.toString())
                    .view(networkInfo.isWifiConnected.toString()).element(networkInfo.isCellConnected.toString())
                    .value("networking");
            if (networkInfo.isCellConnected)
                info.action(networkInfo.carrierName).behavior(networkInfo.radioType);

            AppUsage.event(null, DEVICE_INFO, null, new AppUsageInfo().screen(screenInfo.y.toString())
                    .view(screenInfo.x.toString()).element("Android").action(Locale.getDefault().toString())
                    .behavior(screenInfo.orientation).value("device"));

            AppUsage.event(null, DEVICE_INFO, null,
                    new AppUsageInfo().screen(memoryInfo.ramTotalBytes.toString())
                            .view(memoryInfo.storageTotalBytes.toString()) // persistent
                                                                           // storage
                            .element(memoryInfo.storageUsedBytes.toString())
                            .value("memory"));
            AppUsage.event(null, DEVICE_INFO, null, info);
        }
    }
}
