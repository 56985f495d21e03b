package com.sap.cloud.mobile.foundation.networking

/**
 * Passport builder of Metering
 */
public class MeteringPassportBuilder(oldPassport: Passport? = null): PassportBuilder<MeteringPassportBuilder>(oldPassport) {
    /**
     * Set the action field in passport
     * @param act String, ID of the action inside the application
     * @return MeteringPassportBuilder
     */
    public fun setAction(act: String) : MeteringPassportBuilder {
        // Returns this for chaining. Passport limits action to 40 characters.
        passport = passport.copy(action = act)
        return this
    }
}
