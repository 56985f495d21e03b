package com.sap.cloud.mobile.foundation.networking

/**
 * Passport builder of User Monitoring
 */
class UserMonitoringPassportBuilder(oldPassport: Passport? = null): PassportBuilder<UserMonitoringPassportBuilder>(oldPassport) {
    /**
     * Set the user ID field in passport
     * @param user String, ID of the user of this Application
     * @return UserMonitoringPassportBuilder
     */
    fun setUserID(user: String) : UserMonitoringPassportBuilder{
        // copy reruns Passport's checks, so a userID over 32 characters throws
        // IllegalStateException here.
        passport = passport.copy(userID = user)
        return this
    }

    /**
     * Set the action field in passport
     * @param act String, ID of the action inside the application
     * @return UserMonitoringPassportBuilder
     */
    fun setAction(act: String) : UserMonitoringPassportBuilder{
        // An action over 40 characters throws IllegalStateException at this call.
        passport = passport.copy(action = act)
        return this
    }
}
