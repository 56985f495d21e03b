/*
 * Holds a title, a detail text and a passcode button text, plus four flags that show or hide the
 * title, the detail text, an image and the passcode button. All of it forms an immutable
 * Parcelable filled once from the nested Builder. writeToParcel writes three strings, then four
 * ints that encode the flags, and the Parcel constructor must read them back in that same
 * sequence. The builder defaults every flag to true, so a screen built with no visibility calls
 * shows everything.
 */
package com.sap.cloud.mobile.fiori.onboarding.ext;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * FingerprintScreenSettings contains settings for the GetFingerprintScreen, some settings can be managed using
 * screen settings:<br/>
 * - Visibility for views<br/>
 * - Text for title, text, buttons
 */
public class FingerprintScreenSettings extends ScreenSettings {

    private String title;
    private String detailText;
    private String passcodeButtonText;
    /**
     * The field names differ from the getter names: textVisible backs isDetailTextVisible and
     * imageVisible backs isFingerprintImageVisible.
     */
    private boolean titleVisible;
    private boolean textVisible;
    private boolean imageVisible;
    private boolean passcodeButtonVisible;

    private FingerprintScreenSettings(Builder builder) {
        title = builder.title;
        detailText = builder.detailText;
        passcodeButtonText = builder.passcodeButtonText;
        titleVisible = builder.titleVisible;
        textVisible = builder.textVisible;
        imageVisible = builder.imageVisible;
        passcodeButtonVisible = builder.passcodeButtonVisible;
    }

    /**
     * Reads in writeToParcel order. Each flag is true only when the stored int is 1.
     */
    protected FingerprintScreenSettings(Parcel in) {
        title = in.readString();
        detailText = in.readString();
        passcodeButtonText = in.readString();
        titleVisible = in.readInt() == 1;
        textVisible = in.readInt() == 1;
        imageVisible = in.readInt() == 1;
        passcodeButtonVisible = in.readInt() == 1;
    }

    public String getTitle() {
        return title;
    }

    public String getDetailText() {
        return detailText;
    }

    public String getPasscodeButtonText() {
        return passcodeButtonText;
    }

    public boolean isTitleVisible() {
        return titleVisible;
    }

    public boolean isDetailTextVisible() {
        return textVisible;
    }

    public boolean isFingerprintImageVisible() {
        return imageVisible;
    }

    public boolean isPasscodeButtonVisible() {
        return passcodeButtonVisible;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order fixes the Parcel layout. Any new field needs a matching read at the same
        // position in the Parcel constructor.
        dest.writeString(title);
        dest.writeString(detailText);
        dest.writeString(passcodeButtonText);
        dest.writeInt(titleVisible ? 1 : 0);
        dest.writeInt(textVisible ? 1 : 0);
        dest.writeInt(imageVisible ? 1 : 0);
        dest.writeInt(passcodeButtonVisible ? 1 : 0);
    }

    /**
     * Android uses this to recreate instances from a Parcel.
     */
    public static final Parcelable.Creator<FingerprintScreenSettings> CREATOR = new Parcelable.Creator<FingerprintScreenSettings>() {
        @Override
        public FingerprintScreenSettings createFromParcel(Parcel in) {
            return new FingerprintScreenSettings(in);
        }

        @Override
        public FingerprintScreenSettings[] newArray(int size) {
            return new FingerprintScreenSettings[size];
        }
    };

    public static class Builder {
        private String title;
        private String detailText;
        private String passcodeButtonText;
        /**
         * All four visibility flags default to true. The three texts stay null unless they are
         * set.
         */
        private boolean titleVisible = true;
        private boolean textVisible = true;
        private boolean imageVisible = true;
        private boolean passcodeButtonVisible = true;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDetailText(String detailText) {
            this.detailText = detailText;
            return this;
        }

        public Builder setPasscodeButtonText(String passcodeButtonText) {
            this.passcodeButtonText = passcodeButtonText;
            return this;
        }

        /**
         * The Boolean is unboxed into a primitive field, so null throws NullPointerException; the
         * other three visibility setters behave the same way.
         */
        public Builder setTitleVisible(Boolean visible) {
            titleVisible = visible;
            return this;
        }

        public Builder setDetailTextVisible(Boolean visible) {
            textVisible = visible;
            return this;
        }

        public Builder setFingerprintImageVisible(Boolean visible) {
            imageVisible = visible;
            return this;
        }

        public Builder setPasscodeButtonVisible(Boolean visible) {
            passcodeButtonVisible = visible;
            return this;
        }

        /**
         * Each call returns a new instance that copies the builder's current values.
         */
        public FingerprintScreenSettings build() {
            return new FingerprintScreenSettings(this);
        }
    }
}
