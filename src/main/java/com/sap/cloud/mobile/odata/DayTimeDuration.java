/*
 * Represents a signed day-time duration as a single count of nanoseconds. The factories and parse
 * turn fields or ISO 8601 text into that count. The getters and toString split its absolute value
 * back into days, hours, minutes, seconds and nanoseconds, and isNegative carries the sign.
 */
package com.sap.cloud.mobile.odata;

import java.math.BigDecimal;

/**
 * A duration in days, hours, minutes and seconds (Edm.Duration; the Edm.Time of OData 2.0).
 */
public class DayTimeDuration extends DataValue {
    private final long totalNanos_;

    private DayTimeDuration(long totalNanos) {
        totalNanos_ = totalNanos;
    }

    public static DayTimeDuration of(int days, int hours, int minutes, int seconds, int nanos) {
        // Widens to long at the first multiplication so the total cannot overflow int. For
        // example, 1 day, 2 h, 0 min, 3 s and 5 ns gives ((26*60+0)*60+3)*1e9+5 = 93603000000005.
        return new DayTimeDuration((((days * 24L + hours) * 60L + minutes) * 60L + seconds) * 1000000000L + nanos);
    }

    /**
     * With a sign: a negative sign gives a negative duration.
     */
    public static DayTimeDuration of(int sign, int days, int hours, int minutes, int seconds, int nanos) {
        DayTimeDuration duration = of(days, hours, minutes, seconds, nanos);
        return sign < 0 ? new DayTimeDuration(-duration.totalNanos_) : duration;
    }

    /**
     * "[-]P[nD][T[nH][nM][n[.f]S]]", e.g. "PT12H30M" or "P1DT2.5S"; invalid text gives null.
     */
    public static DayTimeDuration parse(String text) {
        // The regex alone accepts "P", "-P", "PT" and "P1DT". The endsWith checks reject these
        // forms, which have no number after their last designator.
        if (text == null || !text.matches("-?P(\\d+D)?(T(\\d+H)?(\\d+M)?(\\d+(\\.\\d+)?S)?)?") || text.endsWith("P") || text.endsWith("T")) {
            return null;
        }
        boolean negative = text.startsWith("-");
        BigDecimal total = BigDecimal.ZERO;
        boolean inTime = false;
        // Skips "P" or "-P". After that, each letter ends a number that began after the previous
        // letter or after "T".
        int start = negative ? 2 : 1;
        for (int i = start; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == 'T') {
                inTime = true;
                start = i + 1;
            } else if (Character.isLetter(c)) {
                BigDecimal number = new BigDecimal(text.substring(start, i));
                // Example: "P1DT2.5S" adds 1*86400 and 2.5*1, which gives 86402.5 seconds.
                long unit = c == 'D' ? 86400L : c == 'H' ? 3600L : (c == 'M' && inTime) ? 60L : 1L;
                total = total.add(number.multiply(BigDecimal.valueOf(unit)));
                start = i + 1;
            }
        }
        // Scales seconds to nanoseconds. Here 86402.5 becomes 86402500000000, and longValue drops
        // any digits beyond the ninth decimal place.
        long nanos = total.movePointRight(9).longValue();
        return new DayTimeDuration(negative ? -nanos : nanos);
    }

    public DataType getDataType() {
        return BasicType.DAY_TIME_DURATION;
    }

    private long part(long unitNanos, long modulus) {
        // Works on the absolute value, so hours stay in 0..23 and minutes and seconds stay in
        // 0..59 whatever the sign.
        return Math.abs(totalNanos_) / unitNanos % modulus;
    }

    public int getDays() {
        // Days take no modulus, so they hold the whole remaining count of days.
        return (int) (Math.abs(totalNanos_) / 86400000000000L);
    }

    public int getHours() {
        return (int) part(3600000000000L, 24);
    }

    public int getMinutes() {
        return (int) part(60000000000L, 60);
    }

    public int getSeconds() {
        return (int) part(1000000000L, 60);
    }

    public int getNanos() {
        return (int) (Math.abs(totalNanos_) % 1000000000L);
    }

    public boolean isNegative() {
        return totalNanos_ < 0;
    }

    public boolean equals(Object other) {
        return other instanceof DayTimeDuration && ((DayTimeDuration) other).totalNanos_ == totalNanos_;
    }

    public int hashCode() {
        return Long.hashCode(totalNanos_);
    }

    /**
     * The shortest ISO 8601 form, e.g. "PT12H30M", "P1D", "PT0S".
     */
    public String toString() {
        // For -90061 seconds this yields "-P1DT1H1M1S". For zero, the days-equal-zero test forces
        // "T", and the seconds clause then writes "0S", giving "PT0S".
        StringBuilder b = new StringBuilder(isNegative() ? "-P" : "P");
        if (getDays() != 0) {
            b.append(getDays()).append('D');
        }
        if (getHours() != 0 || getMinutes() != 0 || getSeconds() != 0 || getNanos() != 0 || getDays() == 0) {
            b.append('T');
            if (getHours() != 0) {
                b.append(getHours()).append('H');
            }
            if (getMinutes() != 0) {
                b.append(getMinutes()).append('M');
            }
            // Seconds are written when they are nonzero, when they carry a fraction, or when no
            // hour or minute was written, so a "T" is never left bare.
            if (getSeconds() != 0 || getNanos() != 0 || (getHours() == 0 && getMinutes() == 0)) {
                b.append(getSeconds()).append(LocalTime.fraction(getNanos())).append('S');
            }
        }
        return b.toString();
    }
}
