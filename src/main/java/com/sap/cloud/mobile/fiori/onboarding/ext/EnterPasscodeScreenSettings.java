/*
 * Holds a title, an instruction, done and reset button texts, footer skip and done button texts,
 * two visibility flags and a drawable resource id, as an immutable Parcelable. A Builder collects
 * the values, and build() copies them through a private constructor; getters then return them
 * unchanged. The Parcel constructor must read in the order writeToParcel writes: four strings, two
 * booleans as ints, two more strings, then the int id. A mismatch in order or type would shift
 * every value after it.
 */
package com.sap.cloud.mobile.fiori.onboarding.ext;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * EnterPasscodeScreenSettings contains settings for the EnterPasscodeView, some settings can be
 * managed using screen settings:<br/>
 * - Visibility for views<br/>
 * - Text for title, text, buttons
 */
public class EnterPasscodeScreenSettings extends ScreenSettings {

    private String title;
    private String instruction;
    private String doneButtonText;
    private String resetButtonText;
    private boolean resetButtonVisible;
    private boolean footerVisible;
    private String footerSkipButtonText;
    private String footerDoneButtonText;
    private int clearTextDrawableResId;

    /**
     * Copies each builder field. The assignment order here differs from the declaration order,
     * which is harmless in this constructor but not on the Parcel path.
     */
    private EnterPasscodeScreenSettings(Builder builder) {
        title = builder.title;
        instruction = builder.instruction;
        doneButtonText = builder.doneButtonText;
        resetButtonText = builder.resetButtonText;
        footerVisible = builder.footerVisible;
        resetButtonVisible = builder.resetButtonVisible;
        footerSkipButtonText = builder.footerSkipButtonText;
        footerDoneButtonText = builder.footerDoneButtonText;
        clearTextDrawableResId = builder.clearTextDrawableResId;
    }

    /**
     * Mirrors writeToParcel position by position. A flag is true only when the stored int is 1.
     * The resource id comes back as the raw int that was written, including the builder default of
     * -1.
     */
    protected EnterPasscodeScreenSettings(Parcel in) {
        title = in.readString();
        instruction = in.readString();
        doneButtonText = in.readString();
        resetButtonText = in.readString();
        resetButtonVisible = in.readInt() == 1;
        footerVisible = in.readInt() == 1;
        footerSkipButtonText = in.readString();
        footerDoneButtonText = in.readString();
        clearTextDrawableResId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(instruction);
        dest.writeString(doneButtonText);
        dest.writeString(resetButtonText);
        // Booleans are encoded as 1 or 0, which the Parcel constructor decodes by comparing with
        // 1.
        dest.writeInt(resetButtonVisible ? 1 : 0);
        dest.writeInt(footerVisible ? 1 : 0);
        dest.writeString(footerSkipButtonText);
        dest.writeString(footerDoneButtonText);
        // The id is written last, so it must also be the last value the Parcel constructor reads.
        dest.writeInt(clearTextDrawableResId);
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

    public String getResetButtonText() {
        return resetButtonText;
    }

    public boolean isResetButtonVisible() {
        return resetButtonVisible;
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }

    public String getFooterSkipButtonText() {
        return footerSkipButtonText;
    }

    public String getFooterDoneButtonText() {
        return footerDoneButtonText;
    }

    public int getClearTextDrawableResId() {
        return clearTextDrawableResId;
    }

    /**
     * Android uses this to rebuild instances from a Parcel, through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<EnterPasscodeScreenSettings> CREATOR = new Parcelable.Creator<EnterPasscodeScreenSettings>() {
        @Override
        public EnterPasscodeScreenSettings createFromParcel(Parcel in) {
            return new EnterPasscodeScreenSettings(in);
        }

        @Override
        public EnterPasscodeScreenSettings[] newArray(int size) {
            return new EnterPasscodeScreenSettings[size];
        }
    };


    public static class Builder {
        private String title;
        private String instruction;
        private String doneButtonText;
        private String resetButtonText;
        /**
         * By default the reset button is shown, the footer is hidden and the drawable id is -1.
         * All texts are null until they are set.
         */
        private boolean resetButtonVisible = true;
        private boolean footerVisible = false;
        private String footerSkipButtonText;
        private String footerDoneButtonText;
        private int clearTextDrawableResId = -1;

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

        public Builder setResetButtonText(String resetButtonText) {
            this.resetButtonText = resetButtonText;
            return this;
        }

        /**
         * Takes a primitive boolean, so unlike the Boolean setters in the fingerprint settings
         * builders, null cannot be passed here.
         */
        public Builder setResetButtonVisible(boolean resetButtonVisible) {
            this.resetButtonVisible = resetButtonVisible;
            return this;
        }

        public Builder setFooterVisible(boolean footerVisible) {
            this.footerVisible = footerVisible;
            return this;
        }

        public Builder setFooterSkipButtonText(String footerSkipButtonText) {
            this.footerSkipButtonText = footerSkipButtonText;
            return this;
        }

        public Builder setFooterDoneButtonText(String footerDoneButtonText) {
            this.footerDoneButtonText = footerDoneButtonText;
            return this;
        }

        /**
         * The id is stored as given, with no check that it refers to an existing resource.
         */
        public Builder setClearTextDrawableResId(int clearTextDrawableResId) {
            this.clearTextDrawableResId = clearTextDrawableResId;
            return this;
        }

        /**
         * Each call builds a new instance from the builder's current state, so the same builder
         * can be reused.
         */
        public EnterPasscodeScreenSettings build() {
            return new EnterPasscodeScreenSettings(this);
        }
    }
}
