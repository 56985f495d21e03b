/*
 * Holds an hour count, a minute count and the format pattern that turns them into display text,
 * and carries all three through both Parcelable and Java serialization. toString passes the hour
 * as the first format argument and the minute as the second, in the default locale.
 */
package com.sap.cloud.mobile.fiori.formcell;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Locale;

/**
 * Hours and minutes of a duration, shown through a format that takes the hour and the minute.
 */
public class Duration implements Serializable, Parcelable {

    /**
     * The format of a duration made without one (the same text as the string resource
     * duration_picker_form_cell_duration_text_format).
     */
    static final String DEFAULT_DURATION_TEXT_FORMAT = "%1$d Hrs %2$d Min";

    private int mHour;
    private int mMinute;
    private String mDurationTextFormat;

    public Duration(int hour, int minute) {
        this(hour, minute, DEFAULT_DURATION_TEXT_FORMAT);
    }

    public Duration(int hour, int minute, String durationTextFormat) {
        mHour = hour;
        mMinute = minute;
        mDurationTextFormat = durationTextFormat;
    }

    protected Duration(Parcel in) {
        // The reads follow the order writeToParcel writes: hour, minute, then format. Changing one
        // order without the other would restore the wrong values into the fields.
        this(in.readInt(), in.readInt(), in.readString());
    }

    public int getHour() {
        return mHour;
    }

    public void setHour(int hour) {
        mHour = hour;
    }

    public int getMinute() {
        return mMinute;
    }

    /**
     * No range check is made, so a minute of 90 is kept and shown as 90 rather than carried into
     * the hour.
     */
    public void setMinute(int minute) {
        mMinute = minute;
    }

    public String getDurationTextFormat() {
        return mDurationTextFormat;
    }

    public void setDurationTextFormat(String durationTextFormat) {
        mDurationTextFormat = durationTextFormat;
    }

    @Override
    public String toString() {
        // With the default format, hour 2 and minute 5 give "2 Hrs 5 Min". A null format makes
        // String.format throw a NullPointerException.
        return String.format(Locale.getDefault(), mDurationTextFormat, mHour, mMinute);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mHour);
        dest.writeInt(mMinute);
        dest.writeString(mDurationTextFormat);
    }

    public static final Creator<Duration> CREATOR = new Creator<Duration>() {
        @Override
        public Duration createFromParcel(Parcel in) {
            return new Duration(in);
        }

        @Override
        public Duration[] newArray(int size) {
            return new Duration[size];
        }
    };
}
