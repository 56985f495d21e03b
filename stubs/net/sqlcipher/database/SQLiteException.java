// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteException: an SQL statement failed or the database could not be
// opened with the given key.
package net.sqlcipher.database;

public class SQLiteException extends android.database.SQLException {
    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
