// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

import android.util.Base64;

/**
 * A primitive value in the store's form: a String (string, GUID, decimal and integer digits,
 * binary as base 64, date-times in ISO 8601, times as durations), a Boolean, an Integer, a Long, a
 * Double, or null.
 */
public final class Value {
    final Object data;

    Value(Object data) {
        this.data = data;
    }

    public static Value nullValue(ArenaAllocator a) { return new Value(null); }
    public static Value stringValue(ArenaAllocator a, String v) { return new Value(v); }
    public static Value binaryValue(ArenaAllocator a, byte[] v) { return new Value(Base64.encodeToString(v, Base64.NO_WRAP)); }
    public static Value boolValue(ArenaAllocator a, boolean v) { return new Value(v); }
    public static Value guidValue(ArenaAllocator a, String v) { return new Value(v); }
    public static Value int8Value(ArenaAllocator a, byte v) { return new Value((int) v); }
    public static Value int16Value(ArenaAllocator a, short v) { return new Value((int) v); }
    public static Value int32Value(ArenaAllocator a, int v) { return new Value(v); }
    public static Value int64Value(ArenaAllocator a, long v) { return new Value(v); }
    public static Value byteValue(ArenaAllocator a, int v) { return new Value(v); }
    public static Value floatValue(ArenaAllocator a, float v) { return new Value((double) v); }
    public static Value doubleValue(ArenaAllocator a, double v) { return new Value(v); }

    public boolean isNull() { return data == null; }
    public String getString() { return (String) data; }
    public byte[] getBinary() { return Base64.decode((String) data, Base64.DEFAULT); }
    public boolean getBoolean() { return (Boolean) data; }
    public int getByte() { return ((Number) data).intValue(); }
    public byte getInt8() { return ((Number) data).byteValue(); }
    public short getInt16() { return ((Number) data).shortValue(); }
    public int getInt32() { return ((Number) data).intValue(); }
    public long getInt64() { return ((Number) data).longValue(); }
    public float getFloat() { return ((Number) data).floatValue(); }
    public double getDouble() { return ((Number) data).doubleValue(); }
    public String getGuid() { return (String) data; }
}
