package com.sap.cloud.mobile.fiori.onboarding.ext;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class specifying customizable settings for the confirm passcode screen displayed within the onboarding flow.
 */
public class ConfirmPasscodeScreenSettings extends ScreenSettings {

    /**
     * Builder for the screen settings, allow various properties of the confirm passcode screen to be customized.
     */
    public static class Builder {

        private String title;
        private String instruction;
        private String doneButtonText;
        private String cancelButtonText;
        /**
         * -1 marks "not set" so a consumer can fall back to its default drawable. Generated
         * Android resource ids are never -1, so a real id cannot be mistaken for it.
         */
        private int clearTextDrawableResId = -1;

        /**
         * Sets the title (header) for the screen, displayed above the instructions.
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
         * Sets the instructions for the confirm passcode screen, instructions are displayed below the title (header).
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
         * Sets the string label for the done button, displayed below the passcode input field.
         * Overrides the instruction set in the screen's xml layout file.
         *
         * @param doneButtonText done button label
         * @return This Builder instance.
         */
        public Builder setDoneButtonText(String doneButtonText) {
            this.doneButtonText = doneButtonText;
            return this;
        }

        /**
         * Sets the string label for the cancel (skip) button, displayed below the passcode input field.
         * May be optional depending on the context of your authencation flow overall.
         *
         * @param cancelButtonText cancel button label
         * @return This Builder instance.
         */
        public Builder setCancelButtonText(String cancelButtonText) {
            this.cancelButtonText = cancelButtonText;
            return this;
        }

        /**
         * Sets the resource id for the clear text drawable. Passing this allows you to customize the drawable to
         * be displayed. If not set, the value stays -1 and the default drawable will be used.
         *
         * @param drawableId  id of the drawable.
         * @return This Builder instance.
         */
        public Builder setClearTextDrawableResId(int drawableId) {
            // Passing -1 here restores the "use default" behaviour.
            this.clearTextDrawableResId = drawableId;
            return this;
        }

        /**
         * Returns the screen settings based on the values set for this builder.
         *
         * @return ConfirmPasscode Screen Settings based on the data provided to the builder.
         */
        public ConfirmPasscodeScreenSettings build() {
            return new ConfirmPasscodeScreenSettings(this);
        }
    }

    /**
     * Android requires this public static CREATOR to rebuild the settings from a Parcel.
     */
    public static final Parcelable.Creator<ConfirmPasscodeScreenSettings> CREATOR =
            new Parcelable.Creator<ConfirmPasscodeScreenSettings>() {
                @Override
                public ConfirmPasscodeScreenSettings createFromParcel(Parcel in) {
                    return new ConfirmPasscodeScreenSettings(in);
                }

                @Override
                public ConfirmPasscodeScreenSettings[] newArray(int size) {
                    return new ConfirmPasscodeScreenSettings[size];
                }
            };
    
    private String title;
    private String instruction;
    private String doneButtonText;
    private String cancelButtonText;
    private int clearTextDrawableResId;

    /**
     * Four strings, then the int, in the same order writeToParcel uses. Any change to one method
     * must be made in both.
     */
    protected ConfirmPasscodeScreenSettings(Parcel in) {
        title = in.readString();
        instruction = in.readString();
        doneButtonText = in.readString();
        cancelButtonText = in.readString();
        clearTextDrawableResId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(instruction);
        dest.writeString(doneButtonText);
        dest.writeString(cancelButtonText);
        dest.writeInt(clearTextDrawableResId);
    }

    /**
     * Values are copied when build() runs. Later builder calls do not affect this instance.
     */
    private ConfirmPasscodeScreenSettings(Builder builder) {
        title = builder.title;
        instruction = builder.instruction;
        doneButtonText = builder.doneButtonText;
        cancelButtonText = builder.cancelButtonText;
        clearTextDrawableResId = builder.clearTextDrawableResId;
    }

    public String getTitle() {
        return title;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getDoneButtonText() {
        return doneButtonText;
    }

    public String getCancelButtonText() {
        return cancelButtonText;
    }

    /**
     * Returns -1 when no drawable was set on the builder.
     */
    public int getClearTextDrawableResId() {
        return clearTextDrawableResId;
    }
}
