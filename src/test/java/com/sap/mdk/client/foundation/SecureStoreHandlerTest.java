/*
 * Checks how SecureStoreHandler routes keys. The offline store encryption key goes into the
 * credentials store under "OdataEncryptionKey", and other keys go into a separate settings store
 * that removeStore empties. Each test installs the test keystore and clears the handler singleton
 * first, so it starts from a new handler.
 */
package com.sap.mdk.client.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.sap.cloud.mobile.foundation.FoundationTests;
import com.sap.cloud.mobile.foundation.securestore.SecureKeyValueStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sap.mdkclient.device.AndroidKeyStore;

@RunWith(RobolectricTestRunner.class)
public class SecureStoreHandlerTest {
    @Test
    public void settingsGoToTheSettingsStoreAndTheOfflineKeyToTheCredentials() throws Exception {
        AndroidKeyStore.install();
        FoundationTests.setStatic(SecureStoreHandler.class, "_secureStoreHandlerInstance", null);
        Context context = RuntimeEnvironment.getApplication();
        SecureStoreHandler handler = SecureStoreHandler.getInstance(context);
        SecureKeyValueStore credentials = handler.getSecureKeyValueStore();
        // The credentials store has to be open before the key can be written. The second test
        // shows the write failing when it is not.
        credentials.open(null);

        handler.putString("OFFLINE_STORE_ENCRYPTION_KEY", "k1");
        handler.putString("theme", "dark");

        // The key is stored under a different name in the credentials store but read back through
        // the handler under its own name. "theme" never reaches the credentials store.
        assertEquals("k1", credentials.getString("OdataEncryptionKey"));
        assertEquals("k1", handler.getString("OFFLINE_STORE_ENCRYPTION_KEY"));
        assertNull(credentials.getString("theme"));
        assertEquals("dark", handler.getString("theme"));
        handler.remove("OFFLINE_STORE_ENCRYPTION_KEY");
        assertNull(handler.getString("OFFLINE_STORE_ENCRYPTION_KEY"));

        // After removeStore the old value is gone, but a later put works again, so the store stays
        // usable.
        handler.removeStore();
        assertNull(handler.getString("theme"));
        handler.putString("theme", "light");
        assertEquals("light", handler.getString("theme"));
    }

    @Test
    public void theOfflineKeyThatCannotBeStoredFailsTheCall() throws Exception {
        AndroidKeyStore.install();
        FoundationTests.setStatic(SecureStoreHandler.class, "_secureStoreHandlerInstance", null);
        SecureStoreHandler handler = SecureStoreHandler.getInstance(RuntimeEnvironment.getApplication());

        // The credentials store is not open yet, so it cannot take the key.
        assertThrows(RuntimeException.class, () -> handler.putString("OFFLINE_STORE_ENCRYPTION_KEY", "k1"));
    }
}
