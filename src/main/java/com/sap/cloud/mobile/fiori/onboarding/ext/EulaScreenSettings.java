/*
 * Holds agree and reject button texts, a title with its visibility flag, and a URL for the
 * agreement content, as an immutable Parcelable built through the nested Builder. The Parcel
 * constructor reads the four strings and the one int-encoded flag in the same order that
 * writeToParcel writes them.
 */
package com.sap.cloud.mobile.fiori.onboarding.ext;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * EulaScreenSettings contains settings for the EulaScreen, some settings can be managed using screen
 * settings:<br/>
 * - Visibility for views<br/>
 * - Text for title, text, buttons
 */
public class EulaScreenSettings extends ScreenSettings {

    private String agreeButtonText;
    private String rejectButtonText;
    private String title;
    private String eulaUrl;
    /**
     * Both constructors overwrite this initializer, so the default that takes effect comes from
     * the builder.
     */
    private boolean titleVisible = false;

    private EulaScreenSettings(Builder builder) {
        agreeButtonText = builder.agreeButtonText;
        rejectButtonText = builder.rejectButtonText;
        title = builder.title;
        eulaUrl = builder.eulaUrl;
        titleVisible = builder.titleVisible;
    }

    /**
     * Must stay aligned with writeToParcel: agree, reject, title, URL, then the flag, which is
     * true only for the stored int 1.
     */
    protected EulaScreenSettings(Parcel in) {
        agreeButtonText = in.readString();
        rejectButtonText = in.readString();
        title = in.readString();
        eulaUrl = in.readString();
        titleVisible = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(agreeButtonText);
        dest.writeString(rejectButtonText);
        dest.writeString(title);
        dest.writeString(eulaUrl);
        // Written last, as an int, to match the final readInt in the Parcel constructor.
        dest.writeInt(titleVisible ? 1 : 0);
    }

    public String getAgreeButtonText() {
        return agreeButtonText;
    }

    public String getRejectButtonText() {
        return rejectButtonText;
    }

    public String getTitle() {
        return title;
    }

    public String getEulaUrl() {
        return eulaUrl;
    }

    public boolean isTitleVisible() {
        return titleVisible;
    }

    /**
     * Android calls this to rebuild instances, delegating to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<EulaScreenSettings> CREATOR = new Parcelable.Creator<EulaScreenSettings>() {
        @Override
        public EulaScreenSettings createFromParcel(Parcel in) {
            return new EulaScreenSettings(in);
        }

        @Override
        public EulaScreenSettings[] newArray(int size) {
            return new EulaScreenSettings[size];
        }
    };

    public static class Builder {
        private String agreeButtonText;
        private String rejectButtonText;
        private String title;
        /**
         * Defaults to a file URL inside the app's bundled assets, so build() without setEulaUrl
         * still gives a non-null URL.
         */
        private String eulaUrl = "file:///android_asset/eula.html"; // NON-NLS
        private boolean titleVisible = false;

        public Builder setAgreeButtonText(String agreeButtonText) {
            this.agreeButtonText = agreeButtonText;
            return this;
        }

        public Builder setRejectButtonText(String rejectButtonText) {
            this.rejectButtonText = rejectButtonText;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Replaces the asset default. The value is not checked, so passing null leaves the built
         * settings with a null URL.
         */
        public Builder setEulaUrl(String eulaUrl) {
            this.eulaUrl = eulaUrl;
            return this;
        }

        public Builder setTitleVisible(boolean titleVisible) {
            this.titleVisible = titleVisible;
            return this;
        }

        public EulaScreenSettings build() {
            return new EulaScreenSettings(this);
        }
    }
}
