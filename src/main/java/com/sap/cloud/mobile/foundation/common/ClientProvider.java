package com.sap.cloud.mobile.foundation.common;

import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ClientProvider exists to manage the OKHttpClient instance used by all HTTPS connections. When
 * an app wishes to supply a custom okhttpclient, it calls
 * set to provide an OkHttpClient instance to this class. Callers use get
 * to obtain the contained instance.
 */
public class ClientProvider {

    /**
     * One client shared process-wide. Reads and writes go through the class lock held by set and
     * get.
     */
    private static OkHttpClient sOkHttpClient;
    private static Logger logger = LoggerFactory.getLogger(ClientProvider.class);

    /**
     * Set an OkHttpClient instance for the SDK to use when creating secure session.
     *
     * @param okHttpClient An OkHttpClient instance.
     */
    public synchronized static void set(OkHttpClient okHttpClient) {
        // Logs the client's toString() at debug level.
        logger.debug("ClientProvider setting default to " + okHttpClient);
        // Passing null is accepted here, but every later get() then throws.
        sOkHttpClient = okHttpClient;
    }

    /**
     * Returns the current okhttpclient instance set.
     *
     * @return A reference to the internal OkHttp client.
     * @throws IllegalStateException if no OkHttpClient has been set.
     */
    public synchronized static OkHttpClient get() throws IllegalStateException {
        // Fails fast rather than returning null, so callers never receive an unset client.
        if (sOkHttpClient == null) {
            logger.error("OkHttpClient reference is null. Use ClientProvider.set() method to provide an initialized " +
                    "OkHttpClient reference.");
            throw new IllegalStateException("OkHttpClient reference is null. Use ClientProvider.set() method to " +
                    "provide an initialized OkHttpClient reference.");
        }
        return sOkHttpClient;
    }
}
