/*
 * Pairs a LocalDate and a LocalTime into an immutable date-time. Text is parsed as the date, a
 * 'T', then the time, by running both read methods on one parser. Epoch conversion uses the date's
 * day number offset from DateNumber.UNIX_EPOCH plus the time's nanoseconds of day. Equality,
 * hashing and text combine the two parts.
 */
package com.sap.cloud.mobile.odata;

/**
 * A date and time without time zone (the Edm.DateTime of OData 2.0).
 */
public class LocalDateTime extends DataValue {
    private final LocalDate date_;
    private final LocalTime time_;

    private LocalDateTime(LocalDate date, LocalTime time) {
        date_ = date;
        time_ = time;
    }

    public static LocalDateTime of(int year, int month, int day, int hour, int minute, int second) {
        return new LocalDateTime(LocalDate.of(year, month, day), LocalTime.of(hour, minute, second, 0));
    }

    /**
     * Takes both parts as given, with no null check.
     */
    public static LocalDateTime of(LocalDate date, LocalTime time) {
        return new LocalDateTime(date, time);
    }

    /**
     * The date and time at the given milliseconds since 1970-01-01T00:00.
     */
    public static LocalDateTime ofEpochMillis(long millis) {
        // floorDiv and floorMod keep the time of day non-negative for instants before 1970. For
        // example, -1 ms gives day -1 and 86399999 ms into it, which is 23:59:59.999 on the day
        // before the epoch.
        long day = Math.floorDiv(millis, 86400000L);
        return new LocalDateTime(LocalDate.ofDayNumber(DateNumber.UNIX_EPOCH + day), LocalTime.ofNanoOfDay(Math.floorMod(millis, 86400000L) * 1000000L));
    }

    /**
     * "YYYY-MM-DDTHH:MM[:SS[.f]]"; invalid text gives null.
     */
    public static LocalDateTime parse(String text) {
        try {
            DateTimeParser parser = DateTimeParser.getInstance("LocalDateTime", text);
            LocalDateTime value = read(parser);
            parser.assertDone();
            return value;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static LocalDateTime read(DateTimeParser parser) {
        LocalDate date = LocalDate.read(parser);
        parser.assertNext('T');
        // read stops right after the time, so parse's assertDone is what rejects trailing text.
        return new LocalDateTime(date, LocalTime.read(parser));
    }

    public long toEpochMillis() {
        // The integer division drops nanoseconds below a millisecond, so a round trip through
        // ofEpochMillis loses them.
        return (date_.dayNumber() - DateNumber.UNIX_EPOCH) * 86400000L + time_.nanoOfDay() / 1000000L;
    }

    public DataType getDataType() {
        return BasicType.LOCAL_DATE_TIME;
    }

    public LocalDate getDate() {
        return date_;
    }

    public LocalTime getTime() {
        return time_;
    }

    public int getYear() {
        return date_.getYear();
    }

    public int getMonth() {
        return date_.getMonth();
    }

    public int getDay() {
        return date_.getDay();
    }

    public int getHour() {
        return time_.getHour();
    }

    public int getMinute() {
        return time_.getMinute();
    }

    public int getSecond() {
        return time_.getSecond();
    }

    public int getNano() {
        return time_.getNano();
    }

    public boolean equals(Object other) {
        return other instanceof LocalDateTime && ((LocalDateTime) other).date_.equals(date_) && ((LocalDateTime) other).time_.equals(time_);
    }

    public int hashCode() {
        return date_.hashCode() * 31 + time_.hashCode();
    }

    public String toString() {
        return date_ + "T" + time_;
    }
}
