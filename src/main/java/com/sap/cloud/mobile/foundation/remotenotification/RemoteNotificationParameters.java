package com.sap.cloud.mobile.foundation.remotenotification;

/**
 * RemoteNotificationParameters containing the data to be registered.
 * The push group is used for example to send out notifications to test accounts.
 *<pre>
 *{@code
 *RemoteNotificationParameters remoteNotificationParameter ;
 *RemoteNotificationParameters.Builder builder = new RemoteNotificationParameters.Builder();
 *builder.pushGroup("TestUserGroup1").deviceType("Windows Phone 9");
 *remoteNotificationParameter = builder.build();
 *}
 *</pre>
 */
public class RemoteNotificationParameters {

    private static final String DEFAULT_DEVICE_TYPE = "Android";

    /**
     * A registration without a builder keeps "Android" as the device type.
     */
    private String deviceType = DEFAULT_DEVICE_TYPE;
    /**
     * Null fields are left out of the registration JSON.
     */
    private String pushGroup = null;
    private String userLocale = null;
    private String timeZone = null;
    private String formFactor = null;
    private Capability[] capabilities = null;
    private LastKnownLocation lastKnownLocation = null;

    /**
     * Used by registerDeviceToken when it is given null parameters.
     */
    public RemoteNotificationParameters() {
    }

    // Constructor private since only the builder is supposed to build the objects.
    private RemoteNotificationParameters(String deviceType, String pushGroup, String userLocale, String timeZone, String formFactor, Capability[] capabilities, LastKnownLocation lastKnownLocation) {
        // A builder that never set deviceType still gets "Android".
        this.deviceType = (deviceType == null) ? DEFAULT_DEVICE_TYPE : deviceType;
        this.pushGroup = pushGroup;
        this.userLocale = userLocale;
        this.timeZone = timeZone;
        this.formFactor = formFactor;
        // The array is copied so later changes to the builder's or caller's array do not change
        // this object. The Capability objects themselves are shared.
        this.capabilities = (capabilities != null) ? capabilities.clone() : null;
        this.lastKnownLocation = lastKnownLocation;
    }

    /**
     * @return an array of device capabilities to register.
     */
    public Capability[] getCapabilities() {
        // Returns a new copy on each call. Changing the result does not affect the registration.
        Capability[] discCap = capabilities;
        return (discCap != null) ? discCap.clone() : null;
    }

    /**
     *
     * @return a set of device last known location to register.
     */
    public LastKnownLocation getLastKnownLocation(){
        return lastKnownLocation;
    }

    /**
     * Device model/type to register.Default is Android
     *
     * @return String
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * Push group for register.
     *
     * @return String
     */
    public String getPushGroup() {
        return pushGroup;
    }

    /**
     * The user’s locale expressed as a combination of ISO 3166-1 country code and ISO 639-1 language code. For example, “de-DE” for Germany in German, “fr-FR” for France in French, or “en-US” for the United States in English.
     *
     * @return String
     */
    public String getUserLocale() {
        return userLocale;
    }

    /**
     * Timezone to register.
     *
     * @return String
     */
    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Device form factor - tablet vs. phone.
     *
     * @return String
     */
    public String getFormFactor() {
        return formFactor;
    }

    /**
     * Builder for {@link RemoteNotificationParameters}
     * <br> Use the setter methods to set fields defined in this class
     */
    public static class Builder {
        private String builderDeviceType;
        private String builderPushGroup;
        private String builderUserLocale;
        private String builderTimeZone;
        private String builderFormFactor;
        private Capability[] builderCapabilities;
        private LastKnownLocation builderLastKnownLocation;

        /**
         * Configures device model.
         *
         * @param deviceType
         * @return a current instance of Builder
         */
        public Builder deviceType(String deviceType) {
            this.builderDeviceType = deviceType;
            return this;
        }

        /**
         * @param pushGroup
         * @return a current instance of Builder
         */
        public Builder pushGroup(String pushGroup) {
            this.builderPushGroup = pushGroup;
            return this;
        }

        /**
         * @param userLocale
         * @return a current instance of Builder
         */
        public Builder userLocale(String userLocale) {
            this.builderUserLocale = userLocale;
            return this;
        }

        /**
         * @param timeZone
         * @return a current instance of Builder
         */
        public Builder timeZone(String timeZone) {
            this.builderTimeZone = timeZone;
            return this;
        }

        /**
         * @param formFactor
         * @return a current instance of Builder
         */
        public Builder formFactor(String formFactor) {
            this.builderFormFactor = formFactor;
            return this;
        }

        /**
         * Configure a set of device capabilities specific for push notifications
         *
         * @param capabilities the device capabilities, for
         *
         *                     examples capabilities from operating system such
         *                     the list of manufactured accessories (Category:
         *                     "HERDW", Name: "Bluetooth Headsets", Value: "Jambox,
         *                     Soundlink") or software configuration (Category:
         *                     "Sw" Name: "Apps", Value: "TravelIt, WeatherIT”)
         * @return a current instance of Builder
         */
        public Builder capabilities(Capability[] capabilities) {
            // Passing null throws NullPointerException. Leave it unset to register without
            // capabilities.
            this.builderCapabilities = capabilities.clone();
            return this;
        }

        /**
         * Configure the device lastKnownLocation
         *
         * @param lastKnownLocation is obtained by the location API having it as part of the push notification registration enables server side targeting of the notification  based on geographic location
         * @return a current instance of Builder
         */
        public Builder lastKnownLocation(LastKnownLocation lastKnownLocation){
            this.builderLastKnownLocation = lastKnownLocation;
            return this;
        }

        /**
         * Build final {@link RemoteNotificationParameters}.
         *
         * @return a new instance of {@link RemoteNotificationParameters}
         */
        public RemoteNotificationParameters build() {
            // The constructor copies the array again, so the builder can be reused and each build
            // gets its own array.
            RemoteNotificationParameters remoteNotificationParemeters = new RemoteNotificationParameters(
                    builderDeviceType, builderPushGroup, builderUserLocale,
                    builderTimeZone, builderFormFactor, builderCapabilities, builderLastKnownLocation);
            return remoteNotificationParemeters;
        }
    }


    /**
     * Sent as one JSON object with category, name and value keys inside the capabilities array.
     */
    public static class Capability {
        private String category;
        private String name;
        private String value;

        /**
         * A capability describing capabilities specific for push notifications
         *
         * @param category the category name this capability belongs to
         * @param name the name qualifying the category
         * @param value a detail value of this capability
         */
        public Capability(String category, String name, String value) {
            this.category = category;
            this.name = name;
            this.value = value;
        }

        /**
         * @return category name of this capability
         */
        public String getCategory() {
            return category;
        }

        /**
         * @return name of this capability
         */
        public String getName() {
            return name;
        }

        /**
         * @return value of this capability
         */
        public String getValue() {
            return value;
        }
    }

    /**
     * Coordinates are kept as the given strings and sent as JSON strings, not numbers.
     */
    public static class LastKnownLocation {
        private String latitude;
        private String longitude;

        public String getLongitude(){
           return this.longitude;
        }

        public String getLatitude(){
            return this.latitude;
        }

        /**
         *A class describing the last known location
         * @param latitude the last known latitude
         * @param longitude the last known longitude
         *
         */
        public LastKnownLocation(String latitude, String longitude) {
            this.latitude = latitude;
            this.longitude = longitude;

        }
    }
}
