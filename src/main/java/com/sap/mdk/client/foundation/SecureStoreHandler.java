/*
 * Process-wide singleton that routes string reads, writes and removals to one of two encrypted
 * key-value stores. One key name is redirected to a differently named entry in the credentials
 * store, and every other key goes to the settings store. The constructor opens the settings store
 * with a key from EncryptionUtil. The context passed to the first getInstance call is kept and
 * used for every later store operation, including removeStore, which deletes and reopens the
 * settings store.
 */
package com.sap.mdk.client.foundation;

import android.content.Context;

import com.sap.cloud.mobile.foundation.common.EncryptionError;
import com.sap.cloud.mobile.foundation.common.EncryptionUtil;
import com.sap.cloud.mobile.foundation.securestore.OpenFailureException;
import com.sap.cloud.mobile.foundation.securestore.SecureKeyValueStore;

public class SecureStoreHandler {

    private static Context _applicationContext;
    private static SecureStoreHandler _secureStoreHandlerInstance;
    private SecureKeyValueStore _secureKeyValueStore;
    private SecureKeyValueStore _secureSettingStore;

    private static final String ODATA_ENCRYPTION_KEY = "OdataEncryptionKey";
    private static final String ODATA_ENCRYPTION_NEW_KEY = "OFFLINE_STORE_ENCRYPTION_KEY";

    private static final String ALIAS = "mdkcredentials";
    private static final String SETTING_STORE_ALIAS = "mdksettingsecurestore";

    /**
     * EncryptionUtil is initialized before getEncryptionKey is asked for the settings key. An
     * already open settings store is closed first so that open runs with that key.
     */
    private SecureStoreHandler() throws EncryptionError, OpenFailureException {

    	_secureKeyValueStore = new SecureKeyValueStore(_applicationContext, ALIAS);
        EncryptionUtil.initialize(_applicationContext);

        _secureSettingStore = new SecureKeyValueStore(_applicationContext, SETTING_STORE_ALIAS);
        if (_secureSettingStore.isOpen()) {
            _secureSettingStore.close();
        }
        _secureSettingStore.open(EncryptionUtil.getEncryptionKey(SETTING_STORE_ALIAS));
    }

    /**
     * The context is stored only when the instance is first built, and later calls ignore their
     * argument. Any constructor failure is rethrown as a RuntimeException that carries only the
     * original message.
     */
    public static SecureStoreHandler getInstance(Context context) {
        try {
            if (_secureStoreHandlerInstance == null) {
                _applicationContext = context;
                _secureStoreHandlerInstance = new SecureStoreHandler();
            }
        } catch (Exception exception) {
            throw new RuntimeException(exception.getMessage());
        }
        return _secureStoreHandlerInstance;
    }

    public SecureKeyValueStore getSecureKeyValueStore() {
        return _secureKeyValueStore;
    }

    /**
     * Any exception, including one caused by a null key, is swallowed, and the method then returns
     * null.
     */
    public String getString(String key) {
        String value = null;
        try {
            if (key.equals(ODATA_ENCRYPTION_NEW_KEY)) {
                value = _secureKeyValueStore.getString(ODATA_ENCRYPTION_KEY);
            } else {
                value = _secureSettingStore.getString(key);
            }
        }
        catch (Exception e) {

        }
        return value;
    }

    /**
     * Unlike getString and remove, this method rethrows failures wrapped in a RuntimeException.
     */
    public void putString(String key, String value) {
        try {
            if (key.equals(ODATA_ENCRYPTION_NEW_KEY)) {
                _secureKeyValueStore.put(ODATA_ENCRYPTION_KEY, value);
            } else {
                _secureSettingStore.put(key, value);
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Failures, including a null key, are silently ignored.
     */
    public void remove(String key) {
        try {
            if (key.equals(ODATA_ENCRYPTION_NEW_KEY)) {
                 _secureKeyValueStore.remove(ODATA_ENCRYPTION_KEY);
            } else {
                _secureSettingStore.remove(key);
            }
        }
        catch (Exception e) {

        }
    }

    /**
     * After deletion, a new store for the same alias is opened with that alias's encryption key.
     * Open or key errors are only printed, not thrown.
     */
    public void removeStore() {
        _secureSettingStore.deleteStore(_applicationContext);
        try {
            _secureSettingStore = new SecureKeyValueStore(_applicationContext, SETTING_STORE_ALIAS);
            if (_secureSettingStore.isOpen()) {
                _secureSettingStore.close();
            }
            _secureSettingStore.open(EncryptionUtil.getEncryptionKey(SETTING_STORE_ALIAS));
        } catch (OpenFailureException | EncryptionError e) {
            e.printStackTrace();
        }

    }
}
