/*
 * An immutable time of day with nanosecond precision. of validates it, and parse reads
 * "HH:MM[:SS[.fraction]]" through read, turning any parser failure into null. nanoOfDay and
 * ofNanoOfDay convert to and from one nanosecond count, which equality and hashing use and
 * LocalDateTime relies on for epoch conversion. pad2 and fraction build the text and are shared
 * with LocalDate.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.Assert;

/**
 * A time of day without time zone (Edm.TimeOfDay).
 */
public class LocalTime extends DataValue {
    private final int hour_;
    private final int minute_;
    private final int second_;
    private final int nano_;

    private LocalTime(int hour, int minute, int second, int nano) {
        hour_ = hour;
        minute_ = minute;
        second_ = second;
        nano_ = nano;
    }

    public static LocalTime of(int hour, int minute, int second, int nano) {
        Assert.isTrue(hour >= 0 && hour <= 23 && minute >= 0 && minute <= 59 && second >= 0 && second <= 59 && nano >= 0 && nano <= 999999999, "LocalTime.of");
        return new LocalTime(hour, minute, second, nano);
    }

    /**
     * "HH:MM[:SS[.fffffffff]]"; invalid text gives null.
     */
    public static LocalTime parse(String text) {
        try {
            DateTimeParser parser = DateTimeParser.getInstance("LocalTime", text);
            LocalTime time = read(parser);
            parser.assertDone();
            return time;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static LocalTime read(DateTimeParser parser) {
        int hour = parser.nextNumber(2, 2, 0, 23);
        parser.assertNext(':');
        int minute = parser.nextNumber(2, 2, 0, 59);
        int second = 0;
        int nano = 0;
        // Seconds and fraction are optional, so "10:30" gives 10:30:00 with a nano of 0.
        if (parser.lookingAt(':')) {
            second = parser.nextNumber(2, 2, 0, 59);
            nano = parser.nextNanos();
        }
        return of(hour, minute, second, nano);
    }

    /**
     * There is no range check, so callers must pass 0 to 86399999999999 nanoseconds, as
     * LocalDateTime's floorMod does. For example, 3723000000005 gives 01:02:03 plus 5 ns.
     */
    static LocalTime ofNanoOfDay(long nanos) {
        long seconds = nanos / 1000000000L;
        return new LocalTime((int) (seconds / 3600), (int) (seconds / 60 % 60), (int) (seconds % 60), (int) (nanos % 1000000000L));
    }

    long nanoOfDay() {
        return (hour_ * 3600L + minute_ * 60L + second_) * 1000000000L + nano_;
    }

    public DataType getDataType() {
        return BasicType.LOCAL_TIME;
    }

    public int getHour() {
        return hour_;
    }

    public int getMinute() {
        return minute_;
    }

    public int getNano() {
        return nano_;
    }

    public int getSecond() {
        return second_;
    }

    public boolean equals(Object other) {
        return other instanceof LocalTime && ((LocalTime) other).nanoOfDay() == nanoOfDay();
    }

    public int hashCode() {
        return Long.hashCode(nanoOfDay());
    }

    /**
     * "HH:MM:SS", with a fraction only when there is one (trailing zeros dropped).
     */
    public String toString() {
        return pad2(hour_) + ":" + pad2(minute_) + ":" + pad2(second_) + fraction(nano_);
    }

    static String pad2(int value) {
        return value < 10 ? "0" + value : Integer.toString(value);
    }

    static String fraction(int nanos) {
        if (nanos == 0) {
            return "";
        }
        // Adding 10^9 and dropping the leading 1 gives a zero-padded nine-digit fraction. For
        // example, 5000000 ns becomes "005000000", which the loop trims to ".005".
        String digits = Integer.toString(1000000000 + nanos).substring(1);
        int end = digits.length();
        // The loop ends because nanos is non-zero here, so at least one digit is not '0'.
        while (digits.charAt(end - 1) == '0') {
            end--;
        }
        return "." + digits.substring(0, end);
    }
}
