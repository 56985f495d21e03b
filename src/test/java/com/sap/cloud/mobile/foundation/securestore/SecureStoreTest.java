/*
 * Covers secure storage: an encrypted SQL database (SecureDatabaseStore), an LRU cache and a
 * key-value store built on it, and EncryptionUtil, which creates and protects keys per alias.
 * setUp installs AndroidKeyStore before each test. Stores follow an open, use, close cycle with a
 * key argument, where null selects an automatic key, and any use after close fails.
 */
package com.sap.cloud.mobile.foundation.securestore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;

import com.sap.cloud.mobile.foundation.authentication.OAuth2Token;
import com.sap.cloud.mobile.foundation.cache.SecureStoreCache;
import com.sap.cloud.mobile.foundation.common.EncryptionError;
import com.sap.cloud.mobile.foundation.common.EncryptionState;
import com.sap.cloud.mobile.foundation.common.EncryptionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import sap.mdkclient.device.AndroidKeyStore;

@RunWith(RobolectricTestRunner.class)
public class SecureStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AndroidKeyStore.install();
    }

    /**
     * Each call builds a new instance over the same "notes" database. onCreate makes the table,
     * and onUpgrade is empty because the version stays at 1.
     */
    private static SecureDatabaseStore notes(Context context) {
        return new SecureDatabaseStore(context, "notes", 1, new CreateDatabaseCallback() {
            @Override
            public void onCreate(SecureDatabaseStore store) {
                store.executeUpdate("CREATE TABLE note (id INTEGER PRIMARY KEY, text TEXT)");
            }

            @Override
            public void onUpgrade(SecureDatabaseStore store, int oldVersion, int newVersion) {
            }
        });
    }

    @Test
    public void databaseKeepsRowsUnderItsKeyAndRefusesOtherKeys() throws Exception {
        SecureDatabaseStore store = notes(context);
        store.open(null);
        ContentValues row = new ContentValues();
        row.put("id", 1);
        row.put("text", "first");
        store.executeInsert("note", row);
        // Both statements run in one call; row 1 ends up with "one", which the reopened store must
        // return.
        store.executeStatements("INSERT INTO note VALUES (2, 'second')", "UPDATE note SET text = 'one' WHERE id = 1");
        store.close();

        // Reopened with its automatic key, the rows are there.
        SecureDatabaseStore again = notes(context);
        again.open(new byte[0]);
        // "1" is bound to the placeholder; try-with-resources closes the result set before the key
        // change.
        try (SecureDatabaseResultSet result = again.executeQuery("SELECT text FROM note WHERE id = ?", "1")) {
            assertTrue(result.next());
            assertEquals("one", result.getString("text"));
            assertFalse(result.next());
        }

        // An explicit key replaces the automatic one, which is deleted; another key does not open the store.
        again.changeEncryptionKey("secret".getBytes());
        assertEquals(EncryptionState.INIT, EncryptionUtil.getState("notes__d__s__a"));
        again.close();
        // A closed store throws FileClosedException, while a wrong key throws
        // OpenFailureException.
        try {
            again.executeQuery("SELECT 1");
            fail();
        } catch (FileClosedException expected) {
        }
        try {
            again.open("wrong".getBytes());
            fail();
        } catch (OpenFailureException expected) {
        }
        again.open("secret".getBytes());
        // COUNT(*) is read by column index 0; both rows must survive the key change.
        try (SecureDatabaseResultSet result = again.executeQuery("SELECT COUNT(*) FROM note")) {
            result.next();
            assertEquals(Integer.valueOf(2), result.getInt(0));
        }
        again.deleteStore(context);
        assertFalse(again.storeExists());
    }

    @Test
    public void failedStatementsRollBack() throws Exception {
        SecureDatabaseStore store = notes(context);
        store.open(null);
        try {
            // The second statement names a missing table. The whole batch fails with
            // BackingStoreException, and the first insert is rolled back, so the count is 0.
            store.executeStatements("INSERT INTO note VALUES (1, 'a')", "INSERT INTO nothing VALUES (1)");
            fail();
        } catch (BackingStoreException expected) {
        }
        try (SecureDatabaseResultSet result = store.executeQuery("SELECT COUNT(*) FROM note")) {
            result.next();
            assertEquals(Integer.valueOf(0), result.getInt(0));
        }
    }

    @Test
    public void cacheEvictsTheLeastRecentlyUsedEntry() throws Exception {
        // Capacity 2. The 2 ms sleeps give each access a distinct time. Traced: a and b are added,
        // and reading a makes b the least recently used, so adding c evicts b and leaves a and c.
        SecureStoreCache<String> cache = new SecureStoreCache<>(context, 2, "cache");
        cache.open(null);
        cache.put("a", "1");
        Thread.sleep(2);
        cache.put("b", "2");
        Thread.sleep(2);
        assertEquals("1", cache.get("a"));
        Thread.sleep(2);
        cache.put("c", "3");
        assertEquals(Arrays.asList("a", "c"), cache.keys());
        assertNull(cache.get("b"));
        assertEquals("3", cache.getEntry("c").getValue());
        // put returns the value it replaced, "3", and the count stays 2 because the key already
        // existed.
        assertEquals("3", cache.put("c", "4"));
        assertEquals(2, cache.getEntryCount());
        cache.removeAll();
        assertEquals(0, cache.getEntryCount());
        cache.close();
        // After close, reads throw IllegalStateException.
        try {
            cache.get("a");
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void cacheKeepsWorkingAfterAValueFailsToSerialize() throws Exception {
        SecureStoreCache<Serializable> cache = new SecureStoreCache<>(context, 2, "cache");
        cache.open(null);
        try {
            // A list holding a plain Object cannot be serialized, so put throws
            // TypeConversionException; the cache must still accept later entries.
            cache.put("bad", new ArrayList<>(Arrays.asList(new Object())));
            fail();
        } catch (TypeConversionException expected) {
        }
        cache.put("a", "1");
        cache.close();

        // A new instance opened on the same name finds the entry written before close.
        SecureStoreCache<Serializable> again = new SecureStoreCache<>(context, 2, "cache");
        again.open(null);
        assertEquals("1", again.get("a"));
    }

    @Test
    public void keyValueStoreKeepsSerializableValues() throws Exception {
        SecureKeyValueStore store = new SecureKeyValueStore(context, "values");
        store.open(null);
        // Values of different types share one store: a token object, an int and a boolean. Putting
        // "count" again overwrites 3 with 4.
        store.put("token", new OAuth2Token.Builder().accessToken("T").build());
        store.put("count", 3);
        store.put("flag", true);
        store.put("count", 4);
        assertEquals("T", ((OAuth2Token) store.get("token")).getAccessToken());
        assertEquals(Integer.valueOf(4), store.getInt("count"));
        assertTrue(store.getBoolean("flag"));
        store.remove("flag");
        // After remove, getBoolean returns null, not false.
        assertNull(store.getBoolean("flag"));
        store.close();
        assertFalse(store.isOpen());
    }

    @Test
    public void passcodeProtectsTheKeyOfAnAlias() throws Exception {
        // The first request for an alias creates its key without a passcode; a second request
        // returns the same bytes.
        EncryptionUtil.initialize(context);
        byte[] key = EncryptionUtil.getEncryptionKey("alias");
        assertEquals(EncryptionState.NO_PASSCODE, EncryptionUtil.getState("alias"));
        assertArrayEquals(key, EncryptionUtil.getEncryptionKey("alias"));

        // Giving a passcode for the first time protects the existing key, which keeps the same
        // bytes. After that, asking without the passcode or with a wrong one throws
        // EncryptionError.
        assertArrayEquals(key, EncryptionUtil.getEncryptionKey("alias", "1234".toCharArray()));
        assertEquals(EncryptionState.PASSCODE_ONLY, EncryptionUtil.getState("alias"));
        try {
            EncryptionUtil.getEncryptionKey("alias");
            fail();
        } catch (EncryptionError expected) {
        }
        try {
            EncryptionUtil.getEncryptionKey("alias", "9999".toCharArray());
            fail();
        } catch (EncryptionError expected) {
        }

        // Biometrics: the encrypting cipher protects the key, the decrypting one unlocks it.
        EncryptionUtil.enableBiometric("alias", "1234".toCharArray(), EncryptionUtil.getCipher("alias"));
        assertEquals(EncryptionState.PASSCODE_BIOMETRIC, EncryptionUtil.getState("alias"));
        assertArrayEquals(key, EncryptionUtil.getEncryptionKey("alias", EncryptionUtil.getCipher("alias")));

        // Changing or removing the passcode re-protects the same key without replacing it.
        EncryptionUtil.changePasscode("alias", "1234".toCharArray(), "5678".toCharArray());
        assertArrayEquals(key, EncryptionUtil.getEncryptionKey("alias", "5678".toCharArray()));
        EncryptionUtil.disablePasscode("alias", "5678".toCharArray());
        assertArrayEquals(key, EncryptionUtil.getEncryptionKey("alias"));

        // Deleting the alias resets its state to INIT.
        EncryptionUtil.delete("alias");
        assertEquals(EncryptionState.INIT, EncryptionUtil.getState("alias"));
    }
}
