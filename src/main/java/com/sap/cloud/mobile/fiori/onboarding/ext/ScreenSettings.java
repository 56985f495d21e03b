package com.sap.cloud.mobile.fiori.onboarding.ext;

import android.os.Parcelable;

/**
 * Base of the Parcelable settings of the onboarding screens.
 */
public abstract class ScreenSettings implements Parcelable {

    protected ScreenSettings() {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
