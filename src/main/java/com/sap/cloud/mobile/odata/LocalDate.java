/*
 * An immutable calendar date with a year from 0 to 9999. of validates it, and parse reads
 * "YYYY-MM-DD" text through read, turning any parser failure into null. Dates convert to and from
 * a single day number through DateNumber, and equality and hashing compare that number.
 * LocalDateTime builds on read and ofDayNumber.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.Assert;
import com.sap.cloud.mobile.odata.core.StringFunction;

/**
 * A calendar date without time zone (Edm.Date).
 */
public class LocalDate extends DataValue {
    private final int year_;
    private final int month_;
    private final int day_;

    private LocalDate(int year, int month, int day) {
        year_ = year;
        month_ = month;
        day_ = day;
    }

    public static LocalDate of(int year, int month, int day) {
        // read only limits the day to 31, so this check against DateNumber.daysInMonth is what
        // rejects a day past the end of its month.
        Assert.isTrue(year >= 0 && year <= 9999 && month >= 1 && month <= 12 && day >= 1 && day <= DateNumber.daysInMonth(year, month), "LocalDate.of");
        return new LocalDate(year, month, day);
    }

    /**
     * "YYYY-MM-DD"; invalid text gives null.
     */
    public static LocalDate parse(String text) {
        try {
            DateTimeParser parser = DateTimeParser.getInstance("LocalDate", text);
            LocalDate date = read(parser);
            parser.assertDone();
            return date;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static LocalDate read(DateTimeParser parser) {
        int year = parser.nextNumber(4, 4, 0, 9999);
        parser.assertNext('-');
        int month = parser.nextNumber(2, 2, 1, 12);
        parser.assertNext('-');
        int day = parser.nextNumber(2, 2, 1, 31);
        return of(year, month, day);
    }

    /**
     * Skips the range checks of of and takes the fields from DateNumber.toFields in year, month,
     * day order.
     */
    static LocalDate ofDayNumber(long dayNumber) {
        int[] f = DateNumber.toFields(dayNumber);
        return new LocalDate(f[0], f[1], f[2]);
    }

    long dayNumber() {
        return DateNumber.fromFields(year_, month_, day_);
    }

    public DataType getDataType() {
        return BasicType.LOCAL_DATE;
    }

    public int getDay() {
        return day_;
    }

    public int getMonth() {
        return month_;
    }

    public int getYear() {
        return year_;
    }

    public boolean equals(Object other) {
        return other instanceof LocalDate && ((LocalDate) other).dayNumber() == dayNumber();
    }

    public int hashCode() {
        return Long.hashCode(dayNumber());
    }

    public String toString() {
        // The year is zero-padded to four digits, so year 5 prints as 0005.
        return StringFunction.padLeft(Integer.toString(year_), 4, "0") + "-" + LocalTime.pad2(month_) + "-" + LocalTime.pad2(day_);
    }
}
