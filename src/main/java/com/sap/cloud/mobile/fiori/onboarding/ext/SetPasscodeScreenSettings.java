/*
 * Extends ScreenSettings with the options for a set-passcode screen: a title, an instruction, done
 * and skip button texts, whether the skip button is shown, and a drawable resource id. Instances
 * are created through Builder or rebuilt from a Parcel through CREATOR, and callers read them back
 * only through getters. The Parcel constructor must read values in the same order writeToParcel
 * writes them: four strings, the skip flag as an int, then the resource id.
 */
package com.sap.cloud.mobile.fiori.onboarding.ext;

import android.os.Parcel;
import android.os.Parcelable;

public class SetPasscodeScreenSettings extends ScreenSettings {
    private String title;
    private String instruction;
    private String doneButtonText;
    private String skipButtonText;
    private boolean showSkipButton;
    private int clearTextDrawableResId;

    /**
     * Reads four strings, then the skip flag, where only 1 counts as true, then the resource id,
     * mirroring writeToParcel value for value.
     */
    protected SetPasscodeScreenSettings(Parcel in) {
        this.title = in.readString();
        this.instruction = in.readString();
        this.doneButtonText = in.readString();
        this.skipButtonText = in.readString();
        this.showSkipButton = in.readInt() == 1;
        this.clearTextDrawableResId = in.readInt();
    }

    /**
     * Copies the builder's current values; any string never set on the builder stays null here.
     */
    private SetPasscodeScreenSettings(Builder builder) {
        this.title = builder.title;
        this.instruction = builder.instruction;
        this.doneButtonText = builder.doneButtonText;
        this.skipButtonText = builder.skipButtonText;
        this.showSkipButton = builder.showSkipButton;
        this.clearTextDrawableResId = builder.clearTextDrawableResId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.instruction);
        dest.writeString(this.doneButtonText);
        dest.writeString(this.skipButtonText);
        // The boolean goes out as 1 or 0 so the Parcel constructor's == 1 check restores it.
        dest.writeInt(this.showSkipButton ? 1:0);
        dest.writeInt(this.clearTextDrawableResId);
    }

    /**
     * Android looks up this exact public static field to recreate the object from a Parcel.
     */
    public static final Parcelable.Creator<SetPasscodeScreenSettings> CREATOR = new Parcelable.Creator<SetPasscodeScreenSettings>() {
        @Override
        public SetPasscodeScreenSettings createFromParcel(Parcel source) {
            return new SetPasscodeScreenSettings(source);
        }

        @Override
        public SetPasscodeScreenSettings[] newArray(int size) {
            return new SetPasscodeScreenSettings[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getDoneButtonText() {
        return doneButtonText;
    }

    public String getSkipButtonText() {
        return skipButtonText;
    }

    public boolean isShowSkipButton() {
        return showSkipButton;
    }

    public int getClearTextDrawableResId() {
        return clearTextDrawableResId;
    }

    public static class Builder {
        private String title;
        private String instruction;
        private String doneButtonText;
        private String skipButtonText;
        /**
         * Defaults: the skip button hidden and the resource id -1, kept unless the matching setter
         * is called.
         */
        private boolean showSkipButton = false;
        private int clearTextDrawableResId = -1;

        /**
         * Each call builds a fresh instance from the builder's current values.
         */
        public SetPasscodeScreenSettings build() {
            return new SetPasscodeScreenSettings(this);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setInstruction(String instruction) {
            this.instruction = instruction;
            return this;
        }

        public Builder setDoneButtonText(String doneButtonText) {
            this.doneButtonText = doneButtonText;
            return this;
        }

        public Builder setSkipButtonText(String skipButtonText) {
            this.skipButtonText = skipButtonText;
            return this;
        }

        public Builder setShowSkipButton(boolean showSkipButton) {
            this.showSkipButton = showSkipButton;
            return this;
        }

        public Builder setClearTextDrawableResId(int clearTextDrawableResId) {
            this.clearTextDrawableResId = clearTextDrawableResId;
            return this;
        }
    }
}
