package com.sap.cloud.mobile.fiori.onboarding.ext;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.sap.cloud.mobile.onboarding.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Class specifying customizable settings for the user consent screen displayed within the onboarding flow.
 */
public class ConsentScreenSettings extends ScreenSettings {

    /**
     * Screen type enum
     */
    public enum ScreenType {

        /**
         * Required user consent with {@link ConsentScreenSettings.Builder#setAllowButtonText(String)} and
         * {@link ConsentScreenSettings.Builder#setDenyButtonText(String)} set.
         */
        REQUIRED,

        /**
         * Optional user consent with {@link ConsentScreenSettings.Builder#setSkipButtonText(String)} set.
         */
        OPTIONAL,

        /**
         * Force user to read all consent pages with {@link ConsentScreenSettings.Builder#setNextButtonText(String)},
         * {@link ConsentScreenSettings.Builder#setPreviousButtonText(String)},
         * {@link ConsentScreenSettings.Builder#setAllowButtonText(String)} and
         * {@link ConsentScreenSettings.Builder#setDenyButtonText(String)} set.
         */
        FORCE_READ_ALL
    }

    /**
     * Represents one page of the user consent screen view pager.
     */
    public static class ContentPage implements Parcelable {

        /**
         * The fields are public and mutable. The learn-more check in Builder.addContentPage runs
         * only at add time, so later assignments are not checked again.
         */
        public String title;
        public String content;
        public String learnMore;
        public String learnMoreUrl;

        /**
         * Constructor for the ContentPage class.
         *
         * @param title Title of the consent screen.
         * @param content Instructions or content to be displayed in the consent screen.
         * @param learnMore Label for the learn more button.
         * @param learnMoreUrl Custom url to the learn more page.
         */
        public ContentPage(String title, String content, String learnMore, String learnMoreUrl) {
            this.title = title;
            this.content = content;
            this.learnMore = learnMore;
            this.learnMoreUrl = learnMoreUrl;
        }

