// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteOpenHelper: opens a keyed database of the stand-in
// SQLiteDatabase and creates or upgrades it to the helper's version.
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {
    private final String name;
    private final int version;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this.name = context.getDatabasePath(name).getPath();
        this.version = version;
    }

    public abstract void onCreate(SQLiteDatabase database);

    public abstract void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion);

    public synchronized SQLiteDatabase getWritableDatabase(char[] password) {
        if (database != null && database.isOpen()) {
            return database;
        }
        SQLiteDatabase opened = SQLiteDatabase.openOrCreateDatabase(name, password, null, null);
        int current = opened.getVersion();
        if (current != version) {
            opened.beginTransaction();
            try {
                if (current == 0) {
                    onCreate(opened);
                } else {
                    onUpgrade(opened, current, version);
                }
                opened.setVersion(version);
                opened.setTransactionSuccessful();
            } finally {
                opened.endTransaction();
            }
        }
        // No onOpen callback runs once the database is open and at the helper's version;
        // SQLCipher's helper calls onOpen on each open.
        database = opened;
        return opened;
    }

    public synchronized void close() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = null;
    }
}
