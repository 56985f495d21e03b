// Stand-in for SQLCipher's net.sqlcipher.Cursor (its native library runs on Android devices only): a cursor of the
// stand-in database, see net.sqlcipher.database.SQLiteDatabase.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
