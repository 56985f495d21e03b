package com.sap.cloud.mobile.odata;

public abstract class DayOfWeek {
    private static final String[] NAMES = { "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun" };

    /**
     * The English three-letter name of an ISO weekday (1 = Monday ... 7 = Sunday).
     */
    public static String getName3(int day) {
        return NAMES[day - 1];
    }
}
