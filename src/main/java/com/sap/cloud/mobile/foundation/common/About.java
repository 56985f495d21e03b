package com.sap.cloud.mobile.foundation.common;

import android.os.Build;

/**
 * The class provides read-only basic attributes of the running instance.
 */
public class About {
    /**
     * Private so the class is never instantiated; all members are static.
     */
    private About() {
    }

    /**
     * The OS version information of the platform on which the instance is running.
     *
     * @return a string of OS version.
     */
    public static String getOsVersion() {
        // On release builds CODENAME is normally "REL", so a typical result looks like "11 REL".
        return Build.VERSION.RELEASE + " " + Build.VERSION.CODENAME;
    }

    /**
     * The device information of the platform on which the instance is running.
     *
     * @return a string of device information.
     */
    public static String getDeviceInfo() {
        return Build.BRAND + " " + Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The SDK version.
     *
     * @return a string of SDK version.
     */
    public static String getSdkVersion() {
        // A hard-coded literal that must be updated by hand with each SDK release.
        return "3.1.3 release";
    }
}
