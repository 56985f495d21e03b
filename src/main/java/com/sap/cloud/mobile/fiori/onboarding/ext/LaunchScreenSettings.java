/*
 * Holds the settings for a launch screen: header and button texts, terms and privacy URLs, a flip
 * interval, demo button and footer visibility, and an ordered list of info pages, each with an
 * image id, a title and a description. The nested Builder validates and collects the info pages,
 * and build() copies everything into a private constructor. The object travels as a Parcelable:
 * scalar fields first, in a fixed order, then the info list as a typed list that uses the nested
 * class's own CREATOR. Callers get the list back only as a read-only view.
 */
package com.sap.cloud.mobile.fiori.onboarding.ext;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * LaunchScreenSettings contains settings for the LaunchScreen, some settings can be managed using screen
 * settings: <br/>
 * - Visibility for views <br/> - Text for header, buttons <br/> - Display any number of information
 * screens with icon, title and description
 */
public class LaunchScreenSettings extends ScreenSettings {

    private String headerLineLabel;
    private String primaryButtonText;
    private String demoButtonText;
    private String urlTermsOfService;
    private String urlPrivacy;
    private int flipIntervalInMilliseconds;
    private boolean demoButtonVisible;
    private boolean footerVisible;
    /**
     * This field is initialized at its declaration, so both constructors can fill the list in
     * place. The initializer runs before either constructor body.
     */
    private List<LaunchScreenInfoViewSettings> infoViewSettings = new ArrayList<>();


    private LaunchScreenSettings(Builder builder) {
        headerLineLabel = builder.headerLineLabel;
        primaryButtonText = builder.primaryButtonText;
        demoButtonText = builder.demoButtonText;
        urlTermsOfService = builder.urlTermsOfService;
        urlPrivacy = builder.urlPrivacy;
        flipIntervalInMilliseconds = builder.flipIntervalInMilliseconds;
        demoButtonVisible = builder.demoButtonVisible;
        footerVisible = builder.footerVisible;
        // Copies the builder's element references into this object's own list, so adding to the
        // builder after build() does not change this instance. The element objects themselves are
        // shared.
        infoViewSettings.addAll(builder.infoViewSettings);
    }

