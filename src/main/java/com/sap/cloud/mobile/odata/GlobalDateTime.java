package com.sap.cloud.mobile.odata;

/**
 * A date and time with an offset from UTC in minutes (Edm.DateTimeOffset).
 */
public class GlobalDateTime extends DataValue {
    private final LocalDateTime local_;
    private final int offset_;

    private GlobalDateTime(LocalDateTime local, int offset) {
        local_ = local;
        offset_ = offset;
    }

    public static GlobalDateTime now() {
        return ofEpochMillis(System.currentTimeMillis(), 0);
    }

    /**
     * A UTC date and time.
     */
    public static GlobalDateTime of(int year, int month, int day, int hour, int minute, int second) {
        return new GlobalDateTime(LocalDateTime.of(year, month, day, hour, minute, second), 0);
    }

    /**
     * The instant at the given milliseconds since 1970-01-01T00:00Z, shown at the offset.
     */
    public static GlobalDateTime ofEpochMillis(long millis, int offsetMinutes) {
        return new GlobalDateTime(LocalDateTime.ofEpochMillis(millis + offsetMinutes * 60000L), offsetMinutes);
    }

    /**
     * The value as a GlobalDateTime; null or another type throws CastException.
     */
    public static GlobalDateTime castRequired(DataValue value) {
        if (!(value instanceof GlobalDateTime)) {
            throw com.sap.cloud.mobile.odata.core.CastException.cannotCast(value, "GlobalDateTime");
        }
        return (GlobalDateTime) value;
    }

    /**
     * "YYYY-MM-DDTHH:MM[:SS[.f]]" followed by "Z" or "+HH:MM"/"-HH:MM"; invalid text gives null.
     */
    public static GlobalDateTime parse(String text) {
        try {
            DateTimeParser parser = DateTimeParser.getInstance("GlobalDateTime", text);
            LocalDateTime local = LocalDateTime.read(parser);
            int offset = 0;
            if (!parser.lookingAt('Z')) {
                int sign = parser.lookingAt('+') ? 1 : 0;
                if (sign == 0) {
                    parser.assertNext('-');
                    sign = -1;
                }
                int hours = parser.nextNumber(2, 2, 0, 14);
                parser.assertNext(':');
                offset = sign * (hours * 60 + parser.nextNumber(2, 2, 0, 59));
            }
            parser.assertDone();
            return new GlobalDateTime(local, offset);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The same date and time fields at another offset (a different instant unless the offset is
     * unchanged).
     */
    public GlobalDateTime zone(int offsetMinutes) {
        return new GlobalDateTime(local_, offsetMinutes);
    }

    /**
     * The same instant in UTC.
     */
    public GlobalDateTime normalize() {
        return ofEpochMillis(toEpochMillis(), 0).withNanos(local_.getNano());
    }

    private GlobalDateTime withNanos(int nanos) {
        LocalTime t = local_.getTime();
        return new GlobalDateTime(LocalDateTime.of(local_.getDate(), LocalTime.of(t.getHour(), t.getMinute(), t.getSecond(), nanos)), offset_);
    }

    public long toEpochMillis() {
        return local_.toEpochMillis() - offset_ * 60000L;
    }

    public DataType getDataType() {
        return BasicType.GLOBAL_DATE_TIME;
    }

    public int getYear() {
        return local_.getYear();
    }

    public int getMonth() {
        return local_.getMonth();
    }

    public int getDay() {
        return local_.getDay();
    }

    public int getHour() {
        return local_.getHour();
    }

    public int getMinute() {
        return local_.getMinute();
    }

    public int getSecond() {
        return local_.getSecond();
    }

    public int getNano() {
        return local_.getNano();
    }

    /**
     * Offset from UTC in minutes.
     */
    public int getOffset() {
        return offset_;
    }

    /**
     * Equal when both denote the same instant.
     */
    public boolean equals(Object other) {
        return other instanceof GlobalDateTime && ((GlobalDateTime) other).toEpochMillis() == toEpochMillis() && ((GlobalDateTime) other).getNano() == getNano();
    }

    public int hashCode() {
        return Long.hashCode(toEpochMillis());
    }

    /**
     * ISO 8601, e.g. "2024-02-29T13:05:00Z" or "2024-02-29T13:05:00+05:30".
     */
    public String toString() {
        if (offset_ == 0) {
            return local_ + "Z";
        }
        int minutes = Math.abs(offset_);
        return local_ + (offset_ < 0 ? "-" : "+") + LocalTime.pad2(minutes / 60) + ":" + LocalTime.pad2(minutes % 60);
    }
}
