package com.sap.cloud.mobile.foundation.usage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieves additional metadata settings about the current device.
 */
class DeviceInfo {

  private static final Logger logger = LoggerFactory.getLogger(DeviceInfo.class);

  private DeviceInfo() {

  }

  /**
   * Determines the orientation and dimensions of the current device.
   *
   * @param context Android application context
   * @return height and width of the device screen in points and the orientation.
   */
  static DeviceScreenInfo getScreenInfo(Context context) {
    // Without a window manager or display, the size stays 0 by 0 and the rotation stays 0, which
    // getOrientation reports as portrait.
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    Point point = new Point();
    int rotation = 0;
    Display display = null;
    if (wm != null) {
      display = wm.getDefaultDisplay();
      if (display != null) {
        // getSize reports pixels of the app-usable area, which can exclude system decorations.
        display.getSize(point);
        rotation = display.getRotation();
      }
    }

    return new DeviceScreenInfo(point.x, point.y, getOrientation(rotation));
  }

  /**
   * Determine the current network configuration supported by this device.
   *
   * @param context Android application context
   * @return {@link DeviceNetworkInfo} structure with characteristics of the current network configuration.
   */
  static DeviceNetworkInfo getNetworkingInfo(Context context) {

    ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no active network the capabilities are null, and the result is reported as fully
    // disconnected.
    NetworkCapabilities capabilities = connManager.getNetworkCapabilities(connManager.getActiveNetwork());
    if (capabilities == null) {
      return new DeviceNetworkInfo(false, false, false, null, null);
    }

    boolean hasCellular = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    boolean hasWifi = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    // Only cellular and Wi-Fi count. A network over any other transport is reported as not
    // connected.
    if (!hasCellular && !hasWifi) {
      return new DeviceNetworkInfo(false, false, false, null, null);
    }
    // get additional details about network connectivity

    String carrierName = null;
    // 0 is the value of NETWORK_TYPE_UNKNOWN, so a missing TelephonyManager maps to unknown.
    int cellNetworkType = 0;
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (telephonyManager != null) {
      // Carrier and cell type are read even when the active network is Wi-Fi only.
      carrierName = telephonyManager.getNetworkOperatorName();
      cellNetworkType = telephonyManager.getNetworkType();
    }
    String cellularDataNetworkType = getCellNetworkType(cellNetworkType);

    return new DeviceNetworkInfo(true, hasWifi, hasCellular, carrierName, cellularDataNetworkType);
  }

  /**
   * Obtain the total RAM and the internal storage sizes of this device.
   *
   * @param context Android application context
   * @return {@link DeviceMemoryInfo} with total and free internal storage and total RAM.
   */
  static DeviceMemoryInfo getMemoryInfo(Context context) {
    long totalRamSizeInBytes = getTotalRam(context);
    DeviceMemoryInfo memoryInfo = getTotalInternalMemorySize(context);
    // RAM comes from a different service and is filled in after the storage-only constructor.
    memoryInfo.ramTotalBytes = totalRamSizeInBytes;
    return memoryInfo;
  }

