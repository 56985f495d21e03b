package com.sap.cloud.mobile.foundation.networking

/**
 * Passport builder of Business Process Monitoring
 */
public class BusinessProcessMonitoringPassportBuilder(oldPassport: Passport? = null): PassportBuilder<BusinessProcessMonitoringPassportBuilder>(oldPassport)
