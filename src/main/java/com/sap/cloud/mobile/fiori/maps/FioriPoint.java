/*
 * Holds a latitude and longitude as an immutable value with equality, hashing and a text form.
 */
package com.sap.cloud.mobile.fiori.maps;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * A geographic position in degrees, independent of any map provider.
 */
public class FioriPoint {
    private final double mLatitude;
    private final double mLongitude;

    public FioriPoint(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FioriPoint)) {
            return false;
        }
        FioriPoint other = (FioriPoint) o;
        // Double.compare makes NaN equal NaN and tells 0.0 from -0.0, which matches the Double
        // hashes that Objects.hash uses.
        return Double.compare(mLatitude, other.mLatitude) == 0 && Double.compare(mLongitude, other.mLongitude) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mLatitude, mLongitude);
    }

    @NonNull
    @Override
    public String toString() {
        // For latitude 48.1 and longitude 11.5 this gives 48.1, 11.5.
        return mLatitude + ", " + mLongitude;
    }
}