    /**
     * Reads the five strings, the interval, the two flags and then the list, exactly in
     * writeToParcel order; a flag is true only when the stored int is 1.
     */
    protected LaunchScreenSettings(Parcel in) {
        headerLineLabel = in.readString();
        primaryButtonText = in.readString();
        demoButtonText = in.readString();
        urlTermsOfService = in.readString();
        urlPrivacy = in.readString();
        flipIntervalInMilliseconds = in.readInt();
        demoButtonVisible = in.readInt() == 1;
        footerVisible = in.readInt() == 1;
        // Fills the already-created list using the element CREATOR, which matches the
        // writeTypedList call at the end of writeToParcel.
        in.readTypedList(infoViewSettings, LaunchScreenInfoViewSettings.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(headerLineLabel);
        dest.writeString(primaryButtonText);
        dest.writeString(demoButtonText);
        dest.writeString(urlTermsOfService);
        dest.writeString(urlPrivacy);
        dest.writeInt(flipIntervalInMilliseconds);
        dest.writeInt(demoButtonVisible ? 1 : 0);
        dest.writeInt(footerVisible ? 1 : 0);
        // Must stay the last write, because the Parcel constructor reads the list last.
        dest.writeTypedList(infoViewSettings);
    }

    public String getHeaderLineLabel() {
        return headerLineLabel;
    }

    public String getPrimaryButtonText() {
        return primaryButtonText;
    }

    public String getDemoButtonText() {
        return demoButtonText;
    }

    public String getUrlTermsOfService() {
        return urlTermsOfService;
    }

    public String getUrlPrivacy() {
        return urlPrivacy;
    }

    public int getFlipIntervalInMilliseconds() {
        return flipIntervalInMilliseconds;
    }

    public boolean isDemoButtonVisible() {
        return demoButtonVisible;
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }

    public List<LaunchScreenInfoViewSettings> getInfoViewSettings() {
        // Returns a read-only view of the internal list. Changes through the view throw
        // UnsupportedOperationException, but the view still reflects the backing list.
        return Collections.unmodifiableList(infoViewSettings);
    }

    public static final Parcelable.Creator<LaunchScreenSettings> CREATOR = new Parcelable.Creator<LaunchScreenSettings>() {
        @Override
        public LaunchScreenSettings createFromParcel(Parcel in) {
            return new LaunchScreenSettings(in);
        }

        @Override
        public LaunchScreenSettings[] newArray(int size) {
            return new LaunchScreenSettings[size];
        }
    };


    /**
     * Describes one info page. Its fields are fixed at construction and there are no setters, so
     * entries cannot be changed after creation.
     */
    public static class LaunchScreenInfoViewSettings implements Parcelable {
        private int imageResId;
        private String title;      // nullable
        private String description;

        public LaunchScreenInfoViewSettings(int imageResId, String title, String description) {
            this.imageResId = imageResId;
            this.title = title;
            this.description = description;
        }

        /**
         * Reads the image id, the title and the description in the same order that writeToParcel
         * below writes them.
         */
        protected LaunchScreenInfoViewSettings(Parcel in) {
            imageResId = in.readInt();
            title = in.readString();
            description = in.readString();
        }

        public int getImageResId() {
            return imageResId;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        @Override
        public int describeContents() {
            return 0; // nothing special
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(imageResId);
            dest.writeString(title);
            dest.writeString(description);
        }

        /**
         * readTypedList in the outer Parcel constructor uses this to rebuild each entry.
         */
        public static final Creator<LaunchScreenInfoViewSettings> CREATOR =
                new Creator<LaunchScreenInfoViewSettings>() {
                    @Override
                    public LaunchScreenInfoViewSettings createFromParcel(Parcel in) {
                        return new LaunchScreenInfoViewSettings(in);
                    }

                    @Override
                    public LaunchScreenInfoViewSettings[] newArray(int size) {
                        return new LaunchScreenInfoViewSettings[size];
                    }
                };
    }

    public static class Builder {
        private String headerLineLabel;
        private String primaryButtonText;
        private String demoButtonText;
        private String urlTermsOfService;
        private String urlPrivacy;
        /**
         * By default the flip interval is -1, the demo button and the footer are hidden, and the
         * info list is empty.
         */
        private int flipIntervalInMilliseconds = -1;
        private boolean demoButtonVisible = false;
        private boolean footerVisible = false;
        private List<LaunchScreenInfoViewSettings> infoViewSettings = new ArrayList<>();

        public Builder setHeaderLineLabel(String headerLineLabel) {
            this.headerLineLabel = headerLineLabel;
            return this;
        }

        public Builder setPrimaryButtonText(String primaryButtonText) {
            this.primaryButtonText = primaryButtonText;
            return this;
        }

        public Builder setDemoButtonText(String demoButtonText) {
            this.demoButtonText = demoButtonText;
            return this;
        }

        public Builder setUrlTermsOfService(String urlTermsOfService) {
            this.urlTermsOfService = urlTermsOfService;
            return this;
        }

        public Builder setUrlPrivacy(String urlPrivacy) {
            this.urlPrivacy = urlPrivacy;
            return this;
        }

        public Builder setFlipIntervalInMilliseconds(int flipIntervalInMilliseconds) {
            this.flipIntervalInMilliseconds = flipIntervalInMilliseconds;
            return this;
        }

        public Builder setDemoButtonVisible(boolean demoButtonVisible) {
            this.demoButtonVisible = demoButtonVisible;
            return this;
        }

        public Builder setFooterVisible(boolean footerVisible) {
            this.footerVisible = footerVisible;
            return this;
        }

        /**
         * Adds the entry only when its title or description is non-null. For example, (id, null,
         * "Sync") is appended, while (id, null, null) throws IllegalStateException and leaves the
         * list unchanged. Empty strings pass, since only null is checked. Entries keep their
         * insertion order, and duplicates are allowed. The entry's private fields can be read here
         * because both classes are nested in the same outer class. A null argument throws
         * NullPointerException.
         */
        public Builder addInfoViewSettings(LaunchScreenInfoViewSettings settings) {
            if (settings.title != null || settings.description != null) {
                infoViewSettings.add(settings);
            } else {
                throw new IllegalStateException("Either title or description is expected.");
            }
            return this;
        }

        /**
         * Each call snapshots the current info list into a new instance, so the builder can keep
         * adding entries for a later build.
         */
        public LaunchScreenSettings build() {
            return new LaunchScreenSettings(this);
        }
    }
}
