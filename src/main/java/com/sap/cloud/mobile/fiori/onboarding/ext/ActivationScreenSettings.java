package com.sap.cloud.mobile.fiori.onboarding.ext;

import android.os.Parcel;
import android.os.Parcelable;

import com.sap.cloud.mobile.onboarding.R;

/**
 * Class specifying customizable settings for the activation screen displayed within the onboarding flow.
 */
public class ActivationScreenSettings extends ScreenSettings {

    /**
     * ActivationScreenType defines the type of activation screen.
     */
    public enum ActivationScreenType {
        /**
         * The enum is parceled by name(), so renaming a constant breaks reading existing parcels.
         * Reordering constants does not.
         */
        CHOOSE_ACTIVATION_METHOD,
        ACTIVATION_METHOD_DISCOVERY,
    }

    /**
     * Builder for the ActivationScreenSettings.
     */
    public static class Builder {
        private String title;
        private String instruction;
        private String chooseDiscoveryButtonText;
        private String chooseQRCodeButtonText;
        private String discoveryButtonText;
        /**
         * Unlike ConfirmPasscodeScreenSettings, there is no -1 "unset" value. The default cancel
         * drawable id is stored directly, so the getter returns a real id unless a caller sets
         * another.
         */
        private int discoveryEmailClearTextDrawableResId = R.drawable.ic_cancel_black_24dp;
        /**
         * A builder that never calls setScreenType produces CHOOSE_ACTIVATION_METHOD.
         */
        private ActivationScreenType screenType = ActivationScreenType.CHOOSE_ACTIVATION_METHOD;

        /**
         * Sets the screen type for this settings. Not setting this property will default to ActivationScreenType.CHOOSE_ACTIVATION_METHOD.
         *
         * @param screenType One from the {@link ActivationScreenSettings.ActivationScreenType} values.
         * @return This Builder instance.
         */
        public Builder setScreenType(ActivationScreenType screenType) {
            // Null is accepted here, but writeToParcel calls screenType.name() and would then
            // throw NullPointerException.
            this.screenType = screenType;
            return this;
        }

        /**
         * Sets the title (header) for the activation screen, displayed above the instructions.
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
         * Sets the instructions for the activation screen, instructions are displayed below the title (header).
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
         * Sets the string label for the discovery button, displayed in the activation method selection screen.
         * Overrides the instruction set in the screen's xml layout file.
         *
         * @param chooseDiscoveryButtonText button label
         * @return This Builder instance.
         */
        public Builder setChooseDiscoveryButtonText(String chooseDiscoveryButtonText) {
            this.chooseDiscoveryButtonText = chooseDiscoveryButtonText;
            return this;
        }

        /**
         * Sets the string label for the QR Code button, displayed in the activation method selection screen.
         * Overrides the instruction set in the screen's xml layout file.
         *
         * @param chooseQRCodeButtonText button label
         * @return This Builder instance.
         */
        public Builder setChooseQRCodeButtonText(String chooseQRCodeButtonText) {
            this.chooseQRCodeButtonText = chooseQRCodeButtonText;
            return this;
        }

        /**
         * Sets the string label for the next button, displayed in the activation method selection screen.
         * Overrides the instruction set in the screen's xml layout file.
         *
         * @param discoveryButtonText button label
         * @return This Builder instance.
         */
        public Builder setDiscoveryButtonText(String discoveryButtonText) {
            this.discoveryButtonText = discoveryButtonText;
            return this;
        }

        /**
         * Sets the resource id for the clear text drawable. Passing this allows you to customize the drawable to
         * be displayed. If not set, the default cancel drawable will be used.
         *
         * @param drawableId id of the drawable.
         * @return This Builder instance.
         */
        public Builder setDiscoveryEmailClearTextDrawableResId(int drawableId) {
            this.discoveryEmailClearTextDrawableResId = drawableId;
            return this;
        }

        /**
         * Returns the activation screen settings based on the values set for this builder.
         *
         * @return ActivationScreen Settings based on the data provided to the builder.
         */
        public ActivationScreenSettings build() {
            return new ActivationScreenSettings(this);
        }
    }


    /**
     * Android requires this public static CREATOR to rebuild the settings from a Parcel, for
     * example when they travel in an Intent or a saved state.
     */
    public static final Parcelable.Creator<ActivationScreenSettings> CREATOR =
            new Parcelable.Creator<ActivationScreenSettings>() {
                @Override
                public ActivationScreenSettings createFromParcel(Parcel in) {
                    return new ActivationScreenSettings(in);
                }

                @Override
                public ActivationScreenSettings[] newArray(int size) {
                    return new ActivationScreenSettings[size];
                }
            };

    private ActivationScreenType screenType;
    private String title;
    private String instruction;
    private String chooseDiscoveryButtonText;
    private String chooseQRCodeButtonText;
    private String discoveryButtonText;
    private int discoveryEmailClearTextDrawableResId;

    /**
     * Values are copied when build() runs. Setter calls made on the builder afterwards do not
     * affect this instance.
     */
    private ActivationScreenSettings(Builder builder) {
        screenType = builder.screenType;
        title = builder.title;
        instruction = builder.instruction;
        chooseDiscoveryButtonText = builder.chooseDiscoveryButtonText;
        chooseQRCodeButtonText = builder.chooseQRCodeButtonText;
        discoveryButtonText = builder.discoveryButtonText;
        discoveryEmailClearTextDrawableResId = builder.discoveryEmailClearTextDrawableResId;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. valueOf throws
     * IllegalArgumentException for a name that no constant has.
     */
    protected ActivationScreenSettings(Parcel in) {
        screenType = ActivationScreenType.valueOf(in.readString());
        title = in.readString();
        instruction = in.readString();
        chooseDiscoveryButtonText = in.readString();
        chooseQRCodeButtonText = in.readString();
        discoveryButtonText = in.readString();
        discoveryEmailClearTextDrawableResId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor. Strings may be null, and readString
        // returns them as null.
        dest.writeString(screenType.name());
        dest.writeString(title);
        dest.writeString(instruction);
        dest.writeString(chooseDiscoveryButtonText);
        dest.writeString(chooseQRCodeButtonText);
        dest.writeString(discoveryButtonText);
        dest.writeInt(discoveryEmailClearTextDrawableResId);
    }

    /**
     * Returns the screen type.
     *
     * @return The {@link ActivationScreenType} to be displayed. Returns ActivationScreenType.CHOOSE_ACTIVATION_METHOD
     *         when no value was set.
     */
    public ActivationScreenType getScreenType() {
        // Null only if setScreenType(null) was called; such an instance cannot be parceled.
        return screenType;
    }

    public String getTitle() {
        return title;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getChooseDiscoveryButtonText() {
        return chooseDiscoveryButtonText;
    }

    public String getChooseQRCodeButtonText() {
        return chooseQRCodeButtonText;
    }

    public String getDiscoveryButtonText() {
        return discoveryButtonText;
    }

    // returns the resource id of the clear text drawable.
    public int getDiscoveryEmailClearTextDrawableResId() {
        // Holds the builder's default cancel drawable id unless the caller set another.
        return discoveryEmailClearTextDrawableResId;
    }
}
