package com.sap.cloud.mobile.foundation.securestore;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteException;

/**
 * Secure Database wrapper for {@link Cursor}.
 *
 * This wrapper is returned by {@link SecureDatabaseStore#executeQuery} and provides an interface for the secure database similar to that for {@link Cursor}.
 */
public final class SecureDatabaseResultSet implements AutoCloseable {

    /**
     * This result set owns the cursor, and close() closes it.
     */
    SecureDatabaseResultSet(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * Gets the next row from the selected store.
     *
     * @return {@code true} if there are more rows, {@code false} otherwise.
     * @throws BackingStoreException - if there are issues getting next data from the store
     */
    public boolean next() {
        // Every accessor calls checkValid first, so any use after close() throws
        // FileClosedException instead of reaching a closed cursor.
        checkValid();
        try {
            return cursor.moveToNext();
        } catch (SQLiteException sqliteException) {
            throw new BackingStoreException("#next: Got Exception: ", sqliteException);
        }
    }

    /**
     * Returns the zero-based column index for the given column name.
     *
     * @param columnName name of the column to find the index for
     *
     * @return zero-based column index for the given column name
     * @throws BackingStoreException if no column found with the given name
     */
    public int columnIndex(String columnName) {
        checkValid();
        int index = cursor.getColumnIndex(columnName);
        // getColumnIndex returns -1 for an unknown name. Because of this, every by-name accessor
        // throws BackingStoreException when the column is missing.
        if (index == -1) {
            throw new BackingStoreException("Column index not found for column name " + columnName);
        }
        return index;
    }

    /**
     * Returns the column name for the given zero-based column index.
     *
     * @param columnIndex zero-based column index for the column
     * @return name of the column which is located at columnIndex
     * @throws BackingStoreException if no column name found at the given zero-based index
     */
    public String columnName(int columnIndex) {
        checkValid();
        try {
            // An out-of-range index surfaces here as ArrayIndexOutOfBoundsException and is
            // rethrown as BackingStoreException.
            return cursor.getColumnName(columnIndex);
        } catch (ArrayIndexOutOfBoundsException outOfBoundsException) {
            throw new BackingStoreException("Column name not found for column index " + columnIndex,
                    outOfBoundsException);
        }
    }

    /**
     * Returns the number of rows selected by the query.
     */
    public int count() {
        checkValid();
        try {
            return cursor.getCount();
        } catch (SQLiteException dbException) {
            throw new BackingStoreException("#count: Got Exception: " + dbException.getMessage(), dbException);
        }
    }

    /**
     * Returns true if the value in the column at the specified zero-based index is `NULL`.
     *
     * @param columnIndex  zero-based column index for the column. The value at this column is checked if it is `NULL`.
     *
     * @return True if the value in the column at the specified zero-based index is `NULL`. False otherwise.
     */
    public boolean isColumnValueNull(int columnIndex) {
        checkValid();
        return cursor.isNull(columnIndex);
    }

    /**
     * Returns true if the value in the column at the specified column name is NULL.
     *
     * @param columnName key of column
     *
     * @return True if the value in the column at the specified column name is NULL. False otherwise.
     */
    public boolean isColumnValueNull(String columnName) {
        return isColumnValueNull(columnIndex(columnName));
    }

    /**
     * Returns the value of the column of a result row at the specified zero-based column index.
     *
     * @param columnIndex zero-based column index for the column; the value at this column is returned.
     * @return the String value in the column at the specified column index, or {@code null} if the value is NULL
     */
    public String getString(int columnIndex) {
        checkValid();
        // NULL is checked first so that SQL NULL comes back as null rather than as whatever the
        // cursor's getter yields for NULL.
        return cursor.isNull(columnIndex) ? null : cursor.getString(columnIndex);
    }

    /**
     * Returns the String value of the column with the specified column name.
     *
     * @param columnName name of the column; the value in this column is returned.
     * @return the String value of the column with the specified column name.
     */
    public String getString(String columnName) {
        return getString(columnIndex(columnName));
    }

    /**
     * Returns the Integer value of the column at the columnIndex
     */
    public Integer getInt(int columnIndex) {
        checkValid();
        // The boxed return type lets null represent SQL NULL, keeping it distinct from a stored 0.
        // The other typed getters follow the same pattern.
        return cursor.isNull(columnIndex) ? null : cursor.getInt(columnIndex);
    }

    /**
     * Returns the Integer value of the column at given columnName
     */
    public Integer getInt(String columnName) {
        return getInt(columnIndex(columnName));
    }

    /**
     * Returns the blob value of the column at the given columnIndex
     */
    public byte[] getBlob(int columnIndex) {
        checkValid();
        return cursor.isNull(columnIndex) ? null : cursor.getBlob(columnIndex);
    }

    /**
     * Returns the blob value of the column at the given columnName
     */
    public byte[] getBlob(String columnName) {
        return getBlob(columnIndex(columnName));
    }

    /**
     * Returns 16 bit integer value of the column at the given columnIndex
     */
    public Short getInt16(int columnIndex) {
        checkValid();
        return cursor.isNull(columnIndex) ? null : cursor.getShort(columnIndex);
    }

    /**
     * Returns 16 bit integer value of the column at given columnName
     */
    public Short getInt16(String columnName) {
        return getInt16(columnIndex(columnName));
    }

    /**
     * Returns 64 bit integer value of the column at the given columnIndex
     */
    public Long getInt64(int columnIndex) {
        checkValid();
        return cursor.isNull(columnIndex) ? null : cursor.getLong(columnIndex);
    }

    /**
     * Returns 64 bit integer value of the column at given columnName
     */
    public Long getInt64(String columnName) {
        return getInt64(columnIndex(columnName));
    }

    /**
     * Returns the Double value of the column at the given columnIndex
     */
    public Double getDouble(int columnIndex) {
        checkValid();
        return cursor.isNull(columnIndex) ? null : cursor.getDouble(columnIndex);
    }

    /**
     * Returns the Double value of the column at the given columnName
     */
    public Double getDouble(String columnName) {
        return getDouble(columnIndex(columnName));
    }

    /**
     * Returns the float value of the column at the given columnIndex
     */
    public Float getFloat(int columnIndex) {
        checkValid();
        return cursor.isNull(columnIndex) ? null : cursor.getFloat(columnIndex);
    }

    /**
     * Returns the float value of the column at the given columnName
     */
    public Float getFloat(String columnName) {
        return getFloat(columnIndex(columnName));
    }

    /**
     * Closes the result set
     */
    @Override
    public void close() {
        // This is idempotent: a second call does nothing. Nulling the cursor makes later accessors
        // fail in checkValid.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    /**
     * Returns the BOOL value of the column at given columnName
     */
    public boolean getBoolean(String columnName) {
        return getBoolean(columnIndex(columnName));
    }

    /**
     * Returns the BOOL value of the column at given columnIndex
     */
    public boolean getBoolean(int columnIndex) {
        // Any nonzero integer counts as true, e.g. 1 or 2 give true and 0 gives false.
        Integer value = getInt(columnIndex);
        return (value != null && value != 0);
    }


    private void checkValid() {
        // This covers both a result set closed through close() and a cursor closed elsewhere.
        if (cursor == null || cursor.isClosed()) {
            throw new FileClosedException("ResultSet is not valid-- Database file is closed.");
        }
    }


    Cursor getCursor() {
        return cursor;
    }

    /**
     * The replaced cursor is not closed here.
     */
    void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    private Cursor cursor;
}
