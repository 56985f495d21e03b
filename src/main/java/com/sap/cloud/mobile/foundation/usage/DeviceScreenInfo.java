package com.sap.cloud.mobile.foundation.usage;

/**
 * The screen's size in pixels and its orientation.
 */
class DeviceScreenInfo {
    final Integer x;
    final Integer y;
    final String orientation;

    DeviceScreenInfo(int x, int y, String orientation) {
        this.x = x;
        this.y = y;
        this.orientation = orientation;
    }
}
