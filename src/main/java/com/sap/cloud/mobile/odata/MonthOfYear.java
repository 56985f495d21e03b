package com.sap.cloud.mobile.odata;

public abstract class MonthOfYear {
    private static final String[] NAMES = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

    /**
     * The English three-letter name of a month (1 = January ... 12 = December).
     */
    public static String getName3(int month) {
        return NAMES[month - 1];
    }
}