        /**
         * title and content must not be null here. A page built with a null title or content
         * writes without error but throws NullPointerException when read back. learnMore and
         * learnMoreUrl may be null.
         */
        protected ContentPage(Parcel in) {
            title = Objects.requireNonNull(in.readString());
            content = Objects.requireNonNull(in.readString());
            learnMore = in.readString();
            learnMoreUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(content);
            dest.writeString(learnMore);
            dest.writeString(learnMoreUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by readTypedList in ConsentScreenSettings to rebuild each page.
         */
        public static final Creator<ContentPage> CREATOR = new Creator<ContentPage>() {
            @Override
            public ContentPage createFromParcel(Parcel in) {
                return new ContentPage(in);
            }

            @Override
            public ContentPage[] newArray(int size) {
                return new ContentPage[size];
            }
        };
    }

    /**
     * Builder for the screen settings, allow various properties of the screen to be customized.
     */
    public static class Builder {
        /**
         * A builder that never calls setScreenType produces REQUIRED.
         */
        private ScreenType screenType = ScreenType.REQUIRED;
        private String allowButtonText;
        private String denyButtonText;
        private String nextButtonText;
        private String previousButtonText;
        public String skipButtonText;
        private List<ContentPage> contentPages = new ArrayList<>();

        /**
         * Set allow button text.
         *
         * @param allowButtonText allow button label
         * @return This builder.
         */
        public Builder setAllowButtonText(String allowButtonText) {
            this.allowButtonText = allowButtonText;
            return this;
        }

        /**
         * Set deny button text.
         *
         * @param denyButtonText deny button label
         * @return This builder.
         */
        public Builder setDenyButtonText(String denyButtonText) {
            this.denyButtonText = denyButtonText;
            return this;
        }

        /**
         * Set next button text.
         *
         * @param nextButtonText next button label
         * @return This builder.
         */
        public Builder setNextButtonText(String nextButtonText) {
            this.nextButtonText = nextButtonText;
            return this;
        }

        /**
         * Set previous button text.
         *
         * @param previousButtonText previous button label
         * @return This builder.
         */
        public Builder setPreviousButtonText(String previousButtonText) {
            this.previousButtonText = previousButtonText;
            return this;
        }

        /**
         * Add a content page.
         *
         * @param contentPage page to add.
         * @throws IllegalStateException In case page contains a learn more label but no learn more url.
         * @return This builder.
         */
        public Builder addContentPage(ContentPage contentPage) {
            // A label without a url is rejected, so (label, null) throws. A url without a label,
            // or (null, null), is accepted.
            if (contentPage.learnMore != null && contentPage.learnMoreUrl == null) {
                throw new IllegalStateException("learn more url must be provided together with learn more label");
            }
            // Pages are stored by reference, so changing a page's fields after adding it also
            // changes the built settings.
            this.contentPages.add(contentPage);
            return this;
        }

        /**
         * Set skip button text, used with a screen type of {@link ScreenType#OPTIONAL}.
         *
         * @param skipButtonText skip button label
         * @return This builder.
         */
        public Builder setSkipButtonText(String skipButtonText) {
            this.skipButtonText = skipButtonText;
            return this;
        }

        /**
         * Sets the screen type. See {@link ScreenType} for more information.
         *
         * @param screenType type of the screen.
         * @return This builder.
         */
        public Builder setScreenType(ScreenType screenType) {
            this.screenType = screenType;
            return this;
        }

        /**
         * Returns the screen settings based on the values set for this builder.
         * @return ConsentScreen Settings based on the data provided to the builder.
         */
        public ConsentScreenSettings build() {
            return new ConsentScreenSettings(this);
        }
    }

    public static final Parcelable.Creator<ConsentScreenSettings> CREATOR =
            new Parcelable.Creator<ConsentScreenSettings>() {
                @Override
                public ConsentScreenSettings createFromParcel(Parcel in) {
                    return new ConsentScreenSettings(in);
                }

                @Override
                public ConsentScreenSettings[] newArray(int size) {
                    return new ConsentScreenSettings[size];
                }
            };

    private String allowButtonText;
    private String denyButtonText;
    private String nextButtonText;
    private String previousButtonText;
    private String skipButtonText;
    private ScreenType screenType;
    /**
     * Initialized here because the Parcel constructor reads into this list and needs it to exist.
     * The field initializer runs before the constructor body.
     */
    private List<ContentPage> contentPages = new ArrayList<>();

    /**
     * The read order must match writeToParcel: five strings, the screen type name, then the page
     * list.
     */
    protected ConsentScreenSettings(Parcel in) {
        allowButtonText = in.readString();
        denyButtonText = in.readString();
        nextButtonText = in.readString();
        previousButtonText = in.readString();
        skipButtonText = in.readString();
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
        // a null one.
        screenType = ScreenType.valueOf(in.readString());
        in.readTypedList(contentPages, ContentPage.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(allowButtonText);
        dest.writeString(denyButtonText);
        dest.writeString(nextButtonText);
        dest.writeString(previousButtonText);
        dest.writeString(skipButtonText);
        // getScreenType tolerates a null screenType, but writing does not. Parceling after
        // setScreenType(null) throws NullPointerException here.
        dest.writeString(screenType.name());
        dest.writeTypedList(contentPages);
    }

    private ConsentScreenSettings(Builder builder) {
        allowButtonText = builder.allowButtonText;
        denyButtonText = builder.denyButtonText;
        nextButtonText = builder.nextButtonText;
        previousButtonText = builder.previousButtonText;
        skipButtonText = builder.skipButtonText;
        screenType = builder.screenType;
        // Copies the list, so pages added to the builder after build() do not appear here. The
        // pages themselves are shared.
        contentPages.addAll(builder.contentPages);
    }

    public String getAllowButtonText() {
        return allowButtonText;
    }

    public String getDenyButtonText() {
        return denyButtonText;
    }

    public String getNextButtonText() {
        return nextButtonText;
    }

    public String getPreviousButtonText() {
        return previousButtonText;
    }

    public String getSkipButtonText() {
        return skipButtonText;
    }

    public List<ContentPage> getContentPages() {
        // Callers cannot add or remove pages through this view, but each page's public fields can
        // still be changed.
        return Collections.unmodifiableList(contentPages);
    }

    /**
     * Returns the screen type.
     *
     * @return The {@link ScreenType} of the screen.
     */
    public ScreenType getScreenType() {
        // Null, possible after setScreenType(null), is reported as REQUIRED, matching the builder
        // default.
        return screenType == null ? ScreenType.REQUIRED : screenType;
    }

    /**
     * Get default settings.
     * @param context application context.
     * @return {@link ConsentScreenSettings}
     */
    public static ConsentScreenSettings getDefaultSettings(Context context) {
        // One page with no learn-more label or url. The (null, null) pair passes the check in
        // addContentPage.
        ContentPage contentPage = new ContentPage(
                context.getString(R.string.content_title),
                context.getString(R.string.content_body),
                null,
                null);
        return new ConsentScreenSettings.Builder().addContentPage(contentPage).build();
    }
}
