/*
 * Holds a fixed record of the device's connection state: overall, Wi-Fi and cellular flags, plus
 * the carrier name and radio type, all set once by the constructor.
 */
package com.sap.cloud.mobile.foundation.usage;

/**
 * The device's network connection.
 */
class DeviceNetworkInfo {
    final Boolean isConnected;
    final Boolean isWifiConnected;
    final Boolean isCellConnected;
    final String carrierName;
    final String radioType;

    DeviceNetworkInfo(boolean connected, boolean wifi, boolean cell, String carrierName, String radioType) {
        this.isConnected = connected;
        this.isWifiConnected = wifi;
        this.isCellConnected = cell;
        this.carrierName = carrierName;
        this.radioType = radioType;
    }
}
