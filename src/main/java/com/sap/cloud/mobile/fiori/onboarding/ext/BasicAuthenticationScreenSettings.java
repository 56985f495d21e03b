package com.sap.cloud.mobile.fiori.onboarding.ext;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class specifying customizable settings for basic authentication displayed as part of the onboarding flow.
 */
public class BasicAuthenticationScreenSettings extends ScreenSettings {

    /**
     * Builder for the BasicAuthenticationScreenSettings.
     */
    public static class Builder {
        private String title;
        private String instruction;
        private String okButtonText;

        /**
         * Sets the title (header) for the authentication screen, displayed above the instructions.
         * Overrides the title set in the screen's xml layout file.
         *
         * @param title title to display.
         * @return This Builder instance.
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Sets the instructions for the authentication screen, instructions are displayed below the title (header).
         * Overrides the instruction set in the screen's xml layout file.
         *
         * @param instruction instructions to display.
         * @return This Builder instance.
         */
        public Builder setInstruction(String instruction) {
            this.instruction = instruction;
            return this;
        }

        /**
         * Sets the string label for the continue button, displayed below the authentication inputs.
         * Overrides the instruction set in the screen's xml layout file.
         *
         * @param okButtonText continue button label
         * @return This Builder instance.
         */
        public Builder setOkButtonText(String okButtonText) {
            this.okButtonText = okButtonText;
            return this;
        }

        /**
         * Returns the basic authentication screen settings based on the values set for this builder.
         *
         * @return BasicAuthenticationScreen Settings based on the data provided to the builder.
         */
        public BasicAuthenticationScreenSettings build() {
            return new BasicAuthenticationScreenSettings(this);
        }
    }

    /**
     * Android requires this public static CREATOR to rebuild the settings from a Parcel.
     */
    public static final Parcelable.Creator<BasicAuthenticationScreenSettings> CREATOR =
            new Parcelable.Creator<BasicAuthenticationScreenSettings>() {
                @Override
                public BasicAuthenticationScreenSettings createFromParcel(Parcel in) {
                    return new BasicAuthenticationScreenSettings(in);
                }

                @Override
                public BasicAuthenticationScreenSettings[] newArray(int size) {
                    return new BasicAuthenticationScreenSettings[size];
                }
            };

    private String title;
    private String instruction;
    private String okButtonText;

    /**
     * The read order must match writeToParcel. Any of the three strings may be null, because
     * writeString accepts null and readString returns it as null.
     */
    protected BasicAuthenticationScreenSettings(Parcel in) {
        title = in.readString();
        instruction = in.readString();
        okButtonText = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(instruction);
        dest.writeString(okButtonText);
    }

    /**
     * Values are copied when build() runs. Later builder calls do not affect this instance.
     */
    private BasicAuthenticationScreenSettings(Builder builder) {
        title = builder.title;
        instruction = builder.instruction;
        okButtonText = builder.okButtonText;
    }

    /**
     * Null when setTitle was never called on the builder.
     */
    public String getTitle() {
        return title;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getOkButtonText() {
        return okButtonText;
    }
}
