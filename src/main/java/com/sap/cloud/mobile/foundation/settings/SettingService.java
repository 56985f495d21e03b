/*
 * Keeps one shared settings fetcher that downloads the settings exchange key path from the server
 * and hands the resulting JSON to a single registered listener. init builds the Settings helper
 * from the client and the parameters, so it must run before any fetch. setSettingsChangeListener
 * stores both the listener and the target that later foreground events use. On each ONFRONT event,
 * while onboarding is reported, a fetch for that target is started; the inner callback forwards a
 * success to the listener and only logs errors.
 */
package com.sap.cloud.mobile.foundation.settings;

import android.app.Application;

import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.cloud.mobile.foundation.common.SDKApplicationState;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.mobileservices.MobileService;
import com.sap.cloud.mobile.foundation.mobileservices.MobileServices;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the central point of access to settings. It downloads the settings
 * from the server and passes them to the registered {@link SettingsChangeListener}.
 */
public class SettingService extends MobileService {
    private static final Logger LOGGER = LoggerFactory.getLogger(SettingService.class);
    /**
     * Created eagerly, and the private constructor leaves getInstance as the only way to reach it.
     */
    private static final SettingService instance = new SettingService();
    private SettingsChangeListener settingsChangeListener;
    private Settings settings;
    /**
     * Target stored by setSettingsChangeListener and reused for every foreground fetch.
     */
    private Settings.SettingTarget target;

    private SettingService() {
    }

    public static SettingService getInstance() {
        return instance;
    }

    @Override
    protected void init(Application application, SettingsParameters parameters) {
        settings = new Settings(ClientProvider.get(), parameters);
    }

    @Override
    protected void onEvent(SDKApplicationState.SDKEventType eventType) {
        LOGGER.debug(eventType.name());
        switch (eventType) {
            case ONFRONT:
                if (MobileServices.getInstance().isOnboarding())
                    fetchSettingsFromServer(target);
                break;
            default:
        }
    }

    public static void setSettingsChangeListener(Settings.SettingTarget target, SettingsChangeListener settingsChangeListener) {
        getInstance().settingsChangeListener = settingsChangeListener;
        getInstance().target = target;
    }

    public void fetchSettingsFromServer(Settings.SettingTarget target) {
        // The single-thread executor only runs the call that starts the load. shutdown lets the
        // submitted task finish and then ends the thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        executorService.submit(() -> settings.load(target, Settings.KeyPath.SETTINGSEXCHANGE, new SettingCallBack()));

        executorService.shutdown();
    }

    private class SettingCallBack implements Settings.CallbackListener {
        @Override
        public void onSuccess(JSONObject settings) {
            // If no listener is registered, a successful download is dropped.
            if (settingsChangeListener != null)
                settingsChangeListener.onSettingsChange(settings);
        }

        @Override
        public void onError(Throwable error) {
            LOGGER.error("Could not download the policy from the server due to error: " + error.getMessage());
        }
    }

    public interface SettingsChangeListener {
        void onSettingsChange(JSONObject settings);
    }
}
