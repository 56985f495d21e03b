/*
 * Holds a title, a detail text, and the text and visibility of a skip button and an enable button,
 * as an immutable Parcelable. Values are set on the nested Builder, then build() copies them once
 * through a private constructor; afterwards only getters expose them. writeToParcel and the Parcel
 * constructor must handle the six fields in the same order: four strings, then two booleans stored
 * as ints. The Parcel carries no field names, so any difference in order or type would shift every
 * later value.
 */
package com.sap.cloud.mobile.fiori.onboarding.ext;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * EnableFingerprintScreenSettings contains settings for the EnableFingerprintScreen, some settings can
 * be managed using screen settings:<br/>
 * - Visibility for views<br/>
 * - Text for title, text, buttons
 */
public class EnableFingerprintScreenSettings extends ScreenSettings {

    private String title;
    private String detailText;
    private String skipButtonText;
    private String enableButtonText;
    private boolean skipButtonVisible;
    private boolean enableButtonVisible;

    /**
     * Copies each builder value into this instance, so later changes to the builder do not affect
     * it.
     */
    private EnableFingerprintScreenSettings(Builder builder) {
        title = builder.title;
        detailText = builder.detailText;
        skipButtonText = builder.skipButtonText;
        enableButtonText = builder.enableButtonText;
        skipButtonVisible = builder.skipButtonVisible;
        enableButtonVisible = builder.enableButtonVisible;
    }

    /**
     * Reads the fields back in exactly the order writeToParcel writes them. A visibility flag is
     * true only when the stored int is 1; any other value reads as false.
     */
    protected EnableFingerprintScreenSettings(Parcel in) {
        title = in.readString();
        detailText = in.readString();
        skipButtonText = in.readString();
        enableButtonText = in.readString();
        skipButtonVisible = in.readInt() == 1;
        enableButtonVisible = in.readInt() == 1;
    }

    public String getTitle() {
        return title;
    }

    public String getDetailText() {
        return detailText;
    }

    public String getSkipButtonText() {
        return skipButtonText;
    }

    public String getEnableButtonText() {
        return enableButtonText;
    }

    public boolean isSkipButtonVisible() {
        return skipButtonVisible;
    }

    public boolean isEnableButtonVisible() {
        return enableButtonVisible;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes defines the Parcel layout. A new field must be written here
        // and read at the same position in the Parcel constructor.
        dest.writeString(title);
        dest.writeString(detailText);
        dest.writeString(skipButtonText);
        dest.writeString(enableButtonText);
        dest.writeInt(skipButtonVisible ? 1 : 0);
        dest.writeInt(enableButtonVisible ? 1 : 0);
    }

    /**
     * Android uses this to recreate instances from a Parcel; it delegates to the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<EnableFingerprintScreenSettings> CREATOR = new Parcelable.Creator<EnableFingerprintScreenSettings>() {
        @Override
        public EnableFingerprintScreenSettings createFromParcel(Parcel in) {
            return new EnableFingerprintScreenSettings(in);
        }

        @Override
        public EnableFingerprintScreenSettings[] newArray(int size) {
            return new EnableFingerprintScreenSettings[size];
        }
    };

    public static class Builder {
        private String title;
        private String detailText;
        private String skipButtonText;
        private String enableButtonText;
        /**
         * By default the skip button is hidden and the enable button is shown. The text fields
         * stay null unless they are set.
         */
        private boolean skipButtonVisible = false;
        private boolean enableButtonVisible = true;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDetailText(String detailText) {
            this.detailText = detailText;
            return this;
        }

        public Builder setSkipButtonText(String skipButtonText) {
            this.skipButtonText = skipButtonText;
            return this;
        }

        public Builder setEnableButtonText(String enableButtonText) {
            this.enableButtonText = enableButtonText;
            return this;
        }

        /**
         * The Boolean argument is unboxed into a primitive field, so passing null throws
         * NullPointerException; setEnableButtonVisible behaves the same way.
         */
        public Builder setSkipButtonVisible(Boolean skipButtonVisible) {
            this.skipButtonVisible = skipButtonVisible;
            return this;
        }

        public Builder setEnableButtonVisible(Boolean enableButtonVisible) {
            this.enableButtonVisible = enableButtonVisible;
            return this;
        }

        /**
         * Each call creates a new settings object from the builder's current values, so one
         * builder can produce several independent instances.
         */
        public EnableFingerprintScreenSettings build() {
            return new EnableFingerprintScreenSettings(this);
        }
    }
}
