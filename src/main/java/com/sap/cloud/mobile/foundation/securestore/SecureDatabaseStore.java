package com.sap.cloud.mobile.foundation.securestore;

import android.content.ContentValues;
import android.content.Context;

import com.sap.cloud.mobile.foundation.common.EncryptionError;
import com.sap.cloud.mobile.foundation.common.EncryptionState;
import com.sap.cloud.mobile.foundation.common.EncryptionUtil;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Secure Database Store is responsible for creating, opening and closing, performing transaction operations, and getting the {@link SQLiteDatabase} object.
 * <p ><b>Cryptography</b></p>
 * <p>The database's file is encrypted using the given encryption key.
 * <p> If auto-generated encryption is used, it will be generated using {@link EncryptionUtil} and the encryption key's alias will be equal to: {@link #getAutoEncryptionKeyAlias databaseName}{@link #AUTO_ENCRYPTION_KEY_ALIAS_SUFFIX} to distinguish it from normal passcode alias.
 * <p> The implicit auto-generated encryption key is deleted upon deleting the secure database, or when {@link #changeEncryptionKey(byte[]) changing} to an explicit encryption key.
 * <p><b>Migration</b></p>
 * <p> If opening the database fails, a {@code PRAGMA cipher_migrate} is attempted before failing to open.
 *
 */
public final class SecureDatabaseStore {

    /**
     * Constructor
     * @param context   Android application context which will be used for database storage
     * @param databaseName name of the database that will be created at application path
     * @param databaseVersion version number of the database
     * @param createDatabaseCallback  delegate for database creation
     */
    public SecureDatabaseStore(Context context, String databaseName, int databaseVersion, CreateDatabaseCallback createDatabaseCallback) {
        // Only letters, digits, '_', '-' and '.' are accepted, because the name becomes both a
        // file name and part of the key alias. For example, "notes_v1.db" passes and "a/b" fails.
        if (databaseName.isEmpty() || !databaseName.matches("[_a-zA-Z0-9\\-\\.]+")) {
            throw new IllegalArgumentException("Invalid database name.");
        }
        // Versions start at 1. The open helper compares this value with the stored version to
        // decide between onCreate and onUpgrade.
        if (databaseVersion < 1) {
            throw new IllegalArgumentException("Invalid database version: " + databaseVersion);
        }
        this.databaseName = databaseName;
        this.callBack = createDatabaseCallback;
        // The native libraries are loaded before any other SQLCipher call. The database is not
        // opened here, only in open().
        SQLiteDatabase.loadLibs(context);
        databaseFile = context.getDatabasePath(databaseName);

        logger.debug("Creating secure db {}", this.databaseName);

        createDbHelper(context, databaseVersion, this);
        // EncryptionUtil is initialized here so that keyToChars can get or create the auto key in
        // a later open().
        EncryptionUtil.initialize(context);
    }

    /**
     * Open the database with a password.
     *
     * @param password Password to unlock the database. This password is used as the Secure Database Key.
     *        If password is not provided (empty), then an auto-generated encryption method will be used.
     * @throws OpenFailureException if the database cannot be opened
     */
    public void open(byte[] password) throws OpenFailureException {
        // A second open() while already open is a no-op, even if it is given a different password.
        synchronized (this) {
            if (isOpen()) {
                logger.warn("#Store already open.");
                return;
            }
            logger.debug("Opening database {}", this.databaseName);
            try {
                sqLiteDatabase = this.sqliteOpenHelper.getWritableDatabase(keyToChars(password));
            } catch (EncryptionError ee) {
                deleteAutoEncryptionKey(); // Cleanup if getEncryptionKey throws exception
                throw new OpenFailureException("Failed to open database: " + this.databaseName, ee);
            } catch (SQLiteException e) {
                // opening failed, try migration
                try {
                    logger.debug("Migrating database {}", this.databaseName);
                    // Migration is attempted only after an SQLiteException. An EncryptionError
                    // from key lookup fails straight away.
                    if (!doMigrate(keyToChars(password))) {
                        deleteAutoEncryptionKey(); // Cleanup on failed migration
                        throw new OpenFailureException("Tried to do migration, but still failed to open database: " + this.databaseName, e);
                    }
                    logger.debug("Database {} migration succeeded", this.databaseName);
                    // After migration the database is opened again through the helper, so onCreate
                    // and onUpgrade still run on this path.
                    sqLiteDatabase = this.sqliteOpenHelper.getWritableDatabase(keyToChars(password));
                } catch (SQLiteException | EncryptionError e2) {
                    deleteAutoEncryptionKey(); // Cleanup on failure
                    throw new OpenFailureException("Failed to open database: " + this.databaseName, e2);
                }
            }
        }
    }

    private boolean doMigrate(char[] password) {
        // This is a one-element array because the anonymous hook cannot assign a captured local
        // variable.
        boolean[] success = {false};
        SQLiteDatabaseHook hook;
        hook = new SQLiteDatabaseHook() {
            @Override
            public void preKey(SQLiteDatabase database) {
                // unused in this case
            }

            @Override
            public void postKey(SQLiteDatabase database) {
                // postKey runs after the key has been applied. cipher_migrate returns one row
                // whose first column is "0" on success.
                Cursor cursor = database.rawQuery("PRAGMA cipher_migrate", new String[0]);
                String err = "";
                if (cursor != null) {
                    cursor.moveToFirst();
                    err = cursor.getString(0);
                    cursor.close();
                }
                success[0] = Integer.valueOf(err) == 0;
            }
        };
        // This connection exists only to run the hook and is closed straight away. The real handle
        // comes from the helper in open().
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(this.databaseFile.toString(), password, null, hook);
        if (db != null) {
            db.close();
        }
        return success[0];
    }

    /**
     * Change encryption Key for the secure database.
     * <p><b>Note:</b> if the new key is empty or null, Secure Database will start use of {@link #getAutoEncryptionKeyAlias implicitly auto-generated encryption}; otherwise any implicitly auto-generated encryption key is deleted.</p>
     *
     * @param newKey new encryption key
     *
     * @throws EncryptionError if there underline failure for getting auto-generated encryption key
     */
    public void changeEncryptionKey(byte[] newKey) throws EncryptionError {
        synchronized (this) {
            checkDatabaseIsOpen();
            logger.debug("Changing Encryption Key");
            // Rekeying happens before the auto key is deleted. If changePassword throws, the auto
            // key therefore remains. A null or empty newKey switches to the auto key, creating it
            // if needed.
            sqLiteDatabase.changePassword(keyToChars(newKey));
            if ((newKey != null && 0 != newKey.length))
                deleteAutoEncryptionKey();
        }
    }

    private char[] keyToChars(byte[] key) throws EncryptionError {
        byte[] data;
        // Null and empty keys are treated alike and replaced by the key stored under
        // getAutoEncryptionKeyAlias().
        if (key == null || key.length <= 0) {
            try {
                data = EncryptionUtil.getEncryptionKey(getAutoEncryptionKeyAlias());
                logger.debug("Generated encryption key");
            } catch (EncryptionError | IllegalStateException err) {
                {
                    throw new EncryptionError("Failed to generate auto-encryption key",err);
                }
            }
        } else {
            data = key;
        }

        return toChars(data);
    }


    /**
     * Delete auto-encryption key (that was previously implicitly created) is any
     * @return {@code true} if the key exists and successfully deleted, otherwise returns {@code false}
     */
    boolean deleteAutoEncryptionKey() {
        if (existsAutoEncryptionKey()) {
            logger.debug("Deleting auto-encryption key.");
            try {
                // Delete implicit auto-generated/auto:-encryption key
                String keyAlias = getAutoEncryptionKeyAlias();
                EncryptionUtil.delete(keyAlias);
                return true;
            } catch (EncryptionError err) {
                logger.error("Failed to delete auto-encryption key.", err);
            }
        }

        return false;
    }

    /**
     * Check whether an auto-encryption key was previously created for this database
     * @return {@code true} if there is an auto-encryption generated key for this database/store
     */
    boolean existsAutoEncryptionKey() {
        // The auto key counts as present exactly when EncryptionUtil reports NO_PASSCODE for this
        // store's alias.
        return EncryptionUtil.getState(getAutoEncryptionKeyAlias()) == EncryptionState.NO_PASSCODE;
    }

    /**
     * Get auto-encryption key alias for this instance of database store
     * @return auto-encryption key alias for this instance of database store
     */
    String getAutoEncryptionKeyAlias() {
        // For example, "notes.db" gives the alias "notes.db__d__s__a".
        return databaseName + AUTO_ENCRYPTION_KEY_ALIAS_SUFFIX;
    }

    /**
     * Create a character array from a byte array by using a raw byte to Unicode encoding.
     * @param bytes A byte array
     * @return  A character array of the decoded bytes.
     */
    static char[] toChars(byte[] bytes) {
        // Empty input is rejected. keyToChars never passes an empty caller key, because it
        // substitutes the auto key.
        if (bytes.length == 0) {
            throw new IllegalArgumentException("#toChars: zero length byte array argument.");
        }
        // ISO-8859-1 maps each byte 0x00–0xFF to the char with the same value, so the length is
        // preserved, e.g. {0x41, (byte) 0xE9} becomes "Aé".
        CharBuffer cb = StandardCharsets.ISO_8859_1.decode(ByteBuffer.wrap(bytes));
        char[] chars = new char[cb.length()];
        cb.get(chars);
        return chars;
    }

    /**
     * Create a byte array from a character array by using a raw character (any normal byte characters) to Unicode decoding.
     * @param chars A character array
     * @return  A byte array.
     */
    static byte[] toBytes(char[] chars){
        ByteBuffer bb = StandardCharsets.ISO_8859_1.encode(CharBuffer.wrap(chars));
        // ISO-8859-1 encodes one byte per char, so chars.length is the exact output size. Chars up
        // to 0xFF round-trip through toChars.
        byte[] bytes = new byte[chars.length];
        bb.get(bytes);
        return bytes;
    }

    /**
     * Checks if the database is open.
     *
     * @return {@code true} if the database is open otherwise {@code false}.
     */
    public boolean isOpen() {
        synchronized (this) {
            return sqLiteDatabase != null && sqLiteDatabase.isOpen();
        }
    }

    /**
     * Delete the given database. If the database reference is stored, then it becomes invalid after this call.
     *
     * @param context Android application context
     *
     */
    public void deleteStore(Context context) {
        synchronized (this) {
            // Nothing happens without a helper. The database is closed before the file is removed.
            // Nulling the handle makes later calls throw FileMissingException.
            if (sqliteOpenHelper != null) {
                close();
                context.deleteDatabase(this.databaseName);
                sqLiteDatabase = null;
                logger.debug("Deleted database {}.", this.databaseName);
                deleteAutoEncryptionKey();
           }
        }
    }

    /**
     * Close the database. Once the database is closed using this function, a reference to the database objects cannot be used anymore.
     */
    public void close() {
        synchronized (this) {
            logger.debug("Closing database {}", this.databaseName);
            if (isOpen()) {
                // The helper closes the database it handed out. The field keeps its reference, so
                // later calls throw FileClosedException rather than FileMissingException.
                sqliteOpenHelper.close();
            }
        }
    }

    /**
     * Executes a database update operation.
     *
     * @param sql statement for the insert, update, or delete operation.
     */
    public void executeUpdate(String sql) {
        checkDatabaseIsOpen();

        try {
            sqLiteDatabase.execSQL(sql);
        } catch (SQLiteException sqliteException) {
            throw new BackingStoreException(SQL_EXECUTION_FAILURE_MESSAGE, sqliteException);
        }
    }

    /**
     * Executes a database update operation with arguments.
     *
     * @param sql       statement for the insert, update, or delete operation.
     * @param arguments parameters of sql statement.
     */
    public void executeUpdate(String sql, Object... arguments) {
        checkDatabaseIsOpen();

        try {
            sqLiteDatabase.execSQL(sql, arguments);
        } catch (SQLiteException sqliteException) {
            throw new BackingStoreException(SQL_EXECUTION_FAILURE_MESSAGE, sqliteException);
        }
    }

    /**
     * Executes insert query.
     *
     * @param tableIdentifier name of table.
     * @param values          non-null map integrated with column names and the new row's data. Allowed values are {@code null} to explicitly set the default value of a column.
     */
    public void executeInsert(String tableIdentifier, ContentValues values) {
        checkDatabaseIsOpen();
        try {
            // CONFLICT_REPLACE replaces a row that clashes on a unique key instead of failing the
            // insert.
            sqLiteDatabase.insertWithOnConflict(tableIdentifier, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLiteException sqliteException) {
            throw new BackingStoreException("SQL error inserting a row.", sqliteException);
        }
    }

    /**
     * Execute multiple SQl statements for insert, update or delete operations in one transaction.
     *
     * @param queries the statements to execute.
     */
    public void executeStatements(String... queries) {
        checkDatabaseIsOpen();
        try {
            // All statements share one transaction. On an SQLiteException everything is rolled
            // back before BackingStoreException is thrown.
            beginExclusiveTransaction();

            for (String statement : queries) {
                sqLiteDatabase.execSQL(statement);
            }
            commit();
        } catch (SQLiteException sqliteException) {
            rollback();
            throw new BackingStoreException(SQL_EXECUTION_FAILURE_MESSAGE, sqliteException);
        }
    }

    /**
     * Executes a select query and returns a query result.
     *
     * @param query     A query to get data from a store
     * @param arguments parameter arguments
     * @return A cursor over resulted rows.
     */
    public SecureDatabaseResultSet executeQuery(String query, String... arguments) {
        checkDatabaseIsOpen();
        try {
            Cursor cursor = sqLiteDatabase.rawQuery(query, arguments);
            return new SecureDatabaseResultSet(cursor);
        } catch (SQLiteException sqliteException) {
            throw new BackingStoreException("SQL query failed.", sqliteException);
        }
    }

    /**
     * Executes a select query and returns a query result.
     *
     * @param query  SQL statement to execute.
     * @return A cursor over resulted rows.
     */
    public SecureDatabaseResultSet executeQuery(String query) {
        checkDatabaseIsOpen();
        try {
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            return new SecureDatabaseResultSet(cursor);
        } catch (SQLiteException sqliteException) {
            throw new BackingStoreException(SQL_EXECUTION_FAILURE_MESSAGE, sqliteException);
        }
    }

    /**
     * Begin a transaction to insert, update or delete query.
     */
    public void beginExclusiveTransaction() {
        checkDatabaseIsOpen();
        logger.debug("Begin Transaction.");
        // beginTransaction starts the transaction in EXCLUSIVE mode. Every call must be matched by
        // commit() or rollback().
        sqLiteDatabase.beginTransaction();
   }

    /**
     * Commit a database transaction
     */
    public void commit() {
        checkDatabaseIsOpen();
        try {
            // Marks the current transaction as successful. Do not do any more database work between
            // calling this and calling endTransaction. Do as little non-database work as possible in that
            // situation too. If any errors are encountered between this and endTransaction the transaction
            // will still be committed.
            sqLiteDatabase.setTransactionSuccessful();

            // Ends a transaction. If the transaction has been marked as successful, all the work done in
            // that transaction will be committed to the database. Otherwise if endTransaction is called
            // without setTransactionSuccessful being called the changes to the database will be rolled back.
            sqLiteDatabase.endTransaction();
            logger.debug("Committed transaction.");
        } catch (IllegalStateException stateException) {
            throw new TransactionFailureException("Database Transaction commit failed", stateException);
        }
    }

    /**
     * Rollback a database transaction
     */
    public void rollback() {
        checkDatabaseIsOpen();
        try {
            // calling endTransaction without setTransactionSuccessful being called the changes to
            // the database will be rolled back.
            sqLiteDatabase.endTransaction();
            logger.debug("Rolled back transaction.");
        } catch (IllegalStateException stateException) {
            throw new TransactionFailureException("Database Transaction rollback failed", stateException);
        }
    }

    /**
     * Is there a currently open transaction
     */
    public boolean isInTransaction() {
        checkDatabaseIsOpen();
        boolean result = sqLiteDatabase.inTransaction();
        logger.debug("Is in transaction: {}.", result);
        return result;
    }

    /**
     * Get {@link SQLiteDatabase} instance.
     *
     * @return underline SQLiteDatabase
     */
    public SQLiteDatabase getDatabase() {
        // Only the missing and closed cases map to null. Other exceptions still propagate.
        try {
            checkDatabaseIsOpen();
        } catch (FileMissingException fileMissing) {
            logger.error("Failed to get database", fileMissing);
            return null;
        }  catch (FileClosedException fileClosedException) {
            logger.error("Failed to get database", fileClosedException);
            return null;
        }
        return sqLiteDatabase;
    }

    /**
     * Does the database exist
     */
    public synchronized boolean storeExists() {
        return this.databaseFile.exists();
    }

    /**
     * Get {@link #databaseName} instance.
     *
     * @return actual database name as it is stored at the database path
     */
    String getDatabaseName() {
        return this.databaseName;
    }

    /**
     * Checks if the database is open.
     *
     * @throws FileMissingException if the database does not exist
     * @throws FileClosedException if the database is not open
     */
    private synchronized void checkDatabaseIsOpen() {
        // The missing-file check comes first, so a deleted file reports FileMissingException even
        // while a handle is still held.
        if (this.sqLiteDatabase == null || !storeExists()) {
            throw new FileMissingException("Database does not exist.");
        }
        if (!isOpen()) {
            throw new FileClosedException("Secure Database is not yet opened or has been closed");
        }
    }

    /**
     * The field is set to the database passed in before the callback runs. This lets the callback
     * use this store's execute methods, since they require an open sqLiteDatabase. Without a
     * callback the field stays untouched.
     */
    private synchronized void createDbHelper(Context context, final int version, final SecureDatabaseStore dbStore) {
        String dbFullName = dbStore.databaseFile.toString();

        this.sqliteOpenHelper = new SQLiteOpenHelper(context, dbFullName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase sQLiteDatabase) {
                if (SecureDatabaseStore.this.callBack != null) {
                    dbStore.sqLiteDatabase = sQLiteDatabase;
                    SecureDatabaseStore.this.callBack.onCreate(dbStore);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
                if (SecureDatabaseStore.this.callBack != null) {
                    dbStore.sqLiteDatabase = sQLiteDatabase;
                    SecureDatabaseStore.this.callBack.onUpgrade(dbStore, oldVersion, newVersion);
                }
            }
        };
    }

    private static final String SQL_EXECUTION_FAILURE_MESSAGE = "SQL execution failed.";
    /**
     * This suffix is appended to the database name to form the auto-encryption key alias.
     */
    private static final String AUTO_ENCRYPTION_KEY_ALIAS_SUFFIX = "__d__s__a";

    private static final Logger logger = LoggerFactory.getLogger(SecureDatabaseStore.class);
    private String databaseName;
    private SQLiteDatabase sqLiteDatabase;
    private SQLiteOpenHelper sqliteOpenHelper;
    private CreateDatabaseCallback callBack;
    private File databaseFile;
}
