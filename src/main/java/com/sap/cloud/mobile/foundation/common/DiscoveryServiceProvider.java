package com.sap.cloud.mobile.foundation.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DiscoveryServiceProvider exists to manage Unified Endpoint Discovery Service host URL used by all
 * instances of the SDK.  When an app wishes to
 * supply a custom discovery service host server, it calls
 * <code>set(newDiscoveryServiceHost)</code> to set the host into this class.
 */
public class DiscoveryServiceProvider {

    private static Logger logger = LoggerFactory.getLogger(DiscoveryServiceProvider.class);
    /**
     * The default host, used until set() is called.
     */
    private static String sHost = "https://discovery.sapmobilesecure.com";

    private DiscoveryServiceProvider() {
    }

    /**
     * Set a UED server host.
     *
     * @param newServerHost URL string of a UED host server name.  Trailing '/' will be removed if present.
     */
    public synchronized static void set(String newServerHost) {
        if (newServerHost.endsWith("/")) {
            newServerHost = newServerHost.substring(0, newServerHost.length() - 1);
        }
        logger.debug("Set discovery service to " + newServerHost);
        sHost = newServerHost;
    }

    /**
     * Returns the current UED server host.
     *
     * @return URL string of the UED server to be used in discovery.
     */
    public synchronized static String get() {
        return sHost;
    }
}
