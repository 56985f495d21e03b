package com.sap.cloud.mobile.fiori.maps.search;

import androidx.annotation.NonNull;

import com.sap.cloud.mobile.fiori.maps.FioriPoint;

/**
 * A place found by an address search: its name, its address text and its position.
 */
public class FioriAddress {
    private final String mName;
    private final String mAddress;
    private final FioriPoint mPoint;

    public FioriAddress(String name, String address, FioriPoint point) {
        mName = name;
        mAddress = address;
        mPoint = point;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public FioriPoint getPoint() {
        return mPoint;
    }

    @NonNull
    @Override
    public String toString() {
        return mName + "\n" + mAddress;
    }
}
