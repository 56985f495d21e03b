package com.sap.cloud.mobile.foundation.networking

/**
 * Passport builder of Integration Monitoring
 */
class IntegrationMonitoringPassportBuilder(oldPassport: Passport? = null): PassportBuilder<IntegrationMonitoringPassportBuilder>(oldPassport) {
    /**
     * Set the action field in passport
     * @param act String, ID of the action inside the application
     * @return IntegrationMonitoringPassportBuilder
     */
    public fun setAction(act: String) : IntegrationMonitoringPassportBuilder {
        // An action over 40 characters fails Passport's check with IllegalStateException at this
        // call, not at build().
        passport = passport.copy(action = act)
        return this
    }
}
