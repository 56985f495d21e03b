/*
 * Holds a push message's title, alert text, notification id and string data map, and flattens them
 * into an Android Parcel; CREATOR rebuilds a message through the Parcel constructor.
 */
package com.sap.cloud.mobile.foundation.remotenotification;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * POJO Class for remote messages
 *
 */

public class PushRemoteMessage implements Parcelable {

    private String title;
    private String alert;
    private String notificationID;
    private HashMap<String, String> data;

    /**
     * Reads title, alert, notificationID, then the map, which must stay the exact order
     * writeToParcel writes them, or values land in the wrong fields.
     */
    protected PushRemoteMessage(Parcel in) {
        // The map must exist before readMap, which adds entries into a given map.
        this.data = new HashMap<>();
        title = in.readString();
        alert = in.readString();
        notificationID = in.readString();
        in.readMap(this.data, HashMap.class.getClassLoader());
    }

    public static final Creator<PushRemoteMessage> CREATOR = new Creator<PushRemoteMessage>() {
        @Override
        public PushRemoteMessage createFromParcel(Parcel in) {
            return new PushRemoteMessage(in);
        }

        @Override
        public PushRemoteMessage[] newArray(int size) {
            return new PushRemoteMessage[size];
        }
    };

    /**
     * Starts with an empty map so getData returns non-null until setData replaces it.
     */
    public PushRemoteMessage() {
        data = new HashMap<>();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getNotificationID() {
        return notificationID;
    }

    public void setNotificationID(String notificationID) {
        this.notificationID = notificationID;
    }

    public HashMap<String, String> getData() {
        return data;
    }

    public void setData(HashMap<String, String> data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(alert);
        dest.writeString(notificationID);
        dest.writeMap(this.data);
    }

    @Override
    public int describeContents() {
        // Zero means no special contents such as file descriptors are written.
        return 0;
    }
}
