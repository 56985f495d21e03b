package com.sap.cloud.mobile.onboarding.utility;

/**
 * How the user onboards from the launch screen: with the app's own connection settings, by
 * scanning a QR code, or through the discovery service with an email address.
 */
public enum OnboardingType {
    STANDARD_ONBOARDING,
    BARCODE_ONBOARDING,
    ACTIVATION_MAIL_ONBOARDING
}
