package com.sap.cloud.mobile.odata;

/**
 * Day numbers of the proleptic Gregorian calendar: day 0 is Wednesday, 29 December 1 BC (three
 * days before 1 January of year 0), so every date from year 0 on has a positive number and
 * (number + 2) % 7 + 1 is its ISO weekday (1 = Monday).
 */
public abstract class DateNumber {
    /**
     * Day number of 1970-01-01.
     */
    static final long UNIX_EPOCH = 719531L;

    public static int daysInMonth(int year, int month) {
        switch (month) {
            case 2:
                return (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)) ? 29 : 28;
            case 4: case 6: case 9: case 11:
                return 30;
            default:
                return 31;
        }
    }

    public static long fromFields(int year, int month, int day) {
        // Days from 1970-01-01 by the civil-calendar algorithm (years start in March).
        long y = month <= 2 ? year - 1 : year;
        long era = Math.floorDiv(y, 400);
        long yearOfEra = y - era * 400;
        long dayOfYear = (153 * (month + (month > 2 ? -3 : 9)) + 2) / 5 + day - 1;
        long dayOfEra = yearOfEra * 365 + yearOfEra / 4 - yearOfEra / 100 + dayOfYear;
        return era * 146097 + dayOfEra - 719468 + UNIX_EPOCH;
    }

    /**
     * The year, month and day of a day number.
     */
    static int[] toFields(long dayNumber) {
        long z = dayNumber - UNIX_EPOCH + 719468;
        long era = Math.floorDiv(z, 146097);
        long dayOfEra = z - era * 146097;
        long yearOfEra = (dayOfEra - dayOfEra / 1460 + dayOfEra / 36524 - dayOfEra / 146096) / 365;
        long dayOfYear = dayOfEra - (365 * yearOfEra + yearOfEra / 4 - yearOfEra / 100);
        long mp = (5 * dayOfYear + 2) / 153;
        int day = (int) (dayOfYear - (153 * mp + 2) / 5 + 1);
        int month = (int) (mp < 10 ? mp + 3 : mp - 9);
        int year = (int) (yearOfEra + era * 400 + (month <= 2 ? 1 : 0));
        return new int[] { year, month, day };
    }
}