  /**
   * Determine the current physical location of the device if consent is given.
   * The result is reported through {@link UsageActivityLifeCycle#locationEvent}, either directly or
   * once a single location update arrives.
   *
   * @param context Android application context
   * @see UsageActivityLifeCycle#locationEvent
   */
  static void getLocation(Context context) {

    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

    // Only coarse location permission is checked, and NETWORK_PROVIDER is used throughout.
    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager
        .PERMISSION_GRANTED) {
      // Every branch reports exactly once, except the single-update branch, which reports only if
      // an update is delivered.
      UsageActivityLifeCycle.locationEvent(getDeviceLocationInfo(context, false, null));
    } else if (locationManager != null) {
      Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      if (location != null) {
        UsageActivityLifeCycle.locationEvent(getDeviceLocationInfo(context, true, location));
      } else if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
          isAirplaneModeEnabled(context)) {
        UsageActivityLifeCycle.locationEvent(getDeviceLocationInfo(context, false, null));
      } else {
        // A null Looper delivers the callback on the calling thread's Looper, so that thread must
        // have one. The listener holds context until an update arrives, and there is no timeout.
        locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new LocationListener() {
          @Override
          public void onLocationChanged(Location location) {
            UsageActivityLifeCycle.locationEvent(getDeviceLocationInfo(context, true, location));
          }

          @Override
          public void onStatusChanged(String provider, int status, Bundle extras) {
            // Do nothing
          }

          @Override
          public void onProviderEnabled(String provider) {
            // Do nothing
          }

          @Override
          public void onProviderDisabled(String provider) {
            // Do nothing
          }
        }, null);

      }
    }
  }

  /**
   * Performs a reverse lookup to determine the City, Country for latitude and longitude.
   *
   * @param context    Android application context
   * @param permission whether location access is permitted
   * @param location   Android device location.
   */
  private static DeviceLocationInfo getDeviceLocationInfo(Context context, boolean permission, Location location) {

    if (!permission) {
      return new DeviceLocationInfo();
    } else if (location == null) {
      // Permission without a location yields 0.0, 0.0 coordinates with no place names.
      return new DeviceLocationInfo(true, 0.0, 0.0, null, null, null);
    }

    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
    List<Address> addresses;

    try {
      // Geocoder does a blocking lookup and asks for only the first match. On failure or no match,
      // the coordinates are still reported without city or country.
      addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
    } catch (IOException e) {
      logger.error("Failed to get city from coordinates", e);
      return new DeviceLocationInfo(true, location.getLatitude(), location.getLongitude(), null, null, null);
    }

    if (addresses != null && !addresses.isEmpty()) {
      return new DeviceLocationInfo(
          true,
          location.getLatitude(),
          location.getLongitude(),
          addresses.get(0).getLocality(), addresses.get(0).getCountryName(), addresses.get(0).getCountryCode());
    } else {
      return new DeviceLocationInfo(true, location.getLatitude(), location.getLongitude(), null, null, null);
    }
  }

  /**
   * Get the total available RAM available on device in bytes.
   *
   * @param context Android application context
   * @return Long value of total available memory in device.
   */
  private static long getTotalRam(Context context) {
    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
    if (manager != null) {
      manager.getMemoryInfo(info);
    }
    // Without an ActivityManager, totalMem keeps its initial 0.
    return info.totalMem;
  }

  /**
   * Get total and free space in Internal memory.
   *
   * @param context Android application context
   * @return {@link DeviceMemoryInfo} of internal memory on the device.
   */
  private static DeviceMemoryInfo getTotalInternalMemorySize(Context context) {
    // StatFs on the app files directory measures the internal data partition. getFreeBytes counts
    // all free blocks, including ones not available to apps.
    StatFs stat = new StatFs(context.getFilesDir().getAbsolutePath());
    long totalSize = stat.getTotalBytes();
    long availableSize = stat.getFreeBytes();
    return new DeviceMemoryInfo(totalSize, availableSize);
  }

  private static boolean isAirplaneModeEnabled(Context context) {
    // A missing setting defaults to 0, which is read as airplane mode off.
    return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
  }

  /**
   * Converts the result of {@link TelephonyManager#getNetworkType()} to a friendly string.
   *
   * @param type the return result of {@link TelephonyManager#getNetworkType()}
   * @return typed result text string
   */
  @SuppressLint("InlinedApi")
  private static String getCellNetworkType(int type) {
    // These constants are compile-time ints inlined at build time, hence the lint suppression. Any
    // type not listed here, including newer ones, maps to unknown.
    switch (type) {
      case TelephonyManager.NETWORK_TYPE_1xRTT:
        return "NETWORK_TYPE_1xRTT";
      case TelephonyManager.NETWORK_TYPE_CDMA:
        return "NETWORK_TYPE_CDMA";
      case TelephonyManager.NETWORK_TYPE_EDGE:
        return "NETWORK_TYPE_EDGE";
      case TelephonyManager.NETWORK_TYPE_EHRPD:
        return "NETWORK_TYPE_EHRPD";
      case TelephonyManager.NETWORK_TYPE_EVDO_0:
        return "NETWORK_TYPE_EVDO_0";
      case TelephonyManager.NETWORK_TYPE_EVDO_A:
        return "NETWORK_TYPE_EVDO_A";
      case TelephonyManager.NETWORK_TYPE_EVDO_B:
        return "NETWORK_TYPE_EVDO_B";
      case TelephonyManager.NETWORK_TYPE_GPRS:
        return "NETWORK_TYPE_GPRS";
      case TelephonyManager.NETWORK_TYPE_GSM:
        return "NETWORK_TYPE_GSM";
      case TelephonyManager.NETWORK_TYPE_HSDPA:
        return "NETWORK_TYPE_HSDPA";
      case TelephonyManager.NETWORK_TYPE_HSPA:
        return "NETWORK_TYPE_HSPA";
      case TelephonyManager.NETWORK_TYPE_HSPAP:
        return "NETWORK_TYPE_HSPAP";
      case TelephonyManager.NETWORK_TYPE_HSUPA:
        return "NETWORK_TYPE_HSUPA";
      case TelephonyManager.NETWORK_TYPE_IDEN:
        return "NETWORK_TYPE_IDEN";
      case TelephonyManager.NETWORK_TYPE_IWLAN:
        return "NETWORK_TYPE_IWLAN";
      case TelephonyManager.NETWORK_TYPE_LTE:
        return "NETWORK_TYPE_LTE";
      case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
        return "NETWORK_TYPE_TD_SCDMA";
      case TelephonyManager.NETWORK_TYPE_UMTS:
        return "NETWORK_TYPE_UMTS";

      // Unknown

      case TelephonyManager.NETWORK_TYPE_UNKNOWN:
      default:
        return "NETWORK_TYPE_UNKNOWN";
    }
  }

  /**
   * Converts an orientation to a String.
   *
   * @param orientation Orientation value to be converted to a String
   * @return the readable orientation String value
   */
  private static String getOrientation(int orientation) {
    // Display rotations are counter-clockwise from the device's natural orientation;
    // both 0 and 180 degrees are reported as portrait.
    switch (orientation) {
      case Surface.ROTATION_0:
        return "portrait";
      case Surface.ROTATION_90:
        return "landscapeLeft";
      case Surface.ROTATION_180:
        return "portrait";
      case Surface.ROTATION_270:
        return "landscapeRight";
      default:
        return "unknown";
    }
  }
}
