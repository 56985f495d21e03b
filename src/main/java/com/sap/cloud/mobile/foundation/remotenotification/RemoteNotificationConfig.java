package com.sap.cloud.mobile.foundation.remotenotification;

/**
 * RemoteNotificationsConfig contains the keys for notification.
 */

public class RemoteNotificationConfig {

    // key of the current notification id.
    public static final String CURRENT_NOTIFICATION_ID = "CURRENT_NOTIFICATION_ID";

    public static final String PUSH_NOTIFICATION = "pushNotification";
}
