/*
 * Holds a snapshot of the device's location as final fields, deriving whether a location was found
 * from the permission and the coordinates.
 */
package com.sap.cloud.mobile.foundation.usage;

/**
 * The device's location, when the user permits it and one is known.
 */
class DeviceLocationInfo {
    final boolean permissionAccepted;
    final boolean locationFound;
    final Double latitude;
    final Double longitude;
    final String location;
    final String countryName;
    final String countryCode;

    /** Location not permitted. */
    DeviceLocationInfo() {
        this(false, 0.0, 0.0, null, null, null);
    }

    DeviceLocationInfo(boolean permission, double latitude, double longitude, String location, String countryName, String countryCode) {
        this.permissionAccepted = permission;
        // A location counts as found only with permission and nonzero coordinates; 0.0, 0.0 is
        // read as none, so the no-argument constructor gives false for both flags.
        this.locationFound = permission && (latitude != 0.0 || longitude != 0.0);
        this.latitude = latitude;
        this.longitude = longitude;
        this.location = location;
        this.countryName = countryName;
        this.countryCode = countryCode;
    }
}
