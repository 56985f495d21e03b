package com.sap.cloud.mobile.foundation.clientresources;

import android.app.Application;

import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.cloud.mobile.foundation.common.SDKApplicationState;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.mobileservices.MobileService;
import com.sap.cloud.mobile.foundation.mobileservices.MobileServices;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link ClientResourceService} uses the Client Resource Service API to load
 * SAP Cloud Platform Mobile Services client resources for hybrid apps.
 * <p>
 * The client resources are downloaded from the backend after onboarding.
 *
 * @see MobileServices
 * @see MobileService
 */
public class ClientResourceService extends MobileService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClientResourceService.class);

    /**
     * Eagerly created singleton. The private constructor keeps it the only instance.
     */
    private static final ClientResourceService instance = new ClientResourceService();

    private ClientResources clientResources;

    private boolean isFirst = true;
    /**
     * Static, so it can be set before the service is initialized. While it is unset, every load is
     * skipped and only logged.
     */
    private static RawDownloadListener rawDownloadListener;

    /**
     * Gets an instance of {@link ClientResourceService}.
     *
     * @return The {@link ClientResourceService}.
     */
    public static ClientResourceService getInstance() {
        return instance;
    }

    private ClientResourceService() {
    }

    @Override
    protected void init(Application application, SettingsParameters settingsParameters) {
        clientResources = new ClientResources(ClientProvider.get(), settingsParameters);
    }

    @Override
    protected void onEvent(SDKApplicationState.SDKEventType eventType) {
        switch (eventType) {
        // Only the first session creation triggers a load. The flag is cleared even when no
        // listener was set and nothing was downloaded.
        case SESSION_CREATED:
            if (isFirst) {
                loadClientResource();
                isFirst = false;
            }
            break;
        case ONFRONT:
            // Every return to the foreground reloads while onboarding is reported. There is no
            // first-time check here.
            if (MobileServices.getInstance().isOnboarding()) {
                loadClientResource();
            }
            break;
        default:
            super.onEvent(eventType);
            break;
        }
    }

    private void loadClientResource() {

        if (rawDownloadListener != null) {
            clientResources.downloadResource(new ClientResources.CallbackListener<byte[]>() {

                @Override
                public void onSuccess(byte[] data) {
                    // The static field is read when the download finishes, so whichever listener
                    // is set at that moment receives the data.
                    RawDownloadListener listener = rawDownloadListener;
                    if (listener != null) {
                        listener.onClientResourceLoaded(data);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    // Failures are only logged; no listener is told.
                    LOGGER.error("ClientResource download failed:" + error.getMessage());
                }
            });
        } else {
            LOGGER.error("rawDownloadListener did not set!");
        }
    }

    /**
     * Sets the listener that receives the downloaded raw client resource data.
     *
     * @param listener the rawDownloadListener.
     */
    public static void setRawDownloadListener(RawDownloadListener listener) {
        rawDownloadListener = listener;
    }

    /**
     * Callback for getting straightly download raw data
     */
    public interface RawDownloadListener {

        /**
         * callback method when download is done
         *
         * @param data the raw data
         */
        public void onClientResourceLoaded(byte[] data);

    }
}
